package me.calveren.poems.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The push's "participate" page (TestPush's button and its page's openGame bridge call). It takes
 * the push's extras (Link, Title, PoemId, Button) and opens the home screen on the pushed poem, so
 * the user can record it: "otherRecord" is poemIndex = PoemId - 1, as TestPush and the "PushPoem"
 * extra count it, and "needBack" makes the home menu button close that screen, back to the push,
 * instead of opening the menu. This page then finishes. A push without a numeric PoemId opens
 * the home screen on the poem of the day.
 */
public class TestGame extends Activity {
    public int poemIndex = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(this, TestHome.class);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            try {
                poemIndex = Integer.valueOf(extras.getString("PoemId")) - 1;
                intent.putExtra("otherRecord", poemIndex);
            } catch (NumberFormatException ex) {
                ex.printStackTrace();
            }
        }
        intent.putExtra("needBack", true);
        startActivity(intent);
        finish();
    }
}
