/*
 * Shows a full-screen search dialog over poem titles and authors, and keeps a short search history
 * in shared preferences. onCreateView builds an in-memory index from two sources: the rows of
 * MyApplication.poemRows, flagged "kids", and the database query of poems by publish time, flagged
 * empty. It then loads the saved history and wires up the input. Each text change re-filters the
 * index by substring and switches the list between the result adapter and the history adapter,
 * which carries the clear-history footer. Tapping a result writes extras on the hosting TestHome's
 * intent and replaces its fragment container with a new HomeFragment.
 */
package me.calveren.poems.app.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.calveren.poems.app.MyApplication;
import me.calveren.poems.app.R;
import me.calveren.poems.app.TestHome;
import me.calveren.poems.app.model.Poem;

public class SearchDialogFragment extends DialogFragment implements View.OnClickListener, OnItemClickListener {
    private TextView cancelText;
    EditText searchInput;
    private SharedPreferences prefs;
    ListView resultList;
    private MyHandler handler;
    View footerView;
    /**
     * Message codes for MyHandler: results recomputed, history emptied by the clear button, and
     * history reloaded from preferences.
     */
    private static final int MSG_RESULTS_UPDATED = 0;
    private static final int MSG_HISTORY_CLEARED = 1;
    private static final int MSG_HISTORY_UPDATED = 2;
    SearchResultAdapter resultAdapter;
    SearchHistoryDataAdapter historyAdapter;
    private Button clearBtn;
    /**
     * Cap on stored history entries; saveHistory keeps at most this many, newest first.
     */
    private static final int MAX_HISTORY_SIZE = 10;
    /**
     * Keys of each index row built by buildSearchIndex and read back by SearchResultAdapter. The
     * flag key holds "kids" for poemRows entries and an empty string for database poems. The index
     * key holds the position in the matching source list.
     */
    private String poetName = "poetName", poems = "poems", ID = "poemsId", flag = "kidsFlag", index = "poemIndex";
    /**
     * Separator that joins the history words into one preference string; loadHistory splits on it,
     * so a search word containing it comes back as two entries.
     */
    private String his_split_symbol = "kids-android";
    private List<HashMap<String, Object>> list = MyApplication.poemRows;
    /**
     * Database poems in publish-time order. When a non-kids result is tapped, the whole list is
     * handed to TestHome, so its positions must match the index stored in each row.
     */
    private ArrayList<Poem> tempList = new ArrayList<Poem>();
    /**
     * Search index: every poemRows entry, followed by each database poem that has both a subject
     * and an author.
     */
    private List<Map<String, String>> data_index = new ArrayList<Map<String, String>>();
    private List<Map<String, String>> data_results = new ArrayList<Map<String, String>>();
    private List<String> data_history = new ArrayList<String>();

    public static SearchDialogFragment newInstance() {
        SearchDialogFragment frag = new SearchDialogFragment();
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Full-screen theme without a title bar; setStyle has to run before the dialog is created
        // in onCreateDialog.
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_NoTitleBar);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home_search, container, false);
        cancelText = (TextView) view.findViewById(R.id.home_search_cancel);
        searchInput = (EditText) view.findViewById(R.id.home_search_result);
        resultList = (ListView) view.findViewById(R.id.home_search_listview);
        // The footer is inflated separately so it can be added and removed as the list switches
        // between history and result mode.
        footerView = inflater.inflate(R.layout.home_search_empty_button, container, false);
        clearBtn = (Button) footerView.findViewById(R.id.empty_search_history);
        prefs = getActivity().getSharedPreferences("poems", Context.MODE_PRIVATE);
        resultAdapter = new SearchResultAdapter();
        historyAdapter = new SearchHistoryDataAdapter();
        handler = new MyHandler();
        // 构建搜索索引
        buildSearchIndex();
        // Index and history are filled before the listeners are attached, since the first text
        // change filters data_index and the history adapter reads data_history.
        loadHistory();
        cancelText.setOnClickListener(this);
        clearBtn.setOnClickListener(this);
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Non-empty text swaps in the result adapter and drops the footer. Empty text
                // swaps back to history with the clear button, added once.
                String msg = s.toString().trim();
                boolean success = msg != null && !"".equals(msg);
                if (success) {
                    if (footerView != null) {
                        try {
                            resultList.removeFooterView(footerView);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    resultList.setAdapter(resultAdapter);
                } else {
                    if (resultList.getFooterViewsCount() == 0) {
                        resultList.addFooterView(footerView);
                    }
                    resultList.setAdapter(historyAdapter);
                }
                // msg is the trimmed text and is never null here, so filterResults runs on every
                // change; with empty text and saved history it reloads the history instead of
                // filtering.
                if (!("").equals(msg) || msg != null) {
                    filterResults(msg);
                }
            }
        });
        // Any of the listed IME actions commits the trimmed word to history and hides the
        // keyboard; returning false leaves the editor's default action to run as well.
        searchInput.setOnEditorActionListener(new OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                switch (actionId) {
                    case EditorInfo.IME_ACTION_UNSPECIFIED:
                    case EditorInfo.IME_ACTION_GO:
                    case EditorInfo.IME_ACTION_DONE:
                    case EditorInfo.IME_ACTION_NEXT:
                    case EditorInfo.IME_ACTION_NONE:
                    case EditorInfo.IME_ACTION_SEARCH:
                    case EditorInfo.IME_ACTION_SEND:
                        String word = searchInput.getText().toString().trim();
                        if (!"".equals(word) && word != null) {
                            saveHistory(word);
                        }
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
                        break;
                }
                return false;
            }
        });
        resultList.setOnItemClickListener(this);
        // Starts in history mode, with the history adapter and the clear-history footer, which
        // matches what afterTextChanged sets for empty text.
        resultList.setAdapter(historyAdapter);
        resultList.addFooterView(footerView);
        return view;
    }

    /**
     * poemRows entries are read as maps with "subject" and "author" keys and converted with
     * toString, so a row missing either key throws. Database poems are skipped when the subject or
     * author is empty or null, but the loop counter still advances. The stored index therefore
     * stays the position in tempList: if entry 1 is skipped, entry 2 is stored as "2".
     */
    private void buildSearchIndex() {
        int i;
        list = MyApplication.poemRows;
        // tempList keeps the queried poems because onItemClick passes this same list to TestHome.
        tempList = (ArrayList<Poem>) MyApplication.dbManager.queryPoemsByPublishTime();
        if (list != null) {
            for (i = 0; i < list.size(); i++) {
                HashMap<String, Object> temp = list.get(i);
                Map<String, String> datarow = new HashMap<String, String>();
                datarow.put(poems, temp.get("subject").toString());
                datarow.put(poetName, temp.get("author").toString());
                datarow.put(flag, "kids");
                datarow.put(index, "" + i);
                data_index.add(datarow);
            }
        }
        if (tempList != null) {
            for (i = 0; i < tempList.size(); i++) {
                Poem temp = tempList.get(i);
                // 跳过标题或作者为空的诗词
                if ("".equals(temp.subject) || temp.subject == null || "".equals(temp.author) || temp.author == null) {
                    continue;
                }
                Map<String, String> datarow = new HashMap<String, String>();
                datarow.put(poems, temp.subject);
                datarow.put(poetName, temp.author);
                datarow.put(flag, "");
                datarow.put(index, "" + i);
                data_index.add(datarow);
            }
        }
    }

    /**
     * Removes later copies of each word in place, scanning j from the end so removals don't shift
     * indices still to be checked; the first occurrence survives. For [b, a, b], i=0 removes index
     * 2 and leaves [b, a]. An empty or null list returns null.
     */
    private List<String> removeDuplicates(List<String> list) {
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size() - 1; i++) {
                for (int j = list.size() - 1; j > i; j--) {
                    if (list.get(j).equals(list.get(i))) {
                        list.remove(j);
                    }
                }
            }
        } else {
            list = null;
        }
        return list;
    }

    /**
     * The new word goes in front of the old history, and repeats are removed so a re-searched word
     * moves to the top. For example, history [a, b] with word b becomes [b, a, b] and then [b, a].
     * The first MAX_HISTORY_SIZE entries are kept, joined, and written under "searchHisData".
     */
    private void saveHistory(String word) {
        // 先把记录的keyword放到整个顺序的第一个
        List<String> temp = new ArrayList<String>();
        if (!("".equals(word)) && word != null && data_history != null) {
            temp.add(word);
            for (String str : data_history) {
                temp.add(str);
            }
            data_history.clear();
            List<String> hisNoDupList = removeDuplicates(temp);
            //大于10条记录时不要第11条记录
            if (hisNoDupList != null) {
                // Both branches copy entries from the front; with MAX_HISTORY_SIZE or fewer
                // entries, the loop stops at the end of the list instead of reading past it.
                for (int i = 0; i < MAX_HISTORY_SIZE; i++) {
                    if (hisNoDupList.size() > MAX_HISTORY_SIZE) {
                        data_history.add(hisNoDupList.get(i));
                    } else {
                        if (i >= hisNoDupList.size()) {
                            break;
                        }
                        data_history.add(hisNoDupList.get(i));
                    }
                }
            }
            if (data_history != null) {
                // The separator goes only between entries, so [b, a] is stored as b, separator, a,
                // with nothing after the last word.
                StringBuffer sb = new StringBuffer();
                for (int i = 0; i < data_history.size(); i++) {
                    if (i == data_history.size() - 1) {
                        sb.append(data_history.get(i));
                    } else {
                        sb.append(data_history.get(i) + his_split_symbol);
                    }
                }
                Editor editor = prefs.edit();
                editor.putString("searchHisData", sb.toString());
                // commit writes synchronously, so the history is stored before the keyboard is
                // hidden.
                editor.commit();
            }
        }

    }

    /**
     * Replaces the contents of data_history, the same list the history adapter reads, from the
     * stored string. Reading stops at the first blank piece, so any words after it are dropped.
     * Callers must notify the history adapter afterwards.
     */
    private void loadHistory() {
        // 每次读取分割出历史记录
        String str = prefs.getString("searchHisData", "");
        if ("".equals(str) || str == null) {
            data_history.clear();
        } else {
            String[] words = str.split(his_split_symbol);
            if (words.length >= 0) {
                if (data_history != null) {
                    data_history.clear();
                }
                for (int i = 0; i < words.length; i++) {
                    String word = words[i].trim();
                    if ("".equals(word) || word == null) {
                        return;
                    } else {
                        data_history.add(word);
                    }
                }
            }
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.home_search_cancel:
                dismiss();
                break;
            // Empties both the stored string and the in-memory list, then posts
            // MSG_HISTORY_CLEARED so the handler refreshes the list and shows a toast.
            case R.id.empty_search_history:
                Editor editor = prefs.edit();
                editor.putString("searchHisData", "");
                editor.commit();
                data_history.clear();
                handler.obtainMessage(MSG_HISTORY_CLEARED).sendToTarget();

            default:
                break;
        }

    }

    /**
     * The row's root view id tells which adapter produced it. History rows copy their word into
     * the input, which fires afterTextChanged and so runs a search. Result rows carry the flag and
     * source index that SearchResultAdapter wrote into their text views.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        if (view.getId() == R.id.list_home_search_history_item_id) {
            TextView word = (TextView) view.findViewById(R.id.search_history_data);
            if (word.getText() != null) {
                String wd_text = word.getText().toString().trim();
                searchInput.setText(wd_text);
                searchInput.setSelection(searchInput.length());
            }
        }
        if (view.getId() == R.id.list_home_search_item_id) {
            TextView kids_flag = (TextView) view.findViewById(R.id.search_index_kids_flag);
            TextView index = (TextView) view.findViewById(R.id.search_poem_index);
            String flag = kids_flag.getText().toString().trim();
            String content_index = index.getText().toString().trim();
            // Defaults to position 0 when the row has no index text.
            int i = 0;
            if (!"".equals(content_index) && content_index != null) {
                i = Integer.parseInt(content_index);
            }
            // An empty flag marks a database poem. The whole tempList and the position go onto
            // TestHome's intent, and any otherRecord extra is removed. nodate is put as false only
            // when the poem's publish time is positive.
            if ("".equals(flag) || flag == null) {
                // 显示圈子诗词回忆
                TestHome home = (TestHome) getActivity();
                home.getIntent().putParcelableArrayListExtra("circlePoems", tempList);
                home.getIntent().putExtra("position", i);
                try {
                    home.getIntent().removeExtra("otherRecord");
                }catch (Exception e){
                    e.printStackTrace();
                }
                if (tempList.get(i).publish_time > 0) {
                    home.getIntent().putExtra("nodate", false);
                }
                dismiss();
                home.updateMenuIcons("everydaypoem");
                home.homeFragment = new HomeFragment();
                home.currentFragment = home.homeFragment;
                home.currentFragmentTag = "homeFragment";
                home.getSupportFragmentManager().beginTransaction()
                        .replace(R.id.fragment_container, home.homeFragment).addToBackStack("home_menu_square")
                        .commit();

            } else {
                // 显示现有诗词推荐
                TestHome home = (TestHome) getActivity();
                // Kids poems pass otherRecord instead: the content_id of the poemRows entry at the
                // stored index, minus one, so content_id 5 gives 4. circlePoems is removed so the
                // two kinds of extras are not both present.
                home.getIntent().putExtra("otherRecord", Integer.parseInt(MyApplication.poemRows.get(i).get("content_id").toString()) - 1);
                try {
                    home.getIntent().removeExtra("circlePoems");
                }catch (Exception e){
                    e.printStackTrace();
                }
                home.updateMenuIcons("everydaypoem");
                dismiss();
                home.homeFragment = new HomeFragment();
                home.currentFragment = home.homeFragment;
                home.currentFragmentTag = "homeFragment";
                home.getSupportFragmentManager().beginTransaction()
                        .replace(R.id.fragment_container, home.homeFragment).addToBackStack("home_menu_square")
                        .commit();

            }
        }
    }

    /**
     * With empty text and saved history, clears the results, reloads the history and refreshes the
     * history list. Otherwise it keeps every index row whose author or title contains msg as a
     * case-sensitive substring, then posts MSG_RESULTS_UPDATED. An empty msg with no history
     * matches every row.
     */
    private void filterResults(String msg) {
        if (data_index.size() <= 0 && data_index == null) {
            return;
        }
        if (("".equals(msg) || msg == null) && data_history != null && data_history.size() > 0) {
            data_results.clear();
            loadHistory();
            handler.obtainMessage(MSG_HISTORY_UPDATED).sendToTarget();
            return;
        }
        data_results.clear();
        for (int i = 0; i < data_index.size(); i++) {
            if (data_index.get(i).get(poetName).contains(msg)
                    || data_index.get(i).get(poems).contains(msg)) {
                data_results.add(data_index.get(i));
            }
        }
        handler.obtainMessage(MSG_RESULTS_UPDATED).sendToTarget();
    }

    /**
     * Shows one row per data_history entry; each getView call inflates a new row view rather than
     * reusing convertView.
     */
    class SearchHistoryDataAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return (data_history != null ? data_history.size() : 0);
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = View.inflate(getActivity(), R.layout.list_home_search_history_item, null);
            TextView textview = (TextView) view.findViewById(R.id.search_history_data);
            textview.setText(data_history.get(position));
            return view;
        }
    }

    /**
     * Writes each data_results row's title, author, flag and index into the item views;
     * onItemClick later reads the flag and index back from those views to decide where to
     * navigate.
     */
    class SearchResultAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return (data_results != null ? data_results.size() : 0);
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = View.inflate(getActivity(), R.layout.list_home_search_item, null);
            TextView poet = (TextView) view.findViewById(R.id.search_poet_name);
            TextView kids_flag = (TextView) view.findViewById(R.id.search_index_kids_flag);
            TextView index = (TextView) view.findViewById(R.id.search_poem_index);
            TextView poems = (TextView) view.findViewById(R.id.search_poems);
            String item = data_results.get(position).get(SearchDialogFragment.this.poems);
            String author = data_results.get(position).get(SearchDialogFragment.this.poetName);
            String flag = data_results.get(position).get(SearchDialogFragment.this.flag);
            String ind = data_results.get(position).get(SearchDialogFragment.this.index);
            poet.setText(author);
            poems.setText(item);
            kids_flag.setText(flag);
            index.setText(ind);
            return view;
        }
    }


    /**
     * Created in onCreateView without a looper argument, so it binds to the UI thread's looper and
     * adapter refreshes run there.
     */
    private class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_RESULTS_UPDATED:
                    resultAdapter.notifyDataSetChanged();
                    break;
                case MSG_HISTORY_CLEARED:
                    historyAdapter.notifyDataSetChanged();
                    Toast.makeText(getActivity(), "清空搜索历史成功!", Toast.LENGTH_SHORT).show();
                    break;
                case MSG_HISTORY_UPDATED:
                    historyAdapter.notifyDataSetChanged();
                default:
            }
        }
    }

}
