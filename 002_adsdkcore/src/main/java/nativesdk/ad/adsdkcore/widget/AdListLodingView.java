/*
 * Shows one indeterminate ProgressBar centred in a LinearLayout, all built in the constructor with
 * nothing to update afterwards.
 */
package nativesdk.ad.adsdkcore.widget;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

/**
 * The page's loading state: a spinner in the middle.
 */
public class AdListLodingView extends LinearLayout {
    public AdListLodingView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        ProgressBar progress = new ProgressBar(context);
        progress.setIndeterminate(true);
        addView(progress);
    }
}
