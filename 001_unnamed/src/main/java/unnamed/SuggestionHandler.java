/*
 * Runs suggestion lookups on a background looper thread: each request becomes a message that
 * handleMessage hands to the listener's handleRequest with the mode, type and callback. suspend
 * blocks new requests until resume or until a final result arrives, and the lock keeps that flag
 * consistent with queuing. NO_OP does nothing for requests, suspension or cancellation.
 */
package unnamed;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

public class SuggestionHandler implements Handler.Callback {
	private final static int MSG_GET_SUGGESTED_WORDS = 1;

	public static final SuggestionHandler NO_OP = new SuggestionHandler() {

		@Override
		public void cancel() {
		}

		@Override
		public void sendRequest(int suggestionMode, int type, SuggestionHelper.SuggestionCallback callback) {
		}

		@Override
		public void getSuggestions(ComposedWord composedWord, int mode) {
		}

		@Override
		public void suspend() {
		}

		@Override
		public void getFinalSuggestions(ComposedWord composedWord, int mode) {
		}

		@Override
		public void resume() {
		}

		@Override
		public boolean handleMessage(Message msg) {
			return true;
		}
	};

	final SuggestionListener callback;
	/**
	 * Volatile so isSuspended can read it without taking the lock.
	 */
	private volatile boolean suspended;
	final Handler handler;
	private final Object lock = new Object();

	/**
	 * Leaves handler and callback null; only NO_OP uses it, and NO_OP overrides every method that
	 * would touch them.
	 */
	private SuggestionHandler() {
		handler = null;
		callback = null;
	}

	public SuggestionHandler(SuggestionListener callback) {
		// Each instance starts its own thread, on which handleMessage and so handleRequest run.
		HandlerThread thread = new HandlerThread(SuggestionHandler.class.getSimpleName());
		thread.start();
		handler = new Handler(thread.getLooper(), this);
		this.callback = callback;
	}

	public void cancel() {
		// A null token removes every pending request; one already being handled is not
		// interrupted.
		handler.removeCallbacksAndMessages(null);
	}

	public void sendRequest(int suggestionMode, int type, SuggestionHelper.SuggestionCallback callback) {
		handler.obtainMessage(MSG_GET_SUGGESTED_WORDS, suggestionMode, type, callback).sendToTarget();
	}

	/**
	 * A request is queued unless suspended, with mode 3 for final and 2 otherwise. An empty
	 * result is replaced by the listener's defaultResult. A final result clears suspension and is
	 * also published as final.
	 */
	private void requestSuggestions(ComposedWord composedWord, final int type, final boolean isFinal) {
		synchronized (lock) {
			if (!suspended) {
				// The word is stored in the listener's holder and the message queued under the
				// lock, so a suspend cannot slip in between the check and the send.
				callback.composedWordHolder.set(composedWord);
				sendRequest(isFinal ? 3 : 2, type, new SuggestionHelper.SuggestionCallback() {
					@Override
					public void onSuggestionsReady(SuggestedWords result) {
						if (result.isEmpty()) {
							result = callback.defaultResult;
						}
						callback.publishSuggestions(result, isFinal);
						if (isFinal) {
							synchronized (lock) {
								suspended = false;
							}
							callback.publishFinalSuggestions(result);
						}
					}
				});
			}
		}
	}

	public void getSuggestions(ComposedWord composedWord, int mode) {
		requestSuggestions(composedWord, mode, false);
	}

	public boolean isSuspended() {
		return suspended;
	}

	public void suspend() {
		synchronized (lock) {
			suspended = true;
		}
	}

	public void getFinalSuggestions(ComposedWord composedWord, int mode) {
		requestSuggestions(composedWord, mode, true);
	}

	public void resume() {
		synchronized (lock) {
			suspended = false;
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Unknown message codes are ignored but still reported as handled.
		switch (msg.what) {
		case MSG_GET_SUGGESTED_WORDS:
			callback.handleRequest(msg.arg1, msg.arg2, (SuggestionHelper.SuggestionCallback) msg.obj);
			break;
		}
		return true;
	}
}
