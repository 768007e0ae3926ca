/*
 * Base fragment that inflates getLayoutId without attaching it to the container, then in
 * onViewCreated binds ButterKnife views to that view and calls initViews. It keeps the attached
 * Context in a public field for subclasses. It dismisses its LoadingDialog on pause and when the
 * view is destroyed, and unbinds views at that point too.
 */
package com.dc.battery.monitor2_ancel.base;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import org.jetbrains.annotations.NotNull;

import widget.LoadingDialog;

public abstract class BaseFragment extends Fragment {

    private Unbinder unbinder;
    private LoadingDialog dialog;

    public Context context;

    protected abstract int getLayoutId();
    protected void initViews() {
    }

    public void dismissProgressDialog(){
        if(dialog != null && dialog.isShowing())
            dialog.dismiss();
    }

    @Override
    public void onAttach(@NotNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Passing false leaves attaching the view to the fragment manager.
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        dismissProgressDialog();
        if(unbinder != null){
            unbinder.unbind();
        }
    }

    @Override
    public void onViewCreated(@NotNull View view, @Nullable Bundle savedInstanceState) {
        // Binding is done per view, so a recreated view gets a fresh Unbinder.
        unbinder = ButterKnife.bind(this ,view);
        initViews();
    }

    @Override
    public void onPause() {
        super.onPause();
        dismissProgressDialog();
    }
}
