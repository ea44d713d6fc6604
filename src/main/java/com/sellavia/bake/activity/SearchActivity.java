/*
 * Shows the search screen: a text box, hot-keyword tags fetched from the server and a
 * search-history tag list persisted through ACacheUtil under the key "historyList". A typed
 * keyword or a hot-tag tap moves that keyword to the end of hisList, saves the list and rebuilds
 * historyArr, then opens ShopListByKeyActivity with the keyword. Tapping a history tag only opens
 * the results screen. The rebuilt historyArr reaches the tag view in onRestart when the user comes
 * back; the delete icon clears the store and both lists at once.
 */
package com.sellavia.bake.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.sellavia.bake.R;
import com.sellavia.bake.bean.HotKeyBean;
import com.sellavia.bake.common.BaseActivity;
import com.sellavia.bake.dataresult.BaseData;
import com.sellavia.bake.dataresult.BaseDataUtil;
import com.sellavia.bake.listener.OnACacheListener;
import com.sellavia.bake.net.HttpUtils;
import com.sellavia.bake.utils.IntentUtil;
import com.sellavia.bake.utils.ToastUtils;
import com.sellavia.bake.utils.acache.ACacheUtil;
import com.sellavia.bake.view.tagview.Tag;
import com.sellavia.bake.view.tagview.TagListView;
import com.lzy.okgo.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

/**
 * @desc: 搜索页
 */
public class SearchActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Passed to HttpUtils as the tag of the hot-keyword request.
     */
    public static final String TAG = SearchActivity.class.getSimpleName();

    /**
     * Tags built from the server's hot keywords, ids 0..n-1 in response order.
     */
    private TagListView hotTagList = null;
    private ArrayList<Tag> hotArr = null;
    /**
     * Keywords in stored order, oldest first and most recent last; this is the list written to the
     * cache.
     */
    private ArrayList<String> hisList;

    private EditText tb_ctv;
    private TagListView historyTagList;
    /**
     * Tag mirror of hisList whose ids are list positions; the tag view shows it.
     */
    private ArrayList<Tag> historyArr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        initView();
        initFlowListener();
        // Runs after initView because its callback writes into historyArr and historyTagList,
        // which initView creates.
        getHistoryData();
        addHotKeyData();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Searches rebuild historyArr but do not call setTags, so the view picks up the new
        // history here when returning from the results screen.
        historyTagList.setTags(historyArr);
    }

    /**
     * 初始化View
     */
    private void initView() {
        setBack();
        tb_ctv = (EditText) findViewById(R.id.tb_ctv);
        hotTagList = (TagListView) findViewById(R.id.hotTagList);
        historyTagList = (TagListView) findViewById(R.id.historyTagList);
        findViewById(R.id.iv_del).setOnClickListener(this);

        hotArr = new ArrayList<Tag>();

        hisList = new ArrayList<>();
        historyArr = new ArrayList<Tag>();

        tb_ctv.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Accepts the keyboard's send action or a hardware Enter key-down; the event is
                // null-checked because soft-keyboard actions can arrive without a KeyEvent.
                if (actionId == EditorInfo.IME_ACTION_SEND
                        || (event!=null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)) {
                    String keyword = tb_ctv.getText().toString().trim();
                    // Blank or whitespace-only input starts no search and leaves history
                    // unchanged.
                    if (!keyword.isEmpty()) {
                        // Remove-then-add keeps each keyword once and moves a repeat to the end,
                        // e.g. ["cake","tart"] plus "cake" becomes ["tart","cake"].
                        hisList.remove(keyword);
                        hisList.add(keyword);
                        ACacheUtil.saveData(ctx, "historyList", hisList);

                        // Rebuilt from scratch so tag ids stay equal to positions after the
                        // reorder.
                        historyArr.clear();
                        for (int i = 0; i < hisList.size(); i++) {
                            historyArr.add(new Tag(i, hisList.get(i)));
                        }
                        tb_ctv.setText("");

                        Bundle bundle = new Bundle();
                        bundle.putString("keyword", keyword);
                        IntentUtil.startActivity(ctx, ShopListByKeyActivity.class, bundle);
                    }
                }
                // Returning false leaves the event unconsumed, so the editor's default action
                // handling still runs.
                return false;
            }
        });
    }


    /**
     * 初始化监听器
     */
    private void initFlowListener() {
        hotTagList.setOnTagClickListener(new TagListView.OnTagClickListener() {
            @Override
            public void onTagClick(String tagstr, Tag tag) {
                // Same history update as a typed search, but the input field is left untouched.
                hisList.remove(tagstr);
                hisList.add(tagstr);
                ACacheUtil.saveData(ctx, "historyList", hisList);

                historyArr.clear();
                for (int i = 0; i < hisList.size(); i++) {
                    historyArr.add(new Tag(i, hisList.get(i)));
                }

                Bundle bundle = new Bundle();
                bundle.putString("keyword", tagstr);
                IntentUtil.startActivity(ctx, ShopListByKeyActivity.class, bundle);
            }
        });

        historyTagList.setOnTagClickListener(new TagListView.OnTagClickListener() {
            @Override
            public void onTagClick(String tagstr, Tag tag) {
                // Unlike the other paths, tapping a history entry does not reorder or re-save the
                // history.
                Bundle bundle = new Bundle();
                bundle.putString("keyword", tagstr);
                IntentUtil.startActivity(ctx, ShopListByKeyActivity.class, bundle);
            }
        });
    }


    /**
     * 加载搜索历史存储
     */
    private void getHistoryData() {
        ACacheUtil.getData(ctx, "historyList", new OnACacheListener() {
            @Override
            public void onData(String key, Object obj) {
                try {
                    // A null result, meaning nothing stored, becomes an empty list. If the cast
                    // throws, the exception is only logged and hisList keeps the empty list from
                    // initView.
                    hisList = (ArrayList<String>) obj;
                    if (hisList == null)
                        hisList = new ArrayList<>();
                    // Appends to historyArr without clearing it first; it is empty at this point
                    // only because this runs right after initView.
                    for (int i = 0; i < hisList.size(); i++) {
                        historyArr.add(new Tag(i, hisList.get(i)));
                    }
                    historyTagList.setTags(historyArr);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 加载搜索热词
     */
    private void addHotKeyData() {
        Map<String, String> params = new HashMap<>();
        String url = "https://api.example/Home/Ad/keyword";
        // POST with no parameters; the response is parsed as a list of HotKeyBean.
        HttpUtils.requestPostForOkGo(ctx, ctx, url, TAG, params, new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                try {
                    BaseData<ArrayList<HotKeyBean>> baseData = BaseDataUtil.getDataList(s, HotKeyBean.class);
                    // Status 1 means success; any other status shows the server's msg instead of
                    // tags.
                    if (baseData.status == 1) {
                        hotArr.clear();
                        for (int i = 0; i < baseData.t.size(); i++) {
                            HotKeyBean hotKeyBean = baseData.t.get(i);
                            hotArr.add(new Tag(i, hotKeyBean.name));
                        }
                        hotTagList.setTags(hotArr);
                    } else {
                        ToastUtils.show(ctx, baseData.msg);
                    }
                } catch (Exception e) {
                    // A parse failure shows a generic error message.
                    ToastUtils.show(ctx, getString(R.string.app_str7));
                    e.printStackTrace();
                }
            }

            @Override
            public void onCacheSuccess(String s, Call call) {
                // A cached response renders the tags the same way but stays silent on failure or
                // on a non-1 status.
                super.onCacheSuccess(s, call);
                try {
                    BaseData<ArrayList<HotKeyBean>> baseData = BaseDataUtil.getDataList(s, HotKeyBean.class);
                    if (baseData.status == 1) {
                        hotArr.clear();
                        for (int i = 0; i < baseData.t.size(); i++) {
                            HotKeyBean hotKeyBean = baseData.t.get(i);
                            hotArr.add(new Tag(i, hotKeyBean.name));
                        }
                        hotTagList.setTags(hotArr);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onAfter(String s, Exception e) {
                // Only delegates to the base callback.
                super.onAfter(s, e);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_del:
                // Clears the stored copy, both in-memory lists and the view together, so a later
                // search cannot write old keywords back.
                ACacheUtil.remove(ctx, "historyList");

                hisList.clear();
                historyArr.clear();
                historyTagList.setTags(historyArr);
                break;
        }
    }
}
