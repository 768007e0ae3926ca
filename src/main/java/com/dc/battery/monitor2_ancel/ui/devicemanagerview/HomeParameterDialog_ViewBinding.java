/*
 * Looks up the parameter dialog's views in a source view and assigns them to the dialog's fields,
 * failing if any required view is missing or of the wrong type. Four views send their clicks to
 * the dialog's onViewClicked through ButterKnife's debouncing listener, which drops a repeat click
 * before the previous one has settled. unbind nulls every assigned field and detaches the four
 * listeners, and it may run only once.
 */
package com.dc.battery.monitor2_ancel.ui.devicemanagerview;

import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dc.battery.monitor2_ancel.R;

/**
 * Binds the parameter dialog's views from its decor view. update, reset and delete are both
 * fields and click targets; cancel only clicks. All four clicks go to onViewClicked.
 */
public class HomeParameterDialog_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which is how a second unbind is detected.
   */
  private HomeParameterDialog target;

  /**
   * The clickable views are kept so unbind can remove their listeners even though cancel has no
   * field in the dialog.
   */
  private View viewUpdate;

  private View viewReset;

  private View viewDelete;

  private View viewCancel;

  @UiThread
  public HomeParameterDialog_ViewBinding(final HomeParameterDialog target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws with the quoted field name when the id is absent or the view
    // has another class.
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
    target.qianTv = Utils.findRequiredViewAsType(source, R.id.qian_tv, "field 'qianTv'", TextView.class);
    target.agmTv = Utils.findRequiredViewAsType(source, R.id.agm_tv, "field 'agmTv'", TextView.class);
    target.customTv = Utils.findRequiredViewAsType(source, R.id.custom_tv, "field 'customTv'", TextView.class);
    target.serialNo = Utils.findRequiredViewAsType(source, R.id.serial_no, "field 'serialNo'", TextView.class);
    target.customRg = Utils.findRequiredViewAsType(source, R.id.custom_rg, "field 'customRg'", RadioGroup.class);
    target.customWay1 = Utils.findRequiredViewAsType(source, R.id.custom_way1, "field 'customWay1'", RadioButton.class);
    target.customWay2 = Utils.findRequiredViewAsType(source, R.id.custom_way2, "field 'customWay2'", RadioButton.class);
    target.batteryType = Utils.findRequiredViewAsType(source, R.id.battery_type, "field 'batteryType'", TextView.class);
    target.updateLl = Utils.findRequiredViewAsType(source, R.id.update_ll, "field 'updateLl'", LinearLayoutCompat.class);
    target.batteryTypeSelectLl = Utils.findRequiredViewAsType(source, R.id.battery_type_select_ll, "field 'batteryTypeSelectLl'", LinearLayoutCompat.class);
    target.recycler = Utils.findRequiredViewAsType(source, R.id.recycler, "field 'recycler'", RecyclerView.class);
    // The view is found once, cast for the field and kept for the listener, so field and click
    // target are the same view.
    view = Utils.findRequiredView(source, R.id.update, "field 'update' and method 'onViewClicked'");
    target.update = Utils.castView(view, R.id.update, "field 'update'", TextView.class);
    viewUpdate = view;
    // All four listeners share ButterKnife's debounce, so a click that follows another before it
    // settles is ignored across these buttons.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.scroll = Utils.findRequiredViewAsType(source, R.id.scroll, "field 'scroll'", NestedScrollView.class);
    target.socVoltageLl = Utils.findRequiredViewAsType(source, R.id.soc_voltage_ll, "field 'socVoltageLl'", LinearLayoutCompat.class);
    target.updateView = Utils.findRequiredViewAsType(source, R.id.update_view, "field 'updateView'", View.class);
    view = Utils.findRequiredView(source, R.id.reset, "field 'reset' and method 'onViewClicked'");
    target.reset = Utils.castView(view, R.id.reset, "field 'reset'", TextView.class);
    viewReset = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.delete, "field 'delete' and method 'onViewClicked'");
    target.delete = Utils.castView(view, R.id.delete, "field 'delete'", TextView.class);
    viewDelete = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // Cancel is only looked up for its click, so no dialog field is set or cleared for it.
    view = Utils.findRequiredView(source, R.id.cancel, "method 'onViewClicked'");
    viewCancel = view;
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
    HomeParameterDialog target = this.target;
    // A second call throws because target was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvName = null;
    target.qianTv = null;
    target.agmTv = null;
    target.customTv = null;
    target.serialNo = null;
    target.customRg = null;
    target.customWay1 = null;
    target.customWay2 = null;
    target.batteryType = null;
    target.updateLl = null;
    target.batteryTypeSelectLl = null;
    target.recycler = null;
    target.update = null;
    target.scroll = null;
    target.socVoltageLl = null;
    target.updateView = null;
    target.reset = null;
    target.delete = null;

    // Removing the listeners drops their references to the dialog, which the anonymous classes
    // hold.
    viewUpdate.setOnClickListener(null);
    viewUpdate = null;
    viewReset.setOnClickListener(null);
    viewReset = null;
    viewDelete.setOnClickListener(null);
    viewDelete = null;
    viewCancel.setOnClickListener(null);
    viewCancel = null;
  }
}
