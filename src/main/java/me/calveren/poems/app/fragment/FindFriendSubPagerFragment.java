/*
 * One page of the find-friend pager: page 0 lists Weibo friends and page 1 lists phone contacts.
 * FindFriendControl fetches or uploads data and reports back through resultHandler. loadFriends
 * then reads the cached JSON rows from MyApplication.dbManager and marks entries found in both
 * lists. It hands the merged object to an adapter that calls back into the host activity through
 * OnInviteWeiboFriend and OnChangeFollowAction. The Weibo page shows an authorize prompt until a
 * valid stored token exists. doSinaAuth runs single sign-on, and onActivityResult must forward
 * results to the SsoHandler.
 */
package me.calveren.poems.app.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;

import java.util.Map;

import me.calveren.poems.app.MyApplication;
import me.calveren.poems.app.R;
import me.calveren.poems.app.adapter.ContactFriendListAdapter;
import me.calveren.poems.app.adapter.WeiboFriendListAdapter;
import me.calveren.poems.app.support.sina.AccessTokenKeeper;
import me.calveren.poems.app.utils.FindFriendControl;
import me.calveren.poems.app.utils.FindListHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 子页
 */
public class FindFriendSubPagerFragment extends Fragment {
    private int position;
    /**
     * 0 selects the Weibo page and 1 the contact page; other values make onCreateView, onResume
     * and loadFriends do nothing.
     */
    int pageIndex;

    @InjectView(R.id.follow_list)
    ListView friendList; // 好友列表

    @InjectView(R.id.do_sina_auth)
    ImageView sinaAuthBtn; // 新浪微博授权按钮

    @InjectView(R.id.find_friend_sina_unauth_view)
    LinearLayout unSinaAuthView; // 没有新浪微博授权界面

    @InjectView(R.id.find_friend_all_list_view)
    LinearLayout allListView; // 所有列表界面

    AuthInfo authInfo; // 新浪授权信息
    Oauth2AccessToken accessToken; // 新浪 token
    SsoHandler ssoHandler; // 新浪登录管理

    String userId; // 当前用户id
    Handler resultHandler; // 处理返回的消息

    WeiboFriendListAdapter weiboAdapter;
    ContactFriendListAdapter contactAdapter;

    /**
     * Passed only to WeiboFriendListAdapter.
     */
    public interface OnInviteWeiboFriend {
        public void inviteWeiboFriend(String weibo_id);
    }
    OnInviteWeiboFriend inviteListener;

    /**
     * Passed to both adapters, together with the response handler the follow request should report
     * to.
     */
    public interface OnChangeFollowAction {
        public void followFriend(String uid, Boolean follow, AsyncHttpResponseHandler handler);
    }
    OnChangeFollowAction followListener;

    /**
     * The index goes into the field and into the "position" argument. onCreate reads it back from
     * the arguments, which the framework restores when it recreates the fragment.
     */
    public Fragment newInstance(int pageIndex) {
        FindFriendSubPagerFragment fragment = new FindFriendSubPagerFragment();
        fragment.pageIndex = pageIndex;
        Bundle args = new Bundle();
        args.putInt("position", pageIndex);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The casts run in order: if the activity lacks OnInviteWeiboFriend, both listeners stay
        // null. If it lacks only OnChangeFollowAction, only followListener stays null. The
        // exception is logged and attach continues.
        try {
            inviteListener = (OnInviteWeiboFriend) activity;
            followListener = (OnChangeFollowAction) activity;
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            pageIndex = getArguments().getInt("position");
        }
        SharedPreferences preferences = getActivity().getSharedPreferences("poems", Context.MODE_PRIVATE);
        // An empty string stands for no signed-in user and is still used as the key in the config
        // lookups below.
        userId = preferences.getString("user_id", "");
        // resultHandler is handed to the FindFriendControl calls below. Message 10 reloads using
        // the current pageIndex, 11 (contacts stored) and 12 (contacts uploaded, so the server can
        // match them) reload the contact page (1), and 14 starts Weibo authorization.
        resultHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 10:
                        // 加载列表
                        FindListHelper.loadFriendList(getActivity(), userId, FindFriendSubPagerFragment.this, 0);
                        loadFriends(pageIndex);
                        break;
                    case 11:
                    case 12:
                        // 加载
                        FindListHelper.loadFriendList(getActivity(), userId, FindFriendSubPagerFragment.this, 1);
                        loadFriends(1);
                        break;
                    case 14:
                        doSinaAuth();
                        break;
                }
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_find_friend_sub_page, container, false);
        ButterKnife.inject(this, view);

        // Page 0 with a valid token asks for fresh Weibo data and draws the cached rows straight
        // away. Page 1 only starts the contact upload; its list is drawn when resultHandler
        // receives 11 or 12, and again in onResume.
        switch (pageIndex) {
            case 0:
                if (AccessTokenKeeper.readAccessToken(getActivity()).isSessionValid()) {
                    FindFriendControl.loadWeiboFriends(getActivity(), userId, resultHandler);
                    loadFriends(pageIndex);
                } else {
                    allListView.setVisibility(View.GONE);
                    unSinaAuthView.setVisibility(View.VISIBLE);
                }
                break;
            case 1:
                FindFriendControl.uploadContacts(getActivity(), userId, resultHandler);
                break;
        }
        return view;
    }

    @OnClick(R.id.do_sina_auth)
    public void doSinaAuth() {
        authInfo = new AuthInfo(getActivity(), "YOUR_WEIBO_APP_KEY", "http://sns.whalecloud.com/sina2/callback", "");
        // ssoHandler is kept in a field because onActivityResult must reach this same instance to
        // finish the flow.
        ssoHandler = new SsoHandler(getActivity(), authInfo);
        ssoHandler.authorize(new WeiboAuthListener() {
            @Override
            public void onComplete(Bundle values) {
                // The token is parsed from the values bundle that the SDK returns on completion.
                accessToken = Oauth2AccessToken.parseAccessToken(values);
                if (accessToken.isSessionValid()) {
                    AccessTokenKeeper.writeAccessToken(getActivity(), accessToken);
                    // 更新用户微博id
                    SharedPreferences preferences = getActivity().getSharedPreferences("poems", Context.MODE_PRIVATE);
                    // The Weibo uid from the auth result is saved as "weibo_id" before the friend
                    // fetch, and the prompt is swapped for the lists.
                    preferences.edit().putString("weibo_id", values.getString("uid")).apply();
                    FindFriendControl.loadWeiboFriends(getActivity(), userId, resultHandler);
                    unSinaAuthView.setVisibility(View.GONE);
                    allListView.setVisibility(View.VISIBLE);
                } else {
                    allListView.setVisibility(View.GONE);
                    unSinaAuthView.setVisibility(View.VISIBLE);
                }
            }

            // An exception or a cancel leaves the current views and the stored token untouched.
            @Override
            public void onWeiboException(WeiboException e) {}

            @Override
            public void onCancel() {}
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // ssoHandler is null until doSinaAuth has run, so unrelated results are ignored here.
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        switch (pageIndex) {
            case 0:
                if (AccessTokenKeeper.readAccessToken(getActivity()).isSessionValid()) {
                    // The refetch happens only when an adapter exists and is empty. A null
                    // adapter, meaning nothing was drawn yet, skips the fetch but still tries the
                    // cache below.
                    if (weiboAdapter != null && weiboAdapter.getCount() <= 0) {
                        FindFriendControl.loadWeiboFriends(getActivity(), userId, resultHandler);
                    }
                    // The list is always redrawn from the cache on resume, so marks from data
                    // stored while paused appear here.
                    loadFriends(pageIndex);

                    unSinaAuthView.setVisibility(View.GONE);
                    allListView.setVisibility(View.VISIBLE);
                } else {
                    allListView.setVisibility(View.GONE);
                    unSinaAuthView.setVisibility(View.VISIBLE);
                }
                break;
            case 1:
                loadFriends(pageIndex);
                break;
        }
    }

    /**
     * Builds the list for the given page from the local cache without any network call. It
     * replaces the ListView adapter only when at least one array could be read.
     */
    public void loadFriends(int pageIndex) {
        switch (pageIndex) {
            case 0:
                Map<String, Object> weiboData = MyApplication.dbManager.queryConfig("weibo", userId);
                // An empty weibo row means nothing is cached for this user, and the current list
                // is left as it is.
                if (!weiboData.isEmpty()) {
                    // get weibo friend list from local db
                    Map<String, Object> weiboFriendData = MyApplication.dbManager.queryConfig("weibo_friend", userId);
                    // This stays null if the row is missing or its value is not a JSON array;
                    // marking is then skipped, but the follow list can still be shown.
                    JSONArray weiboFriendArray = null;
                    if (!weiboFriendData.isEmpty()) {
                        try {
                            weiboFriendArray = new JSONArray(weiboFriendData.get("value").toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // get weibo list from local db
                    JSONArray weiboArray = null;
                    try {
                        // If the value lacks a "follow" array, weiboArray stays null and only the
                        // friend array, if any, reaches the adapter.
                        weiboArray = new JSONObject(weiboData.get("value").toString()).getJSONArray("follow");
                        // compare each other and mark each one
                        if (weiboFriendArray != null) {
                            // Every follow entry is compared with every friend entry. For example,
                            // fid "42" in the follow list and weibo_fid "42" in the friend list
                            // mark both entries. An entry missing its id key throws, and the loop
                            // stops with earlier marks kept.
                            for (int i = 0; i < weiboArray.length(); i++) {
                                for (int j = 0; j < weiboFriendArray.length(); j++) {
                                    String weiboId = weiboArray.getJSONObject(i).getString("fid");
                                    String weiboFriendId = weiboFriendArray.getJSONObject(j).getString("weibo_fid");
                                    if (weiboId.equals(weiboFriendId)) {
                                        weiboArray.getJSONObject(i).put("alreadyFriend", true);
                                        weiboFriendArray.getJSONObject(j).put("hasInWeibo", true);
                                    }
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The adapter receives up to two keys, "weiboFriendjson" and "weibojson"; each
                    // is present only if its array was read.
                    JSONObject weiboJSONObject = new JSONObject();
                    try {
                        if (weiboFriendArray != null) {
                            weiboJSONObject.put("weiboFriendjson", weiboFriendArray);
                        }
                        if (weiboArray != null) {
                            weiboJSONObject.put("weibojson", weiboArray);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    if (weiboJSONObject.length() > 0) {
                        try {
                            // Adapter construction is wrapped in a broad catch, so bad data leaves
                            // the old adapter in place instead of crashing the page.
                            weiboAdapter = new WeiboFriendListAdapter(getActivity(), getActivity(), weiboJSONObject, followListener, inviteListener);
                            friendList.setAdapter(weiboAdapter);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;
            case 1:
                // get array from local db
                Map<String, Object> contactData = MyApplication.dbManager.queryConfig("contact", "contact");
                Map<String, Object> contactFriendData = MyApplication.dbManager.queryConfig("contact_friend", userId);
                JSONArray contactFriendArray = null;
                if (!contactFriendData.isEmpty()) {
                    try {
                        contactFriendArray = new JSONArray(contactFriendData.get("value").toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                JSONArray contactArray = null;
                if (!contactData.isEmpty()) {
                    try {
                        contactArray = new JSONArray(contactData.get("value").toString());
                        // compare each other and mark each one
                        if (contactFriendArray != null) {
                            for (int i = 0; i < contactArray.length(); i++) {
                                for (int j = 0; j < contactFriendArray.length(); j++) {
                                    // Only spaces are removed before comparing. For example, "12
                                    // 34 56" becomes "123456", while dashes or other formatting in
                                    // a number still prevent a match.
                                    String contactId = contactArray.getJSONObject(i).getString("number").replace(" ", "");
                                    // Server-side friends carry their phone number under
                                    // userinfo.mobile_number, which is compared verbatim.
                                    String contactFriendId = contactFriendArray.getJSONObject(j).getJSONObject("userinfo").getString("mobile_number");
                                    if (contactId.equals(contactFriendId)) {
                                        contactArray.getJSONObject(i).put("alreadyFriend", true);
                                        contactFriendArray.getJSONObject(j).put("hasInContact", true);
                                    }
                                }
                            }

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Keys "contactFriendjson" and "contactjson" are each added only when the matching
                // array was read, so the adapter may get either one alone.
                JSONObject contactJSONObject = new JSONObject();
                try {
                    if (contactFriendArray != null) {
                        contactJSONObject.put("contactFriendjson", contactFriendArray);
                    }
                    if (contactArray != null) {
                        contactJSONObject.put("contactjson", contactArray);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // only build the adapter when there is something to show
                if (contactJSONObject.length() > 0) {
                    try {
                        contactAdapter = new ContactFriendListAdapter(getActivity(), getActivity(), contactJSONObject, followListener);
                        friendList.setAdapter(contactAdapter);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }
}
