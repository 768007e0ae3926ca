// Small stand-in for OkGo 3.x's CallAdapter (com.lzy.okgo.adapter): turns a request into another call type.
package com.lzy.okgo.adapter;

import com.lzy.okgo.request.PostRequest;

public interface CallAdapter<T, R> {
    R adapt(PostRequest<T> request);
}
