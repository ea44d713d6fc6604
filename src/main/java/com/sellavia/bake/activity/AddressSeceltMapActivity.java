/*
 * Lets the user pick a place from AMap POI search results and returns it to the caller with result
 * code 10 and the extra "poiItem". On create, if a latitude and longitude were saved in SPUtils,
 * it searches by category around that point; the search button runs a keyword search instead. Both
 * paths go through search, which is asynchronous and reports to onPoiSearched. That callback
 * refills the shared mPoiItems list, which the adapter displays and the row click handler indexes
 * by position.
 */
package com.sellavia.bake.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.sellavia.bake.R;
import com.sellavia.bake.cellview.PlaceItem;
import com.sellavia.bake.common.BaseActivity;
import com.sellavia.bake.utils.KeyboardUtils;
import com.sellavia.bake.utils.SPUtils;
import com.sellavia.bake.utils.ToastUtils;

import java.util.ArrayList;

import kale.adapter.CommonAdapter;
import kale.adapter.item.AdapterItem;

/**
 * 地图选点：高德POI搜索，选中后 setResult(10, "poiItem")
 */
public class AddressSeceltMapActivity extends BaseActivity implements View.OnClickListener, PoiSearch.OnPoiSearchListener {

    private EditText et_key;
    private CommonAdapter<PoiItem> mAdapter;
    private ArrayList<PoiItem> mPoiItems = new ArrayList<>();
    /**
     * Stays null when no location was saved; searches then run without a search bound.
     */
    private LatLonPoint mLocation = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addressselectmap);
        initView();

        //已保存的定位，先搜周边
        String lat = SPUtils.getInstance(ctx).getString("latitude", "");
        String lng = SPUtils.getInstance(ctx).getString("longitude", "");
        if (!TextUtils.isEmpty(lat) && !TextUtils.isEmpty(lng)) {
            // The saved strings must parse as doubles, or parseDouble throws here and onCreate
            // does not complete.
            mLocation = new LatLonPoint(Double.parseDouble(lat), Double.parseDouble(lng));
            search("", "商务住宅|生活服务|餐饮服务");
        }
    }

    private void initView() {
        setBack();
        setTopTitle(getString(R.string.map_title));
        et_key = (EditText) findViewById(R.id.et_key);
        findViewById(R.id.btn_search).setOnClickListener(this);

        ListView listView = (ListView) findViewById(R.id.listview);
        // The adapter wraps mPoiItems itself, so rows update by clearing and refilling that same
        // list and then notifying the adapter. Every row, of the single view type, is a PlaceItem.
        mAdapter = new CommonAdapter<PoiItem>(mPoiItems, 1) {
            @Override
            public AdapterItem createItem(Object type) {
                return new PlaceItem();
            }
        };
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // The position indexes mPoiItems directly, which matches the row shown because the
                // adapter reads the same list.
                intent.putExtra("poiItem", mPoiItems.get(position));
                setResult(10, intent);
                finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_search) {
            KeyboardUtils.hideSoftInput(ctx);
            String key = et_key.getText().toString().trim();
            if (TextUtils.isEmpty(key)) {
                ToastUtils.show(ctx, "请输入搜索内容");
                return;
            }
            search(key, "");
        }
    }

    private void search(String keyword, String category) {
        showLoading();
        PoiSearch.Query query = new PoiSearch.Query(keyword, category, "");
        // Only the first page, of at most 30 results, is requested; later pages are never fetched.
        query.setPageSize(30);
        PoiSearch poiSearch = new PoiSearch(ctx, query);
        if (mLocation != null) {
            // The radius depends on the query: a category browse with an empty keyword covers 1000
            // m around the saved point, while a keyword search covers 5000 m.
            poiSearch.setBound(new PoiSearch.SearchBound(mLocation, TextUtils.isEmpty(keyword) ? 1000 : 5000));
        }
        poiSearch.setOnPoiSearchListener(this);
        poiSearch.searchPOIAsyn();
    }

    @Override
    public void onPoiSearched(PoiResult poiResult, int rCode) {
        hideLoading();
        // On a failed search the code is shown in the toast and the list keeps the previous
        // results, since clearing only happens below.
        if (rCode != AMapException.CODE_AMAP_SUCCESS) {
            ToastUtils.show(ctx, getString(R.string.map_error, rCode));
            return;
        }
        // Clearing before adding ensures a search that returns nothing leaves an empty list rather
        // than the previous results.
        mPoiItems.clear();
        if (poiResult != null && poiResult.getPois() != null) {
            mPoiItems.addAll(poiResult.getPois());
        }
        mAdapter.notifyDataSetChanged();
        if (mPoiItems.isEmpty()) {
            ToastUtils.show(ctx, "没有搜索到相关地点");
        }
    }

    /**
     * Only searchPOIAsyn is ever issued here, so this single-item callback has nothing to handle.
     */
    @Override
    public void onPoiItemSearched(PoiItem poiItem, int rCode) {
    }
}
