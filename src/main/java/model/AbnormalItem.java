package model;

/**
 * One mark for a calendar day: 0 means the day has data, 1 means a reading fell below the
 * threshold that day.
 */
public class AbnormalItem {
    private final int abnormal;

    public AbnormalItem(int abnormal) {
        this.abnormal = abnormal;
    }

    public int getAbnormal() {
        return abnormal;
    }
}
