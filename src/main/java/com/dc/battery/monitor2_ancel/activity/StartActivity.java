/*
 * Runs the launch screen. On first run it shows a privacy dialog that must be accepted before
 * MainActivity opens; after that, each launch waits one second and then opens MainActivity. The
 * accepted state is kept in SPUtils under first_tip_privacy and is written only by onAgreeClicked.
 * onCreate picks the path, and onDestroy releases both the timer's Disposable and the dialog so
 * neither outlives the activity. Agreeing also starts analytics setup on a background thread, and
 * refusing just closes the screen.
 */
package com.dc.battery.monitor2_ancel.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import app.util.AppUtils;
import app.util.LanguageContextWrapper;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.SpanUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.dc.battery.monitor2_ancel.R;
import com.dc.battery.monitor2_ancel.app.MyApp;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import permission.PermissionRequester;

import java.util.concurrent.TimeUnit;

public class StartActivity extends AppCompatActivity {
    /**
     * Set only on the first-run path; null otherwise.
     */
    private Dialog privacyDialog;
    /**
     * Set only on the returning-user path; disposed in onDestroy.
     */
    private Disposable disposable;

    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is replaced with the wrapped one before super, so everything resolved
        // through this activity's context goes through the wrapper.
        newBase = LanguageContextWrapper.wrap(newBase);
        super.attachBaseContext(newBase);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onCreate(savedInstanceState);
        //非任务根且由桌面图标再次启动时，直接关闭
        if (!this.isTaskRoot()) {
            Intent intent = getIntent();
            if (intent != null) {
                String action = intent.getAction();
                if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN.equals(action)) {
                    finish();
                    return;
                }
            }
        }
        // getBoolean returns false when the key was never written, so a fresh install takes the
        // dialog path.
        boolean privacyAccepted = SPUtils.getInstance().getBoolean("first_tip_privacy");
        if (!privacyAccepted) {
            //显示隐私弹窗
            showPrivacyDialog();
            // On first launch the notification request runs alongside the privacy dialog.
            requestNotificationPermission();
        } else {
            // Observable.timer emits once after one second. The result is delivered on the main
            // thread, where onTimerFinished starts MainActivity and finishes this activity.
            disposable = Observable.timer(1, TimeUnit.SECONDS).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::onTimerFinished);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing cancels a pending timer, so leaving within the first second does not still
        // open MainActivity.
        if (disposable != null && !disposable.isDisposed())
            disposable.dispose();
        if (privacyDialog != null && privacyDialog.isShowing()) {
            privacyDialog.dismiss();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    /**
     * - 屏蔽所有按键事件
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Returning true consumes every key, including back, so the activity's own key handling
        // never runs.
        return true;
    }

    private void showPrivacyDialog() {
        privacyDialog = new Dialog(this, R.style.defaultActivityStyle);
        View view = View.inflate(this, R.layout.dialog_privacy, null);
        view.findViewById(R.id.disagree).setOnClickListener(this::onDisagreeClicked);
        view.findViewById(R.id.agree).setOnClickListener(this::onAgreeClicked);
        TextView textView = view.findViewById(R.id.text);
        // The text is built in order: prefix, clickable privacy link, the and string, clickable
        // agreement link, suffix. create applies the result to textView.
        SpanUtils spanUtils = SpanUtils.with(textView);
        spanUtils.append(getString(R.string.privacy_prefix))
                .append(getString(R.string.prefix_span, getString(R.string.privacy))).setClickSpan(new ClickableSpan() {
            //可点击的Span
            @Override
            public void onClick(@NonNull View widget) {
                //点击事件
                if (!NetworkUtils.isConnected()) {
                    //没有网络连接
                    ToastUtils.showShort(R.string.no_net);
                    return;
                }
                String title = getString(R.string.privacy);
                AppUtils.isNonChineseLanguage();
                // Opens the policy page in WebActivity with the localized title.
                WebActivity.start(StartActivity.this, title, "http://docs.example/battery-monitor/privacy-policy/index.html");
            }

            //使用updateDrawState更改样式
            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                //默认情况会有下划线,所以需要先去除下划线
                ds.setUnderlineText(false);
            }
        }).setForegroundColor(getResources().getColor(R.color.blue_0B97C3)).append(getString(R.string.and));
        spanUtils.append(getString(R.string.prefix_span, getString(R.string.user_agreement))).setClickSpan(new ClickableSpan() {
            //可点击的Span
            @Override
            public void onClick(@NonNull View widget) {
                //点击事件
                if (!NetworkUtils.isConnected()) {
                    //没有网络连接
                    ToastUtils.showShort(R.string.no_net);
                    return;
                }
                String title = getString(R.string.user_agreement);
                AppUtils.isNonChineseLanguage();
                WebActivity.start(StartActivity.this, title, "http://docs.example/battery-monitor/terms-of-service/index.html");
            }

            //使用updateDrawState更改样式
            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                //默认情况会有下划线,所以需要先去除下划线
                ds.setUnderlineText(false);
            }
        }).setForegroundColor(getResources().getColor(R.color.blue_0B97C3)).append(getString(R.string.suffix_span)).create();
        privacyDialog.setContentView(view);
        // With both flags off, the dialog closes only through the agree or disagree buttons.
        privacyDialog.setCanceledOnTouchOutside(false);
        privacyDialog.setCancelable(false);
        privacyDialog.show();
        // The layout is changed after show; if the dialog has no window, its default size is kept.
        Window window = privacyDialog.getWindow();
        if (window == null) {
            return;
        }
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        window.setAttributes(lp);
    }

    private void initUmengAnalytics() {
        // Analytics setup runs on a new thread so the caller, here the agree click, does not wait
        // for it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                //友盟埋点=自动采集(只采集Activity级别的事件)
                MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
                UMConfigure.init(MyApp.getInstance(), UMConfigure.DEVICE_TYPE_PHONE, AnalyticsConfig.getChannel(MyApp.getInstance()));
            }
        }).start();
    }

    //拒绝隐私政策，直接关闭页面
    private void onDisagreeClicked(View v) {
        // Refusing stores nothing, so the dialog appears again on the next launch.
        privacyDialog.dismiss();
        this.finish();
    }

    //同意隐私政策
    private void onAgreeClicked(View v) {
        privacyDialog.dismiss();
        // The flag is stored before leaving so the next launch takes the one-second timer path.
        SPUtils.getInstance().put("first_tip_privacy", true);
        ActivityUtils.startActivity(MainActivity.class);
        // In this class analytics is set up only here, after consent, after MainActivity is
        // requested and before this activity finishes.
        initUmengAnalytics();
        this.finish();
    }

    private void requestNotificationPermission() {
        // POST_NOTIFICATIONS is a runtime permission from API 33, so below that the request is
        // skipped. No callback is passed, so the result is not handled here.
        if (Build.VERSION.SDK_INT >= 33)
            PermissionRequester.with(this).permission("android.permission.POST_NOTIFICATIONS").request(null);
    }

    /**
     * aLong is the timer's single emitted value and is not used.
     */
    private void onTimerFinished(Long aLong) {
        ActivityUtils.startActivity(MainActivity.class);
        finish();
    }

}
