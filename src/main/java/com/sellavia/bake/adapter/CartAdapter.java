/*
 * Builds each cart row from a GoodsListBean in the inherited beans list: the name with its chosen
 * attribute, the price with any discount, and the quantity, with plus and minus buttons that
 * change that bean's buyCount in place. The chosen attribute is attr at index buyAttrP, and every
 * price and stock figure is read from it. After each change the row's label is updated and the
 * bean is posted on RxBus under codes 1 and 85.
 */
package com.sellavia.bake.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellavia.bake.R;
import com.sellavia.bake.dataresult.ShopData;
import com.sellavia.bake.utils.StringUtils;
import com.sellavia.bake.utils.ToastUtils;
import com.wzgiceman.rxbuslibrary.rxbus.RxBus;

import java.util.ArrayList;

public class CartAdapter<T> extends MyBaseAdapter {

    public CartAdapter(Context context, ArrayList beans) {
        super(context, beans);
    }

    @Override
    protected View getExView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_goodcart, parent, false);
        }
        ImageView view = ViewHolder.get(convertView, R.id.item_imgIV);
        TextView item_nameTV = ViewHolder.get(convertView, R.id.item_nameTV);
        TextView item_price = ViewHolder.get(convertView, R.id.item_price);
        TextView item_youhui = ViewHolder.get(convertView, R.id.item_youhui);
        ImageView ivGoodsMinus = ViewHolder.get(convertView, R.id.ivGoodsMinus);
        ImageView ivGoodsAdd = ViewHolder.get(convertView, R.id.ivGoodsAdd);
        TextView tvGoodsSelectNum = ViewHolder.get(convertView, R.id.tvGoodsSelectNum);
        // Items are cast to GoodsListBean whatever T is, so the list must hold only that type, and
        // buyAttrP must be a valid index into attr.
        ShopData.GoodsBean.GoodsListBean productBean = (ShopData.GoodsBean.GoodsListBean) beans.get(position);

        String attrname=productBean.attr.get(productBean.buyAttrP).attr_name;
        // The attribute appears in brackets only when present, e.g. name Cake with attribute 6
        // inch shows as Cake[6 inch].
        if (attrname!=null&&!attrname.isEmpty()){
            item_nameTV.setText(productBean.cn_name+"["+attrname+"]");
        }else {
            item_nameTV.setText(productBean.cn_name);
        }



        // Type "1" marks a discounted item: the shown price is the attribute price minus
        // preferential_price, e.g. "10.00" minus "2.00" gives 8.0, and the full price is shown
        // struck through.
        if (productBean.preferential_type.equals("1")) {
            float pp = StringUtils.string2float(productBean.attr.get(productBean.buyAttrP).price) - StringUtils.string2float(productBean.preferential_price);
            item_price.setText("\u00a5" + StringUtils.formatPrice(pp));
            item_youhui.setText("\u00a5" + productBean.attr.get(productBean.buyAttrP).price);
            item_youhui.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            item_youhui.setText("");
            item_price.setText("\u00a5" + productBean.attr.get(productBean.buyAttrP).price);
        }

        tvGoodsSelectNum.setText(productBean.buyCount + "");


        ivGoodsAdd.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The cap is preferential_buy_num plus buy_num, e.g. 2 + 3 = 5, so the count stops
                // at 5; a sum of 0 applies no cap.
                int maxbuycount=StringUtils.string2integer(productBean.preferential_buy_num) + StringUtils.string2integer(productBean.buy_num);
                if (maxbuycount!=0&& productBean.buyCount>=maxbuycount) {
                    ToastUtils.show(context,"该商品限量购买");
                    return;
                }
                int count=StringUtils.string2integer(productBean.attr.get(productBean.buyAttrP).count);
                // Stock check against the attribute's count: with count 4 the quantity rises to 4,
                // then the toast shows the limit text followed by 4.
                if (count>productBean.buyCount){
                    productBean.buyCount++;
                    productBean.isAdd = true;
                    tvGoodsSelectNum.setText(String.valueOf(productBean.buyCount));
                    RxBus.getDefault().post(1, productBean);
                    RxBus.getDefault().post(85, productBean);
                }else{
                    ToastUtils.show(context,context.getString(R.string.shop_str18)+count);
                }
            }
        });

        ivGoodsMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The count is lowered first and put back to 0 if it went negative, so tapping at
                // 0 leaves it at 0 and posts nothing.
                productBean.buyCount--;
                if (productBean.buyCount < 0) {
                    productBean.buyCount = 0;
                } else {
                    productBean.isAdd = false;
                    tvGoodsSelectNum.setText(String.valueOf(productBean.buyCount));
                    RxBus.getDefault().post(1, productBean);
                    RxBus.getDefault().post(85, productBean);

                }
            }
        });
        return convertView;
    }

}
