package com.sellavia.bake.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.eowise.recyclerview.stickyheaders.StickyHeadersAdapter;
import com.sellavia.bake.R;
import com.sellavia.bake.dataresult.ShopData.GoodsBean.GoodsListBean;

import java.util.ArrayList;

/**
 * Sticky category headers over a shop's goods list: consecutive goods with the same
 * class_member_id share one header showing class_member_name. Reads the list the fragment
 * refills in place.
 */
public class BigramHeaderAdapter implements StickyHeadersAdapter<BigramHeaderAdapter.HeaderHolder> {

    private Context context;
    private ArrayList<GoodsListBean> beans;

    public BigramHeaderAdapter(Context context, ArrayList<GoodsListBean> beans) {
        this.context = context;
        this.beans = beans;
    }

    @Override
    public HeaderHolder onCreateViewHolder(ViewGroup parent) {
        TextView tv = new TextView(context);
        int h = (int) (12 * context.getResources().getDisplayMetrics().density);
        tv.setPadding(h, h / 2, h, h / 2);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        tv.setTextColor(ContextCompat.getColor(context, R.color.text_sub));
        tv.setBackgroundColor(ContextCompat.getColor(context, R.color.et_bg));
        return new HeaderHolder(tv);
    }

    @Override
    public void onBindViewHolder(HeaderHolder holder, int position) {
        ((TextView) holder.itemView).setText(beans.get(position).class_member_name);
    }

    @Override
    public long getHeaderId(int position) {
        // The id is a string; equal ids give equal hashes, so each category keeps one header.
        return beans.get(position).class_member_id.hashCode();
    }

    public static class HeaderHolder extends RecyclerView.ViewHolder {
        public HeaderHolder(View itemView) {
            super(itemView);
        }
    }
}
