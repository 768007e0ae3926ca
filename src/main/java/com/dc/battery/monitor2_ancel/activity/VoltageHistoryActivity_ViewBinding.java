/*
 * Connects VoltageHistoryActivity to its layout. The constructor finds each view by id, stores it
 * in the activity's field, and attaches a debouncing click listener that forwards the click to
 * onViewClicked. Clickable views are also kept here so that unbind can remove their listeners.
 * unbind clears the activity's fields and those listeners, and it may be called only once.
 */
package com.dc.battery.monitor2_ancel.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.LinearLayoutCompat;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dc.battery.monitor2_ancel.R;
import com.dc.battery.monitor2_ancel.ui.VoltChart;

public class VoltageHistoryActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; a null value marks the bindings as already cleared.
   */
  private VoltageHistoryActivity target;

  /**
   * This and the other View fields are kept only so that unbind can detach their listeners.
   */
  private View ivRightView;

  private View titleLeftView;

  private View titleRightView;

  private View daysView;

  private View backView;

  private View btnPrevView;

  private View btnDescView;

  @UiThread
  public VoltageHistoryActivity_ViewBinding(final VoltageHistoryActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is absent from the layout. The description string names
    // the field and method in that error.
    view = Utils.findRequiredView(source, R.id.iv_right, "field 'mIvRight' and method 'onViewClicked'");
    target.mIvRight = Utils.castView(view, R.id.iv_right, "field 'mIvRight'", ImageView.class);
    ivRightView = view;
    // The debouncing listener filters rapid repeated clicks before they reach onViewClicked.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.title_left, "field 'mTitleLeft' and method 'onViewClicked'");
    target.mTitleLeft = Utils.castView(view, R.id.title_left, "field 'mTitleLeft'", TextView.class);
    titleLeftView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // llLeft and mVoltChart are bound only as fields and get no click listener.
    target.llLeft = Utils.findRequiredViewAsType(source, R.id.ll_left, "field 'llLeft'", LinearLayoutCompat.class);
    view = Utils.findRequiredView(source, R.id.title_right, "field 'mTitleRight' and method 'onViewClicked'");
    target.mTitleRight = Utils.castView(view, R.id.title_right, "field 'mTitleRight'", TextView.class);
    titleRightView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.days, "field 'days' and method 'onViewClicked'");
    target.days = Utils.castView(view, R.id.days, "field 'days'", TextView.class);
    daysView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.mVoltChart = Utils.findRequiredViewAsType(source, R.id.voltChart, "field 'mVoltChart'", VoltChart.class);
    // back, btn_prev and btn_desc get click listeners but no field in the activity.
    view = Utils.findRequiredView(source, R.id.back, "method 'onViewClicked'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_prev, "method 'onViewClicked'");
    btnPrevView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_desc, "method 'onViewClicked'");
    btnDescView = view;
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
    VoltageHistoryActivity target = this.target;
    // A second call to unbind throws instead of clearing the views again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clears the activity's view fields so it no longer holds the views after unbinding.
    target.mIvRight = null;
    target.mTitleLeft = null;
    target.llLeft = null;
    target.mTitleRight = null;
    target.days = null;
    target.mVoltChart = null;

    // Removing the listeners breaks each view's reference back to the activity.
    ivRightView.setOnClickListener(null);
    ivRightView = null;
    titleLeftView.setOnClickListener(null);
    titleLeftView = null;
    titleRightView.setOnClickListener(null);
    titleRightView = null;
    daysView.setOnClickListener(null);
    daysView = null;
    backView.setOnClickListener(null);
    backView = null;
    btnPrevView.setOnClickListener(null);
    btnPrevView = null;
    btnDescView.setOnClickListener(null);
    btnDescView = null;
  }
}
