/*
 * Shows the anthologies cached in the local database, fetching them from a web service when the
 * cache is empty or the user pulls to refresh. onViewCreated inflates two header rows, creates the
 * handler and calls updateList. updateList either fills the adapter from the cache, starts the
 * first fetch, or switches to the notice header. fetchAnthologies stores a non-null response in
 * the database and posts message 1, and the handler then clears the header and runs updateList
 * again on the main thread. headerState records which header is in the list so that it can be
 * removed.
 */
package me.calveren.poems.app.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import me.calveren.poems.app.MyApplication;
import me.calveren.poems.app.R;
import me.calveren.poems.app.activity.AnthologyActivity;
import me.calveren.poems.app.adapter.AnthologyAdapter;
import me.calveren.poems.app.model.Anthology;
import me.calveren.poems.app.model.AnthologyObject;
import me.calveren.poems.app.utils.JsonAPIHelper;
import me.calveren.poems.app.widget.MySwipeRefresh;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class AnthologyFragment extends BaseFragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    @InjectView(R.id.home_anthology) ListView anthologies;
    @InjectView(R.id.poem_list) RelativeLayout poemList;
    @InjectView(R.id.home_anthology_find) ImageView anthologyFind;
    @InjectView(R.id.poems_purchase) TextView poemsPurchase;
    @InjectView(R.id.anthology_refresh_layout) MySwipeRefresh anthologyRefreshLayout;

    /**
     * Created in onViewCreated on the main thread, so its messages are handled there; the refresh
     * thread and the request callbacks post to it instead of touching views.
     */
    MyHandler handler;

    /**
     * Null until the first updateList; updateList checks it to tell the first load from later
     * ones.
     */
    AnthologyAdapter adapter;

    private View noticeView;
    private LinearLayout marginHeader;
    /**
     * Holds "temp" while marginHeader is in the list and "anthologyListHeader" while noticeView
     * is; it is null before the first updateList.
     */
    private String headerState;

    private ConnectivityManager connectivityManager;

    private SearchDialogFragment searchDialog;

    @OnClick(R.id.home_anthology_find)
    public void openSearch() {
        // Each tap builds a new dialog and shows it under the tag "ok".
        searchDialog = SearchDialogFragment.newInstance();

        searchDialog.show(getFragmentManager(), "ok");
    }

    @OnClick(R.id.poems_purchase)
    public void buyPoem() {
        // Records a "Purchase" analytics event before the purchase screen opens.
        MobclickAgent.onEvent(getActivity(), "Purchase");
        // The screen is started by action string, so any activity that declares this action
        // handles it; the user id from application state travels as "userid".
        Intent intent = new Intent("poems.intent.PoemPurchase");
        intent.putExtra("userid", MyApplication.userId);
        startActivity(intent);
    }

    public static AnthologyFragment newInstance() {
        AnthologyFragment fragment = new AnthologyFragment();

        return fragment;
    }

    public AnthologyFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_anthology, container, false);

        // Fills the @InjectView fields and the click bindings from the inflated view; until this
        // runs they are null.
        ButterKnife.inject(this, rootView);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Both header views are inflated once without a parent and then reused, so the handler can
        // remove the same instances by reference.
        noticeView = getActivity().getLayoutInflater().inflate(R.layout.hotpoem_list_notice, null);
        marginHeader = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.item_anthology_margin, null);

        handler = new MyHandler();

        anthologyRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                anthologyRefreshLayout.setRefreshing(true);
                // The network check and the request start on a worker thread; the results come
                // back only through handler, which alone changes the list.
                new Thread() {
                    @Override
                    public void run() {
                        if (isNetworkAvailable()) {
                            fetchAnthologies();
                        } else {
                            // With no network, message 1 still runs, so the list is rebuilt from
                            // the cache and the spinner stops.
                            handler.obtainMessage(1).sendToTarget();
                        }
                    }
                }.start();
            }
        });
        anthologyRefreshLayout.setAnimationCacheEnabled(false);
        anthologyRefreshLayout.setColorSchemeResources(
                R.color.progress_bar_second_green,
                R.color.progress_bar_second_green,
                R.color.recordTimer,
                R.color.blue_hot_poem_close);

        // The first fill runs straight away from the cache, before any refresh.
        updateList();
    }

    /**
     * A saved result (when the response body is not null) or a failure is announced with
     * message 1, and the handler then rebuilds the list from the database.
     */
    final void fetchAnthologies() {
        // A new adapter and service proxy are built on every call, and the request runs without
        // blocking the caller.
        new RestAdapter.Builder()
                .setEndpoint("http://www.appservice.example:3005")
                .build()
                .create(JsonAPIHelper.Anthology.class)
                .getAnthologies(new Callback() {
                    @Override
                    public void success(Object o, Response response) {
                        storeAnthologies((AnthologyObject) o, response);
                    }

                    public void storeAnthologies(AnthologyObject anthologyObject, Response response) {
                        // Only a non-null body is written to the database and announced.
                        if (anthologyObject != null) {
                            MyApplication.dbManager.insertAnthologies(anthologyObject);
                            handler.obtainMessage(1).sendToTarget();
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        handler.obtainMessage(1).sendToTarget();
                    }
                });
    }

    final boolean isNetworkAvailable() {
        // getActiveNetworkInfo returns null when there is no default network, so the null check
        // comes before isAvailable.
        return (connectivityManager.getActiveNetworkInfo() != null &&
                connectivityManager.getActiveNetworkInfo().isAvailable());
    }

    // Message 1 rebuilds the list, message 2 shows the refresh toast
    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
                switch (msg.what) {
                    case 1:
                        // updateList always adds marginHeader again. So whichever header was added
                        // last, as recorded in headerState, must be removed first, or the header
                        // rows would pile up. The adapter goes first, as headers go in before it.
                        anthologies.setAdapter(null);
                        if ("temp".equals(headerState)) {
                            anthologies.removeHeaderView(marginHeader);
                        } else if ("anthologyListHeader".equals(headerState)){
                            anthologies.removeHeaderView(noticeView);
                        }
                        updateList();
                        // Each branch of updateList sets adapter, so it is non-null here.
                        adapter.notifyDataSetChanged();

                        anthologyRefreshLayout.setRefreshing(false);
                        break;
                    case 2:
                        Toast.makeText(getActivity().getBaseContext(), "刷新成功", Toast.LENGTH_SHORT).show();
                        break;
                }
            }
    }

    private void updateList() {
        // marginHeader goes in on every call; showEmptyState then swaps it for noticeView.
        anthologies.addHeaderView(marginHeader);
        headerState = "temp";
        List<Anthology> anthologyList = loadCachedAnthologies();
        if (anthologyList != null && anthologyList.size() > 0) {
            adapter = new AnthologyAdapter(getActivity(), anthologyList);
            anthologies.setAdapter(adapter);
            anthologies.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                            // Position 0 is the header row, which opens nothing; item index is
                            // position - 1. For example, tapping row 2 gives index 1, which is
                            // opened as a kids' anthology.
                            if (position == 0) {
                                return;
                            }
                            Intent intent = new Intent(getActivity(), AnthologyActivity.class);
                            if ((position - 1) == 1) {
                                intent.putExtra("isKidsPoem", true);
                            } else if ((position - 1) == 2) {
                                intent.putExtra("isKidsPoem", false);
                            }else{
                                intent.putExtra("noDate",true);
                            }
                            // The item comes from the adapter at the same index, so it follows the
                            // reordered list from loadCachedAnthologies.
                            intent.putExtra("anthology", (Parcelable) adapter.getItems().get(position - 1));
                            startActivity(intent);

                }
            });
        } else if (adapter == null && isNetworkAvailable()) {
            // Only the first load fetches; once that answer is in, an empty cache shows the
            // empty state.
            adapter = new AnthologyAdapter(getActivity(), new ArrayList<Anthology>());
            // This empty adapter is never attached to the list; it makes adapter non-null, so the
            // message that follows this fetch leads to showEmptyState rather than another fetch.
            fetchAnthologies();
        } else {
            showEmptyState();
        }
    }

    private void showEmptyState() {
        adapter = new AnthologyAdapter(getActivity(),
                new ArrayList<Anthology>());
        // The marginHeader that updateList has just added is taken out, so only one header is in
        // the list.
        anthologies.removeHeaderView(marginHeader);
        anthologies.addHeaderView(noticeView);
        anthologies.setAdapter(adapter);
        headerState = "anthologyListHeader";
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    // Cached list in reverse order, with its last entry moved to the front
    private List<Anthology> loadCachedAnthologies() {
        List<Anthology> anthologys = MyApplication.dbManager.queryAnthologies();
        if ((anthologys != null) && (anthologys.size() > 0)) {
            // Example: a database order of A, B, C, D becomes D, C, B, A; then A is taken from the
            // end and put in front, giving A, D, C, B.
            Collections.reverse(anthologys);
            Anthology anthology = anthologys.get(anthologys.size() - 1);
            anthologys = anthologys.subList(0,anthologys.size() - 1);
            anthologys.add(0, anthology);
            return anthologys;
        } else {
            // updateList treats this null the same way as an empty cache.
            return null;
        }
    }
}
