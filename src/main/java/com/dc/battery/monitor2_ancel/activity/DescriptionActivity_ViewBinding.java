/*
 * Wires a DescriptionActivity's title, text and back views when constructed, and undoes that
 * wiring in unbind, which may run only once.
 */
package com.dc.battery.monitor2_ancel.activity;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dc.battery.monitor2_ancel.R;

/**
 * Binds the title and text views and sends back clicks to onViewClicked.
 */
public class DescriptionActivity_ViewBinding implements Unbinder {
  private DescriptionActivity target;

  private View viewBack;

  @UiThread
  public DescriptionActivity_ViewBinding(final DescriptionActivity target, View source) {
    this.target = target;

    View view;
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'tvTitle'", TextView.class);
    target.tvDes = Utils.findRequiredViewAsType(source, R.id.tv_des, "field 'tvDes'", TextView.class);
    view = Utils.findRequiredView(source, R.id.back, "method 'onViewClicked'");
    // The back view is kept so that unbind can later detach its click listener.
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
    DescriptionActivity target = this.target;
    // A second unbind throws, because target is cleared just below, before the views are released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
    target.tvDes = null;

    // Detaching the listener stops a later click from calling onViewClicked on a target whose view
    // fields are now null.
    viewBack.setOnClickListener(null);
    viewBack = null;
  }
}
