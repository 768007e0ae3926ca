/*
 * Serves the last connected device's records in two forms: a per-day map of abnormal items for one
 * month, and the full record list. The month map is built on a private single-thread executor and
 * handed to the view from that worker thread. The list uses RxJava, querying on an IO thread and
 * delivering on the main thread.
 */
package com.dc.battery.monitor2_ancel.presenter;

import app.util.BleUtils;
import app.util.TimeFormats;

import com.dc.battery.monitor2_ancel.bean.RecordBean;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import mvp.BasePresenter;

import app.db.RecordDao;

import model.AbnormalItem;

import view.RecordView;

public class RecordPresenter extends BasePresenter<RecordView> {
    /**
     * A single worker, so month-map requests run one after another in the order they were
     * submitted.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();

    public RecordPresenter(RecordView recordView) {
        super(recordView);
    }

    private void loadRecordMap(long timeMillis) {
        String yearMonth = TimeFormats.formatYearMonth(timeMillis);
        String mac = BleUtils.getLastMac();
        HashMap<String, List<AbnormalItem>> map = RecordDao.getInstance().queryDailyMap(yearMonth, mac);
        view.showRecordMap(map);
    }

    public void loadRecordMapAsync(long timeMillis) {
        executor.execute(() -> loadRecordMap(timeMillis));
    }

    /**
     * A null list from the DAO is emitted as an error, which showError turns into a null record
     * list.
     */
    private static void queryRecords(ObservableEmitter emitter) {
        List<RecordBean> data = RecordDao.getInstance().queryByMac(BleUtils.getLastMac());
        if (data != null) {
            emitter.onNext(data);
        }
        else {
            emitter.onError(new Throwable());
        }
    }

    public void loadRecords() {
        disposables.add(Observable.create(emitter -> queryRecords(emitter))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(records -> showRecords((List<RecordBean>)records), error -> showError(error)));
    }

    private void showRecords(List<RecordBean> records) {
        view.showRecords(records);
    }

    private void showError(Throwable err) {
        view.showRecords(null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // shutdownNow drops queued month queries, so they never reach the view, and tries to
        // interrupt one that is running.
        if (executor != null) {
            executor.shutdownNow();
        }
    }
}
