/*
 * Generic list adapter that hands view reuse to ViewHolder and leaves only the binding of one item
 * to a subclass. getView gets or reuses a holder for the row layout, passes it with the item to
 * bindView, then returns the holder's root view.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class BaseExpressionAdapter<T> extends BaseAdapter {

    protected Context context;
    public List<T> items;
    protected LayoutInflater inflater;
    protected final int layoutResId;

    public BaseExpressionAdapter(Context context, List<T> items, int layoutResId) {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        this.items = items;
        this.layoutResId = layoutResId;
    }

    private ViewHolder obtainViewHolder(int position, View convertView, ViewGroup parent) {
        return ViewHolder.obtain(context, convertView, parent, layoutResId, position);
    }

    public abstract void bindView(ViewHolder holder, T t);

    @Override
    public int getCount() {
        // A null list counts as empty, so the list shows no rows and getView is never asked for
        // one.
        return items == null ? 0 : items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A null convertView inflates layoutResId; a recycled one must carry a ViewHolder as its
        // tag.
        ViewHolder holder = obtainViewHolder(position, convertView, parent);
        bindView(holder, getItem(position));
        return holder.getItemView();
    }

}
