/*
 * Shows a static software screen from activity_soft_ware; its back button, bound through the
 * matching view binding, only finishes the activity.
 */
package com.dc.battery.monitor2_ancel.activity;

import butterknife.OnClick;

import com.dc.battery.monitor2_ancel.R;
import com.dc.battery.monitor2_ancel.base.BaseActivity;

public class SoftWareActivity extends BaseActivity {

    @OnClick(R.id.back)
    public void onViewClicked() {
        finish();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_soft_ware;
    }
}
