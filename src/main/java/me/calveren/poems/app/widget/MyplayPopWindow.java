/*
 * A non-focusable, full-width popup placed over a tapped record image. It shows the record's
 * title, owner picture, like count and comment count, and offers like/unlike, share, opening the
 * owner's page and opening comments. The constructor inflates the layout and injects the views.
 * bindRecordInfo stores the owner's name, picture and id, which the share and picture clicks read
 * later. showPopup asks for like info through UserHelper with the shared handler, loads the
 * comment count, shows the window and wires the click listeners. updateLikeState pushes like state
 * in from outside. The liked flag and the likeNum text are shared by the like click,
 * updateLikeState and the comment launch.
 */
package me.calveren.poems.app.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import butterknife.ButterKnife;
import butterknife.InjectView;

import java.util.ArrayList;
import java.util.List;

import me.calveren.poems.app.MyApplication;
import me.calveren.poems.app.R;
import me.calveren.poems.app.TestHome;
import me.calveren.poems.app.TestShare;
import me.calveren.poems.app.TestUser;
import me.calveren.poems.app.UserHelper;
import me.calveren.poems.app.activity.CommentActivity;
import me.calveren.poems.app.activity.FriendsPageActivity;
import me.calveren.poems.app.entity.HomePageRecord;
import me.calveren.poems.app.model.Poem;
import me.calveren.poems.app.model.RecordIdArray;
import me.calveren.poems.app.network.RetroHelper;
import me.calveren.poems.app.network.wrapper.CommentCountWrap;
import me.calveren.poems.app.utils.FindListHelper;
import me.calveren.poems.app.utils.MyAnimate;
import me.calveren.poems.app.utils.MyUtils;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class MyplayPopWindow  extends PopupWindow {

    @InjectView(R.id.pop_pic)
    ImageView popPic;

    @InjectView(R.id.popstar)
    ImageView popstar;

    @InjectView(R.id.pop_pic_lay)
    RelativeLayout popPicLay;

    @InjectView(R.id.title)
    TextView title;

    @InjectView(R.id.share)
    ImageView share;

    @InjectView(R.id.like_pic)
    ImageView likePic;

    @InjectView(R.id.like_num)
    TextView likeNum;

    @InjectView(R.id.like)
    LinearLayout likeLay;

    @InjectView(R.id.comment_num)
    TextView commentNum;

    @InjectView(R.id.comment)
    LinearLayout comment;

    /**
     * Cast to Activity for the login redirect and in openUserPage, so those paths need an Activity
     * context.
     */
    Context context;

    /**
     * Passed to every UserHelper request made here.
     */
    Handler handler;

    private View contentView;

    /**
     * Stay empty until bindRecordInfo runs; the share and picture clicks use whatever is set when
     * they fire.
     */
    String userPic = "";
    String userName = "";
    String userId = "";

    /**
     * Toggled by the like click and by updateLikeState, and copied into the record sent to the
     * comment screen.
     */
    boolean liked = false;

    /**
     * 创建实例
     */
    public static MyplayPopWindow newInstance(Context context, Handler handler) {
        return new MyplayPopWindow(context, handler);
    }

    /**
     * 构造方法.
     */
    public MyplayPopWindow(Context context, Handler handler) {
        super();
        this.context = context;
        this.handler = handler;

        // Inflated with no parent; the popup's own width and height settings below size it
        // instead.
        contentView = LayoutInflater.from(context).inflate(
                R.layout.layout_playpop, null);

        // Must run before any injected field is touched, since all of them are null until then.
        ButterKnife.inject(this,contentView);

        // 设置弹出窗体的View
        this.setContentView(contentView);
        // 设置弹出窗体的宽
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置弹出窗体的高
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        // Not focusable, so the window underneath keeps input focus while the popup is shown.
        this.setFocusable(false);

        this.update();
    }

    /**
     * 获取PopupWindow View的宽度
     */
    public int getViewWidth() {
        // Reads 0 until the content view has been laid out.
        return contentView.getWidth();
    }

    /**
     * 获取PopupWindow View的高度
     */
    public int getViewHeight() {
        return contentView.getHeight();
    }

    /**
     * 显示popupWindow
     */
    public void showPopup(ImageView record, final String shareUrl, String musicText, final int poemId, final String poemAuthor, final String poemTitle) {

        // shareUrl must be non-null. Requests are skipped when it is empty or is only the share
        // prefix, because then no record id is left.
        if (!shareUrl.equals("http://poem.sample-api.example/share/") && !shareUrl.equals("")) {
            // The record id is shareUrl without the share prefix; for example, prefix + "42" gives
            // "42".
            UserHelper.getRecordLikeInfo(MyApplication.userId, shareUrl.replace("http://poem.sample-api.example/share/", ""), handler);
            List<String> mList = new ArrayList<String>();
            // For the comment count the id is stripped further: both prefixes, every "/" and
            // ".mp3" are removed. For example, share prefix + "u1/rec7.mp3" becomes "u1rec7".
            mList.add(shareUrl.replace("http://poem.sample-api.example/share/", "").replace("http://media.sample-api.example/poem/user_mp3/", "").replace("/", "").replace(".mp3", ""));
            RecordIdArray mObj = new RecordIdArray();
            mObj.setRecord_ids(mList);
            loadCommentCount(mObj);
        }

        // If bindRecordInfo ran earlier, its user name in title is replaced here; whichever of the
        // two runs last sets the title.
        title.setText(musicText);
        // The count starts at "0" until updateLikeState supplies the server value. The like click
        // parses this text, so it has to stay an integer string.
        likeNum.setText("0");

        // showAsDropDown places the popup below the anchor's bottom edge, so this negative offset
        // lifts it above. With a 100 px anchor and dp90 at 270 px, yoff is -375, and the popup's
        // top sits 275 px above the anchor's top.
        this.showAsDropDown(record, 0, -record.getHeight() - context.getResources().getDimensionPixelSize(R.dimen.dp90) - 5);

        // Listeners are replaced on every call, so they capture this call's shareUrl, poemId and
        // poem details.
        likeLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                if (MyApplication.initialized) {
                    // The count changes locally without waiting for the server. For example, "12"
                    // while liked sends "unlike" and shows "11".
                    int like_num = Integer.parseInt(likeNum.getText().toString());
                    if (liked) {
                        UserHelper.likeRecord(MyApplication.userId, shareUrl.replace("http://poem.sample-api.example/share/", ""), "unlike", handler);
                        liked = false;
                        likePic.setImageResource(R.drawable.main_icon_like);
                        likeNum.setText((like_num - 1) + "");
                        // view is the like layout, so this finds its like_pic child to animate.
                        MyAnimate.playLikeAnimation(view.findViewById(R.id.like_pic));
                    } else {
                        UserHelper.likeRecord(MyApplication.userId, shareUrl.replace("http://poem.sample-api.example/share/", ""), "like", handler);
                        // The analytics event is sent only on like, not on unlike.
                        MobclickAgent.onEvent(context, "RECORD_LIKE");
                        likePic.setImageResource(R.drawable.main_icon_like_pre);
                        liked = true;
                        MyAnimate.playLikeAnimation(view.findViewById(R.id.like_pic));
                        likeNum.setText((like_num + 1) + "");
                    }
                } else {
                    ((Activity) context).startActivityForResult(new Intent(context, TestUser.class), 5);
                    Toast.makeText(context, context.getString(R.string.not_login_notice), Toast.LENGTH_SHORT).show();
                }
            }
        });

        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!shareUrl.equals("")) {
                    Intent intent = new Intent(context, TestShare.class);
                    // userId is the record owner set by bindRecordInfo. The current user's own
                    // record is shared by bare id as "shareRecord"; anyone else's is shared with
                    // the full share URL as "shareHotRecord".
                    if (userId.equals(MyApplication.userId))
                    {
                        intent.putExtra("shareType", "shareRecord");
                        intent.putExtra("linkUrl", shareUrl.replace("http://poem.sample-api.example/share/", "").trim());
                    } else {
                        intent.putExtra("shareType", "shareHotRecord");
                        intent.putExtra("linkUrl", "http://poem.sample-api.example/share/" + shareUrl.replace("http://poem.sample-api.example/share/", "").trim());
                    }
                    intent.putExtra("userId", MyApplication.userId);
                    intent.putExtra("poemId", poemId);
                    intent.putExtra("poemTitle", poemTitle);
                    intent.putExtra("poemAuthor", poemAuthor);
                    intent.putExtra("flag", "shareHotPoem");
                    context.startActivity(intent);
                } else{
                    MyUtils.showToast(context, "还没上传哦 快去主页上传吧");
                }

            }
        });

        popPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any exception from opening the user page is printed and swallowed, so the popup
                // stays usable.
                try{
                    openUserPage(userId, userName, userPic);
                }catch (Exception ex){ex.printStackTrace();}
            }
        });
        comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Builds a HomePageRecord from this popup's state and hands it to the comment
                // screen.
                Intent intent = new Intent(context, CommentActivity.class);

                HomePageRecord record = new HomePageRecord();
                record.recordId = shareUrl.replace("http://poem.sample-api.example/share/", "").trim();

                // Ids above 100 pass through unchanged and lower ids are shifted up by one; for
                // example, 7 becomes "8" and 150 stays "150".
                record.poemId = (poemId > 100 ? poemId : poemId + 1) + "";
                // Ids above 100 are looked up in the poem list. The last match wins, and no match
                // leaves the title and author unset. Lower ids index the subjects and authors
                // arrays directly.
                if(poemId>100){
                    for (Poem poem : MyApplication.poems) {
                        if (poem.content_id == poemId) {
                            record.title = poem.subject;
                            record.author = poem.author;
                        }
                    }
                }else{
                    // These arrays are indexed by the unshifted poemId, so ids 0 to 100 must lie
                    // within both arrays.
                    record.title = MyApplication.subjects[poemId];
                    record.author = MyApplication.authors[poemId];
                }

                record.userId = userId;

                record.shareUrl = shareUrl.replace("http://poem.sample-api.example/share/", "").trim();

                // Audio path is the media prefix plus the bare record id taken from shareUrl.
                record.audioPath = "http://media.sample-api.example/poem/user_mp3/" + shareUrl.replace("http://poem.sample-api.example/share/", "").trim();
                record.isPlaying=false;
                record.liked=liked;
                // Carries the like state as currently shown, including any optimistic change from
                // the like click.
                record.likeCount = likeNum.getText().toString();

                intent.putExtra("record_info", record);

                context.startActivity(intent);
            }
        });
    }

    /**
     * Compares userId with the "user_id" stored in the "poems" preferences. A match opens TestHome
     * on the user menu and finishes the current activity; any other id opens FriendsPageActivity
     * with follow_status false.
     */
    final void openUserPage(String userId, String userName, String userPic){
        Activity from = (Activity)context;
        String user_id = from.getSharedPreferences("poems", Activity.MODE_PRIVATE).getString("user_id", "");
        if (user_id.equals(userId)) {
            Intent intent = new Intent(context, TestHome.class);
            intent.putExtra("homeFragmentFlag", "home_menu_user");
            from.startActivityForResult(intent, 0);
            from.finish();
        } else {
            Intent intent = new Intent(context, FriendsPageActivity.class);
            intent.putExtra("user_name", userName);
            intent.putExtra("user_pic", userPic);
            intent.putExtra("user_id", userId);
            intent.putExtra("follow_status", false);
            from.startActivityForResult(intent, 0);
        }
    }

    public interface popListen{
        void onPopAction();
    }

    private void loadCommentCount(RecordIdArray array) {
        // Posts the record ids to the comment module at this base URL. On failure nothing changes,
        // and commentNum keeps its previous text.
        RetroHelper.createCommentModule("http://www.service.example:8001")
                .getCommentCounts(array, new Callback() {
            @Override
            public void success(Object o, Response response) {
                showCommentCount((CommentCountWrap) o, response);
            }

            @Override
            public void failure(RetrofitError retrofitError) {
            }

            public void showCommentCount(CommentCountWrap body, Response response) {
                // Only head code 200 updates the view, and only the first element of data is
                // shown, matching the single id sent.
                if (body.getHead().getCode() == 200) {
                    commentNum.setText(String.valueOf(body.getData().get(0)));
                }
            }
        });
    }

    /**
     * Stores the owner fields that the share and picture clicks read later. It also sets title to
     * the user name, which showPopup overwrites if it runs afterwards.
     */
    public void bindRecordInfo(String userName, String userPic, String userId){
        this.userName = userName;
        this.userPic = userPic;
        this.userId = userId;

        title.setText(userName);
        // "0" and "" both mean no picture and show the default image. In that case popstar keeps
        // whatever visibility it had before.
        if (!userPic.equals("0") && !userPic.equals("")) {
            try {
                FindListHelper.displayUserPic(userPic, popPic, null);
                // The star badge shows only when authorList contains this owner's id.
                if(MyApplication.authorList.contains(userId)){
                    popstar.setVisibility(View.VISIBLE);
                }else{
                    popstar.setVisibility(View.GONE);
                }
            } catch (Exception ex) {
                // If loading the picture throws, the default image is shown instead.
                ex.printStackTrace();
                popPic.setImageResource(R.drawable.default_user_pic);
            }
        } else {
            popPic.setImageResource(R.drawable.default_user_pic);
        }

    }

    /**
     * is_liked 0 means not liked and any other value means liked. like_count is shown as given,
     * and a later like click parses it as an integer.
     */
    public void updateLikeState(int is_liked, String like_count){
        likeNum.setText(like_count);
        if(is_liked == 0){
            liked = false;
            likePic.setImageResource(R.drawable.main_icon_like);
        }else{
            liked = true;
            likePic.setImageResource(R.drawable.main_icon_like_pre);
        }
    }
}
