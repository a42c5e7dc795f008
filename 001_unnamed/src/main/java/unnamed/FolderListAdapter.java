/*
 * Binds each ExpressionFileInfo entry into a row that BaseExpressionAdapter creates. The row shows
 * a select icon, a thumbnail loaded from the local path held in the entry's tag, the entry's size
 * as a count, and its name. Clicking a row hands that entry to the FileSelectListener given at
 * construction.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.rendalia.ime.latin.R;

import java.util.List;

import com.nostra13.universalimageloader.core.ImageLoader;

public class FolderListAdapter extends BaseExpressionAdapter<ExpressionFileInfo> {

    public interface  FileSelectListener{
        public void onFileSelected(ExpressionFileInfo info);
    }

    private FileSelectListener listener;

    public FolderListAdapter(Context context, List<ExpressionFileInfo> dataList, int layoutResId, FileSelectListener listener) {
        super(context, dataList, layoutResId);
        this.listener = listener;
    }

    @Override
    public void bindView(ViewHolder holder, final ExpressionFileInfo info) {

        holder.setImageResource(R.id.id_item_select, R.drawable.exp_select);
        ImageView imageView = (ImageView)holder.findView(R.id.id_item_image);
        ImageLoader.getInstance().displayImage("file://" + info.getTag(), imageView, ImageLoaderConfig.getSampleOptions());
        holder.setText(R.id.item_file_count_txt, info.getSize() + "");
        
        // A name starting with a slash loses just that one character, so "/Pictures" shows as
        // "Pictures"; any other name is shown unchanged.
        if (info.getFileName().indexOf("/") == 0)
        	holder.setText(R.id.item_file_name_txt, info.getFileName().substring(1));
        else
        	holder.setText(R.id.item_file_name_txt, info.getFileName());
        
        // A new listener is set on every bind, so a recycled row reports the entry it currently
        // shows, not the one it was first built for.
        holder.getItemView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null){
                    listener.onFileSelected(info);
                }
            }
        });
    }



}
