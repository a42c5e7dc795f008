package unnamed;

import android.app.ProgressDialog;
import android.content.Context;

import com.rendalia.ime.latin.R;

/**
 * The app's wait dialog: a ProgressDialog showing the loading text.
 */
public class CustomProgressDialog extends ProgressDialog {

    public CustomProgressDialog(Context context) {
        super(context);
        setMessage(context.getString(R.string.loading));
    }
}
