/*
 * Binds SoftWareActivity's back button to its onViewClicked through a debouncing click listener,
 * and detaches it in unbind, which must be called at most once.
 */
package com.dc.battery.monitor2_ancel.activity;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dc.battery.monitor2_ancel.R;

public class SoftWareActivity_ViewBinding implements Unbinder {
  private SoftWareActivity target;

  private View viewBack;

  @UiThread
  public SoftWareActivity_ViewBinding(final SoftWareActivity target, View source) {
    this.target = target;

    View view = Utils.findRequiredView(source, R.id.back, "method 'onViewClicked'");
    viewBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // No activity fields are bound here, so unbind only clears target and the single listener; a
    // second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    viewBack.setOnClickListener(null);
    viewBack = null;
  }
}
