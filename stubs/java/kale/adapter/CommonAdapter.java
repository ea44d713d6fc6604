/**
 * Stand-in for the CommonAdapter library (kale.adapter, not served by any registry): a BaseAdapter whose
 * cells are AdapterItems chosen by item type, kept on the recycled view under R.id.tag_item. The list is
 * used by reference.
 */
package kale.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

import kale.adapter.item.AdapterItem;

public abstract class CommonAdapter<T> extends BaseAdapter {
    private List<T> mDataList;
    private final int mViewTypeCount;
    private final List<Object> mTypes = new ArrayList<>();

    protected CommonAdapter(List<T> data, int viewTypeCount) {
        mDataList = data;
        mViewTypeCount = viewTypeCount;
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
    public int getCount() {
        return mDataList == null ? 0 : mDataList.size();
    }

    @Override
    public T getItem(int position) {
        return mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return mViewTypeCount;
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
    @SuppressWarnings("unchecked")
    public View getView(int position, View convertView, ViewGroup parent) {
        AdapterItem item;
        if (convertView == null) {
            item = createItem(mTypes.get(getItemViewType(position)));
            convertView = LayoutInflater.from(parent.getContext()).inflate(item.getLayoutResId(), parent, false);
            convertView.setTag(R.id.tag_item, item);
            item.bindViews(convertView);
            item.setViews();
        } else {
            item = (AdapterItem) convertView.getTag(R.id.tag_item);
        }
        item.handleData(getItem(position), position);
        return convertView;
    }
}
