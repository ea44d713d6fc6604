/*
 * Binds one goods row in a shop's goods list and turns taps on its plus, minus and image buttons
 * into cart changes. handleData keeps the bean and fills name, image, discount text, and stock and
 * price from the spec at index buyAttrP. onClick changes that same bean's buyCount, buyAttrP and
 * isAdd in place, then posts it on RxBus under code 1 (through changeShopCart) and code 85.
 * bindViews must run before handleData, since handleData writes to the views it looks up.
 * startAnim casts the host to ShopActivity, so adding only works inside that activity.
 */
package com.sellavia.bake.cellview;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.flyco.dialog.listener.OnOperItemClickL;
import com.flyco.dialog.widget.NormalListDialog;
import com.sellavia.bake.R;
import com.sellavia.bake.activity.ProductInfoShowActivity;
import com.sellavia.bake.activity.ShopActivity;
import com.sellavia.bake.dataresult.ShopData;
import com.sellavia.bake.utils.IntentUtil;
import com.sellavia.bake.utils.StringUtils;
import com.sellavia.bake.utils.ToastUtils;
import com.sellavia.bake.utils.glidemoudle.ImageLoaderFactory;
import com.wzgiceman.rxbuslibrary.rxbus.RxBus;

import kale.adapter.item.AdapterItem;

public class ShopGoodsItem implements AdapterItem<ShopData.GoodsBean.GoodsListBean>, View.OnClickListener {

    /**
     * Host activity, used for strings, image loading, toasts and the spec dialog, and cast to
     * ShopActivity in startAnim.
     */
    private Activity mContext = null;

    private ImageView ivGoodsImage;
    private TextView goodsName;
    private TextView tvGoodsDescription;
    private TextView tvGoodsIntegral;
    private TextView tvGoodsPrice;
    private TextView tvGoodsSelectNum;
    private ImageView ivGoodsAdd, ivGoodsMinus;
    /**
     * Bean of the bound row, set in handleData and changed in place by every onClick path.
     */
    private ShopData.GoodsBean.GoodsListBean mGoodBean;


    /**
     * Row position recorded on each bind.
     */
    private int currentP;

    public ShopGoodsItem(Activity context) {
        mContext = context;
    }


    @Override
    public int getLayoutResId() {
        return R.layout.layout_goods_item;
    }

    /**
     * Registers this item as the click listener of add, minus and image, so onClick tells them
     * apart by view id.
     */
    @Override
    public void bindViews(View rootView) {
        ivGoodsImage = rootView.findViewById(R.id.ivGoodsImage);
        goodsName = rootView.findViewById(R.id.goodsName);
        tvGoodsDescription = rootView.findViewById(R.id.tvGoodsDescription);
        tvGoodsIntegral = rootView.findViewById(R.id.tvGoodsIntegral);
        tvGoodsPrice = rootView.findViewById(R.id.tvGoodsPrice);
        tvGoodsSelectNum = rootView.findViewById(R.id.tvGoodsSelectNum);
        ivGoodsAdd = rootView.findViewById(R.id.ivGoodsAdd);
        ivGoodsMinus = rootView.findViewById(R.id.ivGoodsMinus);

        ivGoodsAdd.setOnClickListener(this);
        ivGoodsMinus.setOnClickListener(this);
        ivGoodsImage.setOnClickListener(this);
    }

    @Override
    public void setViews() {

    }

    @Override
    public void handleData(final ShopData.GoodsBean.GoodsListBean model, final int position) {
        if (model != null) {
            mGoodBean = model;
            currentP = position;
            // Count label and minus button follow the bean's own buyCount first, so a reused row
            // shows this bean's count.
            isAddCart(model.buyCount);
            ImageLoaderFactory.displayRoundImage(mContext, model.goods_thumb_img, ivGoodsImage);
            goodsName.setText(model.cn_name);

            // With no specs the row shows zero stock and a zero price and hides add, because the
            // add path reads attr at buyAttrP.
            if (model.attr.size() == 0) {
                ivGoodsAdd.setVisibility(View.GONE);
                tvGoodsIntegral.setText(String.format(mContext.getString(R.string.shop_str8), model.month_num, "0", mContext.getString(R.string.shop_str19)));
                tvGoodsPrice.setText("¥0");
            } else {
                // Stock and price come from the selected spec, and the empty last argument fills
                // the slot that the no-spec branch fills with shop_str19.
                tvGoodsIntegral.setText(String.format(mContext.getString(R.string.shop_str8), model.month_num, model.attr.get(model.buyAttrP).count, ""));
                tvGoodsPrice.setText(String.format("¥%s", model.attr.get(model.buyAttrP).price));

                // Add shows only when the selected spec's stock parses above zero. For example "3"
                // shows it and "0" hides it.
                if (StringUtils.string2integer(model.attr.get(model.buyAttrP).count) > 0) {
                    ivGoodsAdd.setVisibility(View.VISIBLE);
                } else {
                    ivGoodsAdd.setVisibility(View.GONE);
                }
            }

            // Type "1" uses product_str8 and "2" uses product_str9 for the discount line; any
            // other value, null included, hides it.
            if ("1".equals(model.preferential_type)) {
                tvGoodsDescription.setVisibility(View.VISIBLE);
                tvGoodsDescription.setText(String.format(mContext.getString(R.string.product_str8), model.preferential_price));
            } else if ("2".equals(model.preferential_type)) {
                tvGoodsDescription.setVisibility(View.VISIBLE);
                tvGoodsDescription.setText(String.format(mContext.getString(R.string.product_str9), model.preferential_price));
            } else {
                tvGoodsDescription.setVisibility(View.GONE);
            }


        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivGoodsMinus:
                // The 85 event with isAdd false is posted before the range check, so it fires on
                // every minus tap; the view refresh and the code 1 cart event follow only when the
                // new count is zero or more.
                mGoodBean.buyCount--;
                mGoodBean.isAdd = false;
                RxBus.getDefault().post(85, mGoodBean);
                if (mGoodBean.buyCount >= 0) {
                    // At zero the hide animation is attached to minus and count with setAnimation
                    // rather than started, and isAddCart then sets both to GONE.
                    if (mGoodBean.buyCount == 0) {
                        ivGoodsMinus.setAnimation(getHiddenAnimation());
                        tvGoodsSelectNum.setAnimation(getHiddenAnimation());
                    }
                    isAddCart(mGoodBean.buyCount);
                    changeShopCart(mGoodBean);
                }

                break;
            case R.id.ivGoodsAdd:
                // The purchase cap is preferential_buy_num plus buy_num, and 0 means no cap. For
                // example 2 + 3 = 5: with buyCount 5 the tap shows the limit toast and stops.
                int maxbuycount = StringUtils.string2integer(mGoodBean.preferential_buy_num) + StringUtils.string2integer(mGoodBean.buy_num);
                if (maxbuycount != 0 && mGoodBean.buyCount >= maxbuycount) {
                    ToastUtils.show(mContext, "该商品限量购买");
                    return;
                }

                // Only the first add of a bean with more than one spec opens a picker; later adds
                // reuse buyAttrP.
                if (mGoodBean.buyCount == 0 && mGoodBean.attr.size() > 1) {
                    final String[] mStringItems = new String[mGoodBean.attr.size()];

                    for (int i = 0; i < mGoodBean.attr.size(); i++) {
                        // Entries read "¥price(attr_name)" in attr order, so a list index matches
                        // a spec index.
                        mStringItems[i] = "¥" + mGoodBean.attr.get(i).price + "(" + mGoodBean.attr.get(i).attr_name + ")";
                    }

                    final NormalListDialog dialog = new NormalListDialog(mContext, mStringItems);
                    dialog.title("请选择规格")
                            .layoutAnimation(null)
                            .show(R.style.myDialogAnim);

                    dialog.setOnOperItemClickL(new OnOperItemClickL() {
                        @Override
                        public void onOperItemClick(AdapterView<?> parent, View view, int position, long id) {
                            dialog.dismiss();
                            // The chosen spec's stock caps buyCount, as on the path without the dialog.
                            int count = StringUtils.string2integer(mGoodBean.attr.get((int) id).count);
                            // A spec whose stock is not above the current count shows shop_str18
                            // followed by that stock and changes nothing.
                            if (count <= mGoodBean.buyCount) {
                                ToastUtils.show(mContext, mContext.getString(R.string.shop_str18) + count);
                                return;
                            }
                            // The show animation plays only when the count leaves zero.
                            if (mGoodBean.buyCount == 0) {
                                ivGoodsMinus.startAnimation(getShowAnimation());
                                tvGoodsSelectNum.startAnimation(getShowAnimation());
                            }

                            // The chosen spec becomes the one later adds check stock against and
                            // handleData reads price from.
                            mGoodBean.buyAttrP = (int) id;

                            tvGoodsPrice.setText(String.format("¥%s", mGoodBean.attr.get((int) id).price));
                            // Same order as the direct path: increment, fly-in image, view
                            // refresh, cart event code 1, then isAdd true and event 85.
                            mGoodBean.buyCount++;
                            startAnim(ivGoodsAdd);
                            isAddCart(mGoodBean.buyCount);
                            changeShopCart(mGoodBean);

                            mGoodBean.isAdd = true;
                            RxBus.getDefault().post(85, mGoodBean);
                        }
                    });
                } else {
                    // Direct path for a single spec or a count already above zero. The show
                    // animation runs before the stock check, so it plays whether or not the add
                    // goes through.
                    if (mGoodBean.buyCount == 0) {
                        ivGoodsMinus.startAnimation(getShowAnimation());
                        tvGoodsSelectNum.startAnimation(getShowAnimation());
                    }

                    // Stock caps the count: with stock "2" and buyCount 2 the tap shows shop_str18
                    // followed by 2.
                    int count = StringUtils.string2integer(mGoodBean.attr.get(mGoodBean.buyAttrP).count);
                    if (count > mGoodBean.buyCount) {
                        mGoodBean.buyCount++;
                        startAnim(ivGoodsAdd);
                        isAddCart(mGoodBean.buyCount);
                        changeShopCart(mGoodBean);
                        mGoodBean.isAdd = true;
                        RxBus.getDefault().post(85, mGoodBean);
                    } else {
                        ToastUtils.show(mContext, mContext.getString(R.string.shop_str18) + count);
                    }
                }
                break;
            case R.id.ivGoodsImage:
                // Opens the product page with the bean's id under the key "good_id".
                Bundle bundle = new Bundle();
                bundle.putString("good_id", mGoodBean.id);
                IntentUtil.startActivity(mContext, ProductInfoShowActivity.class, bundle);
                break;
        }
    }


    /**
     * 修改购物车
     *
     * @param goodBean
     */
    private void changeShopCart(ShopData.GoodsBean.GoodsListBean goodBean) {
        // Code 1 carries the whole bean after each count change made in onClick.
        RxBus.getDefault().post(1, goodBean);
    }

    /**
     * 是否加入购物车
     */
    private void isAddCart(int buycount) {
        // Zero hides the count label and minus button; any other count shows both and writes the
        // number.
        if (buycount == 0) {
            tvGoodsSelectNum.setVisibility(View.GONE);
            ivGoodsMinus.setVisibility(View.GONE);
        } else {
            tvGoodsSelectNum.setVisibility(View.VISIBLE);
            tvGoodsSelectNum.setText(String.valueOf(buycount));
            ivGoodsMinus.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Over 500 ms, two full turns about the view's centre while it slides in from two view widths
     * to the right and fades in; AnimationSet(true) shares one interpolator across the three
     * parts.
     */
    private Animation getShowAnimation() {
        AnimationSet set = new AnimationSet(true);
        RotateAnimation rotate = new RotateAnimation(0f, 720f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        set.addAnimation(rotate);
        TranslateAnimation translate = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 2f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
        set.addAnimation(translate);

        AlphaAnimation alpha = new AlphaAnimation(0, 1);
        set.addAnimation(alpha);
        set.setDuration(500);
        return set;
    }

    /**
     * The reverse motion: two turns while it slides from its place to four widths right and fades
     * out, also over 500 ms.
     */
    private Animation getHiddenAnimation() {
        AnimationSet set = new AnimationSet(true);
        RotateAnimation rotate = new RotateAnimation(0f, 720f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        set.addAnimation(rotate);
        TranslateAnimation translate = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 4f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
        set.addAnimation(translate);
        AlphaAnimation alpha = new AlphaAnimation(1, 0);
        set.addAnimation(alpha);
        set.setDuration(500);
        return set;
    }

    /**
     * Builds a new image with the add icon and passes it with the tapped button's window
     * coordinates to ShopActivity.setAnim; the cast throws ClassCastException under any other
     * activity.
     */
    private void startAnim(View view) {
        ImageView buyImg = new ImageView(mContext);
        buyImg.setImageResource(R.mipmap.addnum_icon);
        // 点击的按钮在窗口中的位置，作为动画起点
        int[] startLocation = new int[2];
        view.getLocationInWindow(startLocation);
        ((ShopActivity) mContext).setAnim(buyImg, startLocation);
    }

}
