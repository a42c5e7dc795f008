/*
 * Keeps one inflated row view and its child lookups so an adapter can reuse rows. obtain either
 * creates a holder, inflating the layout and tagging the root with the holder, or takes the holder
 * back from a recycled view's tag. The setters find a child by id, searching itemView only once
 * for each id, then set an image, text or a loaded URL and return the holder for chaining.
 */
package unnamed;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

public class ViewHolder {

    private final SparseArray<View> views;
    private View itemView;

    private int position;

    private ViewHolder(Context context, ViewGroup parent, int layoutId, int position) {
        this.position = position;
        this.views = new SparseArray<>();
        itemView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        itemView.setTag(this);
    }

    /**
     * A non-null view must have been made here, since its tag is cast to ViewHolder; layoutId is
     * not checked on reuse, and only the position is updated.
     */
    public static ViewHolder obtain(Context context, View view, ViewGroup parent, int layoutId, int position) {
        ViewHolder holder = null;
        if (view == null) {
            holder = new ViewHolder(context, parent, layoutId, position);
        } else {
            holder = (ViewHolder) view.getTag();
            holder.position = position;
        }
        return holder;
    }

    public View getItemView() {
        return itemView;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findView(int id) {
        // The first lookup of an id searches itemView and stores the result, null included, and
        // later calls read the SparseArray. The cast is unchecked, so the caller's target type
        // must match the real view.
        View view = views.get(id);
        if (view == null) {
            view = itemView.findViewById(id);
            views.put(id, view);
        }
        return (T) view;
    }

    public ViewHolder setImageResource(int viewId, int imageResId) {
        ImageView view = findView(viewId);
        view.setImageResource(imageResId);
        return this;
    }

    public ViewHolder setText(int viewId, String text) {
        TextView view = findView(viewId);
        view.setText(text);
        return this;
    }

    public ViewHolder setImageUrl(int viewId, String url){
        ImageView view = findView(viewId);
        ImageLoader.getInstance().displayImage(url, view);
        return this;
    }

}
