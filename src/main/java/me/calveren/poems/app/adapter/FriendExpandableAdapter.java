/*
 * Binds a list of HomePageRecord entries to an animated expandable list, where each group row
 * shows a numbered poem title with author and a play button, and each child row offers like,
 * record and share actions. All groups share one MediaPlayer, and playingPosition names the group
 * that currently owns it. The showProgress flag gates a once-a-second progress refresh run on
 * progressHandler. Tapping another group's play button resets the player, loads that record's
 * audioPath and prepares it asynchronously, then starts playback and expands the group. The owner
 * must call release to stop the refresh loop and free the player.
 */
package me.calveren.poems.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;

import me.calveren.poems.app.MyApplication;
import me.calveren.poems.app.R;
import me.calveren.poems.app.TestShare;
import me.calveren.poems.app.UserHelper;
import me.calveren.poems.app.entity.HomePageRecord;
import me.calveren.poems.app.utils.MyAnimate;
import me.calveren.poems.app.widget.AnimatedExpandableListView;

/**
 * 个人界面可折叠ListView内容适配类
 */
public class FriendExpandableAdapter extends
		AnimatedExpandableListView.AnimatedExpandableListAdapter {
	private LayoutInflater inflater;
	/**
	 * The adapter reads this list by position on every bind and click, and writes the liked flag
	 * back into its entries.
	 */
	ArrayList<HomePageRecord> records;
	MediaPlayer mediaPlayer;
	/**
	 * Index of the group whose audio is loaded in mediaPlayer; -1 means none, and it is set back
	 * to -1 when loading fails.
	 */
	int playingPosition = -1;
	String userId;
	Context context;
	AnimatedExpandableListView listView;
	/**
	 * Receives message 79 with a poem number when a child's record area is tapped.
	 */
	Handler messageHandler;

	/**
	 * Set to the group of the latest like tap.
	 */
	int lastLikedPosition;

	private RefreshProgressBarRunnable progressRunnable;
	final Handler progressHandler;
	/**
	 * True only while playback has been started from this adapter and has not completed; the
	 * refresh runnable updates its bar only while this is set.
	 */
	boolean showProgress = false;

	LinearLayout clickedLayout;

	private boolean expandedFlag;

	/**
	 * Stores true only for group 0 and false for any other position.
	 */
	public void setExpandedFlag(int groupPosition) {
		if (groupPosition == 0) {
			expandedFlag = true;
		} else {
			expandedFlag = false;
		}
	}

	public FriendExpandableAdapter(Context context,
			ArrayList<HomePageRecord> records, String userId,
			AnimatedExpandableListView listView, Handler msgHandler) {
		expandedFlag = false;
		progressRunnable = new RefreshProgressBarRunnable();
		this.context = context;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.records = records;
		this.userId = userId;
		this.listView = listView;
		this.messageHandler = msgHandler;

		mediaPlayer = new MediaPlayer();
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

		// The no-argument Handler binds to the looper of the thread running the constructor, so
		// the adapter must be built on a thread with a looper. Its handleMessage ignores every
		// message. It also runs the refresh loop and is the reply target for likeRecord.
		progressHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				default:
					break;
				}
			};
		};
		// The refresh loop starts here and reposts itself every second until release removes it.
		progressHandler.post(progressRunnable);
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	@Override
	public int getGroupCount() {
		// One group per record.
		return records.equals(null) ? 0 : records.size();
	}

	public void resetPlayback() {
	}

	/**
	 * Ends the progress loop and releases the player; the owner calls this when the adapter is
	 * replaced or its view is destroyed.
	 */
	public void release() {
		progressHandler.removeCallbacks(progressRunnable);
		mediaPlayer.release();
	}

	@Override
	public Object getGroup(int groupPosition) {
		// Group and child views take their records straight from the list by position, not through
		// these accessors, so null and zero ids are returned here.
		return null;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return null;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return 0;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(final int groupPosition, boolean isExpaned,
			View convertView, ViewGroup parent) {
		final GroupViewHolder holder;
		// A recycled row keeps its holder in its tag, so findViewById runs only when a row is
		// first inflated.
		if (convertView != null) {
			holder = (GroupViewHolder) convertView.getTag();
		} else {
			holder = new GroupViewHolder();
			convertView = inflater.inflate(R.layout.friend_trends_group, parent,
					false);
			holder.nameText = (TextView) convertView
					.findViewById(R.id.friend_group_name);
			holder.playButton = (ImageView) convertView
					.findViewById(R.id.friend_group_play);
			holder.loadingBar = (ProgressBar) convertView
					.findViewById(R.id.friend_prepare_progress_bar);
			convertView.setTag(holder);
		}

		// poemId is a 1-based number and subjects is 0-based, so poemId "3" reads subjects[2]; a
		// dated poem past subjects (content_id above 101) shows the record's own title. A
		// non-numeric poemId throws NumberFormatException.
		int selection = Integer.parseInt(records.get(groupPosition).poemId) - 1;
		String authorValue = "";
		if (records.get(groupPosition).author != null) {
			authorValue = records.get(groupPosition).author;
		}

		// The row text reads index, title in 《》, dash and author. For example, group 0 with poemId
		// "3" and a null author shows "0《subjects[2]》-".
		holder.nameText.setText(groupPosition + "《"
				+ (selection < MyApplication.subjects.length ? MyApplication.subjects[selection] : records.get(groupPosition).title) + "》" + "-" + authorValue);

		/** 既是匿名类的内部变量 */
		final ProgressBar progressBar = holder.loadingBar;
		final ImageView playIcon = holder.playButton;

		// Only the owning group's icon follows the player state: pause while playing, play while
		// paused or finished.
		if (groupPosition == playingPosition) {
			if (mediaPlayer.isPlaying()) {
				playIcon.setBackgroundResource(R.drawable.bg_hot_poems_pause);
			} else {
				playIcon.setBackgroundResource(R.drawable.main_icon_play);
			}
		} else {
			// A recycled view or the group that played before must not keep its pause icon or
			// spinner.
			playIcon.setVisibility(View.VISIBLE);
			playIcon.setBackgroundResource(R.drawable.main_icon_play);
			progressBar.setVisibility(View.GONE);
		}
		holder.playButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A tap on the owning group only toggles pause and resume on the loaded audio,
				// with no reload.
				if (groupPosition == playingPosition) {
					showProgress = true;
					if (mediaPlayer.isPlaying()) {
						playIcon.setBackgroundResource(R.drawable.main_icon_play);
						mediaPlayer.pause();
					} else {

						playIcon.setBackgroundResource(R.drawable.bg_hot_poems_pause);
						mediaPlayer.start();
					}
				} else {// 切换到另一条音频

					// 准备完毕后的监听
					/** 它是使用匿名内部类实现listener */
					mediaPlayer
							.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

								@Override
								public void onPrepared(MediaPlayer mp) {
									progressBar.setVisibility(View.GONE);
									playIcon.setVisibility(View.VISIBLE);
									playIcon.setBackgroundResource(R.drawable.bg_hot_poems_pause);
									showProgress = true;
									mediaPlayer.start();
									// Expansion waits until audio is ready; prepareGroupAnimation
									// was called before loading so the expansion can animate.
									listView.expandGroup(groupPosition);
								}
							});

					mediaPlayer
							.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

								@Override
								public void onCompletion(MediaPlayer mp) {
									if (showProgress) {
									}
									// Clearing the flag stops progress updates. playingPosition
									// stays on this group, so a later tap takes the resume branch,
									// and start on a finished player plays from the beginning.
									showProgress = false;
									playIcon.setVisibility(View.VISIBLE);
									playIcon.setBackgroundResource(R.drawable.main_icon_play);
									progressBar.setVisibility(View.GONE);
								}
							});

					listView.prepareGroupAnimation(groupPosition);

					playingPosition = groupPosition;
					showProgress = false;
					progressBar.setVisibility(View.VISIBLE);
					playIcon.setVisibility(View.INVISIBLE);
					// reset returns the player to the idle state, which setDataSource requires,
					// whatever the previous group left it in.
					mediaPlayer.stop();
					mediaPlayer.reset();
					try {
						mediaPlayer
								.setDataSource(records.get(groupPosition).audioPath);
					} catch (IOException e) {
						e.printStackTrace();
						Toast.makeText(context, "音频加载失败", Toast.LENGTH_SHORT)
								.show();
						// On a load failure the spinner is hidden and the play icon is shown
						// again, and no group owns the player, so a tap loads it again.
						progressBar.setVisibility(View.GONE);
						playIcon.setVisibility(View.VISIBLE);
						playingPosition = -1;
						return;
					}
					// prepareAsync returns at once; the spinner stays visible until onPrepared
					// hides it.
					mediaPlayer.prepareAsync();
				}

			}
		});

		return convertView;

	}

	@Override
	public View getRealChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ChildViewHolder childHolder = null;

		if (convertView != null) {
			childHolder = (ChildViewHolder) convertView.getTag();
		} else {
			childHolder = new ChildViewHolder();
			// Inflated with no parent, so the layout's root layout parameters come from the list
			// when the view is attached.
			convertView = inflater.inflate(R.layout.list_hot_poems_child, null);
			childHolder.shareLayout = (LinearLayout) convertView
					.findViewById(R.id.ll_hot_poem_child_share);
			childHolder.recordLayout = (LinearLayout) convertView
					.findViewById(R.id.ll_hot_poem_child_record);
			childHolder.shareText = (TextView) convertView
					.findViewById(R.id.tv_hot_poems_child_share);

			childHolder.recordText = (TextView) convertView
					.findViewById(R.id.tv_hot_poems_child_record);
			childHolder.likeLayout = (LinearLayout) convertView
					.findViewById(R.id.hot_like);
			childHolder.likeCount = (TextView) convertView
					.findViewById(R.id.like_count);
			childHolder.likeImage = (ImageView) convertView
					.findViewById(R.id.like_img);
		}
		// The holder is tagged on every bind, so recycled child views keep their cached views.
		convertView.setTag(childHolder);

		/****************** 赞 ***************************/
		childHolder.likeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tapped view is the like layout itself, so its icon and count are found
				// inside it rather than through the bound holder.
				clickedLayout = (LinearLayout) v;
				ImageView likeImage = (ImageView) v
						.findViewById(R.id.like_img);
				TextView likeCount = (TextView) v
						.findViewById(R.id.like_count);
				
				// The count is taken from the displayed text, so that text must stay a plain
				// integer. The local flag is flipped and the count moves by one right away, before
				// the request sent through likeRecord returns.
				int likeCountInt = Integer.parseInt(likeCount.getText().toString());
				// The tap toggles the record's liked flag, sends "like" or "unlike" accordingly,
				// and swaps the icon with an animation.
				if (records.get(groupPosition).liked) {
					// 设置数据
					records.get(groupPosition).liked = false;
					UserHelper.likeRecord(userId,
							records.get(groupPosition).recordId, "unlike",
							progressHandler);
					likeCount.setText("" + (--likeCountInt));
					likeImage.setImageResource(R.drawable.main_icon_like);
					MyAnimate.playLikeAnimation(likeImage);
				} else {
					// 设置数据
					records.get(groupPosition).liked = true;
					UserHelper.likeRecord(userId,
							records.get(groupPosition).recordId, "like",
							progressHandler);
					likeCount.setText("" + (++likeCountInt));
					likeImage.setImageResource(R.drawable.main_icon_like_pre);
					MyAnimate.playLikeAnimation(likeImage);
				}
				lastLikedPosition = groupPosition;
			}
		});

		// Icon and count are reset from the record on each bind, since a recycled view may still
		// show another group's like state.
		boolean isLiked = records.get(groupPosition).liked;
		if (isLiked) {
			childHolder.likeImage.setImageResource(R.drawable.main_icon_like_pre);
		} else {
			childHolder.likeImage.setImageResource(R.drawable.main_icon_like);
		}

		childHolder.likeCount.setText(""
				+ (records.get(groupPosition).likeCount));

		childHolder.recordLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mediaPlayer.isPlaying()) {
					mediaPlayer.pause();
				}
				int poemNumber = Integer.parseInt(records.get(groupPosition).poemId);
				// For example, poemId "5" becomes 4 and "120" stays 120.
				poemNumber = poemNumber < 102 ? poemNumber - 1 : poemNumber;
				// Message 79 carries the home screen's poem number (the 0-based index used for
				// subjects up to content_id 101, the content_id above). Playback is paused first so
				// the recording screen does not overlap it.
				messageHandler.obtainMessage(79, poemNumber)
						.sendToTarget();
			}
		});
		childHolder.shareLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A record with a link is shared by its link. Otherwise the local file at audioPath
				// is shared together with title, author and length. TestShare takes the app's poem
				// number: content_id - 1 up to content_id 101, the content_id above.
				int poemNumber = Integer.parseInt(records.get(groupPosition).poemId);
				if(!TextUtils.isEmpty(records.get(groupPosition).shareUrl)){
					Intent intent = new Intent(context, TestShare.class);
					intent.putExtra("shareType", "shareHotRecord");
					intent.putExtra("userId", userId);
					intent.putExtra("poemId", poemNumber < 102 ? poemNumber - 1 : poemNumber);
					// The link branch sends empty title and author and a "flag" extra; the upload
					// branch sends the record's title, author, file path and length instead.
					intent.putExtra("poemTitle", "");
					intent.putExtra("poemAuthor", "");
					intent.putExtra("linkUrl", records.get(groupPosition).shareUrl);
					intent.putExtra("flag", "shareHotPoem");
					context.startActivity(intent);
				}else{
					Intent intent = new Intent(context, TestShare.class);
					intent.putExtra("shareType", "shareUpload");
					
					intent.putExtra("userId", userId);
					intent.putExtra("poemId", poemNumber < 102 ? poemNumber - 1 : poemNumber);
					intent.putExtra("poemTitle",records.get(groupPosition).title);
					intent.putExtra("poemAuthor", records.get(groupPosition).author);
					intent.putExtra("sdPath", records.get(groupPosition).audioPath);
					intent.putExtra("length", (records.get(groupPosition).length));
					context.startActivity(intent);
				}
				
			}
		});
		return convertView;
	}

	@Override
	public int getChildType(int groupPosition) {
		// Every group's child is given the same view type, 1.
		return 1;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Child rows are not selectable; their actions come from the click listeners on the inner
		// layouts.
		return false;
	}

	/**
	 * Caches views found in a group row so rebinding a recycled row skips the lookups.
	 */
	private class GroupViewHolder {
		protected TextView nameText;
		protected TextView durationText;
		protected TextView subtitleText;
		protected TextView detailText;
		protected ImageView playButton;
		protected ImageView statusIcon;
		protected ProgressBar loadingBar;
	}

	private class ChildViewHolder {
		TextView shareText;
		TextView recordText;
		LinearLayout shareLayout;
		LinearLayout recordLayout;

		TextView likeCount;
		ImageView likeImage;
		LinearLayout likeLayout;
	}

	/**
	 * Each run copies the player's duration and position, both in milliseconds, into progressBar.
	 * For example, a 90-second clip at 30 seconds gives max 90000 and progress 30000.
	 */
	class RefreshProgressBarRunnable implements Runnable {
		public ProgressBar progressBar;

		public void setProgressBar(ProgressBar bar) {
			progressBar = bar;

		}

		public void run() {
			// Nothing is drawn until setProgressBar supplies a bar, or while showProgress is
			// false, but the loop keeps going either way.
			if (progressBar != null) {
				if (showProgress) {
					progressBar.setMax(mediaPlayer.getDuration());
					progressBar.setProgress(mediaPlayer.getCurrentPosition());
				}
			}
			// The repost happens on every run, paused or not, so the loop lasts until release
			// removes the callback.
			progressHandler.postDelayed(this, 1000); // 每秒更新一次进度
		}
	}
}
