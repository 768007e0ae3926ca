// Small stand-in for OkGo 3.x's PostRequest (com.lzy.okgo): builds an okhttp3 POST from form params or a body.
package com.lzy.okgo.request;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.adapter.CallAdapter;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.convert.Converter;
import com.lzy.okgo.model.HttpHeaders;
import com.lzy.okgo.model.Response;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

public class PostRequest<T> {
    private final String url;
    private final Map<String, String> params = new LinkedHashMap<>();
    private final Map<String, List<File>> files = new LinkedHashMap<>();
    private final HttpHeaders headers = new HttpHeaders();
    private Object tag;
    private RequestBody requestBody;
    private Converter<T> converter;

    public PostRequest(String url) {
        this.url = url;
    }

    /** Form fields; null keys or values are left out. */
    public PostRequest<T> params(Map<String, String> map) {
        if (map != null) {
            for (Map.Entry<String, String> e : map.entrySet()) {
                if (e.getKey() != null && e.getValue() != null) {
                    params.put(e.getKey(), e.getValue());
                }
            }
        }
        return this;
    }

    /** One form field; a null value is left out. */
    public PostRequest<T> params(String key, String value) {
        if (key != null && value != null) {
            params.put(key, value);
        }
        return this;
    }

    /** Files sent under one field name; with files the form goes as multipart/form-data. */
    public PostRequest<T> addFileParams(String key, List<File> list) {
        if (key != null && list != null && !list.isEmpty()) {
            List<File> old = files.get(key);
            if (old == null) {
                files.put(key, old = new ArrayList<>());
            }
            old.addAll(list);
        }
        return this;
    }

    public PostRequest<T> headers(HttpHeaders headers) {
        this.headers.putAll(headers);
        return this;
    }

    public PostRequest<T> tag(Object tag) {
        this.tag = tag;
        return this;
    }

    /** A body sent as it is; it takes the place of the form params. */
    public PostRequest<T> upRequestBody(RequestBody body) {
        this.requestBody = body;
        return this;
    }

    public PostRequest<T> converter(Converter<T> converter) {
        this.converter = converter;
        return this;
    }

    public <E> E adapt(CallAdapter<T, E> adapter) {
        return adapter.adapt(this);
    }

    /** The URL with scheme, host and port taken from the system property okgo.server when it is set. */
    static HttpUrl target(String url) {
        HttpUrl httpUrl = HttpUrl.get(url);
        String server = System.getProperty("okgo.server");
        if (server != null && !server.isEmpty()) {
            HttpUrl target = HttpUrl.get(server);
            httpUrl = httpUrl.newBuilder().scheme(target.scheme()).host(target.host()).port(target.port()).build();
        }
        return httpUrl;
    }

    /** A new okhttp3 call for this request on OkGo's shared client. */
    public Call newCall() {
        RequestBody body = requestBody;
        if (body == null && !files.isEmpty()) {
            MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (Map.Entry<String, String> e : params.entrySet()) {
                multipart.addFormDataPart(e.getKey(), e.getValue());
            }
            for (Map.Entry<String, List<File>> e : files.entrySet()) {
                for (File file : e.getValue()) {
                    String type = URLConnection.guessContentTypeFromName(file.getName());
                    multipart.addFormDataPart(e.getKey(), file.getName(),
                            RequestBody.create(MediaType.parse(type != null ? type : "application/octet-stream"), file));
                }
            }
            body = multipart.build();
        } else if (body == null) {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, String> e : params.entrySet()) {
                form.add(e.getKey(), e.getValue());
            }
            body = form.build();
        }
        Request.Builder builder = new Request.Builder().url(target(url)).post(body).tag(tag);
        for (Map.Entry<String, String> e : headers.entrySet()) {
            builder.header(e.getKey(), e.getValue());
        }
        return OkGo.getInstance().getOkHttpClient().newCall(builder.build());
    }

    /** Converts a response with the request's converter, or the given one; non-2xx codes are errors. */
    public T convert(okhttp3.Response response, Converter<T> fallback) throws Throwable {
        if (!response.isSuccessful()) {
            throw new IOException("HTTP " + response.code() + " " + response.message());
        }
        Converter<T> c = converter != null ? converter : fallback;
        return c.convertResponse(response);
    }

    /** Runs the call asynchronously and reports onSuccess or onError on the main thread; cancelled calls report nothing. */
    public void execute(final Callback<T> callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        newCall().enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (!call.isCanceled()) {
                    main.post(() -> callback.onError(Response.<T>error(e)));
                }
            }

            @Override
            public void onResponse(Call call, okhttp3.Response raw) {
                try {
                    final T body = convert(raw, callback);
                    if (!call.isCanceled()) {
                        main.post(() -> callback.onSuccess(Response.success(body)));
                    }
                } catch (Throwable t) {
                    if (!call.isCanceled()) {
                        main.post(() -> callback.onError(Response.<T>error(t)));
                    }
                } finally {
                    raw.close();
                }
            }
        });
    }
}
