/*
 * Lets the user rate and review a shop for one order, attach photos, and upload everything in one
 * multipart request. member_id, company_name and order_id come from the launching bundle. mImages
 * backs the photo grid and ends with a placeholder item acting as the add button while fewer than
 * four photos are held. Tapping the placeholder opens the image picker, tapping a photo opens the
 * preview with delete, and onActivityResult rebuilds the list from either screen's result. submit
 * compresses each real photo, posts the rating, text and files, and shows upload progress in a
 * HUD.
 */
package com.sellavia.bake.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bigkoo.svprogresshud.SVProgressHUD;
import com.fuzzproductions.ratingbar.RatingBar;
import com.sellavia.bake.App;
import com.sellavia.bake.R;
import com.sellavia.bake.cellview.GridSelectItem;
import com.sellavia.bake.common.BaseActivity;
import com.sellavia.bake.dataresult.BaseData;
import com.sellavia.bake.dataresult.BaseDataUtil;
import com.sellavia.bake.listener.OnItemClickListener;
import com.sellavia.bake.net.HttpUtils;
import com.sellavia.bake.utils.KeyboardUtils;
import com.sellavia.bake.utils.ToastUtils;
import com.sellavia.bake.view.MyGridView;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.lzy.imagepicker.ui.ImagePreviewDelActivity;
import com.lzy.okgo.callback.StringCallback;
import com.nanchen.compresshelper.CompressHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import kale.adapter.CommonAdapter;
import kale.adapter.item.AdapterItem;

import okhttp3.Call;
import okhttp3.Response;

public class EvaluateShopActivity extends BaseActivity implements View.OnClickListener {
    private TextView shopnameTV;
    private MyGridView mygridview;
    private RatingBar rating_bar;
    private EditText et_content;
    private String member_id;
    private String company_name;
    private String order_id;

    private CommonAdapter mAdapter;
    /**
     * Holds the picked photos plus, while fewer than four are held, a trailing placeholder whose
     * size is IMAGE_ITEM_ADD.
     */
    private ArrayList<ImageItem> mImages;//选择图片
    /**
     * A marker value for ImageItem.size that flags the add-photo placeholder; no real file has a
     * negative size.
     */
    public static final int IMAGE_ITEM_ADD = -1;
    public static final int REQUEST_CODE_SELECT = 100;
    public static final int REQUEST_CODE_PREVIEW = 101;

    /**
     * Separate from the BaseActivity loading view and used only for upload progress.
     */
    protected SVProgressHUD mProgressHUD = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_evaluateshop);
        member_id = getIntentFromBundle("member_id");
        company_name = getIntentFromBundle("company_name");
        order_id = getIntentFromBundle("order_id");
        initView();
    }

    private void initView() {
        setBack();
        setTopTitle(getString(R.string.evaluate_str));
        shopnameTV = (TextView) findViewById(R.id.shopnameTV);
        mygridview = (MyGridView) findViewById(R.id.mygridview);
        this.rating_bar = (RatingBar) findViewById(R.id.rating_bar);
        et_content = (EditText) findViewById(R.id.et_content);
        findViewById(R.id.btn_login).setOnClickListener(this);
        mProgressHUD = new SVProgressHUD(ctx);
        mImages = new ArrayList<ImageItem>();
        addSelectIcon();
        // Uses a single item type, so every cell is a GridSelectItem whose click reports the
        // tapped item and its position.
        mAdapter = new CommonAdapter<ImageItem>(mImages, 1) {
            @Override
            @NonNull
            public AdapterItem createItem(Object o) {
                return new GridSelectItem(ctx).setOnItemClickListener(new OnItemClickListener<ImageItem>() {
                    @Override
                    public void onItemClick(int clickType, int currentPosition, ImageItem data) {
                        if (data.size == IMAGE_ITEM_ADD) {//点击加号
                            // The limit counts the placeholder: with two photos the list has three
                            // items, so 5 - 3 allows two more picks.
                            ImagePicker.getInstance().setSelectLimit(5 - mImages.size());
                            ImagePicker.getInstance().setMultiMode(true);
                            Intent intent1 = new Intent(ctx, ImageGridActivity.class);
                            startActivityForResult(intent1, REQUEST_CODE_SELECT);
                        } else {//点击图片
                            Intent intentPreview = new Intent(ctx, ImagePreviewDelActivity.class);
                            // The placeholder is removed before the list goes to the preview, so
                            // preview positions refer to real photos only.
                            if (mImages.get(mImages.size() - 1).size == IMAGE_ITEM_ADD) {
                                intentPreview.putExtra(ImagePicker.EXTRA_IMAGE_ITEMS, new ArrayList<ImageItem>(mImages.subList(0, mImages.size() - 1)));
                            } else {
                                intentPreview.putExtra(ImagePicker.EXTRA_IMAGE_ITEMS, mImages);
                            }
                            intentPreview.putExtra(ImagePicker.EXTRA_SELECTED_IMAGE_POSITION, currentPosition);
                            intentPreview.putExtra("extra_from_items", true);
                            startActivityForResult(intentPreview, REQUEST_CODE_PREVIEW);
                        }

                    }
                });
            }
        };
        mygridview.setAdapter(mAdapter);
        shopnameTV.setText(company_name);
    }


    private void addSelectIcon() {
        ImageItem addImg = new ImageItem();
        // height carries the drawable id of the add icon rather than a pixel height; setting size
        // to -1 is what marks the item.
        addImg.size = IMAGE_ITEM_ADD;
        addImg.height = R.mipmap.icon_takphoto;
        mImages.add(addImg);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login:
                //提交信息
                submit();
                break;
        }

    }

    private void submit() {
        KeyboardUtils.hideSoftInput(ctx);
        Map<String, String> params = new HashMap<>();
        params.put("user_id", App.getInstance().getUserBean().id);
        params.put("member_id", member_id);
        params.put("order_id", order_id);
        params.put("content", et_content.getText().toString());
        // getRating returns a float, so four stars are sent as "4.0".
        params.put("star_num", rating_bar.getRating() + "");
        // Every item that is not the placeholder is compressed to a new file before upload. The
        // content text is not checked and may be empty.
        ArrayList<File> files = new ArrayList<>();
        for (int i = 0; i < mImages.size(); i++) {
            if (mImages.get(i).size != IMAGE_ITEM_ADD) {
                files.add(CompressHelper.getDefault(this).compressToFile(new File(mImages.get(i).path)));
            }
        }
        // All files share the multipart field name "file[]"; with no photos the list is empty.
        HttpUtils.uploadFileForOkGo(ctx, ctx, "https://api.example/Home/Order/comments", params, "file[]", files, new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                try {
                    BaseData baseData = BaseDataUtil.getDataNull(s);
                    if (baseData.status == 1) {
                        ToastUtils.show(ctx, "评价成功");
                        postDelayFinish(500);
                    } else {
                        ToastUtils.show(ctx, baseData.msg);
                    }
                } catch (Exception e) {
                    ToastUtils.show(ctx, getString(R.string.app_str7));
                    e.printStackTrace();
                }
            }

            @Override
            public void upProgress(long currentSize, long totalSize, float progress, long networkSpeed) {
                super.upProgress(currentSize, totalSize, progress, networkSpeed);
                // progress runs from 0 to 1, so 0.4567 is shown as "进度 45.67", and the next line
                // appends the percent sign.
                String p = String.format(Locale.CHINA, "进度 %.2f", (100 * progress));
                mProgressHUD.showWithProgress(p + "%", SVProgressHUD.SVProgressHUDMaskType.Black);
            }

            @Override
            public void onAfter(String s, Exception e) {
                super.onAfter(s, e);
                // onAfter runs on both success and failure, so the HUD is dismissed either way.
                mProgressHUD.dismiss();
            }
        });
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == ImagePicker.RESULT_CODE_ITEMS) {
            //添加图片返回
            if (data != null && requestCode == REQUEST_CODE_SELECT) {
                ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);
                if (images != null) {
                    // Removes the trailing placeholder before adding the new picks, so the
                    // placeholder can be added back at the end.
                    mImages.remove(mImages.size() - 1);
                    mImages.addAll(images);
                    // For example, one photo plus two picked gives three items, so the placeholder
                    // returns; at four or more it is left off.
                    if (mImages.size() < 4)
                        addSelectIcon();
                    mAdapter.setData(mImages);
                    mAdapter.notifyDataSetChanged();
                }
            }
        } else if (resultCode == ImagePicker.RESULT_CODE_BACK) {
            //预览图片返回
            if (data != null && requestCode == REQUEST_CODE_PREVIEW) {
                ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_IMAGE_ITEMS);
                if (images != null) {
                    // The preview returns the photos that remain, so the list is rebuilt from that
                    // result rather than edited in place.
                    mImages.clear();
                    mImages.addAll(images);
                    if (mImages.size() < 4)
                        addSelectIcon();
                    mAdapter.setData(mImages);
                    mAdapter.notifyDataSetChanged();
                }
            }
        }
    }
}
