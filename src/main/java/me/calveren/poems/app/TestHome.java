package me.calveren.poems.app;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import me.calveren.poems.app.fragment.AnthologyFragment;
import me.calveren.poems.app.fragment.BaseFragment;
import me.calveren.poems.app.fragment.FindFriendFragment;
import me.calveren.poems.app.fragment.GoodFriendFragment;
import me.calveren.poems.app.fragment.HomeFragment;
import me.calveren.poems.app.fragment.HomePageFragment;
import me.calveren.poems.app.fragment.SquareMainFragment;

/**
 * The main screen: one page at a time in R.id.fragment_container, chosen from the menu that page
 * action 3 opens. The pages are named by their menu keys; "everydaypoem" (the poem of the day) is
 * the default, the extra "homeFragmentFlag" names another, and the extra "findfriend" opens the
 * find-friend page.
 */
public class TestHome extends FragmentActivity implements BaseFragment.OnFragmentInteractionListener {

    public static final String MENU_POEM = "everydaypoem";
    public static final String MENU_USER = "home_menu_user";
    public static final String MENU_SQUARE = "home_menu_square";
    public static final String MENU_ANTHOLOGY = "home_menu_anthology";
    public static final String MENU_GOODFRIEND = "home_menu_goodfriend";
    public static final String MENU_FINDFRIEND = "home_menu_findfriend";

    private static final String[] MENU_KEYS = {MENU_POEM, MENU_USER, MENU_SQUARE,
            MENU_ANTHOLOGY, MENU_GOODFRIEND, MENU_FINDFRIEND};
    private static final int[] MENU_IDS = {R.id.menu_everydaypoem, R.id.menu_user,
            R.id.menu_square, R.id.menu_anthology, R.id.menu_goodfriend, R.id.menu_findfriend};

    public HomeFragment homeFragment;
    public Fragment currentFragment;
    public String currentFragmentTag;
    private View menuPanel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_home);
        loadSignedInUser();
        menuPanel = findViewById(R.id.home_menu_panel);
        for (int i = 0; i < MENU_IDS.length; i++) {
            final String key = MENU_KEYS[i];
            findViewById(MENU_IDS[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPage(key);
                }
            });
        }
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            if (intent.hasExtra("findfriend")) {
                showPage(MENU_FINDFRIEND);
            } else if (intent.hasExtra("homeFragmentFlag")) {
                showPage(intent.getStringExtra("homeFragmentFlag"));
            } else {
                showPage(MENU_POEM);
            }
        }
    }

    /**
     * On a cold start nothing else fills MyApplication with the user that signed in earlier.
     */
    private void loadSignedInUser() {
        SharedPreferences prefs = getSharedPreferences("poems", MODE_PRIVATE);
        if (!MyApplication.initialized && prefs.getBoolean("logined", false)) {
            MyApplication.userId = prefs.getString("user_id", "none");
            MyApplication.userName = prefs.getString("user_name", "");
            MyApplication.userAvatar = prefs.getString("avatar", "");
            MyApplication.userToken = prefs.getString("mobile_number", "");
            MyApplication.initialized = true;
        }
    }

    /**
     * Replaces the page with the one the menu key names; an unknown key opens the poem of the day.
     */
    public void showPage(String key) {
        Fragment page;
        if (MENU_USER.equals(key)) {
            page = HomePageFragment.newInstance(getIntent());
        } else if (MENU_SQUARE.equals(key)) {
            page = SquareMainFragment.newInstance(getSharedPreferences("poems", MODE_PRIVATE)
                    .getString("user_id", "none"));
        } else if (MENU_ANTHOLOGY.equals(key)) {
            page = AnthologyFragment.newInstance();
        } else if (MENU_GOODFRIEND.equals(key)) {
            page = GoodFriendFragment.newInstance();
        } else if (MENU_FINDFRIEND.equals(key)) {
            page = FindFriendFragment.newInstance();
        } else {
            key = MENU_POEM;
            homeFragment = new HomeFragment();
            page = homeFragment;
        }
        currentFragment = page;
        currentFragmentTag = key;
        updateMenuIcons(key);
        menuPanel.setVisibility(View.GONE);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, page, key).commit();
    }

    /**
     * Marks the menu entry of the page that shows.
     */
    public void updateMenuIcons(String key) {
        for (int i = 0; i < MENU_IDS.length; i++) {
            findViewById(MENU_IDS[i]).setSelected(MENU_KEYS[i].equals(key));
        }
    }

    @Override
    public void onPageAction(int pageAction) {
        switch (pageAction) {
            case 3:
                menuPanel.setVisibility(View.VISIBLE);
                menuPanel.bringToFront();
                break;
            case 8:
                showPage(MENU_POEM);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        if (menuPanel.getVisibility() == View.VISIBLE) {
            menuPanel.setVisibility(View.GONE);
        } else if (!(currentFragment instanceof HomeFragment)) {
            // Not every page has a menu button: Back leads to the poem of the day, which has.
            showPage(MENU_POEM);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Requests of the hosted pages reach them through super. Result 5 comes back from the login
     * screen (the poem page then lets the signed-in user record); result 4 carries the 0-based
     * "index" of a poem to open.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 5) {
            loadSignedInUser();
            if (homeFragment != null && homeFragment == currentFragment) {
                homeFragment.refreshRecordButton();
            } else if (currentFragment != null) {
                // The page that asked for the login is made again for the signed-in user.
                showPage(currentFragmentTag);
            }
        } else if (resultCode == 4 && data != null && data.hasExtra("index")) {
            getIntent().putExtra("otherRecord", data.getIntExtra("index", 0));
            getIntent().removeExtra("circlePoems");
            showPage(MENU_POEM);
        }
    }
}
