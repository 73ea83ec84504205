/*
 * Lets the user write a comment or reply and send it to a remote service. onCreate reads the
 * Comment passed in the intent, binds the views and attaches a text watcher. The watcher keeps
 * contentValid and the post button's colour in step with the typed text. Tapping post copies the
 * text into the comment and sends it. On a reply whose head code is 200, the callback stamps the
 * comment with a time and the server's id, returns it as the activity result and finishes.
 */
package me.calveren.poems.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import me.calveren.poems.app.R;
import me.calveren.poems.app.model.Comment;
import me.calveren.poems.app.network.RetroHelper;
import me.calveren.poems.app.network.wrapper.PostWrap;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class PostActivity extends Activity {
    @InjectView(R.id.cancel)
    TextView cancel;
    @InjectView(R.id.post)
    TextView post;
    @InjectView(R.id.contentTxt)
    EditText contentTxt;
    @InjectView(R.id.hole_lay)
    RelativeLayout lay;
    /**
     * Taken from the starting intent's "comment" extra. Its content is filled in on submit, and it
     * is sent back to the caller on success.
     */
    Comment comment;
    /**
     * Set only by ContentWatcher. It stays false until the text holds a non-whitespace character,
     * so an untouched field blocks posting.
     */
    boolean contentValid = false;
    @OnClick(R.id.cancel)
    void onCancelClicked(){
        finish();
    }
    @OnClick(R.id.post)
    void onPostClicked(){
        submitComment();
    }

    private void submitComment() {
        // Empty or whitespace-only text shows a toast and sends nothing.
        if(!contentValid){
            Toast.makeText(this,"写点什么吧",Toast.LENGTH_SHORT).show();
            return;
        }
        comment.setContent(contentTxt.getText().toString());
        RetroHelper.createCommentModule("http://www.service.example:8001").postComment(comment,new PostResultCallback(this));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post);
        ButterKnife.inject(this);
        // Stretches the window to full width and height once the content view is in place.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Must come before the hint check below, which reads this comment's receiver fields.
        comment = getIntent().getExtras().getParcelable("comment");
        contentTxt.addTextChangedListener(new ContentWatcher(this));
        // A non-empty receiver id marks a reply, so the hint names the receiver.
        if(!comment.getReceiver_id().equals(""))
        contentTxt.setHint("回复"+comment.getReceiver_name());
    }

    /**
     * Holds the activity so the network result can update its comment, set its result and close
     * it.
     */
    static class PostResultCallback implements Callback {
        final PostActivity activity;

        PostResultCallback(PostActivity activity) {
            this.activity = activity;
        }

        @Override
        public void success(Object o, Response response) {
            handleResponse((PostWrap) o, response);
        }

        public void handleResponse(PostWrap wrap, Response response) {
            // Only head code 200 counts as success. Any other code leaves the screen open with no
            // toast.
            if (wrap.getHead().getCode() == 200) {
                Toast.makeText(activity, "\u53d1\u9001\u6210\u529f", Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(activity, CommentActivity.class);
                // The creation time is the current epoch milliseconds, turned into a string by the
                // empty-string concatenation.
                activity.comment.setCreatetime("" + System.currentTimeMillis());
                activity.comment.setComment_id(wrap.getData().getComment_id());
                intent.putExtra("comment", activity.comment);
                // Result code 1 with the updated comment lets the starting screen read the posted
                // comment back.
                activity.setResult(1, intent);
                activity.finish();
            }
        }

        @Override
        public void failure(RetrofitError error) {
            Toast.makeText(activity, "\u53d1\u9001\u5931\u8d25\uff0c\u8bf7\u91cd\u8bd5", Toast.LENGTH_SHORT).show();
        }
    }

    static class ContentWatcher implements TextWatcher {
        final PostActivity activity;

        ContentWatcher(PostActivity activity) {
            this.activity = activity;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            if (editable.length() != 0) {
                System.out.println(editable.toString());
                // The pattern must match the whole text. For example, "   " or a lone newline
                // counts as blank and greys the button, while " a" enables it.
                if (editable.toString().matches("\\s*")) {
                    activity.contentValid = false;
                    activity.post.setTextColor(Color.parseColor("#b0b0b0"));
                } else {
                    activity.contentValid = true;
                    activity.post.setTextColor(Color.parseColor("#5ec3c3"));
                }
            } else {
                // Cleared text disables posting again and restores the grey colour.
                activity.contentValid = false;
                activity.post.setTextColor(Color.parseColor("#b0b0b0"));
            }
        }
    }
}
