/*
 * Fetches the crank-test results recorded for the last connected MAC and passes them to the view.
 * The query runs on an IO thread and results arrive on the main thread. A missing list reaches
 * view.showResults as null.
 */
package com.dc.battery.monitor2_ancel.presenter;

import app.util.BleUtils;

import com.dc.battery.monitor2_ancel.bean.CrankTestResultBean;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import mvp.BasePresenter;

import app.db.CrankTestDao;

import view.CrankTestView;

public class CrankTestPresenter extends BasePresenter<CrankTestView> {
    public CrankTestPresenter(CrankTestView crankTestView) {
        super(crankTestView);
    }

    /**
     * Only a null list becomes an error; an empty list is still emitted as data, so the view can
     * tell "no rows" apart from "query gave nothing".
     */
    private static void queryCrankResults(ObservableEmitter emitter) {
        List<CrankTestResultBean> data = CrankTestDao.getInstance().queryByMac(BleUtils.getLastMac());
        if (data != null) {
            emitter.onNext(data);
        }
        else {
            emitter.onError(new Throwable());
        }
    }

    public void loadData() {
        disposables.add(Observable.create(emitter -> queryCrankResults(emitter))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> showResults((List<CrankTestResultBean>) result),
                        err -> showError(err)));
    }

    private void showResults(List<CrankTestResultBean> data) {
        view.showResults(data);
    }

    private void showError(Throwable err) {
        // Every error, including the null-data case above, is shown as a null list, and the cause
        // is discarded.
        view.showResults(null);
    }
}
