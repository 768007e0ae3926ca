/*
 * Lists the stored crank tests; each row shows the test time, voltage, status text and a voltage
 * curve. init sets up the list and asks CrankTestPresenter to load. The presenter answers through
 * showResults, which replaces the rows and shows or hides the empty text. Events 20002 and 20010
 * arrive through EventBus on the main thread and start a reload. The subscription lasts from init
 * until onDestroyView.
 */
package com.dc.battery.monitor2_ancel.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.TimeFormats;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dc.battery.monitor2_ancel.R;
import com.dc.battery.monitor2_ancel.base.MvpFragment;
import com.dc.battery.monitor2_ancel.bean.BMMessage;
import com.dc.battery.monitor2_ancel.bean.CrankTestResultBean;
import com.dc.battery.monitor2_ancel.presenter.CrankTestPresenter;
import com.dc.battery.monitor2_ancel.ui.VoltCurve;
import com.dc.battery.monitor2_ancel.utils.decoration.LineItemDecoration;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import view.CrankTestView;

/**
 * Cranking tab: the stored crank tests with their state and voltage curve, reloaded when the
 * device sends a new one (event 20002).
 */
public class CrankFragment extends MvpFragment<CrankTestPresenter> implements CrankTestView {

    private RecyclerView mRvCrank;
    private TextView mTvEmpty;
    private CrankAdapter adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_crank;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // The views are assigned before super.onViewCreated, so they are set for any setup the
        // superclass runs from it.
        mRvCrank = view.findViewById(R.id.rv_crank);
        mTvEmpty = view.findViewById(R.id.tv_crank_empty);
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    protected CrankTestPresenter createPresenter() {
        return new CrankTestPresenter(this);
    }

    @Override
    protected void init() {
        adapter = new CrankAdapter(new ArrayList<>());
        mRvCrank.setLayoutManager(new LinearLayoutManager(context));
        mRvCrank.addItemDecoration(new LineItemDecoration(context, LinearLayout.VERTICAL));
        mRvCrank.setAdapter(adapter);
        presenter.loadData();
        // Registered here and unregistered in onDestroyView, so the subscription follows the
        // view's lifetime; EventBus throws if the same subscriber registers twice.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void showResults(List<CrankTestResultBean> results) {
        // Results can arrive after the fragment has left its activity; they are ignored then, so
        // binding that needs resources does not run without a context.
        if (!isAdded()) {
            return;
        }
        // A null result is shown as an empty list, which makes the empty text visible.
        List<CrankTestResultBean> list = results == null ? new ArrayList<>() : results;
        adapter.setNewData(list);
        mTvEmpty.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BMMessage messageEvent) {
        // Any other event type is ignored.
        switch (messageEvent.type) {
            case 20002:
            case 20010:
                presenter.loadData();
                break;
        }
    }

    private class CrankAdapter extends BaseQuickAdapter<CrankTestResultBean, BaseViewHolder> {

        CrankAdapter(List<CrankTestResultBean> list) {
            super(R.layout.item_crank, list);
        }

        @Override
        protected void convert(BaseViewHolder helper, CrankTestResultBean item) {
            helper.setText(R.id.tv_crank_time, getString(R.string.test_time, TimeFormats.formatDateTimeSeconds(item.testTime)));
            // The voltage is formatted with Locale.ENGLISH so the decimal separator is a dot in
            // every language; for example, 9.6 shows as 9.60V.
            helper.setText(R.id.tv_crank_volt, getString(R.string.starting_voltage) + ": " + String.format(Locale.ENGLISH, "%.2fV", item.voltage));
            // The state names are indexed by status (0..2); other values show no state.
            String[] states = getResources().getStringArray(R.array.CrankTestStatus);
            TextView status = helper.getView(R.id.tv_crank_status);
            status.setText(item.status >= 0 && item.status < states.length ? states[item.status] : "");
            // Status 2 gets the lead colour and every other status the blue one, including values
            // outside the name array.
            status.setTextColor(getResources().getColor(item.status == 2 ? R.color.lead : R.color.blue_0B97C3));
            VoltCurve curve = helper.getView(R.id.crank_curve);
            // A null voltage list draws an empty curve with zero slots.
            List<Float> volts = item.voltageList == null ? new ArrayList<>() : item.voltageList;
            int[] indexes = new int[volts.size()];
            float[] values = new float[volts.size()];
            for (int i = 0; i < volts.size(); i++) {
                // X positions are 1-based sample numbers: volts [12.1, 9.8, 11.5] give indexes [1,
                // 2, 3] and the same values, on a curve with 3 slots.
                indexes[i] = i + 1;
                values[i] = volts.get(i);
            }
            // The threshold and slot count are set on every bind because the curve view is reused
            // across rows.
            curve.setThreshold(0);
            curve.setSlots(volts.size());
            curve.setPoints(indexes, values);
        }
    }
}
