/*
 * Receives the response of the device record upload from HomeParameterDialog and writes a log line
 * on success. Only the success case is overridden here.
 */
package com.dc.battery.monitor2_ancel.ui.devicemanagerview;

import com.blankj.utilcode.util.LogUtils;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

class UploadCallback extends StringCallback {
  final HomeParameterDialog dialog;

  UploadCallback(HomeParameterDialog homeParameterDialog) {
    this.dialog = homeParameterDialog;
  }

  @Override
  public void onSuccess(Response<String> response) {
    LogUtils.i("HomeParameterDialog 上传SoC成功");
  }
}
