/**
 * Stand-in for the app's backend (cannot be had): the User controller (login, account, password
 * codes, signed shop, collections, cart, messages) and the Address controller.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import static stubserver.Store.find;
import static stubserver.Store.n;
import static stubserver.Store.pick;
import static stubserver.Store.s;

final class UserApi extends Api {
    private static final String[] ADDRESS = {"add_id", "user_id", "consignee", "province", "city", "area", "address",
            "is_default", "ads_longitude", "ads_latitude", "sex", "tel"};
    private final Random random = new Random();
    /** The code last sent to each phone; User/updatePassword takes it once. */
    private final Map<String, String> codes = new HashMap<>();

    UserApi(Store st) {
        super(st);
    }

    @Override
    JsonObject handle(String controller, String action, BackendServer.Req r) {
        switch (controller + "/" + action) {
            case "User/login": {
                JsonObject u = find(st.users, "phone", r.need("phone"));
                if (u == null || !r.need("password").equalsIgnoreCase(s(u, "password"))) throw new Fail("手机号或密码错误");
                return ok("登录成功", Store.userBean(u));
            }
            case "User/userInfo":
                return ok("获取成功", Store.userBean(user(r)));
            case "User/updateUsername": {
                JsonObject u = user(r);
                String name = r.need("username");
                if (name.length() > 20) throw new Fail("用户名不能超过20个字");
                u.addProperty("username", name);
                return ok("用户名修改成功");
            }
            case "User/updateHeaderImg": {
                JsonObject u = user(r);
                List<String> files = r.files("file");
                if (files.isEmpty()) throw new Fail("请选择头像图片");
                u.addProperty("head_img", files.get(0));
                return ok("头像修改成功", info("url", files.get(0)));
            }
            case "User/get_code": {
                String phone = r.need("phone");
                if (find(st.users, "phone", phone) == null) throw new Fail("该手机号未注册");
                String code = String.format("%06d", random.nextInt(1000000));
                codes.put(phone, code);
                return ok("验证码已发送", info("code", code));
            }
            case "User/updatePassword": {
                JsonObject u = find(st.users, "phone", r.need("phone"));
                String password = r.need("password");
                if (u == null) throw new Fail("该手机号未注册");
                if (!r.need("code").equals(codes.get(s(u, "phone")))) throw new Fail("验证码不正确");
                codes.remove(s(u, "phone"));
                if (!password.matches("[0-9a-fA-F]{32}")) throw new Fail("密码格式不正确");
                u.addProperty("password", password.toLowerCase());
                return ok("密码修改成功");
            }
            case "User/updateCoordinate": {
                JsonObject u = user(r);
                u.addProperty("longitude", r.need("longitude"));
                u.addProperty("latitude", r.need("latitude"));
                return ok("位置已更新");
            }
            case "User/myMessage": {
                String uid = s(user(r), "id");
                JsonArray a = new JsonArray();
                for (JsonObject m : Store.newestFirst(st.messages, "add_time", "msg_id"))
                    if (uid.equals(s(m, "user_id"))) a.add(pick(m, "msg_id", "user_id", "content", "add_time", "is_read"));
                return ok("获取成功", a);
            }
            case "User/signInfo": {
                JsonObject o = pick(sign(r), "shop_name", "address", "shop_longitude", "shop_latitude", "signing_time",
                        "shop_img", "province", "city", "area");
                o.addProperty("is_signing", "1");
                return ok("获取成功", o);
            }
            case "User/shopInfo":
                return ok("获取成功", pick(sign(r), "id", "shop_name", "address", "shop_longitude", "shop_latitude",
                        "shop_img", "province", "city", "area", "signing_time"));
            case "User/addCollect": {
                String uid = s(user(r), "id"), mid = s(shop(r), "member_id");
                JsonObject c = st.collect(uid, mid);
                if (c != null) {
                    st.collects.remove(c);
                    return ok("已取消收藏", info("is_collect", "0"));
                }
                c = new JsonObject();
                c.addProperty("collect_id", st.nextId());
                c.addProperty("user_id", uid);
                c.addProperty("member_id", mid);
                c.addProperty("type", r.s("type").isEmpty() ? "1" : r.s("type"));
                c.addProperty("add_time", String.valueOf(Store.now()));
                st.collects.add(c);
                return ok("收藏成功", info("is_collect", "1"));
            }
            case "User/collectList": {
                String uid = s(user(r), "id");
                Map<JsonObject, String> collectId = new HashMap<>();
                List<JsonObject> shops = new ArrayList<>();
                for (JsonObject c : Store.newestFirst(st.collects, "add_time", "collect_id")) {
                    JsonObject sh = st.shop(s(c, "member_id"));
                    if (uid.equals(s(c, "user_id")) && sh != null && st.shopInClass(sh, r.s("class_id"))) {
                        shops.add(sh);
                        collectId.put(sh, s(c, "collect_id"));
                    }
                }
                st.sort(shops, r.s("sort"), false);
                List<JsonObject> l = new ArrayList<>();
                for (JsonObject sh : shops) {
                    JsonObject b = st.shopBean(sh);
                    b.addProperty("collect_id", collectId.get(sh));
                    l.add(b);
                }
                return ok("获取成功", page(l, r.page()));
            }
            case "User/delCollect": {
                String uid = s(user(r), "id");
                JsonObject c = find(st.collects, "collect_id", r.need("collect_id"));
                if (c == null || !uid.equals(s(c, "user_id"))) throw new Fail("收藏不存在");
                st.collects.remove(c);
                return ok("已取消收藏");
            }
            case "User/addCard": {
                String uid = s(user(r), "id"), mid = s(shop(r), "member_id");
                JsonObject g = st.goods(r.need("goods_id")), a = st.attr(r.need("attr_id"));
                if (g == null || !mid.equals(s(g, "member_id"))) throw new Fail("商品不存在");
                if (a == null || !s(g, "id").equals(s(a, "goods_id"))) throw new Fail("商品规格不存在");
                JsonObject line = cartLine(uid, mid, s(g, "id"));
                if (line == null) {
                    line = new JsonObject();
                    line.addProperty("user_id", uid);
                    line.addProperty("member_id", mid);
                    line.addProperty("goods_id", s(g, "id"));
                    line.addProperty("num", 0);
                    st.cart.add(line);
                }
                line.addProperty("attr_id", s(a, "attr_id"));
                line.addProperty("num", n(line, "num") + num(r));
                return ok("已加入购物车");
            }
            case "User/delCard": {
                JsonObject line = cartLine(s(user(r), "id"), r.need("member_id"), r.need("goods_id"));
                if (line != null) {
                    line.addProperty("num", n(line, "num") - num(r));
                    if (n(line, "num") <= 0) st.cart.remove(line);
                }
                return ok("已从购物车移除");
            }
            case "User/delCardByMemberId": {
                String uid = s(user(r), "id"), mid = r.need("member_id");
                for (JsonObject line : new ArrayList<>(st.cart))
                    if (uid.equals(s(line, "user_id")) && mid.equals(s(line, "member_id"))) st.cart.remove(line);
                return ok("购物车已清空");
            }
            case "User/myCard":
                return ok("获取成功", myCard(s(user(r), "id"), shop(r)));
            case "Address/addressList": {
                String uid = s(user(r), "id");
                List<JsonObject> l = new ArrayList<>();
                for (JsonObject a : st.addresses)
                    if (uid.equals(s(a, "user_id"))) l.add("1".equals(s(a, "is_default")) ? 0 : l.size(), pick(a, ADDRESS));
                return ok("获取成功", all(l));
            }
            case "Address/add": {
                String uid = s(user(r), "id");
                JsonObject a = new JsonObject();
                a.addProperty("add_id", st.nextId());
                a.addProperty("user_id", uid);
                fillAddress(a, r, uid);
                st.addresses.add(a);
                return ok("地址添加成功");
            }
            case "Address/update": {
                String uid = s(user(r), "id");
                fillAddress(address(r, uid), r, uid);
                return ok("地址修改成功");
            }
            case "Address/del":
                st.addresses.remove(address(r, s(user(r), "id")));
                return ok("删除成功");
            case "Address/defaultAddress": {
                JsonObject a = st.defaultAddress(s(user(r), "id"));
                if (a == null) throw new Fail("暂无默认地址");
                return ok("获取成功", pick(a, ADDRESS));
            }
            default:
                return null;
        }
    }

    /** The user's signed (certified) shop record. */
    private JsonObject sign(BackendServer.Req r) {
        JsonObject u = user(r);
        if (!"1".equals(s(u, "is_signing")) || !u.has("sign")) throw new Fail("暂无认证店铺");
        return u.getAsJsonObject("sign");
    }

    private static int num(BackendServer.Req r) {
        try {
            return Math.max(1, Integer.parseInt(r.s("num")));
        } catch (NumberFormatException e) {
            return 1;
        }
    }

    private JsonObject cartLine(String uid, String mid, String goodsId) {
        for (JsonObject l : st.cart)
            if (uid.equals(s(l, "user_id")) && mid.equals(s(l, "member_id")) && goodsId.equals(s(l, "goods_id"))) return l;
        return null;
    }

    /** CartBean list: [] or one entry holding the shop and the user's lines there. */
    private JsonArray myCard(String uid, JsonObject sh) {
        JsonArray goods = new JsonArray();
        for (JsonObject l : st.cart) {
            if (!uid.equals(s(l, "user_id")) || !s(sh, "member_id").equals(s(l, "member_id"))) continue;
            JsonObject g = st.goods(s(l, "goods_id"));
            JsonObject o = pick(g, "cn_name", "goods_img", "goods_thumb_img", "preferential_price", "preferential_type");
            o.addProperty("good_id", s(g, "id"));
            o.add("attr", pick(st.attr(s(l, "attr_id")), "attr_id", "attr_name", "price"));
            o.addProperty("num", s(l, "num"));
            goods.add(o);
        }
        JsonArray a = new JsonArray();
        if (goods.size() == 0) return a;
        JsonObject mi = pick(sh, "company_name", "logo", "send_price");
        mi.addProperty("id", s(sh, "member_id"));
        mi.addProperty("month_num", String.valueOf(Store.shopMonth(sh)));
        mi.add("goods_list", goods);
        JsonObject c = new JsonObject();
        c.add("member_info", mi);
        a.add(c);
        return a;
    }

    private JsonObject address(BackendServer.Req r, String uid) {
        JsonObject a = find(st.addresses, "add_id", r.need("add_id"));
        if (a == null || !uid.equals(s(a, "user_id"))) throw new Fail("地址不存在");
        return a;
    }

    /** Writes the request's address fields; a default address clears the user's other defaults. */
    private void fillAddress(JsonObject a, BackendServer.Req r, String uid) {
        for (String k : new String[]{"consignee", "tel", "address"}) r.need(k);
        for (String k : new String[]{"consignee", "tel", "address", "province", "city", "area", "ads_longitude", "ads_latitude", "sex"})
            a.addProperty(k, r.s(k));
        boolean isDefault = "1".equals(r.s("is_default"));
        if (isDefault)
            for (JsonObject o : st.addresses) if (uid.equals(s(o, "user_id"))) o.addProperty("is_default", "0");
        a.addProperty("is_default", isDefault ? "1" : "0");
    }
}
