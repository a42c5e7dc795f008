/*
 * Feeds a list of NativeAdRenderer items to an AdapterView, one listitem_fullscreen_ad row per
 * item. Rows are recycled: getView inflates a row and caches its four child views in a ViewHolder
 * tag only when no convertView arrives, then reuses that tag on later calls. Each bind fills the
 * cover and logo images through the renderer, sets the title and description text, makes the row
 * clickable and finally hands the whole row to the renderer.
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

public class FullscreenAdAdapter extends BaseAdapter {
    final List<NativeAdRenderer> items;
    final Context context;

    public FullscreenAdAdapter(Context context, List<NativeAdRenderer> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        // The count comes from ListUtils.size, while getItem indexes items directly, so requested
        // positions must stay below that count.
        return ListUtils.size(items);
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.listitem_fullscreen_ad, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.coverImage = (ImageView) convertView.findViewById(R.id.img_cover);
            viewHolder.logoImage = (ImageView) convertView.findViewById(R.id.img_logo);
            viewHolder.titleView = (TextView) convertView.findViewById(R.id.tv_title);
            viewHolder.contentView = (TextView) convertView.findViewById(R.id.tv_content);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        NativeAdRenderer ad = (NativeAdRenderer) getItem(position);
        ad.bindView(ad.getTitleObject(), viewHolder.coverImage);

        ad.bindView(ad.getExtras(), viewHolder.logoImage);

        viewHolder.titleView.setText(ad.getTitle());
        viewHolder.contentView.setText(ad.getDescription());

        convertView.setClickable(true);
        ad.bindView(convertView);
        return convertView;
    }

    static class ViewHolder {
        ImageView coverImage;
        ImageView logoImage;
        TextView titleView;
        TextView contentView;
    }
}
