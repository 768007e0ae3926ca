/*
 * Tracks whether one day's records for a MAC were uploaded, keyed by a yyyy-MM-dd recordDate
 * string. getList loads that day's HistoricalVoltage rows through HistoricalVoltageDao, and
 * getRecordDateCN parses the date and formats it again.
 */
package com.dc.battery.monitor2_ancel.bean;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.db.HistoricalVoltageDao;

public class UploadHistory {

    private String recordDate;
    private boolean uploadStatus;  //true 上传成功  false 未上传成功
    private String mac;

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getRecordDate() {
        return recordDate;
    }

    public boolean isUploadStatus() {
        return uploadStatus;
    }

    public void setRecordDate(String recordDate) {
        this.recordDate = recordDate;
    }

    public void setUploadStatus(boolean uploadStatus) {
        this.uploadStatus = uploadStatus;
    }

    public List<HistoricalVoltage> getList() {
        // Queries the DAO on each call, passing mac and recordDate as stored.
        return HistoricalVoltageDao.getInstance().queryByMacAndTime(mac,recordDate);
    }

    public String getRecordDateCN() {
        // An empty date comes back as is; a null date throws NullPointerException here.
        if (recordDate.isEmpty())
            return recordDate;
        // A date that fails to parse becomes 0 millis, which formats as the epoch day in the
        // device time zone.
        return getyyyyMMddTimeForCN(parseDateMillis(recordDate));
    }

    private long parseDateMillis(String recordDate) {
        // The cast relies on DateFormat.getInstance returning a SimpleDateFormat; applyPattern
        // then replaces its default style.
        SimpleDateFormat sdf = (SimpleDateFormat) DateFormat.getInstance();
        sdf.applyPattern("yyyy-MM-dd");
        // Stays 0 when parsing fails or returns null.
        long  recordTime = 0;
        try{
            Date date = sdf.parse(recordDate);
            if(date != null){
                recordTime = date.getTime();
            }
        }catch (ParseException e){
            e.printStackTrace();
        }
        return recordTime;
    }

    private String getyyyyMMddTimeForCN(long timeStamp) {
        // Both formats use the default time zone, so the round trip keeps the same calendar day;
        // the pattern has no names, so the locale adds no Chinese text.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd",Locale.CHINESE);
        return sdf.format(new Date(timeStamp));
    }

    public UploadHistory() {
    }

    public UploadHistory(String recordDate, boolean uploadStatus, String mac) {
        this.recordDate = recordDate;
        this.uploadStatus = uploadStatus;
        this.mac = mac;
    }
}
