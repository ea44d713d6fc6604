/*
 * Screen-wide dropdown popup listing items of type T through CartAdapter. It is built once in the
 * constructor and refilled with changeData. It works like DDMenu, with no animation style, no
 * linked TextView and no selected-row index. Tapping a row dismisses the popup and then passes the
 * position and item to the optional listener.
 */
package com.sellavia.bake.view;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.sellavia.bake.R;
import com.sellavia.bake.adapter.CartAdapter;
import com.sellavia.bake.utils.DensityUtils;

import java.util.ArrayList;

/**
 * 下拉框
 */
public class DDMenuCart<T> extends FixedPopupWindow {

    private Context mContext;
    private OnPopupWindowClickListener listener;
    private CartAdapter adapter;
    private ArrayList<T> list = null;
    private int width = 0;

    /**
     * _context must be an Activity, since initView casts it to read the screen width.
     */
    public DDMenuCart(Context _context) {
        super(_context);
        mContext = _context;
        initView();
    }

    private void initView() {
        View popupView = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.ui_ddmenucart, null);
        this.setContentView(popupView);
        this.setWidth(DensityUtils.getScreenWidth((Activity) mContext));
        this.setHeight(ActionBar.LayoutParams.MATCH_PARENT); // 设置弹出窗体的高
        this.setFocusable(true);
        // The empty background drawable lets setOutsideTouchable dismiss the popup on older
        // Android versions.
        this.setBackgroundDrawable(new BitmapDrawable());
        this.setOutsideTouchable(true);

        ListView listView = (ListView) popupView.findViewById(R.id.ddmenu_listview);

        list = new ArrayList<T>();
        // The adapter gets the same list instance that changeData later refills in place.
        adapter = new CartAdapter(mContext, list);

        listView.setAdapter(adapter);

        // listview以外区域
        popupView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {

                // v is the popup root. Only touches that no list row consumed reach it, and they
                // close the popup.
                if (v.getId() != R.id.ddmenu_listview) {
                    dismiss();
                }
                return false;
            }
        });

        // listview单击事件处理
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dismiss();
                if (listener != null) {
                    // The item comes from adapter.getItem with the row id narrowed to int. Nothing
                    // is reported when no listener is set.
                    listener.onPopupWindowItemClick(position, (T) adapter.getItem((int) id));
                }
            }
        });
    }

    public interface OnPopupWindowClickListener<T> {
        void onPopupWindowItemClick(int position, T dto);
    }

    @Override
    public void dismiss() {
        // Adds nothing to the base dismiss.
        super.dismiss();
    }

    /**
     * 设置监听
     *
     * @param listener
     */
    public void setOnPopupWindowClickListener(OnPopupWindowClickListener listener) {
        this.listener = listener;
    }

    /**
     * Copies mList into the shared list, so later changes to mList are not shown until the next
     * call.
     */
    public void changeData(ArrayList<T> mList) {
        list.clear();
        list.addAll(mList);
        adapter.setData(list);
        adapter.notifyDataSetChanged();
    }
}
