/*
 * Shows an about screen with the app version and sends every tapped row through one click handler.
 * Back closes the screen, the policy, terms and FAQ rows open WebActivity, feedback opens
 * FeedBackActivity, and rate opens a store listing. Rows that lead to outside content first check
 * connectivity and stop with a toast when offline. Three fast taps on the version row open a debug
 * dialog: its one item asks for a month, builds a report for the last remembered device on an io
 * thread and shares the resulting file on the main thread. The pending export and the debug dialog
 * are kept in fields so onDestroy can release both.
 */
package com.dc.battery.monitor2_ancel.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.util.AppUtils;
import app.util.BleUtils;
import app.util.ReportExporter;
import app.util.TimeFormats;

import app.db.ChargeTestDao;
import app.db.CrankTestDao;
import app.db.HistoricalVoltageDao;
import app.db.RecordDao;

import butterknife.BindView;
import butterknife.OnClick;

import dialog.DatePickDialog;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.dc.battery.monitor2_ancel.R;
import com.dc.battery.monitor2_ancel.base.BaseActivity;
import com.dc.battery.monitor2_ancel.bean.ChargeTestResultBean;
import com.dc.battery.monitor2_ancel.bean.CrankTestResultBean;
import com.dc.battery.monitor2_ancel.bean.HistoricalVoltage;
import com.dc.battery.monitor2_ancel.bean.RecordBean;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.Calendar;
import java.util.List;

public class AboutActivity extends BaseActivity {

    @BindView(R.id.version_app)
    TextView versionApp;
    /**
     * Rolling window holding the uptime of the last three version taps, oldest at index 0. It
     * starts as zeros, so the first taps compare against 0 and fail the one-second test unless the
     * device has been up for under a second.
     */
    private long[] clickTimes = new long[3];
    /**
     * Holds the latest report export so onDestroy can dispose it and keep its result away from a
     * destroyed screen.
     */
    private Disposable subscription;
    /**
     * Kept so a second debug dialog isn't stacked on a showing one, and so onDestroy can dismiss
     * it.
     */
    private AlertDialog debugDialog;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_new_about;
    }

    @Override
    protected void initViews() {
        // The version name comes from the utility library's AppUtils, not app.util.AppUtils, and
        // fills the placeholder in the version string resource.
        versionApp.setText(getString(R.string.version_app, com.blankj.utilcode.util.AppUtils.getAppVersionName()));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing a still-showing dialog keeps its window from outliving the activity, and
        // disposing the export stops shareReport or onReportError from running against the
        // destroyed screen.
        if (debugDialog != null && debugDialog.isShowing()) {
            debugDialog.dismiss();
        }
        if (subscription != null && !subscription.isDisposed()) {
            subscription.dispose();
        }
    }

    @OnClick({R.id.back, R.id.version, R.id.private_policy, R.id.feedback, R.id.rate, R.id.activity_about_tv_proxy_5, R.id.faq})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.version:
                // Shifts the window left one slot, dropping the oldest tap, then stores this tap
                // last. Example: taps at 5000, 5400 and 5800 ms leave {5000, 5400, 5800}, and 5000
                // >= 5800 - 1000 = 4800 passes.
                System.arraycopy(clickTimes, 1, clickTimes, 0, clickTimes.length - 1);
                clickTimes[clickTimes.length - 1] = SystemClock.uptimeMillis();
                // Three clicks within one second open the debug menu
                if (clickTimes[0] >= SystemClock.uptimeMillis() - 1000) {
                    // A fourth fast tap returns here instead of opening a second debug dialog.
                    if (debugDialog != null && debugDialog.isShowing()) {
                        return;
                    }
                    debugDialog = new AlertDialog.Builder(this)
                            .setTitle(R.string.debug)
                            .setItems(new String[]{
                                    getString(R.string.export_chart)
                            }, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Builds the first instant of the current month in local time
                                    // as the picker's starting value. The same Calendar object is
                                    // later reused by generateReport as scratch space for the end
                                    // time.
                                    Calendar monthStart = Calendar.getInstance();
                                    monthStart.set(Calendar.DAY_OF_MONTH, 1);
                                    monthStart.set(Calendar.HOUR_OF_DAY, 0);
                                    monthStart.set(Calendar.MINUTE, 0);
                                    monthStart.set(Calendar.SECOND, 0);
                                    monthStart.set(Calendar.MILLISECOND, 0);
                                    DatePickDialog datePickDialog = new DatePickDialog(AboutActivity.this);
                                    datePickDialog.show();
                                    datePickDialog.setTime(monthStart.getTimeInMillis());
                                    // The export starts only from this listener, with the picked
                                    // time as the start of the report range.
                                    datePickDialog.setOnTimeSelectedListener(timeInMillis -> startExport(monthStart, timeInMillis));
                                }

                                private void startExport(Calendar calendar, long timeInMillis) {
                                    // The loading indicator shown here is dismissed by shareReport
                                    // or onReportError. The work runs on an io thread and both
                                    // callbacks run on the main thread.
                                    showDefaultLoading();
                                    subscription = Observable.create((ObservableOnSubscribe<String>) emitter -> generateReport(timeInMillis, calendar, emitter))
                                            .subscribeOn(Schedulers.io())
                                            .observeOn(AndroidSchedulers.mainThread())
                                            .subscribe(s -> shareReport(s), throwable -> onReportError(throwable));
                                }

                                // Queries four data sets for the last remembered device MAC over
                                // the picked month. It emits the exported report's file path, or
                                // an empty string when all four sets are empty. Exceptions from
                                // the queries above the try still reach onError through
                                // Observable.create, while exporter failures are replaced by a
                                // generic export-failed error.
                                private void generateReport(long timeInMillis, Calendar calendar, ObservableEmitter<String> emitter) {
                                    String lastMac = BleUtils.getLastMac();
                                    // Ends at the last millisecond of the picked month, whatever
                                    // its length and daylight-saving changes.
                                    calendar.setTimeInMillis(timeInMillis);
                                    calendar.add(Calendar.MONTH, 1);
                                    long endTime = calendar.getTimeInMillis() - 1;
                                    // Records are matched by a formatted year-month key and
                                    // voltages by month, while crank and charge results use the
                                    // start-to-end range computed above.
                                    List<RecordBean> records = RecordDao.getInstance().queryByMacAndMonth(TimeFormats.formatYearMonth(timeInMillis), lastMac);
                                    List<List<HistoricalVoltage>> voltageLists = HistoricalVoltageDao.getInstance().queryByMonth(lastMac, timeInMillis);
                                    List<CrankTestResultBean> crankChartList = CrankTestDao.getInstance().queryByTimeRange(lastMac, timeInMillis, endTime);
                                    List<ChargeTestResultBean> alternatorChartList = ChargeTestDao.getInstance().queryByTimeRange(lastMac, timeInMillis, endTime);
                                    try {
                                        // The empty string is the no-data signal that shareReport
                                        // checks, and returning here means the exporter is never
                                        // called.
                                        if (records.size() == 0 && voltageLists.size() == 0 && crankChartList.size() == 0 && alternatorChartList.size() == 0) {
                                            emitter.onNext("");
                                            return;
                                        }
                                        String content = ReportExporter.exportReport(lastMac, timeInMillis, crankChartList, alternatorChartList, records, voltageLists);
                                        emitter.onNext(content);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        // The error carries a localized message, but onReportError
                                        // ignores it and shows the same resource as a toast.
                                        emitter.onError(new Throwable(getString(R.string.export_failed)));
                                    }
                                }

                                // The emitted content is used as a file path. The loader is
                                // dismissed first, whether the content is empty or is shared.
                                private void shareReport(String content) {
                                    dismissProgressDialog();
                                    if (TextUtils.isEmpty(content)) {
                                        ToastUtils.showShort(R.string.no_data);
                                        return;
                                    }
                                    AppUtils.shareFile(AboutActivity.this, new File(content));
                                }

                                private void onReportError(Throwable e) {
                                    dismissProgressDialog();
                                    ToastUtils.showShort(R.string.export_failed);
                                }
                            })
                            .create();
                    // Back cancels the dialog but touches outside it don't. The positive button,
                    // labelled cancel, only dismisses it.
                    debugDialog.setCancelable(true);
                    debugDialog.setCanceledOnTouchOutside(false);
                    debugDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.cancel),
                            (di, id) -> dismissDialog(di, id));
                    debugDialog.show();
                }
                break;

            case R.id.private_policy:
                // Each web or store destination checks connectivity first and returns with a toast
                // when offline, so no page is opened.
                if (!NetworkUtils.isConnected()) {
                    ToastUtils.showShort(R.string.network_error);
                    return;
                }
                String privacyPolicy = getString(R.string.private_policy);
                String link;
                if (AppUtils.isNonChineseLanguage()) {
                    link = "http://docs.vendor.example/app/privacy-policy/index.html";
                } else {
                    link = "http://docs.vendor.example/app/privacy-policy/index.html";
                }
                WebActivity.start(this, privacyPolicy, link);
                break;

            case R.id.feedback:
                ActivityUtils.startActivity(FeedBackActivity.class);
                break;

            case R.id.rate:
                if (!NetworkUtils.isConnected()) {
                    ToastUtils.showShort(R.string.network_error);
                    return;
                }
                try {
                    //跳转google play
                    Uri uri = Uri.parse("market://details?id=" + getPackageName());
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } catch (Exception e) {
                    ToastUtils.showShort(R.string.transmit_failed);
                    e.printStackTrace();
                }
                break;

            case R.id.faq:
                if (!NetworkUtils.isConnected()) {
                    ToastUtils.showShort(R.string.network_error);
                    return;
                }
                WebActivity.start(this, getString(R.string.faq_activity_title),
                        "https://erp.vendor.example/faq/list/FAQ_LIST_ID/");
                break;

            case R.id.activity_about_tv_proxy_5:
                //使用条款
                if (!NetworkUtils.isConnected()) {
                    ToastUtils.showShort(R.string.network_error);
                    return;
                }
                String termsTitle = getString(R.string.term_service);
                String termsLink;
                if (AppUtils.isNonChineseLanguage()) {
                    termsLink = "http://docs.vendor.example/app/terms-of-service/index.html";
                } else {
                    termsLink = "http://docs.vendor.example/app/terms-of-service/index.html";
                }
                WebActivity.start(this, termsTitle, termsLink);
                break;
            default:
                break;
        }
    }

    /**
     * Static, so the positive-button lambda captures nothing from the activity.
     */
    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
