package view;

import com.dc.battery.monitor2_ancel.bean.ChargeTestResultBean;

public interface ChargeTestView {
    /**
     * The stored charge-test result, or null when there is none.
     */
    void showChargeResult(ChargeTestResultBean result);
}
