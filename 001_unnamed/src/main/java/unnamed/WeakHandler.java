package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;

// A main-thread handler that holds its owner weakly; getOwner() is null once the owner is gone.
public class WeakHandler<T> extends Handler {
    private final WeakReference<T> owner;

    public WeakHandler(T owner) {
        super(Looper.getMainLooper());
        this.owner = new WeakReference<T>(owner);
    }

    public T getOwner() {
        return owner.get();
    }
}
