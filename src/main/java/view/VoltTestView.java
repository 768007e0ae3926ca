package view;

import com.dc.battery.monitor2_ancel.bean.VoltTestResultBean;

public interface VoltTestView {
    /**
     * The last stored reading, or null when there is none.
     */
    void showResult(VoltTestResultBean result);
}
