/*
 * OkGo callback that reads an HTTP reply body as a string and maps it onto the class given to the
 * constructor; subclasses supply the remaining callback methods.
 */
package com.sellavia.bake.dataresult;

import com.sellavia.bake.utils.JSONUtil;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.convert.StringConvert;

import okhttp3.Response;

public abstract class DataCallback<T> extends AbsCallback<T> {
    private  Class<T> clazz;
    public DataCallback(Class<T> t){
        this.clazz=t;
    }
    @Override
    public T convertSuccess(Response response) throws Exception {
        String  r= StringConvert.create().convertSuccess(response);
        T t=JSONUtil.fromJson(r,clazz);
        // The body has already been read into a string, so closing here loses no data.
        response.close();
        return t;
    }
}
