/*
 * Base screen class that locks every subclass to portrait, sets the layout from getLayoutId, binds
 * views through ButterKnife and then calls the initViews hook, in that order, so initViews can use
 * bound fields. It also wraps the base context through LanguageContextWrapper, reports resume and
 * pause to the MobclickAgent analytics agent, and owns one lazily created LoadingDialog that
 * showProgressDialog reuses and that pause, stop and destroy all dismiss.
 */
package com.dc.battery.monitor2_ancel.base;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import app.util.LanguageContextWrapper;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.dc.battery.monitor2_ancel.R;
import com.umeng.analytics.MobclickAgent;

import widget.LoadingDialog;

public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Null until the first showProgressDialog call, then reused; dismissProgressDialog tolerates
     * the null.
     */
    private LoadingDialog dialog;
    private Unbinder unbinder;

    protected abstract int getLayoutId();

    protected void initViews() {


    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Runs before onCreate, so resources the activity loads come from the wrapped context.
        super.attachBaseContext(LanguageContextWrapper.wrap(newBase));
    }

    public void showLoading(String s) {
        showProgressDialog(s);
    }

    public void dismissProgressDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Calling this while the dialog is already visible only replaces the message, so repeated
     * calls never stack dialogs.
     */
    public void showProgressDialog(String content) {
        if (dialog == null) {
            dialog = new LoadingDialog(this);
        }
        if (!dialog.isShowing()) {
            dialog.show();
            // Back press cannot close it; it goes away only through dismissProgressDialog.
            dialog.setCancelable(false);
        }
        dialog.setMessage(content);
    }

    @Override
    @SuppressLint("SourceLockedOrientationActivity")
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        //让所有activity屏幕方向锁定在竖屏
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onCreate(savedInstanceState);
        // The layout must be set before ButterKnife.bind, otherwise the bound views are not found.
        setContentView(getLayoutId());
        // The Unbinder kept here is released in onDestroy.
        unbinder = ButterKnife.bind(this);
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        dismissProgressDialog();
        if (unbinder != null) {
            unbinder.unbind();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        dismissProgressDialog();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        dismissProgressDialog();
    }

    public void showDefaultLoading() {
        showProgressDialog(getString(R.string.waiting));
    }

}
