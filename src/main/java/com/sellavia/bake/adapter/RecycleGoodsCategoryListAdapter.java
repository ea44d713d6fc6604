/*
 * Drives a RecyclerView of goods categories where each row shows a class name with a badge count,
 * and one selected row decides which rows are visible. Rows whose parent_class_id matches the
 * selected row's are shown and the rest collapsed, so selecting a row shows its sibling group.
 * Clicks are passed out through OnItemClickListener with the bound position, and setCheckPosition
 * redraws every row for a new selection.
 */
package com.sellavia.bake.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellavia.bake.R;
import com.sellavia.bake.dataresult.ShopData;

import java.util.ArrayList;

import q.rorbin.badgeview.Badge;
import q.rorbin.badgeview.QBadgeView;

public class RecycleGoodsCategoryListAdapter extends RecyclerView.Adapter<RecycleGoodsCategoryListAdapter.ViewHolder> {
    public Context mContext;
    private OnItemClickListener mOnItemClickListener;
    private ArrayList<ShopData.GoodsBean> dataList;

    public RecycleGoodsCategoryListAdapter(Context context, ArrayList<ShopData.GoodsBean> dataList) {
        this.dataList = dataList;
        this.mContext = context;
    }

    /**
     * Swaps in a new list reference and redraws all rows; selectPosition is kept, so it must still
     * be a valid index or -1 for the new list.
     */
    public void changeData(ArrayList<ShopData.GoodsBean> dataList) {
        this.dataList = dataList;
        notifyDataSetChanged();
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_goods_class, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Defaults to 0, so the first row's group is shown before any selection; -1 turns off
     * highlighting and leaves each row's visibility and size as they were.
     */
    private int selectPosition;

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        holder.tv_head.setText(dataList.get(position).goods_class.class_member_name);
        holder.mBadgeView.setBadgeNumber(dataList.get(position).goods_class.num);
        if (selectPosition != -1) {
            if (selectPosition == position) {
                holder.tv_head.setBackgroundResource(R.drawable.default_leftlinebg);
            } else {
                holder.tv_head.setBackgroundColor(ContextCompat.getColor(mContext, R.color.et_bg));
            }

            // Example: with parent ids [A, A, B] and selection 1, rows 0 and 1 stay full width
            // with row 1 highlighted, and row 2 is GONE with 0x0 layout params so it takes no
            // space.
            if (dataList.get(selectPosition).goods_class.parent_class_id.equals(dataList.get(position).goods_class.parent_class_id)) {
                holder.root.setVisibility(View.VISIBLE);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                holder.root.setLayoutParams(params);
            } else {
                holder.root.setVisibility(View.GONE);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, 0);
                holder.root.setLayoutParams(params);
            }
        } else {
            holder.tv_head.setBackgroundColor(ContextCompat.getColor(mContext, R.color.et_bg));
        }
        holder.tv_head.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // position is the one captured at bind time; notifyDataSetChanged in changeData
                // and setCheckPosition rebinds rows so it is refreshed.
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(view, position);
                }
            }
        });
    }

    /**
     * 添加点击事件
     *
     * @param onItemClickListener
     */
    public void setOnItemClickListener(final OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    public void setCheckPosition(int position) {
        selectPosition = position;
        notifyDataSetChanged();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public View root;
        public TextView tv_head;
        public Badge mBadgeView;

        public ViewHolder(View root) {
            super(root);
            this.root = root;
            this.tv_head = (TextView) root.findViewById(R.id.tv_head);
            // The badge is attached to the name text and drawn at its top-end corner with text
            // size 8.
            mBadgeView = new QBadgeView(root.getContext()).bindTarget(tv_head);
            mBadgeView.setBadgeGravity(Gravity.END | Gravity.TOP);
            mBadgeView.setBadgeTextSize(8, true);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
