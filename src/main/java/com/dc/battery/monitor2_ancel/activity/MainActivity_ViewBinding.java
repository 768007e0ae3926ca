/*
 * Wires MainActivity's views to its fields and click handler, and later undoes that wiring. The
 * constructor finds each view by id under source and stores it on the target. The left and right
 * icons also get a debouncing click listener that forwards to target.onClick, and their views are
 * kept here so unbind can detach those listeners. unbind may run at most once: it nulls the
 * target's fields and removes the listeners so the views no longer reach the activity.
 */
package com.dc.battery.monitor2_ancel.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.viewpager2.widget.ViewPager2;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dc.battery.monitor2_ancel.R;
import com.google.android.material.tabs.TabLayout;

public class MainActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; a null value means the bindings were already cleared, and a second
   * unbind then throws.
   */
  private MainActivity target;

  private View viewLeft;

  private View viewRight;

  @UiThread
  public MainActivity_ViewBinding(final MainActivity target, View source) {
    this.target = target;

    View view;
    // The id must exist under source or the lookup fails; the description string names the field
    // and method in that error.
    view = Utils.findRequiredView(source, R.id.left, "field 'mIvLeft' and method 'onClick'");
    target.mIvLeft = Utils.castView(view, R.id.left, "field 'mIvLeft'", ImageView.class);
    viewLeft = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // Same steps as the left icon: one lookup serves both the field cast and the click listener.
    view = Utils.findRequiredView(source, R.id.right, "field 'mIVRight' and method 'onClick'");
    target.mIVRight = Utils.castView(view, R.id.right, "field 'mIVRight'", ImageView.class);
    viewRight = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTvTitle'", TextView.class);
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'mProgressBar'", ProgressBar.class);
    target.viewPager2 = Utils.findRequiredViewAsType(source, R.id.vp_table_container, "field 'viewPager2'", ViewPager2.class);
    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tab_layout, "field 'tabLayout'", TabLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MainActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mIvLeft = null;
    target.mIVRight = null;
    target.mTvTitle = null;
    target.mProgressBar = null;
    target.viewPager2 = null;
    target.tabLayout = null;

    viewLeft.setOnClickListener(null);
    viewLeft = null;
    viewRight.setOnClickListener(null);
    viewRight = null;
  }
}
