/*
 * Shows a cover screen with eight spinning flower images, a toggle that plays and pauses a bundled
 * track, and a skip button that moves on to AboutActivity. onCreate looks up the views, lets
 * initFlowers make them visible and wire the play toggle, and lets initMusic create the player and
 * its completion handler. It then starts one linear rotation on each flower. The shared playing
 * flag, the play button image and the keep-screen-on window flag change together in the toggle and
 * in the completion handler, so the next tap does the opposite of the last one. The player is
 * released in onDestroy.
 */
package me.calveren.poems.app.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.ColorMatrixColorFilter;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.umeng.analytics.MobclickAgent;

import me.calveren.poems.app.R;

public class CoverMusicActivity extends Activity {
	/**
	 * Created in initMusic and then used by the play toggle, the completion listener, the skip
	 * button and onDestroy.
	 */
	public MediaPlayer player;
	ImageView skipButton, playButton;
	ImageView coverFlower;
	private ImageView coverImage;
	private ImageView flowerTop1, flowerTop2, flowerTop3, flowerMid1, flowerMid2, flowerBot1, flowerBot2;

	/**
	 * True while the track is playing; the play toggle reads it on each release to choose between
	 * pause and start.
	 */
	boolean playing = false;
	
	/**
	 * Four-by-five color matrix used while a button is pressed: it keeps alpha and subtracts 50
	 * from red, green and blue, so a pixel (200, 120, 30) becomes (150, 70, 0), with the last
	 * channel held at zero.
	 */
	final float colorMatrix[] = {
	        1, 0, 0, 0, -50,
	        0, 1, 0, 0, -50,
	        0, 0, 1, 0, -50,
	        0, 0, 0, 1, 0 };
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cover_music);

		// The skip button must be looked up here, before initFlowers runs, because initFlowers
		// sets it visible.
		skipButton = (ImageView) findViewById(R.id.cover_skip2);
		coverImage = (ImageView) findViewById(R.id.cover2);
		SharedPreferences settings = getSharedPreferences("poems", Context.MODE_PRIVATE);

        skipButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent m) {
                switch (m.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Darkens the button while the finger is down; the release below clears
                        // the tint before leaving the screen.
                        skipButton.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
                        break;

                    case MotionEvent.ACTION_UP:
                        skipButton.clearColorFilter();
                        if(coverFlower != null){
                        // After this release only the one in onDestroy touches the player. The
                        // activity finishes right after.
                        player.release();
                        }
                        // Opens AboutActivity and closes this screen, whether or not the track was
                        // playing.
                        startActivity(new Intent(CoverMusicActivity.this, AboutActivity.class));
                        finish();
                        break;
                }
                // Returning true consumes the down event, which is what lets this view receive the
                // later up event that performs the skip.
                return true; // if you want to handle the touch event
            }
            
        
        });

		coverImage.setImageResource(R.drawable.cover_new);

		// initFlowers must run before the animations below, since it assigns the flower fields
		// they are started on.
		initFlowers();
		initMusic();

		// Overrides whatever interpolator the animation resources define, so every flower turns at
		// a constant speed.
		LinearInterpolator lin = new LinearInterpolator();

		// Flowers alternate between the re_reotate and rotate resources, and each view gets its
		// own loaded Animation object.
		Animation animation1 = AnimationUtils.loadAnimation(this, R.anim.re_reotate);
		animation1.setInterpolator(lin);
		Animation animation2 = AnimationUtils.loadAnimation(this, R.anim.rotate);
		animation2.setInterpolator(lin);
		Animation animation3 = AnimationUtils.loadAnimation(this, R.anim.rotate);
		animation3.setInterpolator(lin);
		Animation animation4 = AnimationUtils.loadAnimation(this, R.anim.rotate);
		animation4.setInterpolator(lin);
		Animation animation5 = AnimationUtils.loadAnimation(this, R.anim.re_reotate);
		animation5.setInterpolator(lin);
		Animation animation6 = AnimationUtils.loadAnimation(this, R.anim.re_reotate);
		animation6.setInterpolator(lin);
		Animation animation7 = AnimationUtils.loadAnimation(this, R.anim.rotate);
		animation7.setInterpolator(lin);
		Animation animation8 = AnimationUtils.loadAnimation(this, R.anim.rotate);
		animation8.setInterpolator(lin);
		flowerTop1.startAnimation(animation1);
		flowerTop2.startAnimation(animation2);
		flowerTop3.startAnimation(animation3);
		flowerMid1.startAnimation(animation4);
		flowerMid2.startAnimation(animation5);
		flowerBot1.startAnimation(animation6);
		flowerBot2.startAnimation(animation7);
		coverFlower.startAnimation(animation8);
	}

	@Override
	public void onResume(){
        super.onResume();

        // Page tracking uses the name SplashScreen; onPause ends the same page name, so each start
        // is paired with an end.
        MobclickAgent.onPageStart("SplashScreen");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause(){
        super.onPause();

        MobclickAgent.onPageEnd("SplashScreen");
        MobclickAgent.onPause(this);
    }

	@Override
	public void finish(){
		super.finish();
		// Drops the cover image's drawing cache whenever the screen is finished, including from
		// the skip button.
		coverImage.destroyDrawingCache();
	}

	@Override
	protected void onDestroy(){
		super.onDestroy();
		// However the screen is left, the track stops and the player is freed. Releasing it again
		// after the skip button's release is allowed.
		player.release();
	}

	private void initFlowers(){
		playButton = (ImageView) findViewById(R.id.cover_play2);
		coverFlower = (ImageView) findViewById(R.id.cover_flower2);
		flowerTop1 = (ImageView) findViewById(R.id.flower_top12);
		flowerTop2 = (ImageView) findViewById(R.id.flower_top22);
		flowerTop3 = (ImageView) findViewById(R.id.flower_top32);
		flowerMid1 = (ImageView) findViewById(R.id.flower_mid12);
		flowerMid2 = (ImageView) findViewById(R.id.flower_mid22);
		flowerBot1 = (ImageView) findViewById(R.id.flower_bot12);
		flowerBot2 = (ImageView) findViewById(R.id.flower_bot22);

		//make sure play button on top
		playButton.bringToFront();

		// Every overlay view is made visible here, including the skip button that onCreate found.
		playButton.setVisibility(View.VISIBLE);
		coverFlower.setVisibility(View.VISIBLE);
		skipButton.setVisibility(View.VISIBLE);
		flowerTop1.setVisibility(View.VISIBLE);
		flowerTop2.setVisibility(View.VISIBLE);
		flowerTop3.setVisibility(View.VISIBLE);
		flowerMid1.setVisibility(View.VISIBLE);
		flowerMid2.setVisibility(View.VISIBLE);
		flowerBot1.setVisibility(View.VISIBLE);
		flowerBot2.setVisibility(View.VISIBLE);

		// Touches on the central flower act as the play toggle, while the pressed tint and the
		// play or pause icon are shown on playButton.
		coverFlower.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent m) {
                switch (m.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        playButton.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
                        break;

                    case MotionEvent.ACTION_UP:
                        playButton.clearColorFilter();
                        // Pausing restores the play icon and lets the screen turn off; starting
                        // shows the pause icon and keeps the screen on while the track plays.
                        if(playing){
							playButton.setImageResource(R.drawable.cover_play);
							getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
							player.pause();
							playing = false;
 						}else{
							playButton.setImageResource(R.drawable.cover_pause);
							getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
							playing = true;
							player.start();
 						}
                        break;
                }
                // Consuming the down event is required for this view to get the matching up event
                // that toggles playback.
                return true; // if you want to handle the touch event
            }
        });
	}

	private void initMusic(){
		try {
			// MediaPlayer.create loads the raw track; any exception from this block is only
			// printed, and setup continues.
			player = MediaPlayer.create(this, R.raw.cover);
			player.prepare();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// When the track ends, the screen returns to its stopped state: the play icon comes back,
		// the screen may turn off, and the position goes back to zero. playing becomes false, so
		// the next tap starts the track from its beginning.
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){

			@Override
			public void onCompletion(MediaPlayer mp) {
				playButton.setImageResource(R.drawable.cover_play);
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				player.pause();
				player.seekTo(0);
				playing = false;
			}
			
		});
	}

}
