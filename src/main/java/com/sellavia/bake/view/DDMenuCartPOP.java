/*
 * Cart popup built on FlycoDialog's BasePopup. onCreatePopupView inflates the layout and finds the
 * list, the delete-all row and the checkout button. setUiBeforShow, which needs those views,
 * creates a CartAdapter over the list given to the constructor and wires both buttons to the
 * listener. Each button reports an action code as position and a null item.
 */
package com.sellavia.bake.view;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.flyco.dialog.widget.popup.base.BasePopup;
import com.sellavia.bake.R;
import com.sellavia.bake.adapter.CartAdapter;
import com.sellavia.bake.dataresult.ShopData;

import java.util.ArrayList;

/**
 * 下拉框
 */
public class DDMenuCartPOP extends BasePopup<DDMenuCartPOP> {

    private CartAdapter adapter;
    /**
     * The initial empty list is replaced by the constructor argument.
     */
    private ArrayList<ShopData.GoodsBean.GoodsListBean> list = new ArrayList<ShopData.GoodsBean.GoodsListBean>();
    private OnMenuCartClickListener listener;
    private ListView listView;
    private LinearLayout delall;
    private TextView goTOCheckOut;

    public DDMenuCartPOP(Context _context, ArrayList<ShopData.GoodsBean.GoodsListBean> mList, OnMenuCartClickListener listener) {
        super(_context);
        // Kept by reference, so changes the caller makes to mList are seen when the adapter is
        // next built.
        this.list = mList;
        this.listener = listener;
    }

    @Override
    public View onCreatePopupView() {
        View inflate = View.inflate(mContext, R.layout.ui_ddmenucart, null);
        listView = (ListView) inflate.findViewById(R.id.ddmenu_listview);
        delall = (LinearLayout) inflate.findViewById(R.id.delall);
        goTOCheckOut = (TextView) inflate.findViewById(R.id.goTOCheckOut);
        return inflate;
    }


    /**
     * Does nothing until setUiBeforShow has created the adapter. It swaps the adapter's data but
     * not the list field, so a later setUiBeforShow goes back to the constructor's list.
     */
    public void notifyDataSetChanged(ArrayList<ShopData.GoodsBean.GoodsListBean> mList) {
        if (adapter != null) {
            adapter.setData(mList);
            adapter.notifyDataSetChanged();
        }
    }


    @Override
    public void setUiBeforShow() {

        // A new adapter is created on every call, dropping any data set earlier through
        // notifyDataSetChanged.
        adapter = new CartAdapter(mContext, list);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        delall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Code 1 means the delete-all row was tapped.
                    listener.onMenuCartItemClick(1, null);
                }
            }
        });
        goTOCheckOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Code 0 means the checkout button was tapped.
                    listener.onMenuCartItemClick(0, null);
                }
            }
        });
    }


    public interface OnMenuCartClickListener<T> {
        void onMenuCartItemClick(int position, ShopData.GoodsBean.GoodsListBean dto);
    }

}
