/*
 * Shows product search results in a list, each row giving a ProductBean's cn_name and its
 * goods_thumb_img loaded as a round image through ImageLoaderFactory; a row view is inflated only
 * when none is passed in for reuse.
 */
package com.sellavia.bake.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellavia.bake.R;
import com.sellavia.bake.bean.ProductBean;
import com.sellavia.bake.utils.glidemoudle.ImageLoaderFactory;

import java.util.ArrayList;

public class DDMenuSearchGoodsAdapter<T> extends MyBaseAdapter {


    public DDMenuSearchGoodsAdapter(Context context, ArrayList beans) {
        super(context, beans);
    }

    @Override
    protected View getExView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_good, parent, false);
        }
        TextView item_nameTV = ViewHolder.get(convertView, R.id.item_nameTV);
        ImageView item_imgIV= ViewHolder.get(convertView, R.id.item_imgIV);
        // Every item is cast to ProductBean, so the list passed in must hold only that type.
        ProductBean productBean= (ProductBean) beans.get(position);
        item_nameTV.setText(productBean.cn_name);
        ImageLoaderFactory.displayRoundImage(context, productBean.goods_thumb_img,item_imgIV);
        return convertView;
    }


}
