/*
 * Callbacks for a transform: matrix and rect updates, posted actions, start and stop.
 */
package unnamed;

import android.graphics.Matrix;
import android.graphics.RectF;

public interface TransformCallback {
    void onTransformChanged(Matrix matrix, RectF rectF, boolean z);

    void postAction(Runnable runnable);

    void onStart();

    void onStop();
}
