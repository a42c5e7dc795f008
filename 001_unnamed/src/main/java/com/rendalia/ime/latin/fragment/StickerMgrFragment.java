/*
 * Hosts a tabbed pager of the user's sticker screens: a collection page, a my-stickers page and a
 * personalized-stickers page, kept by this fragment's child fragment manager. Tab labels come from
 * the adapter's page titles. highlightSelectedTab makes the selected tab's text bold, both at
 * setup and on each page change.
 */
package com.rendalia.ime.latin.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rendalia.ime.latin.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.ColorPickerTracker;

/**
 * My Sticker Manager
 */
public class StickerMgrFragment extends Fragment {

    /**
     * Attaches args as the fragment arguments; this class never reads them.
     */
    public static StickerMgrFragment newInstance(Bundle args) {
        StickerMgrFragment fragment = new StickerMgrFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private ArrayList<Fragment> pages;

    /**
     * Walks the TabLayout's first child as the row of tabs and each tab's children for TextViews,
     * making the tab at index current bold and the rest normal. For example, with current 1 the
     * second tab is bold and tabs 0 and 2 are normal. It relies on that internal view nesting of
     * the tab row.
     */
    private void highlightSelectedTab(int current) {
        ViewGroup layout = (ViewGroup) tabLayout.getChildAt(0);
        int tabCount = layout.getChildCount();

        for (int j = 0; j < tabCount; j++) {
            ViewGroup tab = (ViewGroup) layout.getChildAt(j);
            int tabChildCount = tab.getChildCount();
            for (int i = 0; i < tabChildCount; i++) {
                View tabViewChild = tab.getChildAt(i);
                if (tabViewChild instanceof TextView) {
                    ((TextView) tabViewChild).setTypeface(j == current ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT, j == current ? Typeface.BOLD : Typeface.NORMAL);
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sticker_mgr, container, false);
        tabLayout = (TabLayout) view.findViewById(R.id.tabs);
        viewPager = (ViewPager) view.findViewById(R.id.viewPager);

        // Restyles the tabs and notifies ColorPickerTracker each time the user moves to another
        // page.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                highlightSelectedTab(position);
                ColorPickerTracker.onTabChanged();
            }
        });

        // One title per page, in page order; getPageTitle indexes this list with the page
        // position.
        final List<String> titles = new ArrayList<String>();
        titles.add(getString(R.string.collection));
        titles.add(getString(R.string.my_sticker));
        titles.add(getString(R.string.my_personalized_sticker_title));

        tabLayout.addTab(tabLayout.newTab().setText(titles.get(0)));
        tabLayout.addTab(tabLayout.newTab().setText(titles.get(1)));

        pages = new ArrayList<Fragment>();
        pages.add(MyCollectionFragment.newInstance(new Bundle()));
        pages.add(MyStickerFragment.newInstance(new Bundle()));
        pages.add(MyPersonalizedStickerFragment.newInstance(new Bundle()));

        // Pages are kept in this fragment's child manager. FragmentPagerAdapter asks getItem only
        // for a page it does not already hold, so after the view is recreated existing page
        // fragments can be reused instead of the new instances.
        FragmentPagerAdapter fragmentPagerAdapter = new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public int getCount() {
                return pages.size();
            }

            @Override
            public Fragment getItem(int position) {
                return pages.get(position);
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles.get(position);
            }
        };

        viewPager.setAdapter(fragmentPagerAdapter);
        // Links tab selection and paging both ways and fills the tabs from the adapter's page
        // titles, giving one tab per page.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabsFromPagerAdapter(fragmentPagerAdapter);
        // onPageSelected does not fire for the initial page, so the first tab is made bold here.
        highlightSelectedTab(0);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
