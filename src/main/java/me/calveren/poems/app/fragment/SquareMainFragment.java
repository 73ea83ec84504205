/*
 * Hosts a tabbed pager for the square screen. newInstance stores a user id in the arguments and
 * onCreate reads it back; every page the adapter creates is a SquareFragment built from its
 * position and that id. onCreateView inflates and injects the view. onResume looks up the tab
 * strip and pager in the activity's view hierarchy, styles the strip, attaches a new adapter and
 * then hides the strip. The back button reports page action 3 through listener.
 */
package me.calveren.poems.app.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.astuetz.PagerSlidingTabStrip;

import me.calveren.poems.app.R;

public class SquareMainFragment extends BaseFragment {

    private PagerSlidingTabStrip tabStrip;
    private ViewPager pager;
    private MyPagerAdapter pagerAdapter;
    private String userId;

    @InjectView(R.id.square_back)
    ImageView back;
    private Boolean initialized;

    public static SquareMainFragment newInstance(String user_id) {
        SquareMainFragment f = new SquareMainFragment();
        Bundle b = new Bundle();
        b.putString("userId", user_id);
        f.setArguments(b);
        return f;
    }

    @OnClick(R.id.square_back)
    public void closeThis() {
        listener.onPageAction(3);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // userId stays null when no arguments were set, and that null is then passed to every
            // page.
            userId = getArguments().getString("userId");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_square, null);
        ButterKnife.inject(this, view);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }


    @Override
    public void onResume() {
        super.onResume();
        getActivity().getIntent();
        // The views are found through the activity rather than this fragment's view, so they must
        // exist in the activity's current layout on each resume; each resume also attaches a fresh
        // adapter.
        tabStrip = (PagerSlidingTabStrip) getActivity().findViewById(R.id.square_tabs);
        tabStrip.setShouldExpand(true);
        tabStrip.setIndicatorColorResource(R.color.square_tab);
        tabStrip.setIndicatorHeight(8);
        tabStrip.setTabBackground(0);
        tabStrip.setUnderlineColor(0);
        tabStrip.setBackgroundColor(getResources().getColor(R.color.white));
        pager = (ViewPager) getActivity().findViewById(R.id.square_pager);
        // The child fragment manager makes the page fragments belong to this fragment rather than
        // to the activity.
        pagerAdapter = new MyPagerAdapter(getChildFragmentManager());
        pager.setAdapter(pagerAdapter);
        tabStrip.setViewPager(pager);
        // The strip is fully styled and linked, then hidden, leaving only the pager visible.
        tabStrip.setVisibility(View.GONE);


    }

    public class MyPagerAdapter extends FragmentPagerAdapter {

        /**
         * One title means one page: getCount and getPageTitle both follow this array, so adding a
         * title adds a page.
         */
        private final String[] titles = {"推荐录音"};

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public Fragment getItem(int position) {
            // For the single page, position is 0.
            return SquareFragment.newInstance(position, userId);
        }

    }
}
