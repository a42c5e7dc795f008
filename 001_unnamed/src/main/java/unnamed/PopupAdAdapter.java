/*
 * Adapts a list of NativeAdRenderer items into listitem_popup_ad rows for an AdapterView. getView
 * inflates a row and stores its logo, title and content views in a ViewHolder tag only when no
 * recycled view arrives, and recycled rows reuse that tag. Binding sets the logo from the
 * renderer's extras, fills the title and description text, makes the row clickable and passes the
 * whole row to the renderer.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rendalia.ime.latin.R;

import java.util.List;

public class PopupAdAdapter extends BaseAdapter {
    final List<NativeAdRenderer> items;
    final Context context;

    public PopupAdAdapter(Context context, List<NativeAdRenderer> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        // ListUtils.size supplies the count, while getItem indexes items directly, so positions
        // must stay below that count.
        return ListUtils.size(items);
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // All rows share id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.listitem_popup_ad, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.logoImage = (ImageView) convertView.findViewById(R.id.img_logo);
            viewHolder.titleView = (TextView) convertView.findViewById(R.id.tv_title);
            viewHolder.contentView = (TextView) convertView.findViewById(R.id.tv_content);
            convertView.setTag(viewHolder);
        } else {
            // The tag can be cast to ViewHolder because only this method sets it, on rows it
            // inflated.
            viewHolder = (ViewHolder) convertView.getTag();
        }

        NativeAdRenderer item = (NativeAdRenderer) getItem(position);

        item.bindView(item.getExtras(), viewHolder.logoImage);

        viewHolder.titleView.setText(item.getTitle());
        viewHolder.contentView.setText(item.getDescription());

        convertView.setClickable(true);

        item.bindView(convertView);

        return convertView;
    }

    static class ViewHolder {
        ImageView logoImage;
        TextView titleView;
        TextView contentView;
    }
}
