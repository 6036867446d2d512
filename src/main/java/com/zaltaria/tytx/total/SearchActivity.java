/*
 * Provides a search screen: typed text of two or more characters starts a server search after a
 * one-second pause, or at once on Enter or when a history entry is tapped. The decoded results, or
 * the saved past queries when the box is empty, fill one RecyclerView list. Keystrokes go from
 * afterTextChanged into a Timer task that posts to PostHandler, which calls doSearch on the main
 * thread. doSearch runs SearchAsyncTask, and its callback filters the results into dataList, the
 * list shared with SearchAdapter. The counter searchSeq goes up whenever the list is replaced, so
 * a response to an older request is dropped. Tapping a result either opens DetailActivity or, when
 * launched with fromMap, returns the chosen id and type to the caller.
 */
package com.zaltaria.tytx.total;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.AppCompatAutoCompleteTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltaria.tytx.MyApp;
import com.zaltaria.tytx.R;
import com.zaltaria.tytx.data.DataDownTool;
import com.zaltaria.tytx.data.DataLoad;
import com.zaltaria.tytx.data.TourDataTool;
import com.zaltaria.tytx.happytour.utils.DefinitionAdv;
import com.zaltaria.tytx.runnable.DataDownloadRunnable;
import com.zaltaria.tytx.total.model.DecodeJSONObject;
import com.zaltaria.tytx.total.model.SearchResultObject;
import com.zaltaria.tytx.total.network.ConnectServerObject;
import com.zaltaria.tytx.total.network.IOStatusObject;
import com.zaltaria.tytx.total.network.ServerConnectionReturn;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;

public class SearchActivity extends MyActivity implements TextWatcher, View.OnKeyListener {
    private AppCompatAutoCompleteTextView aet_search;
    private Timer timer;
    /**
     * Holds either history Strings or SearchResultObjects; SearchAdapter keeps this same reference
     * and uses instanceof to choose each row's layout.
     */
    private List<Object> dataList;
    private ProgressBar progressBar;
    private ProgressDialog progressDialog;
    private TextView tv_no_result;
    private RecyclerView rv_main;
    private SearchAdapter searchAdapter;
    private MenuItem cleanMenuItem;
    private PostHandler postHandler;
    /**
     * When true, a chosen result is returned to the caller instead of opening a detail page, and
     * an empty server result falls back to a local tour-data search.
     */
    private boolean fromMap = false;
    /**
     * Trimmed text from the last edit; onKey checks it to decide whether Enter may search.
     */
    private String lastInputString = "";
    /**
     * Read from the launching intent; in this class it only selects the search hint.
     */
    private boolean isCitySearchOnly = false;
    private int city_type = 0;
    /**
     * File name under the app cache path where the serialized history list is stored and later
     * deleted.
     */
    private String historySaveName = "searchHistory.obj";
    /**
     * Each list replacement increments it; a search callback compares its captured value and
     * returns early on mismatch.
     */
    private int searchSeq = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        isCitySearchOnly = intent.getBooleanExtra("isCitySearchOnly", false);
        city_type = intent.getIntExtra("city_type", 0);// 默认为0
        fromMap = intent.getBooleanExtra("fromMap", false);
        Log.e("searchlog","fromMap:"+fromMap);
        setContentView(R.layout.activity_search);
        LinearLayout ll_a = (LinearLayout) findViewById(R.id.ll_a);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Gives the header the shared-element transition name "a" so an activity transition using
        // that name can animate into it.
        ViewCompat.setTransitionName(ll_a, "a");
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        tv_no_result = (TextView) findViewById(R.id.tv_no_result);
        tv_no_result.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        rv_main = (RecyclerView) findViewById(R.id.rv_main);
        aet_search = (AppCompatAutoCompleteTextView) findViewById(R.id.aet_search);
        if (isCitySearchOnly) {
            aet_search.setHint(getString(R.string.search_city_only_hint));
        }
        rv_main.setLayoutManager(new LinearLayoutManager(this, OrientationHelper.VERTICAL, false));
        aet_search.addTextChangedListener(this);
        aet_search.setOnKeyListener(this);
        dataList = new ArrayList<>();
        searchAdapter = new SearchAdapter(dataList);
        rv_main.setAdapter(searchAdapter);
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.jump_to));
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        // Runs before postHandler exists, which is fine because showing history never touches the
        // handler.
        showSearchHistory();
        // The handler is created on the main thread, so messages sent to it from the Timer thread
        // are handled there and doSearch may touch views.
        postHandler = new PostHandler(this);
        timer = new Timer();
    }


    /**
     * 停止延时搜索
     */
    public void stopDelaySearch() {
        // Recreates the timer if it is missing, so startDelaySearch can always schedule on it.
        if (timer == null) {
            timer = new Timer();
        }
        // A TimerTask may be scheduled only once and rescheduling a cancelled one throws
        // IllegalStateException, so the pending task is cancelled and replaced by a fresh one.
        mStartSearchTask.cancel();
        mStartSearchTask = new StartSearchTask();
    }

    /**
     * 开始延时搜索
     */
    public void startDelaySearch() {
        // Cancelling first means every edit restarts the wait: typing "ab" and then "abc" within a
        // second yields one search, 1000 ms after the last edit.
        stopDelaySearch();
        timer.schedule(mStartSearchTask, 1000);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Untitled action item shown as a clear icon; setting the text to null fires
        // afterTextChanged with empty text, which brings the history list back.
        cleanMenuItem = menu.add("");
        cleanMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        cleanMenuItem.setIcon(R.drawable.abc_ic_clear_mtrl_alpha);
        cleanMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (aet_search != null) {
                    aet_search.setText(null);
                }
                return true;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    protected void onDestroy() {
        try {
            // Cancelling the timer discards any pending delayed search; any exception is swallowed
            // so super.onDestroy still runs.
            timer.cancel();
            postHandler = null;
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Any edit hides an earlier "no result" message before the text is judged.
        tv_no_result.setVisibility(View.GONE);
        String searchText = s.toString().trim();
        lastInputString = searchText;
        // Trimmed length decides the path: "" or whitespace shows history, "a" only cancels a
        // pending search and leaves the list, and "ab" schedules a delayed search.
        if (searchText.length() > 0) {
            if (searchText.length() >= 2) {
                startDelaySearch();
            } else {
                stopDelaySearch();
            }
        } else {
            showSearchHistory();
        }
    }

    private void showSearchHistory() {
        // The list is null when no history file exists; that case leaves the list empty.
        List<String> list = getHistorySearchList();
        // Bumping the sequence makes any in-flight search callback drop its result, so history
        // shown now is not overwritten later.
        searchSeq++;
        dataList.clear();
        if (list != null && list.size() > 0) {
            Log.e("showSearchHistory", "显示搜索记录");
            dataList.addAll(list);
        }
        searchAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Reacts only to Enter on key-down inside the search field; key-up and other keys fall
        // through unconsumed.
        if (v.getId() == aet_search.getId() && keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Returning false on empty input lets the key event continue to other handlers after
            // the toast.
            if (lastInputString.length() < 1) {
                Log.e("newTest1", "上次输入要搜索的内容为空! ");
                Toast.makeText(SearchActivity.this, getResources().getString(R.string.search_empty), Toast.LENGTH_SHORT).show();
                return false;
            } else {
                // Cancels the delayed search the last keystroke scheduled so the same text is not
                // searched twice.
                stopDelaySearch();
                doSearch();
                return true;
            }

        }
        return false;
    }

    private void doSearch() {
        Log.e("newTest1", "doSearch start ");
        // Reads the field directly rather than lastInputString, so text set by a history tap is
        // searched.
        final String searchText = aet_search.getText().toString().trim();

        if (searchText.length() > 0) {
            // The query is saved to history before the request, whatever its outcome.
            saveHistory(searchText);
            // The captured value identifies this request; any later search or history display
            // changes searchSeq and makes this callback return early.
            final int seq = ++searchSeq;
            dataList.clear();
            searchAdapter.notifyDataSetChanged();

            SearchAsyncTask searchAsyncTask = new SearchAsyncTask(searchText, progressBar, new ServerConnectionReturn() {
                @Override
                public void ServerConnectionReturn(IOStatusObject ioStatusObject) {
                    if (seq != searchSeq) {
                        return;
                    }
                    int status = ioStatusObject.getStatus();
                    List<SearchResultObject> searchResultObjects = new ArrayList<>();
                    // Only status 111 is parsed; any other status, or a JSONException, leaves the
                    // list empty and leads to the empty-result handling.
                    if (status == 111) {
                        String raw = ioStatusObject.getRaw();
                        try {
                            JSONArray jsonArray = new JSONArray(raw);
                            Log.e("searchlog4", jsonArray.toString());
                            List<SearchResultObject> s
                                    = DecodeJSONObject.decodeSearchResultObjects(jsonArray);
                            if (s.size() > 0) {
                                searchResultObjects.addAll(s);
                            }
                            // The decoded list is cleared after its items are copied into
                            // searchResultObjects.
                            s.clear();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    sortArrayAndInitSearchResult(searchResultObjects, searchText);
                }
            });
            searchAsyncTask.execute();
        }
    }

    private void sortArrayAndInitSearchResult(List<SearchResultObject> searchResultObjects, String searchText) {
        if (searchResultObjects.size() > 0) {
            int iSize = searchResultObjects.size();
            // Walks backwards so remove(i) shifts only entries already visited; each entry is
            // logged, and removals logged again, to filterme.log.
            for (int i = iSize - 1; i >= 0; i--) {
                SearchResultObject sObject = searchResultObjects.get(i);
                MyApp.saveLog("---> " + sObject.getId() + " " + sObject.getName(), "filterme.log");
                // Entries for which DefinitionAdv.isDebugObject(id, 0) is true are dropped from
                // the results.
                if (DefinitionAdv.isDebugObject(sObject.getId(), 0)) {
                    MyApp.saveLog("---> removed " + sObject.getId() + " " + sObject.getName(), "filterme.log");
                    searchResultObjects.remove(i);
                }
            }
            // Appended rather than replacing, because doSearch already cleared dataList before
            // starting the request.
            dataList.addAll(searchResultObjects);
        } else {
            // With no server results, map callers fall back to searching local tour data, and only
            // an empty local result shows the message.
            if (fromMap) {
                Log.e("searchlog", searchText + ":abc");
                List<SearchResultObject> list = TourDataTool.searchResultObjectByAllTourData(searchText);
                if (list.size() > 0) {
                    dataList.clear();
                    dataList.addAll(list);
                } else {
                    tv_no_result.setText(R.string.no_search_result);
                    tv_no_result.setVisibility(View.VISIBLE);
                }


            } else {
                // Others get a message chosen by connectivity: "no result" when the network is up,
                // a network-status text when it is down.
                if (MyApp.getInstance().isNetworkConnected()){
                    tv_no_result.setText(R.string.no_search_result);
                }else {
                    tv_no_result.setText(R.string.txt_network_status_info);
                }

                tv_no_result.setVisibility(View.VISIBLE);
            }
        }
        searchAdapter.notifyDataSetChanged();
    }

    private void toPlace(final SearchResultObject searchResultObject) {
        final int id = searchResultObject.getId();
        final int type = searchResultObject.getType();
        final String name = searchResultObject.getName();
        // The thumbnail id passed to DetailActivity is always empty here.
        String thumb = "";
        if (fromMap) {
            //本地没有数据时先下载,稍后回传
            if (!DataLoad.startDataLoad(id, type, 0)) {
                Log.e("FenceTool", "startDownTask  toPlace ");
                DataDownloadRunnable.startDownTask(id, type, DataDownTool.data_type_all_zip);
                final int f_id = id;
                final int f_type = type;
                // Posting a Runnable runs it directly, bypassing handleMessage, so this delay does
                // not trigger doSearch.
                postHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        CallBackGuid(f_id, f_type);
                    }
                }, 500);
            } else {//本地有数据 直接重定向
                CallBackGuid(id, type);
            }
            return;
        }
        // Types 0 to 3 open DetailActivity with id, type, name and thumb_id extras; any other type
        // does nothing.
        if (type == 0 || type == 2 || type == 3 || type == 1) {
            Intent intent = new Intent(this, DetailActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("id", id);
            bundle.putInt("type", type);
            bundle.putString("name", name);
            bundle.putString("thumb_id", thumb);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    /**
     * Renders dataList rows; it reads the same list object the activity mutates, so changes appear
     * only after the activity calls notifyDataSetChanged.
     */
    public class SearchAdapter extends RecyclerView.Adapter<SearchAdapter.SearchViewHolder> {
        private List<Object> list;
        private Drawable drawable_attractions;
        private Drawable drawable_city;
        private Drawable drawable_scenic;

        public SearchAdapter(List<Object> list) {
            this.list = list;
            // The three type icons are loaded once and reused for every row.
            drawable_attractions = getResources().getDrawable(R.drawable.ic_search_attractions);
            drawable_city = getResources().getDrawable(R.drawable.ic_search_city);
            drawable_scenic = getResources().getDrawable(R.drawable.ic_search_scenic);
        }

        @Override
        public SearchViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_search_item, null);
            return new SearchViewHolder(view);
        }

        @Override
        public void onBindViewHolder(SearchViewHolder holder, int position) {
            // Holders are recycled, so every optional section is hidden first and only the ones
            // this row needs are shown again.
            holder.rl_top.setVisibility(View.GONE);
            holder.rl_search.setVisibility(View.GONE);
            holder.rl_clean_history.setVisibility(View.GONE);
            holder.rl_history_or_hot.setVisibility(View.GONE);
            Object o = list.get(position);
            boolean isFirst = false;
            if (position == 0) {
                isFirst = true;
            }
            boolean isLast = false;
            if (position == list.size() - 1) {
                isLast = true;
            }

            // A String row is a history entry; the first gets the history heading text and the
            // last gets the clear-history control.
            if (o instanceof String) {
                final String string = (String) list.get(position);
                holder.rl_search.setVisibility(View.GONE);
                holder.rl_history_or_hot.setVisibility(View.VISIBLE);
                holder.tv_history_or_hot_name.setText(string);
                holder.rl_history_or_hot.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        aet_search.setText(string);
                        aet_search.setSelection(string.length());
                        // setText has just fired afterTextChanged, which scheduled a delayed
                        // search; cancelling it prevents a second request after the immediate one.
                        stopDelaySearch();
                        doSearch();
                    }
                });
                if (isFirst) {
                    holder.tv_top.setText(getString(R.string.search_history));
                }
                if (isLast) {
                    holder.rl_clean_history.setVisibility(View.VISIBLE);
                    holder.rl_clean_history.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            cleanHistory();
                        }
                    });
                }
            } else if (o instanceof SearchResultObject) {
                final SearchResultObject searchResultObject = (SearchResultObject) o;
                holder.tv_search_name.setText(searchResultObject.getName());
                // Removes five fixed category words from the parent description before showing it.
                holder.tv_search_parent_name.setText(
                        searchResultObject.getParentDesc().replace("国家", "")
                                .replace("城市", "")
                                .replace("景区", "")
                                .replace("景点", "")
                                .replace("线路", "")
                );
                holder.rl_search.setVisibility(View.VISIBLE);
                holder.rl_history_or_hot.setVisibility(View.GONE);

                // Types 0 and 1 share the city icon, 2 uses the scenic icon and 3 the attractions
                // icon.
                int type = searchResultObject.getType();
                if (type == 0 || type == 1) {
                    holder.iv_type.setImageDrawable(drawable_city);
                } else if (type == 2) {
                    holder.iv_type.setImageDrawable(drawable_scenic);
                } else if (type == 3) {
                    holder.iv_type.setImageDrawable(drawable_attractions);
                }

                if (isFirst) {
                    holder.tv_top.setText(getString(R.string.search_result));
                }
                if (isLast) {
                    // Result rows never show the clear-history control, even when last.
                    holder.rl_clean_history.setVisibility(View.GONE);
                }

                holder.rl_search.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toPlace(searchResultObject);
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        public class SearchViewHolder extends RecyclerView.ViewHolder {
            public RelativeLayout rl_top;
            public TextView tv_top;
            public RelativeLayout rl_search;
            public ImageView iv_type;
            public TextView tv_search_name;
            public TextView tv_search_parent_name;
            public RelativeLayout rl_history_or_hot;
            public TextView tv_history_or_hot_name;
            public RelativeLayout rl_clean_history;


            public SearchViewHolder(View itemView) {
                super(itemView);
                rl_top = (RelativeLayout) itemView.findViewById(R.id.rl_top);
                tv_top = (TextView) itemView.findViewById(R.id.tv_top);
                rl_search = (RelativeLayout) itemView.findViewById(R.id.rl_search);
                iv_type = (ImageView) itemView.findViewById(R.id.iv_type);
                tv_search_name = (TextView) itemView.findViewById(R.id.tv_search_name);
                tv_search_parent_name = (TextView) itemView.findViewById(R.id.tv_search_parent_name);
                rl_history_or_hot = (RelativeLayout) itemView.findViewById(R.id.rl_history_or_hot);
                tv_history_or_hot_name = (TextView) itemView.findViewById(R.id.tv_history_or_hot_name);
                rl_clean_history = (RelativeLayout) itemView.findViewById(R.id.rl_clean_history);
            }
        }
    }

    /**
     * 搜索
     */
    public class SearchAsyncTask extends AsyncTask<Void, Integer, Integer> {
        /**
         * Runs one server search off the main thread and hands the IOStatusObject to the callback
         * on the main thread.
         */
        private String text;
        private IOStatusObject ioStatusObject;
        private ProgressBar progressBar;
        private ServerConnectionReturn serverConnectionReturn;
        /**
         * -1 selects the one-argument search overload; the four-argument constructor sets a limit
         * that is passed to search(text, limit).
         */
        private int limit = -1;

        public SearchAsyncTask(String text, int limit, ProgressBar progressBar, ServerConnectionReturn serverConnectionReturn) {
            this.text = text;
            this.progressBar = progressBar;
            this.serverConnectionReturn = serverConnectionReturn;
            this.limit = limit;
        }

        public SearchAsyncTask(String text, ProgressBar progressBar, ServerConnectionReturn serverConnectionReturn) {
            this.text = text;
            this.progressBar = progressBar;
            this.serverConnectionReturn = serverConnectionReturn;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Shows the spinner before the request starts, unless the task is already cancelled or
            // was given no bar.
            if (!isCancelled() && progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }


        }

        @Override
        protected Integer doInBackground(Void... params) {
            if (!isCancelled()) {
                if (limit == -1) {
                    // The outcome is kept in the ioStatusObject field rather than returned; the
                    // Integer result is always null.
                    ioStatusObject = new ConnectServerObject().search(text);
                } else {
                    ioStatusObject = new ConnectServerObject().search(text, limit);
                }

            }
            return null;
        }

        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);
            // Runs on the main thread, so the callback may update views; a cancelled task neither
            // hides the spinner nor calls back.
            if (!isCancelled()) {
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
                serverConnectionReturn.ServerConnectionReturn(ioStatusObject);
            }
        }
    }


    /**
     * Replaced by stopDelaySearch after every cancel, since a TimerTask cannot be scheduled twice.
     */
    StartSearchTask mStartSearchTask = new StartSearchTask();

    class StartSearchTask extends TimerTask {
        public void run() {
            // Runs on the Timer thread, so it only sends a message and the search itself runs on
            // the handler's main thread; the message's what value is not read.
            postHandler.sendEmptyMessage(1);
        }
    }

    class PostHandler extends Handler {
        /**
         * Holds the activity weakly; handleMessage stops once the activity has been collected.
         */
        private WeakReference<SearchActivity> weakReference;

        public PostHandler(SearchActivity searchActivity) {
            weakReference = new WeakReference<>(searchActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (weakReference.get() == null) {
                return;
            }
            super.handleMessage(msg);

            // Every message, whatever its what value, starts a search with the current field text.
            doSearch();

        }
    }

    private List<String> getHistorySearchList() {
        // getObject returns null when no history file exists; callers handle that case, and the
        // cast assumes the file holds a List<String>.
        Object o = getObject(MyApp.getInstance().getCachePath(), historySaveName);
        return (List<String>) o;
    }

    private void saveHistorySearchList(List<String> newList) {
        saveObject(newList, MyApp.getInstance().getCachePath(), historySaveName);
    }

    private void saveHistory(String history) {
        Log.e("saveHistory", history);
        List<String> oldList = getHistorySearchList();
        if (oldList == null) {
            oldList = new ArrayList<>();
        }
        // Removes the query if already present, puts it first, and keeps at most five: [a,b,c,d,e]
        // plus "f" gives [f,a,b,c,d], plus "c" gives [c,a,b,d,e].
        if (oldList.size() > 0) {
            for (int i = 0; i < oldList.size(); i++) {
                if (history.equals(oldList.get(i))) {
                    oldList.remove(i);
                }
            }
        }
        oldList.add(0, history);
        if (oldList.size() > 5) {
            List<String> newList = new ArrayList<>();
            for (int i = 0; i < 5; i++) {
                newList.add(oldList.get(i));
            }
            oldList.clear();
            oldList.addAll(newList);
            newList.clear();
        }
        saveHistorySearchList(oldList);
    }

    private void cleanHistory() {
        // Deleting the file makes the next read return null, so the reloaded history list is
        // empty.
        deleteFile(MyApp.getInstance().getCachePath(), historySaveName);
        showSearchHistory();
    }

    /**
     * 从地图进入搜索时,把选中的点回传给调用方并关闭页面
     */
    private void CallBackGuid(int id, int type) {
        // Returns the chosen place with result code 722 and id and type extras, then closes the
        // screen.
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putInt("id", id);
        bundle.putInt("type", type);
        intent.putExtras(bundle);
        setResult(722, intent);
        finish();
    }
}
