/*
 * Wraps a window's callback so that, while interceptActionMode is true, action-mode requests on
 * the window are served by startCompatActionMode rather than the wrapped callback. The requesting
 * ActionMode.Callback is wrapped in an ActionModeWrapper.CallbackWrapper, and the compat mode that
 * comes back is returned inside an ActionModeWrapper.
 */
package unnamed;

import android.content.Context;
import android.view.ActionMode;
import android.view.Window;

class ActionModeWindowCallback extends WindowDelegate {

    private boolean interceptActionMode = true;

    ActionModeWindowCallback(Context context, Window window, DelegateCallback callback) {
        super(context, window, callback);
    }

    @Override
    Window.Callback wrapCallback(Window.Callback callback) {
        return new StartingActionModeCallback(callback);
    }

    class StartingActionModeCallback extends DelegateBase.WindowCallbackWrapper {

        StartingActionModeCallback(Window.Callback callback) {
            super(callback);
        }

        @Override
        public ActionMode onWindowStartingActionMode(ActionMode.Callback callback) {
            if (interceptActionMode) {
                return createActionMode(callback);
            }

            return super.onWindowStartingActionMode(callback);
        }

        final ActionMode createActionMode(ActionMode.Callback callback) {
            ActionModeWrapper ret;
            final ActionModeWrapper.CallbackWrapper wrappedCallback = new ActionModeWrapper.CallbackWrapper(
                    ActionModeWindowCallback.this.context, callback);
            CompatActionMode actionMode = ActionModeWindowCallback.this.startCompatActionMode(wrappedCallback);

            if (actionMode != null) {
                ret = new ActionModeWrapper(ActionModeWindowCallback.this.context, actionMode);
                // This link is made only after the null check, so a failed start returns null and
                // leaves the callback wrapper with no mode set.
                wrappedCallback.setActionMode(ret);
            } else {
                return null;
            }
            return ret;
        }
    }
}
