package unnamed;

import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Looper;

import com.rendalia.ime.MainApp;

import java.io.File;

/**
 * Loads an animation package file (AnimationPackage of the given type, e.g. a composed sticker's
 * zip) off the main thread into an AnimationDrawable, and hands it to the callback on the handler
 * (main thread when null). A file that is no such package gives no callback.
 */
public class GifLoader {

    public interface LoadCallback<T> {
        void onLoaded(T obj);
    }

    public static void load(int mode, String key, final File file, String options, Handler handler,
                            final LoadCallback<? super AnimationDrawable> callback) {
        final Handler target = handler != null ? handler : new Handler(Looper.getMainLooper());
        MainApp.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                AnimationPackage pkg = AnimationPackage.loadPackage(mode, key, file, null);
                final AnimationDrawable drawable = pkg != null ? pkg.toAnimationDrawable() : null;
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
}
