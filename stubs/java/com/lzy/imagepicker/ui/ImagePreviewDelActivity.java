/**
 * Stand-in for the ImagePicker library's ImagePreviewDelActivity (not served by any registry): pages through
 * "extra_image_items" from "selected_image_position"; 删除 removes the current image. On leaving it returns
 * RESULT_CODE_BACK with "extra_image_items" = the remaining list.
 */
package com.lzy.imagepicker.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;

import java.util.ArrayList;

/**
 * Builds its views in code and deletes at once, unlike the library's activity, which uses its own
 * layouts and first asks in a dialog before deleting; here the remaining list is set as the result
 * inside finish, so it is returned however the screen closes, including when the last image is
 * deleted.
 */
public class ImagePreviewDelActivity extends Activity {
    private ArrayList<ImageItem> items;
    private ViewPager pager;
    private TextView title;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        items = (ArrayList<ImageItem>) getIntent().getSerializableExtra(ImagePicker.EXTRA_IMAGE_ITEMS);
        final DisplayMetrics dm = getResources().getDisplayMetrics();
        pager = new ViewPager(this);
        pager.setBackgroundColor(Color.BLACK);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return items.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView iv = new ImageView(ImagePreviewDelActivity.this);
                ImagePicker.getInstance().getImageLoader().displayImage(ImagePreviewDelActivity.this,
                        items.get(position).path, iv, dm.widthPixels, dm.heightPixels);
                container.addView(iv);
                return iv;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            /** Pages are rebuilt after a delete. */
            @Override
            public int getItemPosition(Object object) {
                return POSITION_NONE;
            }
        });
        pager.setCurrentItem(getIntent().getIntExtra(ImagePicker.EXTRA_SELECTED_IMAGE_POSITION, 0));
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showTitle();
            }
        });
        title = ImageGridActivity.label(this, "");
        TextView delete = ImageGridActivity.label(this, "删除");
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                items.remove(pager.getCurrentItem());
                if (items.isEmpty()) {
                    finish();
                } else {
                    pager.getAdapter().notifyDataSetChanged();
                    showTitle();
                }
            }
        });
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(ImageGridActivity.bar(this, title, delete));
        root.addView(pager, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
        showTitle();
    }

    private void showTitle() {
        title.setText((pager.getCurrentItem() + 1) + "/" + items.size());
    }

    @Override
    public void finish() {
        setResult(ImagePicker.RESULT_CODE_BACK, new Intent().putExtra(ImagePicker.EXTRA_IMAGE_ITEMS, items));
        super.finish();
    }
}
