/*
 * Shows a paged list of friends' poem recordings cached in the local database, asks UserHelper for
 * fresh ones with MyHandler as the reply target, and reloads the list from the database when
 * MyHandler receives SHOW_REFRESH_FINISHED. initViews sets things up in a fixed order: the handler
 * comes first, because the adapter constructor posts progressRunnable to it. It then builds the
 * adapter, the footer and the cached records. When nothing is cached, it also starts a pulsing
 * loading dialog and two timed timeout notices. Scrolling to the bottom widens the visible window
 * one page at a time, and pull-to-refresh sends the first-page request again. Each row can play
 * its recording through one shared MediaPlayer, whose progress a self-reposting runnable draws on
 * the row marked by playingPosition.
 */
package me.calveren.poems.app.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import me.calveren.poems.app.MyApplication;
import me.calveren.poems.app.R;
import me.calveren.poems.app.TestHome;
import me.calveren.poems.app.TestUser;
import me.calveren.poems.app.UserHelper;
import me.calveren.poems.app.activity.CommentActivity;
import me.calveren.poems.app.activity.FindFriendActivity;
import me.calveren.poems.app.activity.FriendsPageActivity;
import me.calveren.poems.app.entity.GoodFriendRecordInfo;
import me.calveren.poems.app.entity.HomePageRecord;
import me.calveren.poems.app.model.Poem;
import me.calveren.poems.app.utils.FindListHelper;
import me.calveren.poems.app.utils.MyAnimate;
import me.calveren.poems.app.utils.MyUtils;
import me.calveren.poems.app.utils.RelativeDateFormat;

/**
 * 朋友圈 的碎片
 */
public class GoodFriendFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * The first notice comes 5 * 1000 = 5000 ms after initViews starts waiting on an empty list.
	 */
	private static final long FIRST_TIMEOUT_MS = 5 * 1000;
	/**
	 * Counted from the same start as the first timeout, so 5000 + 7 * 1000 = 12000 ms, which is
	 * seven seconds after the first notice.
	 */
	private static final long SECOND_TIMEOUT_MS = FIRST_TIMEOUT_MS + 7
			* 1000;

	/**
	 * Read only by isNetworkAvailable and assigned in initViews, so the network check in onResume
	 * depends on the view having been built.
	 */
	private ConnectivityManager connectivityManager;// 管理物理链接状态
	private ProgressDialog loadingDialog;// 读取数据时需要的一个提示对话框
	private MyAdapter adapter;//视图适配器
	ListView listView;
	private SharedPreferences prefs;
	private ImageView addButton;
	/**
	 * The rows the adapter shows, always a subList prefix of allRecords, so it must be rebuilt
	 * whenever allRecords is replaced.
	 */
	List<GoodFriendRecordInfo> visibleRecords = new ArrayList<GoodFriendRecordInfo>();// 显示在用户界面的用户界面记录
	/**
	 * Replaced wholesale from the database in initViews and on SHOW_REFRESH_FINISHED; its size
	 * becomes totalRecordCount.
	 */
	private List<GoodFriendRecordInfo> allRecords = new ArrayList<GoodFriendRecordInfo>();// 全部用户记录

	public static GoodFriendFragment newInstance() {
		return new GoodFriendFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_good_friends,
				container, false);
		listView = ((ListView) rootView.findViewById(R.id.good_friend_listview));
		addButton = ((ImageView) rootView
				.findViewById(R.id.good_friend_add));
		// The list and add button are looked up by hand above; injection runs afterwards on the
		// same root view.
		ButterKnife.inject(this, rootView);
		initViews(rootView);
		return rootView;
	}

	public void initViews(View rootView) {
		// Must be created before MyAdapter, whose constructor posts progressRunnable here; it also
		// receives messages from the timers, the monitor thread and UserHelper.
		handler = new MyHandler();
		// 设置适配器
		adapter = new MyAdapter();
		listView.setAdapter(adapter);
		addButton.setOnClickListener(this);
		// openUserPage reads the same file and key again to tell the signed-in user's own rows
		// apart; an empty string stands for no stored id.
		prefs = getActivity().getSharedPreferences("poems", Context.MODE_PRIVATE);
		userId = prefs.getString("user_id", "");
		// Queued rather than run inline, so the request starts after initViews returns and the
		// main loop takes the message.
		handler.obtainMessage(MSG_INIT_FIRST_PAGE).sendToTarget();
		// 加载缓存的诗词数据
		poems = (ArrayList<Poem>) MyApplication.dbManager.queryPoemsByPublishTime();

		// 设置底部加载更多的view
		footerView = getActivity().getLayoutInflater()
				.inflate(R.layout.loading_more_data_footer, null);
		// The footer holds two alternatives, a loading-more row and an all-shown notice, and
		// loadMore switches between them.
		loadMoreLayout = ((LinearLayout) footerView
				.findViewById(R.id.loading_more_data_notice));
		showAllNoticeView = ((TextView) footerView
				.findViewById(R.id.show_all_notice));
		// Played on the footer each time scrolling settles at the bottom of the list.
		fadeInAnimation = AnimationUtils.loadAnimation(getActivity(),
				R.anim.abc_fade_in);

		// 设置网络提示的view
		notNetView = getActivity().getLayoutInflater().inflate(
				R.layout.goodfriends_list_not_net_notice, null);
		//先不显示好朋友的底部更多
		footerView.setVisibility(View.GONE);
		// Added hidden so the list has the slot ready; the scroll listener shows it only when the
		// user reaches the bottom.
		listView.addFooterView(footerView);

		connectivityManager = ((ConnectivityManager) getActivity()
				.getSystemService(Context.CONNECTIVITY_SERVICE));

		//显示记录
		allRecords = MyApplication.dbManager.queryGoodFriendRecords();
		// Before any network reply, the cache fills at most the first PAGE_SIZE rows.
		updateVisibleRecords();

		// 设置默认提示dialog
		loadingDialog = new ProgressDialog(getActivity());
		loadingDialog.setMessage("正在加载...");

		//维护加载状态
		isLoading = false;
		// An empty cache leaves the user with a blank list, so the dialog, the dot animation and
		// both timeouts start; with cached rows the request runs with no dialog.
		if (visibleRecords.size() == 0) {
			isLoading = true;
			loadingDialog.show();
			startLoadingMonitor();

			// 5秒后提示
			new Timer().schedule(new TimerTask() {
				@Override
				public void run() {
					// Timer threads cannot touch views, so each timer only posts a message and
					// MyHandler acts on it on the main thread.
					handler.obtainMessage(SHOW_FIRST_TIMEOUT).sendToTarget();
				}
			}, FIRST_TIMEOUT_MS);
			// 12秒后提示
			new Timer().schedule(new TimerTask() {
				@Override
				public void run() {
					// Fires at 12000 ms, when the dialog is closed if the list is still empty.
					handler.obtainMessage(SHOW_SECOND_TIMEOUT).sendToTarget();
				}
			}, SECOND_TIMEOUT_MS);
		}

		// 处理“更多”列表显示的监听
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Acts when scrolling stops with the last item in view; the footer fades in and
				// stays for 250 ms before loadMore widens the window.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& isAtListBottom) {
					GoodFriendFragment.this.footerView
							.startAnimation(fadeInAnimation);
					GoodFriendFragment.this.footerView.setVisibility(View.VISIBLE);
					handler.postDelayed(new Runnable() {
						public void run() {
							// The footer is hidden again only when loadMore reports that the
							// adapter reached the size it asked for.
							if (GoodFriendFragment.this.loadMore())
								GoodFriendFragment.this.footerView.setVisibility(View.GONE);
						}
					}, 250L);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// True once the last visible index reaches the item count, which includes the
				// footer; for example, 10 rows plus the footer give 11, and first 5 with 6 visible
				// gives 11 >= 11.
				isAtListBottom = firstVisibleItem + visibleItemCount >= totalItemCount;
			}
		});

		// 设置下拉刷新
		canRefresh = true;
		swipeRefreshLayout = ((SwipeRefreshLayout) rootView
				.findViewById(R.id.good_friend_swipe_refresh_layout));
		swipeRefreshLayout.setAnimationCacheEnabled(false);
		swipeRefreshLayout.setColorSchemeResources(
				R.color.blue_hot_poem_close, R.color.progress_bar_second_green,
				R.color.recordTimer, R.color.blue_hot_poem_close);

		swipeRefreshLayout
				.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

					@Override
					public void onRefresh() {
						// With no network the spinner stops at once and a toast explains why; no
						// request is sent.
						if (MyUtils.isNetworkAvailable(GoodFriendFragment.this.getActivity())) {
							GoodFriendFragment.this.swipeRefreshLayout
									.setRefreshing(true);
							// Blocks a second request while one is pending; only
							// MSG_REFRESH_FINISHED or SHOW_REFRESH_FINISHED set it back to true.
							if (canRefresh) {
								canRefresh = false;
								handler.obtainMessage(MSG_INIT_FIRST_PAGE)
										.sendToTarget();
							}
						} else {
							GoodFriendFragment.this.swipeRefreshLayout
									.setRefreshing(false);
							Toast.makeText(GoodFriendFragment.this.getActivity(),
									getString(R.string.no_network), Toast.LENGTH_SHORT)
									.show();
						}
					}
				});
	}

	/** 是否允许刷新 */
	boolean canRefresh;
	/** 是否处于ListView的底部 */
	boolean isAtListBottom;
	Animation fadeInAnimation;
	/**处理线程的Handler*/
	MyHandler handler;

	/** 处理加载更多 */
	public boolean loadMore() {
		// The target size is the current count plus one page, capped at totalRecordCount; with 25
		// records, 10 shown becomes 20, then 20 becomes 25 because 30 is not below 25.
		int remainDataSize = adapter.getCount();

		int loadMoreToSize = 0;
		if (remainDataSize + PAGE_SIZE < totalRecordCount)
			loadMoreToSize = remainDataSize + PAGE_SIZE;
		else {
			loadMoreToSize = totalRecordCount;
		}

		// A new prefix view of allRecords, so rows already shown keep their positions.
		visibleRecords = allRecords.subList(0, loadMoreToSize);
		adapter.notifyDataSetChanged();
		// While rows are still hidden the loading-more row shows; once all are shown the notice
		// replaces it, and with no rows neither view changes.
		if (adapter.getCount() < allRecords.size()) {
			loadMoreLayout.setVisibility(View.VISIBLE);
			showAllNoticeView.setVisibility(View.GONE);
		} else if (adapter.getCount() > 0) {
			loadMoreLayout.setVisibility(View.GONE);
			showAllNoticeView.setVisibility(View.VISIBLE);
		}
		// Compares the adapter count with the requested size; right after the assignment above
		// these match, so the scroll handler hides the footer.
		return adapter.getCount() == loadMoreToSize;
	}

	/**
	 * 启动加载提示的刷新线程
	 */
	public void startLoadingMonitor() {

		// Each cycle sleeps 500 ms before each step, stepping the dialog through one, two and
		// three dots every two seconds; isLoading is checked only at the top of a cycle, so
		// messages from the rest of a cycle still arrive, and MyHandler ignores them once
		// isLoading is false.
		new Thread() {
			public void run() {
				super.run();
				while (isLoading) {
					try {
						Thread.sleep(500L);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					handler.obtainMessage(SHOW_LOADING_0).sendToTarget();
					try {
						Thread.sleep(500L);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					handler.obtainMessage(SHOW_LOADING_1).sendToTarget();
					try {
						Thread.sleep(500L);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					handler.obtainMessage(SHOW_LOADING_2).sendToTarget();
					try {
						Thread.sleep(500L);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}

		}.start();
	}

	/** 每页的条数 */
	public static final int PAGE_SIZE = 10;
	/**
	 * Set and cleared on the main thread and read by the monitor thread's loop; true while the
	 * first-load dialog should be showing.
	 */
	boolean isLoading;
	/**
	 * The size of allRecords at the last updateVisibleRecords, used by loadMore as the upper bound
	 * of the window.
	 */
	private int totalRecordCount;
	/** 更多按钮 */
	private LinearLayout loadMoreLayout;
	private TextView showAllNoticeView;
	SwipeRefreshLayout swipeRefreshLayout;
	/** 刷新完成 */
	private static final int MSG_REFRESH_FINISHED = 0x00;
	/**初始化第一页*/
	private static final int MSG_INIT_FIRST_PAGE = 0x01;
	/**显示刷新完成*/
	private static final int SHOW_REFRESH_FINISHED = 0x02;
	/**显示加载0*/
	private static final int SHOW_LOADING_0 = 0x0a;
	/**显示加载1*/
	private static final int SHOW_LOADING_1 = 0x0b;
	/**显示加载2*/
	private static final int SHOW_LOADING_2 = 0x0c;
	/**显示第一轮超时*/
	private static final int SHOW_FIRST_TIMEOUT = 0x65;
	/**显示第二轮超时*/
	private static final int SHOW_SECOND_TIMEOUT = 0x66;

	/**
	 * Holds the application's poem row list itself; openPoemDetail searches it first by
	 * "content_id".
	 */
	private List<HashMap<String, Object>> homeRecords = MyApplication.poemRows;
	/**
	 * Filled in initViews from the database in publish-time order, and handed whole to the home
	 * activity when a poem matches.
	 */
	private ArrayList<Poem> poems = new ArrayList<Poem>();
	View notNetView;
	/**脚布局*/
	View footerView;
	/**用户id*/
	String userId;

	/**
	 * <p>
	 * 用户界面处理器
	 * </p>
	 */
	class MyHandler extends Handler {
		private MyHandler() {
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// Every case runs on the main thread; the loading-dot cases act only while isLoading
			// is set, so late monitor messages change nothing.
			switch (msg.what) {
			// Stops the spinner and re-enables pull-to-refresh without reloading the records.
			case MSG_REFRESH_FINISHED:
				if (swipeRefreshLayout != null) {
					swipeRefreshLayout.setRefreshing(false);
					canRefresh = true;
				}
				break;

			case SHOW_FIRST_TIMEOUT:// 显示第一次超时情况
				// Acts only while the first load is empty and pending: it closes the dialog and
				// shows a toast, then pauses 500 ms on the main thread, reopens the dialog and
				// starts a new monitor thread.
				if ((allRecords.size() == 0) && (isLoading)) {
					isLoading = false;
					loadingDialog.cancel();
					Toast.makeText(getActivity(),
							"正在努力刷新,请稍后..", Toast.LENGTH_SHORT)
							.show();
					try {
						Thread.sleep(500L);
						isLoading = true;
						loadingDialog.show();
						startLoadingMonitor();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				break;
			case SHOW_SECOND_TIMEOUT:// 显示第二次超时提示
				// At the second timeout an empty, pending load ends with the dialog closed and the
				// user directed to pull-to-refresh.
				if ((allRecords.size() == 0) && (isLoading)) {
					isLoading = false;
					loadingDialog.cancel();
					Toast.makeText(GoodFriendFragment.this.getActivity(),
							"请尝试下,下拉刷新...", Toast.LENGTH_SHORT)
							.show();
				}
				
				break;
			case MSG_INIT_FIRST_PAGE:// 启动第一次更新
				// UserHelper is given this handler, so its results come back as messages through
				// this switch.
				UserHelper.getGoodFriendRecordsInfo(getActivity(),
						userId, handler);
				break;
			case SHOW_REFRESH_FINISHED:// 完成刷新的显示
				if (swipeRefreshLayout != null) {
					swipeRefreshLayout.setRefreshing(false);
					canRefresh = true;
				}
				// Rereads the database instead of taking data from the message, so the list shows
				// whatever is stored when this message is handled.
				allRecords = MyApplication.dbManager.queryGoodFriendRecords();
				updateVisibleRecords();
				// Clearing isLoading here ends the monitor loop and turns both timeout cases into
				// no-ops.
				isLoading = false;
				loadingDialog.cancel();
				adapter.notifyDataSetChanged();
				break;
			case SHOW_LOADING_0:// 显示loading
				if (isLoading) {
					loadingDialog.setMessage("正在加载.");
					loadingDialog.show();
				}
				break;
			case SHOW_LOADING_1:// 显示loading
				if (isLoading) {
					loadingDialog.setMessage("正在加载..");
					loadingDialog.show();
				}
				break;
			case SHOW_LOADING_2:// 显示loading
				if (isLoading) {
					loadingDialog.setMessage("正在加载...");
					loadingDialog.show();
				}
				break;
			}
		}
	}

	/**更新显示记录的内容*/
	private void updateVisibleRecords() {
		// Stores the total for loadMore and resets the window to one page; for example, 23 records
		// show 10 and 4 records show all 4.
		totalRecordCount = allRecords.size();
		if (allRecords.size() > PAGE_SIZE)
			visibleRecords = allRecords.subList(0, PAGE_SIZE);
		else
			visibleRecords = allRecords.subList(0, allRecords.size());
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so the no-network header is checked again each time the page comes
		// back.
		checkNetworkStatus();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The adapter's player and its progress loop end with the view that built them, and so
		// does the loading state, so that its timers and monitor post nothing for a page that is
		// gone.
		handler.removeCallbacks(progressRunnable);
		mediaPlayer.release();
		isLoading = false;
		loadingDialog.cancel();
	}

	/**
	 *<p> 检查网络情况</p>
	 */
	private void checkNetworkStatus() {
		// The check runs on a worker thread, and only the list changes are posted to the main
		// thread.
		new Thread() {
			public void run() {
				super.run();
				if (!isNetworkAvailable()) {
					// 列表只能在主线程中修改
					handler.post(new Runnable() {
						@Override
						public void run() {
							listView.removeFooterView(footerView);
							// Removing before adding means repeated resumes without a network
							// never stack a second header; the footer is removed so no more row
							// shows offline.
							listView.removeHeaderView(notNetView);
							listView.addHeaderView(notNetView);
						}
					});
				}
			}
		}.start();
	}

	/**
	 * 测试是否有网络
	 * 
	 * @return 是否有网络
	 */
	final boolean isNetworkAvailable() {
		// False when there is no active network or it reports itself unavailable.
		return (this.connectivityManager.getActiveNetworkInfo() != null)
				&& (this.connectivityManager.getActiveNetworkInfo()
						.isAvailable());
	}

	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Opens the friend search screen with request code 0.
		case R.id.good_friend_add:
			Intent intent = new Intent(getActivity(),
					FindFriendActivity.class);
			startActivityForResult(intent, 0);
			break;
		}
		
	}

	/**
	 * 打开诗词详情
	 * @param poemId 诗词id
	 */
	private void openPoemDetail(String poemId) {
		// Compares the poem id as a string with each shared row's "content_id"; on a match the
		// home activity gets "otherRecord" set to that id minus one, loses "circlePoems", and
		// shows a new HomeFragment on the back stack.
		if ((homeRecords != null) && (homeRecords.size() != 0)) {
			for (int i = 0; i < homeRecords.size(); i++) {
				if (poemId.equals("" + homeRecords
						.get(i).get("content_id"))) {
					TestHome home = (TestHome) getActivity();
					home.getIntent().putExtra(
							"otherRecord",
							Integer.parseInt(MyApplication.poemRows
									.get(i).get("content_id").toString()) - 1);
					try {
						home.getIntent().removeExtra("circlePoems");
					} catch (Exception e) {
						e.printStackTrace();
					}
					home.updateMenuIcons("everydaypoem");
					home.homeFragment = new HomeFragment();
					home.currentFragment = home.homeFragment;
					home.currentFragmentTag = "homeFragment";
					home.getSupportFragmentManager()
							.beginTransaction()
							.replace(R.id.fragment_container,
									home.homeFragment)
							.addToBackStack("home_menu_square").commit();

					break;
				}
			}
		} 
		 // This search runs whether or not the first one matched; on a match it passes the whole
		 // cached list with the row's position, removes "otherRecord", and sets "nodate" to false
		 // only for a positive publish time.
		 if ((poems != null) && (poems.size() != 0)) {
			for (int i = 0; i < poems.size(); i++) {
				if (poemId.equals("" + poems.get(i).content_id)) {
					TestHome home = (TestHome) getActivity();
					home.getIntent().putParcelableArrayListExtra("circlePoems",
							poems);
					home.getIntent().putExtra("position", i);
					try {
						home.getIntent().removeExtra("otherRecord");
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (poems.get(i).publish_time > 0L)
						home.getIntent().putExtra("nodate", false);
					home.updateMenuIcons("everydaypoem");
					home.homeFragment = new HomeFragment();
					home.currentFragment = home.homeFragment;
					home.currentFragmentTag = "homeFragment";
					home.getSupportFragmentManager()
							.beginTransaction()
							.replace(R.id.fragment_container,
									home.homeFragment)
							.addToBackStack("home_menu_square").commit();
					break;
				}
			}
		}
	}

	/**
	 * 打开用户信息界面
	 * 
	 * @param user_id  用户id
	 * @param userName 用户名
	 * @param userPic  用户头像
	 */
	private void openUserPage(final String user_id, String userName,
			String userPic) {
		// The signed-in user's own row reopens the home activity on its user menu and finishes
		// this one; any other user opens a profile page with follow_status false.
		if (getActivity().getSharedPreferences("poems", Context.MODE_PRIVATE)
				.getString("user_id", "").equals(user_id)) {
			Intent intent = new Intent(getActivity(),
					TestHome.class);
			intent.putExtra("homeFragmentFlag", "home_menu_user");
			startActivityForResult(intent, 0);
			getActivity().finish();
		} else {
			Intent intent = new Intent(getActivity(),
					FriendsPageActivity.class);
			intent.putExtra("user_name", userName);
			intent.putExtra("user_pic", userPic);
			intent.putExtra("user_id", user_id);
			intent.putExtra("follow_status", false);
			startActivityForResult(intent, 0);
		}
	}

	/**
	 * Static, so every instance shares one player; it is created in the adapter constructor and
	 * released in onDestroyView.
	 */
	static MediaPlayer mediaPlayer;
	/**
	 * Gates the progress runnable: set when a track is prepared or resumed, and cleared on
	 * completion or before a new track loads.
	 */
	boolean isPlayingTrack;

	/** ListView中的Adapter */
	class MyAdapter extends BaseAdapter {
		public MyAdapter() {
			// Building the adapter creates the player and starts the once-a-second progress loop
			// on the handler.
			GoodFriendFragment.mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			handler.post(progressRunnable);
		}

		@Override
		public int getCount() {
			return visibleRecords.size();
		}

		@Override
		public Object getItem(int position) {
			// getItem returns null and every id is 0; rows read their data from visibleRecords by
			// position.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// A new row is inflated on every call and convertView is ignored, so no listener or
			// visibility is carried over from an earlier row.
			View view = View.inflate(getActivity(),
					R.layout.fragment_user_good_friend_list_item, null);

			final ImageView userPic = (ImageView) view
					.findViewById(R.id.good_friend_list_avatar);
			ImageView good_friends_star = (ImageView) view
					.findViewById(R.id.good_friends_star);
			final ImageView play = (ImageView) view
					.findViewById(R.id.good_friend_play);
			final ImageView thumbUp = (ImageView) view
					.findViewById(R.id.good_friend_like_img);
			final TextView likeCount = (TextView) view
					.findViewById(R.id.good_friend_like_count);
			final ImageView commentImg = (ImageView) view
					.findViewById(R.id.good_friend_comment_img);
			final TextView userName = (TextView) view
					.findViewById(R.id.good_friend_name);
			final TextView time = (TextView) view
					.findViewById(R.id.good_friend_time);
			final TextView feeling = (TextView) view
					.findViewById(R.id.good_friend_txt);
			final TextView poemTitle = (TextView) view
					.findViewById(R.id.good_friend_poem_name);
			final TextView poet = (TextView) view
					.findViewById(R.id.good_friend_poet);
			final TextView commentCount = (TextView) view
					.findViewById(R.id.good_friend_comment_count);
			final LinearLayout ll_user_home_page_info = (LinearLayout) view
					.findViewById(R.id.user_home_page_info);
			final ProgressBar pb = (ProgressBar) view
					.findViewById(R.id.good_friend_prepare_progress_bar);// 准备进度条

			final GoodFriendRecordInfo info = visibleRecords.get(position);
			final String user_id = info.getUser().getUser_id();
			final String avatar = info.getUser().getAvatar();
			final String userNameStr = info.getUser().getUsername();

			// If loading the avatar throws, the row falls back to the default picture.
			try {
				FindListHelper.displayUserPic(avatar, userPic, null);
			} catch (Exception e) {
				e.printStackTrace();
				userPic.setImageResource(R.drawable.find_friend_default_user_pic);
			}

			// 添加星星
			if (MyApplication.authorList.contains(user_id)) {
				good_friends_star.setVisibility(View.VISIBLE);
			}
			userName.setText(info.getUser().getUsername());
			feeling.setText(info.getRecordPath());
			poemTitle.setText(info.getContent().getPoemName());
			poet.setText(info.getContent().getPoet());
			time.setText(RelativeDateFormat.formatRelative(info.getCreateTime()
					.longValue()));
			// The comment counter shows getViewCount and the like counter shows getLevel; the like
			// handler below updates getLevel.
			commentCount.setText(info.getViewCount() + "");
			likeCount.setText(info.getLevel() + "");

			final String audioUrl = "http://media.sample-api.example/poem/user_mp3/"
					+ info.getPoemId();
			final String shareUrl = "http://poem.sample-api.example/share/"
					+ info.getPoemId();
			// 判断此条诗词的状态
			if (info.getReplyCount().intValue() == 1) {// 已经点赞
				thumbUp.setImageResource(R.drawable.main_icon_like_pre);
				likeCount
						.setTextColor(GoodFriendFragment.this.getActivity()
								.getResources()
								.getColor(R.color.card_like_text));
			} else {// 没有点赞
				thumbUp.setImageResource(R.drawable.main_icon_like);
				likeCount
						.setTextColor(GoodFriendFragment.this.getActivity()
								.getResources()
								.getColor(R.color.card_option_text));
			}

			// 打开诗词详情
			ll_user_home_page_info.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String poemUrl = info.getContent().getContentId();
					openPoemDetail(poemUrl);
				}

			});
			// 打开用户信息界面
			userName.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					openUserPage(user_id, userNameStr, avatar);
				}

			});
			userPic.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					openUserPage(user_id, userNameStr, avatar);
				}
			});

			thumbUp.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// When MyApplication.initialized is false, the tap opens the login screen with
					// request code 5 and shows a toast instead.
					if (MyApplication.initialized) {
						try {

							// The new count comes from the displayed text: "7" becomes 6 on unlike
							// or 8 on like. It is stored on the record and, on a worker thread, in
							// the database with status "0" or "1".
							final int likeLevel = Integer.parseInt(likeCount
									.getText().toString());
							String poemStatus = info.getReplyCount() + "";
							String poemId = info.getPoemId();
							// The icon, record and database change right after the request is
							// sent, without waiting for its reply.
							if (poemStatus.equals("1")) { // 取消点赞
								UserHelper.likeRecord(
										userId, poemId,
										"unlike", handler);
								thumbUp.setImageResource(R.drawable.main_icon_like);
								MyAnimate.playLikeAnimation(thumbUp);
								visibleRecords.get(position).setLevel(
										likeLevel - 1);
								visibleRecords.get(position).setReplyCount(
										0);
								new Thread() {
									public void run() {
										super.run();
										MyApplication.dbManager.updateGoodFriendLike(info.getRecordId(),"0",""+ (likeLevel - 1));
									};
								}.start();
							} else { // 点赞
								UserHelper.likeRecord(userId, poemId, "like",
										handler);
								// The analytics event is recorded for likes only.
								MobclickAgent.onEvent(getActivity(), "RECORD_LIKE");
								thumbUp.setImageResource(R.drawable.main_icon_like_pre);
								MyAnimate.playLikeAnimation(thumbUp);
								visibleRecords.get(position).setReplyCount(
										1);
								visibleRecords.get(position).setLevel(
										likeLevel + 1);
								new Thread() {
									public void run() {
										super.run();
										MyApplication.dbManager.updateGoodFriendLike(info.getRecordId(), "1","" + (likeLevel + 1));
									};
								}.start();
							}
							// Redraws so the row rebinds from the updated record; if the count
							// text is not a number, parseInt throws first and nothing changes.
							adapter.notifyDataSetChanged();
						} catch (Exception e) {
							e.printStackTrace();
						}

					} else {
						GoodFriendFragment.this
								.getActivity()
								.startActivityForResult(
										new Intent(
												getActivity(),
												TestUser.class),
										5);
						Toast.makeText(GoodFriendFragment.this.getActivity(),
								getActivity().getString(R.string.not_login_notice), Toast.LENGTH_SHORT)
								.show();
					}

				}
			});
			// 评论
			commentImg.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(),
							CommentActivity.class);
					// Packs the record for CommentActivity: recordId takes getPoemId, the same id
					// used for the audio and share URLs, and poemId takes the content id.
					HomePageRecord hpr = new HomePageRecord();
					hpr.recordId=(info.getPoemId());
					hpr.poemId=(info.getContent().getContentId());
					hpr.title=(info.getContent().getPoemName());// 标题
					hpr.userId=(user_id);
					hpr.title=(info.getContent().getPoemName());
					hpr.isOfficial=(false);
					hpr.shareUrl=(shareUrl);
					hpr.audioPath=(("http://media.sample-api.example/poem/user_mp3/" + info
							.getPoemId()));
					hpr.author=(info.getContent().getPoet());
					if (info.getReplyCount().intValue() == 1) {
						hpr.liked=(true);
					} else {
						hpr.liked=(false);
					}
					hpr.likeCount=(info.getLevel() + "");
					intent.putExtra("record_info", hpr);
					startActivity(intent);
				}
			});
			//处理声音播放逻辑
			if (position == playingPosition) {// 正在播放
				if (mediaPlayer.isPlaying()) {
					play.setBackgroundResource(R.drawable.home_page_play_pause);
				} else {
					play.setBackgroundResource(R.drawable.main_icon_play);
				}
				progressRunnable.setProgressBar(pb);
			} else {
				play.setBackgroundResource(R.drawable.main_icon_play);
				pb.setProgress(0);
				pb.setVisibility(View.GONE);
			}
			play.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Tapping the current row toggles between pause and resume and points the
					// progress runnable at this row's bar.
					if (position == playingPosition) {// 正在播放
						isPlayingTrack = true;
						progressRunnable.setProgressBar(pb);
						if (GoodFriendFragment.mediaPlayer.isPlaying()) {
							play.setBackgroundResource(R.drawable.main_icon_play);
							GoodFriendFragment.mediaPlayer.pause();
						} else {
							play.setBackgroundResource(R.drawable.home_page_play_pause);
							GoodFriendFragment.mediaPlayer.start();
						}
					} else {// 播放新的
						// The listeners are attached before prepareAsync, so onPrepared marks this
						// row as playing, starts it and sizes the bar to the track's duration.
						mediaPlayer
								.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

									@Override
									public void onPrepared(MediaPlayer mp) {
										playingPosition = position;
										play.setVisibility(View.VISIBLE);
										play.setBackgroundResource(R.drawable.home_page_play_pause);
										isPlayingTrack = true;
										GoodFriendFragment.mediaPlayer
												.start();
										pb.setVisibility(View.VISIBLE);
										pb.setMax(GoodFriendFragment.mediaPlayer
												.getDuration());
										progressRunnable.setProgressBar(pb);
									}
								});
						mediaPlayer
								.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

									@Override
									public void onCompletion(MediaPlayer mp) {
										if (isPlayingTrack) {
										}
										// On completion, progress updates stop and the bar returns
										// to 0; playingPosition stays the same, so the next tap on
										// this row calls start again.
										isPlayingTrack = false;
										play.setVisibility(View.VISIBLE);
										play.setBackgroundResource(R.drawable.main_icon_play);
										pb.setProgress(0);
									}
								});
						// playingPosition moves to this row only once its track is prepared, so a
						// tap while it loads, or after it failed to load, loads it again.
						playingPosition = -1;
						// 提前准备
						isPlayingTrack = false;
						// Stop then reset puts the shared player back into its idle state so a new
						// data source can be set.
						mediaPlayer.stop();
						mediaPlayer.reset();
						try {
							// If setting the source throws IOException, a toast appears and
							// playingPosition stays at -1, so the next tap tries again.
							GoodFriendFragment.mediaPlayer
									.setDataSource(audioUrl);
						} catch (IOException e) {
							e.printStackTrace();
							Toast.makeText(GoodFriendFragment.this.getActivity(),
									"音频加载失败", Toast.LENGTH_SHORT)
									.show();
							play.setVisibility(View.VISIBLE);
							return;
						}
						// Preparation happens in the background; playback begins in onPrepared
						// above.
						GoodFriendFragment.mediaPlayer
								.prepareAsync();
					}
				}
			});
			return view;
		}

	}

	/** 更新音乐播放位置显示的Runnable */
	RefreshProgressBarRunnable progressRunnable = new RefreshProgressBarRunnable();

	/**
	 * <p>
	 * 更新进度条的Runnable
	 * </p>
	 */
	class RefreshProgressBarRunnable implements Runnable {
		/**
		 * The bar of the row being played; it is replaced whenever that row is rebuilt or tapped.
		 */
		public ProgressBar progressBar;

		private RefreshProgressBarRunnable() {
		}

		@Override
		public void run() {
			// This reposts itself every second until the view is destroyed. The bar updates
			// only while a track is marked as playing and a bar has been set.
			if ((progressBar != null) && (isPlayingTrack)) {
				// The max is set on every tick because the bar may have moved to a newly built row
				// since the last tick.
				progressBar.setMax(GoodFriendFragment.mediaPlayer.getDuration());
				progressBar.setProgress(GoodFriendFragment.mediaPlayer
						.getCurrentPosition());
			}
			handler.postDelayed(progressRunnable, 1000L);
		}

		public void setProgressBar(ProgressBar progressBar) {
			this.progressBar = progressBar;
		}
	}

	/**音乐播放的位置*/
	int playingPosition = -1;
	/**暂时无用*/
	private int pendingPosition = -1;

}
