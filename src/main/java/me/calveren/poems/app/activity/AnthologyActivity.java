/*
 * Lists the poems of one anthology passed in the launching intent. onCreate fills a header with
 * the title, description and cover, then picks an adapter: a kids list with a fixed count and a
 * purchase prompt, a dated list, or an undated list when the noDate extra is present. For lists
 * other than the kids list, refreshPoems fills the list at once from the local database, and
 * loadPoems asks the server, whose reply AnthologyPoemsCallback writes into poems, poemCount and
 * the adapter. ItemClickListener reads isKidsPoem, noDate and poems to open TestHome.
 */
package me.calveren.poems.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Map;

import me.calveren.poems.app.MyApplication;
import me.calveren.poems.app.R;
import me.calveren.poems.app.adapter.DailyPoemAdapter;
import me.calveren.poems.app.adapter.KidsPoemAdapter;
import me.calveren.poems.app.adapter.NoDateAdapter;
import me.calveren.poems.app.model.Anthology;
import me.calveren.poems.app.model.Poem;
import me.calveren.poems.app.utils.FindListHelper;
import me.calveren.poems.app.utils.JsonAPIHelper;

import retrofit.RestAdapter;

public class AnthologyActivity extends Activity {

	DailyPoemAdapter dailyAdapter;
	NoDateAdapter noDateAdapter;
	@InjectView(R.id.anthology_back)
	ImageView back;
	@InjectView(R.id.anthology_title)
	TextView title;
	@InjectView(R.id.poems_purchase)
	TextView purchase;
	@InjectView(R.id.anthology_list)
	ListView anthologies;
	@OnClick(R.id.anthology_back)
	public void goBack(){
		finish();
	}
	@OnClick(R.id.poems_purchase)
	public void openPurchase() {
		// Logs an analytics event named Purchase, then opens the purchase screen by its action
		// string, passing the current user id.
		MobclickAgent.onEvent(this, "Purchase");
		Intent i = new Intent("poems.intent.PoemPurchase");
		i.putExtra("userid", MyApplication.userId);
		startActivity(i);
	}
	
	boolean isKidsPoem = false;
	private Anthology anthology = null;
	TextView poemCount;
	ArrayList<Poem> poems = new ArrayList<Poem>();
	private KidsPoemAdapter kidsAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_anthology);
		ButterKnife.inject(this);
		
		Intent intent = getIntent();
		// getExtras returns null for an intent without extras, so this screen must be started with
		// extras.
		isKidsPoem = intent.getExtras().containsKey("isKidsPoem")
				&& intent.getExtras().getBoolean("isKidsPoem");
		anthology = intent.getExtras().getParcelable("anthology");
		
		// The bar title keeps only the text before the first hyphen when the hyphen comes after
		// the first character, so Spring-Part 1 becomes Spring; the header subtitle still shows
		// the full title.
		if (null != anthology && anthology.title.indexOf("-") > 0) {
			title.setText(anthology.title.substring(0, anthology.title.indexOf("-")));
		} else if (null != anthology) {
			title.setText(anthology.title);
		}
		LinearLayout headerlayout = (LinearLayout) getLayoutInflater().inflate(R.layout.header_anthology, null);
		TextView subTitle = ButterKnife.findById(headerlayout, R.id.subtitle);
		ImageView cover = ButterKnife.findById(headerlayout, R.id.cover);
		TextView descrtion = ButterKnife.findById(headerlayout, R.id.descrtion);
		poemCount = ButterKnife.findById(headerlayout, R.id.poem_num);
		
		if (null != anthology) {
			subTitle.setText(anthology.title);
			descrtion.setText(anthology.desc);
			try {
				FindListHelper.displayCover(anthology.cover, cover, null, true);
			} catch (Exception e) {
				e.printStackTrace();
				cover.setImageResource(R.drawable.cover_new);
			}
		}
		// The header takes list position 0, so ItemClickListener skips that position and subtracts
		// one from every other position.
		anthologies.addHeaderView(headerlayout);
		if (isKidsPoem) {
			if (!hasPurchased()) {
				purchase.setVisibility(View.VISIBLE);
			}
			kidsAdapter = new KidsPoemAdapter(this);
			anthologies.setAdapter(kidsAdapter);
			// The kids list shows a fixed count of 101 instead of a count read from data.
			poemCount.setText("共101首");
		} else {
			dailyAdapter = new DailyPoemAdapter(this);
			anthologies.setAdapter(dailyAdapter);
			loadPoems(true);
			refreshPoems();
		}
		// Runs after the branch above, so for an anthology that is not the kids list the
		// NoDateAdapter replaces the dated adapter. Two server requests are then pending, one with
		// isDailyList true and one with it false.
		if (getIntent().hasExtra("noDate")) {
			noDate = true;
			noDateAdapter = new NoDateAdapter(this);
			anthologies.setAdapter(noDateAdapter);
			loadPoems(false);
			refreshPoems();
		}
		anthologies.setOnItemClickListener(new ItemClickListener(this));
	}
	boolean noDate = false;
	
	private void loadPoems(boolean isDailyList) {
		RestAdapter adapter = new RestAdapter.Builder()
				.setEndpoint("http://www.appservice.example:3005").build();

		JsonAPIHelper.Anthology service = adapter
				.create(JsonAPIHelper.Anthology.class);

		service.getPoems(anthology._id, "poems",
				new AnthologyPoemsCallback(this,isDailyList));
	}
	private boolean hasPurchased(){
		// The anthology counts as purchased when a config row of type purchase has both option and
		// value non-empty.
		Map purchase = MyApplication.dbManager
				.queryConfigByType("purchase");
		if (null != purchase && purchase.size() > 0) {
			String optionStr = purchase.get("option").toString();
			String valueStr = purchase.get("value").toString();
			if (!"".equals(optionStr) && !"".equals(valueStr)) {
				return true;
			}
		}
		return false;
	}
	/**
	 * 从本地获取诗词并刷新适配器
	 */
	private void refreshPoems() {
		poems = (ArrayList) MyApplication.dbManager.queryPoemsByColumn("anthology",
				anthology._id);

		// An empty local result leaves the count text and the adapter unchanged, so the server
		// reply is then the only source of poems.
		if (poems.size() == 0) {
			return;
		}
		poemCount.setText("共" + poems.size() + "首");
		
		if (noDate) {
			noDateAdapter.setPoems(poems);
			noDateAdapter.notifyDataSetChanged();
		} else {
			dailyAdapter.setPoems(poems);
			dailyAdapter.notifyDataSetChanged();
		}
	}
}
