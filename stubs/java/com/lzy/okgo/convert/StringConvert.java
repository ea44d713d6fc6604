/** Stand-in for the OkGo 2.x HTTP library (not served by any registry): reads a response body as text. */
package com.lzy.okgo.convert;

import okhttp3.Response;

public class StringConvert implements Converter<String> {
    public static StringConvert create() {
        return new StringConvert();
    }

    @Override
    public String convertSuccess(Response response) throws Exception {
        return response.body().string();
    }
}
