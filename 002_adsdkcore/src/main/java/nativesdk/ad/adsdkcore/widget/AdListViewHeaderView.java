/*
 * Builds a grid of ad cells from a list: updateContent clears the layout, then fills rows of
 * COLUMNS cells from at most SHOWN ads. Each cell is a lazily loaded icon over a one-line title. A
 * click on a cell starts AvLoadingActivity with the ad's click and icon URLs, but only when both
 * are non-empty.
 */
package nativesdk.ad.adsdkcore.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import nativesdk.ad.adsdk.common.utils.Utils;
import nativesdk.ad.adsdk.modules.activityad.AvLoadingActivity;
import nativesdk.ad.adsdk.modules.activityad.imageloader.widget.BasicLazyLoadImageView;
import nativesdk.ad.adsdkcore.database.AdInfo;

/**
 * The list header: the first eight ads as two rows of four icons. A click opens the loading screen that takes
 * the ad's click URL to the market, as a list row does.
 */
public class AdListViewHeaderView extends LinearLayout {
    /**
     * With 4 and 8, ads 0 to 3 fill the first row and 4 to 7 the second; a list of 5 gives a full
     * row and a row holding one cell.
     */
    private static final int COLUMNS = 4, SHOWN = 8;

    public AdListViewHeaderView(Context context, List<AdInfo> ads) {
        super(context);
        setOrientation(VERTICAL);
        updateContent(context, ads);
    }

    public void cleanHeaderView() {
        removeAllViews();
    }

    public void updateContent(final Context context, List<AdInfo> ads) {
        // Clearing first lets updateContent be called again with new ads without stacking grids.
        removeAllViews();
        LinearLayout row = null;
        // The min keeps short lists in range; an empty list leaves the header with no views.
        for (int i = 0; i < Math.min(SHOWN, ads.size()); i++) {
            // A new row starts at i = 0 and i = 4, so row is always set before the first cell is
            // added to it.
            if (i % COLUMNS == 0) {
                row = new LinearLayout(context);
                row.setPadding(0, Utils.dp2px(context, 8), 0, Utils.dp2px(context, 8));
                addView(row, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            }
            final AdInfo ad = ads.get(i);
            LinearLayout cell = new LinearLayout(context);
            cell.setOrientation(VERTICAL);
            cell.setGravity(Gravity.CENTER_HORIZONTAL);
            BasicLazyLoadImageView icon = new BasicLazyLoadImageView(context);
            icon.requestDisplayURL(ad.icon);
            cell.addView(icon, Utils.dp2px(context, 56), Utils.dp2px(context, 56));
            TextView title = AdListViewItem.text(context, cell, 12, Color.BLACK);
            title.setGravity(Gravity.CENTER);
            title.setText(ad.title);
            cell.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An ad lacking either URL ignores clicks.
                    if (!TextUtils.isEmpty(ad.clkurl) && !TextUtils.isEmpty(ad.icon)) {
                        Intent intent = new Intent(context, AvLoadingActivity.class);
                        intent.putExtra("loadingType", "jump_to_market");
                        intent.putExtra("clickUrl", ad.clkurl);
                        intent.putExtra("pictureUrl", ad.icon);
                        // NEW_TASK lets the activity start from a context that is not an Activity.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                }
            });
            // Width 0 with weight 1 splits a row evenly among its cells, so a last row with one
            // cell spreads that cell over the whole width.
            row.addView(cell, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }
}
