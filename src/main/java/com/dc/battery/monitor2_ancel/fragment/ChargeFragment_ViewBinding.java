/*
 * Connects ChargeFragment's annotated view fields and its click handler to the views of an
 * inflated layout, and later disconnects them. The constructor looks up each view by id, casts it
 * to the field's type and stores it in the fragment. The three clickable views also get a listener
 * that forwards to onViewClicked, and they are kept here so unbind can remove those listeners.
 * unbind may run once: it clears this binding's target, then every view field on the fragment,
 * then the listeners.
 */
package com.dc.battery.monitor2_ancel.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dc.battery.monitor2_ancel.R;
import com.dc.battery.monitor2_ancel.ui.StripeProgress;

public class ChargeFragment_ViewBinding implements Unbinder {

  /**
   * Fragment receiving the views; it is null once unbind has run, which is how a second unbind is
   * detected.
   */
  private ChargeFragment target;

  /**
   * Kept only so unbind can remove its click listener.
   */
  private View viewStartTest;

  private View viewRetest;

  private View viewDescription;

  /**
   * Must run on the UI thread; source is the root searched for every id.
   */
  @UiThread
  public ChargeFragment_ViewBinding(final ChargeFragment target, View source) {
    this.target = target;

    // findRequiredView throws IllegalStateException naming the quoted field when the id is
    // missing, and castView does the same when the view has a different type.
    View view = Utils.findRequiredView(source, R.id.iv_rotation_pointer, "field 'mIvRotationPointer'");
    target.mIvRotationPointer = Utils.castView(view, R.id.iv_rotation_pointer, "field 'mIvRotationPointer'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.ll_first_step, "field 'mLlFirstStep'");
    target.mLlFirstStep = Utils.castView(view, R.id.ll_first_step, "field 'mLlFirstStep'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.ll_second_step, "field 'mLlSecondStep'");
    target.mLlSecondStep = Utils.castView(view, R.id.ll_second_step, "field 'mLlSecondStep'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.cl_charge_result, "field 'mClChargeResult'");
    target.mClChargeResult = Utils.castView(view, R.id.cl_charge_result, "field 'mClChargeResult'", ConstraintLayout.class);
    view = Utils.findRequiredView(source, R.id.fl_container, "field 'mFlContainer'");
    target.mFlContainer = Utils.castView(view, R.id.fl_container, "field 'mFlContainer'", FrameLayout.class);
    view = Utils.findRequiredView(source, R.id.btn_retest, "field 'mBtnRetest' and method 'onViewClicked'");
    target.mBtnRetest = Utils.castView(view, R.id.btn_retest, "field 'mBtnRetest'", Button.class);
    viewRetest = view;
    // DebouncingOnClickListener drops rapid repeat clicks before forwarding, so a quick double tap
    // reaches onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_start_test, "field 'mBtnStartTest' and method 'onViewClicked'");
    target.mBtnStartTest = Utils.castView(view, R.id.btn_start_test, "field 'mBtnStartTest'", Button.class);
    viewStartTest = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_test_time, "field 'mTvTestTime'");
    target.mTvTestTime = Utils.castView(view, R.id.tv_test_time, "field 'mTvTestTime'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_test_state, "field 'mTvTestState'");
    target.mTvTestState = Utils.castView(view, R.id.tv_test_state, "field 'mTvTestState'", TextView.class);
    view = Utils.findRequiredView(source, R.id.idle_strip_progress, "field 'mIdleStripProgress'");
    target.mIdleStripProgress = Utils.castView(view, R.id.idle_strip_progress, "field 'mIdleStripProgress'", StripeProgress.class);
    view = Utils.findRequiredView(source, R.id.tv_idle_test_result, "field 'mTvIdleTestResult'");
    target.mTvIdleTestResult = Utils.castView(view, R.id.tv_idle_test_result, "field 'mTvIdleTestResult'", TextView.class);
    view = Utils.findRequiredView(source, R.id.high_strip_progress, "field 'mHighStripProgress'");
    target.mHighStripProgress = Utils.castView(view, R.id.high_strip_progress, "field 'mHighStripProgress'", StripeProgress.class);
    view = Utils.findRequiredView(source, R.id.tv_high_test_result, "field 'mTvHighTestResult'");
    target.mTvHighTestResult = Utils.castView(view, R.id.tv_high_test_result, "field 'mTvHighTestResult'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_idle_test_tip, "field 'mTvIdleTestTip'");
    target.mTvIdleTestTip = Utils.castView(view, R.id.tv_idle_test_tip, "field 'mTvIdleTestTip'", TextView.class);
    // tv_description has no field; only its click is bound.
    view = Utils.findRequiredView(source, R.id.tv_description, "method 'onViewClicked'");
    viewDescription = view;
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
    ChargeFragment target = this.target;
    // A second call fails at once instead of clearing an already cleared fragment.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mIvRotationPointer = null;
    target.mLlFirstStep = null;
    target.mLlSecondStep = null;
    target.mClChargeResult = null;
    target.mFlContainer = null;
    target.mBtnRetest = null;
    target.mBtnStartTest = null;
    target.mTvTestTime = null;
    target.mTvTestState = null;
    target.mIdleStripProgress = null;
    target.mTvIdleTestResult = null;
    target.mHighStripProgress = null;
    target.mTvHighTestResult = null;
    target.mTvIdleTestTip = null;

    // Removing the listeners drops the views' hold on the fragment, which each forwarding listener
    // captures.
    viewRetest.setOnClickListener(null);
    viewRetest = null;
    viewStartTest.setOnClickListener(null);
    viewStartTest = null;
    viewDescription.setOnClickListener(null);
    viewDescription = null;
  }
}
