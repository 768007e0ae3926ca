/*
 * Queries the volt-test result for the last connected MAC synchronously, on the caller's thread,
 * and passes it straight to the view.
 */
package com.dc.battery.monitor2_ancel.presenter;

import app.util.BleUtils;


import mvp.BasePresenter;

import app.db.VoltTestDao;

import view.VoltTestView;

public class VoltTestPresenter extends BasePresenter<VoltTestView> {
    public VoltTestPresenter(VoltTestView voltTestView) {
        super(voltTestView);
    }

    public void loadVoltResult() {
        view.showResult(VoltTestDao.getInstance().queryByMac(BleUtils.getLastMac()));
    }
}
