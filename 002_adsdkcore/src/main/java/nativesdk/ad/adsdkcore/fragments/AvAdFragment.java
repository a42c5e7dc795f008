/*
 * Builds a three-tab ad market screen in code and installs it as the hosting activity's content
 * view during onCreate. A white vertical layout holds a header with a background picture, a back
 * button, tab buttons and a scroll indicator. Below it sits a ViewPager whose pages come from the
 * inner adapter. Tab button clicks and page selections both go through setTabIndex, which swaps
 * the header picture and moves the pager. Pager scroll offsets are forwarded to the indicator so
 * it tracks the swipe.
 */
package nativesdk.ad.adsdkcore.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.concurrent.atomic.AtomicInteger;

import nativesdk.ad.adsdk.common.utils.Utils;
import nativesdk.ad.adsdkcore.widget.IndicatorView;
import nativesdk.ad.adsdkcore.widget.WidgetUtil;

public class AvAdFragment extends Fragment implements OnClickListener {

    private TabsPagerAdapter mTabsPagerAdapter;
    private LinearLayout mainLayout;
    private Button mFeaturedButton, mGameButton, mAppsButton;
    private ViewPager mViewPager;
    private IndicatorView mTabIndicatorView;
    private LinearLayout mTabMainLayout;
    private LinearLayout mBackgroundPictureLayout;
    /**
     * Counter read and advanced by generateViewId; it starts at 1, so the first id handed out is
     * 1.
     */
    private final AtomicInteger sNextGeneratedId = new AtomicInteger(1);

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The header must be built and added before the pager, because the vertical main layout
        // stacks children in the order they are added; initMainLayout also sets the activity's
        // content view.
        initMainLayout();
        // Uses the activity's support fragment manager, so the page fragments are attached to the
        // activity rather than as children of this fragment.
        mTabsPagerAdapter = new TabsPagerAdapter(getActivity()
                .getSupportFragmentManager());
        mViewPager = new ViewPager(getActivity());
        // FragmentPagerAdapter names its page fragments after the container's id, so the pager
        // needs an id before the adapter is attached.
        mViewPager.setId(generateViewId());
        mainLayout.addView(mViewPager, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        mViewPager.setAdapter(mTabsPagerAdapter);
        // Keeps the tab header in step with swipes: scroll offsets drive the indicator, and a
        // settled page calls setTabIndex to swap the background.
        mViewPager.addOnPageChangeListener(new OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                mTabIndicatorView.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                setTabIndex(position);
            }
        });
    }

    private void initMainLayout() {
        mainLayout = new LinearLayout(getActivity());
        mainLayout.setBackgroundColor(Color.WHITE);
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        // Replaces the whole activity content with this layout, so the fragment shows its UI
        // without returning a view from onCreateView.
        getActivity().setContentView(mainLayout,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));

        // init background

        mBackgroundPictureLayout = new LinearLayout(getActivity());
        mBackgroundPictureLayout.setOrientation(LinearLayout.VERTICAL);
        mainLayout.addView(mBackgroundPictureLayout,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        // Starts with the first tab's picture, matching page 0, which the pager shows first.
        WidgetUtil.setBackgroundPictureForView(getActivity().
                        getApplicationContext(),
                mBackgroundPictureLayout, "feature_background.png");

        //sdk preference
        LinearLayout actionBarLayout = new LinearLayout(getActivity());
        // The 40 dp bottom margin spaces the back button row from the tab strip below it.
        ViewGroup.LayoutParams actionBarLayoutParmas = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        ((LinearLayout.LayoutParams) actionBarLayoutParmas).bottomMargin =
                Utils.dp2px(
                        getActivity().getApplicationContext(), 40);
        mBackgroundPictureLayout.addView(actionBarLayout, actionBarLayoutParmas);
        SharedPreferences sp = getActivity().getSharedPreferences("sdk_preference",
                Context.MODE_PRIVATE);
        // The back button label comes from this preference key and falls back to "Market" when the
        // key is unset.
        String marketName = sp.getString("market","Market");

        // init title bar back button

        Button backButton = new Button(getActivity());
        backButton.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        Drawable backImg = WidgetUtil.getDrawable(getActivity().getApplicationContext(),
                "back_button.png");
        backButton.setGravity(Gravity.CENTER);
        backButton.setBackgroundColor(Color.TRANSPARENT);
        backButton.setCompoundDrawablesWithIntrinsicBounds(backImg, null, null, null);
        backButton.setText(marketName);
        backButton.setTextSize(18);
        backButton.setTextColor(Color.WHITE);
        backButton.setCompoundDrawablePadding(Utils.dp2px(getActivity(), 10));
        backButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Back closes the hosting activity, not just this fragment.
                getActivity().finish();
            }
        });
        actionBarLayout.addView(backButton);

        // init tab layout

        LinearLayout tabLayout = new LinearLayout(getActivity());
        mBackgroundPictureLayout.addView(tabLayout, ViewGroup.LayoutParams.MATCH_PARENT,
                Utils.dp2px(getActivity(), 40));
        tabLayout.setOrientation(LinearLayout.VERTICAL);
        tabLayout.setBackgroundColor(Color.BLACK);
        // Alpha 100 out of 255 makes the black strip about 39% opaque, so the background picture
        // shows through; the indicator below uses the same value.
        tabLayout.getBackground().setAlpha(100);

        // init tab main layout

        mTabMainLayout = new LinearLayout(getActivity());
        mTabMainLayout.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams tabMainLayoutParamsT =
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                                ViewGroup.LayoutParams.WRAP_CONTENT);
        tabMainLayoutParamsT.setMargins(0,0,0,0);

        mFeaturedButton = new Button(getActivity());
        setTabButtonLayoutParams(getActivity().getApplicationContext(),mFeaturedButton);
        mFeaturedButton.setText("Featured");

        mGameButton = new Button(getActivity());
        setTabButtonLayoutParams(getActivity().getApplicationContext(),mGameButton);
        mGameButton.setText("Games");

        mAppsButton = new Button(getActivity());
        setTabButtonLayoutParams(getActivity().getApplicationContext(),mAppsButton);
        mAppsButton.setText("Apps");

        // Add order sets the tab order from left to right. It must match the page indices 0, 1 and
        // 2 used in onClick and in the adapter.
        mTabMainLayout.addView(mFeaturedButton);
        mTabMainLayout.addView(mGameButton);
        mTabMainLayout.addView(mAppsButton);

        tabLayout.addView(mTabMainLayout);

        // init tab indicator

        mTabIndicatorView = new IndicatorView(getActivity());
        mTabIndicatorView.setBackgroundColor(Color.BLACK);
        mTabIndicatorView.getBackground().setAlpha(100);
        // The 4 dp indicator sits under the tab strip and is moved by onPageScrolled.
        mBackgroundPictureLayout.addView(mTabIndicatorView,
                ViewGroup.LayoutParams.MATCH_PARENT,
                Utils.dp2px(getActivity(), 4));
    }

    private void setTabButtonLayoutParams(Context context,Button btn) {
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
                0, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Zero width with weight 1 on each of the three buttons splits the row into equal thirds.
        buttonParams.weight = 1;
        btn.setLayoutParams(buttonParams);
        btn.setTextColor(Color.WHITE);
        btn.setTextSize(14);
        btn.setPadding(0, Utils.dp2px(context, 10), 0,
                Utils.dp2px(context, 10));
        btn.setBackgroundColor(Color.TRANSPARENT);
        // Every tab button reports to this fragment's onClick, which maps the button back to its
        // page index.
        btn.setOnClickListener(this);
    }

    // hands out view ids, wrapping back to 1 after 0x00FFFFFF
    private int generateViewId() {
        int result;
        int newValue;
        do {
            // Compare-and-set loop: if another thread changes the counter between the get and the
            // set, the loop retries with the new value. The old value is returned, so with the
            // counter at 0x00FFFFFF the call returns 0x00FFFFFF and stores 1.
            result = sNextGeneratedId.get();
            newValue = result + 1;
            if (newValue > 0x00FFFFFF) {
                newValue = 1;
            }
        } while (!sNextGeneratedId.compareAndSet(result, newValue));
        return result;
    }

    /**
     * Indices other than 0, 1 or 2 leave the background unchanged but are still passed to the
     * pager.
     */
    private void setTabIndex(int index) {
        if (index == 0){
            WidgetUtil.setBackgroundPictureForView(getActivity().
                            getApplicationContext(),
                    mBackgroundPictureLayout, "feature_background.png");
        } else if (index == 1){
            WidgetUtil.setBackgroundPictureForView(getActivity().
                            getApplicationContext(),
                    mBackgroundPictureLayout, "game_background.png");
        } else if (index == 2){
            WidgetUtil.setBackgroundPictureForView(getActivity().
                            getApplicationContext(),
                    mBackgroundPictureLayout, "app_background.png");
        }
        // From onPageSelected the index is already the current page; from onClick this call is
        // what moves the pager.
        mViewPager.setCurrentItem(index);
    }

    @Override
    public void onClick(View view) {
        // Buttons are matched against the fields set in initMainLayout; clicks on any other view
        // are ignored.
        if (view.equals(mFeaturedButton)) {
            setTabIndex(0);
        } else if (view.equals(mGameButton)) {
            setTabIndex(1);
        } else if (view.equals(mAppsButton)) {
            setTabIndex(2);
        }
    }

    /**
     * Supplies the three pages, creating each one lazily and caching it in fragments for later
     * calls.
     */
    public class TabsPagerAdapter extends FragmentPagerAdapter {

        @SuppressWarnings("rawtypes")
        Class[] fragmentsClass = new Class[]{
                FeaturedPageFragment.class,
                GamePageFragment.class,
                AppPageFragment.class, };
        /**
         * Runs parallel to fragmentsClass: slot i caches the instance built from
         * fragmentsClass[i].
         */
        Fragment[] fragments = new Fragment[3];

        public TabsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            if (fragments[i] == null) {
                try {
                    // Reflection needs a public no-argument constructor. If instantiation throws,
                    // the trace is printed and the slot stays null, so null is returned and a
                    // later call tries again.
                    fragments[i] = (Fragment) fragmentsClass[i].newInstance();
                } catch (java.lang.InstantiationException e) {

                    e.printStackTrace();
                } catch (IllegalAccessException e) {

                    e.printStackTrace();
                }
            }
            return fragments[i];
        }

        @Override
        public int getCount() {
            // Must equal the length of both arrays; a larger value would make getItem index past
            // them.
            return 3;
        }
    }

}
