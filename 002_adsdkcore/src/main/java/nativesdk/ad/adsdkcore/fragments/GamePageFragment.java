/*
 * Builds a swipe-to-refresh list of ads from the local database and reloads them through an
 * AdListLoadTask when the cache is stale or empty. onCreateView builds the views first, then
 * checkDataUpdate either starts the task or shows the cached rows directly. The task callbacks
 * reread mGameList from the database instead of using the ads passed to them. mShowType is shared
 * by decideShowType, the adapter and the click handler, and decides whether the list shows every
 * entry or skips the first eight, which go to the header view. Pull-to-refresh is enabled only
 * while the list is scrolled to its very top.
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

public class GamePageFragment extends Fragment implements AdListLoadTaskListener,
    AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener, AbsListView.OnScrollListener {
  /**
   * The view returned from onCreateView; it is the SwipeRefreshLayout itself.
   */
  private View mGamePageView;
  private ListView mGamePageListView;
  private ListViewAdapter mListItemAdapter;
  /**
   * Replaced as a whole on each reload rather than changed in place; the adapter reads it
   * directly, so notifyDataSetChanged must follow each replacement.
   */
  private List<AdInfo> mGameList;
  private AdListViewHeaderView mListHeaderView;
  private LinearLayout mainLayout;
  private SwipeRefreshLayout mRefreshLayout;
  private AdListLodingView mLoadingLayout;
  private AdListLoadTask mLoaderTask;
  /**
   * "purelist" lists every entry; "headerlist" makes the adapter start at entry eight.
   */
  private String mShowType;

  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    // The list and show type must exist before initListView hands mGameList to the header and
    // adapter; checkDataUpdate runs last because it uses mLoadingLayout and mListHeaderView.
    mGameList = new ArrayList<AdInfo>();
    mShowType = "purelist";

    initMainLayout();
    initListView(getActivity());

    checkDataUpdate(getActivity().getApplicationContext());

    return mGamePageView;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
  }

  @Override
  public void onLoadAdListSuccess(List<FetchAdResult.Ad> data) {
    // The task can finish after the fragment is detached, and the database read below needs the
    // activity's context.
    if (getActivity() == null) {
      return;
    }
    if (mRefreshLayout.isRefreshing()) {
      mRefreshLayout.setRefreshing(false);
    }
    // The data argument is ignored; rows are reread from the database that the task updated, so
    // the list matches what is stored after outdated ads were removed.
    mGameList =
        AvDatabaseUtils.getCacheAdData(getActivity().getApplicationContext(), -1, "sortgame");
    decideShowType(true);
    mLoadingLayout.setVisibility(View.GONE);
    mListItemAdapter.notifyDataSetChanged();
  }

  @Override
  public void onLoadLoadAdListFail(Error error) {
    if (getActivity() == null) {
      return;
    }
    if (mRefreshLayout.isRefreshing()) {
      mRefreshLayout.setRefreshing(false);
    }
    // After a failure the previously cached rows are still shown, so an earlier successful load
    // stays visible.
    mGameList =
        AvDatabaseUtils.getCacheAdData(getActivity().getApplicationContext(), -1, "sortgame");
    decideShowType(true);
    mLoadingLayout.setVisibility(View.GONE);
    mListItemAdapter.notifyDataSetChanged();
  }

  @Override
  public void onLoadRawDataStart() {
    // During a pull-to-refresh the swipe spinner already shows progress, so the full loading view
    // appears only for the first or automatic load.
    if (mRefreshLayout.isRefreshing()) {
      L.d("refresh");
    } else {
      mLoadingLayout.setVisibility(View.VISIBLE);
    }
  }

  /**
   * With false, a toast is shown when no network is available. Example: 12 entries give
   * "headerlist" and 4 adapter rows; 8 entries give "purelist", 8 rows and a cleared header.
   */
  private void decideShowType(Boolean isGetDataSuccess) {
    if (!isGetDataSuccess) {
      L.d("network", Utils.isNetworkAvailable(getActivity().getApplicationContext()));
      if (!Utils.isNetworkAvailable(getActivity().getApplicationContext())) {
        Toast.makeText(getActivity().getApplicationContext(),
            "Loading failed, please check your internet connection", Toast.LENGTH_SHORT).show();
      }

    }

    if (mGameList.size() <= 8) {
      mListHeaderView.cleanHeaderView();
      mShowType = "purelist";
    } else if (mGameList.size() > 8) {
      mShowType = "headerlist";
      mListHeaderView.updateContent(getActivity().getApplicationContext(), mGameList);
    }
  }

  // check whether need to get data from internet
  public void checkDataUpdate(Context context) {
    SharedPreferences sp = context.getSharedPreferences("sdk_preference", 0);// Activity.MODE_PRIVATE
    long now = System.currentTimeMillis();
    // Defaults to -1 when no load has ever succeeded, so the elapsed time is huge and the first
    // run always fetches.
    long lastSuccessTime =
        sp.getLong("download_resource_task_last_success", -1);
    mGameList = AvDatabaseUtils.getCacheAdData(context, -1, "sortgame");
    L.d("now", now);
    L.d("lastSuccessTime", lastSuccessTime);
    L.d("mGameList", mGameList);
    // Example: last success 90 s ago with 5 cached rows gives 90000 < 120000, so the cache is
    // shown without fetching; 3 minutes ago, or 0 rows, starts a fetch.
    if (now - lastSuccessTime > 2 * 60 * 1000 || mGameList.size() == 0) {// more than 2 min or empty
                                                                              // data cache , get ad
                                                                              // list data from
                                                                              // internet
      L.d("more than 2 min or empty data");
      startLoader(context);
    } else {
      L.d("decide show type");
      decideShowType(true);
      mLoadingLayout.setVisibility(View.GONE);

    }
  }

  public void startLoader(Context context) {
    // Any earlier task is cancelled before being replaced, so only the newest task is referenced
    // by the fragment.
    if (mLoaderTask != null) {
      mLoaderTask.cancel(true);
    }
    // Asks for at most 50 ads with 1 creative, no excluded packages and market "google".
    mLoaderTask =
        new AdListLoadTask(context, Utils.getSourceID(context), "", 50, 1,
            "google", this);
    mLoaderTask.execute();
  }

  void initMainLayout() {

    // The whole view tree is built in code: a SwipeRefreshLayout wrapping a vertical LinearLayout
    // that holds the loading view and the list.
    mRefreshLayout = new SwipeRefreshLayout(getActivity());
    mRefreshLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.MATCH_PARENT));
    mRefreshLayout.setOnRefreshListener(this);
    mRefreshLayout.setColorSchemeColors(Color.parseColor("#09BE16"));
    mGamePageView = mRefreshLayout;

    mainLayout = new LinearLayout(getActivity());
    mainLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.MATCH_PARENT));
    mainLayout.setOrientation(LinearLayout.VERTICAL);
    mRefreshLayout.addView(mainLayout);

    // Fills the layout but starts hidden; onLoadRawDataStart shows it and the load callbacks hide
    // it.
    mLoadingLayout = new AdListLodingView(getActivity());
    mainLayout.addView(mLoadingLayout, ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.MATCH_PARENT);
    mLoadingLayout.setVisibility(View.GONE);

    mGamePageListView = new ListView(getActivity());
    mainLayout.addView(mGamePageListView);
  }

  void initListView(Context context) {
    LinearLayout.LayoutParams listViewParams =
        new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.MATCH_PARENT);
    mListItemAdapter = new ListViewAdapter(context);
    mGamePageListView.setOnScrollListener(this);
    mGamePageListView.setCacheColorHint(0);
    mGamePageListView.setLayoutParams(listViewParams);
    mGamePageListView.setOnItemClickListener(this);
    mGamePageListView.setDivider(new ColorDrawable(Color.parseColor("#e8e8ea")));
    mGamePageListView.setDividerHeight(Utils.dp2px(context, 1.0F));
    // Built with the list as it is now; decideShowType later fills or clears it.
    mListHeaderView = new AdListViewHeaderView(getActivity().getApplicationContext(), mGameList);
    // The header occupies list position 0, which onItemClick must subtract from tapped positions.
    mGamePageListView.addHeaderView(mListHeaderView);
    mGamePageListView.setAdapter(mListItemAdapter);
  }

  /**
   * Reads the fragment's mGameList and mShowType live; its rows do not include the header.
   */
  private class ListViewAdapter extends BaseAdapter {
    public Context mContext;

    public ListViewAdapter(Context context) {
      mContext = context;
    }

    @Override
    public int getCount() {
      // In "headerlist" mode, 12 entries give 12 - 8 = 4 rows.
      return mShowType == "purelist" ? mGameList.size() : mGameList.size() - 8;
    }

    @Override
    public Object getItem(int position) {
      // In "headerlist" mode, row 0 maps to entry 8.
      return mShowType == "purelist" ? mGameList.get(position) : mGameList.get(position + 8);

    }

    @Override
    public long getItemId(int position) {
      return position;
    }

    @Override
    @SuppressLint("DefaultLocale")
    public View getView(int position, View convertView, ViewGroup parent) {
      AdListViewItem itemView =
          new AdListViewItem(GamePageFragment.this.getActivity().getApplicationContext());
      AdInfo item =
          mShowType == "purelist" ? mGameList.get(position) : mGameList.get(position + 8);
      itemView.setAdInfo(item);
      return itemView;
    }

  }


  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    L.d("posidion", position);
    // Position 0 is the header, so only rows below it open an ad.
    if (position > 0) {
      L.d("posidion", position);
      // Subtracting the header count turns a list position into an adapter row; in "headerlist"
      // mode, with one header, tapping position 3 opens entry 3 + 8 - 1 = 10.
      AdInfo item = mShowType == "purelist" ? mGameList.get(position - mGamePageListView.getHeaderViewsCount()) :
          mGameList.get(position + 8 - mGamePageListView.getHeaderViewsCount());
      // Rows lacking a click URL or icon do nothing when tapped.
      if(!TextUtils.isEmpty(item.clkurl) && !TextUtils.isEmpty(item.icon)){
        Intent showAdActivity = new Intent(getActivity(), AvLoadingActivity.class);
        showAdActivity.putExtra("loadingType", "jump_to_market");
        showAdActivity.putExtra("clickUrl", item.clkurl);
        showAdActivity.putExtra("pictureUrl", item.icon);
        getActivity().startActivity(showAdActivity);
      }
    }

  }


  @Override
  public void onRefresh() {
    // A manual refresh always fetches, bypassing the two-minute check in checkDataUpdate.
    startLoader(getActivity().getApplicationContext());
  }


  @Override
  public void onScrollStateChanged(AbsListView view, int scrollState) {

  }

  @Override
  public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
      int totalItemCount) {
    boolean enable = false;
    // With no children the list is empty, and refresh stays disabled.
    if (mGamePageListView != null && mGamePageListView.getChildCount() > 0) {
        // check if the first item of the list is visible
        boolean firstItemVisible = mGamePageListView.getFirstVisiblePosition() == 0;
        // check if the top of the first item is visible
        boolean topOfFirstItemVisible = mGamePageListView.getChildAt(0).getTop() == 0;
        // enabling or disabling the refresh layout
        enable = firstItemVisible && topOfFirstItemVisible;
    }
    // While the list is not at its top, disabling the layout stops the swipe gesture from taking
    // over the list's own scrolling.
    mRefreshLayout.setEnabled(enable);
 }


}
