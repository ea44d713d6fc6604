/*
 * Renders one goods line in a settlement summary: the name with its chosen attribute, the
 * quantity, the total original price and an optional discount line. All figures come from the
 * attribute at buyAttrP and from buyCount, with string fields parsed through StringUtils.
 * preferential_type 1 selects a fixed amount off per unit and type 2 a ratio discount. Any other
 * type hides the discount view.
 */
package com.sellavia.bake.cellview;

import android.view.View;
import android.widget.TextView;

import com.sellavia.bake.R;
import com.sellavia.bake.dataresult.ShopData;
import com.sellavia.bake.utils.StringUtils;

import java.util.Locale;

import kale.adapter.item.AdapterItem;

public class SettlementInfoItem implements AdapterItem<ShopData.GoodsBean.GoodsListBean> {
    private TextView item_name, item_num, item_price, item_youhui;

    @Override
    public int getLayoutResId() {
        return R.layout.item_orderinfopro;
    }

    @Override
    public void bindViews(View rootView) {
        item_name = (TextView) rootView.findViewById(R.id.item_name);
        item_num = (TextView) rootView.findViewById(R.id.item_num);
        item_price = (TextView) rootView.findViewById(R.id.item_price);
        item_youhui = (TextView) rootView.findViewById(R.id.item_youhui);
    }

    @Override
    public void setViews() {

    }

    @Override
    public void handleData(ShopData.GoodsBean.GoodsListBean model, int position) {
        if (model != null) {
            // buyAttrP must be a valid index into attr. An index out of range throws here.
            String attrname = model.attr.get(model.buyAttrP).attr_name;
            if (attrname!=null && !attrname.isEmpty()) item_name.setText(model.cn_name + "[" + attrname + "]");
            else item_name.setText(model.cn_name);
            // A zero buyCount leaves the quantity blank, and the price and both discount formulas
            // below then come out as 0.
            if (model.buyCount == 0) item_num.setText("");
            else
                item_num.setText(String.format(Locale.CHINA, "x%d", model.buyCount));

            // Unit price times quantity. For example, "12.5" × 4 = 50.
            float money = StringUtils.string2float(model.attr.get(model.buyAttrP).price) * model.buyCount;
            //原价
            item_price.setText(String.format("¥%s", StringUtils.formatPrice(money)));

            //优惠
            if ("1".equals(model.preferential_type)) {
                item_youhui.setVisibility(View.VISIBLE);
                // preferential_buy_num caps how many units get the discount. A value of 0 or below
                // means no cap.
                int preferential_buy_num = StringUtils.string2integer(model.preferential_buy_num);

                float youhui = 0;
                // Type 1 takes preferential_price off each unit up to the cap. A value of 2 with
                // cap 3 and buyCount 5 gives 2 × 3 = 6. With cap 10 it gives 2 × 5 = 10.
                if (preferential_buy_num > 0) {
                    if (preferential_buy_num > model.buyCount)
                        youhui = StringUtils.string2float(model.preferential_price) * model.buyCount;
                    else
                        youhui = StringUtils.string2float(model.preferential_price) * preferential_buy_num;
                } else
                    youhui = StringUtils.string2float(model.preferential_price) * model.buyCount;
                item_youhui.setText(String.format("优惠¥%s", StringUtils.formatPrice(youhui)));
            } else if ("2".equals(model.preferential_type) && (StringUtils.string2float(model.preferential_price) < 10.0)) {
                // Type 2 applies only when preferential_price is below 10. The discount is (10 −
                // preferential_price) / 10 of the unit price per unit, with the same unit cap as
                // type 1. Price 20, value 8 with 3 units gives (10 − 8) × 3 / 10 × 20 = 12.
                item_youhui.setVisibility(View.VISIBLE);
                int preferential_buy_num = StringUtils.string2integer(model.preferential_buy_num);

                float youhui = 0;
                if (preferential_buy_num > 0) {
                    if (preferential_buy_num > model.buyCount)
                        youhui = (10 - StringUtils.string2float(model.preferential_price)) * model.buyCount / 10.0f;
                    else
                        youhui = (10 - StringUtils.string2float(model.preferential_price)) * preferential_buy_num / 10.0f;
                } else
                    youhui = (10 - StringUtils.string2float(model.preferential_price)) * model.buyCount / 10.0f;
                youhui *= StringUtils.string2float(model.attr.get(model.buyAttrP).price);
                item_youhui.setText(String.format("优惠¥%s", StringUtils.formatPrice(youhui)));
            } else item_youhui.setVisibility(View.GONE);
        }
    }
}
