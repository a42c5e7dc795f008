/*
 * Builds a horizontal strip of single-line text tabs from a list of packs and passes taps to an
 * OnNavClickListener. setContainer rebuilds every tab from the list and reapplies the current
 * selection, clamped to the new tab count. setCurrentTab colours the chosen tab and scrolls it
 * toward the middle of the strip. Each tab carries its list index as its tag, and onClick passes
 * that index to the listener; taps before a listener is set are ignored.
 */
package com.rendalia.ime.latin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rendalia.ime.latin.R;

import java.util.List;

import unnamed.DownloadableItem;

/**
 * Scrollable row of tabs, one per pack (the result screen's custom-emotion packs) showing its name;
 * the current tab is highlighted and scrolled into view, and a tap reports the tab's position.
 */
public class BottomNavView extends HorizontalScrollView implements View.OnClickListener {

    public interface OnNavClickListener {
        void onNavClick(View v, int position);
    }

    private final LinearLayout tabs;
    private OnNavClickListener listener;
    /**
     * Index of the highlighted tab, kept across setContainer so a rebuilt strip keeps its
     * selection while that index still exists.
     */
    private int currentTab;

    public BottomNavView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        tabs = new LinearLayout(context);
        addView(tabs, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setOnNavClickListener(OnNavClickListener listener) {
        this.listener = listener;
    }

    public void setContainer(List<? extends DownloadableItem<?>> packs) {
        tabs.removeAllViews();
        // Side padding of 12 dp in pixels, e.g. 24 px at density 2.
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        for (int i = 0; packs != null && i < packs.size(); i++) {
            TextView tab = new TextView(getContext());
            tab.setText(packs.get(i).getName());
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine(true);
            tab.setPadding(padding, 0, padding, 0);
            tab.setTag(i);
            tab.setOnClickListener(this);
            tabs.addView(tab, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // Clamps to the last tab: with 5 tabs and currentTab 7 this selects 4. With no tabs it
        // selects 0, which matches no child, so nothing is scrolled.
        setCurrentTab(Math.min(currentTab, Math.max(tabs.getChildCount() - 1, 0)));
    }

    public void setCurrentTab(int position) {
        currentTab = position;
        for (int i = 0; i < tabs.getChildCount(); i++) {
            TextView tab = (TextView) tabs.getChildAt(i);
            tab.setSelected(i == position);
            tab.setTextColor(getResources().getColor(i == position ? R.color.blue_title : R.color.title_tv_1));
        }
        final View tab = tabs.getChildAt(position);
        if (tab != null) {
            // Posted so the scroll runs after layout has given the tab its position and width.
            post(new Runnable() {
                @Override
                public void run() {
                    // Centres the tab: a left edge of 300, a tab width of 100 and a strip width of
                    // 400 scroll to 300 - (400 - 100) / 2 = 150.
                    smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            // The tag is the index the tab was given in setContainer.
            listener.onNavClick(v, (Integer) v.getTag());
        }
    }
}
