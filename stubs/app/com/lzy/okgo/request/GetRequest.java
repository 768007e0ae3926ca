// Small stand-in for OkGo 3.x's GetRequest (com.lzy.okgo): a synchronous GET on OkGo's shared okhttp3 client.
package com.lzy.okgo.request;

import com.lzy.okgo.OkGo;

import java.io.IOException;

import okhttp3.Request;
import okhttp3.Response;

public class GetRequest {
    private final String url;

    public GetRequest(String url) {
        this.url = url;
    }

    /** Runs on the calling thread; the caller closes the response. */
    public Response execute() throws IOException {
        Request request = new Request.Builder().url(PostRequest.target(url)).get().build();
        return OkGo.getInstance().getOkHttpClient().newCall(request).execute();
    }
}
