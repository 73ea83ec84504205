/*
 * Shows two tabbed pages of a user's follow lists, with a tab strip that colours the selected tab.
 * The user comes from the intent or stored preferences in onResume, and the relationship JSON is
 * read from a local cache. When the cache is empty a profile load is started with the handler,
 * whose message 10 rereads the cache and pushes the lists into pages already built. The pager's
 * getItem copies whatever lists are loaded into each new page's arguments, and follow changes from
 * the pages go through onChangeFollow.
 */
package me.calveren.poems.app.activity;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.astuetz.PagerSlidingTabStrip;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.Map;

import me.calveren.poems.app.MyApplication;
import me.calveren.poems.app.R;
import me.calveren.poems.app.fragment.UserRelationshipPagerFragment;
import me.calveren.poems.app.utils.FindFriendControl;
import me.calveren.poems.app.utils.FindListHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserRelationshipActivity extends FragmentActivity implements UserRelationshipPagerFragment.OnChangeFollowActionR {
    PagerSlidingTabStrip tabStrip;
    ViewPager viewPager;
    String userId;

    @InjectView(R.id.user_relationship_return) ImageView relationshipReturn;
    @OnClick(R.id.user_relationship_return)
    public void returnThis() {
        finish();
    }

    Handler handler;
    /**
     * Set only in getItem when the pager creates each page, so both stay null until then; the
     * handler checks both before touching their arguments.
     */
    UserRelationshipPagerFragment followFragment;
    UserRelationshipPagerFragment followeeFragment;
    /**
     * Boxed Boolean read from the intent in onResume; getItem unboxes it into the arguments of
     * pages 0 and 1, so those pages must be created after onResume has run.
     */
    private Boolean notMe;
    private int pageIndex;
    /**
     * Parsed from the cached relationship JSON; they stay null until a cache read succeeds, and
     * getItem then leaves the list out of the page's arguments.
     */
    JSONArray followList;
    JSONArray followeeList;

    LinearLayout tabContainer;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_user_relationship_sub);
        ButterKnife.inject(this);

        // Created on the main thread in onCreate, so its messages are handled on that thread and
        // may touch the views and fragments directly.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what){
                    // relationship data was fetched; read it from the local cache
                    case 10:
                        Map<String, Object> relationship = MyApplication.dbManager.queryConfig("relationship", userId);
                        // If the cache is still empty when this message comes, the profile load is
                        // started again with this same handler.
                        if (relationship.isEmpty()){
                            FindFriendControl.loadUserProfile(UserRelationshipActivity.this, userId, handler);
                        } else {
                            try {
                                // Each array is parsed from its own copy of the cached value; if
                                // parsing throws, a list set before the failure is kept and the
                                // pages are not refreshed.
                                followList = new JSONObject(relationship.get("value").toString()).getJSONArray("follow_list");
                                followeeList = new JSONObject(relationship.get("value").toString()).getJSONArray("followee_list");
                                // The pages were built before the reply came: hand them the lists
                                // and build their views again.
                                if (followFragment != null && followeeFragment != null) {
                                    followFragment.getArguments().putString("follow", followList.toString());
                                    followeeFragment.getArguments().putString("followee", followeeList.toString());
                                    // commitAllowingStateLoss lets the rebuild run even when the
                                    // reply arrives after the activity's state was saved, where
                                    // commit would throw.
                                    getSupportFragmentManager().beginTransaction().detach(followFragment).attach(followFragment)
                                            .detach(followeeFragment).attach(followeeFragment).commitAllowingStateLoss();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        };

        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.user_relationship_tabs);
        tabStrip.setShouldExpand(true);
        tabStrip.setTabBackground(0);
        tabStrip.setIndicatorHeight(8);
        tabStrip.setUnderlineColor(Color.TRANSPARENT);
        tabStrip.setDividerColor(getResources().getColor(R.color.transparent));
        tabStrip.setTextSize(getResources().getDimensionPixelSize(R.dimen.indicator));
        tabStrip.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
        tabStrip.setIndicatorColor(getResources().getColor(R.color.find_friend_tab));

        viewPager = (ViewPager) findViewById(R.id.user_relationship_pager);
        viewPager.setOverScrollMode(View.OVER_SCROLL_NEVER);
        UserRelationshipPager pager = new UserRelationshipPager(getSupportFragmentManager());
        viewPager.setAdapter(pager);

        tabStrip.setViewPager(viewPager);

        // The strip's first child is the row holding one text view per tab; this loop colours tab
        // 0 as selected, matching the pager's starting page.
        tabContainer = (LinearLayout) tabStrip.getChildAt(0);
        for(int i = 0;i < tabContainer.getChildCount();i++) {
            TextView tv = (TextView) tabContainer.getChildAt(i);
            if (i == 0){
                tv.setTextColor(getResources().getColor(R.color.find_friend_font_color));
            } else {
                tv.setTextColor(getResources().getColor(R.color.find_friend_sub_font_color));
            }
        }

        // Set on the strip rather than the pager, since the strip forwards the pager's events to
        // it; onPageSelected gives the chosen tab the highlight colour and every other tab the
        // secondary colour.
        tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {
            }

            @Override
            public void onPageSelected(int i){
                for(int j = 0; j < tabContainer.getChildCount(); j++) {
                    TextView tv = (TextView) tabContainer.getChildAt(j);
                    if (j == i){
                        tv.setTextColor(getResources().getColor(R.color.find_friend_font_color));
                    } else {
                        tv.setTextColor(getResources().getColor(R.color.find_friend_sub_font_color));
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The extras are read on every resume, so the requested page and user are applied again
        // each time the activity comes back to the front.
        notMe = getIntent().getBooleanExtra("notMe", false);
        pageIndex = getIntent().getIntExtra("page", 0);
        viewPager.setCurrentItem(pageIndex);
        // Without a userId extra the id stored under user_id in the poems preferences is used, or
        // an empty string if none is stored.
        if (getIntent().hasExtra("userId")){
            userId = getIntent().getStringExtra("userId");
        } else {
            SharedPreferences setting = getSharedPreferences("poems", MODE_PRIVATE);
            userId = setting.getString("user_id", "");
        }

        Map<String, Object> relationship = MyApplication.dbManager.queryConfig("relationship", userId);
        // Empty cache: start the load and wait for message 10; otherwise the lists are parsed here
        // so getItem can pass them to pages it creates later.
        if (relationship.isEmpty()){
            FindFriendControl.loadUserProfile(this, userId, handler);
        } else {
            try {
                followList = new JSONObject(relationship.get("value").toString()).getJSONArray("follow_list");
                followeeList = new JSONObject(relationship.get("value").toString()).getJSONArray("followee_list");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onChangeFollow(String userId, String followUserId, Boolean now, AsyncHttpResponseHandler handler) {
        // now is the action asked for (true: follow); followFriend takes "unfollow", hence the
        // negation. The result goes to the caller's handler.
        FindListHelper.followFriend(this, userId, followUserId, !now, handler);
    }

    public class UserRelationshipPager extends FragmentPagerAdapter {
        /**
         * Built from the activity's strings when the adapter is created; position 0 is the follow
         * list page and 1 the followee list page, and the array length sets the page count.
         */
        private final String[] titles = {getString(R.string.user_follower), getString(R.string.user_listener)};

        public UserRelationshipPager(FragmentManager fm) {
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
            // FragmentPagerAdapter calls this only for a position that has no fragment yet, so
            // each call builds a fresh page and stores it in the matching field.
            switch (position) {
                case 0:
                    followFragment = new UserRelationshipPagerFragment();
                    // Each page gets its position and notMe; its list is added only if already
                    // loaded, otherwise the handler fills it in later.
                    Bundle b0 = new Bundle();
                    followFragment.createFindFriendPage();
                    b0.putInt("page", 0);
                    b0.putBoolean("notMe", notMe);
                    if (followList != null)
                        b0.putString("follow", followList.toString());
                    followFragment.setArguments(b0);
                    return followFragment;
                case 1:
                    followeeFragment = new UserRelationshipPagerFragment();
                    Bundle b1 = new Bundle();
                    followeeFragment.createFindFriendPage();
                    b1.putInt("page", 1);
                    b1.putBoolean("notMe", notMe);
                    if (followeeList != null)
                        b1.putString("followee", followeeList.toString());
                    followeeFragment.setArguments(b1);
                    return followeeFragment;
                default:
                    followFragment = new UserRelationshipPagerFragment();
                    Bundle bs = new Bundle();
                    followFragment.createFindFriendPage();
                    bs.putInt("page", 0);
                    if (followList != null)
                        bs.putString("follow", followList.toString());
                    followFragment.setArguments(bs);
                    return followFragment;
            }
        }
    }
}
