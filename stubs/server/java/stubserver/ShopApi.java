/**
 * Stand-in for the app's backend (cannot be had): the public catalogue controllers Index, Ad, Goods
 * and Member (home page, categories, shops, goods, reviews, contact requests and shop reports).
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static stubserver.Store.d;
import static stubserver.Store.list;
import static stubserver.Store.pick;
import static stubserver.Store.s;

final class ShopApi extends Api {
    ShopApi(Store st) {
        super(st);
    }

    @Override
    JsonObject handle(String controller, String action, BackendServer.Req r) {
        switch (controller + "/" + action) {
            case "Index/index": {
                JsonObject o = new JsonObject();
                o.add("ad", rows(st.ads, "ad_img", "link"));
                o.add("img", rows(st.tiles, "id", "title", "sub_title", "img"));
                return ok("获取成功", o);
            }
            case "Index/contactType":
                return ok("获取成功", rows(st.contactTypes, "id", "type_name"));
            case "Index/addContact": {
                JsonObject o = new JsonObject();
                for (String k : new String[]{"name", "tel", "address", "contact_type"}) o.addProperty(k, r.need(k));
                if (Store.find(st.contactTypes, "id", s(o, "contact_type")) == null) throw new Fail("请选择联系类型");
                o.addProperty("user_id", r.s("user_id"));
                o.addProperty("message", r.s("message"));
                o.addProperty("add_time", String.valueOf(Store.now()));
                st.contacts.add(o);
                return ok("提交成功，我们会尽快与您联系");
            }
            case "Ad/keyword": {
                List<JsonObject> l = new ArrayList<>(st.keywords);
                Collections.sort(l, new Comparator<JsonObject>() {
                    @Override
                    public int compare(JsonObject x, JsonObject y) {
                        return Double.compare(d(x, "sort"), d(y, "sort"));
                    }
                });
                return ok("获取成功", rows(l, "key_id", "name", "sort"));
            }
            case "Goods/classList":
                return ok("获取成功", rows(st.classes, "class_id", "class_cn_name", "class_en_name", "img", "color"));
            case "Goods/seachByMember":
                return ok("获取成功", shopData(shop(r), st.userById(r.s("user_id"))));
            case "Goods/searchGoods": {
                List<JsonObject> l = new ArrayList<>();
                for (JsonObject g : list(shop(r), "goods"))
                    if (s(g, "cn_name").contains(r.s("key"))) l.add(st.goodsBean(g));
                return ok("获取成功", all(l));
            }
            case "Goods/seachByClass": {
                List<JsonObject> l = new ArrayList<>();
                for (JsonObject g : st.allGoods())
                    if ("0".equals(r.s("class_id")) || r.s("class_id").isEmpty() || r.s("class_id").equals(s(g, "class_id"))) l.add(g);
                return goodsPage(l, r.s("sort"), r.page());
            }
            case "Goods/seachByGoodName": {
                String key = r.need("key");
                List<JsonObject> l = new ArrayList<>();
                for (JsonObject g : st.allGoods()) if (s(g, "cn_name").contains(key)) l.add(g);
                return goodsPage(l, "0", r.page());
            }
            case "Goods/goodsList": {
                // type 1 通货市场: every goods item, best sellers first; type 2 商家立减: goods with an offer
                String type = r.s("type");
                if (!"1".equals(type) && !"2".equals(type)) throw new Fail("参数错误：type");
                List<JsonObject> l = new ArrayList<>();
                for (JsonObject g : st.allGoods())
                    if ("1".equals(type) || "1".equals(s(g, "preferential_type")) || "2".equals(s(g, "preferential_type"))) l.add(g);
                return goodsPage(l, "1".equals(type) ? "1" : "4", r.page());
            }
            case "Goods/goodsInfo": {
                JsonObject g = st.goods(r.need("good_id"));
                if (g == null) throw new Fail("商品不存在");
                JsonObject sh = st.shop(s(g, "member_id"));
                // the app reads the shop's id and name from class_member_id / class_member_name here
                JsonObject o = st.goodsBean(g);
                o.addProperty("class_member_id", s(sh, "member_id"));
                o.addProperty("class_member_name", s(sh, "company_name"));
                o.addProperty("send_price", s(sh, "send_price"));
                List<JsonObject> c = st.shopComments(s(sh, "member_id"));
                o.add("comment", all(c.subList(0, Math.min(3, c.size()))));
                return ok("获取成功", o);
            }
            case "Goods/commentByMember":
                return ok("获取成功", page(st.shopComments(s(shop(r), "member_id")), r.page()));
            case "Member/seachByClass": {
                List<JsonObject> l = new ArrayList<>();
                for (JsonObject sh : st.shops) if (st.shopInClass(sh, r.s("class_id"))) l.add(sh);
                st.sort(l, r.s("sort"), false);
                return ok("获取成功", page(beans(l), r.page()));
            }
            case "Member/seachByMemberName": {
                String key = r.need("key");
                List<JsonObject> l = new ArrayList<>();
                for (JsonObject sh : st.shops) if (s(sh, "company_name").contains(key)) l.add(sh);
                return ok("获取成功", page(beans(l), r.page()));
            }
            case "Member/cityShop":
            case "Member/goodShop":
            case "Member/hotShop":
            case "Member/newShop":
                return ok("获取成功", all(nearShops(action, r)));
            case "Member/addReport": {
                JsonObject u = user(r);
                String content = r.need("content");
                if (content.length() > 100) throw new Fail("举报内容不能超过100字");
                JsonObject o = new JsonObject();
                o.addProperty("report_id", st.nextId());
                o.addProperty("user_id", s(u, "id"));
                o.addProperty("member_id", s(shop(r), "member_id"));
                o.addProperty("content", content);
                o.addProperty("add_time", String.valueOf(Store.now()));
                st.reports.add(o);
                return ok("举报已提交，感谢您的反馈");
            }
            default:
                return null;
        }
    }

    private static JsonArray rows(List<JsonObject> l, String... keys) {
        JsonArray a = new JsonArray();
        for (JsonObject o : l) a.add(pick(o, keys));
        return a;
    }

    private List<JsonObject> beans(List<JsonObject> shops) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject sh : shops) l.add(st.shopBean(sh));
        return l;
    }

    private JsonObject goodsPage(List<JsonObject> goods, String sort, int p) {
        st.sort(goods, sort, true);
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject g : goods) l.add(st.goodsBean(g));
        return ok("获取成功", page(l, p));
    }

    /** ShopData: the shop, its goods grouped by its own categories (same parents kept together), its offers. */
    private JsonObject shopData(JsonObject sh, JsonObject u) {
        JsonObject mi = pick(sh, "member_id", "company_name", "logo", "send_price", "features", "tel", "province",
                "city", "area", "address", "lng", "lat", "shop_img", "cert_img");
        mi.addProperty("month_num", String.valueOf(Store.shopMonth(sh)));
        mi.addProperty("distance", "");
        mi.addProperty("is_collect", u != null && st.collect(s(u, "id"), s(sh, "member_id")) != null ? "1" : "0");
        List<String> parents = new ArrayList<>();
        for (JsonObject c : list(sh, "classes")) if (!parents.contains(s(c, "parent_class_id"))) parents.add(s(c, "parent_class_id"));
        JsonArray goods = new JsonArray();
        for (String parent : parents) {
            for (JsonObject c : list(sh, "classes")) {
                if (!parent.equals(s(c, "parent_class_id"))) continue;
                JsonArray gl = new JsonArray();
                for (JsonObject g : list(sh, "goods"))
                    if (s(g, "class_member_id").equals(s(c, "class_member_id"))) gl.add(st.goodsBean(g));
                if (gl.size() == 0) continue;
                JsonObject gc = pick(c, "class_member_id", "class_member_name", "parent_class_id", "parent_class_name");
                gc.addProperty("num", 0);
                JsonObject group = new JsonObject();
                group.add("goods_class", gc);
                group.add("goods_list", gl);
                goods.add(group);
            }
        }
        JsonObject o = new JsonObject();
        o.add("member_info", mi);
        o.add("goods", goods);
        o.add("activity", Store.activities(sh));
        return o;
    }

    /**
     * Member/cityShop (every shop; nearest first when the device position is known), goodShop
     * (rated 4.5 or better), hotShop (best sellers first), newShop (newest first); all filtered by
     * class_id and re-sorted by a non-"0" sort.
     */
    private List<JsonObject> nearShops(String action, BackendServer.Req r) {
        final double lng = parse(r.s("ads_longitude")), lat = parse(r.s("ads_latitude"));
        final Map<JsonObject, Double> km = new HashMap<>();
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject sh : st.shops) {
            if (!st.shopInClass(sh, r.s("class_id")) || ("goodShop".equals(action) && d(sh, "star") < 4.5)) continue;
            l.add(sh);
            if ((lng != 0 || lat != 0) && (d(sh, "lng") != 0 || d(sh, "lat") != 0))
                km.put(sh, distanceKm(lat, lng, d(sh, "lat"), d(sh, "lng")));
        }
        String sort = r.s("sort");
        if (sort.isEmpty() || "0".equals(sort)) {
            sort = "hotShop".equals(action) ? "1" : "newShop".equals(action) ? "4" : "0";
            if ("cityShop".equals(action) && !km.isEmpty())
                Collections.sort(l, new Comparator<JsonObject>() {
                    @Override
                    public int compare(JsonObject x, JsonObject y) {
                        return Double.compare(km.containsKey(x) ? km.get(x) : Double.MAX_VALUE, km.containsKey(y) ? km.get(y) : Double.MAX_VALUE);
                    }
                });
        }
        st.sort(l, sort, false);
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject sh : l) {
            JsonObject b = st.shopBean(sh);
            if (km.containsKey(sh)) b.addProperty("distance", String.format(Locale.US, "%.1fkm", km.get(sh)));
            out.add(b);
        }
        return out;
    }

    private static double parse(String v) {
        try {
            return Double.parseDouble(v);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
        double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
        double a = Math.pow(Math.sin((p2 - p1) / 2), 2)
                + Math.cos(p1) * Math.cos(p2) * Math.pow(Math.sin(Math.toRadians(lng2 - lng1) / 2), 2);
        return 6371 * 2 * Math.asin(Math.sqrt(a));
    }
}
