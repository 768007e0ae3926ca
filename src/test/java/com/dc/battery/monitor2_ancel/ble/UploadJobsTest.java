/*
 * Runs BleService through BleTestBase against a local StandInServer and checks each server call it
 * makes: the history, trip, voltage, crank and charge uploads, device info, the log upload over
 * FTP, the genuineness check and the firmware query. Each test sets values on the monitor,
 * connects with connectAndSync or startAndConnect, then polls server.received(path) through run
 * until the request shows up and reads its JSON body or query parameters. JUnit 4 runs the base
 * class's @Before before startServer and stopServer before the base class's @After, so the base
 * reset and the okgo.server property are in place before the server starts. The last checks read
 * the DAO queues, so a test passes only once every stored item is marked uploaded.
 */
package com.dc.battery.monitor2_ancel.ble;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.blankj.utilcode.util.ProcessUtils;
import com.dc.battery.monitor2_ancel.app.MyApp;
import com.dc.battery.monitor2_ancel.bean.BMMessage;
import com.dc.battery.monitor2_ancel.bean.FirmUpResponse;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import app.db.ChargeTestDao;
import app.db.CrankTestDao;
import app.db.RecordDao;
import app.db.UploadHistoryDao;
import app.db.VoltTestDao;
import app.util.AppUtils;
import app.util.BleUtils;
import app.util.PrefsHelper;
import command.BleCommand;
import ftp.FtpUploader;
import host.StandInServer;

/** The uploads and server calls of the BLE service, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class UploadJobsTest extends BleTestBase {
    /**
     * MAC with its colons removed. The upload bodies and the notification text carry this form,
     * while uploadMacInfo, checkLogDev and checkMac receive the colon form as a parameter.
     */
    private static final String PLAIN_MAC = "AABBCCDDEE01";

    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        // Each test gets its own server, so the received lists and the fail and firmware settings
        // from one test don't carry into the next.
        server = StandInServer.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The uploads of one kind that the server accepted. */
    private List<StandInServer.Received> accepted(String path) {
        List<StandInServer.Received> list = server.received(path);
        // Requests the server refused while setFailUploads(true) was on stay in
        // server.received(path). They are dropped here, so a retry counts as accepted and a failed
        // first attempt does not.
        list.removeIf(r -> r.status != 200);
        return list;
    }

    private boolean waitAccepted(String path, int count) {
        // Polls for up to 10 s and returns false on timeout rather than failing, so each caller
        // wraps it in assertTrue.
        return run(() -> accepted(path).size() >= count, 10000);
    }

    /** A drive (start, normal, stop) in the history, newest last. */
    private void addDrive() {
        // Added before connecting so the connect sequence reads them as history. The 11.80 V point
        // is the one that makes its day's upload status 0.
        monitor.addHistory(12.50f, 2);
        monitor.addHistory(12.90f, 0);
        monitor.addHistory(11.80f, 3);
    }

    @Test
    public void everyStoredTestReachesTheServerDecryptedAndIsMarkedUploaded() {
        addDrive();
        // Blocks until the history is stored and IGNITION or END_HISTORY has been written, so all
        // three points are on the phone before any upload is checked.
        connectAndSync();
        // the refused genuineness check has written its e5 01 (one write at a time)
        assertTrue(run(() -> monitor.received(new byte[]{(byte) 0xe5, 0x01}), 5000));

        // The live reading (12.34 V, 80 %, status 1) is what batteryTest/upload must echo further
        // down.
        monitor.setLive(12.34f, 1, 80);
        monitor.sendLive();
        // The last seven values become the crank samples: index 3 of 12.34, 12.00, 10.00, 10.20, …
        // is 10.20, which the sample check below expects.
        monitor.setCrank(1, 10.00f, 1, 12.34f, 12.00f, 10.00f, 10.20f, 11.00f, 12.00f, 12.34f);
        monitor.sendCrank();
        assertTrue(waitAccepted("crankingTest/upload", 1));
        // the charge test as the charge screen runs it
        monitor.setCharge(1, 12.60f, 14.40f);
        // Same order as the charging tab: send start, wait for event 20003 with 301, then send
        // next.
        BleUtils.sendCommand(BleCommand.chargeTestStart);
        assertTrue(run(() -> hasEvent(20003, 301), 5000));
        BleUtils.sendCommand(BleCommand.chargeTestNext);

        assertTrue(waitAccepted("history/upload", 1));
        assertTrue(waitAccepted("trip/upload", 1));
        assertTrue(waitAccepted("batteryTest/upload", 1));
        assertTrue(waitAccepted("chargingTest/upload", 1));

        // history: one request per day, status 0 for a point below 12.0 V, points in seconds
        int points = 0;
        // The drive can fall on two dates, so the points are summed over every daily request
        // instead of being read from one. The three history points must all arrive.
        for (StandInServer.Received r : accepted("history/upload")) {
            assertEquals(PLAIN_MAC, r.json.get("mac").getAsString());
            assertTrue(r.json.get("recordDate").getAsString().matches("\\d{4}-\\d{2}-\\d{2}"));
            points += r.list.getAsJsonArray().size();
        }
        assertEquals(3, points);
        JsonObject trip = accepted("trip/upload").get(0).json;
        assertEquals(PLAIN_MAC, trip.get("mac").getAsString());
        // Both times are in seconds, so the trip spans 240 s from its start to its stall.
        assertEquals(240, trip.get("stallTime").getAsLong() - trip.get("startTime").getAsLong());
        // The largest t over all history points must equal the trip's stallTime. This ties the
        // trip's end to the last history point in the same unit.
        long lastPoint = 0;
        for (StandInServer.Received r : accepted("history/upload")) {
            for (int i = 0; i < r.list.getAsJsonArray().size(); i++) {
                lastPoint = Math.max(lastPoint, r.list.getAsJsonArray().get(i).getAsJsonObject().get("t").getAsLong());
            }
        }
        assertEquals(trip.get("stallTime").getAsLong(), lastPoint);
        boolean lowDay = false;
        for (StandInServer.Received r : accepted("history/upload")) {
            // OR-ed over the days because the low point may sit in either request.
            lowDay |= r.json.get("status").getAsInt() == 0;
        }
        assertTrue("the day with 11.80 V is marked low", lowDay);

        JsonObject volt = accepted("batteryTest/upload").get(0).json;
        assertEquals(12.34, volt.get("voltage").getAsDouble(), 0.001);
        assertEquals(80, volt.get("batteryPower").getAsInt());
        assertEquals(1, volt.get("status").getAsInt());
        assertEquals(PLAIN_MAC, volt.get("mac").getAsString());
        // testTime is in seconds, compared with the current time cut to seconds, with a 60 s
        // tolerance.
        assertTrue(Math.abs(System.currentTimeMillis() / 1000 - volt.get("testTime").getAsLong()) < 60);
        // the signed headers carry the wall-clock time in milliseconds
        assertTrue(Math.abs(System.currentTimeMillis() - Long.parseLong(AppUtils.buildHeaders().get("x-timestamp"))) < 60000);

        StandInServer.Received crank = accepted("crankingTest/upload").get(0);
        assertEquals(10.0, crank.json.get("voltage").getAsDouble(), 0.001);
        assertEquals(1, crank.json.get("status").getAsInt());
        // The samples travel in the request's list part, not in its JSON fields.
        JsonArray samples = crank.list.getAsJsonArray();
        assertEquals(7, samples.size());
        assertEquals(10.2, samples.get(3).getAsDouble(), 0.001);

        // Echoes setCharge(1, 12.60, 14.40): idle voltage, load voltage and status 1.
        JsonObject charge = accepted("chargingTest/upload").get(0).json;
        assertEquals(12.60, charge.get("idleVolt").getAsDouble(), 0.001);
        assertEquals(14.40, charge.get("highVolt").getAsDouble(), 0.001);
        assertEquals(1, charge.get("status").getAsInt());

        // the device info and its SoC table
        assertTrue(waitAccepted("userDevice/upload", 1));
        // socVoltages is a JSON array sent as a string, so it is parsed a second time before its
        // 11 entries are counted.
        assertEquals(11, JsonParser.parseString(
                accepted("userDevice/upload").get(0).json.get("socVoltages").getAsString()).getAsJsonArray().size());
        assertTrue(run(() -> !server.received("uploadMacInfo").isEmpty(), 5000));
        assertEquals(MAC, server.received("uploadMacInfo").get(0).params.get("mac"));

        // every item is marked uploaded
        assertTrue(run(() -> VoltTestDao.getInstance().queryNotUploaded().isEmpty()
                && CrankTestDao.getInstance().queryNotUploaded().isEmpty()
                && ChargeTestDao.getInstance().queryNotUploaded().isEmpty()
                && RecordDao.getInstance().queryNotUploaded().isEmpty()
                && UploadHistoryDao.getInstance().queryPending().isEmpty(), 5000));
    }

    @Test
    public void failedUploadsStayPendingAndAreRetriedWhenTheNetworkReturns() {
        // From here until setFailUploads(false), every upload is refused.
        server.setFailUploads(true);
        addDrive();
        connectAndSync();
        monitor.setCrank(1, 10.00f, 1, 12.34f, 12.00f, 10.00f, 10.20f, 11.00f, 12.00f, 12.34f);
        monitor.sendCrank();
        // Waits on received, not accepted, because under failure no request is ever accepted. Only
        // the attempt itself is awaited.
        assertTrue(run(() -> !server.received("crankingTest/upload").isEmpty()
                && !server.received("trip/upload").isEmpty() && !server.received("history/upload").isEmpty(), 10000));
        // Saved so the check after the retry can prove the stored crank test was sent again rather
        // than a new one.
        long failedTestTime = server.received("crankingTest/upload").get(0).json.get("testTime").getAsLong();
        // The condition never holds, so this is a plain 500 ms wait for the refusals to be handled
        // before the queues are read.
        run(() -> false, 500);
        assertEquals(1, CrankTestDao.getInstance().queryNotUploaded().size());
        assertEquals(1, RecordDao.getInstance().queryNotUploaded().size());
        assertFalse(UploadHistoryDao.getInstance().queryPending().isEmpty());
        // Uploads succeed again, but nothing is resent until a connectivity change reports a
        // network.
        server.setFailUploads(false);

        // a change to "no network" retries nothing
        setNetwork(false);
        // Baseline of every request whose path matches "upload"; after a 1 s wait it must not have
        // grown.
        int before = server.received("upload").size();
        run(() -> false, 1000);
        assertEquals(before, server.received("upload").size());

        setNetwork(true);
        assertTrue(waitAccepted("crankingTest/upload", 1));
        assertTrue(waitAccepted("trip/upload", 1));
        assertTrue(waitAccepted("history/upload", 1));
        // The accepted crank upload carries the testTime of the refused one, so the queued record
        // was resent.
        assertEquals(failedTestTime, accepted("crankingTest/upload").get(0).json.get("testTime").getAsLong());
        assertEquals(240, accepted("trip/upload").get(0).json.get("stallTime").getAsLong()
                - accepted("trip/upload").get(0).json.get("startTime").getAsLong());
        assertTrue(run(() -> CrankTestDao.getInstance().queryNotUploaded().isEmpty()
                && RecordDao.getInstance().queryNotUploaded().isEmpty()
                && UploadHistoryDao.getInstance().queryPending().isEmpty(), 5000));
    }

    private void setNetwork(boolean connected) {
        // The shadow's active network is set before the broadcast, so a receiver that reads the
        // active network on CONNECTIVITY_ACTION sees the new state.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true,
                connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Test
    public void deviceLogGoesOverFtpAfterADisconnect() throws Exception {
        connectAndSync();
        // Must match the name the app gives its log file: the MAC with colons, the fixed part,
        // today's date in yyyy_MM_dd and the process name.
        String name = MAC + "_BM2_android_" + new SimpleDateFormat("yyyy_MM_dd").format(new Date()) + "_" + ProcessUtils.getCurrentProcessName() + ".txt";
        File log = new File(MyApp.logPath, name);
        assertTrue("the device's log is written", log.length() > 0);

        // Taken out of range first, so the dropped link ends the connection instead of being found
        // and reconnected.
        monitor.setInRange(false);
        monitor.dropLink();
        assertTrue(run(() -> !server.received("checkLogDev").isEmpty(), 5000));
        assertEquals(MAC, server.received("checkLogDev").get(0).params.get("mac"));
        // Listing the FTP files can throw while an upload is under way. Such a failure counts as
        // not yet uploaded, and the poll goes on.
        assertTrue(run(() -> {
            try {
                return server.ftpFiles().stream().anyMatch(f -> f.getName().equals(name) && f.length() > 0);
            } catch (Exception e) {
                return false;
            }
        }, 10000));
        // the FtpBean decrypted the host the uploader was given
        assertEquals("127.0.0.1", field(FtpUploader.class, "host").get(FtpUploader.getInstance()));
        assertEquals(server.ftpPort(), field(FtpUploader.class, "port").get(FtpUploader.getInstance()));
        File uploaded = server.ftpFiles().stream().filter(f -> f.getName().equals(name)).findFirst().get();
        String sent = new String(Files.readAllBytes(uploaded.toPath()), "UTF-8");
        // The local log can keep growing after the upload, so the sent copy only has to be a
        // prefix of it.
        assertTrue(new String(Files.readAllBytes(log.toPath()), "UTF-8").startsWith(sent));
        // a feedback's log request (20030) names the last device too
        EventBus.getDefault().post(new BMMessage<>(20030, null));
        // The count must reach exactly 2: the disconnect's request plus the one from event 20030.
        assertTrue(run(() -> server.received("checkLogDev").size() == 2, 5000));
        assertEquals(MAC, server.received("checkLogDev").get(1).params.get("mac"));
    }

    @Test
    public void refusedGenuinenessCheckWritesE501AndNotifies() {
        // Only connects. The genuineness check needs no history sync.
        startAndConnect();
        // Both the e5 01 write and notification 4 must appear within the same 10 s wait.
        assertTrue(run(() -> monitor.received(new byte[]{(byte) 0xe5, 0x01}) && notification(4) != null, 10000));
        assertEquals(MAC, server.received("checkMac").get(0).params.get("mac"));
        // The refused MAC must not have been added to the genuine_list preference, which reads as
        // "[]" when unset.
        assertFalse(PrefsHelper.getInstance().getString("genuine_list", "[]").contains(MAC));
        assertTrue(shadowOf(notification(4)).getContentText().toString().contains(PLAIN_MAC));
    }

    @Test
    public void offeredFirmwareRaisesTheUpgradeEvent() {
        // The server offers version "9.5" and the monitor reports 9, so there is an upgrade to
        // offer.
        server.setFirmware(new byte[]{1, 2, 3}, "9.5");
        monitor.setVersion(9);
        startAndConnect();
        assertTrue(run(() -> eventData(20018, FirmUpResponse.DataBean.class) != null, 10000));
        FirmUpResponse.DataBean offer = eventData(20018, FirmUpResponse.DataBean.class);
        // The offer's URL points at this test's server port, so it is built from the running
        // server.
        assertEquals("http://127.0.0.1:" + server.port() + "/firmware/fw.bin", offer.url);
        assertEquals(9.5f, Float.parseFloat(offer.vm), 0f);
        // The query sends the monitor's version as vm "9" and the product type "bm2".
        StandInServer.Received query = server.received("queryFirmUpgrade").get(0);
        assertEquals("9", query.params.get("vm"));
        assertEquals("bm2", query.params.get("ptype"));
    }
}
