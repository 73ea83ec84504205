package me.calveren.poems.app;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

import me.calveren.poems.app.widget.MyProgressBar;

/**
 * Shares a recording's page. The extra "shareType" says what is shared:
 * <ul>
 * <li>"shareSaved": the take just recorded (HomeFragment). It is named and saved to the records
 * table; share uploads it and shares its page, and the record keeps the server name.</li>
 * <li>"shareUpload": a local file ("sdPath") is uploaded and its page shared.</li>
 * <li>"shareRecord": an own uploaded recording; "linkUrl" is its server name.</li>
 * <li>"shareHotRecord": anyone's recording; "linkUrl" is its whole page address.</li>
 * </ul>
 * "poemId" is the app's poem number (content_id - 1 up to 100, the content_id above), "poemTitle"
 * and "poemAuthor" name the poem.
 */
public class TestShare extends Activity {

    /** The prefix of a recording's share page; the server name of the recording follows. */
    static final String SHARE_PREFIX = "http://poem.sample-api.example/share/";

    /** True while a share screen is open. */
    public static boolean sharingFlag = false;

    String shareType;
    String userId;
    int poemId;
    String poemTitle;
    String poemAuthor;
    String linkUrl;
    String sdPath;

    EditText nameEdit;
    MyProgressBar progressBar;
    TextView sendButton;

    /** The saved take (shareSaved), or null until it is saved. */
    RecordInfo savedRecord;

    UMSocialService shareService = UMServiceFactory.getUMSocialService("com.umeng.share");
    Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_share);
        sharingFlag = true;

        shareType = getIntent().getStringExtra("shareType");
        userId = getIntent().getStringExtra("userId");
        poemId = getIntent().getIntExtra("poemId", -1);
        poemTitle = textExtra("poemTitle");
        poemAuthor = textExtra("poemAuthor");
        linkUrl = textExtra("linkUrl");
        sdPath = textExtra("sdPath");

        ((TextView) findViewById(R.id.share_poem)).setText(
                poemTitle.equals("") ? "" : "《" + poemTitle + "》 " + poemAuthor);
        nameEdit = (EditText) findViewById(R.id.share_name);
        progressBar = (MyProgressBar) findViewById(R.id.share_progress);
        sendButton = (TextView) findViewById(R.id.share_send);
        View saveButton = findViewById(R.id.share_save);
        if ("shareSaved".equals(shareType)) {
            nameEdit.setVisibility(View.VISIBLE);
            saveButton.setVisibility(View.VISIBLE);
        }

        // 20: uploaded, obj is the recording's server name; 21: the upload failed.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 20:
                        String serverName = (String) msg.obj;
                        if (savedRecord != null) {
                            MyApplication.dbManager.updateRecordSharedPath(savedRecord.contentId + "",
                                    savedRecord.recordId + "", serverName);
                        }
                        shareLink(SHARE_PREFIX + serverName);
                        break;
                    case 21:
                        progressBar.setVisibility(View.GONE);
                        setSending(false);
                        Toast.makeText(TestShare.this, "上传失败，请稍后再试", Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        break;
                }
            }
        };

        findViewById(R.id.share_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveTake();
                finish();
            }
        });
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share();
            }
        });
    }

    private String textExtra(String key) {
        String value = getIntent().getStringExtra(key);
        return value == null ? "" : value;
    }

    /**
     * Leaving keeps a new take too: it is saved under its default name.
     */
    @Override
    public void onBackPressed() {
        if ("shareSaved".equals(shareType)) {
            saveTake();
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        sharingFlag = false;
        super.onDestroy();
    }

    /**
     * Saves the take once, named "作品" + its number + the text typed, e.g. "作品3春天". The upload
     * sends the same name (UserHelper.recordName).
     */
    final void saveTake() {
        if (savedRecord != null) {
            return;
        }
        String name = "作品" + RecordHelper.lastSequence + nameEdit.getText().toString().trim();
        RecordHelper.saveRecord(handler, name, "");
        UserHelper.recordName = name;
        savedRecord = MyApplication.dbManager.queryLastRecord(poemId, MyApplication.userId);
    }

    final void share() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if ("shareSaved".equals(shareType)) {
            saveTake();
            if (savedRecord == null) {
                Toast.makeText(this, "录音保存失败", Toast.LENGTH_SHORT).show();
                return;
            }
            setSending(true);
            progressBar.setVisibility(View.VISIBLE);
            UserHelper.uploadWithProgress(userId, poemId, savedRecord.recordPath, savedRecord.duration,
                    progressBar, handler, cm, "");
        } else if ("shareUpload".equals(shareType)) {
            setSending(true);
            progressBar.setVisibility(View.VISIBLE);
            UserHelper.uploadWithMyProgress(userId, poemId, sdPath, progressBar, handler, cm, "");
        } else if ("shareRecord".equals(shareType)) {
            shareLink(SHARE_PREFIX + linkUrl);
        } else {
            shareLink(linkUrl);
        }
    }

    private void setSending(boolean sending) {
        sendButton.setEnabled(!sending);
        sendButton.setAlpha(sending ? 0.5f : 1f);
    }

    /**
     * Hands the page to the share service and closes.
     */
    final void shareLink(String url) {
        String text = poemTitle.equals("") ? "诗歌朗读" : "《" + poemTitle + "》 " + poemAuthor + " 朗读";
        shareService.share(this, text, url);
        Toast.makeText(this, "已分享", Toast.LENGTH_SHORT).show();
        finish();
    }
}
