/*
 * Builds and attaches the get-more guide once the runnable posted by
 * GuideManager.scheduleGetMoreGuide fires. run finds the go_store button in the activity's content
 * view, inflates the guide panel with its hint text and icon hidden, and hands the panel to
 * GuideManager. GuideManager adds it, dismisses it on a panel tap and forwards icon taps to the
 * caller's listener. Placement and animation are left to a GetMoreLayoutRunnable, which
 * GetMoreLayoutListener runs on layout passes.
 */
package unnamed;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rendalia.ime.latin.R;

class GetMoreGuideRunnable implements Runnable {
    final GuideManager guideManager;
    final View.OnClickListener listener;
    final Activity activity;

    public GetMoreGuideRunnable(GuideManager guideManager,Activity activity, View.OnClickListener listener) {
        this.guideManager = guideManager;
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public void run() {
        try {
            // The runnable fires GUIDE_DELAY after posting, so the activity may have started
            // finishing in the meantime; nothing is shown then.
            if (!GuideManager.isActivityAlive(activity))
                return;

            ViewGroup rootView = (ViewGroup) activity
                    .findViewById(android.R.id.content);
            if (rootView == null)
                return;
            View goStoreButton = rootView.findViewById(R.id.go_store);

            // Without the store button there is nothing to point at, so the guide is skipped and
            // its preference flag stays unset, letting a later schedule try again.
            if (goStoreButton == null)
                return;
            // rootView supplies layout params only; the false argument leaves attaching to
            // addGuidePanel.
            ViewGroup panel = (ViewGroup) LayoutInflater.from(activity)
                    .inflate(R.layout.layout_guide_sticker_get_more,
                            rootView, false);
            View goStoreGuide = panel.findViewById(R.id.txt_hint);
            View goStoreIcon = panel.findViewById(R.id.img_hint);
            // Text and icon start at alpha 0 so they stay invisible until a layout pass positions
            // them and showViews fades them in.
            AnimationUtil.setAlphasAndVisibility(0.0f, goStoreGuide, goStoreIcon);
            GlobalLayoutWaiter waiter = new GlobalLayoutWaiter(goStoreButton, new GetMoreLayoutRunnable(this, goStoreGuide, goStoreIcon, panel, goStoreButton));
            GetMoreLayoutListener layoutListener = new GetMoreLayoutListener(this, waiter);
            // The panel is attached and the layout listener registered before the click handlers
            // are bound; those handlers hold the same listener so they can unregister it on
            // removal.
            guideManager.addGuidePanel(rootView, panel, goStoreButton, GuideManager.KEY_SHOW_GUIDE_STICKER_GET_MORE, layoutListener);
            guideManager.bindDismissOnTouch(rootView, panel, goStoreButton, GuideManager.KEY_SHOW_GUIDE_STICKER_GET_MORE, layoutListener);
            guideManager.bindClickAction(rootView, panel, goStoreButton, GuideManager.KEY_SHOW_GUIDE_STICKER_GET_MORE, goStoreIcon, listener, layoutListener);
        } catch (Exception e) {
            // Any failure is logged and swallowed; the flag is not marked, so the guide can be
            // retried.
            GuideManager.LOG.warn("checkShowGuideStickerGetMore: ", e);
        }
    }
}
