/*
 * Opens the name editor for the dialog's device, prefilled with the label's current text, and
 * passes the result to a NameEditCallback that reads this object's fields.
 */
package com.dc.battery.monitor2_ancel.ui.devicemanagerview;

import android.view.View;

import com.dc.battery.monitor2_ancel.R;
import com.dc.battery.monitor2_ancel.bean.BatteryInfo;
import com.umeng.analytics.MobclickAgent;

class NameEditClickListener implements View.OnClickListener {
  final HomeParameterDialog dialog;
  final BatteryInfo info;
  /**
   * versionOk and connected are fixed when setDevice creates this listener, and they decide
   * whether a rename is uploaded.
   */
  final boolean versionOk;
  final boolean connected;
  final String mac;

  NameEditClickListener(HomeParameterDialog homeParameterDialog, BatteryInfo batteryInfo, boolean isVersion8, boolean deviceConnected, String mac) {
    this.dialog = homeParameterDialog;
    this.info = batteryInfo;
    this.versionOk = isVersion8;
    this.connected = deviceConnected;
    this.mac = mac;
  }

  @Override
  public void onClick(View view) {
    MobclickAgent.onEvent(dialog.getContext(), "DeviceEditName");
    HomeParameterDialog.showEditNameDialogFor(dialog, dialog.getContext().getString(R.string.name), this.dialog.tvName.getText().toString(), new NameEditCallback(this));
  }
}
