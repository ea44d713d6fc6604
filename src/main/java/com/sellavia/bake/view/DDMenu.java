/*
 * Screen-wide dropdown popup that lists items of type T through DDMenuAdapter and keeps a
 * TextView's selected state in step with its visibility. The constructor inflates the layout once
 * and gives the adapter a list that changeData later refills in place, together with the
 * highlighted row. Tapping a row dismisses the popup before the listener receives the position and
 * item. Touches on empty areas of the popup also dismiss it.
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
import android.widget.TextView;

import com.sellavia.bake.R;
import com.sellavia.bake.adapter.DDMenuAdapter;
import com.sellavia.bake.utils.DensityUtils;

import java.util.ArrayList;

/**
 * 下拉框
 */
public class DDMenu<T> extends FixedPopupWindow {

    private Context mContext;
    private OnPopupWindowClickListener listener;
    private DDMenuAdapter adapter;
    private ArrayList<T> list = null;
    private int width = 0;
    private int type = 0;

    private TextView dropTV = null;

    /**
     * _context must be an Activity because initView casts it to measure the screen width. type is
     * only passed on to DDMenuAdapter.
     */
    public DDMenu(Context _context, TextView tv, int type) {
        super(_context);
        mContext = _context;
        dropTV = tv;
        this.type = type;
        initView();
    }


    /**
     * 加载布局
     */
    private void initView() {
        View popupView = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.ui_ddmenu, null);
        this.setContentView(popupView);
        this.setWidth(DensityUtils.getScreenWidth((Activity) mContext));
        // Matching the parent height makes the popup cover the area under the anchor, so empty
        // touches land on its root view.
        this.setHeight(ActionBar.LayoutParams.MATCH_PARENT); // 设置弹出窗体的高
        this.setAnimationStyle(R.style.popupwindow_animation);
        this.setFocusable(true);
        // On older Android versions a PopupWindow only dismisses on outside touches when it has a
        // non-null background, so the empty drawable pairs with setOutsideTouchable.
        this.setBackgroundDrawable(new BitmapDrawable());
        this.setOutsideTouchable(true);

        ListView listView = (ListView) popupView.findViewById(R.id.ddmenu_listview);

        list = new ArrayList<T>();
        adapter = new DDMenuAdapter(mContext, list, type);

        listView.setAdapter(adapter);

        // listview以外区域
        popupView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {

                // The listener is on the inflated root, so v is that root. Touches consumed by
                // list rows never get here, while touches on empty space do and close the popup.
                // Returning false lets the event keep propagating.
                if (v.getId() != R.id.ddmenu_listview) {
                    dismiss();
                }
                return false;
            }
        });

        // listview单击事件处理
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // dismiss runs first, so dropTV is already deselected when the listener fires.
                dismiss();
                if (listener != null) {
                    // The item is fetched with the row id narrowed to int, not with position.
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
        super.dismiss();
        // Every close path, including outside touches and row taps, goes through here, so the
        // TextView is always deselected on close.
        dropTV.setSelected(false);
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff) {
        super.showAsDropDown(anchor, xoff, yoff);
        // Only this three-argument overload marks dropTV as selected.
        dropTV.setSelected(true);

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
     * 改变数据源
     *
     * @param mList      数据源
     * @param selsetItem 选中项
     */
    public void changeData(ArrayList<T> mList, int selsetItem) {
        // The adapter keeps a reference to list, so it is cleared and refilled rather than
        // replaced. Later changes to mList are not seen. A null mList throws after list is already
        // empty.
        list.clear();
        list.addAll(mList);
        // The selected index is set before the data so that notifyDataSetChanged redraws with
        // both.
        adapter.setSelectitem(selsetItem);
        adapter.setData(list);
        adapter.notifyDataSetChanged();
    }

}
