/** Stand-in for the OkGo 2.x HTTP library (not served by any registry): a POST sent as a form, or multipart when files are added. */
package com.lzy.okgo.request;

import java.io.File;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * Switches to multipart only when files were added, unlike the library, which can also force
 * multipart or send a raw string or JSON body.
 */
public class PostRequest extends BaseRequest<PostRequest> {
    private final LinkedHashMap<String, List<File>> files = new LinkedHashMap<>();

    public PostRequest(String url) {
        super(url);
    }

    /** Each file becomes its own part under the key. */
    public PostRequest addFileParams(String key, List<File> list) {
        List<File> old = files.get(key);
        if (old == null) files.put(key, old = new ArrayList<>());
        old.addAll(list);
        return this;
    }

    @Override
    protected RequestBody generateRequestBody() {
        if (files.isEmpty()) {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, String> e : params.entrySet()) form.add(e.getKey(), e.getValue());
            return form.build();
        }
        MultipartBody.Builder multi = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Map.Entry<String, String> e : params.entrySet()) multi.addFormDataPart(e.getKey(), e.getValue());
        for (Map.Entry<String, List<File>> e : files.entrySet()) {
            for (File f : e.getValue()) {
                String type = URLConnection.guessContentTypeFromName(f.getName());
                RequestBody part = RequestBody.create(MediaType.parse(type != null ? type : "application/octet-stream"), f);
                multi.addFormDataPart(e.getKey(), f.getName(), part);
            }
        }
        return multi.build();
    }
}
