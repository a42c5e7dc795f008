/*
 * Backs a list view with a caller-supplied list of bitmaps, one row per bitmap, each shown in an
 * inflated feedback item layout. getView inflates a row only when no recycled view is passed in.
 * It keeps the row's ImageView in a holder stored as the view's tag, so recycled rows skip the
 * lookup. The bitmap list is held by reference, so changes the caller makes to it show once the
 * list redraws.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.rendalia.ime.latin.R;

import java.util.ArrayList;
import java.util.List;

public class FeedbackImageAdapter extends BaseAdapter {
	
	private List<Bitmap> bitmaps;
	private LayoutInflater inflater;
	Context context;
	/**
	 * names starts empty and no code here adds to it; callers fill it through getNames.
	 */
	private List<String> names = new ArrayList<String>();
	
	public FeedbackImageAdapter(Context context, List<Bitmap> bitmaps){
		this.context = context;
		this.bitmaps = bitmaps;
		inflater = LayoutInflater.from(context);
	}
	
	public List<String> getNames(){
		return names;
	}
	
	public List<Bitmap> getBitmaps(){
		return bitmaps;
	}

	@Override
	public int getCount() {
		// A null bitmap list counts as zero rows instead of failing.
		return bitmaps != null ? bitmaps.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return bitmaps != null ? bitmaps.get(position) : null;
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FeedbackHolder holder = null;
		// Any exception while binding, such as a position past the list end, is printed and the
		// view is returned as it stands; if inflation itself threw, that view is null.
		try{
			if(null == convertView){
				convertView = inflater.inflate(R.layout.listitem_feedback, null);
				holder = new FeedbackHolder();
				holder.image = (ImageView)convertView.findViewById(R.id.img_feedback);
				convertView.setTag(holder);
			}else{
				holder = (FeedbackHolder)convertView.getTag();
			}
			holder.image.setImageBitmap(bitmaps.get(position));
			holder.image.setBackgroundResource(R.drawable.mm_listitem);
			
		} catch (Exception e){
			e.printStackTrace();
		}
		
		return convertView;
	}
	
	public class FeedbackHolder{
		public ImageView image;
	}

}
