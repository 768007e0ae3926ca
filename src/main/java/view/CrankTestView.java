package view;

import com.dc.battery.monitor2_ancel.bean.CrankTestResultBean;

import java.util.List;

public interface CrankTestView {
    /**
     * The stored crank tests; null on error.
     */
    void showResults(List<CrankTestResultBean> results);
}
