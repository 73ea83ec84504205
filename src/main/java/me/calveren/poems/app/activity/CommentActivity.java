/*
 * Shows one recorded reading with its comments, and lets the user play its audio, like it, share
 * it, and write, reply to or swipe-delete comments. onCreate reads a HomePageRecord from the
 * intent and asks CommentPresenter for the comments, which come back through showComments or
 * showEmpty into CommentsAdapter. The click handlers, the player callbacks and a Handler-driven
 * runnable all share the record, the adapter's list, one MediaPlayer and the isPlaying and
 * preparing flags; the runnable refreshes the time bar every second. New comments are written in
 * PostActivity and return through onActivityResult, which puts them at the top of the list and
 * notifies the record owner.
 */
package me.calveren.poems.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.BounceInterpolator;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import me.calveren.poems.app.MyApplication;
import me.calveren.poems.app.R;
import me.calveren.poems.app.TestShare;
import me.calveren.poems.app.TestUser;
import me.calveren.poems.app.UserHelper;
import me.calveren.poems.app.adapter.CommentsAdapter;
import me.calveren.poems.app.entity.HomePageRecord;
import me.calveren.poems.app.model.Comment;
import me.calveren.poems.app.model.Poem;
import me.calveren.poems.app.model.PostNotify;
import me.calveren.poems.app.mvp.presenter.CommentPresenter;
import me.calveren.poems.app.mvp.view.CommentView;
import me.calveren.poems.app.network.RetroHelper;
import me.calveren.poems.app.network.wrapper.CommentWrap;
import me.calveren.poems.app.swipedelete.SwipeMenu;
import me.calveren.poems.app.swipedelete.SwipeMenuCreator;
import me.calveren.poems.app.swipedelete.SwipeMenuItem;
import me.calveren.poems.app.swipedelete.SwipeMenuListView;
import me.calveren.poems.app.utils.MyUtils;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class CommentActivity extends Activity implements CommentView{

    @InjectView(R.id.back) ImageView back;
    @InjectView(R.id.play) ImageView play;
    @InjectView(R.id.prepare_progress_bar) ProgressBar prepareProgressBar;
    @InjectView(R.id.poem_name) TextView poemName;
    @InjectView(R.id.poem_introduction) TextView poemIntroduction;
    @InjectView(R.id.progressBar) ProgressBar progressBar;
    @InjectView(R.id.comment_count) TextView commentCount;
    @InjectView(R.id.like_count) TextView likeCount;
    @InjectView(R.id.list) SwipeMenuListView list;
    @InjectView(R.id.toolbar_like) ImageView toolbarLike;
    @InjectView(R.id.toolbar_share) ImageView toolbarShare;
    @InjectView(R.id.action_comment) TextView actionComment;

    @OnClick(R.id.back) void onBackClick() {
        finish();
    }

    @OnClick(R.id.toolbar_share) void onShareClick() {
        openShare();
    }

    @OnClick(R.id.toolbar_like) void onLikeClick() {
        toggleLike();
    }

    @OnClick(R.id.play) void onPlayClick() {
        togglePlayback();
    }

    @OnClick(R.id.action_comment) void onCommentClick() {
        // An empty receiver id and name make the new comment address the record itself rather than
        // a person.
        replyTo("", "");
    }

    /**
     * Builds a Comment from the signed-in user's fields in MyApplication and opens PostActivity
     * under request code 1. Without sign-in it opens TestUser under code 5 instead, and
     * onActivityResult takes no action for that code.
     */
    final void replyTo(String replyId, String replyName) {
        if(MyApplication.initialized) {
            Intent intent = new Intent(CommentActivity.this, PostActivity.class);

            Comment comment = new Comment();
            comment.setSender_id(MyApplication.userId);
            comment.setSender_avatar(MyApplication.userAvatar);
            comment.setSender_name(MyApplication.userName);
            comment.setReceiver_id(replyId);
            // The record id is recordId with ".mp3" removed, so "a1.mp3" becomes "a1"; record must
            // already be set by onCreate.
            comment.setRecord_id(record.recordId.replace(".mp3", ""));
            comment.setReceiver_name(replyName);
            comment.setRecord_owner_id(record.userId);

            intent.putExtra("comment", comment);
            startActivityForResult(intent, 1);
        } else {
            startActivityForResult(new Intent(this, TestUser.class), 5);
            Toast.makeText(this, getString(R.string.not_login_notice), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Gates the progress loop: the time bar is updated only while this is true.
     */
    boolean isPlaying = false;
    MediaPlayer mediaPlayer;
    CommentsAdapter adapter;
    /**
     * Created along with the activity; as an inner class it reads this activity's handler,
     * mediaPlayer and isPlaying on every tick.
     */
    RefreshProgressBarRunnable progressRunnable = new RefreshProgressBarRunnable();
    private CommentPresenter presenter;
    private HomePageRecord record;
    private Handler handler;
    boolean preparing = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_comment);

        ButterKnife.inject(this);

        // The launching intent must carry a parcelable "record_info" extra; if the intent has no
        // extras at all, getExtras returns null and this line throws.
        record = getIntent().getExtras().getParcelable("record_info");
        presenter = new CommentPresenter(this);
        // The comment key is shareUrl with ".mp3" and either of two host prefixes removed, so one
        // of those prefixes followed by "abc.mp3" requests the comments of "abc".
        presenter.requestComment(record.shareUrl.replace(".mp3", "").replace("http://poem.sample-api.example/share/", "").replace("http://media.sample-api.example/poem/user_mp3/", ""));
        adapter = new CommentsAdapter(this);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                List<Comment> comments = adapter.getComments();
                // Tapping someone else's comment starts a reply to its sender; tapping one's own
                // comment does nothing.
                if(!comments.get(position).getSender_id().equals(MyApplication.userId)) {
                    replyTo(comments.get(position).getSender_id(), comments.get(position).getSender_name());
                }
            }
        });
        // bindRecordInfo creates the MediaPlayer, so it must run before any playback tap or
        // onStop.
        bindRecordInfo();

        // Besides scheduling progressRunnable, this handler is passed to UserHelper.likeRecord;
        // handleMessage reacts to no message code.
        handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what){
                }
            }
        };
        // Starts the one-second progress loop. It keeps running whether or not audio is playing,
        // until onDestroy removes it.
        handler.post(progressRunnable);
    }

    /**
     * Rows of view type 1 get one red "删除" item, whose width comes from R.dimen.swipewidth; rows
     * of any other type get no item, so only type-1 rows can be swiped to delete. showComments
     * calls this on every refresh, replacing the creator and listener each time.
     */
    private void setupSwipeMenu() {
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                // create "delete" item
                switch (menu.getViewType()) {
                    case 1:
                        SwipeMenuItem deleteItem = new SwipeMenuItem(
                                getApplicationContext());
                        // set item background
                        deleteItem.setBackground(new ColorDrawable(Color.rgb(
                                0xF9, 0x3F, 0x25)));
                        deleteItem.setWidth(getResources().getDimensionPixelSize(R.dimen.swipewidth));
                        // set item title
                        deleteItem.setTitle("删除");
                        //set text size
                        deleteItem.setTextSize(18);
                        //set text colour (white)
                        deleteItem.setTextColor(Color.WHITE);
                        // add to menu
                        menu.addMenuItem(deleteItem);
                        break;
                    case 0:
                        break;
                    default:
                        break;
                }

            }
        };

        list.setCloseInterpolator(new BounceInterpolator());
        list.setMenuCreator(creator);

        list.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // The delete item is the only item ever added, so it is index 0; indexes 1 and 2
                // do nothing.
                switch (index) {
                    case 0:
                        deleteComment(position);
                        break;
                    case 1:
                        break;
                    case 2:
                        break;

                }
                return false;
            }
        });
    }

    /**
     * Asks the comment service to delete the comment at position. Only when the reply's head code
     * is 200 is the comment removed locally, the count text updated and the list redrawn; a failed
     * request changes nothing. position is captured when the swipe happens, so it must still point
     * at the same comment when the reply arrives.
     */
    private void deleteComment(final int position) {
        final List<Comment> comments = adapter.getComments();
        RetroHelper.createCommentModule("http://www.service.example:8001")
                .deleteComment(comments.get(position).getComment_id(), new Callback() {
                    @Override
                    public void success(Object o, Response response) {
                        // The response body is cast to CommentWrap; a body of any other type
                        // throws ClassCastException here.
                        handleDeleteResponse((CommentWrap) o, response);
                    }

                    public void handleDeleteResponse(CommentWrap wrap, Response response) {
                        if(wrap.getHead().getCode() == 200) {
                            Toast.makeText(CommentActivity.this, "删除评论", Toast.LENGTH_SHORT).show();
                            comments.remove(position);
                            adapter.setComments(comments);
                            commentCount.setText("评论" + comments.size());
                            adapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {

                    }
                });
    }

    /**
     * Sends the record owner (alias = userId) a notification carrying the record's fields. The
     * timestamp is the current epoch milliseconds as a string.
     */
    private void sendNotify() {
        PostNotify noitfy = new PostNotify();
        noitfy.setTimestamp("" + System.currentTimeMillis());
        noitfy.setAlias(record.userId);
        noitfy.setRecord_id(record.recordId);
        noitfy.setShare_path(record.shareUrl);
        noitfy.setLike_count(record.likeCount);
        noitfy.setPoem_id(record.poemId);
        noitfy.setRecord_path(record.audioPath);
        noitfy.setRecord_name(record.title);
        noitfy.setRecord_intro(record.recordName);

        // The only reaction to a head code of 200 is a line printed to standard output, and
        // failures are dropped, so the screen does not depend on this call.
        RetroHelper.createCommentModule("http://www.service.example:8001")
                .postNotify(noitfy, new Callback() {
                    @Override
                    public void success(Object o, Response response) {
                        handlePostResponse((CommentWrap) o, response);
                    }

                    public void handlePostResponse(CommentWrap wrap, Response response) {
                        if(wrap.getHead().getCode() == 200) System.out.println("OKKKKKKKKK");
                    }

                    @Override
                    public void failure(RetrofitError error) {
                    }
                });
    }


    /**
     * Creates the one MediaPlayer used for the activity's whole life and routes it to the music
     * stream. It then fills the like count, title, introduction and like icon from record; the
     * like text is "赞" followed by the raw likeCount string.
     */
    private void bindRecordInfo() {
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

        likeCount.setText("赞" + record.likeCount);
        poemName.setText(record.title);
        // Drops a leading "作品" plus any digits. For example, "作品12春晓" becomes "春晓". recordName
        // must be non-null.
        poemIntroduction.setText(record.recordName.equals("") ? "" : record.recordName.replaceFirst("^作品\\d*", ""));
        if(record.liked) {
            toolbarLike.setImageResource(R.drawable.toolbar_icon_like_press);
        } else {
            toolbarLike.setImageResource(R.drawable.comment_bar_like_pic);
        }
    }

    /**
     * Opens TestShare with a share type, the owner's user id, the poem's title and author and a
     * link, all taken from record.
     */
    private void openShare() {
        Intent intent = new Intent(this, TestShare.class);
        if (record.userRecord) {
            intent.putExtra("shareType", "shareRecord");
        } else {
            intent.putExtra("shareType", "shareHotRecord");
        }
        intent.putExtra("userId", record.userId);

        // poemId must parse as an int; a non-numeric value throws NumberFormatException here.
        int poemId = Integer.parseInt(record.poemId);


        // Ids up to 101 index the built-in arrays at poemId - 1. For example, poemId "5" sends the
        // extra poemId 4 along with subjects[4] and authors[4].
        if (poemId <= 101) {
            intent.putExtra("poemId", poemId - 1);
        }
        int index = poemId - 1;

        // Larger ids are looked up in MyApplication.poems by content_id. If several poems match,
        // the last one wins; if none match, no title or author extra is added.
        if (poemId > 101) {
            for (Poem poem : MyApplication.poems) {
                if (poem.content_id == poemId) {
                    intent.putExtra("poemTitle", poem.subject);
                    intent.putExtra("poemAuthor", poem.author);
                }
            }
        } else {
            intent.putExtra("poemTitle", MyApplication.subjects[index]);
            intent.putExtra("poemAuthor", MyApplication.authors[index]);
        }


        // For non-user records the share prefix is removed and then added back, so the link
        // carries it exactly once whether or not shareUrl already had it. User records send
        // shareUrl with the prefix removed.
        if (!record.userRecord) {
            intent.putExtra("linkUrl", "http://poem.sample-api.example/share/" + record.shareUrl.replace("http://poem.sample-api.example/share/", ""));
        } else {
            intent.putExtra("linkUrl", record.shareUrl.replace("http://poem.sample-api.example/share/", ""));
        }

        intent.putExtra("flag", "shareHotPoem");

        startActivity(intent);
    }

    /**
     * Flips the like state in the UI and on record at once, then reports it through
     * UserHelper.likeRecord without waiting for an answer. Without sign-in it opens TestUser under
     * request code 5 instead.
     */
    private void toggleLike() {
        if(MyApplication.initialized) {
            try {
                // A likeCount that does not parse throws here, before anything has changed, so the
                // catch leaves the icon, the flag and the count as they were.
                int likeCountInt = Integer.parseInt(record.likeCount);

                boolean type = record.liked;

                //友盟统计
                MobclickAgent.onEvent(CommentActivity.this, "RECORD_LIKE");

                if (type) {  //取消喜欢
                    toolbarLike.setImageResource(R.drawable.comment_bar_like_pic);
                    record.liked = false;
                    likeCountInt--;
                    // The shown count never drops below 0: "0" becomes -1 here and is shown as 0.
                    if (likeCountInt >= 0)
                        likeCount.setText("赞" + likeCountInt);
                    else
                        likeCount.setText("赞" + 0);
                    UserHelper.likeRecord(MyApplication.userId, record.shareUrl.replace("http://poem.sample-api.example/share/", ""), "unlike", handler);//取消喜欢
                } else {     //喜欢
                    toolbarLike.setImageResource(R.drawable.toolbar_icon_like_press);
                    record.liked = true;
                    likeCountInt++;
                    likeCount.setText("赞" + likeCountInt);
                    UserHelper.likeRecord(MyApplication.userId, record.shareUrl.replace("http://poem.sample-api.example/share/", ""), "like", handler);//喜欢

                }
                // The stored count is clamped the same way, so unliking at "0" keeps "0", and
                // liking at "3" stores "4".
                record.likeCount = String.valueOf(Math.max(likeCountInt, 0));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            startActivityForResult(new Intent(this, TestUser.class), 5);
            Toast.makeText(this, getString(R.string.not_login_notice), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * The preparing flag chooses between two paths. One pauses or resumes a source that is already
     * loaded. The other loads the record's audio from scratch and prepares it asynchronously.
     */
    private void togglePlayback() {
        /**先获取进度条**/
        final ProgressBar myProgress =  prepareProgressBar;
        /**获取播放状态的ImageView**/
        final ImageView playBtn = play;
        /**获取播放的时间进度条**/
        final ProgressBar timeProgress =  progressBar;

        // preparing is true from prepareAsync until playback completes or the screen stops. While
        // it is set, a tap only toggles between pause and start on the already-loaded source.
        if (preparing)  {
            // isPlaying is set true on both branches, so the progress loop keeps reading the
            // player's position even while it is paused.
            isPlaying = true;
            /**设置要进度条的下标**/
            progressRunnable.setProgressBar(timeProgress);
            if (mediaPlayer.isPlaying()) {
                playBtn.setBackgroundResource(R.drawable.main_icon_play);
                mediaPlayer.pause();
            } else {
                playBtn.setBackgroundResource(R.drawable.bg_hot_poems_pause);
                mediaPlayer.start();
            }
        } else {

            // Both listeners are set before prepareAsync so that the prepared and completion
            // callbacks are in place when the player fires them.
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                @Override
                public void onPrepared(MediaPlayer mp) {

                    // Once preparation ends, this swaps the spinner for a pause button, starts
                    // playback, and sizes the time bar to the duration in milliseconds. It then
                    // hands the bar to progressRunnable so the next ticks move it.
                    myProgress.setVisibility(View.GONE);
                    playBtn.setVisibility(View.VISIBLE);
                    playBtn.setBackgroundResource(R.drawable.bg_hot_poems_pause);
                    isPlaying = true;
                    mediaPlayer.start();

                    /**设置进度条显示**/
                    timeProgress.setVisibility(View.VISIBLE);
                    /**设置进度条长度**/
                    timeProgress.setMax(mediaPlayer.getDuration());
                    /**设置当前进度**/
                    progressRunnable.setProgressBar(timeProgress);
                }
            });

            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    if (isPlaying) {
                    }
                    // Clearing both flags sends the next tap through the full load path again and
                    // stops the loop from updating the bar.
                    isPlaying = false;
                    preparing = false;
                    playBtn.setVisibility(View.VISIBLE);
                    playBtn.setBackgroundResource(R.drawable.main_icon_play);

                    myProgress.setVisibility(View.GONE);

                    /**现在确定播放完了，就关闭进度及，同时按钮切换，置为默认状态**/
                    timeProgress.setProgress(0);

                }
            });

            preparing = true;
            isPlaying = false;

            /**先切换到缓冲条**/
            myProgress.setVisibility(View.VISIBLE);
            /**缓冲的时候，不断的取播放键**/
            playBtn.setVisibility(View.INVISIBLE);

            // stop and reset return the player to its idle state, which setDataSource requires,
            // and drop any earlier source.
            mediaPlayer.stop();
            mediaPlayer.reset();


            try {
                // No network only shows a toast; setting the source is still attempted.
                if (!MyUtils.isNetworkAvailable(this)) {
                    Toast.makeText(this, "网络连接不可用，请检查后重试", Toast.LENGTH_SHORT).show();
                }
                mediaPlayer.setDataSource(record.audioPath);
            } catch (IOException e) {
                // On a failed load the spinner is hidden and the play button shown again, and the
                // method returns before prepareAsync.
                e.printStackTrace();
                Toast.makeText(this, "音频加载失败", Toast.LENGTH_SHORT).show();

                /**设置不可见**/
                myProgress.setVisibility(View.GONE);

                /**设置可以点击**/
                playBtn.setVisibility(View.VISIBLE);
                return;
            }
            /**加载完成，开始准备中**/
            mediaPlayer.prepareAsync();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 1 is the result from PostActivity: non-null data has its "comment" added at the
        // top, the count refreshed and the owner notified. A bad extra is only printed, and the
        // list refresh and notify still go ahead.
        switch (requestCode) {
            case 1:
                if(data != null) {
                    List<Comment> comments = adapter.getComments();
                    try {
                        comments.add(0, data.getExtras().getParcelable("comment"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    adapter.setComments(comments);
                    adapter.notifyDataSetChanged();
                    commentCount.setText("评论" + comments.size());

                    sendNotify();
                }
                break;
            case 5:

                break;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // register here pairs with unregister in onStop, so the presenter is attached only while
        // the screen is started.
        presenter.register();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Releases the loaded source when the screen stops, and puts the play button back as at
        // the end of playback, so the next tap loads and prepares the source again.
        mediaPlayer.stop();
        mediaPlayer.reset();
        preparing = false;
        isPlaying = false;
        play.setVisibility(View.VISIBLE);
        play.setBackgroundResource(R.drawable.main_icon_play);
        prepareProgressBar.setVisibility(View.GONE);
        presenter.unregister();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the callbacks before release means no later tick calls into the released
        // player.
        handler.removeCallbacks(progressRunnable);
        mediaPlayer.release();
    }

    @Override
    public void showComments(List<Comment> comments) {
        adapter.setComments(comments);
        adapter.notifyDataSetChanged();
        commentCount.setText("评论" + comments.size());
        setupSwipeMenu();
    }

    @Override
    public void showEmpty() {
        // Shows an empty list with the count text "评论0".
        showComments(new ArrayList<Comment>());
    }

    /**
     * Reschedules itself every 1000 ms until onDestroy. It updates the bar only after
     * setProgressBar was called and while isPlaying is true.
     */
    class RefreshProgressBarRunnable implements Runnable {

        /**
         * Null until the first setProgressBar call; run checks it before touching the bar.
         */
        public ProgressBar progressBar;

        @Override
        public void run() {
            if(progressBar != null && isPlaying) {
                // The max is refreshed from the player's duration on every tick, not only when
                // playback starts.
                progressBar.setMax(mediaPlayer.getDuration());//设置最大进度跟当前音频时长一样
                progressBar.setProgress(mediaPlayer.getCurrentPosition());//获取当前音乐播放的位置
            }
            // Rescheduled without any condition, so the loop runs from onCreate until onDestroy
            // removes it.
            handler.postDelayed(this, 1000);
        }

        public void setProgressBar(ProgressBar progressBar) {
            this.progressBar = progressBar;
        }
    }
}
