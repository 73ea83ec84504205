/*
 * Forwards the body of a successful async HTTP response to a Handler as a String, decoded with the
 * platform default charset, in a message whose what is 6. On failure nothing is sent, so the
 * handler never hears about it.
 */
package me.calveren.poems.app;

import android.os.Handler;
import android.os.Message;

import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

final class PoemStringResponseHandler
		extends AsyncHttpResponseHandler
{
	private final Handler handler;

	PoemStringResponseHandler(Handler handler) {
		this.handler = handler;
	}

	@Override
	public void onSuccess(int httpStatusCode, Header[] headers, byte[] responseBody) {
		Message m = Message.obtain();
		m.what = 6;
		m.obj = new String(responseBody);
		handler.sendMessage(m);
	}

	@Override
	public void onFailure(int httpStatusCode, Header[] headers, byte[] responseBody, Throwable error) {
	}
}
