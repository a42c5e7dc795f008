/*
 * Wraps an AlertDialog around an inflated layout with a title, an image and a negative button, and
 * plays a GIF file in the image once GifLoader delivers it as an AnimationDrawable. Callers
 * construct it, attach a listener, load a file and call show.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.rendalia.ime.latin.R;

import java.io.File;

public class GifDialog {
    private View view;
    private AlertDialog dialog;
    private TextView title;
    private ImageView contentImage;
    private ImageView negativeButton;

    @SuppressLint("InflateParams")
    public GifDialog(Context context) {
        // Failures are printed and swallowed, leaving every field not yet assigned null.
        try {
            view = LayoutInflater.from(context).inflate(R.layout.layout_show_gif, null);
            dialog = new AlertDialog.Builder(context).create();
            title = (TextView) view.findViewById(R.id.title);
            contentImage = (ImageView) view.findViewById(R.id.img_content);
            negativeButton = (ImageView) view.findViewById(R.id.negativeButton);
        } catch (Exception e) {
            if (e != null) {
                e.printStackTrace();
            }
        }
    }

    public void dismiss() {
        if (this.view != null) {
            this.view = null;
        }
        this.dialog.dismiss();
    }

    public void setNegativeListener(View.OnClickListener listener) {
        this.negativeButton.setOnClickListener(listener);
    }

    @TargetApi(16)
    public void loadGif(File picFile) {
        String options = "";
        GifLoader.load(1, "", picFile, options, null, new GifLoader.LoadCallback<AnimationDrawable>() {
            @Override
            public void onLoaded(AnimationDrawable image) {
                // Stopping before starting makes the animation restart from its first frame,
                // because AnimationDrawable.start does nothing while the animation is already
                // running.
                contentImage.setImageDrawable(image);
                image.stop();
                image.start();
            }
        });
    }

    public void show() {
        this.dialog.show();
        // Content is set after show because AlertDialog installs its own layout when it is first
        // shown.
        this.dialog.setContentView(this.view);
    }
}
