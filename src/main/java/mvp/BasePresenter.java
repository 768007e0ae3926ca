package mvp;

import io.reactivex.disposables.CompositeDisposable;

/**
 * Base of the presenters: holds the view and the subscriptions made for it.
 */
public abstract class BasePresenter<V> {

    protected V view;
    protected CompositeDisposable disposables = new CompositeDisposable();

    public BasePresenter(V view) {
        this.view = view;
    }

    /**
     * Called when the screen goes away: running subscriptions are dropped and the presenter's own
     * resources are released in onDestroy. The view stays set, so a task still finishing on
     * another thread does not fail.
     */
    public void detach() {
        disposables.clear();
        onDestroy();
    }

    public void onDestroy() {
    }
}
