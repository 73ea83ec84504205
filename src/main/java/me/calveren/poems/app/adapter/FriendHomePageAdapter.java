/*
 * Binds a friend's home-page records to list rows that show a date, title, author, intro text, a
 * play button and a progress bar. A single MediaPlayer serves every row. A tap loads a row's
 * audio, and the prepared callback makes that row the owner through playingPosition. A runnable
 * reposted every second on refreshHandler copies the player's position into the owner's bar.
 * Tapping a row's info area looks the poem up in the application's cached rows and in poems read
 * from the database, then opens it in TestHome. Option and confirm dialogs pass visibility and
 * delete requests to UserHelper with refreshHandler, and release must be the adapter's last call.
 */
package me.calveren.poems.app.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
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
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import me.calveren.poems.app.MyApplication;
import me.calveren.poems.app.R;
import me.calveren.poems.app.TestHome;
import me.calveren.poems.app.UserHelper;
import me.calveren.poems.app.entity.HomePageRecord;
import me.calveren.poems.app.model.Poem;
import me.calveren.poems.app.utils.MyUtils;
import me.calveren.poems.app.utils.PoemUtils;

public class FriendHomePageAdapter extends BaseAdapter {

    private Activity activity;

    //是否正在更新数据
    private boolean updating = false;
    private Handler eventHandler;
    private ListView listView;


    private int pendingPosition = -1;

    /**
     * Refers to the same list as MyApplication.poemRows when the adapter is built; openPoem
     * searches this field but reads the matched entry back from MyApplication.poemRows by index,
     * so both must still hold the same rows.
     */
    private List<HashMap<String, Object>> cachedRecords = MyApplication.poemRows;
    /**
     * Poems ordered by publish time, searched by openPoem after the rows cached in the
     * application.
     */
    private ArrayList<Poem> circlePoems = new ArrayList<>();

    List<HomePageRecord> homePageRecords;


    private LayoutInflater inflater;
    /**
     * True while the progress loop should update the owner's bar; set when a row's audio is
     * prepared or the owning row is tapped, cleared on completion and in stopPlayback. Pausing
     * leaves it true, so the bar keeps showing the paused position.
     */
    boolean playing = false;
    /**
     * One player shared by all rows; loading another row's audio stops and resets it first.
     */
    MediaPlayer mediaPlayer;
    Context context;
    Dialog optionDialog;

    /**
     * Index of the row whose audio is loaded in the player, or -1 for none; only the prepared
     * callback sets a row index, so a row whose load failed or is still pending never owns it.
     */
    int playingPosition = -1;
    /**
     * Field initializers run before the constructor body, so this runnable exists when the
     * constructor first posts it.
     */
    RefreshProgressBarRunnable progressRunnable = new RefreshProgressBarRunnable();

    /**
     * Stop followed by reset returns the player to the idle state, where it can take a new data
     * source.
     */
    public void stopPlayback() {
        if (null != mediaPlayer) {
            mediaPlayer.stop();
            mediaPlayer.reset();
        }
        // No row owns the idle player, so the next tap loads its record again.
        playingPosition = -1;
        playing = false;
    }

    /**
     * Ends the progress loop and releases the player; the owner calls this when it is destroyed.
     */
    public void release() {
        refreshHandler.removeCallbacks(progressRunnable);
        // After release the shared player can't be prepared again, so this must be the adapter's
        // last use.
        mediaPlayer.release();
    }


    class RefreshProgressBarRunnable implements Runnable {

        /**
         * Bar of the row that owns the player; getView, the tap handler and the prepared callback
         * repoint it, and it stays null until one of them runs.
         */
        public ProgressBar progressBar;

        @Override
        public void run() {
            if (progressBar != null && playing) {
                // The maximum is reset on each tick from the player's duration; with a 180000 ms
                // track at 45000 ms the bar sits at one quarter.
                progressBar.setMax(mediaPlayer.getDuration());
                progressBar.setProgress(mediaPlayer.getCurrentPosition());
            }
            // Reposts itself every 1000 ms whether or not anything is playing. The loop starts in
            // the constructor and runs until release removes it.
            refreshHandler.postDelayed(this, 1000);

        }

        public void setProgressBar(ProgressBar progressBar) {
            this.progressBar = progressBar;
        }
    }


    public void setUpdating(boolean updating) {
        this.updating = updating;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    private String userId;


    public FriendHomePageAdapter(Activity activity, final Context context, List<HomePageRecord> homePageRecords, String userKey,
                                 ListView listView, Handler eventHandler) {
        this.context = context;
        this.activity = activity;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.homePageRecords = homePageRecords;
        this.userKey = userKey;
        this.listView = listView;
        this.eventHandler = eventHandler;
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);


        // The cast needs the query to return an ArrayList, because openPoem passes this list whole
        // as a parcelable list extra.
        circlePoems = (ArrayList<Poem>) MyApplication.dbManager.queryPoemsByPublishTime();

        // The handler is created on the constructing thread and so uses that thread's looper; the
        // progress loop and the toasts in RefreshHandler run there. This first post starts the
        // one-second loop at once.
        refreshHandler = new RefreshHandler(this, homePageRecords);
        refreshHandler.post(progressRunnable);

    }

    /**
     * Shared by the progress loop and by the visibility and delete requests, which hand it to
     * UserHelper.
     */
    final Handler refreshHandler;

    /**
     * With three records the count is 3 and no footer appears; with two the count is also 3 and
     * position 2 is the footer that getView inflates from home_bottom.
     */
    @Override
    public int getCount() {
        // with exactly two records an extra footer row is shown
        return homePageRecords.size() == 2 ? homePageRecords.size() + 1 : homePageRecords.size();

    }

    /**
     * The adapter's own listeners index homePageRecords by their captured position rather than
     * through getItem, which gives null for every row.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {

        return 0;
    }

    /**
     * Every id is 0, so ids can't be stable.
     */
    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // Footer row, not recycled through the ViewHolder path: it has no tag, so a recycled footer
        // is not reused for a record row. The same index then never reaches homePageRecords.get.
        if (position == this.homePageRecords.size()) {
            // footer row
            convertView = inflater.inflate(R.layout.home_bottom, parent, false);
        } else {
            ViewHolder viewHolder = null;

            if (convertView != null && convertView.getTag() != null) {
                viewHolder = (ViewHolder) convertView.getTag();
            } else {
                // Views are looked up once per inflated layout and kept in the tag, so recycled
                // rows skip findViewById.
                viewHolder = new ViewHolder();
                convertView = inflater.inflate(R.layout.activity_friend_home_list_item, parent, false);
                ButterKnife.inject(this, convertView);

                viewHolder.dayText = (TextView) convertView.findViewById(R.id.friend_person_group_day);
                viewHolder.monthText = (TextView) convertView.findViewById(R.id.friend_person_group_month);

                viewHolder.groupNameText = (TextView) convertView.findViewById(R.id.friend_person_poems_group_name);
                viewHolder.poetNameText = (TextView) convertView.findViewById(R.id.friend_person_poet_name);
                viewHolder.introText = (TextView) convertView.findViewById(R.id.friend_person_poems_group_intro);

                viewHolder.playButton = (ImageView) convertView.findViewById(R.id.friend_img_hot_poems_group_play);
                viewHolder.prepareProgressBar = (ProgressBar) convertView.findViewById(R.id.friend_prepare_progress_bar);

                convertView.setTag(viewHolder);
            }
            final ImageView playButton = viewHolder.playButton;
            final ProgressBar progressBar = viewHolder.prepareProgressBar;


            // A recycled view may still show another row's icon and bar, so both branches set
            // them: the owning row shows pause only while the player runs and hands its bar to the
            // progress loop, while other rows get the play icon and a hidden, zeroed bar.
            if (position == playingPosition) {
                if (mediaPlayer.isPlaying()) {
                    playButton.setBackgroundResource(R.drawable.home_page_play_pause);
                }else{
                    playButton.setBackgroundResource(R.drawable.main_icon_play);
                }
                progressRunnable.setProgressBar(progressBar);

            } else {
                playButton.setBackgroundResource(R.drawable.main_icon_play);
                progressBar.setProgress(0);
                progressBar.setVisibility(View.GONE);
            }

            LinearLayout pageInfo = (LinearLayout) convertView.findViewById(R.id.friend_home_page_info);
            // A new listener is made on every bind because the captured position changes when a
            // view is recycled for another row.
            pageInfo.setOnClickListener(new OpenPoemClickListener(this, position));


            viewHolder.playButton.setOnClickListener(new PlayClickListener(this, position, progressBar, playButton));





            // recordName must not be null, because equals is called on it directly.
            if (!(homePageRecords.get(position).recordName.equals(""))) {
                viewHolder.introText.setVisibility(View.VISIBLE);
                String temp = homePageRecords.get(position).recordName;
                // Strips a leading "作品" and any digits after it, so "作品12秋思" shows as "秋思", and a
                // name of just "作品" leaves empty text while the intro stays visible.
                temp = temp.replaceFirst("^作品\\d*", "");
                viewHolder.introText.setText(temp);
            } else {
                viewHolder.introText.setVisibility(View.GONE);
            }


            viewHolder.groupNameText.setText(homePageRecords.get(position).title);
            viewHolder.poetNameText.setText(homePageRecords.get(position).author);

            String time = homePageRecords.get(position).date;
            long timeLong = 0;
            // Dates are read in year-month-day form; a new formatter is built on each bind.
            DateFormat format = new SimpleDateFormat("yyyy-MM-dd");

            try {
                Date date = format.parse(time);
                timeLong = date.getTime();
            } catch (ParseException e) {
                // an unparsable date leaves the time at 0
            }
            PoemUtils.TimesTrans timesTransDay;
            // Day and month text come from two TimesTrans instances built from the same time, one
            // with true and one with false.
            timesTransDay = new PoemUtils.TimesTrans(timeLong, true);
            String day = timesTransDay.day;
            viewHolder.dayText.setText(day);

            PoemUtils.TimesTrans timesTransMonth;
            timesTransMonth = new PoemUtils.TimesTrans(timeLong, false);
            String month = timesTransMonth.month;
            viewHolder.monthText.setText(month);

        }
        return convertView;
    }

    /**
     * Searches two sources for the poem id and opens TestHome from each source that contains it;
     * the second search runs whether or not the first matched.
     */
    final void openPoem(String id) {

        if (cachedRecords != null && cachedRecords.size() != 0) {
            for (int i = 0; i < cachedRecords.size(); i++) {
                // Concatenating with "" turns a null content_id into the text "null" instead of
                // throwing.
                String content_id = "" + cachedRecords.get(i).get("content_id");
                if (id.equals(content_id)) {
                    Intent record = new Intent(activity, TestHome.class);
                    // The extra is the content id minus one, so content id 5 is sent as 4; a
                    // content_id that isn't an integer makes parseInt throw.
                    record.putExtra("otherRecord", Integer.parseInt(MyApplication.poemRows.get(i).get("content_id").toString()) - 1);

                    activity.startActivityForResult(record, 0);
                    break;
                }
            }
        }


        if (circlePoems != null && circlePoems.size() != 0) {
            for (int i = 0; i < circlePoems.size(); i++) {
                String content_id = "" + circlePoems.get(i).content_id;
                if (id.equals(content_id)) {

                    Intent record = new Intent(activity, TestHome.class);
                    // Passes the whole list and the matched index; request code 1 tells this
                    // result apart from the cached-row case, which uses 0.
                    record.putParcelableArrayListExtra("circlePoems", circlePoems);
                    record.putExtra("position", i);
                    long date = circlePoems.get(i).publish_time;
                    // "nodate" is added only when the publish time is positive; otherwise the
                    // intent carries no such extra.
                    if (date > 0) {
                        record.putExtra("nodate", false);
                    }

                    activity.startActivityForResult(record, 1);


                    break;
                }
            }
        }


    }


    /**
     * Scans every poem from a fresh query and keeps the author of the last one whose content_id
     * matches; returns "" when none match.
     */
    private String findAuthor(int id) {

        List<Poem> poemList = MyApplication.dbManager.queryPoemsByPublishTime();

        String name = "";

        for (Poem poem : poemList) {
            if (poem.content_id == id) {
                name = poem.author;
            }
        }
        return name;
    }


    /**
     * Shows the per-record options dialog: the first entry switches visibility and the second
     * leads to the delete confirmation.
     */
    private void showVisibilityDialog(String recordId, Boolean isPublic, int position) {
        final Dialog dialog;

        dialog = new Dialog(context, R.style.MyDialog);
        dialog.setContentView(R.layout.person_option_alert);

        TextView open = (TextView) dialog.findViewById(R.id.open);
        TextView delete = (TextView) dialog.findViewById(R.id.delete);


        // isPublic is unboxed here, so it must not be null. When it is true the entry offers
        // visibility to everyone and its listener sends "show"; otherwise it offers visibility to
        // the user alone and sends "hide".
        if (isPublic) {
            open.setText("转换为所有人可见");
        } else {
            open.setText("转换为仅自己可见");
        }

        open.setOnClickListener(new VisibilityClickListener(this, isPublic, recordId, position, dialog));

        delete.setOnClickListener(new DeleteOptionClickListener(this, recordId, position));

        dialog.show();
        // optionDialog is assigned only here; ConfirmDeleteClickListener dismisses it, so a delete
        // confirmation must be opened from this dialog.
        optionDialog = dialog;
    }



    /**
     * Opens a confirm dialog above the options dialog, which stays open until the deletion is
     * confirmed.
     */
    final void showDeleteDialog(final String recordId, final int position) {
        final Dialog dialog;

        dialog = new Dialog(context, R.style.MyDialog);
        dialog.setContentView(R.layout.dialog_confirm);


        TextView confirm = (TextView) dialog.findViewById(R.id.confirm);

        TextView cancel = (TextView) dialog.findViewById(R.id.cancel);

        cancel.setOnClickListener(new CancelDeleteClickListener(this, dialog));

        confirm.setOnClickListener(new ConfirmDeleteClickListener(this, position, recordId, dialog));

        dialog.show();
    }


    String userKey;


    public List<HomePageRecord> getHomePageRecords() {
        return homePageRecords;
    }

    public void setHomePageRecords(List<HomePageRecord> homePageRecords) {
        this.homePageRecords = homePageRecords;
    }


    /**
     * Holds one row's views, found once when the row layout is inflated and stored as that view's
     * tag.
     */
    public class ViewHolder {
        protected TextView groupNameText;
        protected TextView poetNameText;
        protected TextView dayText;
        protected TextView monthText;
        protected TextView introText;
        protected ImageView playButton;
        protected ProgressBar prepareProgressBar;
        protected TextView spareLabel;
        protected TextView spareLabelTwo;
        protected TextView spareLabelThree;

    }


    /**
     * Keeps its own reference to the list passed to the constructor; setHomePageRecords replaces
     * the adapter's list but not this one, so arg2 indexes the constructor's list.
     */
    static class RefreshHandler extends Handler {
        final FriendHomePageAdapter adapter;
        final List<HomePageRecord> records;

        @Override
        public void handleMessage(Message msg)
        {
            // what 1 only shows the delete toast. what 2 sets or clears the hidden flag of the
            // record at index arg2, with arg1 0 meaning hidden, then redraws the list. Other codes
            // are ignored.
            switch (msg.what) {
                case 1:
                    Toast.makeText(adapter.context, "删除成功", Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    if (msg.arg1 == 0) {
                        records.get(msg.arg2).hidden = true;
                        Toast.makeText(adapter.context, "已转换为仅自己可见", Toast.LENGTH_SHORT).show();
                    } else {
                        records.get(msg.arg2).hidden = false;
                        Toast.makeText(adapter.context, "已转换为所有人可见", Toast.LENGTH_SHORT).show();
                    }
                    adapter.notifyDataSetChanged();
            }
        }

        RefreshHandler(FriendHomePageAdapter adapter, List<HomePageRecord> list) {
            this.adapter = adapter;
            records = list;
        }
    }

    static class OpenPoemClickListener implements View.OnClickListener {
        final FriendHomePageAdapter adapter;
        final int position;

        OpenPoemClickListener(FriendHomePageAdapter adapter, int position) {
            this.adapter = adapter;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // The id is read at tap time, from the list the adapter holds then, at the position
            // captured when the row was bound.
            String recordId = adapter.homePageRecords.get(position).poemId;
            adapter.openPoem(recordId);
        }
    }

    static class PlayClickListener implements View.OnClickListener {
        final FriendHomePageAdapter adapter;
        final ProgressBar progressBar;
        final ImageView playButton;
        final int position;

        PlayClickListener(FriendHomePageAdapter adapter, int position, ProgressBar progressBar, ImageView playButton) {
            this.adapter = adapter;
            this.position = position;
            this.progressBar = progressBar;
            this.playButton = playButton;
        }

        @Override
        public void onClick(final View v) {

            // Tapping the owning row toggles pause and resume without reloading; playing is set
            // true on both paths, so the progress loop resumes after a completion too.
            if (position == adapter.playingPosition) {


                adapter.playing = true;
                adapter.progressRunnable.setProgressBar(progressBar);

                if (adapter.mediaPlayer.isPlaying()) {
                    playButton.setBackgroundResource(R.drawable.main_icon_play);
                    adapter.mediaPlayer.pause();

                } else {
                    playButton.setBackgroundResource(R.drawable.home_page_play_pause);

                    adapter.mediaPlayer.start();

                }
            } else {

                // These listeners capture this row's button, bar and position, replacing the ones
                // set by the previous tap.
                adapter.mediaPlayer.setOnPreparedListener(new PlayPreparedListener(this));
                adapter.mediaPlayer.setOnCompletionListener(new PlayCompletionListener(this));





                // The row owns the player only once it is prepared, so a tap while it loads, or after
                // the load failed, loads it again.
                adapter.playingPosition = -1;
                adapter.playing = false;
                // Stop then reset brings the player back to idle, which setDataSource requires.
                adapter.mediaPlayer.stop();
                adapter.mediaPlayer.reset();

                try {
                    if (adapter.homePageRecords.get(position).isLocal) {
                        new File(adapter.homePageRecords.get(position).audioPath);
                    } else {
                        // Without a network only a toast is shown; loading still goes ahead.
                        if (!MyUtils.isNetworkAvailable(adapter.context)) {
                            Toast.makeText(adapter.context, "网络连接不可用，请检查后重试", Toast.LENGTH_SHORT).show();
                        }
                    }
                    // The same path field is used for local files and remote addresses;
                    // MediaPlayer.setDataSource(String) accepts both.
                    adapter.mediaPlayer.setDataSource(adapter.homePageRecords.get(position).audioPath);
                } catch (IOException e) {
                    e.printStackTrace();
                    // On failure the player stays idle with no owner, so the next tap on any row
                    // starts a fresh load.
                    Toast.makeText(adapter.context, "音频加载失败", Toast.LENGTH_SHORT).show();
                    playButton.setVisibility(View.VISIBLE);
                    return;
                }


                // Preparation runs in the background; playback starts only when onPrepared runs.
                adapter.mediaPlayer.prepareAsync();


            }
        }
    }

    static class PlayPreparedListener implements MediaPlayer.OnPreparedListener {

        /**
         * Runs when the background prepare ends: the row becomes the owner, playback starts, and
         * the row's bar is shown with its maximum set to the track length.
         */
        @Override
        public void onPrepared(MediaPlayer mp) {
            owner.playButton.setVisibility(View.VISIBLE);

            owner.playButton.setBackgroundResource(R.drawable.home_page_play_pause);
            owner.adapter.playing = true;
            owner.adapter.playingPosition = owner.position;
            owner.adapter.mediaPlayer.start();

            owner.progressBar.setVisibility(View.VISIBLE);
            owner.progressBar.setMax(owner.adapter.mediaPlayer.getDuration());
            owner.adapter.progressRunnable.setProgressBar(owner.progressBar);
        }


        private final PlayClickListener owner;

        PlayPreparedListener(PlayClickListener playClickListener) {
            super();
            owner = playClickListener;
        }
    }

    static class PlayCompletionListener implements MediaPlayer.OnCompletionListener {
        @Override
        public void onCompletion(MediaPlayer mp) {
            // Clearing playing stops bar updates while playingPosition stays set, so a further tap
            // on the same row calls start again, which plays the finished track from the
            // beginning.
            if (owner.adapter.playing) {
            }
            owner.adapter.playing = false;
            owner.playButton.setVisibility(View.VISIBLE);
            owner.playButton.setBackgroundResource(R.drawable.main_icon_play);
            owner.progressBar.setProgress(0);
        }

        private final PlayClickListener owner;

        PlayCompletionListener(PlayClickListener playClickListener) {
            super();
            owner = playClickListener;
        }
    }

    static class VisibilityClickListener implements View.OnClickListener {
        final FriendHomePageAdapter adapter;
        final Dialog dialog;
        final Boolean isPublic;
        final int position;
        final String recordId;

        VisibilityClickListener(FriendHomePageAdapter adapter, Boolean isPublic, String recordId, int position, Dialog dialog) {
            this.adapter = adapter;
            this.isPublic = isPublic;
            this.recordId = recordId;
            this.position = position;
            this.dialog = dialog;
        }

        @Override
        public void onClick(View view) {

            // Logs an analytics event, then asks UserHelper to show or hide the record with
            // refreshHandler and the row position; the options dialog closes at once, without
            // waiting for a reply.
            if (isPublic) {
                MobclickAgent.onEvent(adapter.context, "RECORD_TO_PUBLIC");
                UserHelper.hideRecord(adapter.userKey, recordId, "show", adapter.refreshHandler, position);
            } else {
                MobclickAgent.onEvent(adapter.context, "RECORD_TO_PRIVATE");
                UserHelper.hideRecord(adapter.userKey, recordId, "hide", adapter.refreshHandler, position);
            }

            dialog.dismiss();
        }
    }

    static class DeleteOptionClickListener implements View.OnClickListener {
        final FriendHomePageAdapter adapter;
        final int position;
        final String recordId;

        DeleteOptionClickListener(FriendHomePageAdapter adapter, String recordId, int position) {
            this.adapter = adapter;
            this.recordId = recordId;
            this.position = position;
        }

        @Override
        public void onClick(View view) {
            // Leaves the options dialog open; the confirm listener later closes both dialogs.
            adapter.showDeleteDialog(recordId, position);


        }



    }

    static class CancelDeleteClickListener implements View.OnClickListener {
        final FriendHomePageAdapter adapter;
        final Dialog dialog;

        CancelDeleteClickListener(FriendHomePageAdapter adapter, Dialog dialog) {
            this.adapter = adapter;
            this.dialog = dialog;
        }

        @Override
        public void onClick(View view) {
            dialog.dismiss();
        }
    }

    static class ConfirmDeleteClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            MobclickAgent.onEvent(adapter.context, "RECORD_DELETE");

            // A local record is removed from the local database on a background thread and also
            // through UserHelper; a remote one only through UserHelper.
            if (adapter.homePageRecords.get(position).isLocal) {
                (new DeleteLocalRecordThread(this, adapter.homePageRecords.get(position))).start();

                UserHelper.deleteRecord(adapter.userKey, recordId, adapter.refreshHandler, position);


            } else {
                UserHelper.deleteRecord(adapter.userKey, recordId, adapter.refreshHandler, position);
            }

            // The row is removed at once, not after a reply; later rows shift down by one, and
            // their listeners are rebuilt on the redraw that follows.
            adapter.homePageRecords.remove(position);


            adapter.notifyDataSetChanged();
            // optionDialog must be non-null here, which holds when this confirmation was opened
            // from showVisibilityDialog.
            adapter.optionDialog.dismiss();
            dialog.dismiss();
        }


        final FriendHomePageAdapter adapter;
        final Dialog dialog;
        final int position;
        final String recordId;


        ConfirmDeleteClickListener(FriendHomePageAdapter adapter, int position, String recordId, Dialog dialog) {
            this.adapter = adapter;
            this.position = position;
            this.recordId = recordId;
            this.dialog = dialog;
        }
    }

    static class DeleteLocalRecordThread extends Thread {
        @Override
        public void run()
        {
            super.run();

            // The database delete runs on this thread, so the click handler does not wait for it.
            MyApplication.dbManager.deleteRecord(record.poemId, record.recordId);




        }


        private final ConfirmDeleteClickListener owner;
        // taken before the record is removed from the adapter's list
        private final HomePageRecord record;

        DeleteLocalRecordThread(ConfirmDeleteClickListener confirmDeleteClickListener, HomePageRecord record) {

            super();
            owner = confirmDeleteClickListener;
            this.record = record;
        }
    }

}
