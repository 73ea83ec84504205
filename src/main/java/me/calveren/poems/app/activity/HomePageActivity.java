/*
 * An activity whose click handler does nothing for any view.
 */
package me.calveren.poems.app.activity;

import android.app.Activity;
import android.view.View;

public class HomePageActivity extends Activity implements View.OnClickListener{

	@Override
	public void onClick(View v) {}
}
