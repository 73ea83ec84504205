/*
 * Shows one poem at a time in a WebView page and lets the user swipe between poems, record a
 * reading of the current poem and play back their own or other users' recordings. Poem text comes
 * either from the bundled JSON array, indexed by content id, or from database Poem rows fetched by
 * publish date. In both cases the text is pushed into the page by loading a javascript: URL whose
 * arguments are built with jsString. A main-thread Handler is the hub: the fragment hands it to
 * RecordHelper, UserHelper and the pop-up window, and posts its own countdown and timer messages
 * to it, so widget updates happen there. Flags such as recording, playing, preparing, recordState
 * and canRecord are shared by the touch listeners, the lifecycle callbacks and the handler. The
 * views, prefs, editor and popWindow set up in onCreateView and onViewCreated must exist before
 * any handler message or page callback arrives.
 */
package me.calveren.poems.app.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.ColorMatrixColorFilter;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import me.calveren.poems.app.MyApplication;
import me.calveren.poems.app.R;
import me.calveren.poems.app.RecordHelper;
import me.calveren.poems.app.RecordInfo;
import me.calveren.poems.app.TestShare;
import me.calveren.poems.app.TestUser;
import me.calveren.poems.app.UserHelper;
import me.calveren.poems.app.activity.PlayListActivity;
import me.calveren.poems.app.model.Anthology;
import me.calveren.poems.app.model.Poem;
import me.calveren.poems.app.model.PoemObject;
import me.calveren.poems.app.utils.JsonAPIHelper;
import me.calveren.poems.app.utils.MyUtils;
import me.calveren.poems.app.utils.PoemUtils;
import me.calveren.poems.app.widget.MyplayPopWindow;
import me.calveren.poems.app.widget.WaveView;

import com.umeng.analytics.MobclickAgent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class HomeFragment extends BaseFragment
        implements GestureDetector.OnGestureListener, View.OnTouchListener {

    /**
     * Static, so all instances share one player. Each onCreate replaces it with a new player for
     * the raw resource luyin. The listen button, the record button and poem changes stop it.
     */
    static MediaPlayer mediaPlayer;

    /**
     * Thresholds for onFling, in pixels and pixels per second. A swipe counts only if it travels
     * more than 200 px horizontally, moves faster than 100 px/s and drifts less than 200 px
     * vertically.
     */
    private static final int SWIPE_DISTANCE = 200;
    private static final int SWIPE_VELOCITY = 100;
    /**
     * Passed to showPoem and getPoem to choose the page function change_poem_right or
     * change_poem_left. RIGHT is used for the next poem and for a plain redisplay; LEFT is used
     * for the previous poem.
     */
    private static final int DIRECTION_RIGHT = 0;
    private static final int DIRECTION_LEFT = 1;

    public static final String TAG = "HOMEFRAGMENT";

    /**
     * Told apart in onActivityResult. The play list screen returns a recording to play, and the
     * sign-in screen is opened from the record button.
     */
    private static final int REQUEST_PLAY_LIST = 3;
    private static final int REQUEST_LOGIN = 5;

    @InjectView(R.id.webview)
    WebView webview;
    @InjectView(R.id.home_record)
    ImageView homeRecord;
    @InjectView(R.id.home_listen)
    ImageView homeListen;
    @InjectView(R.id.prepare_progress_bar)
    ProgressBar prepareProgressBar;
    @InjectView(R.id.play_progress)
    ProgressBar playProgress;
    @InjectView(R.id.home_playlist)
    ImageView homePlayList;
    @InjectView(R.id.home_bottom)
    LinearLayout homeBottom;
    @InjectView(R.id.record_ready_text)
    TextView recordReadyText;
    @InjectView(R.id.recorder_ready_circle1)
    ImageView recorderReadyCircle1;
    @InjectView(R.id.recorder_ready_circle2)
    ImageView recorderReadyCircle2;
    @InjectView(R.id.recorder_ready_circle3)
    ImageView recorderReadyCircle3;
    @InjectView(R.id.record_view2)
    LinearLayout recordView2;
    @InjectView(R.id.waveview)
    WaveView waveview;
    @InjectView(R.id.record_timer3)
    TextView recordTimer3;
    @InjectView(R.id.record_cancel3)
    ImageView recordCancel;
    @InjectView(R.id.record_control3)
    ImageView recordControl;
    @InjectView(R.id.record_complete3)
    ImageView recordComplete;
    @InjectView(R.id.record_view3)
    LinearLayout recordView3;
    @InjectView(R.id.home_menu)
    ImageView homeMenu;
    @InjectView(R.id.poem_day)
    TextView poemDay;
    @InjectView(R.id.slash)
    TextView slash;
    @InjectView(R.id.poem_month)
    TextView poemMonth;
    @InjectView(R.id.poem_date)
    LinearLayout poemDate;
    @InjectView(R.id.home_top)
    RelativeLayout homeTop;

    /**
     * pageScript holds the last javascript: URL sent to the WebView.
     */
    private JSONObject poemsJson;
    private String pageScript;
    /**
     * Id of the poem on screen. For bundled poems it is also the index into poemArray. Several
     * checks compare it with 100, 101 or 102 to choose between poemArray lookups and database
     * poems.
     */
    int contentId;
    SharedPreferences prefs;
    private String poemBody;
    String poemTitle;
    String poemAuthor;
    /**
     * Set when the record button is released with recording allowed. It is cleared by cancel,
     * complete or the ten-minute limit. While it is set, onFling ignores swipes and onResume
     * pauses the recording.
     */
    boolean recording;
    long startTime;
    long requestStart;
    Animation fadeIn;
    /**
     * A 4x5 ColorMatrix that subtracts 50 from red, green and blue and keeps alpha, which darkens
     * a pressed icon. For example, a pixel (200, 100, 30) becomes (150, 50, 0) after clamping.
     */
    final float colorMatrix[] = {1, 0, 0, 0, -50, 0, 1, 0, 0, -50, 0, 0, 1, 0, -50, 0, 0, 0, 1, 0};
    String userName = "";
    private String mobileNumber = "";
    private String avatar = "0";
    private String userId = "none";
    boolean loggedIn = false;
    boolean playing = false;
    boolean listenReady = false;

    private long elapsedTime = 0;

    //0-录音中, 1-已暂停
    int recordState = 0;

    /**
     * The bundled poem maps in the user's order, as built by reorderPoems. They are published
     * through MyApplication.poemRows.
     */
    private List<HashMap<String, Object>> poemList;
    /**
     * The bundled poem rows, shared through MyApplication so that later instances skip
     * loadPoemJson. Each row's value object is reached with a content id as the index.
     */
    private JSONArray poemArray = MyApplication.poemArray;

    int minutes = 0;
    int seconds = 0;
    /**
     * The last_poem preference as read in showPoem. A value of -1 means the order starts again
     * from its first id.
     */
    int lastPoem=0;
    private Animation fadeOut;
    /**
     * Poem indices as strings, in the user's order. reorderPoems replaces the 101-slot array set
     * here with the split of the userOrder preference. showPoem reads index 100 as the last entry
     * when it wraps backward.
     */
    String[] orderIds = new String[101];
    /**
     * Poem indices the user may record, filled by initPoemOrder and checked by showPoem and
     * changePoem. MyApplication.subjectList refers to this same list object, so later clear and
     * add calls are visible through it.
     */
    List<String> recordedIds = new ArrayList<>();
    ArrayList<Integer> numbers = new ArrayList<>();
    private int counter = 0;
    /**
     * Created in bindClickListeners. The dismiss and show calls in the handler, the page callbacks
     * and stopAllPlayback expect it to exist already.
     */
    MyplayPopWindow popWindow;
    /**
     * Editor for the "poems" preferences. Most writes use apply, so they reach disk
     * asynchronously.
     */
    SharedPreferences.Editor editor;
    /**
     * Decides whether releasing the record button starts the countdown. If it is false, the
     * release opens the purchase or sign-in screen instead. The alpha of homeRecord is set to
     * match: 255 when allowed, 50 when not.
     */
    boolean canRecord=false;
    private GestureDetector gestureDetector;
    private InputMethodManager inputMethodManager;
    /**
     * Set just before the play list opens. The next onResume then only clears it, so the playback
     * started in onActivityResult is not torn down.
     */
    boolean fromPlayList= false;
    /**
     * Main-thread handler built in onCreate. Background timers and helpers send their messages
     * here so that widgets change only on that thread.
     */
    Handler handler;

    /**
     * Both lists are read from the database when the fragment object is constructed, so
     * MyApplication.dbManager must be ready by then. poems is reloaded after a date fetch and is
     * replaced by the circlePoems extra.
     */
    private List<Anthology> anthologies = MyApplication.dbManager.queryAnthologies();
    List<Poem> poems = MyApplication.dbManager.queryPoemsByPublishTime();
    /**
     * Position in poems of the database poem on screen. showPoem uses it only while it lies within
     * 0 to poems.size() - 1.
     */
    int poemIndex=0;
    /**
     * Modes taken from the activity intent. circleMode makes swipes wrap around the passed poem
     * list, and otherRecordMode sends swipes through the ordered bundled poems. lockMode turns
     * swipes off, needBack turns the menu button into a back button, and noDate hides the date
     * badge.
     */
    boolean circleMode = false;
    boolean pageChanged = true;
    boolean otherRecordMode = false;
    private boolean lockMode=false;
    boolean needBack = false;
    /**
     * Set by pausePlaying and cleared when playback is stopped or resumed from the listen button.
     * The listen button reads it as a sign that a paused playback exists, so it only calls
     * showPopWindow rather than fetching user info again.
     */
    boolean preparing=false;
    boolean noDate = false;

    public HomeFragment() {
        // Required empty public constructor
    }

    /**
     * The arguments are read back in onCreate. loadUserInfo later overwrites userId and userName
     * with the stored signed-in values when a user is signed in.
     */
    public static HomeFragment newInstance(String userId, String userName) {
        HomeFragment fragment = new HomeFragment();
        Bundle args = new Bundle();
        args.putString("userId", userId);
        args.putString("userName", userName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        startTime = System.currentTimeMillis();
        if (getArguments() != null) {
            userId = getArguments().getString("userId");
            userName = getArguments().getString("userName");
        }

        // Created before any view exists; bindClickListeners later attaches its completion
        // listener.
        mediaPlayer = MediaPlayer.create(getActivity(), R.raw.luyin);
        // Built without a Looper argument, so it is bound to the thread that runs onCreate, which
        // is the main thread.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // startTime is reset for each message so that the log line at the end reports how
                // long that case took.
                startTime = System.currentTimeMillis();
                switch (msg.what) {
                    case 0:
                        showToast("success");
                        break;
                    // Playback has ended: this restores the play icon and the normal WebView
                    // margin, hides both progress bars and stops the helper's player.
                    case 2:
                        homeListen.setImageResource(R.drawable.main_icon_play);
                        homeListen.setVisibility(View.VISIBLE);
                        popWindow.dismiss();
                        setWebViewNormalMargin();
                        preparing = false;
                        playProgress.setVisibility(View.GONE);
                        prepareProgressBar.setVisibility(View.GONE);
                        playing = false;
                        listenReady = false;
                        RecordHelper.stopPlaying();
                        break;
                    case 3:
                        // Playback is starting. arg1 becomes the bar's maximum, and later case 4
                        // messages move the bar. For example, with arg1 30000, a case 4 with arg1
                        // 15000 fills half the bar.
                        homeListen.setImageResource(R.drawable.homeplay_pause);
                        playProgress.setVisibility(View.VISIBLE);
                        homeListen.setVisibility(View.VISIBLE);
                        prepareProgressBar.setVisibility(View.INVISIBLE);
                        playProgress.setMax(msg.arg1);
                        playProgress.setProgress(0);
                        break;
                    case 4:
                        if (playProgress.getVisibility() == View.INVISIBLE) {
                            playProgress.setVisibility(View.VISIBLE);
                        }
                        playProgress.setProgress(msg.arg1);
                        break;
                    case 22:
                        //arg1 为分钟, arg2 为秒; 满 10 分钟自动结束录音
                        if (msg.arg1 == 10) {
                            // The time limit mirrors most of recordComplete. Instead of opening
                            // the share screen, it plays the saved recording straight back through
                            // RecordHelper.playRecording.
                            showToast("录音超时, 请保存");

                            recordView3.setVisibility(View.GONE);
                            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                            homeTop.setVisibility(View.VISIBLE);
                            homeBottom.setVisibility(View.VISIBLE);
                            MobclickAgent.onEvent(getActivity(), "RecordComplete");
                            // recordTimerRunnable re-posted itself before this message was
                            // handled, so removing the callback here is what stops the ticking.
                            handler.removeCallbacks(recordTimerRunnable);
                            recordControl.setImageResource(R.drawable.bg_record_pause);
                            if (recording) {
                                RecordHelper.stopRecording(recordTimer3.getText().toString(), waveview);
                                recording = false;
                            }
                            recordState = 0;
                            minutes = 0;
                            seconds = 0;
                            recordTimer3.setText(String.format("%02d", 0) + ":" + String.format("%02d", 0));
                            RecordHelper.playRecording(handler);
                            break;
                        }

                        // A normal tick. Both parts are zero-padded, so arg1 3 and arg2 7 show
                        // 03:07.
                        recordTimer3.setText(String.format("%02d", msg.arg1) + ":" + String.format("%02d", msg.arg2));
                        break;
                    case 24:
                        // A countdown step from the record button's timer, with arg1 taking the
                        // values 0 to 3. The values 0, 1 and 2 each light one circle, and 3
                        // changes nothing. At 2 the start sound plays, and recording begins once
                        // the sound ends.
                        final ImageView pics[] = {recorderReadyCircle1, recorderReadyCircle2, recorderReadyCircle3};
                        if (msg.arg1 < 3) {
                            pics[msg.arg1].setBackgroundResource(R.drawable.record_preparing_light);
                            if (msg.arg1 == 2) {
                                // This local player hides the static field, so the shared player
                                // is left alone and this one is released when its sound finishes.
                                final MediaPlayer mediaPlayer = MediaPlayer.create(getActivity(), R.raw.start_recording);
                                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                    @Override
                                    public void onCompletion(MediaPlayer mp) {
                                        // The timer starts only after the start sound has
                                        // finished, so recordTimer3 counts from 00:00 as the
                                        // helper starts recording.
                                        handler.post(recordTimerRunnable);
                                        for (int i = 0; i < 3; i++) {
                                            pics[i].setBackgroundResource(R.drawable.record_preparing_light_base);
                                        }
                                        recordView2.setVisibility(View.GONE);
                                        recordReadyText.setVisibility(View.GONE);
                                        recordView3.startAnimation(fadeIn);
                                        recordView3.setVisibility(View.VISIBLE);
                                        RelativeLayout.LayoutParams newParam = (RelativeLayout.LayoutParams) webview.getLayoutParams();
                                        webview.setLayoutParams(newParam);
                                        waveview.setFirstShow(true);

                                        // recording is already true from the record tap; it is set
                                        // again here once the helper has been started.
                                        RecordHelper.startRecording(MyApplication.userId, contentId, waveview);
                                        recording = true;
                                        mediaPlayer.release();
                                    }
                                });
                                mediaPlayer.start();
                            }
                        }
                        break;
                    // Cases 51, 304 and 305 rebuild the poem order after a user config exchange.
                    // Case 304 first marks the config as uploaded so that initPoemOrder stops
                    // calling fetchUserConfig. Case 305 first passes the stored userOrder to
                    // UserHelper.saveUserConfig.
                    case 51:
                        initPoemOrder();
                        break;
                    case 60:
                        showToast("哎呀，你的网络好像不太好哦！！");
                        break;
                    // Playback failed to start. The widgets are reset as in case 2, but
                    // RecordHelper.stopPlaying is not called.
                    case 100:
                        homeListen.setImageResource(R.drawable.main_icon_play);
                        homeListen.setVisibility(View.VISIBLE);
                        popWindow.dismiss();
                        setWebViewNormalMargin();
                        playProgress.setVisibility(View.GONE);
                        prepareProgressBar.setVisibility(View.GONE);
                        playing = false;
                        listenReady = false;
                        showToast("暂时播放不了录音哦,重试看看吧");
                        break;
                    case 303:
                        // arg2 is passed as the first argument, and arg1, turned into text, as the
                        // second.
                        popWindow.updateLikeState(msg.arg2, msg.arg1 + "");
                        break;
                    case 304:
                        editor.putBoolean("configUploaded", true);
                        editor.apply();
                        initPoemOrder();
                        break;
                    case 305:
                        UserHelper.saveUserConfig(getActivity(),
                                prefs.getString("userOrder", ""), MyApplication.userId);
                        initPoemOrder();
                        break;
                    case 306:
                        try {
                            // msg.obj holds JSON array text. The value object of each element
                            // supplies avatar, username and user_id for the pop-up. A missing key
                            // ends the loop at that element through the JSONException catch.
                            JSONArray data = new JSONArray((String) msg.obj);
                            if (data.length() != 0) {
                                for (int i = 0; i < data.length(); i++) {
                                    JSONObject value = data.getJSONObject(i).getJSONObject("value");
                                    String avatarStr = value.getString("avatar");
                                    String userName = value.getString("username");
                                    String userId = value.getString("user_id");
                                    popWindow.bindRecordInfo(userName, avatarStr, userId);
                                }

                            }
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }

                        break;
                    case 307:
                        homeListen.setImageResource(R.drawable.main_icon_play);
                        playProgress.setVisibility(View.INVISIBLE);
                        break;
                    default:
                        break;
                }
                Log.i(TAG, "handler:(" + msg.what + ")"+(System.currentTimeMillis() - startTime));

            }
        };


        Log.i(TAG, "oncreate:"+(System.currentTimeMillis() - startTime));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // ButterKnife.inject runs HomeFragment$$ViewInjector, which fills every @InjectView field.
        // All widget access elsewhere depends on this call.
        View fragmentView = inflater.inflate(R.layout.fragment_home, container, false);
        ButterKnife.inject(this, fragmentView);
        gestureDetector = new GestureDetector(getActivity(), this);
        // The root view here and the WebView in initWebView pass their touches to the same
        // GestureDetector, so a swipe over either one reaches onFling.
        fragmentView.setOnTouchListener(this);
        return fragmentView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // prefs and editor are set first because handleNeedBack, loadUserInfo and initPoemOrder
        // below all use them.
        prefs = getActivity().getSharedPreferences("poems", Context.MODE_PRIVATE);
        editor = prefs.edit();
        Intent intent = getActivity().getIntent();
        // Only an activity intent carrying needBack changes the menu button; handleNeedBack
        // removes the extra once it has read it.
        if (intent.hasExtra("needBack")) {
            handleNeedBack(intent);
        }
        inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        fadeIn = AnimationUtils.loadAnimation(getActivity(), R.anim.abc_fade_in);
        fadeOut = AnimationUtils.loadAnimation(getActivity(), R.anim.abc_fade_out);
        startTime = System.currentTimeMillis();
        // initWebView only starts the page load. Its onPageFinished calls showPoem later on the
        // main thread, after bindClickListeners below has created popWindow.
        initWebView();
        Log.i(TAG, "webViewInit"+(System.currentTimeMillis() - startTime));

        startTime = System.currentTimeMillis();
        // Skipped when an earlier instance already filled MyApplication.poemArray.
        if (poemArray == null || poemArray.length() == 0) {
            loadPoemJson();
        }
        Log.i(TAG, "poemListInit"+(System.currentTimeMillis() - startTime));

        startTime = System.currentTimeMillis();
        // loadUserInfo has to come before initPoemOrder. It sets loggedIn and
        // MyApplication.loginChecked, and those decide how many ids go into recordedIds.
        loadUserInfo();
        Log.i(TAG, "dataInit"+(System.currentTimeMillis() - startTime));

        startTime = System.currentTimeMillis();
        initPoemOrder();
        Log.i(TAG, "listInit"+(System.currentTimeMillis() - startTime));

        startTime = System.currentTimeMillis();
        bindClickListeners();
        Log.i(TAG, "viewInit"+(System.currentTimeMillis() - startTime));
        // fetchRecentPoems may call showPoem again from the network callback once newer poems are
        // stored.
        fetchRecentPoems();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Coming back with a recording running: it is paused as the control button pauses it,
        // with the timer stopped. recordState 1 makes the control button resume it.
        if (recording) {
            recordControl.setImageResource(R.drawable.bg_record_continue);
            handler.removeCallbacks(recordTimerRunnable);
            RecordHelper.stopRecording(recordTimer3.getText().toString(), waveview);
            recordState = 1;
        }

        // Any other return, for example from the share or purchase screen, stops playback. With
        // needBack set, the helper's player is stopped rather than paused.
        if (!fromPlayList) {
            if (playing) {
                popWindow.dismiss();
                setWebViewNormalMargin();
                homeListen.setImageResource(R.drawable.main_icon_play);
                playProgress.setVisibility(View.GONE);

                if (needBack) {
                    RecordHelper.stopPlaying();
                } else {
                    pausePlaying();
                }
                playing = false;
            } else {
                playProgress.setVisibility(View.GONE);
                RecordHelper.stopPlaying();
            }
        } else {
            fromPlayList = false;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        startTime = System.currentTimeMillis();
        // Runs on every start, after onViewCreated on the first start. A PushPoem extra therefore
        // replaces the WebView client before the page has normally finished loading.
        checkPushIntent();
        Log.i(TAG, "pushInit"+(System.currentTimeMillis() - startTime));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_LOGIN:
                // Back from signing in at the record gate: the gate is worked out again for the user.
                loadUserInfo();
                initPoemOrder();
                // Only bundled poems (ids up to 101) are redrawn, through changePoem, which
                // recomputes canRecord from the recordedIds just rebuilt.
                if (contentId <= 101) {
                    changePoem(contentId);
                }
                break;
            case REQUEST_PLAY_LIST:

                // data is null when the play list closes without a pick. In that case current
                // playback is left as it is.
                if (data != null) {
                    RecordHelper.stopPlaying();
                    showPreparing();
                    // The share base address is stripped from shared_path and then added back, so
                    // the extra may hold either the full share address or just the part after it.
                    // Surrounding spaces are trimmed.
                    String sharedPath = "http://poem.sample-api.example/share/" + data.getExtras().getString("shared_path").replace("http://poem.sample-api.example/share/", "").trim();
                    String recordPath = data.getExtras().getString("record_path");
                    String userAvatar = data.getExtras().getString("userAvatar");
                    String userName = data.getExtras().getString("userName");
                    String userId = data.getExtras().getString("userId");
                    boolean isLocal = data.getExtras().getBoolean("isLocal");
                    homeListen.setImageResource(R.drawable.main_icon_play);
                    // Any playback already running is paused before the chosen recording starts;
                    // pausePlaying also sets preparing to true.
                    RecordHelper.pausePlaying(waveview);
                    playing = false;
                    // isLocal chooses between a file path (playFile) and a remote address
                    // (playUrl). On success both branches show the share pop-up; on failure they
                    // show a toast.
                    if (isLocal) {
                        if (RecordHelper.playFile(handler, getActivity(), recordPath)) {
                            homeListen.setImageResource(R.drawable.homeplay_pause);
                            hidePreparing();
                            playing = true;
                            playSharedRecord(sharedPath, userName);
                        } else {
                            showToast("播放失败！可能文件不存在");
                        }

                    } else {
                        if (RecordHelper.playUrl(handler, getActivity(), recordPath)) {
                            hidePreparing();
                            homeListen.setImageResource(R.drawable.homeplay_pause);
                            playing = true;
                            playSharedRecord(sharedPath, userName);
                        } else {
                            showToast("播放失败！可能文件不存在");
                        }
                    }
                    // The pop-up gets the returned user's name, avatar and id whether or not
                    // playback started.
                    popWindow.bindRecordInfo(userName, userAvatar, userId);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Swaps the listen button for the preparing spinner while a recording loads. hidePreparing
     * swaps them back.
     */
    private void showPreparing() {
        homeListen.setVisibility(View.INVISIBLE);
        prepareProgressBar.setVisibility(View.VISIBLE);
    }

    private void hidePreparing() {
        homeListen.setVisibility(View.VISIBLE);
        prepareProgressBar.setVisibility(View.GONE);
    }

    /**
     * A "PushPoem" extra holds a 1-based number as text; non-numeric text throws
     * NumberFormatException. The client set here replaces initWebView's, so its default
     * showPoem(DIRECTION_RIGHT) does not run for a pushed intent.
     */
    private void checkPushIntent() {
        Bundle bundle = getActivity().getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey("PushPoem")) {
                webview.setVisibility(View.VISIBLE);
                homeBottom.setVisibility(View.VISIBLE);
                recordState = 0;
                // For example, PushPoem "5" gives pushIndex 4, which changePoem loads as poemArray
                // index 4. PushPoem "103" gives 102, which is looked up among the database poems
                // by content_id.
                final int pushIndex = Integer.valueOf(bundle.getString("PushPoem")) - 1;

                webview.setWebViewClient(new WebViewClient() {
                    @Override
                    public void onPageFinished(WebView view, String url) {
                        // If no database poem has that content_id, the loop ends and nothing new
                        // is shown.
                        if (pushIndex >= 102) {
                            int i = 0;
                            for (Poem poem : poems) {
                                if (poem.content_id == pushIndex) {
                                    poemIndex = i;
                                    showPoem(DIRECTION_RIGHT);
                                    return;
                                }
                                i++;
                            }
                        } else {
                            changePoem(pushIndex);
                        }
                    }
                });
            }
        }
    }

    private void bindClickListeners() {

        // The pop-up receives the handler; the handler's cases 303 and 306 update it.
        popWindow = MyplayPopWindow.newInstance(getActivity(), handler);

        // Each image button uses this pattern: colorMatrix darkens the icon on press, and the
        // action runs on release. Returning true keeps the rest of the gesture coming to the
        // listener.
        homeMenu.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        homeMenu.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
                        break;
                    case MotionEvent.ACTION_UP:
                        // With needBack set, the hosting activity is closed instead of the page
                        // action being sent to the listener.
                        if (needBack) {
                            getActivity().finish();
                        } else {
                            homeMenu.clearColorFilter();
                            listener.onPageAction(3);
                        }
                        break;
                }
                return true;
            }
        });


        // Cancel discards the recording through cancelRecording, returns the layout to reading
        // mode and resets the timer. Unlike recordComplete, it opens no share screen.
        recordCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RelativeLayout.LayoutParams params=(RelativeLayout.LayoutParams) webview.getLayoutParams();
                params.setMargins(getResources().getDimensionPixelSize(R.dimen.webviewMargin), params.topMargin, getResources().getDimensionPixelSize(R.dimen.webviewMargin), MyUtils.dpToPx(getActivity(), 110));
                webview.setLayoutParams(params);

                recordView3.setVisibility(View.GONE);
                recordReadyText.setVisibility(View.INVISIBLE);
                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                homeTop.setVisibility(View.VISIBLE);
                homeBottom.setVisibility(View.VISIBLE);
                handler.removeCallbacks(recordTimerRunnable);
                recordControl.setImageResource(R.drawable.bg_record_pause);
                minutes = 0;
                seconds = 0;
                recordTimer3.setText(String.format("%02d", 0) + ":" + String.format("%02d", 0));
                RecordHelper.cancelRecording(waveview);
                recording = false;
                pausePlaying();
                recordState = 0;
            }
        });
        // Toggles pause and resume through recordState. On pause, the timer text at that moment is
        // passed to stopRecording. On resume, startRecording is called again for the same
        // contentId and the timer continues from the current minutes and seconds.
        recordControl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (recordState)  {//show pause
                    case 0: //time running
                        recordControl.setImageResource(R.drawable.bg_record_continue);//show record
                        handler.removeCallbacks(recordTimerRunnable);
                        RecordHelper.stopRecording(recordTimer3.getText().toString(), waveview);
                        recordState = 1;
                        break;
                    case 1: //show record
                        recordControl.setImageResource(R.drawable.bg_record_pause);//show pause
                        handler.post(recordTimerRunnable);
                        RecordHelper.startRecording(MyApplication.userId,contentId, waveview);
                        recordState=0;
                        break;
                }
            }
        });
        // Finishes recording. It restores the reading layout, stops the helper while recording is
        // set, and resets the timer and recordState. It then opens the share screen with the
        // poem's id, title and author.
        recordComplete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RelativeLayout.LayoutParams params=(RelativeLayout.LayoutParams) webview.getLayoutParams();
                params.setMargins(getResources().getDimensionPixelSize(R.dimen.webviewMargin), params.topMargin, getResources().getDimensionPixelSize(R.dimen.webviewMargin), MyUtils.dpToPx(getActivity(), 110));
                webview.setLayoutParams(params);

                recordView3.setVisibility(View.GONE);
                MobclickAgent.onEvent(getActivity(), "RecordComplete");
                handler.removeCallbacks(recordTimerRunnable);
                recordControl.setImageResource(R.drawable.bg_record_pause);
                if (recording) {
                    RecordHelper.stopRecording(recordTimer3.getText().toString(), waveview);
                    recording = false;
                }
                recordState = 0;
                minutes = 0;
                seconds = 0;
                recordTimer3.setText(String.format("%02d", 0) + ":" + String.format("%02d", 0));
                recordReadyText.setVisibility(View.INVISIBLE);
                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                homeTop.setVisibility(View.VISIBLE);
                homeBottom.setVisibility(View.VISIBLE);
                Intent intent = new Intent(getActivity(), TestShare.class);
                intent.putExtra("shareType", "shareSaved");
                intent.putExtra("userId", MyApplication.userId);
                intent.putExtra("poemId", contentId);
                intent.putExtra("poemTitle", poemTitle);
                intent.putExtra("poemAuthor", poemAuthor);
                startActivity(intent);
            }
        });

        // fromPlayList is set before the activity starts, so the onResume that follows its result
        // skips the playback teardown.
        homePlayList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        homePlayList.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
                        break;
                    case MotionEvent.ACTION_UP:
                        homePlayList.clearColorFilter();
                        MobclickAgent.onEvent(getActivity(), "PLAY_LIST_CLICK");

                        Intent intent = new Intent(getActivity(), PlayListActivity.class);
                        intent.putExtra("user_id", MyApplication.userId);
                        intent.putExtra("content_id", contentId);
                        fromPlayList = true;
                        startActivityForResult(intent, REQUEST_PLAY_LIST);
                        break;
                }
                return true;
            }
        });
        homeRecord.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        homeRecord.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
                        break;
                    case MotionEvent.ACTION_UP:

                        homeRecord.clearColorFilter();
                        // canRecord was set by showPoem, changePoem or refreshRecordButton for the
                        // poem on screen.
                        if (canRecord) {
                            MobclickAgent.onEvent(getActivity(), "Recording");
                            recording = true;
                            // The screen is kept on until cancel, complete or the time limit
                            // clears the flag. Both bars are hidden for the recording view.
                            getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                            homeBottom.setVisibility(View.INVISIBLE);
                            homeTop.setVisibility(View.INVISIBLE);
                            // Playback of a recording is paused so that it does not sound during
                            // the countdown.
                            if (playing) {
                                popWindow.dismiss();
                                setWebViewNormalMargin();
                                homeListen.setImageResource(R.drawable.main_icon_play);
                                playProgress.setVisibility(View.INVISIBLE);
                                pausePlaying();
                                playing = false;
                            }

                            if(mediaPlayer.isPlaying()){
                                mediaPlayer.stop();
                            }

                            recordView2.startAnimation(fadeIn);
                            recordView2.setVisibility(View.VISIBLE);
                            recordReadyText.setVisibility(View.VISIBLE);
                            // 倒计时: 依次点亮三个准备灯
                            new Timer().schedule(
                                    new TimerTask() {
                                        int index = 0;

                                        @Override
                                        public void run() {
                                            // The task first runs at 500 ms and then every 800 ms.
                                            // Messages go out at 500, 1300, 2100 and 2900 ms with
                                            // index 0 to 3, and the run at 3700 ms cancels the
                                            // task.
                                            if (index > 3) {
                                                cancel();
                                            } else {
                                                handler.obtainMessage(24, index, 0).sendToTarget();
                                                index++;
                                            }
                                        }
                                    },
                                    500,
                                    800
                            );
                        } else {
                            // A signed-in user without record access is sent to the purchase
                            // screen through an action string. Anyone else is sent to sign in, and
                            // REQUEST_LOGIN brings them back to onActivityResult.
                            if (loggedIn) {
                                Intent intent = new Intent("poems.intent.PoemPurchase");
                                intent.putExtra("userid", MyApplication.userId);
                                startActivity(intent);
                                Toast.makeText(getActivity(), getString(R.string.need_buy_record), Toast.LENGTH_SHORT).show();
                            } else {
                                startActivityForResult(new Intent(getActivity(), TestUser.class), REQUEST_LOGIN);
                                showToast(getString(R.string.not_login_notice));
                            }
                        }

                        break;
                }
                return true;
            }
        });

        // Completion of the shared player resets the listen button and hides the pop-up.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                homeListen.setImageResource(R.drawable.main_icon_play);
                playing = false;
                popWindow.dismiss();
                setWebViewNormalMargin();
            }
        });

        // Release toggles playback. While playing, it stops everything. Otherwise it picks a
        // source in this order: the user's own recordings of the poem, the newest favorite server
        // recording for nextId, the default play list for ids above 100, and, for bundled poems,
        // the example recording stored in the config table.
        homeListen.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:

                        homeListen.setColorFilter(new ColorMatrixColorFilter(colorMatrix));

                        break;
                    case MotionEvent.ACTION_UP:

                        homeListen.clearColorFilter();
                        MobclickAgent.onEvent(getActivity(), "PlayRecord");
                        if (playing) {
                            homeListen.setImageResource(R.drawable.main_icon_play);
                            playProgress.setVisibility(View.INVISIBLE);
                            pausePlaying();
                            mediaPlayer.stop();
                            playing = false;
                            popWindow.dismiss();
                            setWebViewNormalMargin();
                        } else {
                            // If a paused playback exists, the progress bar is shown again;
                            // otherwise the spinner replaces the button until a source starts.
                            if (preparing) {
                                playProgress.setVisibility(View.VISIBLE);
                            } else {
                                prepareProgressBar.setVisibility(View.VISIBLE);
                                homeListen.setVisibility(View.INVISIBLE);
                            }
                            final List<Map<String, Object>> records = getUserRecords();
                            int recordCount = records.size();
                            int nextId = 0;
                            // Ids below 101 are shifted by one for the titleList and favoriteRows
                            // lookups, so contentId 5 is looked up as "6". Larger ids are used as
                            // they are.
                            if (contentId < 101) {
                                nextId = contentId + 1;
                            } else {
                                nextId = contentId;
                            }
                            if (recordCount > 0) {
                                // recordCount - 1 plays the last entry getUserRecords returned.
                                if (RecordHelper.playFile(handler, getActivity(), records.get(recordCount - 1).get("record_path").toString())) {//播放自己录音
                                    prepareProgressBar.setVisibility(View.GONE);
                                    homeListen.setVisibility(View.VISIBLE);
                                    homeListen.setImageResource(R.drawable.homeplay_pause);
                                    playing = true;

                                    // Resuming after a pause only reopens the pop-up. A fresh
                                    // start asks for the user's info and builds the share pop-up.
                                    if(preparing){
                                        preparing = false;
                                        showPopWindow();
                                    }else{
                                        JSONArray nameArray = new JSONArray();
                                        nameArray.put(MyApplication.userId);
                                        UserHelper.getUserInfoListAgain(getActivity(), MyApplication.userId, nameArray, handler);
                                        // getUserRecords always puts a shared_path key. An empty
                                        // value shows the pop-up with no share address.
                                        if(!records.get(recordCount - 1).get("shared_path").equals("") && records.get(recordCount - 1).containsKey("shared_path")){
                                            playSharedRecord("http://poem.sample-api.example/share/" + records.get(recordCount - 1).get("shared_path").toString().trim(), userName);
                                        }else{
                                            playSharedRecord("",  "");
                                        }
                                    }

                                } else {
                                    showToast("播放失败！可能文件不存在");
                                }
                            } else {

                                // favoriteRows are scanned for rows whose content_id equals
                                // nextId, and the row with the greatest time wins. For example,
                                // times 10 and 40 select the second row's server_record_id; with
                                // no match, recordId stays empty.
                                if(MyApplication.titleList.contains(nextId+"")){
                                    //取最近录音
                                    long latestTime = 0;
                                    String recordId = "";
                                    for(int x=0;x<MyApplication.favoriteRows.size();x++){
                                        if(MyApplication.favoriteRows.get(x).get("content_id").equals(nextId+"")){
                                            if((long) MyApplication.favoriteRows.get(x).get("time")>latestTime){
                                                latestTime = (long) MyApplication.favoriteRows.get(x).get("time");
                                                recordId = (String) MyApplication.favoriteRows.get(x).get("server_record_id");
                                            }
                                        }
                                    }
                                    // Without a network connection, nothing is requested and the
                                    // widgets return to the stopped state.
                                    if(MyUtils.isNetworkAvailable(getActivity())){
                                    if (RecordHelper.playUrl(handler, getActivity(), "http://media.sample-api.example/poem/user_mp3/" + recordId.trim())) {
                                        homeListen.setImageResource(R.drawable.homeplay_pause);
                                        playing = true;
                                        if(preparing){
                                            preparing = false;
                                            showPopWindow();
                                        }else{
                                            JSONArray nameArray = new JSONArray();
                                            nameArray.put(MyApplication.userId);
                                            UserHelper.getUserInfoListAgain(getActivity(), MyApplication.userId, nameArray, handler);
                                            playSharedRecord("http://poem.sample-api.example/share/" + recordId.trim(), userName);
                                        }
                                    } else {
                                        showToast("播放失败！可能文件不存在");
                                        homeListen.setImageResource(R.drawable.main_icon_play);
                                        playProgress.setVisibility(View.INVISIBLE);
                                        prepareProgressBar.setVisibility(View.GONE);
                                        playing = false;
                                    }
                                    }else{
                                        homeListen.setImageResource(R.drawable.main_icon_play);
                                        homeListen.setVisibility(View.VISIBLE);
                                        popWindow.dismiss();
                                        setWebViewNormalMargin();
                                        playProgress.setVisibility(View.GONE);
                                        prepareProgressBar.setVisibility(View.GONE);
                                        playing = false;
                                        listenReady = false;
                                        showToast("哎呀，你的网络好像不太好哦");
                                    }
                                }else{
                                if(contentId >100){
                                    fetchPlayListDefault();
                                }else{
                                    // The example_records config value is a JSON array indexed by
                                    // contentId. Its element gives the filename used for both the
                                    // share address and the audio address, the user name, and the
                                    // user id whose info is requested.
                                    Map exampleConfig = MyApplication.dbManager.queryConfig("example_records","example_records");
                                    if(!exampleConfig.isEmpty()) {
                                        String data = exampleConfig.get("value").toString();
                                        String sharedPathEx= "";
                                        String audioUrlEx = "";
                                        String userNameEx = "";
                                        try {
                                            JSONObject poem = (JSONObject) new JSONArray(data).get(contentId);
                                            sharedPathEx ="http://poem.sample-api.example/share/" +poem.getString("filename").trim();
                                            audioUrlEx = "http://media.sample-api.example/poem/user_mp3/" + poem.getString("filename").trim();
                                            userNameEx = poem.getString("user_name");
                                            JSONArray nameArray = new JSONArray();
                                            nameArray.put(poem.getString("user_id"));
                                            UserHelper.getUserInfoListAgain(getActivity(), MyApplication.userId, nameArray, handler);
                                        }catch (JSONException e1){
                                            e1.printStackTrace();
                                        }
                                        sharedPathEx.replace(" ", "");
                                        if(MyUtils.isNetworkAvailable(getActivity())){
                                        if (RecordHelper.playUrl(handler, getActivity(), audioUrlEx)) {
                                            homeListen.setImageResource(R.drawable.homeplay_pause);
                                            playing = true;
                                            if(preparing){
                                                preparing = false;
                                                showPopWindow();
                                            }else{
                                                playSharedRecord(sharedPathEx, userNameEx);
                                            }
                                        } else {
                                            showToast("播放失败！可能文件不存在");
                                            homeListen.setImageResource(R.drawable.main_icon_play);
                                            playProgress.setVisibility(View.INVISIBLE);
                                            playing = false;
                                        }
                                        }else{
                                            homeListen.setImageResource(R.drawable.main_icon_play);
                                            homeListen.setVisibility(View.VISIBLE);
                                            popWindow.dismiss();
                                            setWebViewNormalMargin();
                                            playProgress.setVisibility(View.GONE);
                                            prepareProgressBar.setVisibility(View.GONE);
                                            playing = false;
                                            listenReady = false;
                                            showToast("哎呀，你的网络好像不太好哦");
                                        }
                                    }else{
                                        homeListen.setImageResource(R.drawable.main_icon_play);
                                        homeListen.setVisibility(View.VISIBLE);
                                        popWindow.dismiss();
                                        setWebViewNormalMargin();
                                        playProgress.setVisibility(View.GONE);
                                        prepareProgressBar.setVisibility(View.GONE);
                                        playing = false;
                                        listenReady = false;
                                        showToast("哎呀，你的网络好像不太好哦");
                                    }
                                }
                            }
                        }
                        }

                        break;
                }
                return true;
            }
        });
    }

    private void initWebView(){
        // Returning false leaves the long press unconsumed, so the WebView's own long-press
        // handling still runs.
        webview.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return false;
            }
        });

        webview.setOnTouchListener(this);
        WebSettings settings = webview.getSettings();
        // JavaScript must be on for the javascript: URLs built by showPoem, changePoem and getPoem
        // to call the page's functions.
        settings.setJavaScriptEnabled(true);

        webview.loadUrl("file:///android_asset/www/page.html");
        // The client is set after loadUrl. The load finishes asynchronously, so onPageFinished
        // still reaches this client, unless checkPushIntent has replaced it first.
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {

                Intent intent = getActivity().getIntent();
                // Without either extra, the poem is chosen by showPoem as usual. An otherRecord
                // extra shows one given poem, and a circlePoems extra shows a passed list of
                // poems.
                if(!intent.hasExtra("otherRecord")&&!intent.hasExtra("circlePoems")){
                    showPoem(DIRECTION_RIGHT);
                }
                if (intent.hasExtra("otherRecord")) {
                    int poemId = intent.getExtras().getInt("otherRecord");
                    // Ids from 102 up are searched among the database poems by content_id. Lower
                    // ids are bundled poems loaded by index through changePoem.
                    if (poemId >= 102) {
                        int i = 0;
                        for (Poem poem : poems) {
                            if (poem.content_id == poemId) {
                                poemIndex = i;
                                showPoem(DIRECTION_RIGHT);
                                break;
                            }
                            i++;
                        }
                    } else {
                        changePoem(poemId);
                    }
                    // otherRecordMode makes later showPoem calls step through orderIds, and the
                    // date badge stays hidden.
                    pageChanged=false;
                    otherRecordMode=true;
                    poemDate.setVisibility(View.GONE);

                    if (playing) {
                        popWindow.dismiss();
                        setWebViewNormalMargin();
                        homeListen.setImageResource(R.drawable.main_icon_play);
                        playProgress.setVisibility(View.INVISIBLE);
                        pausePlaying();
                        mediaPlayer.stop();
                        playing = false;
                    }
                } else if (intent.hasExtra("circlePoems")) {
                    // The passed list replaces poems, and position becomes poemIndex. With
                    // circleMode set, swipes wrap from either end of this list.
                    noDate = intent.getBooleanExtra("nodate", false);
                    poems = intent.getExtras().getParcelableArrayList("circlePoems");
                    poemIndex = intent.getExtras().getInt("position");
                    circleMode=true;
                    pageChanged=true;
                    showPoem(DIRECTION_RIGHT);
                    if (playing) {
                        popWindow.dismiss();
                        setWebViewNormalMargin();
                        homeListen.setImageResource(R.drawable.main_icon_play);
                        playProgress.setVisibility(View.INVISIBLE);
                        pausePlaying();
                        mediaPlayer.stop();
                        playing = false;
                    }
                }
            }
        });
    }
    private void loadUserInfo() {
        // Only a stored login fills these fields. Otherwise they keep their earlier values, such
        // as the userId from the arguments or "none".
        if (prefs.getBoolean("logined", false)) {
            userId = prefs.getString("user_id", "none");
            userName = prefs.getString("user_name", "");
            mobileNumber = prefs.getString("mobile_number", "");
            avatar = prefs.getString("avatar", "0");
            // An avatar value of "0" means no avatar, so no download is started.
            if(!avatar.equals("0")) {
                UserHelper.loadAvatar(avatar, MyApplication.userId, handler);
            }
            loggedIn = true;
        }
        // The record gate opens every poem for a signed-in user once a purchase is recorded.
        MyApplication.loginChecked = loggedIn && hasPurchase();


    }

    /**
     * Reads the raw poemjson resource as UTF-8, joining lines without separators, and keeps its
     * "rows" array both here and in MyApplication.poemArray. On any exception, poemArray is left
     * as it was.
     */
    private void loadPoemJson() {
        try {
            InputStream inputStream = getResources().openRawResource(R.raw.poemjson);

            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));


            String nextLine;
            StringBuilder body = new StringBuilder();

            while ((nextLine = reader.readLine()) != null) {
                body.append(nextLine);
            }
            poemsJson = new JSONObject(body.toString());
            poemArray = poemsJson.getJSONArray("rows");
            MyApplication.poemArray = poemArray;

            reader.close();
            inputStream.close();
            body.setLength(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns each row's value object into a map of id, content_id, subject and author. A row
     * missing any of these keys is skipped, so positions in the list match row positions only when
     * no row is skipped.
     */
    private List<HashMap<String, Object>> buildPoemList() {
        List<HashMap<String, Object>> poemList = new ArrayList<HashMap<String, Object>>();
        for (int i = 0; i < poemArray.length(); i++) {
            try {
                JSONObject poem = poemArray.getJSONObject(i).getJSONObject("value");
                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("id", poem.getString("id"));
                map.put("content_id", poem.getString("content_id"));
                map.put("subject", poem.getString("subject"));
                map.put("author", poem.getString("author"));

                poemList.add(map);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return poemList;
    }

    final void initPoemOrder() {

        try {
            // This runs once per install: the first time, the order is the bundled order, shuffled
            // if the newUser preference exists, and isShuffle is stored so later calls skip this
            // step.
            if (!prefs.contains("isShuffle")) {
                poemList = buildPoemList();
                if (prefs.contains("newUser")) {
                    Collections.shuffle(poemList);
                }
                String values = "";
                for (int j = 0; j < poemList.size(); j++) {
                    // Stores each content_id minus one, with a trailing comma. Content ids 3, 1
                    // and 2 give "2,0,1,", which reorderPoems splits into the indices 2, 0 and 1.
                    values += (Integer.parseInt(poemList.get(j).get("content_id").toString()) - 1) + ",";
                }
                editor.putString("userOrder", values);
                editor.putBoolean("isShuffle", true);
                editor.apply();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The replies to this request, handler cases 304 and 305, call initPoemOrder again.
        if (loggedIn && !prefs.contains("configUploaded")) {
            fetchUserConfig();
        }

        MyApplication.subjectList = recordedIds;
        // reorderPoems also replaces orderIds, which the two blocks below read.
        poemList = reorderPoems(buildPoemList());

        MyApplication.poemRows = poemList;

        recordedIds.clear();

        try {
            if (loggedIn) {
                recordedIds.clear();
                // A signed-in user may record the first 20 poems in their order. An index past the
                // end of orderIds is caught below, which leaves the ids added so far and skips the
                // second block.
                for (int i = 0; i < 20; i++) {
                    recordedIds.add(orderIds[i]);
                }
            }
            // With the record gate open, every ordered id can be recorded.
            if (MyApplication.loginChecked) {
                recordedIds.clear();
                for (int i = 0; i < orderIds.length; i++) {
                    recordedIds.add(orderIds[i]);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void fetchUserConfig(){
        UserHelper.getUserConfig(getActivity(), MyApplication.userId, handler);

    }

    /**
     * Two paths. With a valid poemIndex into poems, and otherRecordMode off, it shows that
     * database poem with its date. Otherwise it steps through orderIds from the saved last_poem
     * and draws the bundled poem with getPoem.
     */
    private void showPoem(int direction) {
        startTime = System.currentTimeMillis();

        if(!otherRecordMode&& poemIndex>=0&& poemIndex<poems.size()){

            // Any playback stops before the page changes, so audio never belongs to a different
            // poem than the one shown.
            stopAllPlayback();

                Poem poem = poems.get(poemIndex);
                poemTitle = poem.subject;
                poemAuthor = poem.author;
                poemBody = poem.body;
                // A non-empty translator adds a paragraph with class translator to the body HTML.
                if (!poem.translator.equals("")) {
                    poemBody += "<p class=\"translator\">（" + poem.translator + " 译）</p>";
                }
            // Arguments in order: title, author, author description, recommender name (empty
            // without one), anthology title and body. Each is quoted by jsString.
            String poemArguments = jsString(poemTitle) + " ,";
            poemArguments += jsString(poemAuthor) + " ,";
            poemArguments += jsString(poem.author_desc) + " ,";

                if (poem.recommender != null) {
                    poemArguments += jsString(poem.recommender.username) + " ,";
                } else {
                    poemArguments += "'" + "" + "' ,";
                }

                // An argument is added for each anthology whose _id matches. A title with a dash
                // after its first character is cut before the dash, so "Spring - Vol 1" becomes
                // "Spring".
                for (Anthology anthology : anthologies) {

                    if (poem.anthology.equals(anthology._id)) {
                        if (anthology.title.indexOf('-') > 0) {
                            poemArguments += jsString(anthology.title.substring(0, anthology.title.indexOf('-')).trim()) + " ,";
                        } else {
                            poemArguments += jsString(anthology.title) + " ,";
                        }
                    }
                }
                poemArguments += jsString(poemBody) + " ";
                switch (direction) {
                    case DIRECTION_RIGHT:
                        pageScript = "javascript:change_poem_right(" + poemArguments + ");";
                        break;
                    case DIRECTION_LEFT:
                        pageScript = "javascript:change_poem_left(" + poemArguments + ");";
                        break;
                }
                if(noDate){
                    poemDate.setVisibility(View.INVISIBLE);
                }else{
                    poemDay.setText(new PoemUtils.TimesTrans(poem.publish_time, true).day);
                    poemMonth.setText(new PoemUtils.TimesTrans(poem.publish_time, false).month);
                    slash.setText("/");
                    poemDate.setVisibility(View.VISIBLE);
                    poemDay.startAnimation(fadeIn);
                    fadeIn.setDuration(250);
                }
                webview.loadUrl(pageScript);

            // For database poems, recording depends only on MyApplication.initialized.
            if (MyApplication.initialized) {
                homeRecord.setAlpha(255);
                canRecord = true;
            } else {
                homeRecord.setAlpha(50);
                canRecord = false;
            }
            pageChanged = true;

            contentId = poem.content_id;
            poemTitle = poem.subject;
            poemAuthor = poem.author;
            if  (poemIndex == poems.size()) {
                editor.putInt("last_poem", -1);
            }



            Log.i(TAG, "showPoem:(!kidsCircle)"+(System.currentTimeMillis() - startTime));
        }else {
            startTime = System.currentTimeMillis();
            stopAllPlayback();
            Log.i(TAG, "showPoem:(changePlaying)"+(System.currentTimeMillis() - startTime));
            startTime = System.currentTimeMillis();
            lastPoem = prefs.getInt("last_poem", -1);
            try {
                switch (direction) {
                    case DIRECTION_RIGHT:
                        // With orderIds "4", "0", "7" and last_poem 7, the match is at the end, so
                        // the order wraps to 4. With last_poem -1, the first id, 4, is used.
                        if (-1 == lastPoem) {
                            contentId = Integer.parseInt(orderIds[0]);
                        } else {
                            for (int i = 0; i < orderIds.length; i++) {
                                if (Integer.parseInt(orderIds[i]) == lastPoem) {
                                    if (i == orderIds.length - 1) {
                                        contentId = Integer.parseInt(orderIds[0]);
                                    } else {
                                        contentId = Integer.parseInt(orderIds[i + 1]);
                                    }
                                }
                            }
                        }
                        break;
                    case DIRECTION_LEFT:
                        // Going back from the first id wraps to orderIds[100] and moves poemIndex
                        // to the last database poem. If last_poem is not found, contentId keeps
                        // its value.
                        for (int i = 0; i < orderIds.length; i++) {
                            if (Integer.parseInt(orderIds[i]) == lastPoem) {

                                if (i == 0) {
                                    contentId = Integer.parseInt(orderIds[100]);
                                    poemIndex = poems.size()-1;
                                } else {
                                    contentId = Integer.parseInt(orderIds[i-1]);
                                }
                            }
                        }
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // A bundled poem can be recorded only if its id is in recordedIds.
            if (recordedIds.size() > 0) {
                if (-1 != recordedIds.indexOf("" + contentId)) {
                    homeRecord.setAlpha(255);
                    canRecord = true;
                } else {
                    homeRecord.setAlpha(50);
                    canRecord = false;
                }
            } else {
                homeRecord.setAlpha(50);
                canRecord = false;
            }

            // The shown id becomes last_poem, so the next call continues from it.
            editor.putInt("last_poem", contentId);
            editor.apply();
            getPoem(contentId, direction);
            Log.i(TAG, "showPoem:(last)"+(System.currentTimeMillis() - startTime));
        }
    }

    /**
     * Stops the shared player and the helper's player, hides the pop-up and spinner, and resets
     * the listen button and flags. It needs popWindow and the views to exist.
     */
    private void stopAllPlayback() {
        mediaPlayer.stop();
        popWindow.dismiss();
        setWebViewNormalMargin();
        prepareProgressBar.setVisibility(View.GONE);
        homeListen.setVisibility(View.VISIBLE);
        homeListen.setImageResource(R.drawable.main_icon_play);
        playProgress.setVisibility(View.INVISIBLE);
        RecordHelper.stopPlaying();
        preparing = false;
        mediaPlayer.stop();
        playing = false;
    }

    /**
     * True only when the purchase config row exists and both its option and value are non-empty.
     */
    private boolean hasPurchase(){
        Map map = MyApplication.dbManager.queryConfigByType("purchase");
        if(map!=null&& map.size()>0&&!"".equals(map.get("option").toString())
                &&!"".equals(map.get("value").toString())){
            return true;
        }
        return false;
    }

    /**
     * Shows bundled poem poemId by index into poemArray and hides the date badge. An open record
     * gate allows every poem; otherwise recordedIds decides.
     */
    private void changePoem(int poemId) {
        startTime = System.currentTimeMillis();
        poemDate.setVisibility(View.GONE);
        if(MyApplication.loginChecked){
            canRecord = true;
            homeRecord.setAlpha(255);
        }else if(recordedIds.size()!=0) {
            if (-1 != recordedIds.indexOf("" + poemId)) {
                homeRecord.setAlpha(255);
                canRecord = true;
            } else {
                homeRecord.setAlpha(50);
                canRecord = false;
            }
        } else {
            homeRecord.setAlpha(50);
            canRecord = false;
        }

        // last_poem is saved even if the poem lookup below fails.
        editor.putInt("last_poem", poemId);
        editor.apply();
        this.contentId = poemId;
        try {
            JSONObject poem = poemArray.getJSONObject(contentId).getJSONObject("value");

            poemTitle = poem.getString("subject");
            poemAuthor = poem.getString("author");
            poemBody = poem.getString("body");
            String poemArguments = jsString(poemTitle) + " ,";
            poemArguments += jsString(poemAuthor) + " ,";
            poemArguments += jsString(poem.getString("author_desc")) + " ,";
            poemArguments += "'" + "" + "' ,";
            // For bundled poems, the recommender slot is empty and the anthology slot holds a
            // fixed collection title.
            poemArguments += "'" + "给孩子的诗" + "' ,";
            poemArguments += jsString(poemBody) + " ";
            pageScript = "javascript:change_poem_right(" + poemArguments + ");";
            pageChanged = false;
            webview.loadUrl(pageScript);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.i(TAG, "changePoem:"+(System.currentTimeMillis() - startTime));
    }

    private void showToast(String message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }

    private static String jsString(String value) {
        return JSONObject.quote(String.valueOf(value))
                .replace("%", "\\u0025")
                .replace("\u2028", "\\u2028")
                .replace("\u2029", "\\u2029");
    }

    //获得当前诗词中自己的录音列表
    public List<Map<String, Object>> getUserRecords() {
        // Records of contentId become maps whose values are strings, with keys child, record_date,
        // poem_id, record_path, record_id and shared_path. Only rows whose userId equals
        // MyApplication.userId are kept, in the order queryRecordsByPoem returned them.
        List<Map<String, Object>> userList = new ArrayList<>();
        List<RecordInfo> records = MyApplication.dbManager.queryRecordsByPoem(contentId);
        for (int i = 0; i < records.size(); i++) {
            Map<String, Object> item = new HashMap<>();
            RecordInfo recordInfo = records.get(i);
            item.put("child", recordInfo.recordName);
            item.put("record_date", recordInfo.date);
            item.put("poem_id", String.valueOf(recordInfo.contentId));
            item.put("record_path", String.valueOf(recordInfo.recordPath));
            item.put("record_id", String.valueOf(recordInfo.recordId));
            item.put("shared_path", String.valueOf(recordInfo.shareUrl));
            if (recordInfo.userId.equals(MyApplication.userId)) {
                userList.add(item);
            }


        }
        return userList;
    }

    private List<HashMap<String, Object>> reorderPoems(List<HashMap<String, Object>> sourcePoems) {
        List<HashMap<String, Object>> inputList = new ArrayList<HashMap<String, Object>>();
        String order = prefs.getString("userOrder", "");
        // orderIds is replaced by the split. String.split drops trailing empty strings, so
        // "2,0,1," gives three ids, and an empty order gives one empty id, which is skipped.
        orderIds = order.split(",");
        try {
            for (int i = 0; i < orderIds.length; i++) {
                if (!orderIds[i].equals("")) {
                    // The first bad index or number ends the loop through the catch, so the list
                    // returned holds only the poems before it.
                    inputList.add(sourcePoems.get(Integer.parseInt(orderIds[i])));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return inputList;
    }



    /**
     * Same as changePoem's page call, but with a chosen direction; it does not touch canRecord or
     * the date badge.
     */
    private void getPoem(final int position, int direction) {
        startTime = System.currentTimeMillis();
        try {
            JSONObject poem = poemArray.getJSONObject(position).getJSONObject("value");

            poemTitle = poem.getString("subject");
            poemAuthor = poem.getString("author");
            poemBody = poem.getString("body");
            String poemArguments = jsString(poemTitle) + " ,";
            poemArguments += jsString(poemAuthor) + " ,";
            poemArguments += jsString(poem.getString("author_desc")) + " ,";
            poemArguments += "'" + "" + "' ,";
            poemArguments += "'" + "给孩子的诗" + "' ,";
            poemArguments += jsString(poemBody) + " ";
            switch (direction) {
                case DIRECTION_RIGHT:
                    pageScript = "javascript:change_poem_right(" + poemArguments + ");";
                    break;
                case DIRECTION_LEFT:
                    pageScript = "javascript:change_poem_left(" + poemArguments + ");";
                    break;
            }
            pageChanged = false;
            webview.loadUrl(pageScript);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.i(TAG, "getPoem:"+(System.currentTimeMillis() - startTime));
    }

    /**
     * Each run sends the current minutes and seconds first, then advances them, so the first
     * message shows 00:00. After 600 runs, minutes reaches 10, and handler case 22 ends the
     * recording on that message.
     */
    Runnable recordTimerRunnable = new Runnable() {
        @Override
        public void run() {
            handler.obtainMessage(22, minutes, seconds).sendToTarget();
            // Re-posting before the counters change means removeCallbacks is the only way to stop
            // it.
            handler.postDelayed(this, 1000);
            seconds++;
            if (seconds == 60) {
                minutes++;
                seconds = 0;
            }
        }
    };

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    /**
     * Swipes are ignored while recording, in lockMode, or with vertical drift of 200 px or more.
     * For example, a 250 px swipe to the left at 300 px/s with 40 px of drift moves to the next
     * poem.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        startTime=System.currentTimeMillis();
        if (!recording && !lockMode && Math.abs(e1.getY() - e2.getY()) < SWIPE_DISTANCE) {
            if (e1.getX() - e2.getX() > SWIPE_DISTANCE && Math.abs(velocityX) > SWIPE_VELOCITY) {
                startTime = System.currentTimeMillis();
                // otherRecordMode skips poemIndex and lets showPoem step through orderIds.
                if(otherRecordMode){
                    showPoem(DIRECTION_RIGHT);
                    return false;
                }
                if (poemDate.getVisibility() == View.VISIBLE) {
                    poemDate.startAnimation(fadeOut);
                    poemDate.setVisibility(View.INVISIBLE);
                }
                // Only circleMode wraps from the last poem to the first.
                if (circleMode&&poemIndex==poems.size()-1){
                    poemIndex = 0;
                } else {
                    // Passing the end asks the server for older poems: three days before through
                    // one day before the last poem's publish date, for example publish day 10
                    // gives days 7 to 9. The fetch's callback shows the result with poemIndex left
                    // at its new value.
                    if (++poemIndex == poems.size()) {
                        Date date = new Date(poems.get(poemIndex-1).publish_time);
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(date);
                        calendar.add(Calendar.DATE, -1);

                        Calendar end = Calendar.getInstance();
                        end.setTime(date);
                        end.add(Calendar.DATE, -3);
                        fetchPoemsByDate(end.getTimeInMillis(), calendar.getTimeInMillis(), true);
                        return false;
                    }
                }
                showPoem(DIRECTION_RIGHT);
                Log.i(TAG, "onFling:(Fling:left)"+(System.currentTimeMillis() - startTime));
            } else if (e2.getX() - e1.getX() > SWIPE_DISTANCE && Math.abs(velocityX) > SWIPE_VELOCITY) {
                startTime = System.currentTimeMillis();
                if(otherRecordMode){
                    showPoem(DIRECTION_LEFT);
                    return false;
                }
                // Going back from the first poem wraps only in circleMode; otherwise a toast is
                // shown and nothing changes.
                if (circleMode&&poemIndex==0) {
                    poemIndex = poems.size()-1;
                    showPoem(DIRECTION_LEFT);
                } else {
                    if (poemIndex == 0) {
                        showToast("明天再来，诗歌会在这里等你");
                    } else {
                        poemIndex--;
                        showPoem(DIRECTION_LEFT);
                    }
                }
                Log.i(TAG, "onFling:(Fling:right)"+(System.currentTimeMillis() - startTime));
            }
        }
        Log.i(TAG, "onFling:"+(System.currentTimeMillis() - startTime));
        return false;
    }

    /**
     * Returns the detector's result. This is false for the down event because onDown returns
     * false, so the touched view's own handling, such as WebView scrolling, still runs.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    @Override
    public void onPause() {
        // The pop-up is dismissed before the fragment leaves the screen.
        popWindow.dismiss();
        super.onPause();
    }

    /**
     * The normal margin leaves 110 dp below the WebView. setWebViewRecordMargin leaves 190 dp,
     * which makes room for the pop-up shown with a playing recording.
     */
    public void setWebViewNormalMargin(){
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) webview.getLayoutParams();
        params.setMargins(getResources().getDimensionPixelSize(R.dimen.webviewMargin), params.topMargin, getResources().getDimensionPixelSize(R.dimen.webviewMargin), MyUtils.dpToPx(getActivity(), 110));
        webview.setLayoutParams(params);
    }

    public void setWebViewRecordMargin(){
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) webview.getLayoutParams();
        params.setMargins(getResources().getDimensionPixelSize(R.dimen.webviewMargin), params.topMargin, getResources().getDimensionPixelSize(R.dimen.webviewMargin), MyUtils.dpToPx(getActivity(), 190));
        webview.setLayoutParams(params);
        waveview.setFirstShow(true);
    }

    public void fetchRecentPoems(){
        try {
            Intent intent = getActivity().getIntent();
            // Only the default home page fetches recent poems; otherRecord and circlePoems pages
            // show what the intent passed.
            if (intent != null && !intent.hasExtra("circlePoems") && !intent.hasExtra("otherRecord")) {
                Date date = new Date();

                Calendar end = Calendar.getInstance();
                end.setTime(date);
                end.add(Calendar.DATE, -3);
                if (needsFetch()) {
                    // The range runs from three days ago until now.
                    fetchPoemsByDate(end.getTimeInMillis(), System.currentTimeMillis(), false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false only when the newest stored poem, at index 0, was published today by the
     * device calendar. For example, a poem published today at 08:00 means no fetch. An empty list
     * always needs a fetch.
     */
    private boolean needsFetch(){
        if(poems.size()!=0) {
            Timestamp lastPoemStamp = new Timestamp(poems.get(0).publish_time);
            SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
            String now = sf.format(System.currentTimeMillis());
            String lastPoemDate = sf.format(lastPoemStamp);
            if (now.equals(lastPoemDate)) {
                MyApplication.poems = MyApplication.dbManager.queryPoemsByPublishTime();
                return false;
            }
        }

        return true;
    }

    /**
     * The range is sent as "start,stop" in milliseconds. backward marks fetches of older poems,
     * which do not reset poemIndex. Retrofit's asynchronous callbacks run on the main thread, so
     * the widgets can be used there.
     */
    private void fetchPoemsByDate(final long start, final long stop, final boolean backward){
        requestStart = System.currentTimeMillis();
        RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint("http://www.appservice.example:3005")
                .build();

        JsonAPIHelper.Anthology service = restAdapter.create(JsonAPIHelper.Anthology.class);
        service.getDatePoems(start + "," + stop, new Callback<PoemObject>() {
            @Override
            public void success(PoemObject poemObject, Response response) {
                // A reply that comes after the page was left has no page to show the poem on.
                if (!isAdded()) return;
                Log.i(TAG, "getTodayPoems:success"+(System.currentTimeMillis() - requestStart));
                requestStart = System.currentTimeMillis();
                if (poemObject != null) {
                    // An empty reply moves the window three more days back, until the smallest
                    // content_id among the stored poems is 102. At that point the order restarts
                    // from its first bundled poem.
                    if (poemObject.poems.size() == 0) {
                        int currentIndex = 0;
                        if (poems.size() != 0) {
                            currentIndex = poems.get(0).content_id;
                            for(Poem poem:poems){
                                if((poem.content_id<currentIndex)){
                                    currentIndex = poem.content_id;
                                }
                            }
                        }
                        if (currentIndex != 102) {
                            Date date = new Date(start);
                            Calendar calendar = Calendar.getInstance();
                            calendar.setTime(date);
                            calendar.add(Calendar.DATE, -3);

                            fetchPoemsByDate(calendar.getTimeInMillis(), start, true);
                        } else {
                            editor.putInt("last_poem", -1);
                            editor.apply();
                            showPoem(DIRECTION_RIGHT);
                        }
                    } else{
                        // New poems are stored and poems is reloaded from the database. A forward
                        // fetch then jumps to index 0.
                        MyApplication.dbManager.insertPoems(poemObject.poems);
                        poems = MyApplication.dbManager.queryPoemsByPublishTime();
                        MyApplication.poems = poemObject.poems;
                        showPoem(DIRECTION_RIGHT);
                        if(!backward){
                            poemIndex = 0;
                            showPoem(DIRECTION_RIGHT);
                        }
                    }
                }
                Log.i(TAG, "getTodayPoems:success-last"+(System.currentTimeMillis() - requestStart));
            }

            @Override
            public void failure(RetrofitError error) {
                if (!isAdded()) return;
                // A failed request falls back to the first poem of the bundled order.
                editor.putInt("last_poem", -1);
                editor.apply();
                showPoem(DIRECTION_RIGHT);
            }

        });
    }

    /**
     * Plays the first record of the poem's default play list from the server. A reply without
     * linked records, or a failed request, shows a toast and restores the listen button.
     */
    final void fetchPlayListDefault() {
        RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint("http://www.appservice.example:3005")
                .build();

        JsonAPIHelper.Anthology service = restAdapter.create(JsonAPIHelper.Anthology.class);
        service.getPlayListDefault(contentId, new Callback<PoemObject>() {
            @Override
            public void success(PoemObject poemObject, Response response) {
                if (poemObject.linked != null ) {
                    if (poemObject.linked.records.size() == 0) {
                        showToast("暂无录音");
                    }else{
                        if (RecordHelper.playUrl(handler, getActivity(), "http://media.sample-api.example/poem/user_mp3/" + poemObject.linked.records.get(0).server_record_id.trim())) {
                            homeListen.setImageResource(R.drawable.homeplay_pause);
                            playing = true;
                            JSONArray nameArray = new JSONArray();
                            nameArray.put(poemObject.linked.records.get(0).user_id);
                            UserHelper.getUserInfoListAgain(getActivity(), MyApplication.userId, nameArray, handler);
                            playSharedRecord("http://poem.sample-api.example/share/" + poemObject.linked.records.get(0).server_record_id.trim(), "");
                        } else {
                            showToast("播放失败！可能文件不存在");
                            homeListen.setImageResource(R.drawable.main_icon_play);
                            homeListen.setVisibility(View.VISIBLE);
                            playProgress.setVisibility(View.INVISIBLE);
                            playing = false;
                        }
                    }
                }else{
                    showToast("暂无录音");
                    homeListen.setImageResource(R.drawable.main_icon_play);
                    homeListen.setVisibility(View.VISIBLE);
                    playProgress.setVisibility(View.INVISIBLE);
                    prepareProgressBar.setVisibility(View.GONE);
                }
            }
            @Override
            public void failure(RetrofitError error) {
                showToast("暂无录音");
                homeListen.setImageResource(R.drawable.main_icon_play);
                homeListen.setVisibility(View.VISIBLE);
                playProgress.setVisibility(View.INVISIBLE);
                prepareProgressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Reads needBack, switches the menu icon to back and removes the extra, so a later view built
     * from the same activity intent does not repeat this. A lock extra also turns off swipes.
     */
    private void handleNeedBack(Intent intent) {
        needBack = intent.getExtras().getBoolean("needBack");
        homeMenu.setImageResource(R.drawable.back_homepage);
        intent.removeExtra("needBack");
        listener.onPageAction(4);
        if(intent.hasExtra("lock")){
            lockMode = true;
        }
    }

    /**
     * Raises the WebView's bottom margin, then shows the pop-up anchored on the listen button with
     * the share address, reader name and current poem.
     */
    public void playSharedRecord(String sharedPath, String userName){
        setWebViewRecordMargin();
        popWindow.showPopup(homeListen, sharedPath, userName, contentId, poemAuthor, poemTitle);
    }

    public void showPopWindow(){
        if (popWindow != null) {
            setWebViewRecordMargin();
            // The y offset places the pop-up above the button. For example, a 120 px button and a
            // 270 px dp90 give -395, so the pop-up's top sits 395 px above the button's bottom
            // edge.
            popWindow.showAsDropDown(homeListen, 0, -homeListen.getHeight()-getResources().getDimensionPixelSize(R.dimen.dp90)-5);
        }
    }

    /**
     * Stops both players and closes the pop-up. The null checks let it run before the views or the
     * pop-up exist.
     */
    public void resetPlayback(){
        pausePlaying();
        if(mediaPlayer!=null) {
            mediaPlayer.stop();
        }
        playing = false;
        if(popWindow!=null) {
            popWindow.dismiss();
        }
    }

    public boolean isPlaying(){
        return playing;
    }

    /**
     * Sets preparing so the next listen tap resumes. The helper is paused only once the wave view
     * has been bound.
     */
    public void pausePlaying(){
        preparing = true;
        if(waveview!=null){
            RecordHelper.pausePlaying(waveview);
        }
    }

    /**
     * Applies the MyApplication.initialized gate again, but only to database poems (ids above
     * 101); bundled poems keep their state.
     */
    public void refreshRecordButton(){
        if (contentId >101) {
            if (MyApplication.initialized) {
                homeRecord.setAlpha(255);
                canRecord = true;
            } else {
                homeRecord.setAlpha(50);
                canRecord = false;
            }
        }
    }

    /**
     * Replaces the anthology list used for anthology titles; poems already shown are not redrawn.
     */
    public void setAnthologies(List<Anthology> anthologies) {
        this.anthologies = anthologies;
    }
}
