/*
 * Lays out one ad row once in the constructor: an icon, then a vertical column of three one-line
 * texts. setAdInfo refills those same views, so one item can be reused for different ads. The text
 * helper is shared with the header cells.
 */
package nativesdk.ad.adsdkcore.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import nativesdk.ad.adsdk.common.utils.Utils;
import nativesdk.ad.adsdk.modules.activityad.imageloader.widget.BasicLazyLoadImageView;
import nativesdk.ad.adsdkcore.database.AdInfo;

/**
 * One ad row: icon, title, description and rating/installs.
 */
public class AdListViewItem extends LinearLayout {
    private final BasicLazyLoadImageView icon;
    private final TextView title, description, info;

    public AdListViewItem(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // The same 10 dp sets the outer padding and the gap between the icon and the texts.
        int pad = Utils.dp2px(context, 10);
        setPadding(pad, pad, pad, pad);
        icon = new BasicLazyLoadImageView(context);
        addView(icon, new LayoutParams(Utils.dp2px(context, 56), Utils.dp2px(context, 56)));
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        texts.setPadding(pad, 0, 0, 0);
        title = text(context, texts, 16, Color.BLACK);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        description = text(context, texts, 13, Color.GRAY);
        info = text(context, texts, 12, Color.parseColor("#09BE16"));
        // Width 0 with weight 1 gives the text column all the width the icon leaves.
        addView(texts, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }

    /**
     * Adds the styled view to parent before returning it, so the call order sets the vertical
     * order: title, description, then info.
     */
    static TextView text(Context context, LinearLayout parent, int sp, int color) {
        TextView t = new TextView(context);
        t.setTextSize(sp);
        t.setTextColor(color);
        t.setSingleLine(true);
        t.setEllipsize(TextUtils.TruncateAt.END);
        parent.addView(t);
        return t;
    }

    public void setAdInfo(AdInfo ad) {
        icon.requestDisplayURL(ad.icon);
        title.setText(ad.title);
        description.setText(ad.description);
        // Rating "4.5" with installs "10,000+" gives "★ 4.5   10,000+"; an empty or null rating
        // leaves just the installs, and both empty give "".
        info.setText((TextUtils.isEmpty(ad.apprating) ? "" : "\u2605 " + ad.apprating + "   ")
                + (TextUtils.isEmpty(ad.appinstalls) ? "" : ad.appinstalls));
    }
}
