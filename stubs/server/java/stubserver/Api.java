/**
 * Stand-in for the app's backend (cannot be had): base of the controller handlers, with the reply
 * envelope {"status":n,"result":{"msg":..,"info":..}} and the shared checks (login, shop, paging).
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;

abstract class Api {
    static final int PAGE = 10;

    /** Ends a request with status 0 and the given message. */
    static class Fail extends RuntimeException {
        Fail(String msg) {
            super(msg);
        }
    }

    final Store st;

    Api(Store st) {
        this.st = st;
    }

    /** The reply for Controller/action, or null when this handler does not own the path. */
    abstract JsonObject handle(String controller, String action, BackendServer.Req r);

    static JsonObject ok(String msg, JsonElement info) {
        return envelope(1, msg, info);
    }

    static JsonObject ok(String msg) {
        return envelope(1, msg, null);
    }

    static JsonObject fail(String msg) {
        return envelope(0, msg, null);
    }

    private static JsonObject envelope(int status, String msg, JsonElement info) {
        JsonObject result = new JsonObject();
        result.addProperty("msg", msg);
        if (info == null) result.addProperty("info", "");
        else result.add("info", info);
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.add("result", result);
        return o;
    }

    static JsonObject info(String key, String value) {
        JsonObject o = new JsonObject();
        o.addProperty(key, value);
        return o;
    }

    /** The user named by user_id; a missing or unknown one ends the request. */
    JsonObject user(BackendServer.Req r) {
        JsonObject u = st.userById(r.s("user_id"));
        if (u == null) throw new Fail("请先登录");
        return u;
    }

    /** The shop named by member_id; a missing or unknown one ends the request. */
    JsonObject shop(BackendServer.Req r) {
        JsonObject sh = st.shop(r.need("member_id"));
        if (sh == null) throw new Fail("店铺不存在");
        return sh;
    }

    /** Rows of page p (1-based, PAGE rows); past the end an empty array. */
    static JsonArray page(List<JsonObject> rows, int p) {
        JsonArray a = new JsonArray();
        for (int i = (p - 1) * PAGE; i < Math.min(rows.size(), p * PAGE); i++) a.add(rows.get(i));
        return a;
    }

    static JsonArray all(List<JsonObject> rows) {
        JsonArray a = new JsonArray();
        for (JsonObject o : rows) a.add(o);
        return a;
    }
}
