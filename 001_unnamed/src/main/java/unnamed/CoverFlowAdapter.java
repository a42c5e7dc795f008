/*
 * Adapter base for a FancyCoverFlow: getView reuses or creates a wrapper, asks the subclass for
 * the item view, copies the cover flow's reflection settings onto the wrapper and hosts the item
 * inside it.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.rendalia.ime.latin.view.FancyCoverFlow;
import com.rendalia.ime.latin.view.FancyCoverFlowItemWrapper;

/**
 * Wraps every item view in a FancyCoverFlowItemWrapper. Subclasses supply the item through
 * getCoverFlowItem.
 */
public abstract class CoverFlowAdapter extends BaseAdapter {

	@Override
	public final View getView(final int position, View convertView, final ViewGroup parent) {

		// The parent must be a FancyCoverFlow; any other ViewGroup fails this cast with a
		// ClassCastException.
		final FancyCoverFlow fancyCoverFlow = (FancyCoverFlow) parent;

		FancyCoverFlowItemWrapper itemWrapper;

		if (convertView == null) {
			itemWrapper = new FancyCoverFlowItemWrapper(parent.getContext());

		} else {
			// A recycled wrapper's only child is the previous item, which becomes the subclass's
			// convertView; the wrapper is emptied so the returned view, possibly that same child,
			// can be added again without already having a parent.
			itemWrapper = (FancyCoverFlowItemWrapper) convertView;
			convertView = itemWrapper.getChildAt(0);
			itemWrapper.removeAllViews();
		}

		final View coverFlowItem = getCoverFlowItem(position, convertView, parent);

		if (coverFlowItem == null) {
			throw new NullPointerException(
					"getCoverFlowItem() was expected to return a view, but null was returned.");
		}

		final boolean isReflect = fancyCoverFlow.isReflectionEnabled();
		itemWrapper.setReflectionEnabled(isReflect);

		if (isReflect) {
			itemWrapper.setReflectionGap(fancyCoverFlow.getReflectionGap());
			itemWrapper.setReflectionRatio(fancyCoverFlow.getReflectionRatio());
		}

		itemWrapper.addView(coverFlowItem);
		itemWrapper.setLayoutParams(coverFlowItem.getLayoutParams());

		return itemWrapper;
	}

	public abstract View getCoverFlowItem(final int position, View convertView,
			final ViewGroup parent);
}
