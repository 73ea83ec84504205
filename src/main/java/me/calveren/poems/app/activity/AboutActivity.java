/*
 * About screen with clickable rows. ButterKnife fills the row fields in onCreate, onResume makes
 * this activity their click handler, and onClick dispatches on the view id. The rows rate the app
 * in a store, send a feedback mail with a generated device report attached, open the music cover
 * screen, or show a local HTML page in AboutItemDialogFragment.
 */
package me.calveren.poems.app.activity;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import java.io.File;
import java.io.FileOutputStream;

import me.calveren.poems.app.R;
import me.calveren.poems.app.fragment.AboutItemDialogFragment;
import me.calveren.poems.app.utils.MyUtils;

public class AboutActivity extends FragmentActivity implements View.OnClickListener {
	@InjectView(R.id.ll_mark)
	LinearLayout mark;
	@InjectView(R.id.ll_feed_back)
	LinearLayout feedBack;
	@InjectView(R.id.ll_feed_music)
	LinearLayout aboutMusic;
	@InjectView(R.id.ll_feed_beidao)
	LinearLayout beidao;
	@InjectView(R.id.ll_about_me)
	LinearLayout aboutMe;
	@InjectView(value = R.id.back_homepage)
	ImageView backHomePage;
	@InjectView(R.id.bar_text)
	TextView barText;
	@OnClick(value = R.id.back_homepage)
	public void backToHomepage() {
		this.finish();
	}

	/**
	 * Bound to the root layout by the injector; a click there runs no action.
	 */
	@OnClick(value = R.id.lay_about)
	void stop() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		
		// Must follow setContentView, because the injector looks the ids up in the inflated
		// layout; the fields stay null until this call.
		ButterKnife.inject(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Setting the listener again on each resume replaces the earlier one, so a click is not
		// handled twice.
		mark.setOnClickListener(this);
		feedBack.setOnClickListener(this);
		aboutMusic.setOnClickListener(this);
		beidao.setOnClickListener(this);
		aboutMe.setOnClickListener(this);
	}

	public void handleUri(Uri uri) {
	}
	private boolean hasPendingClick = false;
	AboutItemDialogFragment dialogFragment;
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_mark:
			try {
				// A market URI naming this package opens its store page; when no installed app
				// handles it, startActivity throws and the toast says that no app store is
				// installed.
				Uri uri = Uri.parse("market://details?id="
						+ "me.calveren.poems.app");
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(this, "您未安装任何应用市场哦", Toast.LENGTH_SHORT)
						.show();
			}
			break;

		case R.id.ll_feed_back:
			try {
				// SENDTO with a mailto URI is offered to mail apps; the report goes in
				// EXTRA_STREAM as a file URI, and any failure here is only logged.
				Intent i = new Intent(Intent.ACTION_SENDTO);
				i.setData(Uri.parse("mailto:feedback@company.example"));
				i.putExtra(Intent.EXTRA_SUBJECT, "【给孩子的诗】Android版反馈");
				File file = createFeedbackFile();
				Uri uri = Uri.fromFile(file);
				i.putExtra(Intent.EXTRA_STREAM, uri);
				startActivity(Intent.createChooser(i,
						getString(R.string.feedback_mail)));
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
			
		case R.id.ll_feed_introduction:
			finish();
			break;
			
		case R.id.ll_feed_music:
			// Finishing here means that back from the music screen does not return to this one.
			startActivity(new Intent(this,CoverMusicActivity.class));
			finish();
			break;
		case R.id.ll_feed_beidao:
			String mailTitle = getString(R.string.mail);
			// Both HTML rows reuse the dialogFragment field and the tag ok, so the field holds
			// only the dialog shown last.
			dialogFragment = new AboutItemDialogFragment("file:///android_asset/www/about/app.htm", mailTitle);
			dialogFragment.show(getSupportFragmentManager(), "ok");
			break;

		case R.id.ll_about_me:
			String aboutTitle = getString(R.string.about);
			dialogFragment = new AboutItemDialogFragment("file:///android_asset/www/about/about.htm", aboutTitle);
			dialogFragment.show(getSupportFragmentManager(), "ok");
			break;
		default :
			break;
		}
	}

	/**
	 * Writes Android version, device model, app version and network status, one per line, to
	 * Poems/feedback.txt on external storage, making the folder when it is missing. Errors are
	 * only logged, and the path is still returned when writing failed.
	 */
	public File createFeedbackFile() {
		File file = null;
		try {
			String path = Environment.getExternalStorageDirectory()
					+ "/Poems";
			String name = "feedback.txt";
			new File(path).mkdirs();
			file = new File(path, name);
			// FileOutputStream truncates an existing feedback.txt, so each mail carries only the
			// current report.
			FileOutputStream fos = new FileOutputStream(file);
			StringBuffer sb = new StringBuffer();
			sb.append(MyUtils.androidVersionText()).append("\n")
					.append(MyUtils.deviceModelText()).append("\n")
					.append(MyUtils.appVersionText()).append("\n")
					.append(getNetworkStatus());
			fos.write(sb.toString().getBytes());
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return file;
	}

	public String getNetworkStatus() {
		String status = "";
		try {
			ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo ni = cm.getActiveNetworkInfo();
			// With no active network the status is a fixed message; otherwise it is a label
			// followed by the type name, such as WIFI or MOBILE. Any exception gives the unknown
			// status.
			if (ni == null) {
				status = "当前没有连接网络";
			} else {
				status = "网络状态:" + cm.getActiveNetworkInfo().getTypeName();
			}
		} catch (Exception e) {
			e.printStackTrace();
			status = "网络状态:未知";
		}
		return status;
	}
}
