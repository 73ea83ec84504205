package me.calveren.poems.app.activity;

import android.app.Activity;
import android.os.Bundle;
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

/**
 * Full-window editor for one comment. It needs a "comment" parcelable extra, and on success it
 * hands the updated comment back with result code 1.
 */
public class PostActivity extends Activity {
    @InjectView(R.id.cancel)
    TextView cancel;
    @InjectView(R.id.post)
    TextView post;
    @InjectView(R.id.contentTxt)
    EditText contentTxt;
    @InjectView(R.id.hole_lay)
    RelativeLayout lay;
    Comment comment;
    /**
     * Starts false, so posting is refused until the text watcher sees non-blank text.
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
        // Blank or untouched input stops here with a toast and sends no request.
        if(!contentValid){
            Toast.makeText(this,"写点什么吧",Toast.LENGTH_SHORT).show();
            return;
        }
        comment.setContent(contentTxt.getText().toString());
        RetroHelper.createCommentModule("http://www.service.example:8001").postComment(comment,new PostActivity$1(this));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post);
        ButterKnife.inject(this);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        comment = getIntent().getExtras().getParcelable("comment");
        contentTxt.addTextChangedListener(new PostActivity$2(this));
        // A non-empty receiver id marks a reply, so the hint names whoever is being answered.
        if(!comment.getReceiver_id().equals(""))
        contentTxt.setHint("回复"+comment.getReceiver_name());
    }
}
