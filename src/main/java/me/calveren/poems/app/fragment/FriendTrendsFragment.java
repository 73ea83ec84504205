/*
 * Shows a paged list of friends' recent recordings for the signed-in user, or a prompt to find
 * friends when there is no user id or nothing loads. onResume builds a static Handler that every
 * reply goes through: UserHelper requests deliver record pages, user info and praise counts to it,
 * and it parses them into homeRecords, the list the FriendExpandableAdapter renders. Pages are
 * requested by offset, at 0 on resume or pull-to-refresh and at recordCount when the list is
 * scrolled to its end. The flags isLoading, noMoreData, hasMore and isRefreshing are shared by the
 * listeners and the handler; they decide when another request may start and how its reply is
 * merged.
 */
package me.calveren.poems.app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import me.calveren.poems.app.R;
import me.calveren.poems.app.TestHome;
import me.calveren.poems.app.UserHelper;
import me.calveren.poems.app.activity.FindFriendActivity;
import me.calveren.poems.app.adapter.FriendExpandableAdapter;
import me.calveren.poems.app.adapter.SquareHotAdapter;
import me.calveren.poems.app.entity.HomePageRecord;
import me.calveren.poems.app.widget.AnimatedExpandableListView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendTrendsFragment extends Fragment {
    /**
     * Public and static, so it can be reached without a fragment reference; each signed-in resume
     * replaces it with a new handler, which is also passed to every request made here.
     */
    public static Handler updateHandler;

    /**
     * The list handed to the adapter; the handler clears and appends to it in place, then calls
     * notifyDataSetChanged so the list view redraws.
     */
    ArrayList<HomePageRecord> homeRecords = new ArrayList<>();
    /**
     * After each page this is pointed at homeRecords, so from then on both names refer to one
     * list.
     */
    List<HomePageRecord> records = new ArrayList<>();

    private static int PAGE_SIZE = 3;
    private RelativeLayout emptyLayout;
    private int savedPosition = -1;
    private int savedOffset = -1;
    private Boolean hasLoaded = false;
    private JSONArray userIdArray;
    private SquareHotAdapter squareHotAdapter;
    private List<Map<String, Object>> mapRecords;
    private List<Map<String, String>> stringMapRecords;
    private View placeholderView;
    private int pendingIndex;
    private static final String ARG_POSITION = "position";
    FriendExpandableAdapter friendAdapter;
    /**
     * Set by pull-to-refresh; the next non-empty page clears the old records and ids before its
     * own are appended.
     */
    boolean isRefreshing = false;
    /**
     * True until a non-empty page arrives after start or refresh; an empty reply while it is still
     * true means nothing has loaded, so the find-friend prompt shows instead of the end-of-list
     * footer.
     */
    boolean hasMore = true;
    AnimatedExpandableListView friendListView;
    boolean isLoading;
    boolean isAtBottom;
    RelativeLayout notLoginLayout;
    TextView goToFriendButton;
    View footerView;
    LinearLayout loadingLayout;
    TextView noMoreTextView;
    /**
     * Number of loaded records, used as the offset of the next page request.
     */
    int recordCount;
    SwipeRefreshLayout swipeRefreshLayout;
    String userId;
    Animation fadeInAnimation;
    /**
     * Group whose praise info was last requested; 303 replies are written to the record at this
     * index.
     */
    int clickedGroupPosition;
    /**
     * User ids of the kept records in load order, one per record, so a user info reply lines up
     * with homeRecords by index.
     */
    JSONArray displayedUserIds;
    int totalRecords;
    /**
     * Set by an empty reply; it blocks scroll loads until a pull-to-refresh clears it.
     */
    boolean noMoreData = false;

    public FriendTrendsFragment() {
        displayedUserIds = new JSONArray();
        // Starts true so scroll loads stay blocked until the first reply clears it.
        isLoading = true;
    }

    public static FriendTrendsFragment newInstance(String content) {
        FriendTrendsFragment fragment = new FriendTrendsFragment();

        // The argument bundle is kept by the framework when the fragment is re-created, unlike
        // constructor parameters.
        Bundle args = new Bundle();
        args.putString(ARG_POSITION, content);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Reads the user id from the host activity's intent extras; onResume calls equals on it,
        // so it must be present.
        userId = getActivity().getIntent().getExtras().getString("user_id");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_friendtrends, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Only built in onResume for a signed-in user, so it can be null here.
        if (friendAdapter != null) friendAdapter.release();
    }

    @Override
    public void onResume() {
        super.onResume();

        swipeRefreshLayout = (SwipeRefreshLayout) getActivity().findViewById(R.id.swipe_refresh_layout);
        notLoginLayout = (RelativeLayout) getActivity().findViewById(R.id.not_login);

        // An empty or "none" id is treated as not signed in: the list is hidden and the prompt
        // leads to the find-friend screen.
        if(userId.equals("") || userId.equals("none")) {
            swipeRefreshLayout.setVisibility(View.INVISIBLE);
            notLoginLayout.setVisibility(View.VISIBLE);

            goToFriendButton = (TextView) getActivity().findViewById(R.id.go_to_friend);
            goToFriendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // jump to FindFriendActivity.
                    Intent intent = new Intent(getActivity(), FindFriendActivity.class);
                    startActivity(intent);
                    // Finishing the host removes it from the back stack, so back does not return
                    // here.
                    getActivity().finish();
                }
            });
        }
        else {
            updateHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    // Messages arriving here are told apart by what: 1 is a page of friend
                    // records, 2 means no records came back, 4 carries user info, 79 closes with a
                    // chosen index, and 303 carries a praise update. A reply that comes after the
                    // page was left has no screen to show on.
                    if (getActivity() == null) return;
                    switch (msg.what) {
                        case 1:
                            JSONArray records = null;
                            // Cleared first so that a later scroll to the bottom may start the
                            // next load.
                            isLoading = false;

                            try {
                                records = new JSONArray((String) msg.obj);
                                // Only a non-empty page changes these flags: on refresh it drops
                                // the old records and ids, and in every case it clears hasMore so
                                // later empty replies show the end footer.
                                if (records.length() != 0) {
                                    if (isRefreshing) { //clear origin homeRecords
                                        homeRecords.clear();
                                        displayedUserIds = new JSONArray();

                                        isRefreshing = false;
                                        hasMore = false;
                                    } else if (hasMore) {
                                        hasMore = false;
                                    }
                                }
                            }
                            catch (JSONException e) {
                                e.printStackTrace();
                            }

                            for(int i = 0; i < records.length(); i++){
                                try {
                                    JSONObject jsonObject = (JSONObject)records.get(i);

                                    // Records with a non-null disabled field are skipped, so fewer
                                    // records than the reply holds may be added.
                                    if (jsonObject.isNull("disabled")) {
                                        String poemid = jsonObject.getString("content_id");
                                        String author = jsonObject.getJSONObject("content").getString("author");
                                        String subject = jsonObject.getJSONObject("content").getString("subject");
                                        String server_id = jsonObject.getString("server_record_id");
                                        // A missing or null record name falls back to a fixed
                                        // placeholder text.
                                        String name = jsonObject.isNull("record_name") ? "无名称" : jsonObject.getString("record_name");
                                        String mp3_url = "http://media.sample-api.example/poem/user_mp3/" + jsonObject.getString("server_record_id");
                                        String duration = "";
                                        String timeInMillis = jsonObject.getString("time");
                                        // Duration is optional and stays empty when absent.
                                        if (jsonObject.has("duration")) {
                                            duration = jsonObject.getString("duration");
                                        }
                                        // time is epoch milliseconds sent as a string; it is shown
                                        // as a year-month-day date in the device's default time
                                        // zone, dropping the time of day.
                                        Date date = new Date(Long.parseLong(timeInMillis));
                                        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
                                        String strDate = formatter.format(date);
                                        String share_url = "http://poem.sample-api.example/share/" + jsonObject.getString("server_record_id");

                                        Boolean isHidden = false;
                                        // hide defaults to false when the field is absent or null.
                                        if (!jsonObject.isNull("hide")) {
                                            isHidden = jsonObject.getBoolean("hide");
                                        }

                                        HomePageRecord record = new HomePageRecord(poemid, server_id, name, mp3_url, duration, strDate, "0", share_url, isHidden, author, subject);
                                        record.userId = jsonObject.getString("user_id");

                                        // Added only for kept records, which keeps this array
                                        // aligned by index with homeRecords.
                                        displayedUserIds.put(record.userId);

                                        homeRecords.add(record);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }


                            friendAdapter.notifyDataSetChanged();
                            // Asks for names and avatars of every loaded record, not only this
                            // page; the reply comes back as what 4.
                            UserHelper.getUserInfoList(getActivity(), userId, displayedUserIds, updateHandler);

                            // After this, recordCount equals totalRecords and is the offset the
                            // next loadMore sends.
                            FriendTrendsFragment.this.records = homeRecords;

                            totalRecords = homeRecords.size();
                            recordCount = FriendTrendsFragment.this.records.size();
                            break;
                        case 2:
                            isLoading = false;
                            noMoreData = true;

                            // hasMore still true means no non-empty page has come since start or
                            // refresh, so the prompt replaces an empty list.
                            if (hasMore) {
                                swipeRefreshLayout.setVisibility(View.INVISIBLE);
                                notLoginLayout.setVisibility(View.VISIBLE);

                                goToFriendButton = (TextView) getActivity().findViewById(R.id.go_to_friend);
                                goToFriendButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // jump to FindFriendActivity.
                                        Intent intent = new Intent(getActivity(), FindFriendActivity.class);
                                        startActivity(intent);
                                        getActivity().finish();
                                    }
                                });
                            } else {
                                // Otherwise records are already shown, so the footer swaps its
                                // spinner for a fixed end-of-list message.
                                noMoreTextView.setText("没有更多的好友动态啦");
                                noMoreTextView.setVisibility(View.VISIBLE);
                                loadingLayout.setVisibility(View.GONE);
                                footerView.startAnimation(fadeInAnimation);
                            }
                            break;
                        case 4:
                            // user names and avatars, in the same order as the loaded records
                            try {
                                JSONArray userInfoList = new JSONArray((String)msg.obj);
                                if (userInfoList.length() != 0) {
                                    for (int i = 0; i < userInfoList.length(); i++) {
                                        JSONObject userJO = userInfoList.getJSONObject(i);
                                        JSONObject user = userJO.getJSONObject("value");

                                        try {
                                            // Entry i of the reply is written to record i; an
                                            // index past the end of homeRecords throws and is only
                                            // logged, as is a missing field, which leaves the rest
                                            // of that record unchanged.
                                            homeRecords.get(i).username = user.getString("username");
                                            homeRecords.get(i).avatar = user.getString("avatar");
                                        }
                                        catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    friendAdapter.notifyDataSetChanged();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            break;
                        case 79:
                            // Returns to the caller with result code 4, passing the chosen index
                            // and 79 as extras, then closes the host activity.
                            Intent intent = new Intent(getActivity(), TestHome.class);
                            intent.putExtra("index", (Integer) msg.obj);
                            intent.putExtra("handlnum", 79);
                            getActivity().setResult(4, intent);
                            getActivity().finish();
                            break;
                        case 303:
                            // This updates the group that was expanded last, which is the one
                            // whose detail request produced this message. arg2 == 1 marks the
                            // record as praised.
                            homeRecords.get(clickedGroupPosition).likeCount = ""+msg.arg1;
                            if (msg.arg2 == 1) {
                                homeRecords.get(clickedGroupPosition).liked = true;
                            }
                            else
                                homeRecords.get(clickedGroupPosition).liked = false;
                            friendAdapter.notifyDataSetChanged();
                            break;
                        default:
                            break;
                    }
                }
            };
            // Requests the first page at offset 0; the reply arrives as what 1 or 2.
            UserHelper.getFriendRecentRecord(getActivity(), userId, 0, updateHandler);

            fadeInAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.abc_fade_in);
            friendListView = (AnimatedExpandableListView) getActivity().findViewById(R.id.friend_poems);
            footerView = getActivity().getLayoutInflater().inflate(R.layout.hotpoem_list_footer, null);
            loadingLayout = (LinearLayout) footerView.findViewById(R.id.loading_notice_layout);
            noMoreTextView = (TextView) footerView.findViewById(R.id.hotpoems_slice_nomore);

            friendListView.setHeaderDividersEnabled(false);
            friendListView.setFooterDividersEnabled(false);
            // An adapter from an earlier resume is released before it is replaced.
            if (friendAdapter != null) friendAdapter.release();
            friendAdapter = new FriendExpandableAdapter(getActivity(), homeRecords, userId, friendListView, updateHandler);
            // The footer holds the loading spinner and the end-of-list text; on older platform
            // versions a footer must be added before setAdapter.
            friendListView.addFooterView(footerView);
            friendListView.setAdapter(friendAdapter);
            friendAdapter.notifyDataSetChanged();

            friendListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                @Override
                public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                    if (friendListView.isGroupExpanded(groupPosition)) {
                        friendListView.collapseGroupWithAnimation(groupPosition);
                    } else {
                        friendListView.expandGroupWithAnimation(groupPosition);
                    }
                    // Returning true consumes the click, so the list's own expand without
                    // animation does not also run.
                    return true;
                }
            });
            friendListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
                @Override
                public void onGroupExpand(int groupPosition) {
                    // Each expand requests that record's praise info, and the position is kept so
                    // the 303 reply knows which record to update.
                    UserHelper.getRecordLikeInfo(userId, homeRecords.get(groupPosition).recordId, updateHandler);
                    clickedGroupPosition = groupPosition;
                }
            });

            friendListView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    // More data loads only when the list is at the bottom, scrolling has stopped,
                    // the data is not exhausted, and no request is in flight.
                    if (isAtBottom && (scrollState == SCROLL_STATE_IDLE) && !noMoreData && !isLoading) {
                        isLoading = true;

                        footerView.startAnimation(fadeInAnimation);
                        footerView.setVisibility(View.VISIBLE);

                        // The load starts 2000 ms after the footer appears; the delay is posted on
                        // updateHandler, which was created on the main thread, so the runnable
                        // runs there.
                        updateHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                friendAdapter.notifyDataSetChanged();

                                footerView.startAnimation(fadeInAnimation);
                                footerView.setVisibility(View.VISIBLE);

                                // Reset so a stale bottom flag cannot start another load before
                                // the next scroll event sets it again.
                                isAtBottom = false;
                                loadMore();  //load more slices
                            }
                        }, 2000);
                    }
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    //当前ListView是否滚动到底部
                    if ((firstVisibleItem + visibleItemCount) >= totalItemCount) {
                        isAtBottom = true;
                    } else isAtBottom = false;
                }

                public void loadMore() {
                    // With 6 records loaded, recordCount is 6, so this request asks for records
                    // from offset 6.
                    UserHelper.getFriendRecentRecord(getActivity(), userId, recordCount, updateHandler);
                }
            });

            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    swipeRefreshLayout.setRefreshing(true);

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            swipeRefreshLayout.setRefreshing(false);

                            // These flags let the next non-empty page replace the list and let
                            // scrolling load again; the spinner stops before the request, not when
                            // its reply arrives.
                            isRefreshing = true;
                            hasMore = true;
                            noMoreData = false;

                            UserHelper.getFriendRecentRecord(getActivity(), userId, 0, updateHandler);
                            // Hides the end-of-list text left by an earlier empty reply.
                            noMoreTextView.setVisibility(View.GONE);
                        }
                    }, 2000);
                }
            });

            swipeRefreshLayout.setAnimationCacheEnabled(false);
            swipeRefreshLayout.setColorSchemeResources(R.color.progress_bar_second_green,
                    R.color.progress_bar_second_green,
                    R.color.recordTimer,
                    R.color.blue_hot_poem_close
            );
        }
    }
}
