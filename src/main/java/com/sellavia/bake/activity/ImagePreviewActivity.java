/*
 * Shows a full-screen pager over the ImageBean list passed as the serializable "imgs" extra,
 * starting at the int extra "index" (default 0), with an "n/total" counter. Each page is a new
 * ImageView that instantiateItem adds to the container and destroyItem removes. A tap on any image
 * closes the screen. The page count and the counter both read imgs, so the extra must be present.
 */
package com.sellavia.bake.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellavia.bake.R;
import com.sellavia.bake.bean.ImageBean;
import com.sellavia.bake.common.BaseActivity;
import com.sellavia.bake.utils.glidemoudle.ImageLoaderFactory;

import java.util.ArrayList;
import java.util.Locale;

/**
 * 图片预览（imgs 图片列表，index 初始位置），点击关闭
 */
public class ImagePreviewActivity extends BaseActivity {

    private ArrayList<ImageBean> imgs;
    private TextView tv_index;

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_imagepreview);
        imgs = (ArrayList<ImageBean>) getIntent().getSerializableExtra("imgs");
        int index = getIntFromBundle("index", 0);

        tv_index = (TextView) findViewById(R.id.tv_index);
        ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                // imgs comes straight from the extra; a missing list makes this call throw.
                return imgs.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView imageView = new ImageView(ctx);
                ImageBean bean = imgs.get(position);
                // A non-empty url takes priority; otherwise urlobj is loaded, with the gray
                // rectangle as placeholder.
                if (!TextUtils.isEmpty(bean.url)) {
                    ImageLoaderFactory.displayImage(ctx, bean.url, imageView);
                } else {
                    ImageLoaderFactory.displayImagePlace(ctx, bean.urlobj, imageView, R.drawable.default_rectgraybg);
                }
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
                // The returned view is the page key: isViewFromObject matches it by identity, and
                // destroyItem removes it again.
                container.addView(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndex(position);
            }
        });
        // Jumps to the start page without animation. ViewPager fires onPageSelected only when the
        // page actually changes, so with index 0 no callback comes; the counter is therefore set
        // directly.
        viewPager.setCurrentItem(index, false);
        showIndex(index);
    }

    private void showIndex(int position) {
        // Positions are zero-based and shown one-based: position 2 of 5 images shows "3/5".
        tv_index.setText(String.format(Locale.CHINA, "%d/%d", position + 1, imgs.size()));
    }
}
