/*
 * Applies a confirmed new name for the device held by a NameEditClickListener. It updates the
 * label and the stored record, and uploads only when that listener's version and connected flags
 * are both true. It then posts a BMMessage with code 20022 on the EventBus and tells the owner's
 * listener.
 */
package com.dc.battery.monitor2_ancel.ui.devicemanagerview;

import android.text.TextUtils;

import com.dc.battery.monitor2_ancel.bean.BMMessage;

import org.greenrobot.eventbus.EventBus;

import app.db.BatteryInfoStore;

class NameEditCallback implements HomeParameterDialog.NameEditListener {
  final NameEditClickListener clickListener;

  NameEditCallback(NameEditClickListener nameEditClickListener) {
    this.clickListener = nameEditClickListener;
  }

  @Override
  public void onNameEdited(String name) {
    // A name equal to the current one ignoring case is skipped, so a change of letter case alone
    // is not saved.
    if (!TextUtils.isEmpty(name) && !name.equalsIgnoreCase(clickListener.info.batteryName)) {
      this.clickListener.dialog.tvName.setText(name);
      this.clickListener.info.batteryName = name;
      BatteryInfoStore.getInstance().save(this.clickListener.info.batteryMac, this.clickListener.info, false);
      if (this.clickListener.versionOk && this.clickListener.connected) {
        this.clickListener.dialog.uploadWithLocation(this.clickListener.info);
      }
      EventBus.getDefault().post(new BMMessage<>(20022));
      if (HomeParameterDialog.listenerOf(this.clickListener.dialog) != null) {
        HomeParameterDialog.listenerOf(this.clickListener.dialog).onNameChanged(this.clickListener.mac, name);
      }
    }
  }
}
