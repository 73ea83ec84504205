package me.calveren.poems.app.activity;

import android.content.Intent;
import android.widget.Toast;

import me.calveren.poems.app.network.wrapper.PostWrap;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Callback for the post request. The editor closes only when the response head code is 200.
 */
class PostActivity$1 implements Callback {
    final PostActivity activity;

    PostActivity$1(PostActivity activity) {
        this.activity = activity;
    }

    @Override
    public void success(Object o, Response response) {
        handleResponse((PostWrap) o, response);
    }

    public void handleResponse(PostWrap wrap, Response response) {
        if (wrap.getHead().getCode() == 200) {
            Toast.makeText(activity, "\u53d1\u9001\u6210\u529f", 0).show();
            Intent intent = new Intent(activity, CommentActivity.class);
            // The creation time is the local clock in epoch milliseconds, stored as a string.
            activity.comment.setCreatetime("" + System.currentTimeMillis());
            activity.comment.setComment_id(wrap.getData().getComment_id());
            intent.putExtra("comment", activity.comment);
            // Result code 1 with the "comment" extra tells the caller the post succeeded.
            activity.setResult(1, intent);
            activity.finish();
        }
    }

    @Override
    public void failure(RetrofitError error) {
        // A failed request only shows a toast, and the typed text stays for a retry.
        Toast.makeText(activity, "\u53d1\u9001\u5931\u8d25\uff0c\u8bf7\u91cd\u8bd5", 0).show();
    }
}
