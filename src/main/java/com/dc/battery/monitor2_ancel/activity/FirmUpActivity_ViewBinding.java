/*
 * Connects a FirmUpActivity's back button to its onViewClicked through a debouncing listener. The
 * view is kept so unbind can remove the listener, and a second unbind throws because target is
 * already null.
 */
package com.dc.battery.monitor2_ancel.activity;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dc.battery.monitor2_ancel.R;

public class FirmUpActivity_ViewBinding implements Unbinder {
  private FirmUpActivity target;

  /**
   * The back view has no activity field, so this is the only reference used to detach its
   * listener.
   */
  private View backView;

  @UiThread
  public FirmUpActivity_ViewBinding(FirmUpActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.iv_back, "method 'onViewClicked'");
    backView = view;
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
    FirmUpActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    backView.setOnClickListener(null);
    backView = null;
  }
}
