/*
 * Shows a one-page walkthrough built from PNG assets. onCreate calls loadPages, which decodes each
 * name in fileNames into bitmaps, wraps each bitmap in an ImageView stored in imageViews, and
 * hands both arrays to WelcomePagerAdapter through this activity. Tapping the last page, tapping
 * the find-friend button or pressing back all lead to TestHome and finish this screen, and
 * onDestroy releases the bitmaps.
 */
package me.calveren.poems.app;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

public class WelcomeActivity extends Activity {
	/**
	 * Shares indexes with bitmaps and fileNames; the loops and the pager count depend on all three
	 * arrays having the same length.
	 */
	ImageView[] imageViews = new ImageView[1];
	Bitmap[] bitmaps = new Bitmap[1];
	private String[] fileNames = new String[] { "walkthrough_new.png" };
	private ViewPager viewPager;
	private ImageView findFriendBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		
		loadPages();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Each bitmap is detached from its view before it is recycled, so no view is left drawing
		// a recycled bitmap.
		for(int i = 0; i < imageViews.length; i++) {
			imageViews[i].setImageBitmap(null);
		}
		imageViews = null;
		for(int i = 0; i < bitmaps.length; i++) {
			Bitmap b = bitmaps[i];
			if(b != null && !b.isRecycled()) {
				b.recycle();
			}
		}
		bitmaps = null;
		viewPager = null;
	}
	public void loadPages(){
		viewPager = (ViewPager) findViewById(R.id.viewPage);
		findFriendBtn = (ImageView)findViewById(R.id.welcome_find_friend_btn);
		findFriendBtn.setOnClickListener(new FindFriendClickListener(this));
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPurgeable = true;
		
		AssetManager am = getAssets();
		for (int i = 0; i < bitmaps.length; i++) {
			InputStream istr = null;
			try {
				istr = am.open(fileNames[i]);
				// A decode that fails leaves this slot null, and that page then shows an empty
				// image.
				bitmaps[i] = BitmapFactory.decodeStream(istr, null, options);
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					istr.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		for (int i = 0; i < imageViews.length; i++) {
			ImageView imageView = new ImageView(this);
			imageView.setBackgroundColor(0);
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			imageView.setImageBitmap(bitmaps[i]);
			imageViews[i] = imageView;
		}
		
		viewPager.setAdapter(new WelcomePagerAdapter(this));
		// Only the last page reacts to taps; with one file, that is the only page.
		imageViews[fileNames.length - 1].setOnClickListener(new StartClickListener(this));
	}
	@Override
	public void onBackPressed() {
		startActivity(new Intent(this, TestHome.class));
		finish();
	}
}
