// Small stand-in for OkGo 3.x's Converter (com.lzy.okgo.convert): turns an okhttp3 response into a value.
package com.lzy.okgo.convert;

public interface Converter<T> {
    T convertResponse(okhttp3.Response response) throws Throwable;
}
