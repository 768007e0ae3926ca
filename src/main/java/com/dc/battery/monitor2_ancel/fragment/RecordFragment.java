/*
 * Shows the stored trips in a list and lets the user narrow it to one calendar day. The presenter
 * delivers the full list through showRecords, which keeps it in records. showList derives the
 * visible rows from records and filterDay, so the date picker and the "show all" bar only change
 * filterDay and call showList. While the picker is open, each date it reports asks the presenter
 * for trip marks, which come back through showRecordMap and go into the picker on the UI thread.
 * Events 20016 and 20010 reload the list.
 */
package com.dc.battery.monitor2_ancel.fragment;

import android.app.Activity;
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
import com.dc.battery.monitor2_ancel.bean.RecordBean;
import com.dc.battery.monitor2_ancel.presenter.RecordPresenter;
import com.dc.battery.monitor2_ancel.utils.decoration.LineItemDecoration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import model.AbnormalItem;

import view.RecordView;

import widget.DatePickerDialog;

/**
 * Trip tab: the stored trips, reloaded when new ones are saved (event 20016). searchByTime opens a
 * calendar marking the days with trips; a picked day filters the list until "show all" is tapped.
 */
public class RecordFragment extends MvpFragment<RecordPresenter> implements RecordView {

    private RecyclerView mRvRecord;
    private TextView mTvEmpty;
    private TextView mTvFilter;
    private RecordAdapter adapter;
    private DatePickerDialog datePicker;
    /**
     * Full, unfiltered list; never null, since it starts empty and showRecords replaces null with
     * an empty list.
     */
    private List<RecordBean> records = new ArrayList<>();
    /**
     * Start of the picked day, or 0 for all trips.
     */
    private long filterDay;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_record;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        mRvRecord = view.findViewById(R.id.rv_record);
        mTvEmpty = view.findViewById(R.id.tv_record_empty);
        mTvFilter = view.findViewById(R.id.tv_record_filter);
        // Tapping the filter bar clears the day filter; showList shows the bar only while a filter
        // is set.
        mTvFilter.setOnClickListener(v -> {
            filterDay = 0;
            showList();
        });
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    protected RecordPresenter createPresenter() {
        return new RecordPresenter(this);
    }

    @Override
    protected void init() {
        // The adapter starts empty; rows arrive when loadRecords answers through showRecords.
        adapter = new RecordAdapter(new ArrayList<>());
        mRvRecord.setLayoutManager(new LinearLayoutManager(context));
        mRvRecord.addItemDecoration(new LineItemDecoration(context, LinearLayout.VERTICAL));
        mRvRecord.setAdapter(adapter);
        presenter.loadRecords();
        // Registered here and unregistered in onDestroyView, so events are only handled while the
        // view exists.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // An open picker is dismissed with the view so its callbacks do not run against views that
        // are gone.
        if (datePicker != null && datePicker.isShowing()) {
            datePicker.dismiss();
        }
        EventBus.getDefault().unregister(this);
    }

    public void searchByTime() {
        if (presenter == null || context == null) {
            return;
        }
        // The picker opens on the filtered day if one is set, otherwise on the current time.
        long time = filterDay > 0 ? filterDay : System.currentTimeMillis();
        datePicker = new DatePickerDialog(context);
        datePicker.show();
        datePicker.setTime(time);
        datePicker.setListener(new DatePickerDialog.DateSelectedListener() {
            // Each date change or scroll asks for the marks of the newly shown time; the result
            // reaches showRecordMap.
            @Override
            public void onDateChanged(long time) {
                presenter.loadRecordMapAsync(time);
            }

            @Override
            public void onDateScrolled(long time) {
                presenter.loadRecordMapAsync(time);
            }

            @Override
            public void onDateSelected(long time) {
                // Picking a day stores its time and refilters the list already held, without a new
                // load.
                filterDay = time;
                showList();
            }
        });
        // Marks for the opening period are requested after show(), so showRecordMap finds the
        // picker showing when they arrive.
        presenter.loadRecordMapAsync(time);
    }

    @Override
    public void showRecords(List<RecordBean> records) {
        // Stored even when the fragment is not added, so the next showList call draws the latest
        // data.
        this.records = records == null ? new ArrayList<>() : records;
        if (isAdded()) {
            showList();
        }
    }

    /**
     * Arrives on the presenter's thread; the marks go to the calendar if it is still open.
     */
    @Override
    public void showRecordMap(HashMap<String, List<AbnormalItem>> map) {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(() -> {
            // Checked inside the runnable because the picker may be dismissed between the
            // presenter's call and the UI thread running this.
            if (datePicker != null && datePicker.isShowing()) {
                datePicker.setDayData(map);
            }
        });
    }

    private void showList() {
        List<RecordBean> shown = records;
        if (filterDay > 0) {
            // A trip is kept when formatIsoDate gives the same string for its start time as for
            // filterDay.
            String day = TimeFormats.formatIsoDate(filterDay);
            shown = new ArrayList<>();
            for (RecordBean record : records) {
                if (day.equals(TimeFormats.formatIsoDate(record.startTime))) {
                    shown.add(record);
                }
            }
            // The bar shows the filtered date followed by the "show all" label, which is what a
            // tap on it does.
            mTvFilter.setText(TimeFormats.formatDate(filterDay) + "   " + getString(R.string.show_all));
            mTvFilter.setVisibility(View.VISIBLE);
        } else {
            mTvFilter.setVisibility(View.GONE);
        }
        adapter.setNewData(shown);
        // The empty view follows the shown rows, so a day with no trips shows it even when other
        // trips exist.
        mTvEmpty.setVisibility(shown.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BMMessage messageEvent) {
        switch (messageEvent.type) {
            // Both event types reload the full list; filterDay is kept and applied again when the
            // new list arrives through showRecords.
            case 20016:
            case 20010:
                presenter.loadRecords();
                break;
        }
    }

    private class RecordAdapter extends BaseQuickAdapter<RecordBean, BaseViewHolder> {

        RecordAdapter(List<RecordBean> list) {
            super(R.layout.item_record, list);
        }

        @Override
        protected void convert(BaseViewHolder helper, RecordBean item) {
            helper.setText(R.id.tv_record_start, getString(R.string.start_time) + ": " + TimeFormats.formatDateTime(item.startTime));
            helper.setText(R.id.tv_record_stop, getString(R.string.stop_time) + ": " + TimeFormats.formatDateTime(item.stallTime));
            // run_time gets "min" as its format argument, and the raw driveTime value is appended
            // after the colon.
            helper.setText(R.id.tv_record_duration, getString(R.string.run_time, "min") + ": " + item.driveTime);
        }
    }
}
