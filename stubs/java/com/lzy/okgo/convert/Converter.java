/** Stand-in for the OkGo 2.x HTTP library (not served by any registry): turns a response into the callback's type. */
package com.lzy.okgo.convert;

import okhttp3.Response;

public interface Converter<T> {
    T convertSuccess(Response response) throws Exception;
}
