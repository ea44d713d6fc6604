/*
 * Shows one product fetched by its id and keeps a local cart that only ever holds this product.
 * The network callbacks fill the banner, text fields and review list through
 * updateUI(ProductInfoData). That method also stores the product in mProductInfoData, and until
 * then every tap in onClick is ignored. Adding goes through addCart, which raises the count and
 * total, rebuilds the single cart entry, plays a fly-to-cart animation and refreshes the bottom
 * bar with the no-argument updateUI. Checkout passes the cart to the settlement screen only once
 * its total reaches the minimum order amount parsed from the response.
 */
package com.sellavia.bake.activity;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flyco.dialog.listener.OnOperItemClickL;
import com.flyco.dialog.widget.NormalListDialog;
import com.sellavia.bake.App;
import com.sellavia.bake.R;
import com.sellavia.bake.activity.pay.SettlementActivity;
import com.sellavia.bake.bean.ImageBean;
import com.sellavia.bake.bean.ShopCartBean;
import com.sellavia.bake.bean.ShopEvaluateBean;
import com.sellavia.bake.cellview.ShopEvaluationItem;
import com.sellavia.bake.common.BaseActivity;
import com.sellavia.bake.dataresult.BaseData;
import com.sellavia.bake.dataresult.BaseDataUtil;
import com.sellavia.bake.dataresult.ProductInfoData;
import com.sellavia.bake.dataresult.ShopData;
import com.sellavia.bake.net.HttpUtils;
import com.sellavia.bake.utils.IntentUtil;
import com.sellavia.bake.utils.JSONUtil;
import com.sellavia.bake.utils.StringUtils;
import com.sellavia.bake.utils.ToastUtils;
import com.sellavia.bake.utils.glidemoudle.GlideImageLoader;
import com.sellavia.bake.view.MyListView;
import com.lzy.okgo.callback.StringCallback;
import com.youth.banner.Banner;
import com.youth.banner.BannerConfig;
import com.youth.banner.listener.OnBannerListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import kale.adapter.CommonAdapter;
import kale.adapter.item.AdapterItem;

import okhttp3.Call;
import okhttp3.Response;

import q.rorbin.badgeview.Badge;
import q.rorbin.badgeview.QBadgeView;

/**
 * @Describe 产品详情
 * @Called  /Home/Goods/goodsInfo
 *
 * Detail page for one product with a one-product cart. The product is loaded from the
 * goodsInfo endpoint, and the checkout bar compares the cart total against the product's
 * minimum order amount.
 */
public class ProductInfoActivity extends BaseActivity implements View.OnClickListener {
    public static final String TAG = ProductInfoActivity.class.getSimpleName();

    private Banner mBanner;
    private TextView tv_name;
    private TextView tv_salenum;
    private TextView tv_price;
    private TextView tv_addcart;
    private TextView noShopTV, goTOCheckOut;
    private ImageView imageCart;
    private MyListView mylistview;

    private CommonAdapter mAdapter = null;
    private ArrayList<ShopEvaluateBean> mBeans = null;
    private ArrayList<ImageBean> mImages;
    //上个页面传递的商品ID
    private String good_id = "";
    private ProductInfoData mProductInfoData;
    /**
     * Minimum order amount parsed from the response. It stays 0 until the product loads, and a
     * value of 0 or below means any non-empty cart passes the checkout check.
     */
    private float send_price = 0.0f;
    /**
     * Cart handed to the settlement screen. It takes the shop id and name when the product loads,
     * and its count, total and single entry change with each add.
     */
    private ShopCartBean mShopCartBean = null;
    public Badge mBadgeView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_productinfo);
        tintManager.setStatusBarTintResource(R.color.transparent);
        good_id = getIntentFromBundle("good_id");
        initView();
    }

    private void initView() {
        setBack();
        setTopTitle(getString(R.string.proinfo_str));
        mBanner = (Banner) findViewById(R.id.banner);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_salenum = (TextView) findViewById(R.id.tv_salenum);
        tv_price = (TextView) findViewById(R.id.tv_price);
        tv_addcart = (TextView) findViewById(R.id.tv_addcart);
        noShopTV = (TextView) findViewById(R.id.noShopTV);
        goTOCheckOut = (TextView) findViewById(R.id.goTOCheckOut);
        imageCart = (ImageView) findViewById(R.id.imageCart);
        mylistview = (MyListView) findViewById(R.id.mylistview);
        goTOCheckOut.setOnClickListener(this);
        tv_addcart.setOnClickListener(this);
        findViewById(R.id.ll_moreevalute).setOnClickListener(this);
        mImages = new ArrayList<>();
        mBanner.setImageLoader(new GlideImageLoader()).setIndicatorGravity(BannerConfig.RIGHT);
        mBeans = new ArrayList<>();

        // Reviews adapter. It starts bound to the empty mBeans list and gets the product's comment
        // list once a response is rendered. Every row is built as a ShopEvaluationItem whatever
        // object is passed in.
        mAdapter = new CommonAdapter<ShopEvaluateBean>(mBeans, 1) {
            @NonNull
            @Override
            public AdapterItem createItem(Object o) {
                return new ShopEvaluationItem(ctx);
            }
        };
        mylistview.setFocusable(false);
        mylistview.setAdapter(mAdapter);
        addData();

        mShopCartBean = new ShopCartBean();
        // Badge drawn at the top end of the cart icon; the no-argument updateUI sets it to buyNum
        // after each add.
        mBadgeView = new QBadgeView(ctx).bindTarget(imageCart);
        mBadgeView.setBadgeGravity(Gravity.END | Gravity.TOP);
        mBadgeView.setBadgeTextSize(8, true);

        mBanner.setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(int position) {
                Bundle bundle = new Bundle();
                // The preview screen gets the same list the banner displays plus the tapped index,
                // so the positions line up.
                bundle.putSerializable("imgs", mImages);
                bundle.putInt("index", position);
                IntentUtil.startActivityNoAnim(ctx, ImagePreviewActivity.class, bundle);
            }
        });

    }

    /**
     * Posts the current user's id and the product id. A live or cached response with status 1
     * renders the product. A live response with any other status toasts the server message, and a
     * live response that fails to parse toasts a generic error. The loading indicator shown here
     * is hidden again in onAfter.
     */
    private void addData() {
        showLoading();
        Map<String, String> params = new HashMap<String, String>();
        params.put("user_id", App.getInstance().getUserBean().id);
        params.put("good_id", good_id);
        HttpUtils.requestPostForOkGo(ctx, ctx, "https://hp.example/Home/Goods/goodsInfo", TAG, params,
                new StringCallback() {

                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        try {
                            BaseData<ProductInfoData> baseData = BaseDataUtil.getDataObject(s, ProductInfoData.class);
                            if (baseData.status == 1) {
                                updateUI(baseData.t);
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
                        hideLoading();
                        super.onAfter(s, e);
                    }

                    @Override
                    public void onCacheSuccess(String s, Call call) {
                        super.onCacheSuccess(s, call);
                        // A cached copy is rendered silently: failures are only logged, and a
                        // later live success renders again over it.
                        try {
                            BaseData<ProductInfoData> baseData = BaseDataUtil.getDataObject(s, ProductInfoData.class);
                            if (baseData.status == 1) {
                                updateUI(baseData.t);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });
    }


    /**
     * Renders the product and makes it the current product, which unlocks onClick. Null data
     * leaves the screen, the cart and the current product untouched.
     */
    private void updateUI(ProductInfoData infoData) {
        if (infoData != null) {
            mProductInfoData = infoData;
            // The cart takes the shop id and name from the product's class member fields.
            mShopCartBean.member_id = infoData.class_member_id;
            mShopCartBean.member_name = infoData.class_member_name;
            mImages.clear();
            // goods_img is a semicolon-separated list. For example, ";a.jpg;b.jpg;" splits into an
            // empty first piece, which is skipped below, then a.jpg and b.jpg, because
            // String.split drops the trailing empty piece.
            String[] imgs = infoData.goods_img.split(";");
            for (int i = 0; i < imgs.length; i++) {
                if (!imgs[i].isEmpty())//解决开始处常因;而分割的空字串
                    mImages.add(new ImageBean(imgs[i], ""));
            }
            mBanner.update(mImages);

            tv_name.setText(infoData.cn_name);
            tv_salenum.setText(String.format(getString(R.string.product_str4), infoData.month_num));
            // Shows the first spec's price. With no specs, the price text keeps its layout value.
            if (infoData.attr.size() > 0)
                tv_price.setText(String.format("¥%s", infoData.attr.get(0).price));
            mAdapter.setData(infoData.comment);
            mAdapter.notifyDataSetChanged();
            // For example, "20" becomes 20.0 and the label shows the minimum with the formatted
            // amount. A parsed value of 0 or below shows the plain checkout label instead.
            send_price = StringUtils.string2float(infoData.send_price);
            if (send_price > 0)
                goTOCheckOut.setText(String.format("起送价¥%s", StringUtils.formatPrice(send_price)));
            else
                goTOCheckOut.setText("去结算");

        }
    }

    @Override
    public void onClick(View v) {
        // All three handlers read the loaded product, so taps before the first successful render
        // do nothing.
        if (mProductInfoData != null) {
            Bundle bundle = new Bundle();
            switch (v.getId()) {
                case R.id.tv_addcart:
                    // With no specs there is no price to add, so the add is refused with a toast.
                    if (mProductInfoData.attr.size() <= 0) {
                        ToastUtils.show(ctx, "商品价格异常");
                    } else {
                        // Later adds reuse the spec chosen on the first add, so the cart never
                        // mixes specs.
                        if (mShopCartBean.buyNum == 0) {// 当购物车内没有商品时,添加第一个商品才可选择规格
                            if (mProductInfoData.attr.size() == 1) {
                                addCart();
                            } else {
                                //当价格有多级时，需要选择点的是哪一种价格
                                final String[] mStringItems = new String[mProductInfoData.attr.size()];
                                for (int i = 0; i < mProductInfoData.attr.size(); i++) {
                                    // Each option shows the price followed by the spec name in
                                    // brackets. The list order matches attr, so the picked row
                                    // maps straight back to an attr index.
                                    mStringItems[i] = "¥" + mProductInfoData.attr.get(i).price
                                            + "(" + mProductInfoData.attr.get(i).attr_name + ")";
                                }
                                final NormalListDialog dialog = new NormalListDialog(ctx, mStringItems);
                                dialog.title("请选择规格")
                                        .layoutAnimation(null)
                                        .show(R.style.myDialogAnim);
                                dialog.setOnOperItemClickL(new OnOperItemClickL() {
                                    @Override
                                    public void onOperItemClick(AdapterView<?> parent, View view, int position, long id) {
                                        dialog.dismiss();
                                        // The row id becomes buyAttrP, the index addCart uses to
                                        // price each add.
                                        mProductInfoData.buyAttrP = (int) id;
                                        addCart();
                                    }
                                });
                            }
                        } else {
                            addCart();
                        }

                    }


                    break;
                case R.id.ll_moreevalute:
                    // The more-reviews row opens the shop page for this product's seller id.
                    bundle.putString("company_id", mProductInfoData.class_member_id);
                    IntentUtil.startActivity(ctx, ShopActivity.class, bundle);
                    break;
                case R.id.goTOCheckOut:
                    // Example: with send_price 20 and two adds at 8.5, payMoney is 17 and the
                    // below-minimum toast appears. A third add makes 25.5, and the cart then opens
                    // settlement.
                    if (mShopCartBean.buyNum == 0)
                        ToastUtils.show(ctx, "还没添加购物车");
                    else if (mShopCartBean.payMoney < send_price)
                        ToastUtils.show(ctx, "价格小于起送价");
                    else {
                        bundle.putSerializable("cartBean", mShopCartBean);
                        IntentUtil.startActivity(ctx, SettlementActivity.class, bundle);
                    }
                    break;
            }
        }

    }

    /**
     * 添加购物车
     */
    private void addCart() {
        startAnim(tv_addcart);
        // Example: a spec priced "12.5" added three times gives buyNum 3 and payMoney 37.5.
        mShopCartBean.buyNum++;
        mShopCartBean.payMoney += StringUtils.string2float(mProductInfoData.attr.get(mProductInfoData.buyAttrP).price);
        // buyCount is raised before the product is copied into the cart entry below.
        mProductInfoData.buyCount++;
        // Both branches leave exactly one entry, a fresh copy of the product, so buyGoods never
        // holds more than one item.
        if (mShopCartBean.buyGoods.size() == 0)
            mShopCartBean.buyGoods.add(productInfo2GoodsListBean(mProductInfoData));
        else {
            mShopCartBean.buyGoods.clear();
            mShopCartBean.buyGoods.add(productInfo2GoodsListBean(mProductInfoData));
        }
        // The price line switches to the chosen spec's price, which may differ from the first spec
        // shown on load.
        tv_price.setText(String.format("¥%s", mProductInfoData.attr.get(mProductInfoData.buyAttrP).price));
        updateUI();
    }

    /**
     * Refreshes the bottom bar from the cart: badge count, total, and whether checkout is
     * highlighted and enabled, which depends on the total reaching send_price.
     */
    private void updateUI() {
        mBadgeView.setBadgeNumber(mShopCartBean.buyNum);
        if (mShopCartBean.buyNum > 0) {
            imageCart.setSelected(true);//换成有商品的购物车
            noShopTV.setText(String.format("¥%s", StringUtils.formatPrice(mShopCartBean.payMoney)));
            noShopTV.setSelected(true);
            goTOCheckOut.setSelected(mShopCartBean.payMoney >= send_price);
            goTOCheckOut.setEnabled(mShopCartBean.payMoney >= send_price);
        } else {
            mShopCartBean = null;
            noShopTV.setText("¥0");
            noShopTV.setSelected(false);
            goTOCheckOut.setSelected(false);
            imageCart.setSelected(false);
        }
    }

    /**
     * Copies the product into the cart item type by turning it into JSON and parsing that back, so
     * the cart gets a new object rather than mProductInfoData itself.
     */
    private ShopData.GoodsBean.GoodsListBean productInfo2GoodsListBean(ProductInfoData data) {
        return JSONUtil.fromJson(JSONUtil.toJSON(data), ShopData.GoodsBean.GoodsListBean.class);
    }

    /**
     * The flying icon starts at the add button's position in the window.
     */
    private void startAnim(View view) {
        //创建执行动画的主件-这里是一个很普通的View
        ImageView buyImg = new ImageView(ctx);
        buyImg.setImageResource(R.mipmap.addnum_icon);
        //动画开始点的位置：外部包裹类view的左上角之类的，计算偏移做起始点
        int[] startLocation = new int[2];
        view.getLocationInWindow(startLocation);
        setAnim(buyImg, startLocation);
    }

    /**
     * @Describe 动画主实现
     */
    public void setAnim(final View v, int startLocation[]) {
        // A new full-window layer is added to the decor view on each add, so quick repeated taps
        // stack several layers. Each one is removed when its own animation ends.
        final ViewGroup anim_mask_layout = createAnimLayout();//基类布局的创建
        anim_mask_layout.addView(v);//将动画主体主键 暂时加进基类布局

		// The icon is placed by margins equal to the start point, so it first appears over the add
		// button.
		View view = addViewToAnimLayout(anim_mask_layout, v, startLocation);
		int[] endLocation = new int[2];     // 存储动画结束位置的X、Y坐标
		imageCart.getLocationInWindow(endLocation);
		// Example: an add button at window x 300 gives endX -210, so the icon ends at x 90 inside
		// the layer. The vertical move is the cart icon's y minus the start y.
		int endX = 0 - startLocation[0] + 90; // 动画位移的X坐标
		int endY = endLocation[1] - startLocation[1]; // 动画位移的y坐标

        TranslateAnimation translateAnimationX = new TranslateAnimation(0, endX, 0, 0);
        translateAnimationX.setInterpolator(new LinearInterpolator());
        translateAnimationX.setRepeatCount(0);// 设置循环
        translateAnimationX.setFillAfter(true);

        TranslateAnimation translateAnimationY = new TranslateAnimation(0, 0, 0, endY);
        translateAnimationY.setInterpolator(new AccelerateInterpolator());
        translateAnimationY.setRepeatCount(0);// 设置循环
        translateAnimationY.setFillAfter(true);

        // Passing false keeps each child's own interpolator, so linear X with accelerating Y
        // traces a falling curve toward the cart. The set's 400 ms duration applies to both moves.
        AnimationSet set = new AnimationSet(false);
        set.setFillAfter(false);
        set.addAnimation(translateAnimationY);
        set.addAnimation(translateAnimationX);
        set.setDuration(400);// 动画的执行时间
        view.startAnimation(set);

		// 动画开始时显示主体，结束时隐藏主体
		set.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				v.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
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

	/**
	 * @创建动画图层
	 * @返回 LinearLayout 动画层
	 */
	private ViewGroup createAnimLayout() {
		ViewGroup rootView = (ViewGroup) this.getWindow().getDecorView();
		LinearLayout animLayout = new LinearLayout(this);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		animLayout.setLayoutParams(lp);
		animLayout.setId(Integer.MAX_VALUE - 1);//0~2^31-1
		animLayout.setBackgroundResource(android.R.color.transparent);
		rootView.addView(animLayout);
		return animLayout;
	}

	/**
	 * @添加view到动画层
	 * @param parent 基类
	 * @param view   子view
	 * @param location 实例化主件至起始点
	 * @return 设置了起始点位置的子view
	 */
	private View addViewToAnimLayout(final ViewGroup parent, final View view, int[] location) {
		// Window coordinates become left and top margins inside the layer. The view was already
		// added to the layer by setAnim before this call.
		int x = location[0];
		int y = location[1];
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.leftMargin = x;
		lp.topMargin = y;
		view.setLayoutParams(lp);
		return view;
	}
}
