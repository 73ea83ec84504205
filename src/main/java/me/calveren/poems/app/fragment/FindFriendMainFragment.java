/*
 * Shows the find-friend entry screen: a recommended list and entries for Weibo and contact search.
 * onCreateView binds views and creates the Handler. onResume then reads the cached recommendation
 * JSON from the local config store and posts it as message 10, which parses it into a
 * FriendListAdapter. Clicks are routed to the parent's switchTab through subFragmentListener. The
 * two search entries require the "logined" preference; the recommended-more entry does not.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import me.calveren.poems.app.MyApplication;
import me.calveren.poems.app.R;
import me.calveren.poems.app.TestUser;
import me.calveren.poems.app.adapter.FriendListAdapter;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 找朋友
 */
public class FindFriendMainFragment extends Fragment implements View.OnClickListener {
    /**
     * Tab codes passed to OnChangeToSubFragment.switchTab; the receiver decides which sub page
     * each code opens.
     */
    private static final int TAB_RECOMMENDED = 0;
    private static final int TAB_WEIBO = 1;
    private static final int TAB_CONTACT = 2;
    @InjectView(R.id.find_friend_weibo)
    LinearLayout findFriendWeibo; // 从新浪微博找好友
    @InjectView(R.id.find_friend_contact)
    LinearLayout findFriendContact; // 从通信录找好友
    @InjectView(R.id.find_recommended_more)
    TextView findRecommendedMore; // 查看更多推荐
    @InjectView(R.id.find_recommended_list)
    ListView findRecommendedList; // 推荐好友列表
    @InjectView(R.id.no_netwrok)
    RelativeLayout noNetLay;

    /**
     * This is set through attachActivity, or by a parent fragment that implements
     * OnChangeToSubFragment. onClick uses it without a null check, so it must be set before any click.
     */
    OnChangeToSubFragment subFragmentListener; // 监听本fragment并切换到子frament
    // 处理返回的消息
    Handler handler;

    // 切换到子fragment接口
    public interface OnChangeToSubFragment {
        public void switchTab(int tab);
    }

    /**
     * The cast throws ClassCastException if the activity does not implement OnChangeToSubFragment;
     * nothing here catches it.
     */
    public void attachActivity(Activity activity) {
        subFragmentListener = (OnChangeToSubFragment) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Any failure in reading or posting the cached list, including an absent row, falls into
        // the catch and shows noNetLay instead.
        try {
            noNetLay.setVisibility(View.GONE);
            // If the star_list row is absent, get("value") gives null and toString throws, which
            // lands in the catch below.
            String recommendStr = MyApplication.dbManager.queryConfig("star_list","star_list").get("value").toString();
            // handler is created in onCreateView, which runs before onResume, so it is already set
            // here. The message is queued, so parsing runs after onResume returns.
            handler.obtainMessage(10, recommendStr).sendToTarget();
        } catch (Exception e) {
            e.printStackTrace();
            noNetLay.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_find_friend_main, container, false);
        ButterKnife.inject(this, view);
        SharedPreferences preferences = getActivity().getSharedPreferences("poems", Context.MODE_PRIVATE);
        String userId = preferences.getString("user_id", "");
        findFriendWeibo.setOnClickListener(this);
        findFriendContact.setOnClickListener(this);
        findRecommendedMore.setOnClickListener(this);

        // A no-argument Handler is tied to the thread that creates it, so list updates run on the
        // thread that inflated the view.
        handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 10:
                        try {
                            // Malformed JSON is only logged, and the list keeps whatever adapter
                            // it had before.
                            JSONArray recomStar = new JSONArray((String)msg.obj);
                            FriendListAdapter adapter = new FriendListAdapter(getActivity(),getActivity(),recomStar);
                            findRecommendedList.setAdapter(adapter);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                }
            }
        };
        return view;
    }

    @Override
    public void onClick(View view) {
        SharedPreferences preferences = getActivity().getSharedPreferences("poems", Context.MODE_PRIVATE);
        // A missing key counts as not logged in, so a fresh install takes the login path.
        Boolean isLogined = preferences.getBoolean("logined", false);
        switch (view.getId()) {
            case R.id.find_friend_weibo:
                if (isLogined) {
                    subFragmentListener.switchTab(TAB_WEIBO);
                } else {
                    // When not logged in, the user gets a toast and the TestUser activity, and no
                    // tab switch happens.
                    Toast.makeText(getActivity(), getString(R.string.not_login_notice), Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(getActivity(), TestUser.class);
                    startActivity(intent);
                }
                break;
            case R.id.find_friend_contact:
                if (isLogined) {
                    subFragmentListener.switchTab(TAB_CONTACT);
                } else {
                    Toast.makeText(getActivity(), getString(R.string.not_login_notice), Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(getActivity(), TestUser.class);
                    startActivity(intent);
                }
                break;
            case R.id.find_recommended_more:
                // Unlike the two search entries, this one switches tabs without checking the login
                // flag.
                subFragmentListener.switchTab(TAB_RECOMMENDED);
                break;
        }
    }
}
