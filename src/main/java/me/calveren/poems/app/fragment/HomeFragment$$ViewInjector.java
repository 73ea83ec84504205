/*
 * Binds each view field of HomeFragment to the view with the matching layout id, and clears those
 * fields again. inject looks up every view through the ButterKnife Finder, which fails when a
 * required id is missing from the layout, and casts the result to the field's declared type. reset
 * sets the same 24 fields to null, so the fragment no longer holds references to those views.
 * HomeFragment calls inject from onCreateView with its freshly inflated layout as the source.
 */
package me.calveren.poems.app.fragment;

import butterknife.ButterKnife;

import me.calveren.poems.app.R;

/**
 * Holds only static helpers, so no instance is ever created. The fields it writes must stay
 * non-private in HomeFragment, and each id and type must match what is inflated from
 * fragment_home.
 */
public class HomeFragment$$ViewInjector {
  /**
   * The string passed with each lookup names the field, for use in the Finder's error text.
   * Changing a field's type in the fragment without changing the cast here makes the cast fail
   * when inject runs.
   */
  public static void inject(ButterKnife.Finder finder, final me.calveren.poems.app.fragment.HomeFragment target, Object source) {
    target.webview = (android.webkit.WebView) finder.findRequiredView(source, R.id.webview, "field 'webview'");
    target.homeRecord = (android.widget.ImageView) finder.findRequiredView(source, R.id.home_record, "field 'homeRecord'");
    target.homeListen = (android.widget.ImageView) finder.findRequiredView(source, R.id.home_listen, "field 'homeListen'");
    target.prepareProgressBar = (android.widget.ProgressBar) finder.findRequiredView(source, R.id.prepare_progress_bar, "field 'prepareProgressBar'");
    target.playProgress = (android.widget.ProgressBar) finder.findRequiredView(source, R.id.play_progress, "field 'playProgress'");
    target.homePlayList = (android.widget.ImageView) finder.findRequiredView(source, R.id.home_playlist, "field 'homePlayList'");
    target.homeBottom = (android.widget.LinearLayout) finder.findRequiredView(source, R.id.home_bottom, "field 'homeBottom'");
    target.recordReadyText = (android.widget.TextView) finder.findRequiredView(source, R.id.record_ready_text, "field 'recordReadyText'");
    target.recorderReadyCircle1 = (android.widget.ImageView) finder.findRequiredView(source, R.id.recorder_ready_circle1, "field 'recorderReadyCircle1'");
    target.recorderReadyCircle2 = (android.widget.ImageView) finder.findRequiredView(source, R.id.recorder_ready_circle2, "field 'recorderReadyCircle2'");
    target.recorderReadyCircle3 = (android.widget.ImageView) finder.findRequiredView(source, R.id.recorder_ready_circle3, "field 'recorderReadyCircle3'");
    target.recordView2 = (android.widget.LinearLayout) finder.findRequiredView(source, R.id.record_view2, "field 'recordView2'");
    target.waveview = (me.calveren.poems.app.widget.WaveView) finder.findRequiredView(source, R.id.waveview, "field 'waveview'");
    target.recordTimer3 = (android.widget.TextView) finder.findRequiredView(source, R.id.record_timer3, "field 'recordTimer3'");
    // The fields recordCancel, recordControl and recordComplete are bound to the ids that end in
    // 3, which are the buttons inside recordView3.
    target.recordCancel = (android.widget.ImageView) finder.findRequiredView(source, R.id.record_cancel3, "field 'recordCancel'");
    target.recordControl = (android.widget.ImageView) finder.findRequiredView(source, R.id.record_control3, "field 'recordControl'");
    target.recordComplete = (android.widget.ImageView) finder.findRequiredView(source, R.id.record_complete3, "field 'recordComplete'");
    target.recordView3 = (android.widget.LinearLayout) finder.findRequiredView(source, R.id.record_view3, "field 'recordView3'");
    target.homeMenu = (android.widget.ImageView) finder.findRequiredView(source, R.id.home_menu, "field 'homeMenu'");
    target.poemDay = (android.widget.TextView) finder.findRequiredView(source, R.id.poem_day, "field 'poemDay'");
    target.slash = (android.widget.TextView) finder.findRequiredView(source, R.id.slash, "field 'slash'");
    target.poemMonth = (android.widget.TextView) finder.findRequiredView(source, R.id.poem_month, "field 'poemMonth'");
    target.poemDate = (android.widget.LinearLayout) finder.findRequiredView(source, R.id.poem_date, "field 'poemDate'");
    target.homeTop = (android.widget.RelativeLayout) finder.findRequiredView(source, R.id.home_top, "field 'homeTop'");
  }

  /**
   * Clears exactly the fields that inject sets. Any field added to inject needs a matching null
   * assignment here.
   */
  public static void reset(me.calveren.poems.app.fragment.HomeFragment target) {
    target.webview = null;
    target.homeRecord = null;
    target.homeListen = null;
    target.prepareProgressBar = null;
    target.playProgress = null;
    target.homePlayList = null;
    target.homeBottom = null;
    target.recordReadyText = null;
    target.recorderReadyCircle1 = null;
    target.recorderReadyCircle2 = null;
    target.recorderReadyCircle3 = null;
    target.recordView2 = null;
    target.waveview = null;
    target.recordTimer3 = null;
    target.recordCancel = null;
    target.recordControl = null;
    target.recordComplete = null;
    target.recordView3 = null;
    target.homeMenu = null;
    target.poemDay = null;
    target.slash = null;
    target.poemMonth = null;
    target.poemDate = null;
    target.homeTop = null;
  }
}
