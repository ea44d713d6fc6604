/*
 * Shows a shop's phone number, description, address and two image grids, taking all the data from
 * the member info held by the host ShopActivity. initData finds the views, sets this fragment as
 * click listener and calls updateUI, which fills them only when that info is non-null. Tapping the
 * address opens a web page built from the shop's coordinates, tapping the phone opens the dialer,
 * and the report row opens feedback after a login check; each action first checks that the info
 * was loaded.
 */
package com.sellavia.bake.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sellavia.bake.App;
import com.sellavia.bake.R;
import com.sellavia.bake.activity.FeedBackActivity;
import com.sellavia.bake.activity.ImagePreviewActivity;
import com.sellavia.bake.activity.ShopActivity;
import com.sellavia.bake.activity.WebActivity;
import com.sellavia.bake.bean.ImageBean;
import com.sellavia.bake.cellview.GridImgItem;
import com.sellavia.bake.common.LazyBaseFragment;
import com.sellavia.bake.dataresult.ShopData;
import com.sellavia.bake.listener.OnImgClickListener;
import com.sellavia.bake.utils.IntentUtil;
import com.sellavia.bake.utils.ToastUtils;
import com.sellavia.bake.view.CustomTextView;
import com.sellavia.bake.view.MyGridView;

import java.util.ArrayList;

import kale.adapter.CommonAdapter;
import kale.adapter.item.AdapterItem;

/**
 * 店铺首页--店铺详情
 */
public class Shop_Detail extends LazyBaseFragment implements View.OnClickListener {
    private CustomTextView ll1_call, ll2_address;
    private MyGridView mygridview,mygridview2;
    private TextView tv_content;
    /**
     * Copied from the host activity in updateUI; onClick tests it for null, so taps before data
     * arrives do nothing.
     */
    private ShopData.MemberInfoBean mMemberInfoBean = null;

    public Shop_Detail() {

    }

    /**
     * 获取实例
     */
    public static Shop_Detail newInstance() {
        // The arguments bundle stays empty because the shop data comes from the activity rather
        // than from arguments.
        Shop_Detail fragment = new Shop_Detail();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fg_shop_detail, container, false);
    }

    @Override
    protected void initData() {
        ll1_call = (CustomTextView) getView().findViewById(R.id.ll1_call);
        ll2_address = (CustomTextView) getView().findViewById(R.id.ll2_address);
        mygridview = (MyGridView) getView().findViewById(R.id.mygridview);
        mygridview2 = (MyGridView) getView().findViewById(R.id.mygridview2);
        tv_content = (TextView) getView().findViewById(R.id.tv_content);
        ll2_address.setOnClickListener(this);
        ll1_call.setOnClickListener(this);
        getView().findViewById(R.id.item_jubao).setOnClickListener(this);
        // Called last, after every view has been found, since updateUI writes into those fields.
        updateUI();
    }

    private void updateUI() {
        // The cast means this fragment must be hosted by ShopActivity.
        mMemberInfoBean = ((ShopActivity) getActivity()).mMemberInfoBean;
        if (mMemberInfoBean != null) {
            //电话
            ll1_call.setLeftTv(mMemberInfoBean.tel, "");
            tv_content.setText(mMemberInfoBean.features);
            //地址
            ll2_address.setLeftTv(mMemberInfoBean.province + mMemberInfoBean.city +
                    mMemberInfoBean.area + mMemberInfoBean.address, "");
            final ArrayList<ImageBean> mBeans1 = new ArrayList<>();
            final ArrayList<ImageBean> mBeans2 = new ArrayList<>();
            // shop_img is a semicolon-separated list; empty pieces are skipped, so "a.jpg;;b.jpg"
            // splits into three parts but yields two images.
            String[] imgstr1 = mMemberInfoBean.shop_img.split(";");
            for (int i = 0; i < imgstr1.length; i++) {
                if (!imgstr1[i].isEmpty()){
                    mBeans1.add(new ImageBean(imgstr1[i]));
                }
            }
            CommonAdapter<ImageBean> mAdapter1 = new CommonAdapter<ImageBean>(mBeans1, 1) {
                @NonNull
                @Override
                public AdapterItem createItem(Object type) {
                    // A tap opens the preview with the whole image list and the tapped index, so
                    // the preview starts at that picture.
                    return new GridImgItem(ctx).setOnImgClickListener(new OnImgClickListener() {
                        @Override
                        public void onImgClick(View v, int currentP) {
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("imgs", mBeans1);
                            bundle.putInt("index", currentP);
                            IntentUtil.startActivityNoAnim(ctx, ImagePreviewActivity.class, bundle);
                        }
                    });
                }
            };
            mygridview.setAdapter(mAdapter1);
            // cert_img uses the same semicolon format and empty-piece filtering as shop_img,
            // feeding the second grid.
            String[] imgstr2 = mMemberInfoBean.cert_img.split(";");
            for (int i = 0; i < imgstr2.length; i++) {
                if (!imgstr2[i].isEmpty()){
                    mBeans2.add(new ImageBean(imgstr2[i]));
                }
            }
            CommonAdapter<ImageBean> mAdapter2 = new CommonAdapter<ImageBean>(mBeans2, 1) {
                @NonNull
                @Override
                public AdapterItem createItem(Object type) {
                    return new GridImgItem(ctx).setOnImgClickListener(new OnImgClickListener() {
                        @Override
                        public void onImgClick(View v, int currentP) {
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("imgs", mBeans2);
                            bundle.putInt("index", currentP);
                            IntentUtil.startActivityNoAnim(ctx, ImagePreviewActivity.class, bundle);
                        }
                    });
                }
            };
            mygridview2.setAdapter(mAdapter2);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll2_address:
                //地址
                if (mMemberInfoBean != null) {
                    // Both coordinates must be non-empty and not the string "0"; a shop with lat
                    // "0", for example, gets the failure toast instead of the map page.
                    if (!mMemberInfoBean.lat.isEmpty() && !"0".equals(mMemberInfoBean.lat)
                            && !mMemberInfoBean.lng.isEmpty() && !"0".equals(mMemberInfoBean.lng)) {
                        Bundle bundle = new Bundle();
                        bundle.putString("title", "地址");
                        // The format string receives longitude first and latitude second.
                        bundle.putString("url", String.format(getString(R.string.app_str8), mMemberInfoBean.lng, mMemberInfoBean.lat));
                        IntentUtil.startActivity(ctx, WebActivity.class, bundle);
                    } else {
                        ToastUtils.show(ctx, "经纬度获取失败");
                    }
                }
                break;
            case R.id.ll1_call:
                //电话
                if (mMemberInfoBean != null && !TextUtils.isEmpty(mMemberInfoBean.tel)) {
                    // ACTION_DIAL opens the dialer with the number filled in and places no call.
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    Uri data = Uri.parse("tel:" + mMemberInfoBean.tel);
                    intent.setData(data);
                    startActivity(intent);
                }
                break;
            case R.id.item_jubao:
                // Feedback opens only when isLoadAndGo returns false; when it returns true nothing
                // more happens here.
                if (mMemberInfoBean != null && !App.getInstance().isLoadAndGo(ctx)) {
                    Bundle bundle = new Bundle();
                    bundle.putString("member_id", mMemberInfoBean.member_id);
                    IntentUtil.startActivity(getActivity(), FeedBackActivity.class, bundle);
                }
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
