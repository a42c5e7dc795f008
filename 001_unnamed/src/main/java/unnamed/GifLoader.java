package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;

import com.rendalia.ime.MainApp;

import java.io.File;

/**
 * Decodes an animated image file off the main thread into a looping AnimationDrawable, one frame per
 * FRAME_MS of the animation, and hands it to the callback on the handler (main thread when null).
 */
public class GifLoader {
    private static final int FRAME_MS = 100;

    public interface LoadCallback<T> {
        void onLoaded(T obj);
    }

    public static void load(int mode, String key, final File file, String options, Handler handler,
                            final LoadCallback<? super AnimationDrawable> callback) {
        final Handler target = handler != null ? handler : new Handler(Looper.getMainLooper());
        MainApp.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                final AnimationDrawable drawable = decode(file);
                if (drawable != null) {
                    target.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onLoaded(drawable);
                        }
                    });
                }
            }
        });
    }

    static AnimationDrawable decode(File file) {
        if (file == null || !file.isFile()) return null;
        AnimationDrawable result = new AnimationDrawable();
        result.setOneShot(false);
        Movie movie = Movie.decodeFile(file.getPath());
        if (movie != null && movie.width() > 0 && movie.height() > 0) {
            int duration = Math.max(movie.duration(), 1);
            for (int t = 0; t < duration; t += FRAME_MS) {
                Bitmap frame = Bitmap.createBitmap(movie.width(), movie.height(), Bitmap.Config.ARGB_8888);
                movie.setTime(t);
                movie.draw(new Canvas(frame), 0, 0);
                addFrame(result, frame);
            }
        } else {
            // not decodable as a movie: a still image becomes a one-frame animation
            Bitmap still = BitmapFactory.decodeFile(file.getPath());
            if (still == null) return null;
            addFrame(result, still);
        }
        return result;
    }

    private static void addFrame(AnimationDrawable animation, Bitmap frame) {
        animation.addFrame(new BitmapDrawable(MainApp.getInstance().getResources(), frame), FRAME_MS);
    }
}
