/**
 * Stand-in for the app's backend (cannot be had): the in-memory state of the stand-in server, loaded
 * from the seed file (the token {host} becomes the server's own address), and the reply shapes the
 * app's beans read. All values are JSON strings, never null. Callers hold the store's lock.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class Store {
    final String base;
    final List<JsonObject> classes, ads, tiles, keywords, deliveryTimes, contactTypes, shops, users,
            addresses, messages, comments, collects, orders = new ArrayList<>(), cart = new ArrayList<>(),
            reports = new ArrayList<>(), contacts = new ArrayList<>();
    final JsonObject pay;
    private final Map<String, JsonObject> goodsById = new HashMap<>(), attrById = new HashMap<>();
    private int nextId = 1000;

    Store(String seedPath, String base) throws IOException {
        this.base = base;
        String text = new String(Files.readAllBytes(Paths.get(seedPath)), StandardCharsets.UTF_8).replace("{host}", base);
        JsonObject seed = new JsonParser().parse(text).getAsJsonObject();
        classes = list(seed, "classes");
        ads = list(seed, "ads");
        tiles = list(seed, "tiles");
        keywords = list(seed, "keywords");
        deliveryTimes = list(seed, "delivery_times");
        contactTypes = list(seed, "contact_types");
        pay = seed.getAsJsonObject("pay");
        shops = list(seed, "shops");
        for (JsonObject sh : shops) {
            String sid = s(sh, "member_id");
            def(sh, "logo", base + "/img/logo" + sid + ".png");
            stamp(sh, "add_time");
            for (JsonObject a : list(sh, "activity")) {
                stamp(a, "add_time");
                def(a, "is_deleted", "0");
            }
            Map<String, String> catNames = new HashMap<>();
            for (JsonObject c : list(sh, "classes")) catNames.put(s(c, "class_member_id"), s(c, "class_member_name"));
            for (JsonObject g : list(sh, "goods")) {
                String gid = s(g, "id");
                g.addProperty("member_id", sid);
                g.addProperty("class_member_name", catNames.containsKey(s(g, "class_member_id")) ? catNames.get(s(g, "class_member_id")) : "");
                def(g, "goods_img", base + "/img/goods" + gid + ".png");
                def(g, "goods_thumb_img", s(g, "goods_img"));
                for (String k : new String[]{"preferential_type", "preferential_price", "preferential_buy_num", "buy_num"}) def(g, k, "0");
                goodsById.put(gid, g);
                for (JsonObject a : list(g, "attr")) {
                    a.addProperty("goods_id", gid);
                    attrById.put(s(a, "attr_id"), a);
                }
            }
        }
        users = list(seed, "users");
        for (JsonObject u : users) {
            u.addProperty("password", md5(s(u, "password")));
            def(u, "head_img", base + "/img/head" + s(u, "id") + ".png");
            if (u.has("sign")) stamp(u.getAsJsonObject("sign"), "signing_time");
        }
        addresses = list(seed, "addresses");
        messages = list(seed, "messages");
        comments = list(seed, "comments");
        collects = list(seed, "collects");
        for (JsonObject o : messages) stamp(o, "add_time");
        for (JsonObject o : comments) {
            stamp(o, "add_time");
            def(o, "is_deleted", "0");
        }
        for (JsonObject o : collects) stamp(o, "add_time");
        for (JsonObject spec : list(seed, "orders")) {
            JsonObject u = userById(s(spec, "user_id"));
            JsonObject o = makeOrder(u, s(spec, "member_id"), defaultAddress(s(u, "id")),
                    s(spec, "goods_id"), s(spec, "attr_id"), s(spec, "goods_num"));
            for (String k : new String[]{"status", "is_confirm", "is_pay", "pay_type", "is_comment"})
                if (spec.has(k)) o.addProperty(k, s(spec, k));
            o.addProperty("create_time", String.valueOf(now() - (long) d(spec, "ago")));
            if ("7".equals(s(o, "status")))
                for (JsonObject l : list(o, "goods_list")) l.addProperty("goodstate", "1");
        }
    }

    // ---- lookups ----

    JsonObject userById(String id) {
        return find(users, "id", id);
    }

    JsonObject shop(String memberId) {
        return find(shops, "member_id", memberId);
    }

    JsonObject goods(String id) {
        return goodsById.get(id);
    }

    JsonObject attr(String id) {
        return attrById.get(id);
    }

    List<JsonObject> allGoods() {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject sh : shops) l.addAll(list(sh, "goods"));
        return l;
    }

    JsonObject defaultAddress(String userId) {
        for (JsonObject a : addresses)
            if (userId.equals(s(a, "user_id")) && "1".equals(s(a, "is_default"))) return a;
        return null;
    }

    JsonObject collect(String userId, String memberId) {
        for (JsonObject c : collects)
            if (userId.equals(s(c, "user_id")) && memberId.equals(s(c, "member_id"))) return c;
        return null;
    }

    /** Whether the shop sells goods of the global class ("0" or "" = every shop). */
    boolean shopInClass(JsonObject sh, String classId) {
        if (classId.isEmpty() || "0".equals(classId)) return true;
        for (JsonObject g : list(sh, "goods")) if (classId.equals(s(g, "class_id"))) return true;
        return false;
    }

    static int goodsMonth(JsonObject g) {
        int n = 0;
        for (JsonObject a : list(g, "attr")) n += n(a, "month_num");
        return n;
    }

    /** The price of the goods' first spec (the one lists show). */
    static double price0(JsonObject g) {
        List<JsonObject> attrs = list(g, "attr");
        return attrs.isEmpty() ? 0 : d(attrs.get(0), "price");
    }

    static int shopMonth(JsonObject sh) {
        int n = 0;
        for (JsonObject g : list(sh, "goods")) n += goodsMonth(g);
        return n;
    }

    // ---- reply shapes ----

    static JsonObject userBean(JsonObject u) {
        return pick(u, "id", "phone", "head_img", "username", "balance", "is_signing");
    }

    /** ShopBean: a shop list row. */
    JsonObject shopBean(JsonObject sh) {
        JsonObject o = pick(sh, "company_name", "logo", "send_price", "star", "time");
        o.addProperty("id", s(sh, "member_id"));
        o.addProperty("month_num", String.valueOf(shopMonth(sh)));
        o.addProperty("distance", "");
        o.addProperty("collect_id", "");
        o.add("activity", activities(sh));
        return o;
    }

    static JsonArray activities(JsonObject sh) {
        JsonArray a = new JsonArray();
        for (JsonObject l : list(sh, "activity"))
            a.add(pick(l, "level_id", "amount", "level_name", "add_time", "is_deleted", "discount"));
        return a;
    }

    /** One goods item: the fields of ShopData's GoodsListBean and of ProductBean together. */
    JsonObject goodsBean(JsonObject g) {
        JsonObject o = pick(g, "id", "cn_name", "goods_img", "goods_thumb_img", "member_id", "class_member_id",
                "class_child_member_id", "class_member_name", "class_child_member_name", "preferential_price",
                "preferential_type", "preferential_buy_num", "buy_num");
        o.addProperty("is_collect", "0");
        o.addProperty("month_num", String.valueOf(goodsMonth(g)));
        JsonArray attrs = new JsonArray();
        for (JsonObject a : list(g, "attr")) attrs.add(pick(a, "attr_id", "attr_name", "goods_id", "price", "month_num", "count"));
        o.add("attr", attrs);
        return o;
    }

    /** ShopEvaluateBean: a review with its writer's avatar and name. */
    JsonObject commentBean(JsonObject c) {
        JsonObject o = pick(c, "com_id", "user_id", "member_id", "content", "img", "add_time", "star_num", "is_deleted");
        JsonObject u = userById(s(c, "user_id"));
        o.addProperty("head_img", u == null ? "" : s(u, "head_img"));
        o.addProperty("username", u == null ? "" : s(u, "username"));
        return o;
    }

    /** The shop's reviews, newest first. */
    List<JsonObject> shopComments(String memberId) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject c : newestFirst(comments, "add_time", "com_id"))
            if (memberId.equals(s(c, "member_id"))) l.add(commentBean(c));
        return l;
    }

    // ---- orders ----

    /**
     * Creates an unpaid order of the user at the shop from the parallel ";"-joined goods/spec/quantity
     * lists, with the contact fields (consignee, tel, province, city, area, address, ads_longitude,
     * ads_latitude, message, send_time) taken from {@code contact}. Checks everything before changing
     * anything; then takes the stock, counts the sales and empties the user's cart for that shop.
     * The shop's freight (none where the seed gives none) is added to the order's prices.
     */
    JsonObject makeOrder(JsonObject user, String memberId, JsonObject contact, String gids, String aids, String nums) {
        JsonObject shop = shop(memberId);
        if (shop == null) throw new Api.Fail("店铺不存在");
        String[] g = gids.split(";"), a = aids.split(";"), n = nums.split(";");
        if (gids.isEmpty() || g.length != a.length || g.length != n.length) throw new Api.Fail("商品信息有误");
        double gross = 0, due = 0;
        int[] qty = new int[g.length];
        JsonArray lines = new JsonArray();
        for (int i = 0; i < g.length; i++) {
            JsonObject goods = goods(g[i]), attr = attr(a[i]);
            if (goods == null || !memberId.equals(s(goods, "member_id"))) throw new Api.Fail("商品不存在");
            if (attr == null || !g[i].equals(s(attr, "goods_id"))) throw new Api.Fail("商品规格不存在");
            try {
                qty[i] = Integer.parseInt(n[i].trim());
            } catch (NumberFormatException e) {
                qty[i] = 0;
            }
            if (qty[i] < 1) throw new Api.Fail("购买数量有误");
            String name = s(goods, "cn_name");
            if (qty[i] > n(attr, "count")) throw new Api.Fail(name + "库存不足");
            int limit = n(goods, "preferential_buy_num") + n(goods, "buy_num");
            if (limit > 0 && qty[i] > limit) throw new Api.Fail(name + "限购" + limit + "件");
            double price = d(attr, "price");
            gross += qty[i] * price;
            due += offerPrice(goods, price, qty[i]);
            JsonObject l = pick(goods, "cn_name", "goods_thumb_img");
            l.addProperty("goods_id", g[i]);
            l.addProperty("goods_price", s(attr, "price"));
            l.addProperty("goods_sum", String.valueOf(qty[i]));
            l.addProperty("goodstate", "0");
            l.addProperty("attr_id", a[i]);
            l.addProperty("attr_name", s(attr, "attr_name"));
            lines.add(l);
        }
        if (gross < d(shop, "send_price")) throw new Api.Fail("未达到起送价¥" + s(shop, "send_price"));
        // the shop's best "spend amount, take discount off" level that the goods total reaches
        JsonObject level = null;
        for (JsonObject l : list(shop, "activity"))
            if (gross >= d(l, "amount") && (level == null || d(l, "amount") > d(level, "amount"))) level = l;
        if (level != null) due -= d(level, "discount");
        for (int i = 0; i < g.length; i++) {
            JsonObject attr = attr(a[i]);
            attr.addProperty("count", String.valueOf(n(attr, "count") - qty[i]));
            attr.addProperty("month_num", String.valueOf(n(attr, "month_num") + qty[i]));
        }
        double freight = d(shop, "freight");
        String id = nextId();
        JsonObject o = pick(contact, "consignee", "tel", "province", "city", "area", "address", "ads_longitude",
                "ads_latitude", "message", "send_time");
        o.addProperty("order_id", id);
        o.addProperty("order_number", new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date()) + id);
        o.addProperty("user_id", s(user, "id"));
        o.addProperty("mid", memberId);
        o.addProperty("status", "0");
        o.addProperty("is_confirm", "0");
        o.addProperty("is_pay", "0");
        o.addProperty("pay_type", "");
        o.addProperty("is_comment", "0");
        o.addProperty("create_time", String.valueOf(now()));
        o.addProperty("freight", money(freight));
        o.addProperty("use_balance", "0");
        o.addProperty("event_name", level == null ? "" : s(level, "level_name"));
        o.addProperty("original_price", money(gross + freight));
        o.addProperty("order_price", money(gross + freight));
        o.addProperty("pay_price", money(Math.max(0, due) + freight));
        o.addProperty("back_price", "0");
        JsonObject mi = pick(shop, "company_name", "member_id", "logo");
        o.add("member_info", mi);
        o.add("goods_list", lines);
        orders.add(o);
        for (JsonObject c : new ArrayList<>(cart))
            if (s(user, "id").equals(s(c, "user_id")) && memberId.equals(s(c, "member_id"))) cart.remove(c);
        return o;
    }

    /** What one order line costs after the goods' offer (type 1: amount off per unit, type 2: tenths). */
    static double offerPrice(JsonObject g, double price, int num) {
        double sum = num * price, pp = d(g, "preferential_price");
        int pbn = n(g, "preferential_buy_num");
        boolean capped = pbn > 0 && pbn < num;
        if ("1".equals(s(g, "preferential_type"))) sum -= (capped ? pbn : num) * pp;
        else if ("2".equals(s(g, "preferential_type"))) sum = capped ? pp * price / 10 * pbn + (num - pbn) * price : pp * sum / 10;
        return sum;
    }

    /** Gives back the stock an order took (cancelled or dropped before delivery). */
    void restock(JsonObject order) {
        for (JsonObject l : list(order, "goods_list")) {
            JsonObject attr = attr(s(l, "attr_id"));
            if (attr != null) attr.addProperty("count", String.valueOf(n(attr, "count") + n(l, "goods_sum")));
        }
    }

    /** Credits a refund to the user's balance and notes it on the order. */
    void refund(JsonObject order, double amount) {
        order.addProperty("back_price", money(amount));
        JsonObject u = userById(s(order, "user_id"));
        if (u != null && "1".equals(s(order, "is_pay")))
            u.addProperty("balance", money(d(u, "balance") + amount));
    }

    // ---- sorting ----

    /**
     * Sorts shops or goods by the menu's sort id: "1" monthly sales (most first), "2" rating (best
     * first), "3" minimum order for shops / price for goods (lowest first), "4" newest first;
     * "0" or anything else keeps the given order.
     */
    void sort(List<JsonObject> rows, final String sort, final boolean goods) {
        Collections.sort(rows, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject x, JsonObject y) {
                return Double.compare(key(x), key(y));
            }

            double key(JsonObject o) {
                JsonObject sh = goods ? shop(s(o, "member_id")) : o;
                switch (sort) {
                    case "1":
                        return -(goods ? goodsMonth(o) : shopMonth(o));
                    case "2":
                        return -d(sh, "star");
                    case "3":
                        return goods ? price0(o) : d(sh, "send_price");
                    case "4":
                        return goods ? -d(o, "id") : -d(sh, "add_time");
                    default:
                        return 0;
                }
            }
        });
    }

    /** A copy sorted by the time field, newest first (ties: higher id first). */
    static List<JsonObject> newestFirst(List<JsonObject> rows, final String time, final String id) {
        List<JsonObject> l = new ArrayList<>(rows);
        Collections.sort(l, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject x, JsonObject y) {
                int c = Double.compare(d(y, time), d(x, time));
                return c != 0 ? c : Double.compare(d(y, id), d(x, id));
            }
        });
        return l;
    }

    // ---- helpers ----

    String nextId() {
        return String.valueOf(nextId++);
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    static String money(double v) {
        return String.format(Locale.US, "%.2f", Math.round(v * 100) / 100.0);
    }

    static String s(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || !e.isJsonPrimitive() ? "" : e.getAsString();
    }

    static double d(JsonObject o, String key) {
        try {
            return Double.parseDouble(s(o, key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static int n(JsonObject o, String key) {
        return (int) d(o, key);
    }

    /** A new object with the given keys of o as strings ("" when absent). */
    static JsonObject pick(JsonObject o, String... keys) {
        JsonObject r = new JsonObject();
        for (String k : keys) r.addProperty(k, s(o, k));
        return r;
    }

    /** The objects of an array member (shared, not copied); empty when absent. */
    static List<JsonObject> list(JsonObject o, String key) {
        List<JsonObject> l = new ArrayList<>();
        if (o != null && o.has(key) && o.get(key).isJsonArray())
            for (JsonElement e : o.getAsJsonArray(key)) l.add(e.getAsJsonObject());
        return l;
    }

    static JsonObject find(List<JsonObject> rows, String key, String value) {
        if (value.isEmpty()) return null;
        for (JsonObject o : rows) if (value.equals(s(o, key))) return o;
        return null;
    }

    private static void def(JsonObject o, String key, String value) {
        if (s(o, key).isEmpty()) o.addProperty(key, value);
    }

    /** Turns a seed's relative "ago" (seconds before now) into the Unix-seconds field. */
    private static void stamp(JsonObject o, String key) {
        long ago = o.has("ago") ? o.remove("ago").getAsLong() : 0;
        o.addProperty(key, String.valueOf(now() - ago));
    }

    static String md5(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)))
                sb.append(String.format("%02x", b & 0xff));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
