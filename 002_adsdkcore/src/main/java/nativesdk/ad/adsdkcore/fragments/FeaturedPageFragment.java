/*
 * Shows a pull-to-refresh list of cached ads and refreshes it through a background load task.
 * onCreateView builds the views, then checkDataUpdate either uses the cache directly or starts
 * AdListLoadTask with this fragment as listener. It uses the cache when the last successful
 * download was within two minutes and the cache is non-empty. Each load callback re-reads the
 * cache database, picks the show type, hides the loading view and notifies the adapter. With more
 * than eight ads the header view is filled and list rows start at index 8; with eight or fewer the
 * header is cleared and rows cover the whole list.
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
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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

public class FeaturedPageFragment extends Fragment implements
        AdListLoadTaskListener,OnItemClickListener,SwipeRefreshLayout.OnRefreshListener
        ,AbsListView.OnScrollListener{

    private List<AdInfo> mFeatureList;
    private AdListLoadTask mLoaderTask;
    private AdListViewHeaderView mListHeaderView;
    private ListView mFeaturedPageListView;
    private View mFeaturedPageView;
    /**
     * Either "purelist" or "headerlist"; it decides whether adapter positions are offset by eight.
     */
    private String mShowType;
    private ListViewAdapter mListItemAdapter;
    private AdListLodingView mLoadingLayout;
    private LinearLayout mainLayout;
    private SwipeRefreshLayout mRefreshLayout;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Runs on every view creation. initListView and checkDataUpdate need mFeatureList,
        // mLoadingLayout and the adapter to exist, so this order must hold.
        mFeatureList = new ArrayList<AdInfo>();
        mShowType = "purelist";
        initMainLayout();
        initListView(getActivity());
        checkDataUpdate(getActivity().getApplicationContext());
        return mFeaturedPageView;
    }

    public void checkDataUpdate(Context context) {
        SharedPreferences sp = context.getSharedPreferences("sdk_preference",
                Context.MODE_PRIVATE);
        long now = System.currentTimeMillis();
        // The value is -1 when no download has succeeded, so now minus it is larger than the
        // two-minute window and a load starts.
        long lastSuccessTime = sp.getLong("download_resource_task_last_success",
                -1);
        mFeatureList = AvDatabaseUtils
                .getCacheAdData(context, -1, "sortall");
        L.d("now",now);
        L.d("lastSuccessTime",lastSuccessTime);
        // 2 * 60 * 1000 is a 120000 ms window. For example, a success 90 s ago with cached ads
        // skips the network, while a success 3 min ago or an empty cache starts a reload.
        if (now - lastSuccessTime <= 2 * 60 * 1000
                && mFeatureList.size() != 0) {
            decideShowType(true);
            mLoadingLayout.setVisibility(View.GONE);
        } else {
            L.d("more than 2 min or empty data");
            startLoader(context);
        }
        // The adapter reads mFeatureList and mShowType directly, so it is notified after both are
        // settled.
        mListItemAdapter.notifyDataSetChanged();
    }

    public void startLoader(Context context) {
        // Cancels any running load so that only the newest task delivers callbacks here.
        if (mLoaderTask != null) {
            mLoaderTask.cancel(true);
        }
        mLoaderTask = new AdListLoadTask(context, Utils.getSourceID(context)
                , "", 50, 1, "google", this);
        mLoaderTask.execute();
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        if (mLoaderTask != null) {
            mLoaderTask.cancel(true);
        }
        super.onDestroy();
    }

    @Override
    public void onLoadAdListSuccess(List<FetchAdResult.Ad> data) {
        L.d("onLoadAdListSuccess");
        // Stops the pull-to-refresh spinner when this load came from a swipe.
        if (mRefreshLayout.isRefreshing()) {
            mRefreshLayout.setRefreshing(false);
        }
        // The list is re-read from the cache database rather than taken from the data argument.
        mFeatureList = AvDatabaseUtils.getCacheAdData(getActivity()
                        .getApplicationContext(), -1,
                "sortall");
        decideShowType(true);
        mLoadingLayout.setVisibility(View.GONE);
        mListItemAdapter.notifyDataSetChanged();
    }

    @Override
    public void onLoadLoadAdListFail(Error error) {
        L.d("onLoadLoadAdListFail");
        if (mRefreshLayout.isRefreshing()) {
            mRefreshLayout.setRefreshing(false);
        }
        // On failure the cached ads are still shown, so ads from an earlier successful download
        // stay visible.
        mFeatureList = AvDatabaseUtils.getCacheAdData(getActivity()
                        .getApplicationContext(), -1,
                "sortall");
        decideShowType(false);
        mLoadingLayout.setVisibility(View.GONE);
        mListItemAdapter.notifyDataSetChanged();
    }

    @Override
    public void onLoadRawDataStart() {
        // During a swipe refresh the spinner already shows progress, so the full loading view
        // appears only for other loads.
        if (mRefreshLayout.isRefreshing()) {
            L.d("refresh");
        } else {
            mLoadingLayout.setVisibility(View.VISIBLE);
        }
    }

    private void decideShowType(Boolean isGetDataSuccess) {
        if (!isGetDataSuccess) {
            L.d("network", Utils.isNetworkAvailable(getActivity().getApplicationContext()));
            // The toast appears only when the load failed and no network is available; other
            // failures are silent.
            if (!Utils.isNetworkAvailable(getActivity().getApplicationContext())) {
                Toast.makeText(getActivity().getApplicationContext(),
                        "Loading failed, please check your internet connection",
                        Toast.LENGTH_SHORT).show();
            }
        }

        // Worked example: 12 cached ads give "headerlist", so the adapter shows 4 rows for entries
        // 8 to 11; 8 ads give "purelist" with 8 rows.
        if (mFeatureList.size() <= 8) {
            mListHeaderView.cleanHeaderView();
            mShowType = "purelist";
        } else if (mFeatureList.size() > 8) {
            mListHeaderView.updateContent(getActivity()
                            .getApplicationContext(),
                    mFeatureList);
            mShowType = "headerlist";
        }

    }

    void initMainLayout() {
        mRefreshLayout = new SwipeRefreshLayout(getActivity());
        mRefreshLayout.setLayoutParams(new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mRefreshLayout.setColorSchemeColors(new int[]{Color.parseColor("#09BE16")});
        mRefreshLayout.setOnRefreshListener(this);
        // The swipe layout is the view returned from onCreateView.
        mFeaturedPageView = mRefreshLayout;

        mainLayout = new LinearLayout(getActivity());
        mainLayout.setLayoutParams(new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        mRefreshLayout.addView(mainLayout);

        mLoadingLayout = new AdListLodingView(getActivity());
        mainLayout.addView(mLoadingLayout, LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        // Hidden until onLoadRawDataStart shows it for a load that did not come from a swipe.
        mLoadingLayout.setVisibility(View.GONE);

        mFeaturedPageListView = new ListView(getActivity());
        mainLayout.addView(mFeaturedPageListView);
    }

    void initListView(Context context) {
        LinearLayout.LayoutParams listViewParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        mListItemAdapter = new ListViewAdapter(context);
        mFeaturedPageListView.setOnScrollListener(this);
        mFeaturedPageListView.setCacheColorHint(0);
        mFeaturedPageListView.setLayoutParams(listViewParams);
        mFeaturedPageListView.setOnItemClickListener(this);
        mFeaturedPageListView
                .setDivider(new ColorDrawable(Color.parseColor("#e8e8ea")));
        mFeaturedPageListView.setDividerHeight(Utils.dp2px(context, 1));

        // The header is built with the list present at this point; later content reaches it
        // through updateContent or cleanHeaderView in decideShowType.
        mListHeaderView = new AdListViewHeaderView(getActivity()
                .getApplicationContext(), mFeatureList);
        // The header takes list position 0, which onItemClick skips.
        mFeaturedPageListView.addHeaderView(mListHeaderView);

        mFeaturedPageListView.setAdapter(mListItemAdapter);
    }

    private class ListViewAdapter extends BaseAdapter {

        public Context mContext;

        public ListViewAdapter(Context context) {
            mContext = context;
        }

        @Override
        public int getCount() {
            // Header mode leaves out the first eight entries; this relies on decideShowType
            // choosing "headerlist" only when there are more than eight.
            return mShowType == "purelist" ? mFeatureList.size()
                    : mFeatureList.size() - 8;
        }

        @Override
        public Object getItem(int position) {
            return mShowType == "purelist" ? mFeatureList.get(position)
                    : mFeatureList.get(position + 8);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("DefaultLocale")
        public View getView(int position, View convertView,
                            ViewGroup parent) {
            // A new row view is built on each call and given the ad at the same adjusted index
            // used by getItem.
            AdListViewItem itemView = new AdListViewItem(getActivity()
                    .getApplicationContext());
            AdInfo item = mShowType == "purelist" ? mFeatureList
                    .get(position) : mFeatureList.get(position + 8);
            itemView.setAdInfo(item);
            return itemView;
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent,View view,int position, long id) {
        L.d("posidion",position);
        // Position 0 is the header view, so only list rows are handled.
        if (position > 0) {
            L.d("posidion",position);
            // Example with one header: position 3 maps to index 2 in "purelist" and to 3 + 8 - 1 =
            // 10 in "headerlist".
            AdInfo item = mShowType == "purelist" ? mFeatureList
                    .get(position-mFeaturedPageListView.getHeaderViewsCount())
                    : mFeatureList.get(position+8-mFeaturedPageListView.getHeaderViewsCount());
            // Ads without a click URL or an icon do nothing when clicked.
            if (!TextUtils.isEmpty(item.clkurl)
                    && !TextUtils.isEmpty(item.icon)) {
                Intent showAdActivity = new Intent(getActivity(),AvLoadingActivity.class);
                showAdActivity.putExtra("loadingType","jump_to_market");
                showAdActivity.putExtra("clickUrl",item.clkurl);
                showAdActivity.putExtra("pictureUrl",item.icon);
                getActivity().startActivity(showAdActivity);
            }
        }
    }

    @Override
    public void onRefresh() {
        // A swipe always runs a fresh load, even inside the two-minute window that checkDataUpdate
        // uses.
        startLoader(getActivity().getApplicationContext());
    }

    // solve problem for both swipe refresh and listview
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        boolean enable = false;
        // With no children, refresh stays disabled.
        if(mFeaturedPageListView != null && mFeaturedPageListView.getChildCount() > 0){
            // check if the first item of the list is visible
            boolean firstItemVisible = mFeaturedPageListView.getFirstVisiblePosition() == 0;
            // check if the top of the first item is visible
            boolean topOfFirstItemVisible = mFeaturedPageListView.getChildAt(0).getTop() == 0;
            // enabling or disabling the refresh layout
            enable = firstItemVisible && topOfFirstItemVisible;
        }
        // Refresh is enabled only when the list is scrolled fully to the top, so swiping down
        // anywhere else scrolls the list instead of refreshing.
        mRefreshLayout.setEnabled(enable);
    }
}
