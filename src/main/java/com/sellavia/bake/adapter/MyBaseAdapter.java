package com.sellavia.bake.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * ListView adapter over an ArrayList. Subclasses build rows in getExView and cast the beans
 * themselves. Item ids are positions (the drop-down menus look items up by id).
 */
public abstract class MyBaseAdapter extends BaseAdapter {

    protected Context context;
    protected LayoutInflater mInflater;
    protected ArrayList beans;

    public MyBaseAdapter(Context context, ArrayList beans) {
        this.context = context;
        this.beans = beans;
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Keeps the given list itself; the caller notifies the change.
     */
    public void setData(ArrayList beans) {
        this.beans = beans;
    }

    @Override
    public int getCount() {
        return beans.size();
    }

    @Override
    public Object getItem(int position) {
        return beans.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getExView(position, convertView, parent);
    }

    protected abstract View getExView(int position, View convertView, ViewGroup parent);
}
