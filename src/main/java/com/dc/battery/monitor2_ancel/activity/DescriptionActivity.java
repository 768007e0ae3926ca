/*
 * Shows a title and body text taken from intent extras, with an optional full-screen mode and a
 * back control that closes the screen. open starts it from any Context with the title and text
 * set.
 */
package com.dc.battery.monitor2_ancel.activity;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.blankj.utilcode.util.ScreenUtils;
import com.dc.battery.monitor2_ancel.R;
import com.dc.battery.monitor2_ancel.base.BaseActivity;

public class DescriptionActivity extends BaseActivity {

    @BindView(R.id.title)
    TextView tvTitle;
    @BindView(R.id.tv_des)
    TextView tvDes;

    @Override
    protected int getLayoutId() {
        return R.layout.layout_description;
    }

    @Override
    protected void initViews() {
        String title = getIntent().getStringExtra("title");
        String des = getIntent().getStringExtra("des");
        // open never sets isFullScreen, so screens started through it stay out of full screen
        // unless a caller adds the extra itself.
        boolean isFullScreen = getIntent().getBooleanExtra("isFullScreen", false);

        tvTitle.setText(title);
        tvDes.setText(des);
        if(isFullScreen) {
            ScreenUtils.setFullScreen(this);
        }
    }

    @OnClick(R.id.back)
    public void onViewClicked() {
        finish();
    }

    /**
     * Null title or text values are passed through as they are, and setText then shows empty text.
     */
    public static void open(Context context, String title, String des) {
        Intent intent = new Intent(context, DescriptionActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("des", des);
        context.startActivity(intent);
    }
}
