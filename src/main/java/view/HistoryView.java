package view;

import com.dc.battery.monitor2_ancel.bean.VoltPoint;

import java.util.HashMap;
import java.util.List;

import model.AbnormalItem;

public interface HistoryView {
    /**
     * Days of a month with data (0) or abnormal readings (1), keyed "yyyy-MM-dd"; may be null.
     * Called on a background thread.
     */
    void onHistoryLoaded(HashMap<String, List<AbnormalItem>> dayMap);

    void onVoltPointsLoaded(List<VoltPoint> points);

    void showLoading(String message);
}
