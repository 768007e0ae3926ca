// Small stand-in for OkGo's okrx2 adapter (ObservableBody): a CallAdapter that gives an io.reactivex.Observable
// emitting the converted body once, or an error for a network failure, a non-2xx code or a null body.
// Disposing cancels the okhttp3 call.
package rx;

import com.lzy.okgo.adapter.CallAdapter;
import com.lzy.okgo.request.PostRequest;

import io.reactivex.Observable;
import okhttp3.Call;

public class RxJavaCallAdapter<T> implements CallAdapter<T, Observable<T>> {

    @Override
    public Observable<T> adapt(final PostRequest<T> request) {
        return Observable.create(emitter -> {
            Call call = request.newCall();
            emitter.setCancellable(call::cancel);
            try (okhttp3.Response raw = call.execute()) {
                T body = request.convert(raw, null);
                if (body == null) {
                    throw new NullPointerException("response body is null");
                }
                emitter.onNext(body);
                emitter.onComplete();
            } catch (Throwable t) {
                emitter.tryOnError(t);
            }
        });
    }
}
