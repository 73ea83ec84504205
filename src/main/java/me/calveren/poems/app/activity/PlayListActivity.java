/*
 * Shows the recordings of one poem for a user and returns the tapped recording to the screen that
 * opened it. onCreate reads user_id and content_id, sets up a main-thread Handler and starts the
 * first request; each handler case merges its reply into the shared records list and most cases
 * start the next request. The chain runs from own records (99) to the hot list (2), then friend
 * records (3), then a user list (4) that fills names and avatars. Each group begins with an empty
 * header row, and after each load a pass over records styles the rows that open and close each run
 * of one user's recordings. Pull-to-refresh and the error view both restart the chain from the
 * user's own records.
 */
package me.calveren.poems.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Map;

import me.calveren.poems.app.MyApplication;
import me.calveren.poems.app.R;
import me.calveren.poems.app.RecordInfo;
import me.calveren.poems.app.TestHome;
import me.calveren.poems.app.UserHelper;
import me.calveren.poems.app.adapter.PlayListAdapter;
import me.calveren.poems.app.entity.HomePageRecord;
import me.calveren.poems.app.entity.PlayRecord;
import me.calveren.poems.app.model.PoemObject;
import me.calveren.poems.app.model.RecordObject;
import me.calveren.poems.app.utils.JsonAPIHelper;
import me.calveren.poems.app.utils.MyUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 此处查找用户录音列表，点击列表播放当前选中文件
 */
public class PlayListActivity extends Activity{

	@InjectView(R.id.person_back) ImageView back;//返回按钮
	@InjectView(R.id.no_netwrok) RelativeLayout layError;//请求失败的提示控件
	/**
	 * Overlay shown while requests run; the handler fades it out once an error or the user list
	 * arrives.
	 */
	@InjectView(R.id.loading_lay) RelativeLayout layLoading;
	/**
	 * Its drawable must be an AnimationDrawable, because onCreate casts it and starts the
	 * animation.
	 */
	@InjectView(R.id.loading_pic) ImageView loadingPic;

	SwipeRefreshLayout swipeRefresh;

	/**
	 * Rows the adapter shows. loadRecords puts a header placeholder at index 0, and its sorting
	 * and styling leave that row in place.
	 */
	ArrayList<PlayRecord> records = new ArrayList<PlayRecord>();
	private ArrayList<HomePageRecord> homePageRecords = new ArrayList<HomePageRecord>();
	private ArrayList<HomePageRecord> homePageRecordsBuffer = new ArrayList<HomePageRecord>();
	private ArrayList<HomePageRecord> homePageRecordsBackup = new ArrayList<HomePageRecord>();

	PlayListAdapter adapter;
	/**
	 * Created in onCreate, so it runs on the main thread's looper; every UserHelper request in
	 * this class reports back through it.
	 */
	Handler handler;

	/**
	 * contentId is kept as a decimal string and compared as text with server content ids, so it
	 * must hold the shifted value set in onCreate.
	 */
	String userId,contentId;
	ListView playListView;

	Animation fadeOutAnim;

	@OnClick(R.id.person_back)
	public void closeThis(){
		finish();
	}
	@OnClick(R.id.no_netwrok)
	void retryGetData(){
		// records is not cleared here; loadRecords clears it when the own-records reply arrives.
		layError.setVisibility(View.GONE);
		layLoading.setVisibility(View.VISIBLE);
		UserHelper.getRecords(this, userId, handler);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_play_list);

		ButterKnife.inject(this);
		Intent intent = getIntent();
		// getExtras must not be null, so the activity has to be started with both extras.
		userId = intent.getExtras().getString("user_id");
		contentId =	intent.getExtras().getInt("content_id")+"";
		// Ids below 101 are shifted up by one: content_id 5 becomes "6", 100 becomes "101", and
		// 150 stays "150". syncRecordsFromCache and onLoadResult depend on this shifted value.
		if(Integer.parseInt(contentId) < 101){
			contentId = (Integer.parseInt(contentId)+1)+"";
		}

		// The loading drawable animates until the overlay is hidden, and the fade-out animation is
		// loaded once and reused by every case that hides it.
		AnimationDrawable loadingAnimation = (AnimationDrawable) loadingPic.getDrawable();
		loadingAnimation.start();
		fadeOutAnim = AnimationUtils.loadAnimation(this, R.anim.abc_fade_out);

		handler = new Handler(){
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				Object obj = null;
				switch (msg.what) {
				case 1:
					// A failed request hides the overlay and shows the error view; tapping that
					// view calls retryGetData.
					layLoading.startAnimation(fadeOutAnim);
					layLoading.setVisibility(View.GONE);
					layError.setVisibility(View.VISIBLE);
					break;
				case 99:
					//将获取到的我的录音列表添加，再执行好友录音的请求
					obj = msg.obj;
					// Index 0 rebuilds the list from the user's own records, and the hot-list
					// request is sent only after that, so those rows are appended below.
					loadRecords(obj, 0);
					UserHelper.getHotRecordList(PlayListActivity.this, userId, handler);
					break;
				case 2:
					//添加发现好友时的录音列表数据
					obj = msg.obj;
					onLoadResult(obj);
					break;
				case 3:
					//加载好友录音时的数据
					obj = msg.obj;
					// Index 1 appends friend records without clearing. userIds now holds the user
					// ids collected by the loads so far, and getUserInfoList receives all of them.
					loadRecords(obj, 1);
					UserHelper.getUserInfoList(PlayListActivity.this,userId,userIds,handler);
					break;
				case 4:
					String bodyres = (String)msg.obj;
					try {
						JSONArray userList = new JSONArray(bodyres);
						if(userList.length() != 0){
							// Each record is checked against every user in the reply by user_id,
							// so the cost is records times users. A match overwrites userName and
							// avatar, and a failure reading either field is caught per record, so
							// the other records still update.
							for(int i = 0;i< records.size();i++){
								for(int j = 0;j<userList.length();j++){
									JSONObject user = userList.getJSONObject(j);
									JSONObject userInfo = user.getJSONObject("value");
									String serverUserId = userInfo.getString("user_id");
									if(records.get(i).userId.equals(serverUserId)){
										try{
											records.get(i).userName = userInfo.getString("username");
											records.get(i).avatar = userInfo.getString("avatar");
										}catch(Exception e){
											e.printStackTrace();
										}
									}
								}
							}
							// The list is refreshed only when the array is non-empty. An empty
							// array or a parse error leaves the rows unchanged, but the overlay
							// below is still hidden.
							adapter.notifyDataSetChanged();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if(layLoading.getVisibility() == View.VISIBLE ){
						layLoading.startAnimation(fadeOutAnim);
						layLoading.setVisibility(View.GONE);
					}
					break;
				default:
					break;
				}
			}
		};
		// The adapter is created below, and reply handling uses it, so replies must arrive as
		// queued messages handled after onCreate returns.
		UserHelper.getRecords(this, userId,handler);

		playListView = (ListView) findViewById(R.id.play_user_list);
		//初始化适配器并设置到ListView中
		adapter = new PlayListAdapter(this,this, records);
		playListView.setAdapter(adapter);

		/**
		 * 播放录音——将选中的录音返回首页播放。
		 */
		playListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
				// Only records whose tag holds the empty-string literal are returned. arg2 indexes
				// records directly, so the ListView must have no header views. The record's fields
				// go into a result intent with code 3, and the activity closes so the opening
				// screen can play the record.
				if(records.get(arg2).tag == ""){
					Intent intent = new Intent(PlayListActivity.this,TestHome.class);
					intent.putExtra("record_id", records.get(arg2).recordId);
					intent.putExtra("shared_path", records.get(arg2).shareUrl);
					intent.putExtra("record_path", records.get(arg2).recordPath);
					intent.putExtra("record_name", records.get(arg2).recordName);
					intent.putExtra("userAvatar", records.get(arg2).avatar);
					intent.putExtra("userName", records.get(arg2).userName);
					intent.putExtra("userId", records.get(arg2).userId);
					intent.putExtra("isLocal", records.get(arg2).isLocal);
					setResult(3,intent);
					finish();
				}

			}
		});

		swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
		swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// With a network, the spinner shows for 2000 ms, then records is cleared and the
				// chain restarts from getRecords. Without one, the spinner stops at once and a
				// toast is shown.
				if(MyUtils.isNetworkAvailable(PlayListActivity.this)) {
					swipeRefresh.setRefreshing(true);
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							swipeRefresh.setRefreshing(false);
							// From here the list stays empty until the own-records reply arrives;
							// if that request fails, the error view is shown instead.
							records.clear();
							layError.setVisibility(View.GONE);
							UserHelper.getRecords(PlayListActivity.this, userId, handler);
						}
					}, 2000);

				} else {
					swipeRefresh.setRefreshing(false);
					Toast.makeText(PlayListActivity.this, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
				}
			}
		});
		swipeRefresh.setAnimationCacheEnabled(false);
		swipeRefresh.setColorSchemeResources(R.color.progress_bar_second_green,
				R.color.progress_bar_second_green,
				R.color.recordTimer,
				R.color.blue_hot_poem_close);


	}

	/**
	 * Gets the user id of each record the loaders add, duplicates included, and is passed whole to
	 * getUserInfoList.
	 */
	JSONArray userIds = new JSONArray();
	private JSONArray pendingUserIds = new JSONArray();

	//加载我的录音
	final void loadRecords(Object object , int index){
		// Turns a JSON array string into PlayRecords for the current contentId. Index 0 means the
		// user's own records: each item is wrapped in a value object, the list is cleared first,
		// and cached local recordings are merged in and sorted. Any other index appends friend
		// records in server order.
		JSONArray result = null;
		if(index == 0){
			records.clear();
		}
		try {
			result = new JSONArray((String)object);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if(result.length() != 0){
			String userIdTemp = "";
			int count = 0;//同一用户未命名作品的计数
			// The loop runs one pass past the array length. Pass 0 adds the group's header row
			// (mine or friend), and pass i reads item i-1, so an array of 3 items gives 4 passes.
			for(int i = 0 ; i<=result.length(); i++){
				try {
					if(i == 0){//默认我的推荐一个子项中数据为空
						if(index == 0){
							PlayRecord record  = new PlayRecord("" , "", "" , "" , "", "", "", "", true, "", "mine");
							records.add(record);
						}else{
							PlayRecord record  = new PlayRecord("" , "", "" , "" , "", "", "", "", true, "", "friend");//好友录音上面也要有一行
							records.add(record);
						}
					}else {
						JSONObject temp = (JSONObject)result.get(i-1);
						if(index == 0){
							temp = temp.getJSONObject("value");//自己的录音外层有value节点
						}
						// Items of other poems, and items with any non-null disabled value, are
						// dropped. Because the comparison uses the shifted contentId, server
						// content 6 matches an activity opened with content_id 5.
						if(!(temp.getInt("content_id")+"").equals(contentId)) continue;//内容id不同跳过本次循环
						if(!temp.isNull("disabled"))continue;//草稿不展示，废弃不展示
						String bcontentId =  temp.getInt("content_id")+"";
						String serverRecordId = temp.getString("server_record_id");
						//朗读者作品名称
						String userName = "";
						if(temp.isNull("record_name")) userName = "";
						else userName = temp.getString("record_name");
						//mp3地址
						String recordPath = "http://media.sample-api.example/poem/user_mp3/"+temp.getString("server_record_id");
						//录音时间
						String timeStr = "0";
						// time is in epoch milliseconds and is shown as yyyy-MM-dd in the device's
						// default time zone. A record without time counts as time 0, as in the
						// default list.
						if(temp.has("time")) timeStr = temp.getLong("time") + "";
						final Date date = new Date(Long.parseLong(timeStr));
						SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
						String dateString = format.format(date);
						//获取录音时长
						String lengthTemp = "";
						if(temp.has("platform")){
							String platform = temp.getString("platform");
							// Every ".0" is stripped before the integer parse. The length is then
							// divided by 900 for iOS and by 3000 otherwise, using integer
							// division: "27000.0" from Android gives 9. Items without platform get
							// an empty duration.
							lengthTemp = temp.getString("length").replace(".0", "");
							if(platform.equals("iOS")){
								lengthTemp = (Integer.parseInt(lengthTemp)/900)+"";
							}else{
								lengthTemp = (Integer.parseInt(lengthTemp)/3000)+"";
							}
						}else lengthTemp = "";
						String shareUrl = "http://poem.sample-api.example/share/" + temp.getString("server_record_id");
						Boolean isHidden = false;

						if(!(temp.isNull("hide"))){//默认为false
							if(temp.getBoolean("hide")) isHidden =  true;
							else isHidden = false;
						}
						String tag = "";
						if(index == 0){
							tag = "我的录音";
						}else{
							tag = "好友录音";
						}

						String userId = temp.getString("user_id");
						//如果名称为空自动填充数据，以**作品1，**作品2的格式填充

						if(userName == ""){
							if(!userId.equals(userIdTemp)){//如果记录的作者发生改变，则计数器重置，作品名称从作品1 重新开始
								count = 1;
								userName = "作品"+count;
								count +=1;
								userIdTemp = userId;
							}else{//如果记录的作者用户没有发生改变，则计数器+1
								userName = "作品"+count;
								count +=1;
								userIdTemp = userId;
							}
						}
						//创建PlayRecord对象，并添加到播放列表中
						PlayRecord record  = new PlayRecord(userId,bcontentId, serverRecordId,userName,recordPath,dateString, "12", shareUrl, isHidden, tag, "");
						record.duration = lengthTemp;
						userIds.put(userId);
						records.add(record);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}else{
			// An empty array still gets its header row, so each group keeps its heading.
			if(index == 0){
				PlayRecord record  = new PlayRecord("" , "", "" , "" , "", "", "", "", true, "", "mine");
				records.add(record);
			}else{
				PlayRecord record  = new PlayRecord("" , "", "" , "" , "", "", "", "", true, "", "friend");//好友录音上面也要有一行
				records.add(record);
			}
		}
		//如果index==0说明是用户自己的记录，同步自己本地的录音
		if(index == 0){
			// Local recordings are merged before the sort so they are ordered together with the
			// server ones.
			syncRecordsFromCache();
			try {
				// Index 0 is the header and stays in place; the rest is reversed and then sorted
				// by day, newest first. Collections.sort is stable, so records from the same day
				// keep the reversed order. A date that fails to parse compares as the current
				// time.
				Collections.reverse(records.subList(1, records.size()));//添加我的录音
				Collections.sort(records.subList(1, records.size()), new Comparator<Object>() {
					public int compare(Object o1, Object o2) {
						return compareByDate((PlayRecord) o1, (PlayRecord) o2);
					}

					public int compareByDate(PlayRecord a1, PlayRecord a2) {
						Date date1 = new Date(),date2 = new Date();
						SimpleDateFormat simpleformat = new SimpleDateFormat("yyyy-MM-dd");
						try {
							date1 = simpleformat.parse(a1.date);
							date2 = simpleformat.parse(a2.date);
						} catch (ParseException e) {
							e.printStackTrace();
						}
						return date2.compareTo(date1);
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		String lastUserId = "";
		int lastIndex = 0;
		// Each run of equal userId gets style 1 on its first row. When a new run starts, the
		// previous row gets -1 if its run had a single row and 2 if it was longer. For user ids x,
		// y, y, z this gives -1, 1, 2, 1.
		if(records.size() == 1){//如果只有一项，说明没有自己和好友的录音
			records.get(0).setStyle(-1);//没有录音即是全角也是区首
		}else{//用于设置播放列表三种子项样式，全角，区首，区尾
			for(int i = 0 ; i<records.size();i++){
				//如果id与userId不等，则判断i是否大于0，如果是大于0，说明是
				//前面的recorder是区尾，将其styel设为2
				if(!lastUserId.equals(records.get(i).userId)){
					if(i > 0){
						if(lastIndex == i-1){
							records.get(i-1).setStyle(-1);//如果lastIndex = i-1
							records.get(i).setStyle(1);
						}else{
							records.get(i-1).setStyle(2);//如果lastIndex != i-1
							records.get(i).setStyle(1);
						}
						lastUserId = records.get(i).userId;
						lastIndex = i;
					}else{
						lastUserId = records.get(i).userId;
						records.get(i).setStyle(1);
						lastIndex = i;
					}
				}
			}
		}


		adapter.notifyDataSetChanged();
	}

	//加载发现好友数据时获得的数据
	final void onLoadResult(Object object){
		JSONArray result = (JSONArray) object;
		// The shifted content id alone picks the source. Ids above 100 fetch the default list from
		// the server, and its callback appends and styles those rows itself. Lower ids append the
		// cached example record and style the list here.
		if(Integer.parseInt(contentId)>100){//对于item为Default的情况
			loadDefaultPlayList();
		}else{
			//加载缓存中的范例录音
			loadExampleRecords();
			String id = "";
			int lastPosion = 0;
			// This is the same run-styling pass as in loadRecords, now covering the hot header and
			// the example row as well.
			if(records.size() == 1){//如果只有一项，说明没有自己和好友的录音
				records.get(0).setStyle(-1);
			}else{
				for(int i = 0 ; i<records.size();i++){
					if(!id.equals(records.get(i).userId)){
						//如果id与userId不等，则判断i是否大于0，如果是大于0，说明是
						//i-1的位置是一条子项的结尾，将i-1的额Tage设置为FollwingTag
						if(i > 0){
							//判断是否是一条录音的记录的结尾，还是只是用户的第一条及其中间一条的尾
							if(lastPosion == i-1){
								records.get(i-1).setStyle(-1);
								records.get(i).setStyle(1);
							}else{
								records.get(i-1).setStyle(2);
								records.get(i).setStyle(1);
							}
							id = records.get(i).userId;
							lastPosion = i;
						}else{
							id = records.get(i).userId;
							records.get(i).setStyle(1);
							lastPosion = i;
						}

					}
				}
			}
			//刷新适配器
			adapter.notifyDataSetChanged();
			// Next step of the chain: friend recordings for this poem, requested with the shifted
			// contentId.
			UserHelper.getFriendRecByPoem(PlayListActivity.this,userId,contentId,handler);

		}
	}

	//从缓存中同步自己的录音
	private void syncRecordsFromCache(){
		// Reads every cached recording from the local database. It keeps those of this poem that
		// belong to the logged-in user or are stored with user id "none", and appends each as a
		// local record.
		ArrayList<RecordInfo> recordInfoList = (ArrayList<RecordInfo>) MyApplication.dbManager.queryAllRecords();
		//获取记录的id和内容的id
		for(int i = 0 ; i<recordInfoList.size();i++){
			String recordUserId = recordInfoList.get(i).userId + "";
			String recordContentId = recordInfoList.get(i).contentId + "";

			// Cached ids at or below 101 are stored unshifted: cached 5 matches contentId "6",
			// while cached 150 must equal 150 exactly.
			if(Integer.parseInt(recordContentId) > 101){
				// Cached records of another poem are skipped.
				if(Integer.parseInt(recordContentId) != Integer.parseInt(contentId))continue;//如果发生内容不同，跳过本条
			}else{
				if((Integer.parseInt(recordContentId)+1) != Integer.parseInt(contentId))continue;
			}
			String recordRecordId = recordInfoList.get(i).recordId + "";
			String recordTitle = recordInfoList.get(i).recordName;
			String recordPath = recordInfoList.get(i).recordPath;
			String length = recordInfoList.get(i).duration;
			String dateStr = recordInfoList.get(i).date;
			// Slashes become dashes so that the yyyy-MM-dd comparator in loadRecords can parse the
			// date.
			dateStr = dateStr.replace("/", "-");


			String recordCount = i+"";
			String shareUrl = recordInfoList.get(i).shareUrl;//share url
			if(recordUserId.equals("none")){
				//创建PlayRecord对象并添加到播放列表中
				PlayRecord record  = new PlayRecord(recordUserId,recordContentId, recordRecordId,recordTitle,recordPath,dateStr, "0" , shareUrl, true,"","");
				record.isLocal = true;
				record.duration = length;
				// The row carries the activity's user id, whatever user id was cached.
				record.userId = userId;
				// A server row whose share URL equals the share prefix plus this cached share id
				// is removed, so the local copy takes its place instead of appearing twice.
				for(int j  = 0 ; j<records.size();j++){
					if(records.get(j).shareUrl.equals("http://poem.sample-api.example/share/"+record.shareUrl.trim())){
						records.remove(j);
					}
				}
				// The record is appended at the end; loadRecords reverses and sorts the list
				// afterwards.
				records.add(record);
			}else if(recordUserId.equals(MyApplication.userId)){//如果记录用户的ID和登录用户的用户ID匹配到，则添加到播放列表的我的录音中
				//创建PlayRecord对象并添加到播放列表中
				PlayRecord record  = new PlayRecord(recordUserId,recordContentId, recordRecordId,recordTitle,recordPath,dateStr, "0" , shareUrl, true,"","");
				record.isLocal = true;
				record.duration = length;
				record.userId = userId;
				for(int j  = 0 ; j<records.size();j++){
					if(records.get(j).shareUrl.equals("http://poem.sample-api.example/share/"+record.shareUrl.trim())){
						records.remove(j);
					}
				}
				records.add(record);
			}
		}
	}


	//从缓存中加载范例录音
	private void loadExampleRecords() {
		// The example_records config holds a JSON array indexed by content id minus one, so
		// contentId "6" reads element 5. A missing config shows the error view and adds no rows,
		// and a JSON error adds nothing.
		Map<String,Object> local = MyApplication.dbManager.queryConfig("example_records", "example_records");
		if(!local.isEmpty()){
			String arg = local.get("value").toString();
			JSONArray result;

			try {
				JSONObject temp = null;
				result = new JSONArray(arg);
				temp = (JSONObject) result.get(Integer.parseInt(contentId)-1);
				String bcontentId = temp.getString("content_id");
				String serverRecordId = temp.getString("filename");
				String recordName = "默认作品— "+temp.getString("user_name");
				String recordPath = "http://media.sample-api.example/poem/user_mp3/"+temp.getString("filename").trim();
				String timeStr = temp.getString("time");
				final Date date = new Date(Long.parseLong(timeStr));
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
				String dateString = format.format(date);
				String lengthTemp = temp.getString("length");
				String userName = recordName;
				String platform = temp.getString("platform");
				if(platform != ""){
					if(platform.equals("iOS")){
						lengthTemp = (Integer.parseInt(lengthTemp)/900)+"";
					}else{
						lengthTemp = (Integer.parseInt(lengthTemp)/3000)+"";
					}
				}

				String shareUrl = "http://poem.sample-api.example/share/" + temp.getString("filename");
				Boolean isHidden = false;
				String userId = temp.getString("user_id");
				PlayRecord record  = new PlayRecord(userId,bcontentId, serverRecordId,recordName,recordPath,dateString, "0" , shareUrl, isHidden,userName,"");
				record.duration = lengthTemp;
				userIds.put(userId);
				// The hot header row is added before the example row so that the example appears
				// beneath it.
				PlayRecord record1  = new PlayRecord("" , "", "" , "" , "", "", "", "", true, "", "hot");
				records.add(record1);
				records.add(record);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else{
			layError.setVisibility(View.VISIBLE);
		}
	}

	//从服务器加载默认录音列表，并添加“热门范读”栏项
	private void loadDefaultPlayList(){
		// Requests the default recordings for contentId through Retrofit. With no linked records,
		// or on failure, only the hot header row is added. Each of the three outcomes ends by
		// requesting friend recordings, so the chain continues either way.
		RestAdapter restAdapter = new RestAdapter.Builder()
		.setEndpoint("http://www.appservice.example:3005").build();
		restAdapter.create(JsonAPIHelper.Anthology.class)
		.getPlayListDefault(Integer.parseInt(contentId),new Callback(){
			@Override
			public void success(Object playItem, Response response) {
				PoemObject poemObject = (PoemObject) playItem;
				handleResponse(poemObject, response);
			}
			public void handleResponse(PoemObject poemObject, Response response){
				if(poemObject.linked== null){//无录音记录，添加热门范读栏
					PlayRecord record1  = new PlayRecord("" , "", "" , "" , "", "", "", "", true, "", "hot");
					records.add(record1);
					adapter.notifyDataSetChanged();
					UserHelper.getFriendRecByPoem(PlayListActivity.this,userId,contentId,handler);
				}else{//有录音记录
					PlayRecord record1  = new PlayRecord("" , "", "" , "" , "", "", "", "", true, "", "hot");
					records.add(record1);
					for(int i = 0;i<poemObject.linked.records.size();i++){
						RecordObject.Records temp = poemObject.linked.records.get(i);
						String bcontentId = contentId;
						String serverRecordId =temp.server_record_id;
						String recordName =  "默认作品— "+temp.record_name;
						String recordPath = "http://media.sample-api.example/poem/user_mp3/"+temp.server_record_id.trim();
						// time is read as epoch milliseconds and formatted by day in the device's
						// default time zone.
						final Date date = new Date(temp.time);
						SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
						String dateString = format.format(date);
						int lengthTemp = temp.length;
						String userName = "默认作品— "+ temp.record_name;
						if(temp.platform != "" && temp.platform != null){
							if(temp.platform.equals("iOS")){
								lengthTemp = lengthTemp/900;
							}else{
								lengthTemp = lengthTemp/3000;
							}
						}

						String shareUrl = "http://poem.sample-api.example/share/" + temp.server_record_id.trim();
						Boolean isHidden = false;
						String userId = temp.user_id;
						PlayRecord record  = new PlayRecord(userId,bcontentId, serverRecordId,recordName,recordPath,dateString, "0" , shareUrl, isHidden,userName,"");
						record.duration = lengthTemp+"";
						userIds.put(userId);
						records.add(record);
					}
					//根据列表子项的类型设置相应的样式
					String id = "";
					int lastPosion = 0;
					// This is the same run styling as in loadRecords, applied after the default
					// rows are appended.
					if(records.size() == 1){//如果只有一项，说明没有自己和好友的录音
						records.get(0).setStyle(-1);
					}else{
						for(int i = 0 ; i<records.size();i++){
							if(!id.equals(records.get(i).userId)){
								//如果id与userId不等，则判断i是否大于0，如果是大于0，说明是
								//i-1的位置是一条子项的结尾，将i-1的额Tage设置为FollwingTag
								if(i > 0){
									//判断是否是一条录音的记录的结尾，还是只是用户的第一条及其中间一条的尾
									if(lastPosion == i-1){
										records.get(i-1).setStyle(-1);
										records.get(i).setStyle(1);
									}else{
										records.get(i-1).setStyle(2);
										records.get(i).setStyle(1);
									}
									id = records.get(i).userId;
									lastPosion = i;
								}else{
									id = records.get(i).userId;
									records.get(i).setStyle(1);
									lastPosion = i;
								}

							}
						}
					}
					//刷新适配器
					adapter.notifyDataSetChanged();
					UserHelper.getFriendRecByPoem(PlayListActivity.this,userId,contentId,handler);
				}
			}
			@Override
			public void failure(RetrofitError error) {
				PlayRecord record1  = new PlayRecord("" , "", "" , "" , "", "", "", "", true, "", "hot");
				records.add(record1);
				adapter.notifyDataSetChanged();
				UserHelper.getFriendRecByPoem(PlayListActivity.this,userId,contentId,handler);
			}

		});
	}
}
