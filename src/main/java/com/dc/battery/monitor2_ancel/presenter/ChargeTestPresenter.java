/*
 * Loads the stored charge-test result for the last connected MAC and passes it to the view.
 * loadData runs the DAO query on an IO thread and switches to the main thread. It then calls
 * view.showChargeResult, with the bean on success or null when there is no row.
 */
package com.dc.battery.monitor2_ancel.presenter;

import app.util.BleUtils;

import com.dc.battery.monitor2_ancel.bean.ChargeTestResultBean;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import mvp.BasePresenter;

import app.db.ChargeTestDao;

import view.ChargeTestView;

public class ChargeTestPresenter extends BasePresenter<ChargeTestView> {
    public ChargeTestPresenter(ChargeTestView chargeTestView) {
        super(chargeTestView);
    }

    /**
     * A null result is turned into an error, so the subscriber's error branch shows the empty
     * state instead of receiving a null item.
     */
    private static void queryChargeResult(ObservableEmitter emitter) {
        ChargeTestResultBean result = ChargeTestDao.getInstance().queryByMac(BleUtils.getLastMac());
        if (result != null) {
            emitter.onNext(result);
        }
        else {
            emitter.onError(new Throwable());
        }
    }

    public void loadData() {
        disposables.add(Observable.create(emitter -> queryChargeResult(emitter))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(result -> showResult((ChargeTestResultBean) result), err -> showError(err)));
    }

    private void showResult(ChargeTestResultBean bean) {
        view.showChargeResult(bean);
    }

    private void showError(Throwable err) {
        // The throwable is dropped, and any failure looks the same to the view as "no result".
        view.showChargeResult(null);
    }
}
