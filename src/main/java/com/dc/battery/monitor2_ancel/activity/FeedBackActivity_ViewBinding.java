/*
 * Wires a FeedBackActivity to its layout: each required view is looked up by id under the source
 * view, stored in the activity's field where it has one, and given a listener. ButterKnife's
 * lookup throws if an id is absent, naming the field or method from the description string. All
 * six clickable views send clicks to the single onViewClicked, which must tell them apart by the
 * view passed in. The clickable views are also kept here so unbind can detach their listeners, and
 * unbind may run only once.
 */
package com.dc.battery.monitor2_ancel.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dc.battery.monitor2_ancel.R;

public class FeedBackActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, so a null value also marks the binding as already cleared.
   */
  private FeedBackActivity target;

  /**
   * These references exist only so unbind can remove listeners; the back and submit views have no
   * activity field, so these are their only handles.
   */
  private View dataQuestionView;
  private View connectQuestionView;
  private View functionSuggestionView;
  private View othersView;
  private View navBackView;
  private View submitView;

  @UiThread
  public FeedBackActivity_ViewBinding(FeedBackActivity target, View source) {
    this.target = target;

    View view;
    // The description string is used only in the exception message when the id is missing from the
    // layout.
    view = Utils.findRequiredView(source, R.id.dataQuestion, "field 'dataQuestion' and method 'onViewClicked'");
    target.dataQuestion = Utils.castView(view, R.id.dataQuestion, "field 'dataQuestion'", TextView.class);
    dataQuestionView = view;
    // The anonymous listener captures target, which is why unbind must clear it to stop the view
    // keeping the activity reachable.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.connectQuestion, "field 'connectQuestion' and method 'onViewClicked'");
    target.connectQuestion = Utils.castView(view, R.id.connectQuestion, "field 'connectQuestion'", TextView.class);
    connectQuestionView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.functionSuggestion, "field 'functionSuggestion' and method 'onViewClicked'");
    target.functionSuggestion = Utils.castView(view, R.id.functionSuggestion, "field 'functionSuggestion'", TextView.class);
    functionSuggestionView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.others, "field 'others' and method 'onViewClicked'");
    target.others = Utils.castView(view, R.id.others, "field 'others'", TextView.class);
    othersView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // These three views are bound as fields only and get no click handling.
    target.etQuestionDes = Utils.findRequiredViewAsType(source, R.id.et_question_des, "field 'etQuestionDes'", EditText.class);
    target.imageRv = Utils.findRequiredViewAsType(source, R.id.recycler, "field 'imageRv'", RecyclerView.class);
    target.etEmail = Utils.findRequiredViewAsType(source, R.id.et_email, "field 'etEmail'", EditText.class);
    // Back and submit get a listener but no activity field, so the description names only the
    // method.
    view = Utils.findRequiredView(source, R.id.iv_back, "method 'onViewClicked'");
    navBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_feedback_submit, "method 'onViewClicked'");
    submitView = view;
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
    FeedBackActivity target = this.target;
    // A second unbind throws instead of returning quietly.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields keeps the activity from holding views after unbind; any later use of them
    // in the activity will see null.
    target.dataQuestion = null;
    target.connectQuestion = null;
    target.functionSuggestion = null;
    target.others = null;
    target.etQuestionDes = null;
    target.imageRv = null;
    target.etEmail = null;

    // Listeners are removed before the references are dropped so the views no longer call into the
    // activity.
    dataQuestionView.setOnClickListener(null);
    dataQuestionView = null;
    connectQuestionView.setOnClickListener(null);
    connectQuestionView = null;
    functionSuggestionView.setOnClickListener(null);
    functionSuggestionView = null;
    othersView.setOnClickListener(null);
    othersView = null;
    navBackView.setOnClickListener(null);
    navBackView = null;
    submitView.setOnClickListener(null);
    submitView = null;
  }
}
