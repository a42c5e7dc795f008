/*
 * Plays an animated GIF inside an ImageView. setBytes decodes the data into a GifDecoder, and
 * start and stop set the playing flag. A background thread loops through the frames while playing
 * is true and posts each one to the main thread for display. Playback begins once both playing is
 * set and a decoder exists, so start may come before or after setBytes. release stops playback and
 * posts recycleTask to recycle the bitmap and drop the decoder.
 */
package com.rendalia.ime.keyboard.emoji.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import unnamed.GifDecoder;

/**
 * A simple GIF image viewer.
 */
public class GifImageView extends ImageView implements Runnable {
	private static final String TAG = "GifDecoderView";

	/**
	 * Frames are shown through this main-looper handler because setImageBitmap must run on the UI
	 * thread.
	 */
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	private Thread playThread;
	private Bitmap currentFrame;

	private OnFrameAvailableListener frameListener = null;

	private GifDecoder decoder;
	private boolean playing;
	private boolean released;

	/**
	 * Used to explicitly set how long a frame should be displayed after it has
	 * been decoded, instead of using the reported frame delay.
	 */
	private long framesDisplayDuration = -1;

	public GifImageView(Context context) {
		super(context);
	}

	public GifImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Reads currentFrame when it runs, so it shows the newest frame and skips one already
	 * recycled.
	 */
	private final Runnable updateFrameTask = new Runnable() {
		public void run() {
			if (currentFrame != null && !currentFrame.isRecycled()) {
				setImageBitmap(currentFrame);
			}
		}
	};

	/**
	 * Sets released back to false, so the view can be reused after a later setBytes.
	 */
	private final Runnable recycleTask = new Runnable() {
		public void run() {
			if (currentFrame != null && !currentFrame.isRecycled()) {
				currentFrame.recycle();
			}
			currentFrame = null;
			decoder = null;
			playThread = null;
			released = false;
		}
	};

	private boolean shouldPlay() {
		// A new thread is allowed only when none is running. For example, calling start twice
		// starts one thread.
		return playing && decoder != null && playThread == null;
	}

	public OnFrameAvailableListener getOnFrameAvailable() {
		return frameListener;
	}

	/**
	 * Sets the period for which each frame of the GIF is shown. This method
	 * overrides any frame delays reported by the decoder.
	 * 
	 * @param framesDisplayDuration
	 *            time in millis to display each frame
	 */
	public void setFramesDisplayDuration(long framesDisplayDuration) {
		this.framesDisplayDuration = framesDisplayDuration;
	}

	public int getGifWidth() {
		// Requires a decoder, which exists only after setBytes succeeds and before recycleTask
		// runs.
		return decoder.getWidth();
	}

	public int getGifHeight() {
		return decoder.getHeight();
	}

	public void setOnFrameAvailable(OnFrameAvailableListener listener) {
		this.frameListener = listener;
	}

	public long getFramesDisplayDuration() {
		return framesDisplayDuration;
	}

	public void start() {
		this.playing = true;

		if (shouldPlay()) {
			playThread = new Thread(this);
			playThread.start();
		}
	}

	public void stop() {
		this.playing = false;
		if (playThread != null) {
			// Interrupting cuts short the thread's sleep. The loop then ends because playing is
			// false.
			playThread.interrupt();
			playThread = null;
		}
	}

	public void release() {
		playing = false;
		released = true;
		stop();
		mainHandler.post(recycleTask);
	}

	@Override
	public void run() {
		// release() clears the field on the main thread, so the loop keeps its own reference.
		final GifDecoder decoder = this.decoder;
		// If release came before the thread began, the thread reposts cleanup and exits without
		// playing.
		if (released) {
			mainHandler.post(recycleTask);
			return;
		}

		final int n = decoder.getFrameCount();
		// The outer loop restarts from frame 0 after the last frame, so the GIF repeats until
		// stopped.
		do {
			for (int i = 0; i < n && playing; i++) {
				try {
					currentFrame = decoder.getNextFrame();
					if (frameListener != null) {
						// The listener runs on the playback thread, and the bitmap it returns is
						// the one displayed.
						currentFrame = frameListener
								.onFrameAvailable(currentFrame);
					}
					if (!playing) {
						break;
					}
					mainHandler.post(updateFrameTask);
				} catch (ArrayIndexOutOfBoundsException ignore) {
					Log.w(TAG, ignore);
				} catch (IllegalArgumentException ignore) {
					Log.w(TAG, ignore);
				}

				if (!playing) {
					break;
				}
				decoder.advance();
				try {
					// Any positive override applies to every frame. For example, 100 gives 10
					// frames per second. The default of -1 uses each frame's own delay.
					long sleepTime = framesDisplayDuration > 0 ? framesDisplayDuration
							: decoder.getNextDelay();
					Thread.sleep(sleepTime);
				} catch (Exception ignore) {
				}
			}
		} while (playing);
	}

	public void setBytes(byte[] bytes) {

		decoder = new GifDecoder();

		try {
			decoder.read(bytes);
		} catch (OutOfMemoryError ignore) {
			this.decoder = null;
			Log.e(TAG, ignore.getMessage(), ignore);
			return;
		}
		if (shouldPlay()) {
			playThread = new Thread(this);
			playThread.start();
		}
	}

	public interface OnFrameAvailableListener {
		Bitmap onFrameAvailable(Bitmap bitmap);
	}
}
