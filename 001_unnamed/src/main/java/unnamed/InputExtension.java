package unnamed;

import android.content.Context;

/**
 * A component that MainApp.getComponent creates once and starts with the application's context.
 */
public interface InputExtension {

    void init(Context context);
}
