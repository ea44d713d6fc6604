/*
 * Fills a drop-down menu list whose items are either MainTypeBean (name only) or SortBean (name
 * plus an icon chosen from sort_id), with one row marked selected. The type passed in decides
 * whether the icon view shows at all: 0 hides it, any other value shows it.
 */
package com.sellavia.bake.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellavia.bake.R;
import com.sellavia.bake.bean.MainTypeBean;
import com.sellavia.bake.bean.SortBean;

import java.util.ArrayList;

public class DDMenuAdapter<T> extends MyBaseAdapter {
    private int selectItem=0;
    private int type=0;
    public DDMenuAdapter(Context context, ArrayList<T> beans,int type) {
        super(context, beans);
        this.type=type;
    }
    /**
     * Only stores the index; rows reflect it when the list next rebuilds them.
     */
    public void setSelectitem(int position) {
        selectItem = position;
    }

    @Override
    protected View getExView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.layout_type, parent, false);
        }
        TextView item_name = ViewHolder.get(convertView, R.id.name);
        ImageView img = ViewHolder.get(convertView, R.id.img);
        if (beans.get(position) instanceof MainTypeBean){
            MainTypeBean mainTypeBean = (MainTypeBean) beans.get(position);
            item_name.setText(mainTypeBean.class_cn_name);
        }else {
            SortBean sortBean = (SortBean) beans.get(position);
            item_name.setText(sortBean.name);
            img.setImageResource(getResID(sortBean.sort_id));
        }

        if (type==0){
            img.setVisibility(View.GONE);
        }else {
            img.setVisibility(View.VISIBLE);
        }
        // Only the row at selectItem gets the selected state; it starts at 0, so the first row is
        // marked until setSelectitem is called.
        if (selectItem == position) {
            item_name.setSelected(true);
        } else {
            item_name.setSelected(false);
        }
        return convertView;
    }
    /**
     * Maps sort_id "1" to "4" onto drop_icon2 to drop_icon5; "0", null or any other value keeps
     * drop_icon1.
     */
    private  int getResID(String sort_id) {
        int resid=R.mipmap.drop_icon1;
        if ("0".equals(sort_id)) {

        }else if ("1".equals(sort_id)){
            resid= R.mipmap.drop_icon2;
        }else if ("2".equals(sort_id)){
            resid= R.mipmap.drop_icon3;
        }else if ("3".equals(sort_id)){
            resid= R.mipmap.drop_icon4;
        }else if ("4".equals(sort_id)){
            resid= R.mipmap.drop_icon5;
        }
        return resid;
    }
}
