/*
 * Fragment counterpart of MvpActivity: the presenter is created in onViewCreated, after
 * BaseFragment has bound views and run initViews, and then init runs. It is detached in
 * onDestroyView, so each recreated view gets a new presenter.
 */
package com.dc.battery.monitor2_ancel.base;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import mvp.BasePresenter;

public abstract class MvpFragment<P extends BasePresenter> extends BaseFragment {

    protected P presenter;

    protected abstract P createPresenter();

    protected abstract void init();

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (presenter != null)
            presenter.detach();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // super must run first so views are bound before createPresenter and init use them.
        super.onViewCreated(view, savedInstanceState);
        presenter = createPresenter();
        init();
    }
}
