/**
 * Stand-in for the CommonAdapter library (kale.adapter, not served by any registry): a RecyclerView
 * adapter whose cells are AdapterItems chosen by item type. The list is used by reference.
 */
package kale.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import kale.adapter.item.AdapterItem;

public abstract class CommonRcvAdapter<T> extends RecyclerView.Adapter<CommonRcvAdapter.ItemHolder> {
    private List<T> mDataList;
    private final List<Object> mTypes = new ArrayList<>();

    protected CommonRcvAdapter(List<T> data) {
        mDataList = data;
    }

    public void setData(List<T> data) {
        mDataList = data;
    }

    /** Items returning equal types share one view type; the default is a single type. */
    public Object getItemType(T t) {
        return -1;
    }

    public abstract AdapterItem createItem(Object type);

    @Override
    public int getItemCount() {
        return mDataList == null ? 0 : mDataList.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        Object type = getItemType(mDataList.get(position));
        int i = mTypes.indexOf(type);
        if (i < 0) {
            mTypes.add(type);
            i = mTypes.size() - 1;
        }
        return i;
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        AdapterItem item = createItem(mTypes.get(viewType));
        return new ItemHolder(LayoutInflater.from(parent.getContext()).inflate(item.getLayoutResId(), parent, false), item);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(ItemHolder holder, int position) {
        holder.item.handleData(mDataList.get(position), position);
    }

    public static class ItemHolder extends RecyclerView.ViewHolder {
        final AdapterItem item;

        ItemHolder(View root, AdapterItem item) {
            super(root);
            this.item = item;
            item.bindViews(root);
            item.setViews();
        }
    }
}
