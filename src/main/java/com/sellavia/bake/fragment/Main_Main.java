/*
 * Home screen fragment. findViewId binds the views and registers with RxBus, and it must run
 * before init, which uses those views. init then starts a refresh that posts to the home endpoint
 * through HttpUtils after 500 ms. Cached and network replies both go through update, which parses
 * a MainData, refills the banner from the ads and fills three recommendation tiles; only network
 * replies show error toasts. An RxBus code-19 event updates the location text, and tile clicks
 * open list, search or contact screens, most of them gated by App.showDialogLogin.
 */
package com.sellavia.bake.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellavia.bake.App;
import com.sellavia.bake.MainActivity;
import com.sellavia.bake.R;
import com.sellavia.bake.activity.ContactUsActivity;
import com.sellavia.bake.activity.ProductListMainActivity;
import com.sellavia.bake.activity.SearchActivity;
import com.sellavia.bake.activity.ShopListActivity;
import com.sellavia.bake.bean.ImageBean;
import com.sellavia.bake.common.BaseFragment;
import com.sellavia.bake.dataresult.BaseData;
import com.sellavia.bake.dataresult.BaseDataUtil;
import com.sellavia.bake.dataresult.MainData;
import com.sellavia.bake.net.HttpUtils;
import com.sellavia.bake.utils.IntentUtil;
import com.sellavia.bake.utils.ToastUtils;
import com.sellavia.bake.utils.glidemoudle.GlideImageLoader;
import com.sellavia.bake.utils.glidemoudle.ImageLoaderFactory;
import com.lzy.okgo.callback.StringCallback;
import com.wzgiceman.rxbuslibrary.rxbus.RxBus;
import com.wzgiceman.rxbuslibrary.rxbus.Subscribe;
import com.wzgiceman.rxbuslibrary.rxbus.ThreadMode;
import com.youth.banner.Banner;
import com.youth.banner.BannerConfig;

import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Response;

public class Main_Main extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener ,View.OnClickListener{

    /**
     * Passed to HttpUtils as the request tag.
     */
    public static final String TAG= Main_Main.class.getSimpleName();
    public static Main_Main newInstance(){
        return new Main_Main();
    }
    /**
     * Banner images, rebuilt from MainData.ad on each successful update.
     */
    private ArrayList<ImageBean> mImages;
    private Banner mBanner;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * The hot, new and day views (datTitle, daySubTitle, dayImg) show MainData.img entries 0, 1
     * and 2.
     */
    private TextView tb_ctv,hotTitle,hotSubTitle,newTitle,newSubTitle,datTitle,daySubTitle;
    private ImageView hotImg,newImg,dayImg;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fg_main,container,false);
    }

    @Override
    protected void findViewId() {
        // Matched by unRegister in onDestroy; without this registration the code-19 address events
        // never reach event().
        RxBus.getDefault().register(this);
        mBanner = (Banner) getView().findViewById(R.id.banner);
        mSwipeRefreshLayout = (SwipeRefreshLayout) getView().findViewById(R.id.swipeRefreshLayout);
        tb_ctv = (TextView) getView().findViewById(R.id.tb_ctv);
        hotTitle = (TextView) getView().findViewById(R.id.hotTitle);
        hotSubTitle = (TextView) getView().findViewById(R.id.hotSubTitle);
        hotImg = (ImageView) getView().findViewById(R.id.hotImg);
        newTitle = (TextView) getView().findViewById(R.id.newTitle);
        newSubTitle = (TextView) getView().findViewById(R.id.newSubTitle);
        newImg = (ImageView) getView().findViewById(R.id.newImg);
        datTitle = (TextView) getView().findViewById(R.id.datTitle);
        daySubTitle = (TextView) getView().findViewById(R.id.daySubTitle);
        dayImg = (ImageView) getView().findViewById(R.id.dayImg);

        // ll_location gets this listener but has no case in onClick, so tapping it does nothing
        // here.
        getView().findViewById(R.id.ll_location).setOnClickListener(this);
        getView().findViewById(R.id.ll_hot).setOnClickListener(this);
        getView().findViewById(R.id.ll_search).setOnClickListener(this);
        getView().findViewById(R.id.ll1_item1).setOnClickListener(this);
        getView().findViewById(R.id.ll1_item2).setOnClickListener(this);
        getView().findViewById(R.id.ll1_item3).setOnClickListener(this);
        getView().findViewById(R.id.ll1_item4).setOnClickListener(this);
        getView().findViewById(R.id.ll1_item5).setOnClickListener(this);
        getView().findViewById(R.id.ll1_item6).setOnClickListener(this);
        getView().findViewById(R.id.ll1_item7).setOnClickListener(this);
        getView().findViewById(R.id.ll1_item8).setOnClickListener(this);
        getView().findViewById(R.id.ll4_new).setOnClickListener(this);
        getView().findViewById(R.id.ll5_day).setOnClickListener(this);

    }
    @Override
    public void onRefresh() {
        // The Handler is created on the calling thread, which is the main thread for both the pull
        // gesture and init, so addData runs there. The getActivity check skips the load if the
        // fragment was detached during the 500 ms.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getActivity() != null) addData();
            }
        },500);
    }
    /**
     * Delivered on the main thread for RxBus code 19. tb_ctv can still be null because
     * registration happens before it is bound.
     */
    @Subscribe(code = 19,threadMode = ThreadMode.MAIN)
    public void event(String address){
        System.out.println("------address-----"+address);
        if (tb_ctv!=null){
            tb_ctv.setText(address);
        }
    }

    @Override
    protected void init() {
        mSwipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(getActivity(),android.R.color.holo_blue_bright),
                ContextCompat.getColor(getActivity(),android.R.color.holo_green_light),
                ContextCompat.getColor(getActivity(),android.R.color.holo_orange_light),
                ContextCompat.getColor(getActivity(),android.R.color.holo_red_light));
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mImages = new ArrayList<>();
        mBanner.setImageLoader(new GlideImageLoader()).setIndicatorGravity(BannerConfig.RIGHT);
        mSwipeRefreshLayout.setProgressViewOffset(false, 0, 100);
        // Shows the spinner at once and starts loading; onAfter clears the spinner when the
        // request ends.
        mSwipeRefreshLayout.setRefreshing(true);
        onRefresh();
        // Assumes the host activity is MainActivity; the cast throws otherwise.
        tb_ctv.setText(((MainActivity)getActivity()).address);

    }

    @Override
    public void onClick(View v) {
        // One Bundle per click carries the extras; cases that start screens fill it only after
        // showDialogLogin returns false.
        Bundle b=new Bundle();
        switch (v.getId()){
            case R.id.ll_search:
                if(!App.getInstance().showDialogLogin(ctx)) {
                    IntentUtil.startActivity(getActivity(), SearchActivity.class);
                }
                break;
            case R.id.ll_hot:
                if(!App.getInstance().showDialogLogin(ctx)) {
                    // ll_hot and ll4_new both open ProductListMainActivity and differ only in
                    // title and type ("1" versus "2"). ll1_item1 and ll5_day likewise both open
                    // ShopListActivity, with shopType 0 versus 1.
                    b.putString("title","通货市场");
                    b.putString("type","1");
                    IntentUtil.startActivity(getActivity(), ProductListMainActivity.class, b);
                }
                break;
            case R.id.ll1_item1:{
                if(!App.getInstance().showDialogLogin(ctx)) {
                    b.putInt("shopType",0);
                    IntentUtil.startActivity(getActivity(), ShopListActivity.class, b);
                }
            }break;
            // Items 2 through 7 only show the app_str9 toast.
            case R.id.ll1_item2:{
                ToastUtils.show(ctx,getString(R.string.app_str9));
            }break;
            case R.id.ll1_item4:{
                ToastUtils.show(ctx,getString(R.string.app_str9));
            }break;
            case R.id.ll1_item3:{
                ToastUtils.show(ctx,getString(R.string.app_str9));
            }break;
            case R.id.ll4_new:{
                if(!App.getInstance().showDialogLogin(ctx)) {
                    b.putString("title","商家立减");
                    b.putString("type","2");
                    IntentUtil.startActivity(getActivity(), ProductListMainActivity.class,b);
                }
            }break;
            case R.id.ll5_day:{
                if(!App.getInstance().showDialogLogin(ctx)) {
                    b.putInt("shopType",1);
                    IntentUtil.startActivity(getActivity(), ShopListActivity.class,b);
                }
            }break;
            case R.id.ll1_item5:{
                ToastUtils.show(ctx,getString(R.string.app_str9));
            }break;
            case R.id.ll1_item6:{
                ToastUtils.show(ctx,getString(R.string.app_str9));
            }break;
            case R.id.ll1_item7:{
                ToastUtils.show(ctx,getString(R.string.app_str9));
            }break;
            case R.id.ll1_item8:{
                // The contact screen opens without the login check used by the other destinations.
                IntentUtil.startActivity(ctx, ContactUsActivity.class);
            }break;
        }
    }


    private void addData(){
        tb_ctv.setText(((MainActivity)getActivity()).address);
        // The callback can fire twice: onCacheSuccess with a stored reply and onSuccess with the
        // live one, and both go through update.
        HttpUtils.requestPostForOkGo(getActivity(), this, "https://bakery.example/Home/Index/index", TAG, null, new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                update(s,true);
            }

            // onAfter runs after success or error alike, so the spinner stops even when the
            // request fails.
            @Override
            public void onAfter( String s,  Exception e) {
                super.onAfter(s, e);
                mSwipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onCacheSuccess(String s, Call call) {
                super.onCacheSuccess(s, call);
                // Cached data updates the views silently; toasts are left to the network reply.
                update(s,false);
            }
        });
    }

    private void update(String s,boolean showToast){
        try {
            // getDataObject returns a raw BaseData, so the MainData type here is unchecked, and t
            // is null when info failed to parse.
            BaseData<MainData> bd= BaseDataUtil.getDataObject(s,MainData.class);
            // If status is 1 but t is null, the loop below throws and the catch shows the generic
            // toast.
            if (bd.status==1){

                // Cleared first so that ads from an earlier load are not kept alongside the new
                // ones.
                mImages.clear();
                for (MainData.AdBean ab:bd.t.ad) {
                    ImageBean ib=new ImageBean(ab.ad_img,ab.link);
                    mImages.add(ib);
                }
                mBanner.update(mImages);
                //三个推荐位：hot、new、day
                if (bd.t.img.size()==3){
                    hotTitle.setText(bd.t.img.get(0).title);
                    hotSubTitle.setText(bd.t.img.get(0).sub_title);
                    ImageLoaderFactory.displayImageW(ctx,bd.t.img.get(0).img,hotImg);
                    newTitle.setText(bd.t.img.get(1).title);
                    newSubTitle.setText(bd.t.img.get(1).sub_title);
                    ImageLoaderFactory.displayCircleImageW(ctx,bd.t.img.get(1).img,newImg);
                    datTitle.setText(bd.t.img.get(2).title);
                    daySubTitle.setText(bd.t.img.get(2).sub_title);
                    ImageLoaderFactory.displayCircleImageW(ctx,bd.t.img.get(2).img,dayImg);
                }
            }else {
                // A status other than 1 shows the server's msg, but only for network replies.
                if (showToast){
                    ToastUtils.show(ctx,bd.msg);
                }
            }
        } catch (Exception e) {
            // Parse or view failures show the generic app_str7 message, again only for network
            // replies.
            if (showToast){
                ToastUtils.show(ctx,getString(R.string.app_str7));
            }
            e.printStackTrace();
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in findViewId, so the bus stops delivering events to a
        // destroyed fragment.
        RxBus.getDefault().unRegister(this);
    }
}
