/*
 * Wraps an AlertDialog around an inflated share layout with a title, an animated image, positive
 * and negative buttons and buttons for separate share targets, letting callers attach click
 * listeners and enable or disable the positive button. The constructor finds the views, callers
 * set listeners and content and then call show, and dismiss drops the layout reference before
 * closing the dialog.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.rendalia.ime.latin.R;

public class ShareAlertDialog {
    private Context context;
    private View view;
    private AlertDialog dialog;
    private TextView title;
    private ImageView contentImage;
    private ImageView negativeButton;
    private Button positiveButton;
    private View facebookButton;
    private View whatsappButton;
    private View facebookMsgButton;
    private View twitterButton;

    @SuppressLint("InflateParams")
    public ShareAlertDialog(Context context) {
        this.context = context;
        // Exceptions are printed and swallowed, so every view after the failing lookup stays null.
        try {
            view = LayoutInflater.from(context).inflate(R.layout.share_alert, null);
            dialog = new AlertDialog.Builder(context).create();
            title = (TextView) view.findViewById(R.id.title);
            contentImage = (ImageView) view.findViewById(R.id.img_content);
            negativeButton = (ImageView) view.findViewById(R.id.negativeButton);
            positiveButton = (Button) view.findViewById(R.id.positiveButton);
            facebookButton = view.findViewById(R.id.facebook_btn);
            whatsappButton = view.findViewById(R.id.whatsapp_btn);
            facebookMsgButton = view.findViewById(R.id.facebook_msg_btn);
            twitterButton = view.findViewById(R.id.twitter_btn);
        } catch (Exception e) {
            if (e != null) {
                e.printStackTrace();
            }
        }
    }

    public void dismiss() {
        // Clearing view means a later show on this instance skips setContentView.
        if (this.view != null) {
            this.view = null;
        }
        this.dialog.dismiss();
    }

    public void setContentGif(AnimationDrawable drawable) {
        this.contentImage.setImageDrawable(drawable);
        // Stopping then starting restarts the animation from its first frame; start alone does
        // nothing on an animation that is already running.
        drawable.stop();
        drawable.start();
    }

    public void setPositiveListener(View.OnClickListener listener) {
        this.positiveButton.setOnClickListener(listener);
    }

    public void setPositiveEnabled(boolean enabled) {
        this.positiveButton.setEnabled(enabled);
        // The background color follows the enabled state: blue_title when enabled, grey_bg_2 when
        // disabled.
        if (enabled) {
            this.positiveButton.setBackgroundColor(context.getResources().getColor(R.color.blue_title));
        } else {
            this.positiveButton.setBackgroundColor(context.getResources().getColor(R.color.grey_bg_2));
        }
    }

    public void show() {
        this.dialog.show();
        // The null check covers both a failed constructor and an earlier dismiss; in either case
        // the dialog is shown without the share layout.
        if (this.view != null) {
            this.dialog.setContentView(this.view);
        }
    }

    public void setNegativeListener(View.OnClickListener listener) {
        this.negativeButton.setOnClickListener(listener);
    }

    public void setFacebookListener(View.OnClickListener listener) {
        facebookButton.setOnClickListener(listener);
    }

    public void setWhatsappListener(View.OnClickListener listener) {
        whatsappButton.setOnClickListener(listener);
    }

    public void setFacebookMsgListener(View.OnClickListener listener) {
        facebookMsgButton.setOnClickListener(listener);
    }

}
