package view;

import com.dc.battery.monitor2_ancel.bean.RecordBean;

import java.util.HashMap;
import java.util.List;

import model.AbnormalItem;

public interface RecordView {
    /**
     * The stored trips; null on error.
     */
    void showRecords(List<RecordBean> records);

    /**
     * Days of a month that have trips, keyed "yyyy-MM-dd". Called on a background thread.
     */
    void showRecordMap(HashMap<String, List<AbnormalItem>> map);
}
