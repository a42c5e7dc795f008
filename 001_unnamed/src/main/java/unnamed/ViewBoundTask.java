package unnamed;

import java.lang.ref.WeakReference;

/** A background task that refers to its view weakly; getView() is null once the view is gone. */
public abstract class ViewBoundTask<T> {
    private final WeakReference<T> view;

    public ViewBoundTask(T view) {
        this.view = new WeakReference<T>(view);
    }

    public T getView() {
        return view.get();
    }
}
