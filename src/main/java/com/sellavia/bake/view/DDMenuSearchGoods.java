/*
 * Screen-wide dropdown popup that shows search results of type T through DDMenuSearchGoodsAdapter,
 * using its own image layout. The constructor builds the view, list and adapter once, and
 * changeData refills that list in place. Tapping a row closes the popup and then reports the
 * position and item to the optional listener. Touches that reach the empty root also close it.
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
import com.sellavia.bake.adapter.DDMenuSearchGoodsAdapter;
import com.sellavia.bake.utils.DensityUtils;

import java.util.ArrayList;

/**
 * 有图的下拉框
 */
public class DDMenuSearchGoods<T> extends FixedPopupWindow {

    private Context mContext;
    private OnPopupWindowClickListener listener;
    private DDMenuSearchGoodsAdapter adapter;
    private ArrayList<T> list = null;
    private int width = 0;

    /**
     * Dropdown with images. _context must be an Activity because of the width cast in initView.
     */
    public DDMenuSearchGoods(Context _context) {
        super(_context);
        mContext = _context;
        initView();
    }

    private void initView() {
        View popupView = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.ui_ddmenusearchgoods, null);
        this.setContentView(popupView);
        this.setWidth(DensityUtils.getScreenWidth((Activity) mContext));
        this.setHeight(ActionBar.LayoutParams.MATCH_PARENT); // 设置弹出窗体的高
        // Uses the same enter and exit animation style as DDMenu.
        this.setAnimationStyle(R.style.popupwindow_animation);
        this.setFocusable(true);
        // Needed alongside setOutsideTouchable so outside touches dismiss the popup on older
        // Android versions.
        this.setBackgroundDrawable(new BitmapDrawable());
        this.setOutsideTouchable(true);

        ListView listView = (ListView) popupView.findViewById(R.id.ddmenu_listview);

        list = new ArrayList<T>();
        adapter = new DDMenuSearchGoodsAdapter(mContext, list);

        listView.setAdapter(adapter);

        // listview以外区域
        popupView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {

                // The listener is on the root view, so only touches no row consumed arrive here
                // and close the popup. Returning false lets the event continue.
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
                    // The item is looked up by the row id narrowed to int. The popup is already
                    // closed when the listener runs.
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
        // Only delegates to the base class.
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
     * The adapter holds list itself, so it is refilled instead of replaced. The contents of mList
     * are copied and a null mList throws.
     */
    public void changeData(ArrayList<T> mList) {
        list.clear();
        list.addAll(mList);
        adapter.setData(list);
        adapter.notifyDataSetChanged();
    }

}
