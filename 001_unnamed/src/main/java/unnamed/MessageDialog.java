/*
 * Shows an alert dialog with a custom layout: the constructor inflates dlg_alert and looks up the
 * title, message and two button views, the setters write into those views, and show or
 * showWithView displays the dialog and then installs the inflated layout as its content.
 * showWithView first binds the dialog window to the window token of another view.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.rendalia.ime.latin.R;

public class MessageDialog {

	private AlertDialog dialog;
	private View contentView;
	private Button positiveButton, negativeButton;
	private TextView titleView, messageView;

	@SuppressLint("InflateParams")
	public MessageDialog(Context context) {
		try {
			// Inflated with no parent, so the root layout parameters are not applied while
			// inflating.
			contentView = LayoutInflater.from(context).inflate(R.layout.dlg_alert, null);
			dialog = new AlertDialog.Builder(context).create();

			titleView = (TextView) contentView.findViewById(R.id.title);
			messageView = (TextView) contentView.findViewById(R.id.message);
			negativeButton = (Button) contentView.findViewById(R.id.negativeButton);
			positiveButton = (Button) contentView.findViewById(R.id.positiveButton);

		} catch (Exception e) {
			if (e != null) {
				e.printStackTrace();
			}
		}
	}

	// Attaches the dialog to the window of the given view so it can be shown from an input method.
	public static void attachDialogToView(AlertDialog dialog, View view) {
		IBinder windowToken = view.getWindowToken();
		// A view not yet attached to a window has no token; the dialog then keeps its default
		// window settings.
		if (windowToken == null) {
			return;
		}

		Window window = dialog.getWindow();
		WindowManager.LayoutParams layoutParams = window.getAttributes();
		layoutParams.token = windowToken;
		layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
		window.setAttributes(layoutParams);
		window.addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
	}

	public void dismiss() {
		dialog.dismiss();
	}

	public void setTitle(int titleId) {
		titleView.setText(titleId);
	}

	public void setPositiveButton(int label, View.OnClickListener listener) {
		positiveButton.setText(label);
		positiveButton.setOnClickListener(listener);
	}

	public void showWithView(View view) {
		attachDialogToView(dialog, view);
		dialog.show();
		// The content is set after show() because AlertDialog installs its own layout when first
		// shown, which would replace a view set earlier.
		dialog.setContentView(contentView);
	}

	public void setTitle(String title) {
		titleView.setText(title);
	}

	public void setCanceledOnTouchOutside(boolean b) {
		dialog.setCanceledOnTouchOutside(b);
	}

	public void show() {
		dialog.show();
		// Same order as in showWithView, for the same reason.
		dialog.setContentView(contentView);
	}

	public void setMessage(int messageId) {
		messageView.setText(messageId);
	}

	public void setNegativeButton(int label, View.OnClickListener listener) {
		negativeButton.setText(label);
		negativeButton.setOnClickListener(listener);
	}

	public void setMessage(String message) {
		messageView.setText(message);
	}
}
