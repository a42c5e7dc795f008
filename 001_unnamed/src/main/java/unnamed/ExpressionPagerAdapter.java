/*
 * Pages a ViewPager of expression grids, one GridView per page, built from an ExpressionPageCache.
 * instantiateItem reads a page's items and looks up the package info of its first item. It sizes
 * the cells from the screen width, the height given by setScreenHeight, the orientation and the
 * package's row and line counts. It then puts a new ExpressionGridAdapter in a centered
 * RelativeLayout. Each grid adapter reports to this class, which passes each item event on to its
 * registered listeners. pageViews keeps live grids by position so refreshPage can redraw one.
 */
package unnamed;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.rendalia.entity.ExpressionItem;
import com.rendalia.entity.ExpressionPkgInfo;

import java.util.ArrayList;
import java.util.List;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

public final class ExpressionPagerAdapter extends PagerAdapter implements ExpressionItemListener {

    private static final String TAG = ExpressionPagerAdapter.class.getSimpleName();
    private static final boolean DEBUG_PAGER = true;


    /**
     * Grids of the pages that are currently instantiated, keyed by page position; destroyItem
     * removes the entries.
     */
    private final SparseArray<View> pageViews = new SparseArray<View>();
    private final ExpressionPageCache dataSource;
    private Context context;
    private PauseOnScrollListener scrollListener;
    private List<ExpressionItemListener> listeners;
    private RelativeLayout.LayoutParams gridParams;
    private int pageCount = 0;
    private int cellSize = 0;
    private Configuration configuration;
    private int screenHeight;

    public ExpressionPagerAdapter(ExpressionPageCache pageCache, Context context) {
        this.dataSource = pageCache;
        this.context = context;
        // The page count is read only here, so getCount does not follow later changes in the
        // cache.
        this.pageCount = dataSource.getTotalPageCount();
        this.gridParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
                RelativeLayout.LayoutParams.FILL_PARENT);
        this.gridParams.addRule(RelativeLayout.CENTER_VERTICAL);
        this.cellSize = 0;
        // Pauses image loading while a grid scrolls or flings; one instance is shared by the grid
        // of each page.
        this.scrollListener = new PauseOnScrollListener(
                ImageLoader.getInstance(), true, true);
    }


    /**
     * Sets vSpace to 5 and space to 15, or to 6 in landscape, then takes the smaller of the
     * per-column width and the per-line height, with the gaps taken off. For example, a width of
     * 1080 px, 5 columns and an hSpace of 10 px give (1080 - 40) / 5 = 208. A height of 600 px, 3
     * lines and a vSpace of 10 px give (600 - 20) / 3 = 193, so the cell is 193.
     */
    private int computeCellSize(ExpressionPkgInfo info) {
        int width = info.hSpace;
        // height is assigned 5, and the same value is written into info.vSpace, which the grid
        // later uses as its vertical spacing.
        int height = info.vSpace = 5;

        int screenWidth = ScreenUtils.getScreenWidth(context.getResources());
        // Uses the value from setScreenHeight; while that is 0, hs comes out 0 or negative.
        int screenHeight = this.screenHeight;

        info.space = 15;
        if (configuration != null &&
                (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE)) {
            info.space = 6;
        }

        int space2 = DisplayUtils.dpToPx(context, height) * (info.getLine() - 1);
        int space1 = DisplayUtils.dpToPx(context, width) * (info.getRow() - 1);
        int ws = (screenWidth - space1) / info.getRow();
        int hs = (screenHeight - space2) / info.getLine();
        this.cellSize = Math.min(ws, hs);
        return cellSize;
    }

    public void setScreenHeight(int screenHeight) {
        if (this.screenHeight != screenHeight) {
            this.screenHeight = screenHeight;
            // Clearing cellSize marks it for recomputing, although instantiateItem recomputes it
            // for each page anyway.
            this.cellSize = 0;
        }
    }

    public void setConfiguration(Configuration configuration) {
        this.configuration = configuration;
    }

    /**
     * Each item callback is passed to every registered listener, in the order they were added.
     */
    @Override
    public void onItemSelected(ExpressionItem item) {
        if (listeners != null && !listeners.isEmpty()) {
            for (ExpressionItemListener listener : listeners) {
                listener.onItemSelected(item);
            }
        }
    }

    @Override
    public void onItemClick(ExpressionItem item, View view) {
        if (listeners != null && !listeners.isEmpty()) {
            for (ExpressionItemListener listener : listeners) {
                listener.onItemClick(item, view);
            }
        }
    }

    public void addListener(ExpressionItemListener listener) {
        if (listeners == null) {
            listeners = new ArrayList<>();
        }
        // A listener already in the list is not added again.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * options is not read, so the call acts like addListener.
     */
    public void addListenerWithOptions(ExpressionItemListener listener, ListenerOptions options) {
        addListener(listener);
    }

    public void refreshPage(int page) {
        // Only pages still in pageViews are redrawn; postInvalidate may be called from a thread
        // other than the UI thread.
        View v = pageViews.get(page);
        if (v != null) {
            ((GridView) v).postInvalidate();
        }
    }

    @Override
    public void onItemLongClick(ExpressionItem item) {
        if (listeners != null && !listeners.isEmpty()) {
            for (ExpressionItemListener listener : listeners) {
                listener.onItemLongClick(item);
            }
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The grid entry is dropped, then the wrapper view that instantiateItem returned is taken
        // out of the container.
        View v = pageViews.get(position);
        if (v != null) {
            pageViews.remove(position);
        }
        if (object instanceof View) {
            container.removeView((View) object);
        } else {
            Log.w(TAG, "Warning!!! Emoji palette may be leaking. " + object);
        }
    }


    @Override
    public int getCount() {
        return pageCount;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (DEBUG_PAGER) {
            Log.d(TAG, "instantiate item: " + position);
        }

        // A stale entry for this position is dropped before the new grid is stored under it.
        View v = pageViews.get(position);
        if (v != null) {
            pageViews.remove(position);
        }

        List<ExpressionItem> items = this.dataSource.getPageItems(position);
        // items.get(0) needs a page with at least one item, and the first item's package sets the
        // layout for the whole page.
        ExpressionPkgInfo info = this.dataSource.getPkgInfo(items.get(0).getPkgID());

        // 完善expressionpkg样式信息,特别是gridview的高度和宽度
        int cellSize = computeCellSize(info);
        RelativeLayout relative = new RelativeLayout(context);

        GridView gridView = new GridView(context);
        gridView.setNumColumns(info.getRow());
        gridView.setBackgroundColor(Color.TRANSPARENT);
        gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        // A cache hint and selector of 0 are fully transparent, so the grid draws no default
        // scroll background or pressed highlight.
        gridView.setCacheColorHint(0x000);
        gridView.setHorizontalSpacing(DisplayUtils.dpToPx(context, info.hSpace));
        gridView.setVerticalSpacing(DisplayUtils.dpToPx(context, info.vSpace));
        gridView.setSelector(new ColorDrawable(0x000));
        gridView.setGravity(Gravity.CENTER);
        gridView.setVerticalScrollBarEnabled(false);
        gridView.setHorizontalScrollBarEnabled(false);
        ExpressionGridAdapter adapter = new ExpressionGridAdapter(context, items);
        gridView.setOnScrollListener(scrollListener);
        // The margin passed is info.space in pixels, 15 or 6 dp as set by computeCellSize, so each
        // image square is cellSize minus that margin.
        adapter.setCellSize(cellSize, DisplayUtils.dpToPx(context, info.space));
        gridView.setAdapter(adapter);

        relative.addView(gridView, gridParams);
        // The pager itself listens to each grid, which is how item events reach the registered
        // listeners.
        adapter.setListener(this);
        pageViews.put(position, gridView);
        // The wrapper, not the grid, is added and returned, so isViewFromObject compares the page
        // view with this wrapper and destroyItem removes it.
        container.addView(relative);
        return relative;
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        return arg0 == arg1;
    }

}
