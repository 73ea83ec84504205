/*
 * Adapter for a list of popular recordings, where each row is a string map with keys such as name,
 * author, mp3Url, linkUrl, likeNum and isLike. getView fills a recycled row and attaches click
 * handlers that play audio, toggle likes, share, record, comment, report, or open the poster's
 * page. Playback goes through one static MediaPlayer; playingPosition marks the row that owns it,
 * and trackProgress gates a once-per-second runnable that copies the player position into the
 * row's progress bar. The constructor starts that loop, and release() ends it and frees the
 * player.
 */
package me.calveren.poems.app.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.calveren.poems.app.MyApplication;
import me.calveren.poems.app.R;
import me.calveren.poems.app.RecordHelper;
import me.calveren.poems.app.TestHome;
import me.calveren.poems.app.TestShare;
import me.calveren.poems.app.TestUser;
import me.calveren.poems.app.UserHelper;
import me.calveren.poems.app.activity.CommentActivity;
import me.calveren.poems.app.activity.FriendsPageActivity;
import me.calveren.poems.app.entity.HomePageRecord;
import me.calveren.poems.app.model.Poem;
import me.calveren.poems.app.utils.FindListHelper;
import me.calveren.poems.app.utils.MyAnimate;
import me.calveren.poems.app.utils.MyUtils;
import me.calveren.poems.app.utils.ReportDialog;

import org.json.JSONArray;

/**
 * 广场热门录音列表所用的Adapter
 */
public class SquareHotAdapter extends BaseAdapter {
	private ViewPager viewPager;
	Activity activity;
	private JSONArray jsonArray;
	List<Map<String, String>> items;
	private LayoutInflater inflater;
	private SharedPreferences preferences;
	private int selectedPosition = -1;
	/**
	 * Index of the row whose recording is loaded in the player, or -1 when none is; getView
	 * compares each position with it to choose the icon and whether the bar is shown.
	 */
	int playingPosition = -1;
	/**
	 * Static, so every adapter instance drives the same player; the constructor releases whatever
	 * player an earlier adapter left here.
	 */
	static MediaPlayer player;

	private ListView listView;
	Context context;

	RefreshProgressBarRunnable progressRunnable = new RefreshProgressBarRunnable();
	/**
	 * True only between a playback start and its completion or stop; while false, the progress
	 * loop leaves the bar untouched.
	 */
	boolean trackProgress = false;

	Handler handler;

	/**
	 * Hosts the progress loop and is passed to like requests as the handler for their replies.
	 */
	Handler refreshHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {

			}
		}
	};

	private boolean isTopItem = false;

	@SuppressLint("CommitPrefEdits")
	public SquareHotAdapter(Activity activity, Context context,
			ListView listView, List<Map<String, String>> items,
			JSONArray jsonArray, Handler handler, String userId) {
		this.context = context;
		this.handler = handler;
		// A null or empty list is replaced by a new empty one, so getCount returns 0 instead of
		// failing.
		if (items != null && items.size() > 0) {
			this.items = items;
		} else {
			this.items = new ArrayList<Map<String, String>>();
		}
		this.activity = activity;
		this.listView = listView;
		this.jsonArray = jsonArray;
		this.userId = userId;

		preferences = context.getSharedPreferences("poems", Context.MODE_PRIVATE);
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Each new adapter releases the previous player and assigns a fresh one to the shared
		// static field.
		if (player != null) player.release();
		player = new MediaPlayer();
		player.setAudioStreamType(AudioManager.STREAM_MUSIC);
		// Starts the progress loop at once; it reposts itself every second until release() removes
		// it.
		refreshHandler.post(progressRunnable);
	}

	/**
	 * Does not call notifyDataSetChanged, so the caller must do it for the list to redraw.
	 */
	public void setItems(List<Map<String, String>> items) {
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	RelativeLayout likeLayout;
	int updatedPosition;
	String userId;

	@Override
	public View getView(final int position, View v, final ViewGroup parent) {
		final Map poem = items.get(position);
		SquareHotAdapter.GroupViewHolder holder;
		// A recycled row already carries its holder as its tag; only a new row is inflated and
		// looked up view by view.
		if (v != null) {
			holder = (SquareHotAdapter.GroupViewHolder) v.getTag();

		} else {
			holder = new SquareHotAdapter.GroupViewHolder();
			v = inflater.inflate(R.layout.list_hot_poems, parent, false);

			ButterKnife.inject(this, v);

			holder.playIcon = (ImageView) v
					.findViewById(R.id.img_hot_poems_group_play);
			holder.nameText = (TextView) v
					.findViewById(R.id.tv_hot_poems_group_name);
			holder.newBadge = (ImageView) v
					.findViewById(R.id.tv_hot_poems_group_new);
			holder.introText = (TextView) v
					.findViewById(R.id.tv_hot_poems_group_introduction);
			holder.progressBar = (ProgressBar) v
					.findViewById(R.id.progressBar_hot_poem);
			holder.prepareProgressBar = (ProgressBar) v
					.findViewById(R.id.prepare_progress_bar);
			holder.avatarImage = (ImageView) v.findViewById(R.id.list_logo);
			holder.starImage = (ImageView) v.findViewById(R.id.star);

			holder.shareLayout = ((LinearLayout) v
					.findViewById(R.id.ll_hot_poem_child_share));
			holder.recordLayout = ((LinearLayout) v
					.findViewById(R.id.ll_hot_poem_child_record));

			holder.shareText = ((TextView) v
					.findViewById(R.id.tv_hot_poems_child_share));
			holder.recordText = ((TextView) v
					.findViewById(R.id.tv_hot_poems_child_record));

			holder.likeLayout = (RelativeLayout) v.findViewById(R.id.hot_like);
			holder.likeCountText = (TextView) v.findViewById(R.id.like_count);
			holder.likeImage = (ImageView) v.findViewById(R.id.like_img);
			holder.userNameText = (TextView) v.findViewById(R.id.hot_usernanme);
			holder.reportIcon = (ImageView) v.findViewById(R.id.hot_report);
			holder.commentLayout = (RelativeLayout) v
					.findViewById(R.id.hot_comment);
			holder.commentCountText = (TextView) v
					.findViewById(R.id.comment_count);

			v.setTag(holder);
		}

		// The badge shows only for the exact string "true"; any other value, or none, hides it.
		if ("true".equals(poem.get("isNew"))) {
			holder.newBadge.setVisibility(View.VISIBLE);
		} else {
			holder.newBadge.setVisibility(View.GONE);
		}

		// An author "Li Bai" and a name "《静夜思》" give "Li Bai - 静夜思" once the book-title brackets
		// are removed below; an empty author gives just the title.
		String name = "";
		String author = (String) poem.get("author");
		if (!"".equals(author)) {
			name += author + " - ";
		}

		name += (String) poem.get("name");

		if (poem.containsKey("userName")) {
			holder.userNameText.setText((String) poem.get("userName"));
		} else {
			holder.userNameText.setText("");
		}
		holder.nameText.setText(name.replace("《", "").replace("》", ""));
		holder.introText.setText((CharSequence) poem.get("intro"));
		// 设置头像
		
		if (poem.containsKey("userAvatar")) {
			// The value "0" means no uploaded picture; a failure while loading a real one also
			// falls back to the default image.
			if(((String) poem.get("userAvatar")).equals("0")) {
				holder.avatarImage.setImageResource(R.drawable.find_friend_default_user_pic);
			} else {
				try{
				FindListHelper.displayUserPic((String) poem.get("userAvatar"),
						holder.avatarImage, null);
				} catch(Exception e) {
					e.printStackTrace();
					holder.avatarImage.setImageResource(R.drawable.find_friend_default_user_pic);
				}
			}
			

		} else {
			holder.avatarImage.setImageResource(R.drawable.find_friend_default_user_pic);
		}
		
		try {
			// The star marks posters whose id is in MyApplication.authorList; a row with no
			// user_id never shows it.
			if(poem.get("user_id")==null) {
				holder.starImage.setVisibility(View.INVISIBLE);
			} else {
			String uid = poem.get("user_id").toString();
			if(MyApplication.authorList.contains(uid)) {
				holder.starImage.setVisibility(View.VISIBLE);
			} else {
				holder.starImage.setVisibility(View.INVISIBLE);
			}
			
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		holder.avatarImage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// If the stored user_id matches the row's poster, the user's own home screen
				// opens; otherwise the friend page opens with that poster's name, picture and id.
				// Any exception, such as a missing key, is printed and the tap does nothing.
				try {
					SharedPreferences preferences = activity.getSharedPreferences("poems", Context.MODE_PRIVATE);
					String currentUserId = preferences.getString("user_id", "");
					String clickedUserId = ((String) poem.get("user_id")).toString();
					if (currentUserId
							.equals(clickedUserId)) {
						Intent intent = new Intent(context,
								TestHome.class);
						intent.putExtra("homeFragmentFlag",
								"home_menu_user");
						activity.startActivityForResult(intent, 0);
					} else {
						Intent intent = new Intent(context,
								FriendsPageActivity.class);
						intent.putExtra("user_name", ((String) poem.get("userName")).toString());
						intent.putExtra("user_pic", ((String) poem.get("userAvatar")).toString());
						intent.putExtra("user_id", ((String) poem.get("user_id")).toString());
						activity.startActivityForResult(intent, 0);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		
		holder.reportIcon.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				HashMap<String, String> reportInfo = new HashMap<String,String>();
				reportInfo.put("formName", MyApplication.userName);
				reportInfo.put("formId", MyApplication.userId);
				reportInfo.put("toName", (String) poem.get("userName"));
				reportInfo.put("toId", (String) poem.get("user_id"));
				reportInfo.put("poemTitle", ((String) poem.get("name")).replace("《", "").replace("》", ""));
				// The record id is the audio URL with its fixed host prefix removed and then
				// trimmed, the same rule the comment click uses.
				reportInfo.put("recordId", ((String) poem.get("mp3Url")).replace("http://media.sample-api.example/poem/user_mp3/", "").trim());
				reportInfo.put("linkURL", (String) poem.get("linkUrl"));
				ReportDialog.show(context, reportInfo,handler);
			}
		});

		// Copied into finals so the anonymous listeners stay bound to this row's views and URLs.
		final String audioUrl = (String) poem.get("mp3Url");
		final String linkUrl = (String) poem.get("linkUrl");

		final ProgressBar prepareProgressBar = holder.prepareProgressBar;

		final ImageView playIcon = holder.playIcon;
		final ImageView newBadge = holder.newBadge;
		final ProgressBar progressBar = holder.progressBar;

		// The pause icon shows only while the player is actually running; the loop is pointed at
		// this row's bar because recycling may have moved the owning row into a different view.
		if (position == playingPosition) {
			if (player.isPlaying()) {
				playIcon.setBackgroundResource(R.drawable.bg_hot_poems_pause);
			} else {
				playIcon.setBackgroundResource(R.drawable.main_icon_play);
			}
			progressBar.setVisibility(View.VISIBLE);
			progressRunnable.setProgressBar(holder.progressBar);
		} else {
			// Rows that do not own the player get their bar reset to 0 and hidden, so a recycled
			// view carries no stale progress.
			playIcon.setBackgroundResource(R.drawable.main_icon_play);
			progressBar.setProgress(0);
			progressBar.setVisibility(View.GONE);
		}
		// 重复点击同一个
		holder.playIcon
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// Stops other playback through RecordHelper first; the no-network toast
						// only warns and does not cancel the attempt.
						RecordHelper.pausePlaying(null);
						if (!MyUtils.isNetworkAvailable(context)) {
							Toast.makeText(context, "网络连接不可用，请检查后重试",
									Toast.LENGTH_SHORT).show();
						}
						newBadge.setVisibility(View.GONE);
						// Marks the row as seen both in memory and in the hotpoem table; single
						// quotes in the link are doubled so the value stays one SQL string
						// literal.
						items.get(position).put(
								"isNew", "false");
						MyApplication.dbManager
								.execRawSql("update hotpoem set is_new = 'false' where link_url = '"
										+ String.valueOf(linkUrl).replace("'", "''") + "'");
						MobclickAgent.onEvent(context, "HotPoemPlayed");
						// Tapping the owning row again toggles pause and resume without reloading
						// the source.
						if (position == playingPosition) {
							trackProgress = true;
							progressRunnable.setProgressBar(progressBar);
							if (player.isPlaying()) {
								playIcon.setBackgroundResource(R.drawable.main_icon_play);
								player.pause();
							} else {
								playIcon.setBackgroundResource(R.drawable.bg_hot_poems_pause);
								player.start();
							}
						} else {
							// Both listeners are set before prepareAsync; onPrepared hides the
							// spinner, starts playback, and sizes the bar to the track duration.
							player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
										@Override
										public void onPrepared(
												MediaPlayer player) {
											prepareProgressBar
													.setVisibility(View.GONE);
											playIcon.setVisibility(View.VISIBLE);
											playIcon.setBackgroundResource(R.drawable.bg_hot_poems_pause);
											trackProgress = true;
											SquareHotAdapter.player.start();
											progressBar
													.setVisibility(View.VISIBLE);
											progressBar
													.setMax(SquareHotAdapter.player
															.getDuration());
											progressRunnable
													.setProgressBar(progressBar);
										}

									});

							player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
										@Override
										public void onCompletion(
												MediaPlayer mp) {
											// On completion trackProgress goes false to freeze the
											// bar, but playingPosition keeps this row, so the next
											// tap takes the toggle branch and calls start() again.
											if (trackProgress) {
											}

											trackProgress = false;
											playIcon.setVisibility(View.VISIBLE);
											playIcon.setBackgroundResource(R.drawable.main_icon_play);
											prepareProgressBar
													.setVisibility(View.GONE);
											progressBar.setProgress(0);
										}
									});
							// Claims the player for this row; stop and reset bring it back to the
							// idle state, where setDataSource is allowed.
							playingPosition = position;
							trackProgress = false;
							player.stop();
							player.reset();
							try {
								player.setDataSource(audioUrl);
								prepareProgressBar.setVisibility(View.VISIBLE);
								playIcon.setVisibility(View.INVISIBLE);
							} catch (IOException e) {
								e.printStackTrace();
								Toast.makeText(context, "音频加载失败",
										Toast.LENGTH_SHORT).show();
								prepareProgressBar.setVisibility(View.GONE);
								playIcon.setVisibility(View.VISIBLE);
								playingPosition = -1;
								return;
							}
							// Returns at once, while the spinner and hidden icon stay until
							// onPrepared fires.
							player.prepareAsync();
						}

					}
				});

		final TextView recordText = holder.recordText;

		holder.likeLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Liking needs a signed-in user; otherwise the login screen opens with request
				// code 5.
				if (MyApplication.initialized) {
					try {
						likeLayout = (RelativeLayout) v;
						ImageView likeImage = (ImageView) v
								.findViewById(R.id.like_img);
						TextView countText = (TextView) v
								.findViewById(R.id.like_count);
						// The new count comes from the displayed text: "12" with isLike "1" sends
						// an unlike and stores likeNum "11" and isLike "0". Non-numeric text
						// throws, the exception is caught, and nothing changes.
						int count = Integer.parseInt(countText.getText()
								.toString());
						String status = items.get(position).get(
								"isLike");
						String linkUrl = items.get(position).get(
								"linkUrl");
						// The share id is the link URL with its fixed prefix removed.
						String share_id = linkUrl.replace(
								"http://poem.sample-api.example/share/", "");

						if (status.equals("1")) {
							UserHelper.likeRecord(userId, share_id,
									"unlike", refreshHandler);
							likeImage.setImageResource(R.drawable.main_icon_like);
							MyAnimate.playLikeAnimation(likeImage);
							items.get(position).put("likeNum",
									(count - 1) + "");
							items.get(position).put("isLike", "0");
						} else {

							UserHelper.likeRecord(userId, share_id,"like",  refreshHandler);
							MobclickAgent.onEvent(context, "RECORD_LIKE");
							likeImage.setImageResource(R.drawable.main_icon_like_pre);
							MyAnimate.playLikeAnimation(likeImage);
							items.get(position).put("likeNum",
									(count + 1) + "");
							items.get(position).put("isLike", "1");
						}
						updatedPosition = position;
						// Rebinds every row so the icon colour and count below are read back from
						// the updated map.
						notifyDataSetChanged();

					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					((Activity) context).startActivityForResult(new Intent(
							context, TestUser.class), 5);
					Toast.makeText(context,
							context.getString(R.string.not_login_notice),
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		try {
			// Only "1" counts as liked; any other value, or a missing key, gets the normal icon
			// and colour.
			if (items.get(position).get("isLike") != null) {
				if (items.get(position).get("isLike").equals("1")) {
					holder.likeImage.setImageResource(R.drawable.main_icon_like_pre);
					holder.likeCountText.setTextColor(context.getResources().getColor(R.color.card_like_text));
				} else {
					holder.likeImage.setImageResource(R.drawable.main_icon_like);
					holder.likeCountText.setTextColor(context.getResources().getColor(R.color.card_option_text));
				}
			} else {
				holder.likeImage.setImageResource(R.drawable.main_icon_like);
				holder.likeCountText.setTextColor(context.getResources().getColor(R.color.card_option_text));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
		holder.likeCountText.setText(items.get(position).get("likeNum"));
		holder.commentCountText.setText(items.get(position).get("commentNum"));
		
		holder.shareLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(context, "HotPoemShare");
				Intent intent = new Intent(context, TestShare.class);
				intent.putExtra("shareType", "shareHotRecord");
				intent.putExtra("userId", userId);
				// contentId is 1-based, so contentId 5 sends poemId 4 and reads subjects[4] and
				// authors[4]; above 101 the title comes from the MyApplication.poems entry with
				// the same content_id, for example 120.
				int poemId = Integer.parseInt(items.get(position)
						.get("contentId")) - 1;
				intent.putExtra("poemId", poemId);
				int contentId = poemId + 1;
				if (contentId > 101) {
					for (Poem item : MyApplication.poems) {
						if (item.content_id == contentId) {
							intent.putExtra("poemTitle", item.subject);
							intent.putExtra("poemAuthor", item.author);
						}
					}
				} else {
					intent.putExtra("poemTitle", MyApplication.subjects[poemId]);
					intent.putExtra("poemAuthor", MyApplication.authors[poemId]);
				}
				intent.putExtra("linkUrl",
						items.get(position).get("linkUrl"));
				intent.putExtra("flag", "shareHotPoem");
				context.startActivity(intent);

			}
		});

		holder.recordLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(context, "HotPoemRecord");
				// Ids below 102 become 0-based indexes (5 gives 4), while larger ids are passed
				// unchanged (150 stays 150); a running player is paused before the recording
				// screen opens.
				String cId = ((String) poem.get("contentId"));
				int contentId = Integer.parseInt(cId);
				if (contentId < 102) {
					contentId--;
				}
				if (player.isPlaying()) {
					player.pause();
				}
				if (player.isPlaying()) {
					player.pause();
				}
				Intent intent = new Intent(context, TestHome.class);
				intent.putExtra("otherRecord", contentId);
				intent.putExtra("needBack", true);
				intent.putExtra("lock", true);
				MyApplication.updateChecked = true;
				context.startActivity(intent);
			}
		});
		
		holder.commentLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, CommentActivity.class);
				// Packs the row into a HomePageRecord for the comment screen; liked is true only
				// for isLike "1".
				HomePageRecord r = new HomePageRecord();
				r.recordId = ((String) poem.get("mp3Url")).replace("http://media.sample-api.example/poem/user_mp3/", "").trim();
				r.poemId = items.get(position).get("contentId");
				r.userId = (String) poem.get("user_id");
				r.shareUrl = items.get(position).get("linkUrl");
				r.audioPath = audioUrl;
				r.isPlaying = false;
				r.title = ((String) poem.get("name")).replace("《", "").replace("》", "");
				r.recordName = (String) poem.get("intro");
				if ("1".equals(items.get(position).get("isLike"))) {
					r.liked = true;
				} else {
					r.liked = false;
				}
				r.likeCount = items.get(position).get("likeNum");
				intent.putExtra("record_info", r);
				context.startActivity(intent);
			}
		});

		return v;
	}

	/**
	 * True only when a "purchase" config row exists and both its option and value are non-empty.
	 */
	private boolean hasPurchase() {
		Map data = MyApplication.dbManager.queryConfigByType("purchase");
		if (data != null && data.size() > 0) {
			String option = data.get("option").toString();
			String value = data.get("value").toString();
			if (!"".equals(option) && !"".equals(value)) {
				return true;
			}
		}
		return false;
	}

	public void setFirstItem(int pos) {
		if (pos == 0) {
			this.isTopItem = true;
		} else {
			this.isTopItem = false;
		}
	}

	/**
	 * Leaves the shared player idle, owned by no row, so the next tap loads its recording again.
	 */
	public void stopPlayer() {
		player.stop();
		player.reset();
		playingPosition = -1;
		trackProgress = false;
	}

	/**
	 * Ends the progress loop and releases the shared player; the owner calls this when the adapter
	 * is replaced or its view is destroyed.
	 */
	public void release() {
		refreshHandler.removeCallbacks(progressRunnable);
		player.release();
	}

	/**
	 * Views of one row, cached as the row's tag so a recycled row skips findViewById.
	 */
	private class GroupViewHolder {
		protected TextView userNameText;
		TextView shareText;
		TextView recordText;
		ImageView likeImage;
		TextView likeCountText;
		RelativeLayout likeLayout;
		RelativeLayout commentLayout;
		TextView commentCountText;
		LinearLayout shareLayout;
		LinearLayout recordLayout;
		protected ProgressBar progressBar;
		protected ImageView playIcon;
		protected TextView nameText;
		protected ImageView newBadge;
		protected TextView introText;
		protected ImageView avatarImage;
		protected ImageView starImage;
		protected ProgressBar prepareProgressBar;
		protected ImageView reportIcon;

	}

	/**
	 * Runs on refreshHandler and reposts itself every 1000 ms whether or not anything is playing;
	 * it updates the bar only when a bar is set and trackProgress is true, re-reading the duration
	 * each tick.
	 */
	class RefreshProgressBarRunnable implements Runnable {
		public ProgressBar progressBar;

		@Override
		public void run() {

			if (progressBar != null && trackProgress) {
				progressBar.setMax(player.getDuration());
				progressBar.setProgress(player.getCurrentPosition());
			}

			refreshHandler.postDelayed(this, 1000);

		}

		/**
		 * Retargets the loop to the bar of whichever row currently shows the playing recording.
		 */
		public void setProgressBar(ProgressBar progressBar) {
			this.progressBar = progressBar;
		}
	}
}
