package unnamed;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

public final class DisplayUtils {
    public static int dpToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** Uses the system display metrics where no context is at hand. */
    public static int dpToPx(float dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int getScreenWidth(Context context) {
        return ScreenUtils.getScreenWidth(context.getResources());
    }

    public static int getScreenHeight(Context context) {
        return ScreenUtils.getScreenHeight(context.getResources());
    }

    public static int getStatusBarHeight(Context context) {
        Resources res = context.getResources();
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    /** Opens appUri in the app that handles it, else webUrl in a browser. */
    public static void openLink(Context context, String appUri, String webUrl) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(appUri)));
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(webUrl)));
        }
    }

    public static void setViewsVisibility(int visibility, View... views) {
        for (View v : views) {
            if (v != null) {
                v.setVisibility(visibility);
            }
        }
    }

    /** Detaches a view, e.g. a fragment's cached root view, so it can be attached again. */
    public static void removeFromParent(View view) {
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    /** The holder of the bound row whose DownloadableItem has this id; null when it is off screen. */
    public static RecyclerView.ViewHolder findViewHolder(RecyclerView recyclerView, ItemClickAdapter<?> adapter, String id) {
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(recyclerView.getChildAt(i));
            int position = holder.getAdapterPosition();
            if (position != RecyclerView.NO_POSITION && hasId(adapter.getItemAt(position), id)) {
                return holder;
            }
        }
        return null;
    }

    /** The visible row of an adapter view whose DownloadableItem has this id, or null. */
    public static View findChildById(AbsListView listView, String id) {
        int first = listView.getFirstVisiblePosition();
        for (int i = 0; i < listView.getChildCount(); i++) {
            if (hasId(listView.getItemAtPosition(first + i), id)) {
                return listView.getChildAt(i);
            }
        }
        return null;
    }

    private static boolean hasId(Object item, String id) {
        return item instanceof DownloadableItem && TextUtils.equals(((DownloadableItem<?>) item).getId(), id);
    }
}
