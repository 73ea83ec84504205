/*
 * Shows a scrolling list of popular poem recordings, topped by an auto-scrolling banner pager,
 * with rows paged in from the local database twenty at a time. Cached rows appear first. A worker
 * thread then fetches a remote config, stores poems, a star list and banners in the database, and
 * posts message codes to MyHandler, which rebuilds the rows and the banner on the main thread.
 * Owner, like and comment data arrive later: lookups receive the handler, whose cases 6, 4 and 8
 * fold replies into the rows, and comment counts come from a Retrofit callback. Replies find their
 * rows by index in poems or by record keys cut from each mp3Url, so poems, recordKeys and
 * userInfos must stay in the same row order.
 */
package me.calveren.poems.app.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.calveren.poems.app.HotPoemWebActivity;
import me.calveren.poems.app.MyApplication;
import me.calveren.poems.app.R;
import me.calveren.poems.app.TestHome;
import me.calveren.poems.app.UserHelper;
import me.calveren.poems.app.activity.FriendsPageActivity;
import me.calveren.poems.app.adapter.SquareHotAdapter;
import me.calveren.poems.app.database.DBManager;
import me.calveren.poems.app.entity.UserInfo;
import me.calveren.poems.app.model.RecordIdArray;
import me.calveren.poems.app.network.RetroHelper;
import me.calveren.poems.app.network.wrapper.CommentCountWrap;
import me.calveren.poems.app.utils.HttpUtils;
import me.calveren.poems.app.utils.MyUtils;
import me.calveren.poems.app.widget.MySwipeRefresh;
import me.calveren.poems.app.widget.mViewPager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Built through newInstance, which stores the position and viewer id as arguments so they survive
 * re-creation. onCreate must run before any load, because it creates the handler that every worker
 * and lookup reports to.
 */
public class SquareFragment extends Fragment {

	/**
	 * Argument key shared by newInstance and onCreate; the viewer id uses the literal key userId
	 * in both places.
	 */
	private static final String positionKey = "position";
	private int position;
    private List<Map<String,Object>> bannerData;
	/**
	 * Created in onCreate on the main thread, so every posted message runs there; worker threads
	 * reach views only through it.
	 */
	MyHandler handler;
	// The banner's self-repeating scroll; each banner update replaces it.
	Runnable scrollRunnable;
    /**
     * Null until onViewCreated builds it, and it stays null when the first load is deferred to
     * message 250; case 251 releases it and replaces it.
     */
    SquareHotAdapter hotAdapter;
	/**
	 * Lives inside headerView, so the banner scrolls away with the first list rows.
	 */
	mViewPager bannerPager;
    private  RelativeLayout headerView;
    private  RelativeLayout hotPoemsLayout;
    private PagerAdapter bannerAdapter;
    ListView poemListView;
    View footerView;
    /**
     * Footer children toggled by loadMorePoems: this one shows while rows remain beyond the
     * adapter's count, and noMoreText shows once every row is on the list.
     */
    LinearLayout loadingNoticeLayout;
    TextView noMoreText;
    /**
     * Notice header added when no poems are stored; headerAdded keeps it from being added twice,
     * and case 78 removes it once poems arrive.
     */
    private View noticeView;
    private Boolean headerAdded = false;
    /**
     * Rows read from the bundled poem resource by loadPoemJson and handed to each new adapter;
     * stays null if that resource cannot be parsed.
     */
    private JSONArray poemRows;
    private boolean initialized=false;

    /**
     * Rows per page, set to 20 in onViewCreated; totalCount caches poems.size() so paging can
     * clamp its end index.
     */
    int pageSize;
    int totalCount;
    Animation fadeInAnimation;
    MySwipeRefresh swipeRefresh;
    boolean refreshing=false;
    /**
     * Set by onScroll when the last list item, footer included, is on screen; the scroll-idle
     * handler loads more only while it holds.
     */
    boolean atBottom;

    private static final int smallLimit = 100;
    private static final int largeLimit = 200;
    private ConnectivityManager connectivityManager;
    /**
     * Every stored hot poem, one map per row, with string fields from the database plus owner,
     * like and comment fields added later; replies locate rows by their index in this list.
     */
    List<Map<String,String>> poems;
    /**
     * The shown prefix of poems, usually a subList view over the first pageSize rows, so writes to
     * poems at those indexes appear in the adapter after notifyDataSetChanged.
     */
    private List<Map<String,String>> visiblePoems;
    /**
     * Record keys of the latest batch sent to getRecordsInfo; rebuilt for each page, so after a
     * load-more it covers only the newly shown rows.
     */
    JSONArray poemKeys = new JSONArray();
    /**
     * Owner ids collected by case 6 and passed on to getUserInfoList.
     */
    private JSONArray userIds = new JSONArray();
    /**
     * Row index that case 303 writes the new like count and flag into.
     */
    private int likePosition;
    private GestureDetector gestureDetector;
    private boolean pending;
    /**
     * Id of the viewing user from the arguments, passed with every lookup and to the adapter.
     */
    String userId;
    /**
     * Record keys for all poems in list order; case 8 and the comment-count callback use position
     * j here as the row index in poems.
     */
    JSONArray recordKeys = new JSONArray();
    /**
     * One entry per requested record key: its userName field holds the key, and its avatar field
     * receives the owner's user id in case 6, which case 4 then copies into poems at the same
     * index.
     */
    List<UserInfo> userInfos = new ArrayList<UserInfo>();

    /**
     * Packs both values into the arguments bundle rather than constructor fields, so the system
     * can rebuild the fragment with them.
     */
    public static SquareFragment newInstance(int position, String uid) {

        SquareFragment f = new SquareFragment();
        Bundle b = new Bundle();
        b.putInt(positionKey, position);
        b.putString("userId", uid);
        f.setArguments(b);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() returns null unless arguments were set, so the fragment must be created
        // through newInstance.
        position = getArguments().getInt(positionKey);
        userId = getArguments().getString("userId");
        // The handler must exist before onViewCreated and any worker thread, since both post to it
        // straight away.
        handler = new MyHandler();
        connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The adapter is absent when the first load was deferred to message 250, and the null
        // check covers that path; stopPlayer halts the adapter's playback when the page leaves
        // view.
        if( hotAdapter != null) {
            hotAdapter.stopPlayer();
        }
    }

    /**
     * Posts the record ids to the comment service and writes each returned count into poems as
     * commentNum, pairing the i-th count with the i-th row; that pairing holds only while
     * recordIds was built from poems in the same order as recordKeys.
     */
    private void loadCommentCounts(final RecordIdArray recordIdArray) {
        RetroHelper.createCommentModule("http://www.service.example:8001").getCommentCounts(recordIdArray, new Callback() {
            @Override
            public void success(Object o, Response response) {
                updateCommentCounts((CommentCountWrap)o, response);
            }

            public void updateCommentCounts(CommentCountWrap wrap, Response response) {
                // Only head code 200 updates rows. Any other code leaves the earlier counts, and
                // so does a transport error, because the failure callback does nothing.
                if(wrap.getHead().getCode() == 200) {
                    for(int i = 0; i < recordKeys.length(); i++) {
                        poems.get(i).put("commentNum", String.valueOf(wrap.getData().get(i)));
                    }
                    hotAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void failure(RetrofitError error) {

            }
        });
    }

    /**
     * Fetches the remote config on a new thread, since network calls cannot run on the main
     * thread, and stores each section in the database; only the first element of rows is read. Any
     * exception, such as an empty rows array or a missing field, ends the run silently, and later
     * sections of the same response are not stored.
     */
    public void loadHotPoems() {
        new Thread(){
            public void run(){
                try {
                    JSONObject templateData;
                    String data = HttpUtils.httpGet( "http://jupiter.sample-api.example/config/_design/config/_view/poemsforchild");
                    templateData = new JSONObject(data);
                    JSONArray rows = templateData.getJSONArray("rows");
                    templateData = rows.getJSONObject(0);
                    JSONObject value = templateData.getJSONObject("value");
                    if(value != null){

                        // The menu action is stored, and the returned flag is not acted on.
                        if(value.has("menu_hot_poem")) {
                            JSONObject action = value.getJSONObject("menu_hot_poem");
                            if(MyApplication.dbManager.updateHotPoemAction(action.getString("click_action"), action.getString("link_url"), action.getString("start_time"), action.getString("end_time"))){
                           }
                        }
                        // Saved poems trigger message 78 so the list is rebuilt on the main
                        // thread; a failed save posts 88, which shows a toast instead.
                        if(value.has("hot_records")) {
                            JSONArray poemList = value.getJSONArray("hot_records");
                            if(saveHotPoems(poemList)) {//保存数据
                                handler.obtainMessage(78, "hot_records").sendToTarget();
                            }  else {
                                handler.obtainMessage(88).sendToTarget();
                            }
                        }

                        // The raw star list is cached in config, then MyApplication.authorList is
                        // rebuilt in place from each entry's user_id; a malformed entry leaves the
                        // list partly filled, because it was cleared first.
                        if(value.has("star_list")){
                            MyApplication.dbManager.replaceConfig("star_list", "star_list", value.getString("star_list"));
                            JSONArray star_list = new JSONArray(value.getString("star_list"));
                            MyApplication.authorList.clear();
                            for(int i = 0; i < star_list.length(); i++) {
                                JSONObject tempObj = star_list.getJSONObject(i);
                                MyApplication.authorList.add(tempObj.getString("user_id"));
                            }
                        }
                        // Banners come from the key bottom_banner, then bottom_banner1,
                        // bottom_banner2 and so on until the first missing number. With
                        // bottom_banner, bottom_banner1 and bottom_banner3 present, the scan stops
                        // at 2 and the third is never read.
                        JSONArray bannerList = new JSONArray();
                        if(value.has("bottom_banner")) {
                            JSONObject banner = value.getJSONObject("bottom_banner");
                            bannerList.put(banner);
                            int bannerNum = 1;
                            while (value.has("bottom_banner"+bannerNum)){
                                bannerList.put(value.getJSONObject("bottom_banner"+bannerNum));
                                bannerNum++;
                            }
                            // Active banners are sent only after a successful save, and
                            // sendActiveBanners reads them back from the database rather than from
                            // bannerList.
                            if(saveBanners(bannerList))
                            sendActiveBanners();
                          }
                    }
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();

    }

    /**
     * Converts each config entry to a string map and replaces the stored hot poems in one call.
     * The local list shadows the poems field, so the shown rows change only when message 78
     * re-reads the database. Every field but author is required: one missing field throws before
     * the database is touched.
     */
    public boolean saveHotPoems(JSONArray poemList) throws JSONException {
        List<Map<String,String>> poems = new ArrayList<Map<String, String>>();

        for(int i=0;i<poemList.length();i++){
            JSONObject poemObj = poemList.getJSONObject(i);
            Map<String,String> poemMap = new HashMap<String, String>();
            poemMap.put("name",poemObj.getString("name"));
            if(poemObj.has("author")) {
                poemMap.put("author", poemObj.getString("author"));
            }else {
                poemMap.put("author","");
            }
            poemMap.put("intro", poemObj.getString("intro"));
            poemMap.put("linkUrl",poemObj.getString("link_url"));
            poemMap.put("mp3Url",poemObj.getString("mp3_url"));
            poemMap.put("contentId",poemObj.getString("content_id"));
            poems.add(poemMap);
        }
        return MyApplication.dbManager.replaceHotPoems(poems);
    }

    /**
     * Downloads each banner image synchronously and stores its bytes with the banner's fields, so
     * this must run off the main thread. If any download fails it returns false before writing,
     * which leaves the earlier banners in place; an empty list also returns false.
     */
    public Boolean saveBanners(JSONArray bannerList) throws JSONException , IOException {
        List<Map<String,Object>> banners = new ArrayList<Map<String, Object>>();
        for(int i=0;i<bannerList.length();i++){
            JSONObject bannerObj = bannerList.getJSONObject(i);
            Map<String,Object> bannerMap = new HashMap<String, Object>();
            bannerMap.put("startTime",bannerObj.getString("start_time"));
            bannerMap.put("endTime",bannerObj.getString("end_time"));
            bannerMap.put("imageUrl",bannerObj.getString("image_url"));
            bannerMap.put("linkUrl",bannerObj.getString("link_url"));
            bannerMap.put("clickAction",bannerObj.getString("click_action"));
            if(bannerObj.has("action_data")) {
                bannerMap.put("action_data",bannerObj.getString("action_data"));
            } else {
                bannerMap.put("action_data","");
            }
            try {
                byte[] imageByte = HttpUtils.downloadBytes(bannerObj.getString("image_url"));
                bannerMap.put("image", imageByte);//保存图片
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            banners.add(bannerMap);
        }
        if(banners.size() > 0) {
            MyApplication.dbManager.replaceBanners(banners);
            return true;
        }
        return false;
    }

    /**
     * Reads the stored banners and keeps those whose start is at or before now and whose end is
     * after now. With start 10:00 and end 12:00, a run at 11:00 keeps the banner and one at
     * exactly 12:00 drops it. A start that fails to parse leaves startTime null, which excludes
     * the banner. When nothing is active no message is posted, so the pager keeps its current
     * banners. It is called from worker and main threads alike, and all view work happens in case
     * 77.
     */
    public void sendActiveBanners() {
        List<Map<String, Object>> banners = MyApplication.dbManager.queryBanners();
        List<Map<String, Object>> activeBanners = new ArrayList<Map<String, Object>>();
        for(int i = 0; i < banners.size(); i ++) {
            String startTimeStr = banners.get(i).get("startTime").toString();
            String endTimeStr = banners.get(i).get("endTime").toString();
            Date now = new Date();
            Date startTime = null;
            Date endTime = null;
            try {
                startTime = MyUtils.parseDate(startTimeStr);
                endTime = MyUtils.parseDate(endTimeStr);
            } catch(ParseException e) {
                e.printStackTrace();
            }
            if(endTimeStr != null && startTime != null && (startTime.before(now) || startTime.equals(now)) && endTime.after(now)){
                activeBanners.add(banners.get(i));
            }
        }
        if(activeBanners.size() > 0) {
            Message msg = handler.obtainMessage(77, activeBanners);
            msg.sendToTarget();
        }
    }

    /**
     * Reads the bundled poem resource as UTF-8 into one string, joining lines with no separator,
     * and keeps its rows array for the adapter; on any failure poemRows stays as it was.
     */
    private void loadPoemJson() {
        try {
            InputStream is = getResources().openRawResource(R.raw.poemjson);
            BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            JSONObject jsonObject = new JSONObject(sb.toString());
            poemRows = jsonObject.getJSONArray("rows");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching, because the fragment manager adds the view to the container
        // itself.
        View v = inflater.inflate(R.layout.fragment_square, container, false);
        return v;
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Replaces the application-wide database manager; every query below and the worker threads
        // use this instance.
        MyApplication.dbManager = new DBManager(getActivity());
        loadPoemJson();


        // On a re-created view, the footer from the previous layout is still held here, so it is
        // detached before the new views are looked up.
        if(footerView != null)
            poemListView.removeFooterView(footerView);

        fadeInAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.abc_fade_in);

        hotPoemsLayout = (RelativeLayout) getActivity().findViewById(R.id.ll_hot_poems_all);
        poemListView = (ListView) getActivity().findViewById(R.id.elv_hot_poems);

        pageSize = 20;

        // The banner header is added before setAdapter, which older ListView versions require for
        // header views.
        headerView = (RelativeLayout)LayoutInflater.from(getActivity()).inflate(R.layout.hot_viewpager, null);
        bannerPager	= (mViewPager) headerView.findViewById(R.id.banner_pager);
        poemListView.addHeaderView(headerView);
        footerView = getActivity().getLayoutInflater().inflate(R.layout.hotpoem_list_footer, null);
        loadingNoticeLayout = (LinearLayout)footerView.findViewById(R.id.loading_notice_layout);
        noMoreText = (TextView)footerView.findViewById(R.id.hotpoems_slice_nomore);
        noticeView = getActivity().getLayoutInflater().inflate(R.layout.hotpoem_list_notice, null);
        bannerPager.setOverScrollMode(View.OVER_SCROLL_NEVER);

        swipeRefresh = (MySwipeRefresh) view.findViewById(R.id.hot_poems_swipe_refresh_layout);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                swipeRefresh.setRefreshing(true);

                // The spinner runs for a fixed 2000 ms on a main-thread Handler. Then, if a
                // network exists, the fetch starts and the stored banners are shown again at once,
                // while fetched ones follow through message 77. The spinner stops whether or not
                // the fetch has finished.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Log.d("swipe", "true");
                        if(isNetworkAvailable()) {
                            refreshing=true;
                            loadHotPoems();
                            sendActiveBanners();
                        }
                        swipeRefresh.setRefreshing(false);
                    }

                }, 2000);
            }
        });

        swipeRefresh.setAnimationCacheEnabled(false);
        swipeRefresh.setColorSchemeResources(R.color.progress_bar_second_green, R.color.progress_bar_second_green, R.color.recordTimer, R.color.blue_hot_poem_close);
        // Poems come from the database first, so the page shows cached rows before any network
        // reply; with 45 rows, the first page is rows 0 to 19.
        poems=MyApplication.dbManager.queryHotPoems();
        visiblePoems = poems;
        totalCount = poems.size();
        if(poems.size() > 0){
            if(poems.size() > pageSize){
                visiblePoems = poems.subList(0,pageSize);
            }
        }else{
            //检查有没有网络
            if(isNetworkAvailable()) {//一次都没取到，要强制取，用handler显示
                // With no stored poems but a network, message 250 starts reloadHotPoems and this
                // method returns early. No adapter, footer or scroll listener is set, and case 251
                // builds them once the fetch ends.
                handler.obtainMessage(250).sendToTarget();
                return;
            } else if(!headerAdded){
                poemListView.addHeaderView(noticeView);
                headerAdded = true;
            }


        }
        // A record key is the mp3Url with two fixed URL prefixes and every slash removed; a URL
        // ending in a/b.mp3 after a prefix yields key ab.mp3. Only visible rows get userInfos
        // entries and are sent for owner lookup.
        poemKeys = new JSONArray();
        for(int i = 0; i < visiblePoems.size(); i++) {
            poemKeys.put(poems.get(i).get("mp3Url").replace("http://poem.sample-api.example/share/", "").replace("http://media.sample-api.example/poem/user_mp3/", "").replace("/",""));
            UserInfo userInfo = new UserInfo();
            userInfo.userName = poems.get(i).get("mp3Url").replace("http://poem.sample-api.example/share/", "").replace("http://media.sample-api.example/poem/user_mp3/", "").replace("/","");
            userInfos.add(userInfo);
        }

        // recordKeys covers every stored poem; recordIds repeats the keys with .mp3 removed, so
        // key ab.mp3 becomes id ab for the comment service.
        recordKeys = new JSONArray();
        List<String> recordIds = new ArrayList<>();
        for(int i = 0; i < poems.size(); i++) {
            recordKeys.put(poems.get(i).get("mp3Url").replace("http://poem.sample-api.example/share/", "").replace("http://media.sample-api.example/poem/user_mp3/", "").replace("/",""));
            recordIds.add(poems.get(i).get("mp3Url").replace("http://poem.sample-api.example/share/", "").replace("http://media.sample-api.example/poem/user_mp3/", "").replace("/","").replace(".mp3", ""));
        }

        // Both lookups receive the handler. Case 6 matches replies to userInfos and case 8 matches
        // them to recordKeys, so both arrays must be complete before these calls.
        UserHelper.getRecordsInfo(getActivity(), userId, poemKeys, handler);
        UserHelper.getRecordInfoList(getActivity(), userId, recordKeys, handler);

        RecordIdArray recordIdArray = new RecordIdArray();
        recordIdArray.setRecord_ids(recordIds);
        loadCommentCounts(recordIdArray);
        // The footer starts hidden and appears only while a load-more is pending.
        poemListView.addFooterView(footerView);
        footerView.setVisibility(View.GONE);

        poemListView.setHeaderDividersEnabled(false);
        poemListView.setFooterDividersEnabled(false);
        // The cached owner data saved by case 4 is applied to visible rows by index, and like
        // fields are reset to 0 until case 8 replies. If the cache has fewer entries than there
        // are visible rows, the lookup throws at the first missing index and later rows get no
        // owner fields: a cache of 15 with 20 rows fills rows 0 to 14.
        Map<String, Object> userInfoMap = MyApplication.dbManager.queryConfig("square", "userinfo");
        if(userInfoMap.size() != 0) {
            try {
                JSONArray userInfoArray = new JSONArray((String)userInfoMap.get("value"));
                for(int i = 0; i < visiblePoems.size(); i++){
                    poems.get(i).put("likeNum","0");
                    poems.get(i).put("isLike", "0");
                    poems.get(i).put("userName",userInfoArray.getJSONObject(i).getString("user_name"));
                    poems.get(i).put("userAvatar", userInfoArray.getJSONObject(i).getString("user_avatar"));
                    poems.get(i).put("user_id",userInfoArray.getJSONObject(i).getString("user_id"));
                }
            }catch (JSONException e) {
                e.printStackTrace();
            }

        } else {
            for(int i = 0; i < visiblePoems.size(); i++){
                poems.get(i).put("likeNum","0");
                poems.get(i).put("isLike", "0");
                poems.get(i).put("userName","");
                poems.get(i).put("userAvatar","");
                poems.get(i).put("user_id","");
            }
        }

        // The adapter shares visiblePoems, so later writes into poems at visible indexes show
        // after notifyDataSetChanged.
        hotAdapter = new SquareHotAdapter(
                getActivity(),getActivity(), poemListView, visiblePoems, poemRows, handler, userId);

        poemListView.setAdapter(hotAdapter);

        hotAdapter.notifyDataSetChanged();

        poemListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(final AbsListView view, int scrollState) {
                // A load-more starts only when scrolling stops at the bottom; the footer fades in
                // first, and the load runs 250 ms later on the handler.
                if ((scrollState == SCROLL_STATE_IDLE) && atBottom) {
                    footerView.startAnimation(fadeInAnimation);
                    footerView.setVisibility(View.VISIBLE);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (loadMorePoems()) {
                                footerView.setVisibility(View.GONE);
                            }

                        }
                    }, 250);
                }
            }

            public void onScroll(AbsListView v, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // totalItemCount includes the header and footer views, so the check turns true
                // once the last of them is on screen.
                atBottom = firstVisibleItem + visibleItemCount >= totalItemCount;

            }

            // Grows the shown prefix by one page, clamped to totalCount, then requests owner data
            // only for the new rows. With 45 poems, 20 becomes 40 and 40 becomes 45; at 45 nothing
            // changes, but the no-more text shows. Returns true when the adapter count matches the
            // new end, which hides the footer.
            public boolean loadMorePoems() {
                int current=hotAdapter.getCount();
                int toIndex;
                if(current + pageSize< totalCount) {
                    toIndex = current + pageSize;

                }else {
                    toIndex = totalCount;
                }
                hotAdapter.setItems(poems.subList(0, toIndex));
                hotAdapter.notifyDataSetChanged();

                poemKeys = new JSONArray();
                // userInfos entries are appended here without clearing, so they follow the earlier
                // entries in row order.
                for(int i = current; i < toIndex; i++) {
                    poemKeys.put(poems.get(i).get("mp3Url").replace("http://poem.sample-api.example/share/", "").replace("http://media.sample-api.example/poem/user_mp3/", "").replace("/",""));
                    UserInfo userInfo = new UserInfo();
                    userInfo.userName = poems.get(i).get("mp3Url").replace("http://poem.sample-api.example/share/", "").replace("http://media.sample-api.example/poem/user_mp3/", "").replace("/","");
                    userInfos.add(userInfo);
                }
                UserHelper.getRecordsInfo(getActivity(), userId, poemKeys, handler);


                if (hotAdapter.getCount() < poems.size()) {
                    loadingNoticeLayout.setVisibility(View.VISIBLE);
                    noMoreText.setVisibility(View.GONE);
                } else {
                    loadingNoticeLayout.setVisibility(View.GONE);
                    noMoreText.setVisibility(View.VISIBLE);
                }
                return hotAdapter.getCount() == toIndex;
            }
        });

    }

    @Override
    public void onDestroyView() {
        // release runs before super.onDestroyView, while the list still exists.
        if (hotAdapter != null) hotAdapter.release();
        super.onDestroyView();
        // Pending messages and the banner's scroll would act on the views just destroyed.
        handler.removeCallbacksAndMessages(null);
    }
    /**
     * True only when an active network exists and reports itself available.
     */
    final boolean isNetworkAvailable() {
        return connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isAvailable();
    }

    /**
     * Compares the target with the logged-in user_id stored in the poems preferences. The viewer's
     * own id opens the home screen on its user tab and finishes the current activity; any other id
     * opens that user's friend page with name and picture.
     */
    private void openUserPage(String userId, String userAvatar, String userName) {
        SharedPreferences settings = getActivity().getSharedPreferences("poems", Context.MODE_PRIVATE);
        String loginUser = settings.getString("user_id", "");
        if(loginUser.equals(userId)) {
            Intent intent = new Intent(getActivity(),TestHome.class);
            intent.putExtra("homeFragmentFlag", "home_menu_user");
            getActivity().startActivityForResult(intent, 0);
            getActivity().finish();
        } else {
            Intent intent = new Intent(getActivity(), FriendsPageActivity.class);
            intent.putExtra("user_name", userName);
            intent.putExtra("user_pic", userAvatar);
            intent.putExtra("user_id", userId);
            intent.putExtra("follow_status", false);//先置为false。
            getActivity().startActivityForResult(intent, 0);
        }

    }
    /**
     * Does the same fetch and storage as loadHotPoems, but ignores save results and sends no
     * banner or list messages. Instead the finally block always posts 251, so even a failed fetch
     * rebuilds the page from whatever the database holds.
     */
    public void reloadHotPoems() {
        new Thread(){
            public void run(){
                try {
                    JSONObject templateData;
                    String data = HttpUtils.httpGet( "http://jupiter.sample-api.example/config/_design/config/_view/poemsforchild");
                    templateData = new JSONObject(data);
                    JSONArray rows = templateData.getJSONArray("rows");
                    templateData = rows.getJSONObject(0);
                    JSONObject value = templateData.getJSONObject("value");
                    if(value != null){

                        if(value.has("menu_hot_poem")) {
                            JSONObject action = value.getJSONObject("menu_hot_poem");
                            if(MyApplication.dbManager.updateHotPoemAction(action.getString("click_action"), action.getString("link_url"), action.getString("start_time"), action.getString("end_time"))){
                            }
                        }
                        if(value.has("hot_records")) {
                            JSONArray poemList = value.getJSONArray("hot_records");
                            saveHotPoems(poemList);
                        }

                        if(value.has("star_list")){
                            MyApplication.dbManager.replaceConfig("star_list", "star_list", value.getString("star_list"));
                            JSONArray star_list = new JSONArray(value.getString("star_list"));
                            MyApplication.authorList.clear();
                            for(int i = 0; i < star_list.length(); i++) {
                                JSONObject tempObj = star_list.getJSONObject(i);
                                MyApplication.authorList.add(tempObj.getString("user_id"));
                            }
                        }
                        JSONArray bannerList = new JSONArray();
                        if(value.has("bottom_banner")) {
                            JSONObject banner = value.getJSONObject("bottom_banner");
                            bannerList.put(banner);
                            int bannerNum = 1;
                            while (value.has("bottom_banner"+bannerNum)){
                                bannerList.put(value.getJSONObject("bottom_banner"+bannerNum));
                                bannerNum++;
                            }
                            saveBanners(bannerList);
                        }
                    }
                } catch(Exception e) {
                    e.printStackTrace();
                } finally {
                    handler.obtainMessage(251).sendToTarget();
                }
            }
        }.start();

    }

    /**
     * Every case runs on the main thread and keys on msg.what; the cases that parse replies return
     * early on empty or malformed JSON, leaving the rows unchanged.
     */
    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Replies can come after the page was left; a detached page has nothing to show them on.
            if (getActivity() == null) return;
            switch (msg.what) {

                // Owner details: each userInfos entry within poems copies its owner id, filled by
                // case 6, into user_id, then takes username and avatar from the reply entry whose
                // user_id matches. For example, owner u9 matched by an entry with username x gives
                // that row userName x. All rows' owner fields are then saved as the square
                // userinfo config, which onViewCreated and case 251 read back by index.
                case 4: //完成fetchUserInfos
                    JSONArray userInfoResponse = null;
                    try {
                        userInfoResponse = new JSONArray((String) msg.obj);
                        if(userInfoResponse.length() == 0) {
                            return;
                        } else {
                            for (int i = 0; i < userInfos.size(); i++) {
                                try {
                                    if (i<poems.size()) {
                                        poems.get(i).put("user_id", userInfos.get(i).avatar);
                                        for (int j = 0; j < userInfoResponse.length(); j++) {
                                            JSONObject userVal = userInfoResponse.getJSONObject(j).getJSONObject("value");
                                            if (userVal.getString("user_id").equals(userInfos.get(i).avatar)) {
                                                poems.get(i).put("userName", userVal.getString("username"));
                                                poems.get(i).put("userAvatar", userVal.getString("avatar"));
                                            }
                                        }
                                        // The shown prefix is reset on each pass to the adapter's
                                        // current count, or to all poems when fewer than a page
                                        // exist.
                                        if(poems.size() >= pageSize) {
                                            visiblePoems = poems.subList(0,hotAdapter.getCount());
                                        } else {
                                            visiblePoems = poems;
                                        }
                                        hotAdapter.setItems(visiblePoems);
                                    }
                                } catch(Exception e) {
                                    e.printStackTrace();
                                }
                            }

                        }
                        JSONArray  userInfoArray = new JSONArray();

                        for(int i = 0; i < poems.size(); i++) {
                            JSONObject userObj = new JSONObject();
                            userObj.put("user_id", poems.get(i).get("user_id"));
                            userObj.put("user_name", poems.get(i).get("userName"));
                            userObj.put("user_avatar",poems.get(i).get("userAvatar"));
                            userInfoArray.put(userObj);
                        }
                        MyApplication.dbManager.replaceConfig("square", "userinfo", userInfoArray.toString());

                        hotAdapter.notifyDataSetChanged();

                    } catch (JSONException e) {
                        e.printStackTrace();
                        return;
                    }
                    break;
                // Pairs each userInfos entry with the reply whose server_record_id equals its
                // record key and stores that owner's user_id both in the entry's avatar field and
                // in userIds. It then asks for those users' details, which case 4 consumes, so
                // case 4 needs this case to have run first.
                case 6: {
                    JSONArray userIdResponse = null;
                    try {
                        userIdResponse = new JSONArray((String) msg.obj);
                        userIds = new JSONArray();
                        for (int i = 0; i < userInfos.size(); i++) {
                            for (int j = 0; j < userIdResponse.length(); j++) {
                                JSONObject userIdVal = userIdResponse.getJSONObject(j).getJSONObject("value");
                                if (userInfos.get(i).userName.equals(userIdVal.getString("server_record_id"))) {
                                    userIds.put(userIdVal.getString("user_id"));
                                    userInfos.get(i).avatar = userIdVal.getString("user_id");
                                }
                            }
                        }
                        UserHelper.getUserInfoList(getActivity(), userId, userIds, handler);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return;
                    }
                }
                    break;

                // Like states: each reply entry's key is compared with every record key, and a
                // match sets isLike to 1 or 0 and likeNum to the reply value for the poem at that
                // index. The work grows as replies times rows; 40 replies against 40 rows make
                // 1600 comparisons.
                case 8: //完成fetchLikeStates
                    JSONArray likeStateResponse = null;
                    try {
                        likeStateResponse = new JSONArray((String) msg.obj);
                        if(likeStateResponse.length() == 0) {
                            return;
                        } else {
                            try {
                                for (int i = 0; i < likeStateResponse.length(); i++) {
                                    for (int j = 0; j < recordKeys.length(); j++) {
                                        if(likeStateResponse.getJSONObject(i).getString("key").equals(recordKeys.get(j))) {
                                            if(likeStateResponse.getJSONObject(i).getBoolean("isLiked")) {
                                                poems.get(j).put("isLike","1");
                                            } else {
                                                poems.get(j).put("isLike","0");
                                            }
                                            poems.get(j).put("likeNum", likeStateResponse.getJSONObject(i).getString("value"));
                                        }
                                    }
                                }
                            } catch(Exception e) {
                                e.printStackTrace();
                            }
                            hotAdapter.notifyDataSetChanged();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return;
                    }
                    break;
                // Rebuilds the banner pager from the active banners posted by sendActiveBanners:
                // one scaled ImageView per banner, a row of dots, click handling by action type, a
                // new adapter and a fresh auto-scroll. Any exception ends the rebuild at the point
                // where it was thrown.
                case 77:
                    try {
                        final List<Map<String,Object>> banners = (List<Map<String,Object>>) msg.obj;
                        final Bitmap bitmaps[] = new Bitmap[banners.size()];
                        final ImageView[] views = new ImageView[bitmaps.length];
                        final ImageView[] dots=new ImageView[views.length];

                        //建立imageView
                        try {
                            for (int i=0;i<bitmaps.length;i++) {
                                byte[] picData = (byte[]) banners.get(i).get("image");
                                Bitmap pic = BitmapFactory.decodeByteArray(picData, 0, picData.length);
                                bitmaps[i] = pic;
                                Display display = getActivity().getWindowManager().getDefaultDisplay();
                                int displayWidth = display.getWidth();
                                // Each image is scaled to screen width with its aspect kept: a
                                // 540-pixel image on a 1080-pixel display gets scale 2.0, so its
                                // height doubles too.
                                float scale = (float) displayWidth / bitmaps[i].getWidth();
                                Matrix matrix = new Matrix();
                                matrix.postScale(scale, scale);
                                ImageView imageView = new ImageView(getActivity());
                                Bitmap bitmap = Bitmap.createBitmap(bitmaps[i],0,0,bitmaps[i].getWidth(), bitmaps[i].getHeight(),matrix,true);
                                imageView.setImageBitmap(bitmap);
                                views[i] = imageView;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        //设置dot的布局
                        final ViewGroup dotsGroup = (ViewGroup) headerView.findViewById(R.id.dots_group);

                        dotsGroup.removeAllViews();
                        for (int i = 0; i < dots.length; i++) {

                            // Dots are 16 by 16 pixels with 10-pixel side margins; the first
                            // starts white to match page 0, and the rest start grey.
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                    new ViewGroup.LayoutParams(16,16));
                            params.leftMargin = 10;
                            params.rightMargin = 10;

                            dots[i] = new ImageView(getActivity());
                            if (i == 0) {
                                dots[i].setBackgroundResource(R.drawable.white_dot);
                            } else {
                                dots[i].setBackgroundResource(R.drawable.grey_dot);
                            }


                            dotsGroup.addView(dots[i], params);
                            // Captured per view so each listener reads its own banner.
                            final int position = i;
                            views[i].setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Logs an analytics event with the banner index before acting
                                    // on the banner's clickAction.
                                    MobclickAgent.onEvent(getActivity(),"HotPoemBannerClicked", "" + position);
                                    if("web".equals(banners.get(position).get("clickAction").toString())) {
                                        try {
                                            // The link is parsed as an intent URI and sent to
                                            // HotPoemWebActivity, which keeps the parsed data; the
                                            // new-task flag lets it start from this context.
                                            Intent i = Intent.parseUri(banners.get(position).get("linkUrl").toString(), 0);
                                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            i.setClass(getActivity(), HotPoemWebActivity.class);
                                            startActivity(i);
                                        }catch(Exception e) {
                                            e.printStackTrace();
                                        }

                                    } else if("user".equals(banners.get(position).get("clickAction").toString())) {
                                        //打开用户页面
                                        try {
                                            // action_data must hold user_id, user_name and avatar;
                                            // a missing key throws, and the click does nothing.
                                            JSONObject actionObj = new JSONObject(banners.get(position).get("action_data").toString());
                                            String userId = actionObj.get("user_id").toString();
                                            String userName = actionObj.get("user_name").toString();
                                            String userAvatar = actionObj.get("avatar").toString();
                                            openUserPage(userId, userAvatar, userName);
                                        } catch(JSONException e) {
                                            e.printStackTrace();
                                        }

                                    } else if("poem".equals(banners.get(position).get("clickAction").toString())) {
                                        //打开录音
                                        Intent intent = new Intent(getActivity(), TestHome.class);
                                        try {
                                            JSONObject actionObj = new JSONObject(banners.get(position).get("action_data").toString());
                                            int contentId = Integer.parseInt(actionObj.get("content_id").toString());
                                            // Content ids below 102 are shifted down by one before
                                            // being passed on: 5 becomes 4, while 102 and 150 pass
                                            // unchanged. Malformed action_data still starts the
                                            // activity, just without the extras.
                                            int poemContentId = contentId<102 ? contentId -1 : contentId;
                                            intent.putExtra("otherRecord", poemContentId);
                                            intent.putExtra("needBack", true);
                                            intent.putExtra("lock", true);
                                            MyApplication.updateChecked = true;
                                        } catch(JSONException e) {
                                            e.printStackTrace();
                                        }
                                        getActivity().startActivity(intent);
                                    }
                                }
                            });
                        }


                        // Pages are the prebuilt views, added and removed by index;
                        // isViewFromObject compares identity because instantiateItem returns the
                        // view itself.
                        bannerAdapter = new PagerAdapter() {
                            @Override
                            public int getCount() {
                                return bitmaps.length;
                            }
                            @Override
                            public void destroyItem(ViewGroup container, int position, Object object) {
                                container.removeView(views[position]);
                            }
                            @Override
                            public boolean isViewFromObject(View view, Object object) {
                                return view == object;
                            }
                            @Override
                            public Object instantiateItem(ViewGroup container, int position) {
                                container.addView(views[position]);
                                return views[position];
                            }

                        };
                        // The previous scroll is removed first, so two runnables never drive the
                        // pager at once after a banner update.
                        handler.removeCallbacks(scrollRunnable);
                        // Moves back and forth across the pages every 5000 ms, showing page 0 at
                        // once: with three banners the pages run 0, 1, 2, 1, 0, 1 and so on.
                        scrollRunnable = new Runnable() {
                            int i = 0;

                            Boolean reverseFlag = false;
                            @Override
                            public void run() {
                                bannerPager.setCurrentItem(i, true);
                                if(reverseFlag){
                                    i--;
                                    if(i == 0) {
                                        reverseFlag = false;
                                    }
                                } else {
                                    i++;
                                    if(i == banners.size()-1) {
                                        reverseFlag = true;
                                    }
                                }



                                handler.postDelayed(this, 5000);
                            }
                        };
                        handler.post(scrollRunnable);

                        bannerPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                            @Override
                            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                            }

                            @Override
                            public void onPageSelected(int position) {
                                // Only the selected page's dot turns white, which keeps the dots
                                // in step with both swipes and the auto-scroll.
                                for(int i = 0; i<dots.length;i++) {
                                    if(position==i) {
                                        dots[i].setImageResource(R.drawable.white_dot);
                                    } else {
                                        dots[i].setImageResource(R.drawable.grey_dot);
                                    }
                                }

                            }

                            @Override
                            public void onPageScrollStateChanged(int state) {
                            }
                        });
                        bannerPager.setAdapter(bannerAdapter);
                        bannerAdapter.notifyDataSetChanged();
                        bannerPager.setVisibility(View.VISIBLE);
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                case 78: { //load hotpoem list done.
                    // The list and its views change here, on the main thread.
                    poemListView.setVisibility(View.VISIBLE);
                    // poems is refilled in place from the freshly saved rows, then the first page
                    // is taken again.
                    poems.clear();
                    poems.addAll(MyApplication.dbManager.queryHotPoems());
                    //initialize the poemlist
                    if (poemListView.getHeaderViewsCount() > 0) {
                        poemListView.removeHeaderView(noticeView);
                    }


                    totalCount = poems.size();
                    if (poems.size() >= pageSize) {
                        visiblePoems = poems.subList(0, pageSize);
                    } else {
                        visiblePoems = poems;
                    }
                    hotAdapter.setItems(visiblePoems);
                    hotAdapter.notifyDataSetChanged();


                    //行的构造
                    poemKeys = new JSONArray();
                    List<String> recordIds = new ArrayList<>();
                    userInfos.clear();

                    for (int i = 0; i < poems.size(); i++) {
                        poemKeys.put(poems.get(i).get("mp3Url").replace("http://poem.sample-api.example/share/", "").replace("http://media.sample-api.example/poem/user_mp3/", "").replace("/", ""));
                        UserInfo userInfo = new UserInfo();
                        userInfo.userName = poems.get(i).get("mp3Url").replace("http://poem.sample-api.example/share/", "").replace("http://media.sample-api.example/poem/user_mp3/", "").replace("/", "");
                        userInfos.add(userInfo);
                        recordIds.add(poems.get(i).get("mp3Url").replace("http://poem.sample-api.example/share/", "").replace("http://media.sample-api.example/poem/user_mp3/", "").replace("/", "").replace(".mp3", ""));
                    }
                    recordKeys = new JSONArray();
                    for (int i = 0; i < poems.size(); i++) {
                        recordKeys.put(poems.get(i).get("mp3Url").replace("http://poem.sample-api.example/share/", "").replace("http://media.sample-api.example/poem/user_mp3/", "").replace("/", ""));

                    }
                    // Comment counts and both lookups are requested again for the refreshed rows,
                    // and their replies overwrite the new maps.
                    RecordIdArray recordIdArray = new RecordIdArray();
                    recordIdArray.setRecord_ids(recordIds);
                    loadCommentCounts(recordIdArray);
                    UserHelper.getRecordsInfo(getActivity(), userId, poemKeys, handler);
                    UserHelper.getRecordInfoList(getActivity(), userId, recordKeys, handler);
                }
                    break;
                // Returns result code 4 to the calling activity, with the index carried in msg.obj
                // and handlnum 79, then finishes it.
                case 79:
                    Intent intent = new Intent(getActivity(), TestHome.class);
                    Integer index = (Integer) msg.obj;
                    intent.putExtra("index",index);
                    intent.putExtra("handlnum", 79);
                    getActivity().setResult(4, intent);
                    getActivity().finish();
                    break;
                // Tells the user that no new recordings are available yet, after a failed hot-poem
                // save.
                case 88:
                    Toast.makeText(getActivity(), "暂时还没有新的录音哦", Toast.LENGTH_SHORT).show();
                    break;
                // Posted when the first view found no stored poems while a network was available.
                case 250:
                    reloadHotPoems();
                    break;
                // Repeats onViewCreated's list setup after reloadHotPoems finishes. Banners and
                // rows come from the database, lookups and comment counts are sent again, the
                // footer is added, cached owner data is applied, and a new adapter with a new
                // scroll listener replaces any old one.
                case 251:
                    //reload from database only,need update header as well.
                    sendActiveBanners();
                    poems=MyApplication.dbManager.queryHotPoems();
                    visiblePoems = poems;
                    totalCount = poems.size();
                    if(poems.size() > 0){
                        if(poems.size() > pageSize) {
                            visiblePoems = poems.subList(0,pageSize);
                        }
                    }else{ //一个都没取到，显示下拉是否刷新。
                        if(!headerAdded){
                            poemListView.addHeaderView(noticeView);
                            headerAdded = true;
                        }

                    }
                    // userInfos is appended to without clearing, as in onViewCreated.
                    poemKeys = new JSONArray();
                    for(int i = 0; i < visiblePoems.size(); i++) {
                        poemKeys.put(poems.get(i).get("mp3Url").replace("http://poem.sample-api.example/share/", "").replace("http://media.sample-api.example/poem/user_mp3/", "").replace("/",""));
                        UserInfo userInfo = new UserInfo();
                        userInfo.userName = poems.get(i).get("mp3Url").replace("http://poem.sample-api.example/share/", "").replace("http://media.sample-api.example/poem/user_mp3/", "").replace("/","");
                        userInfos.add(userInfo);
                    }

                    recordKeys = new JSONArray();
                    List<String> recordIds = new ArrayList<>();
                    for(int i = 0; i < poems.size(); i++) {
                        recordKeys.put(poems.get(i).get("mp3Url").replace("http://poem.sample-api.example/share/", "").replace("http://media.sample-api.example/poem/user_mp3/", "").replace("/",""));
                        recordIds.add(poems.get(i).get("mp3Url").replace("http://poem.sample-api.example/share/", "").replace("http://media.sample-api.example/poem/user_mp3/", "").replace("/","").replace(".mp3", ""));
                    }
                    UserHelper.getRecordsInfo(getActivity(), userId, poemKeys, handler);
                    UserHelper.getRecordInfoList(getActivity(), userId, recordKeys, handler);
                    RecordIdArray recordIdArray = new RecordIdArray();
                    recordIdArray.setRecord_ids(recordIds);
                    loadCommentCounts(recordIdArray);
                    poemListView.addFooterView(footerView);
                    footerView.setVisibility(View.GONE);

                    poemListView.setHeaderDividersEnabled(false);
                    poemListView.setFooterDividersEnabled(false);
                    Map<String, Object> userInfoMap = MyApplication.dbManager.queryConfig("square", "userinfo");
                    if(userInfoMap.size() != 0) {
                        try {
                            JSONArray userInfoArray = new JSONArray((String)userInfoMap.get("value"));
                            for(int i = 0; i < visiblePoems.size(); i++){
                                poems.get(i).put("likeNum","0");
                                poems.get(i).put("isLike", "0");
                                poems.get(i).put("userName",userInfoArray.getJSONObject(i).getString("user_name"));
                                poems.get(i).put("userAvatar", userInfoArray.getJSONObject(i).getString("user_avatar"));
                                poems.get(i).put("user_id",userInfoArray.getJSONObject(i).getString("user_id"));
                            }
                        }catch (JSONException e) {
                            e.printStackTrace();
                        }

                    } else {
                        for(int i = 0; i < visiblePoems.size(); i++){
                            poems.get(i).put("likeNum","0");
                            poems.get(i).put("isLike", "0");
                            poems.get(i).put("userName","");
                            poems.get(i).put("userAvatar","");
                            poems.get(i).put("user_id","");
                        }
                    }

                    if (hotAdapter != null) hotAdapter.release();
                    hotAdapter = new SquareHotAdapter(
                            getActivity(),getActivity(), poemListView,visiblePoems, poemRows, handler, userId);

                    poemListView.setAdapter(hotAdapter);


                    hotAdapter.notifyDataSetChanged();


                    poemListView.setOnScrollListener(new AbsListView.OnScrollListener() {
                        @Override
                        public void onScrollStateChanged(final AbsListView view, int scrollState) {
                            if ((scrollState == SCROLL_STATE_IDLE) && atBottom) {
                                footerView.startAnimation(fadeInAnimation);
                                footerView.setVisibility(View.VISIBLE);
                                // This listener waits 2000 ms before loading more, longer than the
                                // 250 ms used in onViewCreated.
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (loadMorePoems()) {
                                            footerView.setVisibility(View.GONE);
                                        }

                                    }
                                }, 2000);
                            }
                        }

                        public void onScroll(AbsListView v, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                            atBottom = firstVisibleItem + visibleItemCount >= totalItemCount;

                        }

                        // Same paging rule as the listener in onViewCreated: the end index is
                        // current plus pageSize, clamped to totalCount.
                        public boolean loadMorePoems() {
                            int current=hotAdapter.getCount();
                            int toIndex;
                            if(current + pageSize< totalCount) {
                                toIndex = current + pageSize;

                            }else {
                                toIndex = totalCount;
                            }
                            hotAdapter.setItems(poems.subList(0, toIndex));
                            hotAdapter.notifyDataSetChanged();

                            poemKeys = new JSONArray();
                            for(int i = current; i < toIndex; i++) {
                                poemKeys.put(poems.get(i).get("mp3Url").replace("http://poem.sample-api.example/share/", "").replace("http://media.sample-api.example/poem/user_mp3/", "").replace("/",""));
                                UserInfo userInfo = new UserInfo();
                                userInfo.userName = poems.get(i).get("mp3Url").replace("http://poem.sample-api.example/share/", "").replace("http://media.sample-api.example/poem/user_mp3/", "").replace("/","");
                                userInfos.add(userInfo);
                            }
                            UserHelper.getRecordsInfo(getActivity(), userId, poemKeys, handler);


                            if (hotAdapter.getCount() < poems.size()) {
                                loadingNoticeLayout.setVisibility(View.VISIBLE);
                                noMoreText.setVisibility(View.GONE);
                            } else {
                                loadingNoticeLayout.setVisibility(View.GONE);
                                noMoreText.setVisibility(View.VISIBLE);
                            }
                            return hotAdapter.getCount() == toIndex;
                        }
                    });
                    break;

                case 303:
                    try {
                        // arg1 carries the new like count and arg2 the like flag; both are stored
                        // as strings on the row at likePosition, and a bad index is caught,
                        // leaving the list unchanged.
                        poems.get(likePosition).put("likeNum", ""+msg.arg1);
                        poems.get(likePosition).put("isLike",""+msg.arg2);
                        hotAdapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 304: //完成举报
                    // Confirms that the report was sent.
                    Toast.makeText(getActivity(), "举报已发送", Toast.LENGTH_SHORT).show();
                    break;
            }
        }

    }
}
