/*
 * Keeps the current user as one JSON string in SPUtils storage under USER_JSON: putUser serializes
 * a UserBean, getUser parses it back, and clearUser overwrites the entry with an empty JSON
 * object.
 */
package com.sellavia.bake.common;

import android.content.Context;

import com.sellavia.bake.bean.UserBean;
import com.sellavia.bake.utils.JSONUtil;
import com.sellavia.bake.utils.SPUtils;

public class UserLocalData {
    public static final String TOKEN="token";

    public static final String USER_JSON ="user_json";

    public static void putUser(Context context, UserBean user){
        String user_json = JSONUtil.toJSON(user);
        SPUtils.getInstance(context).putString(USER_JSON,user_json);
    }

    /**
     * Never returns null: a missing entry reads as "{}", and a null parse result is replaced with
     * a new UserBean.
     */
    public static UserBean getUser(Context context){
        String user_json = SPUtils.getInstance(context).getString(USER_JSON,"{}");
        UserBean user = JSONUtil.fromJson(user_json, UserBean.class);
        if (user==null){
            user = new UserBean();
        }
        return user;
    }
    public static void clearUser(Context context){
        SPUtils.getInstance(context).putString(USER_JSON,"{}");
    }
}
