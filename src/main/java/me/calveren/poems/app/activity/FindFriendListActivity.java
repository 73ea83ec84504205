/*
 * Shows two swipeable tabs of friend suggestions, each a FindFriendSubPagerFragment: a weibo tab
 * at index 0 and a contact tab at index 1. onCreate reads the user id and the remote invite text,
 * builds a message handler, styles the tab strip, opens the page given in the page extra and keeps
 * the selected tab's text color in step with the pager. The pager adapter stores the live
 * fragments in weiboFragment and contactFragment, which the handler and onActivityResult then use.
 * The fragments call back into inviteWeiboFriend and followFriend through the two implemented
 * interfaces.
 */
package me.calveren.poems.app.activity;

import android.content.Intent;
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
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.astuetz.PagerSlidingTabStrip;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.StatusesAPI;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

import me.calveren.poems.app.R;
import me.calveren.poems.app.fragment.FindFriendSubPagerFragment;
import me.calveren.poems.app.support.sina.AccessTokenKeeper;
import me.calveren.poems.app.utils.FindListHelper;

public class FindFriendListActivity extends FragmentActivity implements FindFriendSubPagerFragment.OnChangeFollowAction, FindFriendSubPagerFragment.OnInviteWeiboFriend {

    private FriendPagerAdapter pagerAdapter;
    FindFriendSubPagerFragment weiboFragment;
    FindFriendSubPagerFragment contactFragment;
    LinearLayout tabContainer;
	/**
	 * Filled in by ButterKnife.inject in onCreate; a click on it is routed to onReturnClicked.
	 */
	@InjectView(R.id.find_friend_return) ImageView findFriendReturn;
    String userId;
    String inviteContent;
    private PagerSlidingTabStrip tabStrip;
    private ViewPager viewPager;
    private int initialPage;
    private Handler handler;
    UMSocialService shareService = UMServiceFactory.getUMSocialService("com.umeng.share");

	@OnClick(R.id.find_friend_return)
	public void onReturnClicked(){
		finish();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_find_friend_sub);
        // Must follow setContentView, since injection looks up the return view in the layout that
        // was just set.
        ButterKnife.inject(this);

		SharedPreferences preferences = getSharedPreferences("poems", MODE_PRIVATE);
        userId = preferences.getString("user_id", "");
        shareService.getConfig().closeToast();
        // Invite text from the remote configuration; inviteWeiboFriend falls back to a string
        // resource when this text is empty or none.
        inviteContent = MobclickAgent.getConfigParams(this, "SINA_INVITE_CONTENT");

        handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                // Message 10 reloads the weibo friend list and then calls loadFriends(0) on the
                // fragment, skipping both if that tab was never instantiated; message 13 only
                // reloads the list.
                switch (msg.what) {
                    case 10:
                        //refresh friend list
                        if(weiboFragment != null){
                            FindListHelper.loadFriendList(FindFriendListActivity.this, userId, weiboFragment, 0);
                            weiboFragment.loadFriends(0);
                        }

                        break;
                    case 13:
                        FindListHelper.loadFriendList(FindFriendListActivity.this, userId, weiboFragment, 0);
                        break;
                }
            }
        };

		tabStrip = (PagerSlidingTabStrip) findViewById(R.id.find_friend_tabs);
		tabStrip.setShouldExpand(true);

        tabStrip.setTabBackground(0);
		tabStrip.setIndicatorHeight(8);
		tabStrip.setUnderlineColor(Color.TRANSPARENT);
		tabStrip.setDividerColor(getResources().getColor(R.color.transparent));
		tabStrip.setTextSize(getResources().getDimensionPixelSize(R.dimen.indicator));
		tabStrip.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
		tabStrip.setIndicatorColor(getResources().getColor(R.color.find_friend_tab));
		viewPager = (ViewPager) findViewById(R.id.find_friend_pager);
		pagerAdapter = new FriendPagerAdapter(getSupportFragmentManager());
		// A missing extra means page 0, the weibo tab; FindFriendActivity passes 0 or 1 here.
		initialPage = getIntent().getIntExtra("page", 0);
		viewPager.setAdapter(pagerAdapter);
		tabStrip.setViewPager(viewPager);

        viewPager.setCurrentItem(initialPage);

        // The strip's first child holds one TextView per tab. This first coloring pass is needed
        // because the page change listener is only attached below and so never sees the initial
        // page.
        tabContainer = (LinearLayout) tabStrip.getChildAt(0);
        for(int i = 0; i < tabContainer.getChildCount(); i++){
            TextView tab = (TextView) tabContainer.getChildAt(i);
            if(i == initialPage){
                tab.setTextColor(getResources().getColor(R.color.find_friend_font_color));
            }else{
                tab.setTextColor(getResources().getColor(R.color.find_friend_sub_font_color));
            }
        }

        // Set on the strip, which forwards the pager's page events to this listener.
        tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageSelected(int page) {
                // Every tab is recolored on each selection, so only the selected tab keeps the
                // highlight color.
                for(int i = 0; i < tabContainer.getChildCount(); i++){
                    TextView tab = (TextView) tabContainer.getChildAt(i);
                    if(i == page){
                        tab.setTextColor(getResources().getColor(R.color.find_friend_font_color));
                    }else{
                        tab.setTextColor(getResources().getColor(R.color.find_friend_sub_font_color));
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
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded to the weibo tab fragment, which the adapter has set when it
        // instantiated page 0.
        weiboFragment.onActivityResult(requestCode, resultCode, data);
    }

	/**
	 * FragmentPagerAdapter calls getItem only when no fragment exists yet for a position, so the
	 * fragment fields are assigned again in instantiateItem, which also returns the fragments
	 * restored after the activity was recreated.
	 */
	public class FriendPagerAdapter extends FragmentPagerAdapter{
		/**
		 * There are two titles, so getCount returns 2 and the pager only asks for positions 0 and
		 * 1.
		 */
		private final String[] titles = {getString(R.string.find_friend_sub_weibo), getString(R.string.find_friend_sub_contact)};
		
		public FriendPagerAdapter(FragmentManager fm) {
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
		public Object instantiateItem(ViewGroup container, int page) {
			// super.instantiateItem either returns a fragment restored by the fragment manager or
			// calls getItem; either way, position 1 is stored as the contact fragment and any
			// other position as the weibo fragment.
			Fragment fragment = (Fragment) super.instantiateItem(container, page);
			if (page == 1) {
				contactFragment = (FindFriendSubPagerFragment) fragment;
			} else {
				weiboFragment = (FindFriendSubPagerFragment) fragment;
			}
			return fragment;
		}

		@Override
		public Fragment getItem(int page) {
			switch(page){
				case 0:
					weiboFragment = (FindFriendSubPagerFragment) new FindFriendSubPagerFragment().newInstance(0);
					return weiboFragment;
				case 1:
					contactFragment = (FindFriendSubPagerFragment) new FindFriendSubPagerFragment().newInstance(1);
					return contactFragment;
				// Not reached while getCount is 2; it returns a weibo fragment.
				default:
                    weiboFragment = (FindFriendSubPagerFragment) new FindFriendSubPagerFragment().newInstance(0);
					return weiboFragment;
			}
		}
	}

    @Override
    public void inviteWeiboFriend(String userName) {
        // The posting call uses the weibo token that AccessTokenKeeper saved earlier.
        Oauth2AccessToken weiboAccessToken = AccessTokenKeeper.readAccessToken(this);
        StatusesAPI statusesAPI = new StatusesAPI(FindFriendListActivity.this, "YOUR_WEIBO_APP_KEY", weiboAccessToken);
        // Toasts report the sending, the success and the failure of the invite post.
        Toast.makeText(FindFriendListActivity.this, "正在发送", Toast.LENGTH_SHORT).show();

        RequestListener listener = new RequestListener() {
            @Override
            public void onComplete(String s) {
                Toast.makeText(FindFriendListActivity.this, "邀请成功", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onWeiboException(WeiboException e) {
                Toast.makeText(FindFriendListActivity.this, "邀请失败，请稍后重试", Toast.LENGTH_SHORT).show();
            }
        };

        // The post mentions the user first: for userName poet and remote text Join me, the status
        // reads @poet Join me.
        if (inviteContent.equals("") || inviteContent.equals("none")){
            statusesAPI.a(("@" + userName + " " + getString(R.string.find_friend_weibo_invite_content)), "0.0", "0.0", listener);
        }else{
            statusesAPI.a(("@" + userName + " " + inviteContent), "0.0", "0.0", listener);
        }

        // The analytics event is logged when the request is sent, not when it succeeds.
        MobclickAgent.onEvent(this, "INVITE_WEIBO_FRIEND");
    }
    @Override
    public void followFriend(String friendId, Boolean isFollow, AsyncHttpResponseHandler onFollowResponse) {
        // The flag is inverted before it reaches FindListHelper, so true is passed on as false; a
        // null isFollow throws when it is unboxed.
        FindListHelper.followFriend(this, userId, friendId, !isFollow, onFollowResponse);
    }
}
