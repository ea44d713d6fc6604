/*
 * Shows one shop's page: a collapsing header with the shop's info, three tabbed fragments, a cart
 * bar with a badge, an in-shop search box and a follow toggle. Shop data comes from a POST request
 * and is spread to the fragments over RxBus. Cart data comes back over RxBus codes 85 and 2, which
 * drive the server add and remove calls and the cart bar. The activity registers with RxBus in
 * onCreate and unregisters in onDestroy, and company_id must be set before any request is built.
 * The cart popup, the settlement screen and the search dropdown all read the shared fields
 * mShopCartBean and mMemberInfoBean, which the bus events and the shop response fill in.
 */
package com.sellavia.bake.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flyco.animation.BounceEnter.BounceTopEnter;
import com.flyco.animation.FadeEnter.FadeEnter;
import com.flyco.animation.FadeExit.FadeExit;
import com.flyco.animation.SlideExit.SlideBottomExit;
import com.flyco.dialog.listener.OnBtnClickL;
import com.flyco.dialog.widget.NormalDialog;
import com.sellavia.bake.App;
import com.sellavia.bake.R;
import com.sellavia.bake.activity.pay.SettlementActivity;
import com.sellavia.bake.adapter.MyFragmentAdapter;
import com.sellavia.bake.bean.CartBean;
import com.sellavia.bake.bean.ProductBean;
import com.sellavia.bake.bean.ShopCartBean;
import com.sellavia.bake.common.BaseActivity;
import com.sellavia.bake.dataresult.BaseData;
import com.sellavia.bake.dataresult.BaseDataUtil;
import com.sellavia.bake.dataresult.ShopData;
import com.sellavia.bake.fragment.Shop_Detail;
import com.sellavia.bake.fragment.Shop_Evaluation;
import com.sellavia.bake.fragment.Shop_Goods;
import com.sellavia.bake.net.HttpUtils;
import com.sellavia.bake.utils.AnimationUtil;
import com.sellavia.bake.utils.IntentUtil;
import com.sellavia.bake.utils.KeyboardUtils;
import com.sellavia.bake.utils.StringUtils;
import com.sellavia.bake.utils.ToastUtils;
import com.sellavia.bake.utils.glidemoudle.ImageLoaderFactory;
import com.sellavia.bake.view.DDMenuCartPOP;
import com.sellavia.bake.view.DDMenuSearchGoods;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.BaseRequest;
import com.wzgiceman.rxbuslibrary.rxbus.RxBus;
import com.wzgiceman.rxbuslibrary.rxbus.Subscribe;
import com.wzgiceman.rxbuslibrary.rxbus.ThreadMode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import q.rorbin.badgeview.Badge;
import q.rorbin.badgeview.QBadgeView;

public class ShopActivity extends BaseActivity implements View.OnClickListener {
    private ImageView shop_logo, imageCart;
    /**
     * Right-hand toolbar icon; its click is routed to the tb_rightiv case in onClick to search or
     * collapse the header.
     */
    private ImageView topImg = null;
    private LinearLayout shopCartMain;
    private TextView noShopTV, tv_activity, tv_collect, goTOCheckOut, tv_shopname, tv_sendprice;
    private EditText tb_shopet;
    private LinearLayout ll_actlayout, ll_collect;
    private ImageView iv_headbg;//店铺图片
    private ProductBean productBean = null;//传进来的商品数据
    private ShopCartBean mShopCartBean = null;
    /**
     * Tracks whether the cart bar is on screen, so the slide-out animation plays only when leaving
     * the goods tab, not when moving between the other two tabs.
     */
    private boolean isShow = true;
    private AppBarLayout appBarLayout;
    public Badge mBadgeView;
    private DDMenuCartPOP mDDMenuCartPOP;
    private DDMenuSearchGoods mDDMenuSearchGoods;
    /**
     * Filled by updateData once shop data loads; the collect button and both checkout paths read
     * it.
     */
    public ShopData.MemberInfoBean mMemberInfoBean = null;
    /**
     * Stays 0 until shop data arrives; with 0, any non-empty cart enables checkout.
     */
    private float sendPrice;//起送金额
    /**
     * Shop id taken from the launching intent and sent as member_id with every request.
     */
    private String company_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop);
        // Registered before the views and pager are built, and unregistered in onDestroy so no bus
        // event reaches a destroyed activity.
        RxBus.getDefault().register(this);
        company_id = getIntentFromBundle("company_id");
        // Optional product chosen elsewhere; updateData re-posts it on code 21 after the shop data
        // is loaded.
        if (getIntent().hasExtra("productBean")) {
            productBean = (ProductBean) getIntent().getSerializableExtra("productBean");
        }
        initView();
        setupViewPager();
        setupCollapsingToolbar();
        setupAppBar();
        addDropListener();
    }

    /**
     * Each +/- tap on a goods item arrives here on code 85; isAdd picks the add or remove request.
     * Both send a fixed quantity of 1 and ignore the reply.
     */
    @Subscribe(code = 85, threadMode = ThreadMode.MAIN)
    public void event(ShopData.GoodsBean.GoodsListBean mGoodBean) {
        if (mGoodBean.isAdd) {
            addCart(mGoodBean);
        } else {
            delCart(mGoodBean);
        }
    }

    /**
     * Redraws the cart bar from the cart summary on code 2. Checkout is enabled only when payMoney
     * reaches sendPrice: with sendPrice 20 and payMoney 15, the button is disabled and shows the
     * minimum-order label with "20.0", the way String.format prints a float.
     */
    @Subscribe(code = 2, threadMode = ThreadMode.MAIN)
    public void event(ShopCartBean shopCartBean) {
        mBadgeView.setBadgeNumber(shopCartBean.buyNum);
        if (shopCartBean.buyNum > 0) {
            mShopCartBean = shopCartBean;
            imageCart.setSelected(true);
            noShopTV.setText(String.format("¥%s", StringUtils.formatPrice(shopCartBean.payMoney)));
            noShopTV.setSelected(true);
            goTOCheckOut.setSelected(shopCartBean.payMoney >= sendPrice);//没起送时使用这个
            goTOCheckOut.setEnabled(shopCartBean.payMoney >= sendPrice);
            if (shopCartBean.payMoney >= sendPrice) {
                goTOCheckOut.setText("去结算");
            } else {
                goTOCheckOut.setText(String.format("起送价¥%s", sendPrice));
            }
        } else {
            // An empty cart clears the shared cart, so the cart icon click does nothing and the
            // checkout case starts nothing.
            mShopCartBean = null;
            noShopTV.setText("¥0");
            noShopTV.setSelected(false);
            goTOCheckOut.setSelected(false);
            goTOCheckOut.setEnabled(false);
            goTOCheckOut.setText(sendPrice > 0 ? String.format("起送价¥%s", sendPrice) : "去结算");
            imageCart.setSelected(false);
        }
        // Keeps an open cart popup in step: it closes when the cart becomes empty, and otherwise
        // reloads its list.
        if (mDDMenuCartPOP != null && mDDMenuCartPOP.isShowing()) {
            if (mShopCartBean == null || mShopCartBean.buyGoods.size() == 0) {
                mDDMenuCartPOP.cancel();
            } else {
                mDDMenuCartPOP.notifyDataSetChanged(mShopCartBean.buyGoods);
            }
        }

    }

    private void initView() {
        setBack();
        tb_shopet = (EditText) findViewById(R.id.tb_shopet);
        topImg = setTopRightIV(R.mipmap.search_writebg);
        topImg.setOnClickListener(this);
        tintManager.setStatusBarTintResource(R.color.transparent);
        shopCartMain = (LinearLayout) findViewById(R.id.shopCartMain);
        imageCart = (ImageView) findViewById(R.id.imageCart);
        tv_activity = (TextView) findViewById(R.id.tv_activity);
        ll_actlayout = (LinearLayout) findViewById(R.id.ll_actlayout);
        ll_collect = (LinearLayout) findViewById(R.id.ll_collect);
        iv_headbg = (ImageView) findViewById(R.id.iv_headbg);
        shop_logo = (ImageView) findViewById(R.id.shop_logo);
        tv_shopname = (TextView) findViewById(R.id.tv_shopname);
        tv_sendprice = (TextView) findViewById(R.id.tv_sendprice);
        tv_collect = (TextView) findViewById(R.id.tv_collect);
        noShopTV = (TextView) findViewById(R.id.noShopTV);
        goTOCheckOut = (TextView) findViewById(R.id.goTOCheckOut);
        // The badge is bound to the cart icon and its number is set by the code 2 handler.
        mBadgeView = new QBadgeView(ctx).bindTarget(imageCart);
        mBadgeView.setBadgeGravity(Gravity.END | Gravity.TOP);
        mBadgeView.setBadgeTextSize(8, true);
        goTOCheckOut.setOnClickListener(this);
        ll_collect.setOnClickListener(this);
        imageCart.setOnClickListener(this);
        tb_shopet.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Fires on the keyboard's send action or on an Enter key-down from a hardware key;
                // a null event means the action came from the soft keyboard.
                if (actionId == EditorInfo.IME_ACTION_SEND || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)) {
                    //隐藏键盘
                    String keyword = tb_shopet.getText().toString().trim();
                    // A blank keyword does nothing, so the keyboard stays up and no request goes
                    // out.
                    if (!keyword.isEmpty()) {
                        KeyboardUtils.hideSoftInput(ctx);
                        searchGood(keyword);
                    }
                }
                // Returning false lets the system still run its default handling for the action.
                return false;
            }
        });
    }

    private void setupViewPager() {
        final ViewPager mViewPager = (ViewPager) findViewById(R.id.vp);
        final TabLayout mTabStrip = (TabLayout) findViewById(R.id.sliding_tabs);
        ArrayList<Fragment> mFragments = new ArrayList<>();
        ArrayList<String> mTitle = new ArrayList<>();
        mFragments.add(Shop_Goods.newInstance(0));
        mFragments.add(Shop_Evaluation.newInstance(company_id));
        mFragments.add(Shop_Detail.newInstance());
        mTitle.add("商品");
        mTitle.add("评论");
        mTitle.add("商家");
        MyFragmentAdapter mAdapter = new MyFragmentAdapter(getSupportFragmentManager(), mFragments, mTitle);
        mViewPager.setAdapter(mAdapter);
        // A limit of 3 keeps all three fragments alive, so bus events posted to them are not lost
        // when their tab is off screen.
        mViewPager.setOffscreenPageLimit(mFragments.size());
        mTabStrip.setupWithViewPager(mViewPager);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Tab 0 is the goods tab, the only one that shows the cart bar. The slide-in
                // animation plays every time it is selected, and the slide-out plays once when
                // leaving it.
                if (position == 0) {
                    isShow = true;
                    shopCartMain.startAnimation(AnimationUtil.createInAnimation(ctx, shopCartMain.getMeasuredHeight()));
                } else {
                    if (isShow) {
                        shopCartMain.startAnimation(AnimationUtil.createOutAnimation(ctx, shopCartMain.getMeasuredHeight()));
                    }
                    isShow = false;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void setupCollapsingToolbar() {
        final CollapsingToolbarLayout collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsing);
        collapsingToolbar.setStatusBarScrimColor(ContextCompat.getColor(ctx, R.color.btcolor_nor));
        collapsingToolbar.setContentScrimColor(ContextCompat.getColor(ctx, R.color.btcolor_nor));
        collapsingToolbar.setTitleEnabled(false);

    }

    private void setupToolbar() {
    }

    private void setupAppBar() {
        appBarLayout = (AppBarLayout) findViewById(R.id.appbar);
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // Fades the header search box in as the app bar collapses. With a scroll range of
                // 400 and an offset of -100, alpha is 100 / 400 = 0.25; fully expanded gives 0 and
                // fully collapsed gives 1.
                if (verticalOffset == 0) {
                    tb_shopet.setAlpha(0);
                } else if (Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange()) {
                    tb_shopet.setAlpha(1);
                } else {
                    // Multiplying by 1.0f forces float division; integer division would drop every
                    // value between 0 and 1.
                    tb_shopet.setAlpha(Math.abs(verticalOffset) / (appBarLayout.getTotalScrollRange() * 1.0f));
                }
            }
        });
    }

    /**
     * 加载店铺数据
     *
     * @param clearCart 为true时不再重新获取购物车
     */
    public void addData(final boolean clearCart) {
        // Needs a logged-in user from App and a non-null company_id, because both go into the
        // request parameters.
        Map<String, String> params = new HashMap<>();
        params.put("user_id", App.getInstance().getUserBean().id);
        params.put("member_id", company_id);
        HttpUtils.requestPostForOkGo(ctx, ctx, "https://shop-api.example/Home/Goods/seachByMember", params, new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                updateData(s, true);
            }

            @Override
            public void onAfter(String s, Exception e) {
                super.onAfter(s, e);
                // onAfter runs after success or failure. Unless the cart is being cleared, the
                // cart is fetched next and the loading view stays up until getCart's own onAfter
                // hides it.
                if (!clearCart) {
                    getCart();
                } else {
                    hideLoading();
                }
            }

            @Override
            public void onBefore(BaseRequest request) {
                showLoading();
                super.onBefore(request);
            }
        });
    }

    private void updateData(String s, boolean showToast) {
        try {
            // Any parse or field error, for example a missing member_info, falls into the catch
            // below and shows a generic toast.
            BaseData<ShopData> baseData = BaseDataUtil.getDataObject(s, ShopData.class);
            if (baseData.status == 1) {
                tv_shopname.setText(baseData.t.member_info.company_name);
                // The send price arrives as a string. A positive value is stored and shown on both
                // the header and the checkout button; otherwise sendPrice is reset to 0 and the
                // header shows 0.
                if (StringUtils.string2float(baseData.t.member_info.send_price) > 0) {//判断起送价是否为0
                    sendPrice = StringUtils.string2float(baseData.t.member_info.send_price);
                    tv_sendprice.setText(String.format("起送价¥%s", baseData.t.member_info.send_price));
                    goTOCheckOut.setText(String.format("起送价¥%s", baseData.t.member_info.send_price));
                } else {
                    sendPrice = 0;
                    tv_sendprice.setText("起送价¥0");
                }
                // Server flag "1" means the user follows this shop; it sets the same selected
                // state and text that addCollect toggles later.
                if (baseData.t.member_info.is_collect.equals("1")) {//是否收藏，联网请求获得
                    ll_collect.setSelected(true);
                    tv_collect.setText(getString(R.string.shop_str7a));
                } else {
                    ll_collect.setSelected(false);
                    tv_collect.setText(getString(R.string.shop_str7));
                }
                if (baseData.t.activity != null && baseData.t.activity.size() > 0) {
                    ll_actlayout.setVisibility(View.VISIBLE);
                    // Activity level names are joined with three tabs after each, into one line of
                    // text.
                    StringBuilder stringBuilder = new StringBuilder();
                    for (int i = 0; i < baseData.t.activity.size(); i++) {
                        stringBuilder.append(baseData.t.activity.get(i).level_name);
                        stringBuilder.append("\t\t\t");
                    }
                    tv_activity.setText(stringBuilder.toString());
                } else {
                    ll_actlayout.setVisibility(View.GONE);
                }
                ImageLoaderFactory.displayRoundImage(ctx, baseData.t.member_info.logo, shop_logo);
                // Code 0 hands the full shop payload to the subscribers, such as the goods
                // fragment.
                RxBus.getDefault().post(0, baseData.t);//发送服务器商品
                mMemberInfoBean = baseData.t.member_info;
                if (productBean != null) {
                    // The product is posted on code 21 one second after the goods data on code 0,
                    // so it arrives after the goods.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            RxBus.getDefault().post(21, productBean);//发送搜索的单个产品
                        }
                    }, 1000);
                }
            } else {
                if (showToast) {
                    ToastUtils.show(ctx, baseData.msg);
                }
            }
        } catch (Exception e) {
            if (showToast) {
                ToastUtils.show(ctx, getString(R.string.app_str7));
            }
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.imageCart:
                if (mShopCartBean != null) {
                    mDDMenuCartPOP = new DDMenuCartPOP(ctx, mShopCartBean.buyGoods, new DDMenuCartPOP.OnMenuCartClickListener() {
                        @Override
                        public void onMenuCartItemClick(int position, final ShopData.GoodsBean.GoodsListBean t) {
                            // Popup position 0 is the checkout action, which does anything only if
                            // the checkout button is enabled, meaning the minimum order is met.
                            // Any other position asks whether to empty the cart.
                            if (position == 0) {
                                if (goTOCheckOut.isEnabled()) {
                                    if (mShopCartBean != null) {
                                        Bundle bundle = new Bundle();
                                        // The shop id and name are copied into the cart just
                                        // before it is serialized for the settlement screen.
                                        mShopCartBean.member_id = mMemberInfoBean.member_id;
                                        mShopCartBean.member_name = mMemberInfoBean.company_name;
                                        bundle.putSerializable("cartBean", mShopCartBean);
                                        IntentUtil.startActivity(ctx, SettlementActivity.class, bundle);
                                    }
                                    mDDMenuCartPOP.dismiss();
                                }
                            } else {
                                final NormalDialog dialog = new NormalDialog(ctx);
                                dialog.content("是否清空购物车?").style(1).titleTextSize(18).showAnim(new BounceTopEnter()).dismissAnim(new SlideBottomExit()).show();
                                dialog.setOnBtnClickL(new OnBtnClickL() {
                                    @Override
                                    public void onBtnClick() {
                                        dialog.dismiss();
                                    }
                                }, new OnBtnClickL() {
                                    @Override
                                    public void onBtnClick() {
                                        dialog.dismiss();
                                        mDDMenuCartPOP.dismiss();
                                        addData(true);
                                        delAllCart();
                                    }
                                });
                            }

                        }
                    });

                    mDDMenuCartPOP.alignCenter(true).anchorView(imageCart).
                            showAnim(new FadeEnter().duration(200)).
                            dismissAnim(new FadeExit().duration(200)).
                            gravity(Gravity.TOP).dimEnabled(false).show();
                }
                break;
            case R.id.goTOCheckOut:
                // The button is enabled only when the code 2 handler sees a non-empty cart at or
                // above sendPrice, so this path normally has a cart.
                if (mShopCartBean != null) {
                    Bundle bundle = new Bundle();
                    mShopCartBean.member_id = mMemberInfoBean.member_id;
                    mShopCartBean.member_name = mMemberInfoBean.company_name;
                    bundle.putSerializable("cartBean", mShopCartBean);
                    IntentUtil.startActivity(ctx, SettlementActivity.class, bundle);
                }
                break;
            case R.id.tb_rightiv:
                // Alpha above 0.7 means the header has collapsed past 70% of its range and the
                // search box is readable, so the tap searches. Otherwise the tap collapses the
                // header with animation to show the box.
                if (tb_shopet.getAlpha() > 0.7f) {//点击右上角按钮
                    String con = tb_shopet.getText().toString().trim();
                    if (!con.isEmpty()) {
                        KeyboardUtils.hideSoftInput(ctx);
                        searchGood(con);
                    }
                } else {
                    appBarLayout.setExpanded(false, true);
                }
                break;
            case R.id.ll_collect://点击收藏
                // Toggling follow needs shop data loaded and App.isLoadAndGo(ctx) to return false.
                if (mMemberInfoBean != null && !App.getInstance().isLoadAndGo(ctx)) {
                    addCollect();
                }
                break;
        }
    }

    private void addDropListener() {
        // Built once and reused; searchGood fills it and shows it under the search box.
        mDDMenuSearchGoods = new DDMenuSearchGoods<ProductBean>(ctx);
        mDDMenuSearchGoods.setOnPopupWindowClickListener(new DDMenuSearchGoods.OnPopupWindowClickListener<ProductBean>() {
            @Override
            public void onPopupWindowItemClick(int position, ProductBean o) {
                // Choosing a result puts its name in the search box and posts the product on code
                // 21, the same code updateData uses for a product passed in.
                tb_shopet.setText(o.cn_name);
                RxBus.getDefault().post(21, o);
            }
        });
    }

    /**
     * Flies view v from startLocation toward the cart icon on a full-screen overlay added to the
     * window's decor view. X moves at constant speed while Y accelerates, so the path curves down.
     */
    public void setAnim(final View v, int[] startLocation) {
        final ViewGroup anim_mask_layout = createAnimLayout();
        anim_mask_layout.addView(v);
        // Places v at startLocation using left and top margins inside the overlay; the view it
        // returns is v itself.
        View view = addViewToAnimLayout(anim_mask_layout, v, startLocation);
        int[] endLocation = new int[2];
        imageCart.getLocationInWindow(endLocation);
        // Horizontal travel ends 90 px from the window's left edge whatever the cart's x: from x =
        // 300, endX = -300 + 90 = -210.
        int endX = 0 - startLocation[0] + 90;
        // Vertical travel is the gap down to the cart icon: a start y of 600 and a cart y of 1800
        // give endY = 1200.
        int endY = endLocation[1] - startLocation[1];
        TranslateAnimation translateAnimationX = new TranslateAnimation(0, endX, 0, 0);
        translateAnimationX.setInterpolator(new LinearInterpolator());
        translateAnimationX.setRepeatCount(0);//动画重复执行的次数
        translateAnimationX.setFillAfter(true);

        TranslateAnimation translateAnimationY = new TranslateAnimation(0, 0, 0, endY);
        translateAnimationY.setInterpolator(new AccelerateInterpolator());
        translateAnimationY.setRepeatCount(0);//动画重复执行的次数
        translateAnimationY.setFillAfter(true);

        // false means each child keeps its own interpolator, which the curved path needs.
        AnimationSet set = new AnimationSet(false);

        set.setFillAfter(false);
        set.addAnimation(translateAnimationY);
        set.addAnimation(translateAnimationX);
        // The set's 400 ms duration is applied to both translations.
        set.setDuration(400);//动画的执行时间
        view.startAnimation(set);
        set.setAnimationListener(new Animation.AnimationListener() {//添加动画监听器
            @Override
            public void onAnimationStart(Animation animation) {
                v.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The moving view is hidden at the end so it does not stay drawn at its end point
                // or snap back.
                v.setVisibility(View.GONE);
                // The layer goes when the icon has landed, after this draw pass.
                anim_mask_layout.post(new Runnable() {
                    @Override
                    public void run() {
                        ((ViewGroup) getWindow().getDecorView()).removeView(anim_mask_layout);
                    }
                });
            }
        });
    }

    private ViewGroup createAnimLayout() {
        ViewGroup rootView = (ViewGroup) this.getWindow().getDecorView();
        LinearLayout animLayout = new LinearLayout(this);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        animLayout.setLayoutParams(lp);
        // Fixed id given to the overlay; each setAnim call adds a new overlay and removes it when
        // its animation ends.
        animLayout.setId(Integer.MAX_VALUE - 1);
        animLayout.setBackgroundResource(android.R.color.transparent);
        // The overlay is attached straight to the decor view so the moving view can cross the
        // whole window above the activity's content.
        rootView.addView(animLayout);
        return animLayout;
    }

    private View addViewToAnimLayout(final ViewGroup vg, final View view, int[] location) {
        int x = location[0];
        int y = location[1];
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Margins hold the absolute window position, which works because the overlay fills the
        // decor view from its top-left corner.
        lp.leftMargin = x;
        lp.topMargin = y;
        view.setLayoutParams(lp);
        return view;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        RxBus.getDefault().unRegister(this);//注销rxbus
    }

    private void addCollect() {
        showLoading();
        Map<String, String> params = new HashMap<>();
        params.put("user_id", App.getInstance().getUserBean().id);
        params.put("member_id", company_id);
        params.put("type", "1");
        // The server toggles the follow state and returns the new value as is_collect, which the
        // parse reads into baseData.info.
        HttpUtils.requestPostForOkGo(ctx, ctx, "https://shop-api.example/Home/User/addCollect", params, new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                try {
                    BaseData baseData = BaseDataUtil.getDataString(s, "is_collect");
                    if (baseData.status == 1) {
                        ToastUtils.show(ctx, baseData.msg);
                        // Code 16 broadcasts the new follow flag to any subscriber.
                        RxBus.getDefault().post(16, baseData.info);//发送
                        // "1" is the followed state, the same flag updateData checks on load.
                        if ("1".equals(baseData.info)) {
                            ll_collect.setSelected(true);
                            tv_collect.setText(getString(R.string.shop_str7a));
                        } else {
                            ll_collect.setSelected(false);
                            tv_collect.setText(getString(R.string.shop_str7));
                        }
                    } else {
                        ToastUtils.show(ctx, baseData.msg);
                    }
                } catch (Exception e) {
                    ToastUtils.show(ctx, getString(R.string.app_str7));
                    e.printStackTrace();
                }
            }

            @Override
            public void onAfter(String s, Exception e) {
                super.onAfter(s, e);
                hideLoading();
            }
        });
    }

    private void searchGood(String keyword) {
        Map<String, String> params = new HashMap<>();
        params.put("member_id", company_id);
        params.put("key", keyword);
        // The loading view is hidden in onAfter whatever the result.
        showLoading();
        HttpUtils.requestPostForOkGo(ctx, ctx, "https://shop-api.example/Home/Goods/searchGoods", params, new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                try {
                    BaseData<ArrayList<ProductBean>> baseData = BaseDataUtil.getDataList(s, ProductBean.class);
                    if (baseData.status == 1) {
                        // An empty result list shows nothing and gives no toast.
                        if (baseData.t.size() > 0) {
                            mDDMenuSearchGoods.changeData(baseData.t);
                            mDDMenuSearchGoods.showAsDropDown(tb_shopet, 0, 5);
                        }
                    } else {
                        ToastUtils.show(ctx, baseData.msg);
                    }
                } catch (Exception e) {
                    ToastUtils.show(ctx, getString(R.string.app_str7));
                    e.printStackTrace();
                }
            }

            @Override
            public void onAfter(String s, Exception e) {
                super.onAfter(s, e);
                hideLoading();
            }
        });
    }

    private void addCart(ShopData.GoodsBean.GoodsListBean mGoodBean) {
        Map<String, String> params = new HashMap<>();
        params.put("user_id", App.getInstance().getUserBean().id);
        params.put("member_id", company_id);
        params.put("goods_id", mGoodBean.id);
        // The attribute sent is the one at index buyAttrP in the goods item's attr list, so that
        // index must be valid for this item.
        params.put("attr_id", mGoodBean.attr.get(mGoodBean.buyAttrP).attr_id);
        params.put("num", "1");
        HttpUtils.requestPostForOkGo(ctx, ctx, "https://shop-api.example/Home/User/addCard", params, new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {

            }
        });
    }

    private void delCart(ShopData.GoodsBean.GoodsListBean mGoodBean) {
        Map<String, String> params = new HashMap<>();
        params.put("user_id", App.getInstance().getUserBean().id);
        params.put("member_id", company_id);
        params.put("goods_id", mGoodBean.id);
        params.put("attr_id", mGoodBean.attr.get(mGoodBean.buyAttrP).attr_id);
        params.put("num", "1");
        HttpUtils.requestPostForOkGo(ctx, ctx, "https://shop-api.example/Home/User/delCard", params, new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
            }
        });
    }

    /**
     * Removes every cart item for this shop on the server; the reply is ignored.
     */
    private void delAllCart() {
        Map<String, String> params = new HashMap<>();
        params.put("user_id", App.getInstance().getUserBean().id);
        params.put("member_id", company_id);
        HttpUtils.requestPostForOkGo(ctx, ctx, "https://shop-api.example/Home/User/delCardByMemberId", params, new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
            }

        });
    }

    private void getCart() {
        Map<String, String> params = new HashMap<>();
        params.put("user_id", App.getInstance().getUserBean().id);
        params.put("member_id", company_id);
        // Restores the saved cart for this shop after the shop data has loaded.
        HttpUtils.requestPostForOkGo(ctx, ctx, "https://shop-api.example/Home/User/myCard", params, new StringCallback() {

            @Override
            public void onSuccess(String s, Call call, Response response) {
                try {
                    BaseData<ArrayList<CartBean>> baseData = BaseDataUtil.getDataList(s, CartBean.class);
                    if (baseData.status == 1) {
                        // Only the first CartBean is read, and it is posted on code 86 only when
                        // its goods list is non-empty. Errors here are only printed, with no
                        // toast.
                        if (baseData.t.size() != 0) {
                            CartBean cartBean = baseData.t.get(0);
                            if (cartBean.member_info.goods_list.size() != 0) {
                                RxBus.getDefault().post(86, cartBean);//发送购物车商品
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }


            @Override
            public void onAfter(String s, Exception e) {
                // Ends the loading view that addData started, when addData was called without
                // clearCart.
                hideLoading();
                super.onAfter(s, e);
            }
        });
    }
}
