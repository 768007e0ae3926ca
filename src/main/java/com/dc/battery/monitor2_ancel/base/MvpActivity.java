/*
 * Adds a presenter to BaseActivity: after the base onCreate has set the layout and bound views,
 * createPresenter runs and then init. onDestroy detaches the presenter after the base teardown.
 */
package com.dc.battery.monitor2_ancel.base;

import android.os.Bundle;

import mvp.BasePresenter;

public abstract class MvpActivity<P extends BasePresenter> extends BaseActivity {

    protected P presenter;

    protected abstract P createPresenter();
    protected abstract void init();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = createPresenter();
        init();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers a createPresenter that returned null.
        if(presenter != null)
            presenter.detach();
    }
}
