/*
 * Fills a swipe list with one row per HomePageRecord, plus a footer row when the list holds
 * exactly two records, and drives one MediaPlayer shared by every row. A play tap on a new row
 * stops and resets the player, sets the record's audioPath as the data source and prepares it
 * asynchronously; only onPrepared records that row in playingPosition. refreshHandler does two
 * jobs on one thread. It handles the server replies for delete (what 1) and for visibility changes
 * (what 2), and it runs progressRunnable, which copies the player's position into whichever row's
 * ProgressBar it was last given. Deletes remove the row at once and shift playingPosition to
 * match.
 */
package me.calveren.poems.app.adapter;

import android.app.Dialog;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.fortysevendeg.swipelistview.SwipeListView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.calveren.poems.app.MyApplication;
import me.calveren.poems.app.R;
import me.calveren.poems.app.TestHome;
import me.calveren.poems.app.UserHelper;
import me.calveren.poems.app.entity.HomePageRecord;
import me.calveren.poems.app.fragment.HomeFragment;
import me.calveren.poems.app.model.Poem;
import me.calveren.poems.app.utils.MyUtils;
import me.calveren.poems.app.utils.PoemUtils;

public class HomePageAdapter extends BaseAdapter {

    /**
     * ButterKnife.inject in getView sets this one field to the intro view of each newly inflated
     * row, so it refers to the last row created rather than to any given position.
     */
    @InjectView(R.id.person_poems_group_intro)
    TextView intro;

    /**
     * Set by showVisibilityDialog and dismissed by showDeleteDialog, so the delete dialog needs
     * that option dialog to have been shown first.
     */
    Dialog optionDialog;
    List<HomePageRecord> records = new ArrayList<>();
    Context context;
    private LayoutInflater inflater;
    private int pendingIndex = -1;
    private int playingIndex;
    private int lastIndex;
    private RelativeLayout headerLayout;

    MediaPlayer mp;
    /**
     * List position of the row that owns the player, or -1 before anything is chosen. This is a
     * position, not a record id, so removing an earlier row moves it up by one.
     */
    int playingPosition = -1;
    /**
     * One runnable serves all rows; getView and the play handlers point it at a row's ProgressBar
     * instead of making one per row.
     */
    RefreshProgressBarRunnable progressRunnable = new RefreshProgressBarRunnable();

    private Handler handler;

    private boolean showAll = false;


    /**
     * Taken from MyApplication.poemRows once, when the adapter is built; the user-info click
     * matches each record's poemId against the content_id of these rows.
     */
    List<HashMap<String, Object>> other_items = MyApplication.poemRows;

    /**
     * Replaced in the constructor by a database query and not reloaded later, so poems added
     * afterwards are not found by the user-info click.
     */
    ArrayList<Poem> circle_items = new ArrayList<Poem>();
    private String keyword;
    String userId;
    SwipeListView listView;
    /**
     * True while the progress loop should copy the player position: both play paths set it,
     * onCompletion and stopPlayback clear it, and RefreshProgressBarRunnable skips its update
     * while it is false.
     */
    boolean playingPause = false;
    /**
     * 处理删除和可见性切换的结果，并用于定时刷新播放进度
     */
    final Handler refreshHandler;

    public HomePageAdapter(Context context,
                           final List<HomePageRecord> records,
                           String userId,
                           SwipeListView list_view,
                           Handler handler) {
        this.context = context;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.records = records;
        this.userId = userId;
        this.listView = list_view;
        this.handler = handler;
        // One player for the whole list; its prepared and completion listeners are replaced each
        // time a different row is tapped.
        mp = new MediaPlayer();
        mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
        // The cast requires the query result to be an ArrayList, because the list is later passed
        // whole to putParcelableArrayListExtra.
        circle_items = (ArrayList<Poem>) MyApplication.dbManager.queryPoemsByPublishTime();
        // Created without a Looper argument, so it is bound to the looper of the thread that
        // builds the adapter; the toasts, notifyDataSetChanged and progress updates all run on
        // that thread.
        refreshHandler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // Delete reply: the row was already removed locally, so only a toast is shown.
                    case 1:
                        Toast.makeText(HomePageAdapter.this.context, "删除成功", Toast.LENGTH_SHORT).show();
                        break;
                    // Visibility reply: arg2 is the list position passed to hideRecord and arg1 0
                    // means hidden. It indexes the constructor's records parameter, which
                    // setRecords does not replace.
                    case 2:
                        if (msg.arg1 == 0) {
                            records.get(msg.arg2).hidden = true;
                            Toast.makeText(HomePageAdapter.this.context, "已转换为仅自己可见", Toast.LENGTH_SHORT).show();
                        } else {
                            records.get(msg.arg2).hidden = false;
                            Toast.makeText(HomePageAdapter.this.context, "已转换为所有人可见", Toast.LENGTH_SHORT).show();
                        }
                        // Only the visibility case redraws; after a delete the list was already
                        // refreshed when the row was removed.
                        notifyDataSetChanged();
                }
            }
        };
        // The runnable reposts itself every second until release removes it.
        refreshHandler.post(progressRunnable);
    }

    public void stopPlayback() {
        // Calling reset after stop returns the player to Idle, so setDataSource can be called
        // again. No row owns the player then, so the next tap loads its record again.
        if (mp != null) {
            mp.stop();
            mp.reset();
        }
        playingPosition = -1;
        playingPause = false;
    }

    /**
     * Ends the progress loop and releases the player; the owner calls this when its view is
     * destroyed.
     */
    public void release() {
        // Without removing the pending callback, the next tick would call getDuration on a
        // released player whenever playingPause is true; mp must not be used after this.
        refreshHandler.removeCallbacks(progressRunnable);
        mp.release();
    }

    public void setShowAll(boolean showAll) {
        this.showAll = showAll;
    }

    public void setKeyword(String filter) {
        this.keyword = filter;
    }

    @Override
    public int getCount() {
        // One extra position is added only when exactly two records exist, and getView renders
        // position == records.size() as the footer. Example: 2 records give a count of 3 and
        // position 2 is the footer; 5 records give 5 and no footer row.
        return records.size() == 2? records.size() + 1 : records.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // The footer is inflated fresh each time and gets no ViewHolder tag, so a recycled footer
        // is not reused for a record row.
        if (position == records.size()) {
            convertView = inflater.inflate(R.layout.home_bottom, parent, false);
        } else {
            // A recycled footer has no tag, so it fails this test and a fresh record row is
            // inflated instead.
            if (convertView != null && convertView.getTag() != null) {//重用已经存在的View
                viewHolder = (ViewHolder) convertView.getTag();
            } else {//创建新的View
                viewHolder = new ViewHolder();
                convertView = inflater.inflate(R.layout.person_poems_group, parent, false);
                ButterKnife.inject(this, convertView);
                viewHolder.dayView = (TextView) convertView.findViewById(R.id.person_group_day);
                viewHolder.monthView = (TextView) convertView.findViewById(R.id.person_group_month);
                viewHolder.titleView = (TextView) convertView.findViewById(R.id.person_poems_group_name);
                viewHolder.deleteView = (TextView) convertView.findViewById(R.id.home_page_delete);
                viewHolder.poetView = (TextView) convertView.findViewById(R.id.person_poet_name);
                viewHolder.introView = (TextView) convertView.findViewById(R.id.person_poems_group_intro);
                viewHolder.playButton = (ImageView) convertView.findViewById(R.id.img_hot_poems_group_play);
                viewHolder.progressBar = (ProgressBar) convertView.findViewById(R.id.prepare_progress_bar);
                viewHolder.shareView = (TextView) convertView.findViewById(R.id.tv_hot_poems_child_share);
                viewHolder.recordView = (TextView) convertView.findViewById(R.id.tv_hot_poems_child_record);
                viewHolder.commentCountView = (TextView) convertView.findViewById(R.id.comment_count);
                convertView.setTag(viewHolder);// 储存View中的各个控件
            }
            // Not kept in the holder, so it is looked up again on every bind.
            LinearLayout userInfoLayout = (LinearLayout) convertView.findViewById(R.id.user_home_page_info);

            final ImageView playButton = viewHolder.playButton;
            final ProgressBar progressBar = viewHolder.progressBar;
            // A recycled view may still show another row's play state, so both branches set the
            // icon and the bar explicitly.
            if (position == playingPosition) {
                if (mp.isPlaying()) {
                    playButton.setBackgroundResource(R.drawable.home_page_play_pause);
                } else {
                    playButton.setBackgroundResource(R.drawable.main_icon_play);
                }
                // Points the progress loop at this row's bar, so the playing row's bar keeps
                // moving after it is scrolled out and bound again.
                progressRunnable.setProgressBar(progressBar);
            } else {
                playButton.setBackgroundResource(R.drawable.main_icon_play);
                progressBar.setProgress(0);
                progressBar.setVisibility(View.GONE);
            }

            // The listener captures position at bind time; notifyDataSetChanged makes getView run
            // again, which rebuilds each visible row's listener with its current position.
            viewHolder.deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    final Dialog dialog = new Dialog(context, R.style.MyDialog);
                    dialog.setContentView(R.layout.dialog_confirm);
                    TextView confirm = (TextView) dialog.findViewById(R.id.confirm);
                    TextView cancel = (TextView) dialog.findViewById(R.id.cancel);

                    cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    confirm.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            MobclickAgent.onEvent(context, "RECORD_DELETE");
                            // Local records are also deleted from the database on a background
                            // thread. Every record is deleted on the server, with refreshHandler
                            // and the position passed along.
                            if (records.get(position).isLocal) {
                                // 先取出记录，后台线程运行时该位置可能已被移除
                                final HomePageRecord record = records.get(position);
                                new Thread() {
                                    @Override
                                    public void run() {
                                        super.run();
                                        MyApplication.dbManager.deleteRecord(
                                                record.poemId
                                                , record.recordId);
                                    }
                                }.start();
                                UserHelper.deleteRecord(userId, records.get(position).recordId, refreshHandler, position);
                            } else {
                                UserHelper.deleteRecord(userId, records.get(position).recordId, refreshHandler, position);
                            }
                            // The row is removed right away, without waiting for the server reply.
                            // Both delete calls above must run first because they read
                            // records.get(position). A playing row below it moves up by one.
                            records.remove(position);
                            // Example: the player's row is 4 and row 2 is deleted, so
                            // playingPosition becomes 3 and the same record keeps its pause icon
                            // and progress bar.
                            if (position < playingPosition) playingPosition--;
                            HomePageAdapter.this.notifyDataSetChanged();
                            listView.i();
                            dialog.dismiss();
                        }
                    });

                    dialog.show();
                }
            });

            viewHolder.playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Same row: switch between pause and resume without loading the audio again.
                    if (position == playingPosition) {
                        // Set before the switch so the loop keeps the bar in step; while paused,
                        // getCurrentPosition stops advancing and the bar stays put.
                        playingPause = true;
                        progressRunnable.setProgressBar(progressBar);
                        if (mp.isPlaying()) {
                            playButton.setBackgroundResource(R.drawable.main_icon_play);
                            mp.pause();
                        } else {
                            playButton.setBackgroundResource(R.drawable.home_page_play_pause);
                            mp.start();
                        }
                    } else {
                        // Each new row replaces both listeners, so prepare and completion only
                        // update the button and bar of the last row tapped this way.
                        mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                            @Override
                            public void onPrepared(MediaPlayer mp) {
                                playButton.setVisibility(View.VISIBLE);
                                playButton.setBackgroundResource(R.drawable.home_page_play_pause);
                                playingPause = true;
                                playingPosition = position;
                                HomePageAdapter.this.mp.start();
                                progressBar.setVisibility(View.VISIBLE);
                                // The max is the track length in milliseconds, the same unit
                                // getCurrentPosition uses, so the position maps straight onto the
                                // bar.
                                progressBar.setMax(HomePageAdapter.this.mp.getDuration());
                                progressRunnable.setProgressBar(progressBar);
                            }
                        });

                        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                if(playingPause) {

                                }
                                // Clearing this stops the loop from overwriting the zeroed bar.
                                // playingPosition is kept, so the next tap on this row takes the
                                // resume branch, and start then plays the track from the
                                // beginning.
                                playingPause = false;
                                playButton.setVisibility(View.VISIBLE);
                                playButton.setBackgroundResource(R.drawable.main_icon_play);
                                progressBar.setProgress(0);
                            }
                        });

                        // The row owns the player only once it is prepared, so a tap while it
                        // loads, or after the load failed, loads it again.
                        playingPosition = -1;
                        playingPause = false;

                        mp.stop();
                        mp.reset();

                        try {
                            if (records.get(position).isLocal) {
                                File audioFile = new File(records.get(position).audioPath);
                            } else {//没下载，就以流的方式播放
                                if (!MyUtils.isNetworkAvailable(context)) {
                                    Toast.makeText(context, "网络连接不可用，请检查后重试", Toast.LENGTH_SHORT).show();
                                }
                            }
                            mp.setDataSource(records.get(position).audioPath);

                        } catch (IOException e) {
                            e.printStackTrace();
                            Toast.makeText(context, "音频加载失败", Toast.LENGTH_SHORT).show();
                            playButton.setVisibility(View.VISIBLE);
                            return;
                        }
                        // Returns at once while the audio loads; playback begins in onPrepared.
                        mp.prepareAsync();
                    }
                }
            });

            // Opens the poem behind this record. poemId is compared as a string with content_id,
            // first in poemRows and then in circle_items. context is cast to TestHome, so it must
            // be one.
            userInfoLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String ruleId = records.get(position).poemId;
                    if (other_items != null && other_items.size() != 0) {
                        for (int i = 0; i < other_items.size(); i++) {
                            // Example: a row whose content_id is 12 matches poemId "12" and is
                            // passed on as otherRecord 11.
                            if (ruleId.equals("" + other_items.get(i).get("content_id"))) {
                                TestHome currentActivity = (TestHome) context;
                                currentActivity.getIntent().putExtra("otherRecord", Integer.parseInt(MyApplication.poemRows.get(i).get("content_id").toString()) - 1);
                                try {
                                    // The two extras exclude each other: this branch drops
                                    // circlePoems and the circle branch drops otherRecord.
                                    currentActivity.getIntent().removeExtra("circlePoems");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                currentActivity.updateMenuIcons("everydaypoem");
                                currentActivity.homeFragment = new HomeFragment();
                                currentActivity.currentFragment = currentActivity.homeFragment;
                                currentActivity.currentFragmentTag = "homeFragment";
                                // Swaps in a new HomeFragment and adds it to the back stack, so
                                // Back returns to this list.
                                currentActivity.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container,currentActivity.homeFragment)
                                        .addToBackStack("home_menu_square").commit();
                                break;
                            }
                        }
                    }
                    // Runs even after a poemRows match; if both lists hold the id, this branch
                    // runs last, removes otherRecord and replaces the fragment a second time.
                    if (circle_items != null && circle_items.size() != 0) {
                        for (int i = 0; i < circle_items.size(); i++) {
                            if (ruleId.equals("" + circle_items.get(i).content_id)) {
                                TestHome currentActivity = (TestHome) context;
                                currentActivity.getIntent().putParcelableArrayListExtra("circlePoems", circle_items);
                                currentActivity.getIntent().putExtra("position", i);
                                try {
                                    currentActivity.getIntent().removeExtra("otherRecord");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // nodate is set to false only for poems with a positive
                                // publish_time; otherwise any existing value is left in the
                                // intent.
                                if (circle_items.get(i).publish_time > 0) {
                                    currentActivity.getIntent().putExtra("nodate", false);
                                }

                                currentActivity.updateMenuIcons("everydaypoem");
                                currentActivity.homeFragment = new HomeFragment();
                                currentActivity.currentFragment = currentActivity.homeFragment;
                                currentActivity.currentFragmentTag = "homeFragment";
                                currentActivity.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container,currentActivity.homeFragment)
                                        .addToBackStack("home_menu_square").commit();
                                break;
                            }
                        }

                    }
                }
            });
            //有导语
            if (!records.get(position).recordName.equals("")) {
                viewHolder.introView.setVisibility(View.VISIBLE);
                String intro = records.get(position).recordName;
                // Strips a leading 作品 and any digits after it. For example, 作品3秋思 becomes 秋思, and
                // a name without that prefix is unchanged.
                intro = intro.replaceFirst("^作品\\d*", "");
                viewHolder.introView.setText(intro);
            } else {
                viewHolder.introView.setVisibility(View.GONE);
            }
            viewHolder.titleView.setText(records.get(position).title);
            ((TextView) convertView.findViewById(R.id.like_count)).setText(records.get(position).likeCount);
            // A null commentCount is shown as 0.
            viewHolder.commentCountView.setText("" + (records.get(position).commentCount == null ? 0 : records.get(position).commentCount));
            viewHolder.poetView.setText(records.get(position).author);
            // If the date does not parse as yyyy-MM-dd, this stays 0 and the day and month are
            // derived from that zero time.
            long tempTimer = 0;
            try {
                tempTimer = new SimpleDateFormat("yyyy-MM-dd").parse(records.get(position).date).getTime();
            } catch (ParseException e) {

            }
            viewHolder.dayView.setText(new PoemUtils.TimesTrans(tempTimer, true).day);
            viewHolder.monthView.setText(new PoemUtils.TimesTrans(tempTimer, false).month);
        }

        return convertView;
    }

    /**
     * Scans every poem and keeps the author of the last one whose content_id equals rule_id; it
     * returns an empty string when none match or the list is empty.
     */
    private String findAuthor(int rule_id) {
        List<Poem> items = MyApplication.dbManager.queryPoemsByPublishTime();
        String author = "";
        for (Poem tt : items) {
            if (tt.content_id == rule_id)
                author = tt.author;
        }
        return author;
    }

    /**
     * When isPublic is true, the action is labelled as making the record visible to all and sends
     * "show"; when false, it sends "hide". The reply returns through refreshHandler what 2 with
     * this position, and the dialog is stored in optionDialog so showDeleteDialog can close it.
     */
    private void showVisibilityDialog(final String recordId, final Boolean isPublic, final int position) {

        final Dialog dialog = new Dialog(context, R.style.MyDialog);
        dialog.setContentView(R.layout.person_option_alert);
        TextView open = (TextView) dialog.findViewById(R.id.open);
        TextView delete = (TextView) dialog.findViewById(R.id.delete);
        if (isPublic) {
            open.setText("转换为所有人可见");
        } else {
            open.setText("转换为仅自己可见");
        }
        open.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isPublic) {
                    MobclickAgent.onEvent(context, "RECORD_TO_PUBLIC");
                    UserHelper.hideRecord(userId, recordId, "show", refreshHandler, position);
                } else {
                    MobclickAgent.onEvent(context, "RECORD_TO_PRIVATE");
                    UserHelper.hideRecord(userId, recordId, "hide", refreshHandler, position);
                }
                dialog.dismiss();
            }
        });
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeleteDialog(recordId, position);

            }
        });
        dialog.show();
        this.optionDialog = dialog;
    }

    /**
     * 显示删除操作的对话框
     */
    final void showDeleteDialog(final String recordId, final int position) {
        // The server delete uses the recordId argument while the database delete reads the record
        // at position, so both must refer to the same row. The option dialog is closed together
        // with this one.
        final Dialog dialog = new Dialog(context, R.style.MyDialog);
        dialog.setContentView(R.layout.dialog_confirm);
        TextView confirm = (TextView) dialog.findViewById(R.id.confirm);
        TextView cancel = (TextView) dialog.findViewById(R.id.cancel);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(context, "RECORD_DELETE");
                if (records.get(position).isLocal) {
                    // 先取出记录，后台线程运行时该位置可能已被移除
                    final HomePageRecord record = records.get(position);
                    new Thread() {
                        @Override
                        public void run() {
                            super.run();
                            MyApplication.dbManager.deleteRecord(
                                    record.poemId
                                    , record.recordId);
                        }
                    }.start();
                    UserHelper.deleteRecord(userId, recordId, refreshHandler, position);
                } else {
                    UserHelper.deleteRecord(userId, recordId, refreshHandler, position);
                }
                // The removal comes after both reads of records.get(position), and the player's
                // index shifts in the same way as in the row delete handler.
                records.remove(position);
                if (position < playingPosition) playingPosition--;
                HomePageAdapter.this.notifyDataSetChanged();
                optionDialog.dismiss();
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Returns the live list, so changes made through it show after the next notifyDataSetChanged.
     */
    public List<HomePageRecord> getRecords() {
        return records;
    }

    /**
     * Only swaps the reference; neither notifyDataSetChanged nor playingPosition is touched here,
     * and refreshHandler keeps updating the constructor's list.
     */
    public void setRecords(List<HomePageRecord> records) {
        this.records = records;
    }

    /**
     * Holds a row's views in its tag so a recycled row skips the findViewById calls.
     */
    public class ViewHolder {
        protected TextView dayView;
        protected TextView monthView;
        protected TextView titleView;
        protected TextView extraView;
        protected TextView poetView;
        protected TextView introView;
        protected TextView shareView;
        protected TextView recordView;
        protected TextView deleteView;
        protected TextView commentCountView;
        protected ImageView playButton;
        protected ProgressBar progressBar;
    }
    /**
     * Copies the player's duration and position into the current bar on every tick. It skips the
     * copy when no bar is set or playingPause is false, but it still reposts.
     */
    class RefreshProgressBarRunnable implements Runnable {
        public ProgressBar progressBar;

        @Override
        public void run() {
            if(progressBar != null) {
                if(playingPause) {
                    // The max is refreshed on each tick as well as in onPrepared, so a bar that
                    // getView has just pointed at gets the right scale.
                    progressBar.setMax(mp.getDuration());
                    progressBar.setProgress(mp.getCurrentPosition());
                }
            }
            refreshHandler.postDelayed(this, 1000);//每隔1000毫秒刷新一次进度
        }

        /**
         * Replaces the bar rather than adding one, so only one row's bar moves at a time.
         */
        public void setProgressBar(ProgressBar progressBar) {
            this.progressBar = progressBar;
        }
    }
}
