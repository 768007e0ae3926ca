/*
 * Feeds the history screen for the last connected device with a per-day abnormal-flag map for a
 * month, and with voltage readings in a date range as chart points. Month maps come from summaries
 * saved earlier or from a fresh scan of the raw voltage table. A fresh scan also saves new
 * summaries and records the month in a JSON preference keyed by MAC. Map work runs on a
 * single-thread executor and reaches the view from that thread, while range loading uses RxJava.
 */
package com.dc.battery.monitor2_ancel.presenter;

import android.database.Cursor;
import android.text.TextUtils;

import app.util.BleUtils;
import app.util.PrefsHelper;
import app.util.TimeFormats;

import com.dc.battery.monitor2_ancel.R;
import com.dc.battery.monitor2_ancel.app.MyApp;
import com.dc.battery.monitor2_ancel.bean.HisVoltInfo;
import com.dc.battery.monitor2_ancel.bean.HistoricalVoltage;
import com.dc.battery.monitor2_ancel.bean.VoltPoint;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import mvp.BasePresenter;

import app.db.BatteryInfoStore;
import app.db.DatabaseHelper;
import app.db.HistoricalVoltageDao;
import app.db.VoltInfoDao;

import view.HistoryView;

import model.AbnormalItem;

public class VoltageHistoryPresenter extends BasePresenter<HistoryView> {
    /**
     * One worker, so when a saved-map task and a recompute task are queued by one call, they run
     * in that order and their view callbacks arrive in that order.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();

    public VoltageHistoryPresenter(HistoryView historyView) {
        super(historyView);
    }

    /**
     * Chooses the map source from integrate_date_list, a JSON object that maps each MAC to a JSON
     * array of year-month strings already summarised. With no MAC the view gets null at once.
     * Otherwise it gets one or two onHistoryLoaded calls.
     */
    public void loadMonthDayMap(long timeMillis) {
        String mac = BleUtils.getLastMac();
        if (TextUtils.isEmpty(mac)) {
            view.onHistoryLoaded(null);
        } else {
            String jsonData = PrefsHelper.getInstance().getString("integrate_date_list", null);
            if (jsonData != null) {
                HashMap<String, String> resultJsonMap = new Gson().fromJson(jsonData, new TypeToken<HashMap<String,String>>(){}.getType());
                if (resultJsonMap != null && resultJsonMap.containsKey(mac)) {
                    List<String> timeList = new Gson().fromJson(resultJsonMap.get(mac), new TypeToken<List<String>>(){}.getType());
                    String timeYM = TimeFormats.formatYearMonth(timeMillis);
                    // A listed month is read from saved summaries. If it is also the current month
                    // it is recomputed afterwards, so the view gets the saved map first and then a
                    // fresh one.
                    if (timeList != null && timeList.contains(timeYM)) {
                        loadSavedMap(timeMillis, mac);
                        if (timeYM.equals(TimeFormats.formatYearMonth(Calendar.getInstance().getTimeInMillis()))) {
                            loadComputedMap(timeMillis, mac);
                        }
                    } else {
                        loadComputedMap(timeMillis, mac);
                    }
                } else {
                    // A missing MAC entry, like a missing preference or an unlisted month, falls
                    // through to a full recompute.
                    loadComputedMap(timeMillis, mac);
                }
            } else {
                loadComputedMap(timeMillis, mac);
            }
        }
    }

    /**
     * Linear scan for an exact millisecond match, used to drop repeated timestamps; its cost grows
     * with the number of points already collected.
     */
    private boolean hasTime(List<VoltPoint> points, long time) {
        for (VoltPoint point: points) {
            if (point.time == time) {
                return true;
            }
        }
        return false;
    }

    /**
     * Shows a loading prompt, then emits the readings in the range as chart points, one per
     * timestamp. The view always gets onVoltPointsLoaded, with an empty list if anything throws.
     */
    public void loadRange(long startTime, long endTime) {
        view.showLoading(MyApp.getInstance().getString(R.string.prompt_loading));
        disposables.add(Observable.create(emitter -> {
            // endTime is taken as the start of the last day. Adding 86400000 ms minus 1000 ms
            // stretches the range to 23:59:59 of that day.
            List<HistoricalVoltage> result = HistoricalVoltageDao.getInstance()
                    .queryByMacAndTimeRange(startTime, endTime + 86400000L - 1000L,
                            BleUtils.getLastMac());

            List<VoltPoint> points = new ArrayList<>();
            if (result != null) {
                SimpleDateFormat sdf = (SimpleDateFormat) SimpleDateFormat.getInstance();
                sdf.applyPattern("yyyy-MM-dd HH:mm:ss");  //年-月-日 时-分-秒
                for (int i = 0; i < result.size(); i++) {
                    if (i == 0) {
                        VoltPoint point = new VoltPoint();
                        // index counts 120000 ms slots from startTime, starting at one. For
                        // example, a reading 300000 ms after startTime gives 300000 / 120000 = 2,
                        // plus 1 = 3.
                        point.index = (int) ((result.get(i).time - startTime) / 120000L) + 1;
                        point.time = result.get(i).time;
                        point.voltage = result.get(i).voltage;
                        point.date = sdf.format(result.get(i).time);
                        points.add(point);
                    }
                    else {
                        // A later row is kept only if no earlier point has the same time, so the
                        // first row at each timestamp wins.
                        if (!hasTime(points, result.get(i).time)) {
                            VoltPoint point = new VoltPoint();
                            point.index = (int) ((result.get(i).time - startTime) / 120000L) + 1;
                            point.time = result.get(i).time;
                            point.voltage = result.get(i).voltage;
                            point.date = sdf.format(result.get(i).time);
                            points.add(point);
                        }
                    }
                }
            }

            emitter.onNext(points);
        })
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(points -> view.onVoltPointsLoaded((List<VoltPoint>) points),
                    throwable -> view.onVoltPointsLoaded(new ArrayList<>())));
    }

    /**
     * Reads the per-day summaries saved for the month and hands them to the view on the executor
     * thread.
     */
    private void loadSavedMap(final long timeMillis, final String mac) {
        executor.execute(() -> {
            String yearMonth = TimeFormats.formatYearMonth(timeMillis);
            HashMap<String, List<AbnormalItem>> map = VoltInfoDao.getInstance().queryDailyMap(yearMonth, mac);
            view.onHistoryLoaded(map);
        });
    }

    private void loadComputedMap(final long timeMillis, final String mac) {
        executor.execute(() -> {
            view.onHistoryLoaded(buildDayMap(timeMillis, mac));
        });
    }

    /**
     * Scans each day of the month in new_his_volt_table and marks a day abnormal when a
     * deserialized reading falls below the threshold. It returns a map from yyyy-MM-dd to a
     * one-item list holding that flag (1 or 0), and days with no rows are left out. It also saves
     * per-day summaries and adds the month to the preference list.
     */
    private HashMap<String, List<AbnormalItem>> buildDayMap(final long timeMillis, final String mac) {
        List<HisVoltInfo> infos = new ArrayList<>();
        String yearMonth = TimeFormats.formatYearMonth(timeMillis);

        String name = BatteryInfoStore.getInstance().getProductName(mac);
        // The threshold depends on the product name: 12.8 for an exact match with this name, and
        // 12.0 otherwise, including an empty or null name.
        boolean isLi = !TextUtils.isEmpty(name) && name.equals("Li Battery Monitor");
        HashMap<String, List<AbnormalItem>> map = new HashMap<>();
        Calendar calendar = Calendar.getInstance();
        // Truncating to midnight gives a base for the loop. Only DAY_OF_MONTH changes inside it,
        // so every formatted day stays within the requested month.
        calendar.clear();
        calendar.setTimeInMillis(timeMillis);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        //获取日期格式：yyyy-MM-dd
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);

        //查询的月一共有多少天
        int monthDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        // getActualMaximum gives the real length of that month, such as 29 for February in a leap
        // year.
        for (int i = 1; i <= monthDays; i++) {
            //获取该天的数据时间戳
            calendar.set(Calendar.DAY_OF_MONTH, i);
            String day = dateFormat.format(calendar.getTime());

            //数据库中，其时间的格式为：yyyy-MM-dd
            String selection = "mac =? and strTime =?";
            String[] params = {mac, day};
            Cursor cursor = DatabaseHelper.getInstance().getDatabase()
                    .query("new_his_volt_table", null, selection, params,
                            null,null,null);

            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    boolean hasAbnormal = false;
                    // Each row's data column holds a Java-serialized HistoricalVoltage. The loop
                    // stops at the first low reading, since one is enough to flag the day.
                    while (cursor.moveToNext()) {
                        int columnIndex = cursor.getColumnIndex("data");
                        byte[] blob = cursor.getBlob(columnIndex);
                        ByteArrayInputStream bis = new ByteArrayInputStream(blob);
                        try {
                            ObjectInputStream ois = new ObjectInputStream(bis);
                            HistoricalVoltage voltModel = (HistoricalVoltage) ois.readObject();
                            if (isLi) {
                                if (voltModel.voltage < 12.8) {
                                    hasAbnormal = true;
                                    break;
                                }
                            }
                            else {
                                if (voltModel.voltage < 12.0F) {
                                    hasAbnormal = true;
                                    break;
                                }
                            }
                            ois.close();
                            bis.close();
                        } catch (IOException | ClassNotFoundException e) {
                            // A row that fails to deserialize is logged and skipped, so it neither
                            // flags the day nor stops the scan.
                            e.printStackTrace();
                        }
                    }
                    // A day that has rows but no low reading still gets an entry, with flag 0.
                    int abnormal = hasAbnormal ? 1:0;
                    ArrayList<AbnormalItem> items = new ArrayList<>();
                    items.add(new AbnormalItem(abnormal));
                    map.put(day, items);

                    //建立电压数据信息和日期的映射
                    HisVoltInfo info = new HisVoltInfo();
                    info.mac = mac;
                    info.time = yearMonth;
                    info.day = i;
                    info.abnormal = abnormal;

                    infos.add(info);
                }
                cursor.close();
            }
        }

        //将本次数据处理结果的模型添加到数据库中
        VoltInfoDao.saveAll(infos);

        //更新配置
        Gson gson = new Gson();
        // The month is added to this MAC's list only if it is missing, so repeated recomputes keep
        // a single entry. The lists of other MACs are written back unchanged.
        String jsonData = PrefsHelper.getInstance().getString("integrate_date_list",
                null);
        HashMap<String, String> resultJsonMap;
        List<String> timeList;
        if (TextUtils.isEmpty(jsonData)) {
            resultJsonMap = new HashMap<>();
            timeList = new ArrayList<>();
        }
        else {
            resultJsonMap = new Gson().fromJson(jsonData, new TypeToken<HashMap<String,String>>(){}.getType());
            String monthsJson = resultJsonMap.get(mac);
            if (TextUtils.isEmpty(monthsJson)) {
                timeList = new ArrayList<>();
            }
            else {
                timeList = new Gson().fromJson(monthsJson, new TypeToken<List<String>>(){}.getType());
            }
        }
        if (timeList != null && !timeList.contains(yearMonth)) {
            timeList.add(yearMonth);
        }
        resultJsonMap.put(mac, gson.toJson(timeList));
        PrefsHelper.getInstance().put("integrate_date_list", gson.toJson(resultJsonMap));

        return map;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (executor != null) {
            executor.shutdownNow();
        }
    }
}
