/*
 * Shows cached ads read with the "sortapp" filter in a pull-to-refresh list. It starts a network
 * load when the last successful load is over two minutes old or the cache is empty. AdListLoadTask
 * reports back through the listener callbacks. Both success and failure reread the database
 * instead of using the returned list, then choose the layout. With more than eight ads, the first
 * eight go into a header view and the adapter shows the rest. The adapter, the click handler and
 * decideShowType must therefore agree on that offset of 8, selected by mShowType.
 */
package nativesdk.ad.adsdkcore.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import nativesdk.ad.adsdk.common.network.data.FetchAdResult;
import nativesdk.ad.adsdk.common.utils.L;
import nativesdk.ad.adsdk.common.utils.Utils;
import nativesdk.ad.adsdk.modules.activityad.AvLoadingActivity;
import nativesdk.ad.adsdkcore.database.AdInfo;
import nativesdk.ad.adsdkcore.database.AvDatabaseUtils;
import nativesdk.ad.adsdkcore.task.AdListLoadTask;
import nativesdk.ad.adsdkcore.task.AdListLoadTaskListener;
import nativesdk.ad.adsdkcore.widget.AdListLodingView;
import nativesdk.ad.adsdkcore.widget.AdListViewHeaderView;
import nativesdk.ad.adsdkcore.widget.AdListViewItem;

public class AppPageFragment extends Fragment implements AdListLoadTaskListener, AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener, AbsListView.OnScrollListener {

    private View mAppPageView;
    private ListView mAppPageListView;
    private SwipeRefreshLayout mRefreshLayout;
    private AdListViewHeaderView mListHeaderView;

    private LinearLayout mainLayout;
    private AdListLodingView mLoadingLayout;
    /**
     * Set only from the literals "purelist" and "headerlist". The == comparisons elsewhere match
     * because Java interns string literals.
     */
    private String mShowType;//headerlist/purelist
    private Boolean mIfListHeaderExist;

    /**
     * Replaced by each cache read. The adapter and click handler always read the current list, but
     * the header got only the list that existed when it was built.
     */
    private List<AdInfo> mAppList;
    private ListViewAdapter mListItemAdapter;
    private AdListLoadTask mLoaderTask;


    /**
     * In purelist mode adapter positions map one to one onto mAppList. In headerlist mode they are
     * shifted by 8, because the header shows the first eight ads. With 12 ads in headerlist mode,
     * getCount gives 4 and position 0 maps to mAppList index 8.
     */
    private class ListViewAdapter extends BaseAdapter {
        public Context mContext;

        public ListViewAdapter(Context context) {
            mContext = context;
        }

        @Override
        public int getCount() {
            return (mShowType == "purelist") ? mAppList.size() : mAppList.size() - 8;
        }

        @Override
        public Object getItem(int position) {
            return (mShowType == "purelist") ? mAppList.get(position) : mAppList.get(position + 8);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("DefaultLocale")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new item view is built on each call; convertView is not used.
            AdListViewItem itemView = new AdListViewItem(getActivity().getApplicationContext());
            AdInfo item = (mShowType == "purelist") ? mAppList.get(position) : mAppList.get(position + 8);
            itemView.setAdInfo(item);
            return itemView;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        mAppList = new ArrayList<AdInfo>();
        mIfListHeaderExist = false;
        mShowType = "purelist";

        // Order matters: initListView configures the ListView built by initMainLayout, and
        // checkDataUpdate needs the loading view and header view those two calls create.
        initMainLayout();
        initListView(getActivity());
        checkDataUpdate(getActivity().getApplicationContext());

        return mAppPageView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    //data source: network;return client status:success
    @Override
    public void onLoadAdListSuccess(List<FetchAdResult.Ad> data) {
        // The load can finish after the fragment has left its activity; getActivity() is then null
        // and the update is skipped.
        if (getActivity() == null) {
            return;
        }
        if (mRefreshLayout.isRefreshing()) {
            mRefreshLayout.setRefreshing(false);
        }
        // The data argument is not used; the list is reread from the database with no cap.
        mAppList = AvDatabaseUtils.getCacheAdData(getActivity().getApplicationContext(), -1, "sortapp");
        // true skips the offline check and its toast.
        decideShowType(true);
        mLoadingLayout.setVisibility(View.GONE);
        mListItemAdapter.notifyDataSetChanged();
    }

    //data source: cache or empty.
    @Override
    public void onLoadLoadAdListFail(Error error) {
        if (getActivity() == null) {
            return;
        }
        if (mRefreshLayout.isRefreshing()) {
            mRefreshLayout.setRefreshing(false);
        }
        mAppList = AvDatabaseUtils.getCacheAdData(getActivity().getApplicationContext(), -1, "sortapp");
        // false makes decideShowType show a toast if the device has no network; any cached ads are
        // still shown.
        decideShowType(false);
        mLoadingLayout.setVisibility(View.GONE);
        mListItemAdapter.notifyDataSetChanged();
    }

    @Override
    public void onLoadRawDataStart() {
        // During a pull-to-refresh the swipe spinner already shows progress, so the full-screen
        // loading view appears only for other loads.
        if (mRefreshLayout.isRefreshing()) {
            L.d("refresh");
        } else {
            mLoadingLayout.setVisibility(View.VISIBLE);
        }
    }

    // Shows cached data if it is recent and not empty, otherwise starts the ad loader.
    public void checkDataUpdate(Context context) {
        SharedPreferences sp = context.getSharedPreferences("sdk_preference", Context.MODE_PRIVATE);
        long curTime = System.currentTimeMillis();
        // The default of -1 makes the elapsed time exceed 120000 ms whenever no success was saved,
        // so a load starts. If the last success was 90 seconds ago, 90000 is not over 120000, and
        // with ads cached they are shown without loading.
        long lastSuccessTime = sp.getLong("download_resource_task_last_success", -1L);
        mAppList = AvDatabaseUtils.getCacheAdData(context, -1, "sortapp");
        if (((curTime - lastSuccessTime) > 120000) || mAppList.size() == 0) {
            startLoader(context);
        } else {
            decideShowType(true);
            mLoadingLayout.setVisibility(View.GONE);
        }
    }

    // START AD LOADER
    public void startLoader(Context context) {
        // Only the newest task is kept; an earlier one is cancelled before the next is created.
        if (mLoaderTask != null) {
            mLoaderTask.cancel(false);
        }
        mLoaderTask = new AdListLoadTask(context, Utils.getSourceID(context), "", 50, 1, "google", this);
        mLoaderTask.execute();
    }

    //THE PARENT LAYOUT FOR FRAGMENT.
    void initMainLayout() {
        // The swipe layout is the fragment's root. It holds a vertical LinearLayout with the
        // loading view, hidden at first, above the list.
        mRefreshLayout = new SwipeRefreshLayout(getActivity());
        mRefreshLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mRefreshLayout.setOnRefreshListener(this);
        mRefreshLayout.setColorSchemeColors(Color.parseColor("#09BE16"));
        mAppPageView = mRefreshLayout;

        //THE SECOND LAYOUT FOR FRAGMENT.
        mainLayout = new LinearLayout(getActivity());
        mainLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        mRefreshLayout.addView(mainLayout);

        mLoadingLayout = new AdListLodingView(getActivity());
        mainLayout.addView(mLoadingLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mLoadingLayout.setVisibility(View.GONE);

        mAppPageListView = new ListView(getActivity());
        mainLayout.addView(mAppPageListView);
    }


    void initListView(Context context) {
        //  LIST VIEW.
        LinearLayout.LayoutParams listViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        mListItemAdapter = new ListViewAdapter(context);
        mAppPageListView.setCacheColorHint(0);
        mAppPageListView.setOnItemClickListener(this);
        mAppPageListView.setLayoutParams(listViewParams);
        //for onScrollChanged
        mAppPageListView.setOnScrollListener(this);
        mAppPageListView.setDivider(new ColorDrawable(Color.parseColor("#e8e8ea")));
        mAppPageListView.setDividerHeight(1);

        //Header List View.
        mListHeaderView = new AdListViewHeaderView(getActivity().getApplicationContext(), mAppList);
        mAppPageListView.addHeaderView(mListHeaderView);

        //USING MAINLISTVIEW AS PARENT TO SHOW PURE LIST/HAERA LIST
        mAppPageListView.setAdapter(mListItemAdapter);
    }

    // Up to 8 ads: pure list. More than 8: the first 8 go to the header, the rest to the list.
    private void decideShowType(Boolean ifGetDataFromNetWork) {
        if (!ifGetDataFromNetWork) {
            L.d("network", Boolean.valueOf(Utils.isNetworkAvailable(getActivity().getApplicationContext())));
            if (!Utils.isNetworkAvailable(getActivity().getApplicationContext())) {
                Toast.makeText(getActivity().getApplicationContext(), "Loading failed, please check your internet connection", Toast.LENGTH_SHORT).show();
            }
        }
        // An empty list also takes the purelist branch, which clears the header.
        if (mAppList.size() <= 8) {
            mShowType = "purelist";
            mListHeaderView.cleanHeaderView();
        } else if (mAppList.size() > 8) {
            mShowType = "headerlist";
            mListHeaderView.updateContent(getActivity().getApplicationContext(), mAppList);
        }
    }

    //ADD CLICK EVENT TO THE LIST VIEW
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        L.d("posidion", Integer.valueOf(position));
        // Position 0 is the header, which is always present, so clicks on it are ignored. In
        // headerlist mode with one header, position 1 maps to mAppList index 1 + 8 - 1 = 8, the
        // first ad after the header's eight.
        if (position > 0) {
            L.d("posidion", Integer.valueOf(position));
            AdInfo item = (mShowType == "purelist") ? mAppList.get(position - mAppPageListView.getHeaderViewsCount()) : mAppList.get(position + 8 - mAppPageListView.getHeaderViewsCount());
            // Ads missing a click URL or an icon are not opened. Otherwise the loading activity
            // gets both values and a fixed loading type.
            if (!TextUtils.isEmpty(item.clkurl) && !TextUtils.isEmpty(item.icon)) {
                Intent showAdActivity = new Intent(getActivity(), AvLoadingActivity.class);
                showAdActivity.putExtra("loadingType", "jump_to_market");
                showAdActivity.putExtra("clickUrl", item.clkurl);
                showAdActivity.putExtra("pictureUrl", item.icon);
                getActivity().startActivity(showAdActivity);
            }
        }
    }

    //FETCH AD DATA AFTER USER RELEASED.
    @Override
    public void onRefresh() {
        // A pull always starts a new load, whatever the cache age, unlike checkDataUpdate.
        startLoader(getActivity().getApplicationContext());
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    //To check the listview scroll state .SHOW REFRESH LIYOUT OR NOT.
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // Pull-to-refresh is enabled only when the list has children and is scrolled fully to the
        // top: first visible position 0 and that child's top at 0. Pulling down in mid-list
        // therefore scrolls the list instead of refreshing.
        if (mAppPageListView == null || mAppPageListView.getChildCount() <= 0) {
            mRefreshLayout.setEnabled(false);
        } else {
            boolean firstItemVisible = (mAppPageListView.getFirstVisiblePosition() == 0);
            boolean topOfFirstItemVisible = (mAppPageListView.getChildAt(0).getTop() == 0);
            boolean isTop = firstItemVisible && topOfFirstItemVisible;
            mRefreshLayout.setEnabled(isTop);
        }

    }

}
