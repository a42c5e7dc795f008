/*
 * Wraps a click so that on a mobile data connection the user must confirm in a dialog before
 * onConfirmed runs; on any other connection onConfirmed runs at once. onBeforeClick runs first on
 * every click, before the network check.
 */
package unnamed;

import android.content.Context;
import android.view.View;

import com.rendalia.ime.latin.R;

/**
 * Basic点击监听器按流量确认下载
 * 
 */

public abstract class ConfirmedClickListener implements View.OnClickListener {
	private Context context;
	private View anchorView;
	private void showConfirmDialog() {
		final MessageDialog dialog = new MessageDialog(context);
		dialog.setTitle(R.string.lbl_tips);
		dialog.setMessage(R.string.lbl_confirm_down);
		dialog.setPositiveButton(R.string.lbl_continue, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Receives the dialog's button view, not the view that was originally clicked.
				onConfirmed(v);
			}
		});
		dialog.setNegativeButton(R.string.lbl_cancel, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		// Without an anchor the dialog shows on its own; with one it is shown against that view.
		if(anchorView == null) {
			dialog.show();
		} else {
			dialog.showWithView(anchorView);
		}
	}

	public ConfirmedClickListener(Context context) {
		this.context = context;
	}

	public ConfirmedClickListener(Context context, View anchorView) {
		this.context = context;
		this.anchorView = anchorView;
	}

	public abstract void onBeforeClick(View v);
	public abstract void onConfirmed(View v);

	@Override
	public final void onClick(View v) {
		onBeforeClick(v);
		if (NetworkUtil.isMobileConnected(context)) {
			showConfirmDialog();
		} else {
			onConfirmed(v);
		}
	}
}
