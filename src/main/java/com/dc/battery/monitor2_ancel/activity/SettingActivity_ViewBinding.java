/*
 * Connects SettingActivity's annotated fields and its click handler to views found under source,
 * and undoes that connection in unbind. The constructor first binds the switches, texts, alarm
 * view and alarm frame by id and type. The two setting rows are stored as fields and also made
 * clickable, and six other ids get only a click listener. Every click listener is a
 * DebouncingOnClickListener that passes the tapped view to target.onViewClicked, which picks its
 * action by view id. Each clickable view is also kept in a field of this class so unbind can
 * detach its listener.
 */
package com.dc.battery.monitor2_ancel.activity;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.LinearLayoutCompat;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dc.battery.monitor2_ancel.R;
import com.dc.battery.monitor2_ancel.ui.AlarmView;
import com.kyleduo.switchbutton.SwitchButton;

public class SettingActivity_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind; a second unbind finds it null and throws.
   */
  private SettingActivity target;

  /**
   * Each view field below holds one clicked view only so unbind can remove its listener; nothing
   * else in this class reads them.
   */
  private View viewAbnormalLl;

  private View viewDailyLl;

  private View viewDeviceManager;

  private View viewAbout;

  private View viewLanguage;

  private View viewFirmwareUpdate;

  private View viewBack;

  private View viewSoftware;

  @UiThread
  public SettingActivity_ViewBinding(final SettingActivity target, View source) {
    this.target = target;

    View view;
    target.mDailyNotifySwitch = Utils.findRequiredViewAsType(source, R.id.daily_notify_switch, "field 'mDailyNotifySwitch'", SwitchButton.class);
    target.mAbnormalNotifySwitch = Utils.findRequiredViewAsType(source, R.id.abnormal_notify_switch, "field 'mAbnormalNotifySwitch'", SwitchButton.class);
    target.mPowerAlarmSwitch = Utils.findRequiredViewAsType(source, R.id.power_alarm_switch, "field 'mPowerAlarmSwitch'", SwitchButton.class);
    target.mDailyNotifyText = Utils.findRequiredViewAsType(source, R.id.daily_notify_text, "field 'mDailyNotifyText'", TextView.class);
    // The abnormal text field is bound to the view with id daily_power_notify_text.
    target.mAbnormalNotifyText = Utils.findRequiredViewAsType(source, R.id.daily_power_notify_text, "field 'mAbnormalNotifyText'", TextView.class);
    target.mAlarmView = Utils.findRequiredViewAsType(source, R.id.alarm, "field 'mAlarmView'", AlarmView.class);
    target.language = Utils.findRequiredViewAsType(source, R.id.language, "field 'language'", TextView.class);
    target.mPowerAlarmFl = Utils.findRequiredViewAsType(source, R.id.power_alarm_fl, "field 'mPowerAlarmFl'", FrameLayout.class);
    // This view is both a field and a click target, so it is looked up untyped, cast for the
    // field, and reused for the listener.
    view = Utils.findRequiredView(source, R.id.daily_ll, "field 'mDailyLl' and method 'onViewClicked'");
    target.mDailyLl = Utils.castView(view, R.id.daily_ll, "field 'mDailyLl'", LinearLayoutCompat.class);
    viewDailyLl = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // The view v is passed on so onViewClicked can tell rows and buttons apart by id.
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.abnormal_ll, "field 'mAbnormalLl' and method 'onViewClicked'");
    target.mAbnormalLl = Utils.castView(view, R.id.abnormal_ll, "field 'mAbnormalLl'", LinearLayoutCompat.class);
    viewAbnormalLl = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // Views bound only for clicks are not stored on the activity; only this class keeps them.
    view = Utils.findRequiredView(source, R.id.back, "method 'onViewClicked'");
    viewBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.device_manager, "method 'onViewClicked'");
    viewDeviceManager = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.software, "method 'onViewClicked'");
    viewSoftware = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.firmware_update, "method 'onViewClicked'");
    viewFirmwareUpdate = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.about, "method 'onViewClicked'");
    viewAbout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_language, "method 'onViewClicked'");
    viewLanguage = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SettingActivity target = this.target;
    // Clearing target before touching the views makes a repeated unbind fail at once instead of
    // clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the activity's fields drops its references to the view tree.
    target.mDailyNotifySwitch = null;
    target.mAbnormalNotifySwitch = null;
    target.mPowerAlarmSwitch = null;
    target.mDailyNotifyText = null;
    target.mAbnormalNotifyText = null;
    target.mAlarmView = null;
    target.language = null;
    target.mPowerAlarmFl = null;
    target.mDailyLl = null;
    target.mAbnormalLl = null;

    // Removing each listener breaks the link from the views back to the activity, because the
    // anonymous listeners captured target.
    viewDailyLl.setOnClickListener(null);
    viewDailyLl = null;
    viewAbnormalLl.setOnClickListener(null);
    viewAbnormalLl = null;
    viewBack.setOnClickListener(null);
    viewBack = null;
    viewDeviceManager.setOnClickListener(null);
    viewDeviceManager = null;
    viewSoftware.setOnClickListener(null);
    viewSoftware = null;
    viewFirmwareUpdate.setOnClickListener(null);
    viewFirmwareUpdate = null;
    viewAbout.setOnClickListener(null);
    viewAbout = null;
    viewLanguage.setOnClickListener(null);
    viewLanguage = null;
  }
}
