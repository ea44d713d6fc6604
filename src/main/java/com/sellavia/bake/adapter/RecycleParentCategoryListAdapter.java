/*
 * Lists parent categories in a RecyclerView where only the row at selectPosition gets the selected
 * state. Clicks report the row's current adapter position and its ParentCategaryBean to the
 * listener, with 0 as the first argument; setCheckPosition and changeData both redraw all rows.
 */
package com.sellavia.bake.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sellavia.bake.R;
import com.sellavia.bake.bean.ParentCategaryBean;
import com.sellavia.bake.listener.OnItemClickListener;

import java.util.ArrayList;

public class RecycleParentCategoryListAdapter extends RecyclerView.Adapter<RecycleParentCategoryListAdapter.ViewHolder> {
    public Context mContext;
    private OnItemClickListener<ParentCategaryBean> mOnItemClickListener;
    private ArrayList<ParentCategaryBean> dataList;

    public RecycleParentCategoryListAdapter(Context context, ArrayList<ParentCategaryBean> dataList) {
        this.dataList = dataList;
        this.mContext = context;
    }

    /**
     * Replaces the list reference; selectPosition is not reset, so the same index stays selected
     * in the new list.
     */
    public void changeData(ArrayList<ParentCategaryBean> dataList) {
        this.dataList = dataList;
        notifyDataSetChanged();
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_pcategary, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Starts at 0, so the first row shows as selected until setCheckPosition is called.
     */
    private int selectPosition;

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        holder.item_cate.setText(dataList.get(position).parent_class_name);
        holder.item_cate.setSelected(selectPosition==position);
        holder.item_cate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnItemClickListener != null) {
                    // Reads getAdapterPosition at click time rather than the bound position, so
                    // the reported index and bean match the row's place when tapped.
                    mOnItemClickListener.onItemClick(
                            0, holder.getAdapterPosition(), dataList.get(holder.getAdapterPosition()));
                }
            }
        });
    }

    /**
     * 添加点击事件
     *
     * @param onItemClickListener
     */
    public void setOnItemClickListener(final OnItemClickListener<ParentCategaryBean> onItemClickListener) {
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

    /**
     * Holds the category text view, which serves as both the label and the click target.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public View root;
        public TextView item_cate;
        public ViewHolder(View root) {
            super(root);
            this.item_cate = (TextView) root.findViewById(R.id.item_cate);
        }
    }

}
