/*
 * Row view for one AMap PoiItem, showing its title over its snippet in item_place. Views are
 * looked up once in bindViews, and handleData refills them for each row the adapter reuses.
 */
package com.sellavia.bake.cellview;

import android.view.View;
import android.widget.TextView;

import com.amap.api.services.core.PoiItem;
import com.sellavia.bake.R;

import kale.adapter.item.AdapterItem;

/**
 * A place found on the map screen: its name over its address.
 */
public class PlaceItem implements AdapterItem<PoiItem> {
    private TextView item_name, item_address;

    @Override
    public int getLayoutResId() {
        return R.layout.item_place;
    }

    @Override
    public void bindViews(View rootView) {
        item_name = (TextView) rootView.findViewById(R.id.item_name);
        item_address = (TextView) rootView.findViewById(R.id.item_address);
    }

    /**
     * Left empty because row taps are handled by the ListView's item click listener in the map
     * screen.
     */
    @Override
    public void setViews() {

    }

    @Override
    public void handleData(PoiItem model, int position) {
        item_name.setText(model.getTitle());
        item_address.setText(model.getSnippet());
    }
}
