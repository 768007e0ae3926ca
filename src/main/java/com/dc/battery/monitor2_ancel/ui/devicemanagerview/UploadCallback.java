package com.dc.battery.monitor2_ancel.ui.devicemanagerview;

import com.blankj.utilcode.util.r_2;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

/**
 * Only logs a successful upload; errors take StringCallback's default handling.
 */
class UploadCallback extends StringCallback {
  final HomeParameterDialog dialog;

  UploadCallback(HomeParameterDialog homeParameterDialog) {
    this.dialog = homeParameterDialog;
  }

  @Override
  public void onSuccess(Response<String> response) {
    r_2.j("HomeParameterDialog 上传SoC成功");
  }
}
