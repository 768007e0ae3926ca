/*
 * Shows recorded battery voltage on a chart over a one-, seven- or fifteen-day window and lets the
 * user resize the window, step it a day at a time or pick its start or end date. Every change
 * follows the same steps: move startDate and endDate, rewrite both date labels, decide whether the
 * forward arrow shows, give the chart its range, then ask the presenter for the points in that
 * span. The presenter answers through onVoltPointsLoaded. While the date picker is open it also
 * answers through onHistoryLoaded, which carries per-day data for the month being viewed.
 * selectedIndex, startDate and endDate are the state that every one of these paths reads and
 * writes. init creates the two Calendar fields, so it has to run before any click or event handler
 * uses them.
 */
package com.dc.battery.monitor2_ancel.activity;

import android.annotation.SuppressLint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import command.BleCommand;
import app.db.BatteryInfoStore;
import dialog.InfoDialog;
import app.util.AppUtils;
import app.util.BleUtils;
import app.util.TimeFormats;
import view.HistoryView;
import model.AbnormalItem;
import widget.DatePickerDialog;

import butterknife.BindView;
import butterknife.OnClick;

import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dc.battery.monitor2_ancel.R;
import com.dc.battery.monitor2_ancel.base.MvpActivity;
import com.dc.battery.monitor2_ancel.bean.BMMessage;
import com.dc.battery.monitor2_ancel.bean.VoltPoint;
import com.dc.battery.monitor2_ancel.ble.BleService;
import com.dc.battery.monitor2_ancel.presenter.VoltageHistoryPresenter;
import com.dc.battery.monitor2_ancel.ui.VoltChart;
import com.dc.battery.monitor2_ancel.ui.VoltCurve;
import com.dc.battery.monitor2_ancel.utils.decoration.LineItemDecoration;
import com.umeng.analytics.MobclickAgent;

import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements HistoryView so the presenter can hand loaded data back to it. The fields marked with
 * BindView are filled in by the matching ViewBinding class.
 */
public class VoltageHistoryActivity extends MvpActivity<VoltageHistoryPresenter> implements HistoryView {
    @BindView(R.id.iv_right)
    ImageView mIvRight;
    @BindView(R.id.title_left)
    TextView mTitleLeft;
    @BindView(R.id.ll_left)
    LinearLayoutCompat llLeft;
    @BindView(R.id.title_right)
    TextView mTitleRight;
    @BindView(R.id.days)
    TextView days;
    /**
     * Window-length labels, indexed the same way as selectedIndex and as the popup's item
     * positions.
     */
    private String dayLabels[];
    /**
     * 0, 1 or 2 choose a one-, seven- or fifteen-day window. Any other value is handled as the
     * one-day case.
     */
    private int selectedIndex = 0;
    private DatePickerDialog datePicker;
    /**
     * Both values sit at midnight, and end minus start is always delta days. Day steps add the
     * same amount to both, which keeps the span fixed. They stay null until init runs.
     */
    private Calendar startDate, endDate;
    /**
     * Built on the first tap and reused after that, so its message reflects the product name that
     * was stored at that first tap.
     */
    private InfoDialog descDialog;
    @BindView(R.id.voltChart)
    VoltChart mVoltChart;
    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Hides the status bar so the chart fills the screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setRequestedOrientation(int requestedOrientation) {
       //orientation requests are ignored
    }

    @Override
    protected VoltageHistoryPresenter createPresenter() {
        return new VoltageHistoryPresenter(this);
    }

    @Override
    public void onHistoryLoaded(final HashMap<String, List<AbnormalItem>> dayMap) {
        if(this.isFinishing()){
            return;
        }
        if(datePicker!=null&&datePicker.isShowing()){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    datePicker.setDayData(dayMap);
                }
            });
        }
    }

    @Override
    public void onVoltPointsLoaded(List<VoltPoint> points) {
        dismissProgressDialog();
        mVoltChart.setDataList(points);
        if(points.size()==0){
            ToastUtils.showShort(R.string.no_data);
        }
    }

    @Override
    protected void init() {
        // The range is set up before registering, so no event can reach onMessageEvent while
        // startDate or endDate is still null.
        refreshDateRange();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onBackPressed() {
        // Back closes an open description dialog first and leaves the activity only on a second
        // press.
        if(descDialog !=null&& descDialog.isShowing()){
            descDialog.dismiss();
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // An open picker is dismissed so its window does not outlive the activity.
        if(datePicker!=null&&datePicker.isShowing()){
            datePicker.dismiss();
        }
        // Matches the register call in init; skipping it would keep this activity reachable from
        // EventBus.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BMMessage message) {
        // These three message types reload the current window without moving it.
        switch (message.type) {
            case 20014://reload the visible range
            case 20017:
            case 20019:
                presenter.loadRange(startDate.getTimeInMillis(),endDate.getTimeInMillis());
                break;
        }
    }

    /**
     * This resets the range so it ends at today's midnight and spans 1, 7 or 15 days for index 0,
     * 1 or 2. Example: index 1 gives delta 6, so start is six days before end, and both days are
     * counted, which makes the seven days DAY_7 expects. The days_select array must list its labels
     * in that index order. Any other index falls to the one-day case.
     */
    private void refreshDateRange() {
        dayLabels = getResources().getStringArray(R.array.days_select);
        days.setText(dayLabels[selectedIndex]);
        endDate = Calendar.getInstance();
        // Cuts the time to midnight so that the window boundaries always fall on whole days.
        endDate.set(Calendar.HOUR_OF_DAY, 0);
        endDate.set(Calendar.MINUTE, 0);
        endDate.set(Calendar.SECOND, 0);
        endDate.set(Calendar.MILLISECOND, 0);
        startDate = Calendar.getInstance();
        // The start is copied from the end, so both share the same midnight before delta is
        // subtracted.
        startDate.setTimeInMillis(endDate.getTimeInMillis());
        int delta=0;
        switch (selectedIndex){
            default:
                delta=0;
                llLeft.setVisibility(View.GONE);
                break;
            case 1:
                delta=6;
                llLeft.setVisibility(View.VISIBLE);
                break;
            case 2:
                delta=14;
                llLeft.setVisibility(View.VISIBLE);
                break;
        }
        startDate.add(Calendar.DATE, -delta);
        mTitleLeft.setText(TimeFormats.formatDate(startDate.getTime().getTime()));
        mTitleRight.setText(TimeFormats.formatDate(endDate.getTime().getTime()));

        //foward date
        if(endDate.getTimeInMillis()<=Calendar.getInstance().getTimeInMillis()&&!TimeFormats.formatIsoDate(endDate.getTimeInMillis()).equalsIgnoreCase(TimeFormats.formatIsoDate(Calendar.getInstance().getTimeInMillis()))){
            mIvRight.setVisibility(View.VISIBLE);
        }else{
            mIvRight.setVisibility(View.INVISIBLE);
        }

        // The chart receives the start time together with a curve length that matches the window.
        switch (selectedIndex){
            default:
                mVoltChart.setRange(VoltCurve.CurveRange.DAY_1, startDate.getTimeInMillis());
                break;
            case 1:
                mVoltChart.setRange(VoltCurve.CurveRange.DAY_7, startDate.getTimeInMillis());
                break;
            case 2:
                mVoltChart.setRange(VoltCurve.CurveRange.DAY_15, startDate.getTimeInMillis());
                break;
        }
        // When the device is connected and its history is ready, a sync command is sent and no
        // load is requested here. Otherwise the stored range is loaded straight away.
        if(BleService.connected&& BleService.isHistoryReady()){
            BleUtils.sendCommand(BleCommand.SYNC_HISTORY);
        }else{
            presenter.loadRange(startDate.getTimeInMillis(),endDate.getTimeInMillis());
        }
    }

    @OnClick({R.id.back, R.id.title_left, R.id.title_right, R.id.btn_prev, R.id.iv_right,R.id.btn_desc,R.id.days})
    public void onViewClicked(View view) {
        // A single handler serves every bound view and picks its branch by view id.
        switch (view.getId()) {
            case R.id.days:
                showDayPopup();
                break;
            case R.id.btn_desc:
                // Records an analytics event on every tap, including taps that reuse the existing
                // dialog.
                MobclickAgent.onEvent(this,"ViewHistoryVoltageDesc");
                if(descDialog ==null){
                    descDialog =new InfoDialog(this);
                    descDialog.setTitle(getString(R.string.dialog_voltage_desc_title));
                    // The product name is looked up for the most recently connected device.
                    String productName=BatteryInfoStore.getInstance().getProductName(BleUtils.getLastMac());
                    // The voltage put into the message is 12 when no name is stored, 12.8 for "Li
                    // Battery Monitor" and 12 for any other name.
                    if(TextUtils.isEmpty(productName)){
                        //default value
                        descDialog.setMessage(String.format(getString(R.string.dialog_voltage_desc_msg),12d));
                    }else{descDialog.setMessage(String.format(getString(R.string.dialog_voltage_desc_msg),productName.equals("Li Battery Monitor")?12.8d:12));}
                }
                descDialog.show();
                break;
            case R.id.back:
                finish();
                break;
            case R.id.iv_right:
                // Moves both ends one day forward so the window keeps its length.
                startDate.add(Calendar.DATE, 1);
                mTitleLeft.setText(TimeFormats.formatDate(startDate.getTime().getTime()));
                endDate.add(Calendar.DATE, 1);
                mTitleRight.setText(TimeFormats.formatDate(endDate.getTime().getTime()));
                // When this step lands the end on today, the arrow hides, so repeated taps cannot
                // move the window past today.
                if(endDate.getTimeInMillis()<=Calendar.getInstance().getTimeInMillis()&&!TimeFormats.formatIsoDate(endDate.getTimeInMillis()).equalsIgnoreCase(TimeFormats.formatIsoDate(Calendar.getInstance().getTimeInMillis()))){
                    mIvRight.setVisibility(View.VISIBLE);
                }else{mIvRight.setVisibility(View.INVISIBLE);}
                switch (selectedIndex){//update chart
                    default:
                        mVoltChart.setRange(VoltCurve.CurveRange.DAY_1, startDate.getTimeInMillis());
                        break;
                    case 1:
                        mVoltChart.setRange(VoltCurve.CurveRange.DAY_7, startDate.getTimeInMillis());
                        break;
                    case 2:
                        mVoltChart.setRange(VoltCurve.CurveRange.DAY_15, startDate.getTimeInMillis());
                        break;
                }
                presenter.loadRange(startDate.getTimeInMillis(), endDate.getTimeInMillis());
                break;
            case R.id.btn_prev:
                // Moves both ends one day back. No lower bound is applied.
                startDate.add(Calendar.DATE, -1);
                mTitleLeft.setText(TimeFormats.formatDate(startDate.getTime().getTime()));
                endDate.add(Calendar.DATE, -1);
                mTitleRight.setText(TimeFormats.formatDate(endDate.getTime().getTime()));
                if(endDate.getTimeInMillis()<=Calendar.getInstance().getTimeInMillis()&&!TimeFormats.formatIsoDate(endDate.getTimeInMillis()).equalsIgnoreCase(TimeFormats.formatIsoDate(Calendar.getInstance().getTimeInMillis()))){
                    mIvRight.setVisibility(View.VISIBLE);
                }else{mIvRight.setVisibility(View.INVISIBLE);}
                switch (selectedIndex){//update chart
                    default:
                        mVoltChart.setRange(VoltCurve.CurveRange.DAY_1, startDate.getTimeInMillis());
                        break;
                    case 1:
                        mVoltChart.setRange(VoltCurve.CurveRange.DAY_7, startDate.getTimeInMillis());
                        break;
                    case 2:
                        mVoltChart.setRange(VoltCurve.CurveRange.DAY_15, startDate.getTimeInMillis());
                        break;
                }
                presenter.loadRange(startDate.getTimeInMillis(), endDate.getTimeInMillis());
                break;
            case R.id.title_left:
                showDatePicker(startDate, true);
                break;
            case R.id.title_right:
                showDatePicker(endDate, false);
                break;
        }
    }

    /**
     * date is startDate or endDate itself, not a copy. isStart is true when the picked date becomes
     * the start and false when it becomes the end. A new dialog is created on every call.
     */
    private void showDatePicker(final Calendar date, final boolean isStart) {
        MobclickAgent.onEvent(this,"HistoryVoltageChooseDate");
        final int delta;
        // Uses the same index-to-delta mapping as refreshDateRange.
        switch (selectedIndex){//delta may be 0,6,14
            case 1: delta=6;break;
            case 2: delta=14;break;
            default: delta=0; break;
        }
        // The field is replaced each time, so onDestroy can only dismiss the most recent dialog.
        datePicker = new DatePickerDialog(this);
        datePicker.show();
        datePicker.setTime(date.getTimeInMillis());
        datePicker.setListener(new DatePickerDialog.DateSelectedListener() {
            @Override
            public void onDateChanged(long time) {
                // Requests day data for the month that contains time. The result comes back
                // through onHistoryLoaded.
                presenter.loadMonthDayMap(time);
            }

            @Override
            public void onDateScrolled(long time) {
                presenter.loadMonthDayMap(time);
            }

            @Override
            public void onDateSelected(long time) {
                // Both ends are set to the picked time and then spread by delta. Example: with
                // index 2 and the start picked, end becomes start plus 14 days. Because date
                // aliases one of the two fields, it already holds the picked time when its label is
                // set.
                startDate.setTimeInMillis(time);
                endDate.setTimeInMillis(time);
                if (isStart) {
                    mTitleLeft.setText(TimeFormats.formatDate(date.getTime().getTime()));
                    endDate.add(Calendar.DATE, delta);
                    mTitleRight.setText(TimeFormats.formatDate(endDate.getTime().getTime()));
                } else {
                    mTitleRight.setText(TimeFormats.formatDate(date.getTime().getTime()));
                    startDate.add(Calendar.DATE, -delta);
                    mTitleLeft.setText(TimeFormats.formatDate(startDate.getTime().getTime()));
                }

                if(endDate.getTimeInMillis()<=Calendar.getInstance().getTimeInMillis()&&!TimeFormats.formatIsoDate(endDate.getTimeInMillis()).equalsIgnoreCase(TimeFormats.formatIsoDate(Calendar.getInstance().getTimeInMillis()))){
                    mIvRight.setVisibility(View.VISIBLE);
                }else{mIvRight.setVisibility(View.INVISIBLE);}


                switch (selectedIndex){
                    default:
                        mVoltChart.setRange(VoltCurve.CurveRange.DAY_1, startDate.getTimeInMillis());
                        break;
                    case 1:
                        mVoltChart.setRange(VoltCurve.CurveRange.DAY_7, startDate.getTimeInMillis());
                        break;
                    case 2:
                        mVoltChart.setRange(VoltCurve.CurveRange.DAY_15, startDate.getTimeInMillis());
                        break;
                }
                presenter.loadRange(startDate.getTimeInMillis(), endDate.getTimeInMillis());
            }
        });
       // Loads the month of the date being edited so the picker can mark its days as soon as it
       // opens.
       presenter.loadMonthDayMap(date.getTimeInMillis());
    }

    private void showDayPopup() {

        List labels= Arrays.asList(dayLabels);
        View contentView = LayoutInflater.from(this).inflate(R.layout.layout_day_list, null);
        //创建并显示popWindow
        final PopupWindow popupWindow = new PopupWindow(contentView, days.getMeasuredWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
        RecyclerView recyclerView=contentView.findViewById(R.id.rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new LineItemDecoration(this, LinearLayout.VERTICAL));
        // The adapter receives the current label so it can highlight that row.
        BaseQuickAdapter dayAdapter=new DayAdapter(dayLabels[selectedIndex],labels);
        recyclerView.setAdapter(dayAdapter);
        dayAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Picking the option that is already selected only closes the popup.
                if(selectedIndex==position){
                    popupWindow.dismiss();
                    return;
                }
                selectedIndex=position;
                days.setText(dayLabels[position]);
                popupWindow.dismiss();
                // The current end is kept and the start is recomputed from it. Example: switching
                // to index 2 puts the start 14 days before the existing end. Unlike
                // refreshDateRange, this path neither moves the end to today nor checks the device
                // connection.
                startDate.setTimeInMillis(endDate.getTimeInMillis());
                int delta =0;
                switch (selectedIndex){
                    default:
                        delta=0;
                        llLeft.setVisibility(View.GONE);
                        break;
                    case 1:
                        delta=6;
                        llLeft.setVisibility(View.VISIBLE);
                        break;
                    case 2:
                        delta=14;
                        llLeft.setVisibility(View.VISIBLE);
                        break;
                }
                startDate.add(Calendar.DATE, -delta);
                mTitleLeft.setText(TimeFormats.formatDate(startDate.getTime().getTime()));
                mTitleRight.setText(TimeFormats.formatDate(endDate.getTime().getTime()));
                if(endDate.getTimeInMillis()<=Calendar.getInstance().getTimeInMillis()&&!TimeFormats.formatIsoDate(endDate.getTimeInMillis()).equalsIgnoreCase(TimeFormats.formatIsoDate(Calendar.getInstance().getTimeInMillis()))){
                    mIvRight.setVisibility(View.VISIBLE);
                }else{mIvRight.setVisibility(View.INVISIBLE);}

                switch (selectedIndex){
                    default:
                        mVoltChart.setRange(VoltCurve.CurveRange.DAY_1, startDate.getTimeInMillis());
                        break;
                    case 1:
                        mVoltChart.setRange(VoltCurve.CurveRange.DAY_7, startDate.getTimeInMillis());
                        break;
                    case 2:
                        mVoltChart.setRange(VoltCurve.CurveRange.DAY_15, startDate.getTimeInMillis());
                        break;
                }
                presenter.loadRange(startDate.getTimeInMillis(),endDate.getTimeInMillis());
            }
        });
        //设置背景
        popupWindow.setContentView(contentView);
        // A background together with outside touch and focus lets a tap outside the popup, or the
        // back key, close it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        //设置位置
        popupWindow.showAsDropDown(days, 0, -ConvertUtils.dp2px(5f));
        // Undoes the dimming applied on the next line whenever the popup closes.
        popupWindow.setOnDismissListener(this::resetBackgroundAlpha);
        AppUtils.setWindowAlpha(this,0.9f);
    }

    private void resetBackgroundAlpha() {
        AppUtils.setWindowAlpha(this, 1f);
    }

    /**
     * Lists the window-length labels and marks the row whose text matches the current choice.
     */
    private class DayAdapter extends BaseQuickAdapter<String, BaseViewHolder> {
        private String selectedDay;

        public DayAdapter(String selected, @Nullable List<String> list) {
            super(R.layout.item_day, list);
            selectedDay = selected;
        }

        @Override
        protected void convert(BaseViewHolder helper, String item) {
            TextView tv = helper.getView(R.id.item_tv);
            tv.setText(item);
            // The match ignores case, so labels that differ only in case would all be highlighted.
            tv.setSelected(item.equalsIgnoreCase(selectedDay));
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_history_voltage;
    }
}
