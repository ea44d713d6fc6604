/*
 * Parses replies shaped as {status, result:{msg, info}} into a BaseData, with one method for each
 * kind of info: a single string field, nothing, one object, or a list. Each method sets fields in
 * order and catches every exception. A failure part way therefore returns whatever was set before
 * it, with the defaults (status 0, empty msg, null t) for the rest.
 */
package com.sellavia.bake.dataresult;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sellavia.bake.utils.JSONUtil;

import java.util.ArrayList;

import org.json.JSONObject;

public class BaseDataUtil {

    /**
     * info must be an object here; key picks one of its fields, and optString gives "" when that
     * field is absent.
     */
    public static BaseData getDataString(String resultStr,String key){
        BaseData baseData=new BaseData();
        try {
            JSONObject jo=new JSONObject(resultStr);
            baseData.status=jo.optInt("status", 0);
            // optJSONObject returns null when result is absent or not an object; the next line
            // then throws into the catch, leaving only status set.
            JSONObject rjo=jo.optJSONObject("result");
            baseData.msg=rjo.optString("msg");
            JSONObject ijo=rjo.optJSONObject("info");
            baseData.info=ijo.optString(key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return baseData;
    }
    public static BaseData getDataNull(String resultStr){
        BaseData baseData=new BaseData();
        try {
            JSONObject jo=new JSONObject(resultStr);
            baseData.status=jo.optInt("status", 0);
            JSONObject rjo=jo.optJSONObject("result");
            baseData.msg=rjo.optString("msg");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return baseData;
    }
    public static BaseData getDataObject(String resultStr,Class<?> clazz){
        BaseData baseData=new BaseData();
        try {
            JSONObject jo=new JSONObject(resultStr);
            baseData.status=jo.optInt("status", 0);
            JSONObject rjo=jo.optJSONObject("result");
            baseData.msg=rjo.optString("msg");
            // optString turns an info object back into its JSON text, so JSONUtil can map it onto
            // clazz.
            baseData.t= JSONUtil.fromJson(rjo.optString("info"),clazz);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return baseData;
    }

    public static <T> BaseData<ArrayList<T>> getDataList(String resultStr,Class<T> clazz){
        BaseData<ArrayList<T>> baseData=new BaseData<>();
        ArrayList<T> lst=new ArrayList<>();
        try {
            JSONObject jo=new JSONObject(resultStr);
            baseData.status=jo.optInt("status", 0);
            JSONObject rjo=jo.optJSONObject("result");
            baseData.msg=rjo.optString("msg");
            JsonParser jp=new JsonParser();
            // info must be a JSON array: for result {"msg":"ok","info":[{...},{...}]} this yields
            // two elements, and t becomes a two-item list.
            JsonArray jsonArray=jp.parse(rjo.optString("info")).getAsJsonArray();
            for (JsonElement je:jsonArray){
                lst.add(new Gson().fromJson(je,clazz));
            }
            // t is assigned only after every element converts, so one bad element leaves t null
            // rather than holding a partial list.
            baseData.t=lst;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return baseData;
    }
}
