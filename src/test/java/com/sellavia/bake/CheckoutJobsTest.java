/*
 * Exercises the goods detail, settlement and payment screens on seeded data through the
 * ShopFlowTest helpers. A cart built on the detail screen or in a shop reaches SettlementActivity,
 * whose submit posts the order and starts ChoosePaymentActivity with a ToOrderData. order() reads
 * the saved order back from Order/orderInfo, and lines() flattens the settlement rows so the
 * discount rules can be checked as text.
 */
package com.sellavia.bake;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayAnswer;
import com.google.gson.JsonObject;
import com.sellavia.bake.activity.AddressManageActivity;
import com.sellavia.bake.activity.ImagePreviewActivity;
import com.sellavia.bake.activity.OrderInfoActivity;
import com.sellavia.bake.activity.ProductInfoActivity;
import com.sellavia.bake.activity.ProductInfoShowActivity;
import com.sellavia.bake.activity.ShopActivity;
import com.sellavia.bake.activity.pay.ChoosePaymentActivity;
import com.sellavia.bake.activity.pay.SettlementActivity;
import com.sellavia.bake.bean.ShopCartBean;
import com.sellavia.bake.dataresult.ToOrderData;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 10 (goods detail), 11 (settlement) and 12 (paying), with the price and gate rules they rest on. */
public class CheckoutJobsTest extends ShopFlowTest {

    @Test
    public void goodsDetailShowsTheGoodsAndChecksOutItsOwnCart() {
        loginSeededUser();
        ProductInfoActivity info = openGoods("104");
        assertEquals("芝士蛋糕", text(info, R.id.tv_name));
        assertEquals("月售89", text(info, R.id.tv_salenum));
        assertEquals("¥15.00", text(info, R.id.tv_price));
        assertEquals(1, ((ListView) info.findViewById(R.id.mylistview)).getAdapter().getCount());
        // The banner holds one image, so the preview it opens shows index 1/1.
        find(info.findViewById(R.id.banner), v -> v instanceof ImageView).performClick();
        assertEquals("1/1", text(follow(nextStarted(info), ImagePreviewActivity.class), R.id.tv_index));

        // The first add opens the spec chooser; choosing option 1 (25.00) adds one unit and the
        // next add a second, so the cart bar shows 2 × 25.00 = 50.00.
        click(info, R.id.tv_addcart);
        assertEquals(Arrays.asList("¥15.00(小块)", "¥25.00(大块)"), choices());
        choose(1);
        click(info, R.id.tv_addcart);
        assertEquals("¥25.00", text(info, R.id.tv_price));
        assertEquals("¥50.00", text(info, R.id.noShopTV));
        click(info, R.id.goTOCheckOut);
        ShopCartBean cart = (ShopCartBean) nextStarted(info).getSerializableExtra("cartBean");
        assertEquals("1", cart.member_id);
        assertEquals("麦香烘焙坊", cart.member_name);
        assertEquals("104", cart.buyGoods.get(0).id);
        // The bought spec is found by the buyAttrP index into the goods' attr list; here it is
        // spec 1042, with buyCount 2.
        assertEquals("1042", cart.buyGoods.get(0).attr.get(cart.buyGoods.get(0).buyAttrP).attr_id);
        assertEquals(2, cart.buyGoods.get(0).buyCount);

        // The more-reviews link carries the shop's company_id.
        click(info, R.id.ll_moreevalute);
        assertEquals("1", nextStarted(info).getStringExtra("company_id"));
    }

    @Test
    public void goodsImageInTheShopOpensTheReadOnlyDetail() {
        ShopActivity shop = openShop("1");
        goodsRow(shop, "芝士蛋糕").findViewById(R.id.ivGoodsImage).performClick();
        ProductInfoShowActivity show = follow(nextStarted(shop), ProductInfoShowActivity.class);
        settle();
        assertEquals("芝士蛋糕", text(show, R.id.tv_name));
        assertEquals("¥15.00", text(show, R.id.tv_price));
        assertEquals("月售89", text(show, R.id.tv_salenum));
    }

    @Test
    public void goodsDetailCheckoutNeedsGoodsReachingTheMinimumOrder() {
        ProductInfoActivity info = openGoods("102");
        // Below the minimum order the checkout button shows the minimum; with an empty cart a tap
        // is only told by toast.
        assertEquals("起送价¥20.00", text(info, R.id.goTOCheckOut));
        click(info, R.id.goTOCheckOut);
        assertEquals("还没添加购物车", lastToast());
        click(info, R.id.tv_addcart);
        // One unit stays below the minimum and keeps checkout disabled; the second unit reaches it
        // and enables it.
        assertFalse(info.findViewById(R.id.goTOCheckOut).isEnabled());
        click(info, R.id.tv_addcart);
        assertTrue(info.findViewById(R.id.goTOCheckOut).isEnabled());
        click(info, R.id.goTOCheckOut);
        started(info, SettlementActivity.class);
    }

    @Test
    public void settlementPlacesTheOrderWithDefaultAddressDeliveryTimeAndMessage() {
        loginSeededUser();
        ShopActivity shop = openShop("1");
        add(shop, "牛奶吐司");
        add(shop, "牛奶吐司");
        SettlementActivity s = checkout(shop);
        assertEquals("王小麦\t\t13800000000", text(s, R.id.item_name));
        assertEquals("广东省深圳市南山区科技园南路88号", text(s, R.id.item_address));
        assertEquals("麦香烘焙坊", text(s, R.id.shopnameTV));
        click(s, R.id.item_peisong);
        // choose(1) picks the first real time slot, after the as-soon-as-possible option.
        assertEquals(Arrays.asList("尽快送达", "今天 11:00-13:00", "今天 17:00-19:00", "明天 09:00-11:00"), choices());
        choose(1);
        assertEquals("今天 11:00-13:00", text(s, R.id.tv_peisongtime));
        ((EditText) s.findViewById(R.id.et_content)).setText("少放糖");
        click(s, R.id.tv_sumbit);
        // settle lets the order request answer; then payment has been started with pay_price 32
        // and settlement is finishing.
        settle();
        Intent pay = nextStarted(s);
        ToOrderData paybean = (ToOrderData) pay.getSerializableExtra("paybean");
        assertEquals(32f, paybean.pay_price, 0.001);
        assertTrue(s.isFinishing());
        JsonObject order = order(paybean.order_id);
        // A new order is saved with status 0 (unpaid), with message, delivery time and consignee
        // taken from the screen.
        assertEquals("0", order.get("status").getAsString());
        assertEquals("少放糖", order.get("message").getAsString());
        assertEquals("今天 11:00-13:00", order.get("send_time").getAsString());
        assertEquals("王小麦", order.get("consignee").getAsString());
        assertEquals("2", order.getAsJsonArray("goods_list").get(0).getAsJsonObject().get("goods_sum").getAsString());

        ChoosePaymentActivity p = follow(pay, ChoosePaymentActivity.class);
        assertTrue(text(p, R.id.tv_ordernumber).contains(paybean.order_number));
        assertTrue(text(p, R.id.tv_price).contains("32.00"));
    }

    @Test
    public void settlementTakesTheAddressChosenInTheAddressList() {
        loginSeededUser();
        // Adds a second, non-default address for user 1 directly on the server so the list offers
        // a choice.
        postToServer("Address/add", "user_id", "1", "add_id", "", "consignee", "李面包", "tel", "13900000000", "province", "广东省",
                "city", "深圳市", "area", "福田区", "address", "福华路1号", "is_default", "0");
        ShopActivity shop = openShop("3");
        add(shop, "奶油餐包");
        add(shop, "奶油餐包");
        SettlementActivity s = checkout(shop);
        click(s, R.id.ll_select);
        Intent pick = nextStarted(s);
        assertEquals("select", pick.getStringExtra("type"));
        AddressManageActivity list = follow(pick, AddressManageActivity.class);
        loaded();
        row(rows(list), R.id.item_name, "李面包\t\t13900000000").performClick();
        assertTrue(list.isFinishing());
        // The list's result is delivered to settlement by hand; the order then carries the chosen
        // consignee and area.
        shadowOf(s).receiveResult(pick, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        assertEquals("李面包\t\t13900000000", text(s, R.id.item_name));
        click(s, R.id.tv_sumbit);
        settle();
        JsonObject order = order(((ToOrderData) nextStarted(s).getSerializableExtra("paybean")).order_id);
        assertEquals("李面包", order.get("consignee").getAsString());
        assertEquals("福田区", order.get("area").getAsString());
    }

    @Test
    public void anOrderIsNotSentWithoutAnAddress() {
        // Without logging in there is no address, so the no-address panel shows and submit only
        // toasts, starting nothing.
        ShopActivity shop = openShop("3");
        add(shop, "奶油餐包");
        add(shop, "奶油餐包");
        SettlementActivity s = checkout(shop);
        assertEquals(View.VISIBLE, s.findViewById(R.id.rl_noAddress).getVisibility());
        click(s, R.id.tv_sumbit);
        settle();
        assertEquals("还没选择收货地址", lastToast());
        assertNull(nextStarted(s));
    }

    @Test
    public void anOrderTheServerRefusesIsToldAndNotLeft() {
        loginSeededUser();
        ProductInfoActivity info = openGoods("101"); // 全麦吐司: at most 5 per order, the detail screen does not check
        // choose(0) adds the first unit and the loop adds five more, six in all, one over the
        // limit the server checks.
        click(info, R.id.tv_addcart);
        choose(0);
        for (int i = 0; i < 5; i++) click(info, R.id.tv_addcart);
        click(info, R.id.goTOCheckOut);
        SettlementActivity s = follow(nextStarted(info), SettlementActivity.class);
        settle();
        click(s, R.id.tv_sumbit);
        settle();
        assertEquals("全麦吐司限购5件", lastToast());
        // The server's refusal message is shown and settlement stays open without starting
        // payment.
        assertFalse(s.isFinishing());
        assertNull(nextStarted(s));
    }

    @Test
    public void settlementShowsOfferPricesByTheGoodsRules() {
        loginSeededUser();
        ShopActivity shop = openShop("1");
        add(shop, "全麦吐司");
        // Three units of the first goods in spec 0 and one of the second in spec 1 (25.00).
        choose(0);
        add(shop, "全麦吐司");
        add(shop, "全麦吐司");
        add(shop, "芝士蛋糕");
        choose(1);
        SettlementActivity s = checkout(shop);
        // type 1: 2 off per unit for at most 2 units; type 2: 8 tenths of the price
        assertEquals(Arrays.asList("全麦吐司[整条] x3 ¥54.00 优惠¥4.00", "芝士蛋糕[大块] x1 ¥25.00 优惠¥5.00"), lines(s));
        // Worked through: 3 × 18.00 = 54.00 less 2 × 2.00 = 4.00; 25.00 less 2 tenths = 5.00; 54 +
        // 25 = 79.00 before and 79 − 9 = 70.00 after.
        assertEquals("¥79.00", text(s, R.id.tv_money));
        assertEquals("¥70.00", text(s, R.id.tv_relmoney));

        // type 2 capped: 9 tenths for 2 units, the third at full price
        shop = openShop("3");
        for (int i = 0; i < 3; i++) add(shop, "红豆面包");
        s = checkout(shop);
        // 3 × 8.00 = 24.00; one tenth off two units is 16.00 × 0.1 = 1.60, so 22.40 is paid.
        assertEquals(Collections.singletonList("红豆面包[个] x3 ¥24.00 优惠¥1.60"), lines(s));
        assertEquals("¥22.40", text(s, R.id.tv_relmoney));
    }

    @Test
    public void payingAnOrderStaysUnpaidUnlessTheBillingStandInSaysPaid() {
        loginSeededUser();
        // Takes the first order of list type 1 for user 1; the test expects it to start unpaid.
        String id = info(postToServer("Order/orderList", "user_id", "1", "type", "1", "p", "1")).getAsJsonArray()
                .get(0).getAsJsonObject().get("order_id").getAsString();
        Bundle b = new Bundle();
        b.putString("order_id", id);
        OrderInfoActivity detail = open(OrderInfoActivity.class, b);
        settle();
        click(detail, R.id.item_handle);
        ChoosePaymentActivity pay = follow(nextStarted(detail), ChoosePaymentActivity.class);
        // With the default answer the payment ends unfinished and the order stays at status 0.
        click(pay, R.id.btn_alipay);
        awaitToast("支付未完成");
        assertEquals("0", order(id).get("status").getAsString());

        // paid() switches the payment answer to success; reset in finally restores the default so
        // later tests are not affected.
        PayAnswer.paid();
        try {
            click(pay, R.id.btn_alipay);
            awaitToast("支付成功");
        } finally {
            PayAnswer.reset();
        }
        assertEquals("1", order(id).get("status").getAsString());
        // The payment screen finishes only after a delay following the success toast.
        advance(600);
        assertTrue(pay.isFinishing());
    }

    /**
     * Opens the goods detail for the given id and lets its requests answer before returning.
     */
    ProductInfoActivity openGoods(String id) {
        Bundle b = new Bundle();
        b.putString("good_id", id);
        ProductInfoActivity info = open(ProductInfoActivity.class, b);
        settle();
        return info;
    }

    /** Taps 去结算 in the shop and opens the settlement it starts. */
    SettlementActivity checkout(ShopActivity shop) {
        click(shop, R.id.goTOCheckOut);
        SettlementActivity s = follow(nextStarted(shop), SettlementActivity.class);
        settle();
        leave(shop);
        return s;
    }

    static JsonObject order(String id) {
        return info(postToServer("Order/orderInfo", "user_id", "1", "order_id", id)).getAsJsonObject();
    }

    /** Each settlement line as "name xN total 优惠" (优惠 only when shown). */
    static List<String> lines(SettlementActivity s) {
        ListView list = s.findViewById(R.id.mylistview);
        List<String> l = new ArrayList<>();
        // Reads the list's child views, which are the rows that are laid out, so it suits short
        // settlement lists.
        for (int i = 0; i < list.getChildCount(); i++) {
            View v = list.getChildAt(i);
            String line = t(v, R.id.item_name) + " " + t(v, R.id.item_num) + " " + t(v, R.id.item_price);
            // The discount text is added only when its view is visible, matching lines without an
            // offer.
            if (v.findViewById(R.id.item_youhui).getVisibility() == View.VISIBLE) line += " " + t(v, R.id.item_youhui);
            l.add(line);
        }
        return l;
    }

    /**
     * Reads a TextView's text within a row view.
     */
    static String t(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }
}
