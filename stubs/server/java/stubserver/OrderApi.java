/**
 * Stand-in for the app's backend (cannot be had): the Order controller. Order states: 0 unpaid,
 * 1 paid (is_confirm 0 waiting for the shop, 1 accepted), 2 cancelled, 3 cash on delivery,
 * 4 out for delivery, 6 refunded, 7 done; goods lines: goodstate 0 open, 1 received, -1 refused.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import static stubserver.Store.d;
import static stubserver.Store.list;
import static stubserver.Store.n;
import static stubserver.Store.pick;
import static stubserver.Store.s;

final class OrderApi extends Api {
    OrderApi(Store st) {
        super(st);
    }

    @Override
    JsonObject handle(String controller, String action, BackendServer.Req r) {
        if (!"Order".equals(controller)) return null;
        switch (action) {
            case "deliveryTime": {
                JsonArray a = new JsonArray();
                for (JsonObject t : st.deliveryTimes) a.add(pick(t, "time_id", "delivery_time"));
                return ok("获取成功", a);
            }
            case "add": {
                JsonObject u = user(r);
                for (String k : new String[]{"consignee", "tel", "address"}) r.need(k);
                JsonObject contact = new JsonObject();
                for (String k : new String[]{"consignee", "tel", "province", "city", "area", "address", "ads_longitude",
                        "ads_latitude", "message", "send_time"}) contact.addProperty(k, r.s(k));
                JsonObject o = st.makeOrder(u, r.need("member_id"), contact, r.need("goods_id"), r.need("attr_id"), r.need("goods_num"));
                JsonObject t = pick(o, "order_number", "order_id", "event_name", "original_price", "use_balance");
                t.addProperty("order_price", (float) d(o, "order_price"));
                t.addProperty("pay_price", (float) d(o, "pay_price"));
                return ok("下单成功", t);
            }
            case "orderList": {
                String uid = s(user(r), "id"), type = r.s("type");
                List<String> states = "1".equals(type) ? Arrays.asList("0") : "2".equals(type) ? Arrays.asList("1", "3", "4")
                        : "3".equals(type) ? Arrays.asList("7") : null;
                List<JsonObject> l = new ArrayList<>();
                for (JsonObject o : Store.newestFirst(st.orders, "create_time", "order_id"))
                    if (uid.equals(s(o, "user_id")) && (states == null || states.contains(s(o, "status")))) l.add(o);
                return ok("获取成功", page(l, r.page()));
            }
            case "orderInfo":
                return ok("获取成功", order(r));
            case "del": {
                JsonObject o = order(r);
                if (!Arrays.asList("0", "2", "6", "7", "8").contains(s(o, "status"))) throw new Fail("该订单当前不能删除");
                if ("0".equals(s(o, "status"))) st.restock(o);
                st.orders.remove(o);
                return ok("订单已删除");
            }
            case "cancelOrder": {
                JsonObject o = order(r);
                if (!"1".equals(s(o, "status")) || !"0".equals(s(o, "is_confirm"))) throw new Fail("该订单当前不能取消");
                o.addProperty("status", "2");
                st.restock(o);
                st.refund(o, d(o, "pay_price"));
                return ok("订单已取消，款项已退回余额");
            }
            case "confirm": {
                JsonObject o = receivable(order(r));
                o.addProperty("status", "7");
                for (JsonObject l : list(o, "goods_list"))
                    if ("0".equals(s(l, "goodstate"))) l.addProperty("goodstate", "1");
                return ok("已确认收货");
            }
            case "orderGoods": {
                // type "0": the lines not yet marked received or refused
                JsonArray a = new JsonArray();
                for (JsonObject l : list(order(r), "goods_list"))
                    if (r.s("type").isEmpty() || r.s("type").equals(s(l, "goodstate"))) a.add(l);
                return ok("获取成功", a);
            }
            case "updateOrderGoodsType": {
                // the chosen lines are received, the others refused and refunded; the order is done
                JsonObject o = receivable(order(r));
                List<String> ids = Arrays.asList(r.need("goods_id").split(";"));
                double back = 0;
                for (JsonObject l : list(o, "goods_list")) {
                    boolean got = ids.contains(s(l, "goods_id"));
                    l.addProperty("goodstate", got ? "1" : "-1");
                    if (!got) back += d(l, "goods_price") * n(l, "goods_sum");
                }
                o.addProperty("status", "7");
                if (back > 0) st.refund(o, Math.min(back, d(o, "pay_price")));
                return ok(back > 0 ? "已提交，未收到的商品将退款" : "已确认收货");
            }
            case "comments": {
                JsonObject o = order(r);
                if (!"7".equals(s(o, "status"))) throw new Fail("订单完成后才能评价");
                if ("1".equals(s(o, "is_comment"))) throw new Fail("该订单已评价");
                double star;
                try {
                    star = Double.parseDouble(r.need("star_num"));
                } catch (NumberFormatException e) {
                    star = -1;
                }
                if (star < 0 || star > 5) throw new Fail("评分有误");
                JsonObject c = new JsonObject();
                c.addProperty("com_id", st.nextId());
                c.addProperty("user_id", s(o, "user_id"));
                c.addProperty("member_id", s(o, "mid"));
                c.addProperty("order_id", s(o, "order_id"));
                c.addProperty("content", r.s("content"));
                StringBuilder img = new StringBuilder();
                for (String url : r.files("file[]")) img.append(img.length() > 0 ? ";" : "").append(url);
                c.addProperty("img", img.toString());
                c.addProperty("add_time", String.valueOf(Store.now()));
                c.addProperty("star_num", String.valueOf(star));
                c.addProperty("is_deleted", "0");
                st.comments.add(c);
                o.addProperty("is_comment", "1");
                // the shop's rating becomes the mean of its reviews
                double sum = 0;
                int count = 0;
                for (JsonObject x : st.comments)
                    if (s(o, "mid").equals(s(x, "member_id"))) {
                        sum += d(x, "star_num");
                        count++;
                    }
                st.shop(s(o, "mid")).addProperty("star", String.format(Locale.US, "%.1f", sum / count));
                return ok("评价成功");
            }
            case "commentList": {
                String uid = s(user(r), "id");
                List<JsonObject> l = new ArrayList<>();
                for (JsonObject c : Store.newestFirst(st.comments, "add_time", "com_id")) {
                    if (!uid.equals(s(c, "user_id"))) continue;
                    JsonObject e = pick(c, "com_id", "user_id", "member_id", "content", "img", "add_time", "star_num", "is_deleted");
                    e.add("member_info", pick(st.shop(s(c, "member_id")), "logo", "company_name", "member_id"));
                    l.add(e);
                }
                return ok("获取成功", page(l, r.page()));
            }
            case "payInfo": {
                JsonObject o = unpaid(order(r));
                JsonObject p = pick(st.pay, "alipay_pid", "alipay");
                p.addProperty("outTradeNo", s(o, "order_number"));
                p.addProperty("orderSubject", s(o.getAsJsonObject("member_info"), "company_name") + "订单");
                StringBuilder body = new StringBuilder();
                for (JsonObject l : list(o, "goods_list"))
                    body.append(body.length() > 0 ? "，" : "").append(s(l, "cn_name")).append("×").append(s(l, "goods_sum"));
                p.addProperty("orderBody", body.toString());
                p.addProperty("price", s(o, "pay_price"));
                p.addProperty("callbackUrl", st.base + "/Home/Order/pay");
                return ok("获取成功", p);
            }
            case "pay": {
                JsonObject o = unpaid(order(r));
                o.addProperty("status", "1");
                o.addProperty("is_pay", "1");
                o.addProperty("pay_type", r.s("pay_type").isEmpty() ? "1" : r.s("pay_type"));
                return ok("支付成功");
            }
            default:
                return null;
        }
    }

    /** The user's order named by order_id. */
    private JsonObject order(BackendServer.Req r) {
        String uid = s(user(r), "id");
        JsonObject o = Store.find(st.orders, "order_id", r.need("order_id"));
        if (o == null || !uid.equals(s(o, "user_id"))) throw new Fail("订单不存在");
        return o;
    }

    private static JsonObject receivable(JsonObject o) {
        boolean ok = "1".equals(s(o, "status")) && "1".equals(s(o, "is_confirm")) || "4".equals(s(o, "status"));
        if (!ok) throw new Fail("该订单当前不能确认收货");
        return o;
    }

    private static JsonObject unpaid(JsonObject o) {
        if (!"0".equals(s(o, "status"))) throw new Fail("该订单无需支付");
        return o;
    }
}
