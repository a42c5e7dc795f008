/*
 * Binds each file name of one folder to a cell showing the image, the name and a check mark, and
 * keeps the selection in checkedMap. A tap flips that name's entry, rebinds the grid and reports
 * the full paths of all checked images to the listener. Names missing from the map count as
 * unchecked.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.rendalia.ime.latin.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Grid of the images (file names) of one folder with a check mark each; a tap toggles it. The
 * checked map, keyed by file name, is the selection.
 */
public class ImageGridAdapter extends BaseExpressionAdapter<String> {

    public interface OnSelectionChangeListener {
        void onSelectionChanged(List<String> selectedImages);
    }

    private final String dirPath;
    /**
     * Only TRUE entries count as checked; a map passed to setCheckedMap is used and changed in
     * place by taps.
     */
    private HashMap<String, Boolean> checkedMap = new HashMap<String, Boolean>();
    private OnSelectionChangeListener listener;

    public ImageGridAdapter(Context context, List<String> fileNames, int layoutId, String dirPath) {
        super(context, fileNames, layoutId);
        this.dirPath = dirPath;
    }

    public void setListener(OnSelectionChangeListener listener) {
        this.listener = listener;
    }

    public void setCheckedMap(HashMap<String, Boolean> checkedMap) {
        // A null map resets the selection to empty.
        this.checkedMap = checkedMap != null ? checkedMap : new HashMap<String, Boolean>();
        notifyDataSetChanged();
    }

    /** Full paths of the checked images, in grid order. */
    public List<String> getSelectedItems() {
        List<String> selected = new ArrayList<String>();
        // Walks items rather than the map, so the paths follow grid order and map entries for
        // names not in the grid are ignored.
        for (String name : items) {
            if (Boolean.TRUE.equals(checkedMap.get(name))) {
                selected.add(dirPath + "/" + name);
            }
        }
        return selected;
    }

    @Override
    public void bindView(ViewHolder holder, final String name) {
        // Captured when the cell is bound; a tap rebinds the grid, so the next tap sees the new
        // value.
        final boolean checked = Boolean.TRUE.equals(checkedMap.get(name));
        ImageView image = holder.findView(R.id.id_item_image);
        ImageLoader.getInstance().displayImage("file://" + dirPath + "/" + name, image, ImageLoaderConfig.getSampleOptions());
        holder.setImageResource(R.id.id_item_select, checked ? R.drawable.ic_selected : R.drawable.ic_unselected);
        holder.setText(R.id.item_file_name_txt, name);
        holder.setText(R.id.item_file_count_txt, "");
        holder.getItemView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores the opposite of the state shown: a missing or FALSE entry becomes TRUE, a
                // TRUE one becomes FALSE.
                checkedMap.put(name, !checked);
                notifyDataSetChanged();
                if (listener != null) {
                    listener.onSelectionChanged(getSelectedItems());
                }
            }
        });
    }
}
