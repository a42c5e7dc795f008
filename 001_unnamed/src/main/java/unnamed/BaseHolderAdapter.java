package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * List adapter over a shared data list: each row is inflated from one layout and carries its holder
 * as the view tag, so callers can reach a visible row's holder through the row view.
 */
public abstract class BaseHolderAdapter<T, VH> extends BaseAdapter {

    protected Context context;
    private List<T> data;
    private final int layoutId;

    protected BaseHolderAdapter(Context context, List<T> data, int layoutId) {
        this.context = context;
        this.data = data;
        this.layoutId = layoutId;
    }

    public abstract VH createHolder(View root);

    public abstract void bindHolder(VH holder, T item);

    public void setData(List<T> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public T getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    @SuppressWarnings("unchecked")
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
            convertView.setTag(createHolder(convertView));
        }
        bindHolder((VH) convertView.getTag(), getItem(position));
        return convertView;
    }
}
