/*
 * Connects AboutActivity's views to its field and click handler. The constructor looks up the
 * version TextView and seven clickable views in the given source view, then routes clicks on each
 * of them to onViewClicked through a debouncing listener. Each clickable view is kept in a field
 * so unbind can remove its listener and clear the reference. unbind works once per binding: a
 * second call throws, because the target is already null.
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

public class AboutActivity_ViewBinding implements Unbinder {
    /**
     * Set by the constructor and nulled by unbind, so null marks a binding that has already been
     * released.
     */
    private AboutActivity target;

    private View backView;

    private View versionView;

    private View privatePolicyView;

    private View feedbackView;

    private View rateView;

    private View termsView;

    private View faqView;

    @UiThread
    public AboutActivity_ViewBinding(final AboutActivity target, View source) {
        this.target = target;

        View view;
        // Throws an exception naming the field if the layout lacks this id or the view isn't a
        // TextView, so the field is never left null.
        target.versionApp = Utils.findRequiredViewAsType(source, R.id.version_app, "field 'versionApp'", TextView.class);
        view = Utils.findRequiredView(source, R.id.back, "method 'onViewClicked'");
        backView = view;
        // All seven listeners pass on the clicked view itself, and onViewClicked tells them apart
        // by its id.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.version, "method 'onViewClicked'");
        versionView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.private_policy, "method 'onViewClicked'");
        privatePolicyView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.feedback, "method 'onViewClicked'");
        feedbackView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.rate, "method 'onViewClicked'");
        rateView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.activity_about_tv_proxy_5, "method 'onViewClicked'");
        termsView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.faq, "method 'onViewClicked'");
        faqView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
    }

    @CallSuper
    @Override
    public void unbind() {
        AboutActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Clearing the target before releasing the views makes any later unbind call fail at the
        // check above.
        this.target = null;

        target.versionApp = null;

        // Removing each listener drops the anonymous listener's reference to the activity, so the
        // views no longer keep it alive.
        backView.setOnClickListener(null);
        backView = null;
        versionView.setOnClickListener(null);
        versionView = null;
        privatePolicyView.setOnClickListener(null);
        privatePolicyView = null;
        feedbackView.setOnClickListener(null);
        feedbackView = null;
        rateView.setOnClickListener(null);
        rateView = null;
        termsView.setOnClickListener(null);
        termsView = null;
        faqView.setOnClickListener(null);
        faqView = null;
    }
}
