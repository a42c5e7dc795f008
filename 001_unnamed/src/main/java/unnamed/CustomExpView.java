/*
 * Shows the user's composed stickers as a paged grid inside the input method's keyboard area, and
 * sends a tapped sticker to the current editor. show inflates the layout into the host container
 * and sizes it to the keyboard. It first shows a page holding only the camera button, then loads
 * the composed files on a background task and replaces the pages through setItems. PageAdapter
 * builds one four-by-two GridView per ExpPage, and each grid's ItemGridAdapter routes taps back to
 * onItemSelected. unregister clears the adapter and the container, after which setItems ignores
 * late results and isCancelled reports true.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.rendalia.ime.keyboard.MainKeyboardView;
import com.rendalia.ime.keyboard.emoji.ExpCategoryPageIndicatorView;
import com.rendalia.ime.latin.LatinIME;
import com.rendalia.ime.latin.R;
import com.rendalia.ime.latin.activity.StickerMakeActivity;
import com.rendalia.ime.latin.view.TopToolBarView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CustomExpView extends ThemeWatcher implements ExpressionManager.SendCallback {
    private static Logger logger = LoggerFactory.getLogger("CustomExpDisplay");
    /**
     * Created on the first non-empty setItems and dropped by unregister; the pager's page listener
     * reads its count.
     */
    private PageAdapter pageAdapter;
    private LatinIME ime;
    private TopToolBarView toolBar;

    /**
     * Turns a composed file into an AnimationPackage keyed "custom_" plus the file's hash code.
     * Returns null when the file is null, missing, or loadPackage yields nothing, and collectFiles
     * then skips that file.
     */
    public static AnimationPackage toExpPage(File f) {
        AnimationPackage animationPackage = null;
        if (null != f && f.exists()) {
            AnimationPackage frame = AnimationPackage.loadPackage(1, "custom_" + f.hashCode(), f, null);
            if (null != frame) {
                animationPackage = frame;
            }
        }
        return animationPackage;
    }

    public CustomExpView(Context context) {
        super(context);
    }

    /**
     * Fetched on the first show and reused by later ones.
     */
    private LayoutInflater inflater;
    private ViewGroup container;
    private View emptyTips;
    private Button emotionButton;
    private View emotionLayout;
    private ExpCategoryPageIndicatorView navIndicator;
    private ViewPager pager;
    /**
     * Height given to the host container in show. PageAdapter.setPages divides it into grid rows,
     * so show sets it before setItems runs.
     */
    private int keyboardHeight;

    private void initViews(ViewGroup container) {
        emptyTips = container.findViewById(R.id.emoji_empty_tips_ly);
        emotionButton = (Button) container.findViewById(R.id.custom_emotion_btn);
        emotionLayout = container.findViewById(R.id.custom_emotion_ly);
        navIndicator = (ExpCategoryPageIndicatorView) container.findViewById(R.id.custom_emotion_nav_ly);
        pager = (ViewPager) container.findViewById(R.id.custom_emotion_vp);
        // Keeps one page on each side built, so neighbouring grids and their GIF loads stay alive
        // while swiping.
        pager.setOffscreenPageLimit(1);
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageSelected(int arg0) {
                // Keeps the page indicator in step with the page the user lands on.
                navIndicator.setCategoryPageId(pageAdapter.getCount(), arg0);
            }
        });

        emotionButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The button does the same as the camera item in the grid.
                openStickerMaker(context);
            }

        });

    }

    /**
     * Called from each grid cell's click listener. The camera item (TYPE_IMG) opens the sticker
     * maker. A GIF item is sent asynchronously to the current editor, with inputData as the share
     * callback and this view as the send callback. Null items are ignored.
     */
    private void onItemSelected(ExpItem resourceId) {
        if (resourceId != null) {
            if (resourceId.type == ExpItem.TYPE_IMG) {
                openStickerMaker(context);
            } else if (resourceId.type == ExpItem.TYPE_GIF) {
                ExpressionManager.getInstance().sendFileAsync(ime.getCurrentInputEditorInfo(), inputData,
                        new ExpressionManager.ComposeRequest(resourceId.gifFile, resourceId.expItem), CustomExpView.this);
            }
        }
    }

    /**
     * Android requires FLAG_ACTIVITY_NEW_TASK when starting an activity from a context that is not
     * an Activity, such as an input method service. CLEAR_TOP closes any activities stacked above
     * an existing maker in its task.
     */
    private static void openStickerMaker(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, StickerMakeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    @Override
    public void onSendStart() {

    }

    /**
     * Created once and reused across show calls.
     */
    private BackgroundExecutor loader;
    /**
     * Built on the first show whose quick page list is non-null. After that it is executed again
     * on every later show, reloading the files each time.
     */
    private BackgroundTask dataSource;

    /**
     * Passed to ExpressionManager with each GIF send.
     */
    private ShareCallback inputData;

    /**
     * 显示自定义表情键盘
     */
    public void show(ViewGroup container, LatinIME ime, ShareCallback callback, KeyboardContainer keyboardContainer, TopToolBarView toolBarView) {
        logger.debug("show custom exp view");
        if (null == inflater)
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        inputData = callback;
        MainKeyboardView mainKeyboardView = keyboardContainer.getKeyboardView();
        this.ime = ime;
        toolBar = toolBarView;
        // A fresh layout is inflated on every show. The field also acts as the shown flag that
        // setItems and isCancelled check.
        this.container = (ViewGroup) inflater.inflate(R.layout.custom_exp_keyboard, null);
        attachTo(this.container);
        initViews(this.container);

        // The host container's own layout params are resized to the current keyboard's width and
        // height and reused for the inflated child, so the sticker panel covers exactly the
        // keyboard's area.
        ViewGroup.LayoutParams params = container.getLayoutParams();
        params.height = mainKeyboardView.getKeyboard().height;
        keyboardHeight = params.height;
        params.width = mainKeyboardView.getKeyboard().width;
        container.setLayoutParams(params);
        container.addView(this.container, params);
        this.container.setBackgroundColor(Color.parseColor("#282c30"));
        // The quick page holds only the camera button. It is null when there are no composed
        // files, which shows the empty tips until the background load finishes.
        List<ExpPage> items = ExpPage.loadPages();
        setItems(items);
        toolBar.setCustomExpImg(R.drawable.menu_nav_custom_gif);

        if (null == dataSource && items != null) {
            dataSource = new BackgroundTask() {
                @Override
                public Object doInBackground() {
                    return loadPagesData();
                }

                public List<ExpPage> loadPagesData() {
                    return ExpPage.loadFilePages();
                }

                @Override
                public void onPreExecute() {

                }

                @Override
                public void onPostExecute(Object o) {
                    // Runs after the background load. A null result, meaning no composed files or
                    // none loadable, switches the panel to the empty tips; if unregister ran
                    // meanwhile, setItems does nothing.
                    applyPages((List<ExpPage>) o);
                }

                public void applyPages(java.util.List<CustomExpView.ExpPage> expPages) {
                    CustomExpView.this.setItems(expPages);
                }
            };
        }
        if (null == loader)
            loader = new BackgroundExecutor();
        if (null != dataSource)
            loader.execute(dataSource);
    }


    /**
     * 更新表情数据
     */
    public void setItems(final List<ExpPage> items) {
        // After unregister the container is null, so late background results are dropped here.
        if (null != container) {
            if (ListUtils.isEmpty(items)) {
                emotionLayout.setVisibility(View.INVISIBLE);
                emptyTips.setVisibility(View.VISIBLE);
            } else {
                emotionLayout.setVisibility(View.VISIBLE);
                emptyTips.setVisibility(View.INVISIBLE);
                // The adapter is reused across updates. Setting it on the pager again makes the
                // pager rebuild its pages, and the indicator restarts at page 0.
                if (null == pageAdapter)
                    pageAdapter = new PageAdapter(context);
                pageAdapter.setPages(items);
                pager.setAdapter(pageAdapter);
                navIndicator.setCategoryPageId(pageAdapter.getCount(), 0);
            }
        }
    }

    @Override
    protected void onThemeChanged(SkinPackage pkg) {

    }

    @Override
    public boolean isCancelled() {
        // True once unregister has cleared the container, that is, while the panel is not shown.
        return null == container;
    }

    @Override
    public void unregister() {
        // Clears the pages and the container reference, so pending loads and setItems calls see
        // the panel as gone. It also restores the tool bar icon that show replaced.
        super.unregister();
        logger.debug("hide custom exp view");
        if (null != pageAdapter) {
            pageAdapter.clearPages();
            pageAdapter = null;
        }
        container = null;
        if (null != toolBar)
            toolBar.setCustomExpImg(R.drawable.menu_nav_gif);
    }

    /**
     * An item shown in the custom expression grid.
     */
    public static class ExpItem {
        /**
         * TYPE_IMG items carry only a drawable resource, the camera button; TYPE_GIF items carry
         * the file and its AnimationPackage.
         */
        public final static int TYPE_GIF = 1;
        public final static int TYPE_IMG = 2;
        public File gifFile;
        public AnimationPackage expItem;
        /**
         * Stays null for every item built in this class; ItemGridAdapter stops it only when it is
         * set.
         */
        public AnimationDrawable animation;
        public int resId;
        public int type = TYPE_GIF;// 默认class gif

        public ExpItem(int resId) {
            this.resId = resId;
            type = TYPE_IMG;
        }

        public ExpItem(File f, AnimationPackage expItem, AnimationDrawable loaded) {
            gifFile = f;
            this.expItem = expItem;
            animation = loaded;
            type = TYPE_GIF;
        }
    }

    /**
     * 表情分页数据结构
     */
    public static class ExpPage {
        /**
         * The items of one page, at most DEFAULT_PAGE_SIZE. paginate fills it with a subList view
         * over the full item list.
         */
        public List<ExpItem> pages;
        /**
         * Eight matches PageAdapter's four columns by two rows.
         */
        public static final int DEFAULT_PAGE_SIZE = 8;

        @NonNull
        private static List<ExpPage> paginate(int pgSize, List<ExpItem> origin) {
            List<ExpPage> pages = new ArrayList<>();

            int pageCount = (int) Math.ceil(origin.size() / (double) pgSize);
            int lastPageSize = (origin.size() % pgSize) == 0 ? pgSize : (origin.size() % pgSize);
            for (int i = 0; i < pageCount; i++) {
                ExpPage expPage = new ExpPage();
                List<ExpItem> subFiles = origin.subList(i * pgSize,
                        i * pgSize + (i == pageCount - 1 ? lastPageSize : pgSize));
                expPage.pages = subFiles;
                pages.add(expPage);
            }
            return pages;
        }

        /**
         * Appends one TYPE_GIF item per file that toExpPage can load and skips the rest. Returns
         * true when results holds at most one item, meaning nothing was added beyond the leading
         * camera button.
         */
        private static boolean collectFiles(List<File> files, List<ExpItem> results) {
            File f;
            for (int i = 0; i < files.size(); i++) {
                f = files.get(i);
                AnimationPackage gifFrame = CustomExpView.toExpPage(f);
                if (null != gifFrame) {
                    results.add(new ExpItem(f, gifFrame, null));
                }

            }
            return results.size() <= 1;
        }

        // return [[file,file],[file,file],[file,file]]
        public static List<ExpPage> loadFilePages() {
            // Runs on the background task from show. Returns null when there are no composed files
            // or none could be loaded; otherwise it returns pages whose first item is the camera
            // button.
            List<ExpPage> items = null;
            List<File> composedFiles = ExpressionManager.getInstance().getComposedFiles();
            if (!ListUtils.isEmpty(composedFiles)) {
                List<ExpItem> results = new ArrayList<>();
                // 首个节点——相机按钮
                results.add(new ExpItem(R.drawable.little_camera));
                if (!ExpPage.collectFiles(composedFiles, results)) {
                    items = ExpPage.paginate(DEFAULT_PAGE_SIZE, results);
                }
            }
            return items;
        }

        // 仅包含相机按钮的默认分页
        public static List<ExpPage> loadPages() {
            // Returns null when there are no composed files, so the panel starts with the empty
            // tips. Otherwise show displays this single page at once while loadFilePages runs.
            List<ExpPage> items = null;
            List<File> composedFiles = ExpressionManager.getInstance().getComposedFiles();
            if (!ListUtils.isEmpty(composedFiles)) {
                List<ExpItem> results = new ArrayList<>();
                // 首个节点——相机按钮
                results.add(new ExpItem(R.drawable.little_camera));
                items = ExpPage.paginate(DEFAULT_PAGE_SIZE, results);
            }
            return items;
        }
    }

    /**
     * Feeds one page's items to its GridView; each cell's click goes to owner.onItemSelected.
     */
    class ItemGridAdapter extends BaseAdapter {
        private Context context;
        private List<ExpItem> items;
        private int iconSize;
        private int gifWidth;
        private int gifHeight;
        private int cellHeight;
        private CustomExpView owner;

        public ItemGridAdapter(Context context, CustomExpView owner) {
            this.context = context;
            this.owner = owner;
            this.items = new ArrayList<>();
        }

        public ExpItem getItemAt(int position) {
            return items.get(position);
        }

        /**
         * PageAdapter passes cellWidth for both icon sizes, which become the GIF view's width and
         * height. cellHeight sets the height of each cell's content area.
         */
        public void setSize(int iconWidth, int iconHeight, int cellHeight) {
            this.gifWidth = iconHeight;
            this.gifHeight = iconWidth;
            this.cellHeight = cellHeight;
        }

        /**
         * Copies the page's items into the adapter's own list, so clearing this list leaves the
         * ExpPage untouched. Also sets the camera icon size to 30dp.
         */
        public void setItems(List<ExpItem> items) {
            if (null != this.items)
                this.items.clear();
            this.items.addAll(items);
            iconSize = DisplayUtils.dpToPx(CustomExpView.this.context, 30);
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int i) {
            return getItemAt(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder h;
            // Cells are recycled. The holder is kept in the root view's tag, while the ImageView's
            // own tag holds the item it currently shows.
            if (convertView == null) {
                h = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.layout_custom_emotion_gird_sub_item, null);
                h.imageView = (ImageView) convertView.findViewById(R.id.custom_emotion);

                convertView.findViewById(R.id.custom_emotion_item_root).setBackgroundResource(R.drawable.iv_face);
                // 确保gif大小一致
                RelativeLayout contentLy = (RelativeLayout) convertView.findViewById(R.id.custom_emotion_item_content);
                // The content area gets the row height computed by PageAdapter and is centred in
                // the cell.
                RelativeLayout.LayoutParams ps = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, cellHeight);
                ps.addRule(RelativeLayout.CENTER_IN_PARENT);
                contentLy.setLayoutParams(ps);
                convertView.setTag(h);
            } else {
                h = (ViewHolder) convertView.getTag();
            }
            final ExpItem item = getItemAt(position);

            // A new listener is set on each bind, so a recycled cell sends its current item, not
            // the one it was first built for.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    owner.onItemSelected(item);
                }
            });
            final ImageView imageView = h.imageView;
            ViewGroup.LayoutParams params = h.imageView.getLayoutParams();
            h.imageView.setVisibility(View.VISIBLE);
            if (item.type == ExpItem.TYPE_IMG) {
                params.height = iconSize;
                params.width = iconSize;
                // A recycled cell now showing the camera icon must not keep running an old
                // animation.
                if (item.animation != null)
                    item.animation.stop();
                h.imageView.setLayoutParams(params);
                h.imageView.setImageResource(item.resId);
            } else {
                params.height = gifHeight;
                params.width = gifWidth;
                h.imageView.setLayoutParams(params);
                // The tag is set before the async load so the callback can tell whether this
                // ImageView still shows the same item.
                h.imageView.setTag(item);

                GifLoader.load(1, "", item.gifFile, "", null, new GifLoader.LoadCallback<AnimationDrawable>() {
                    @Override
                    public void onLoaded(AnimationDrawable obj) {
                        // The cell may have been recycled for another item before the GIF finished
                        // loading; drawing it then would show the wrong sticker.
                        if (imageView.getTag() != item) {
                            return;
                        }
                        imageView.setImageDrawable(obj);
                        // Stopping first restarts the animation from its first frame, even if the
                        // drawable was already running.
                        obj.stop();
                        obj.start();
                    }
                });
            }
            // Set for both types, so a recycled cell that now shows the camera icon also makes any
            // pending GIF callback fail the tag check.
            h.imageView.setTag(item);
            return convertView;
        }

        class ViewHolder {
            public ImageView imageView;
        }
    }

    /**
     * Builds one centred GridView per ExpPage and hands back the page layout itself as the pager's
     * key object.
     */
    public final class PageAdapter extends PagerAdapter {
        private int cellHeight;
        private int cellWidth;
        private Context context;
        private int rowCount;
        private List<ExpPage> pages;
        private int columnCount;
        private RelativeLayout.LayoutParams gridParams;


        public PageAdapter(Context context) {
            this.context = context;
            this.pages = new ArrayList<>();
            // Four columns by two rows, matching ExpPage.DEFAULT_PAGE_SIZE of eight.
            columnCount = 4;
            rowCount = 2;
            gridParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            gridParams.addRule(RelativeLayout.CENTER_VERTICAL);
        }

        public void clearPages() {
            if (!ListUtils.isEmpty(pages))
                pages.clear();
        }

        /**
         * Copies the pages and recomputes the cell sizes. cellWidth is the smaller of the width
         * per column and the height per row after 12dp gaps. At density 3 on a 1080x1920 screen
         * the gap is 36px, so cellWidth = min((1080-108)/4, (1920-36)/2) = min(243, 942) = 243.
         */
        public void setPages(List<ExpPage> pages) {
            if (null != this.pages)
                this.pages.clear();
            this.pages.addAll(pages);
            Resources res = context.getResources();
            int screenW = ScreenUtils.getScreenWidth(res);
            int screenH = ScreenUtils.getScreenHeight(res);

            int space = 12;
            cellWidth = Math.min((screenW - (columnCount - 1) * DisplayUtils
                    .dpToPx(context, space)) / columnCount, (screenH - (rowCount - 1) * DisplayUtils
                    .dpToPx(context, space)) / rowCount);
            // For a 720px keyboard at density 3, cellHeight = (720 - 90) / 2 = 315px per row.
            int bottomSpace = 30;
            // cellHeight splits the keyboard height, less 30dp, between the two rows.
            cellHeight = (keyboardHeight - DisplayUtils
                    .dpToPx(context, bottomSpace)) / 2;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Pages are returned as views, so the view itself is removed.
            if (object instanceof View)
                container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return pages == null ? 0 : pages.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each page gets its own ItemGridAdapter. setPages must have run first, because
            // setSize copies the cell sizes when the page is built.
            ExpPage subFiles = pages.get(position);
            RelativeLayout page = new RelativeLayout(context);
            GridView grid = new GridView(context);
            grid.setNumColumns(columnCount);
            grid.setBackgroundColor(Color.TRANSPARENT);
            grid.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
            grid.setCacheColorHint(0);
            grid.setHorizontalSpacing(DisplayUtils.dpToPx(context, 10));
            grid.setVerticalSpacing(DisplayUtils.dpToPx(context, 10));
            grid.setSelector(new ColorDrawable(Color.TRANSPARENT));
            grid.setGravity(Gravity.CENTER);
            grid.setVerticalScrollBarEnabled(false);
            grid.setHorizontalScrollBarEnabled(false);
            page.addView(grid, gridParams);
            ItemGridAdapter adapter = new ItemGridAdapter(context, CustomExpView.this);
            adapter.setItems(subFiles.pages);
            adapter.setSize(cellWidth, cellWidth, cellHeight);
            grid.setAdapter(adapter);
            container.addView(page);
            return page;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // instantiateItem returns the page view itself, so an identity check is enough.
            return arg0 == arg1;
        }
    }
}
