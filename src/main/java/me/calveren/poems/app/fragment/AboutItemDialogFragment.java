/*
 * Shows a web page in a dialog with the untitled-window theme, a bar with a title, and a button
 * that closes it. The two-argument constructor puts the URL and title into the fragment's
 * arguments, and onCreate reads them back from there, so a dialog rebuilt through the empty
 * constructor with the same arguments gets the same values. onCreateView then finds the web view,
 * bar text and button, loads the page, and wires the button's click to dismiss.
 */
package me.calveren.poems.app.fragment;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import me.calveren.poems.app.R;

public class AboutItemDialogFragment extends DialogFragment implements View.OnClickListener {

    private String url;
    private String title;

    private WebView webView;
    private TextView barText;
    private ImageView homepageButton;

    public AboutItemDialogFragment() {
        // Required empty public constructor: a restored dialog is rebuilt from its arguments.
    }

    public AboutItemDialogFragment(String url, String title) {
        this.url = url;
        this.title = title;
        Bundle args = new Bundle();
        args.putString("url", url);
        args.putString("title", title);
        setArguments(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        this.setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_NoTitleBar);
        super.onCreate(savedInstanceState);
        url = getArguments().getString("url");
        title = getArguments().getString("title");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_about_item_dialog, container, false);

        webView = (WebView) rootView.findViewById(R.id.about_dialog_view);
        barText = (TextView) rootView.findViewById(R.id.about_dialog_bar_text);
        homepageButton = (ImageView) rootView.findViewById(R.id.about_dialog_back_homepage);

        // The views are found before this call, because showContent writes into barText and
        // webView.
        showContent(url, title);

        homepageButton.setOnClickListener(this);

        return rootView;
    }

    private void showContent(String url, String title) {
        barText.setText(title);
        webView.loadUrl(url);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Only the home-page button is given this listener, so every other id falls through
            // and nothing happens.
            case R.id.about_dialog_back_homepage:
                this.dismiss();
                break;
        }
    }
}
