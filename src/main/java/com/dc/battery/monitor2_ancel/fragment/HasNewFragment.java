/*
 * Runs a firmware upgrade screen: it shows the offered version from its arguments and, on a tap,
 * downloads the image over HTTP and streams it to the connected monitor over BLE. startUpgrade
 * builds one RxJava chain. Its work runs on an io thread: the download, then one raw write per
 * 16-byte block with a 20 ms pause. Its percent values, error and completion are handled on the
 * main thread. The activity's touch lock and the button are turned off before the chain starts,
 * and touch is turned back on in both the error and completion handlers.
 */
package com.dc.battery.monitor2_ancel.fragment;

import android.os.Bundle;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.dc.battery.monitor2_ancel.R;
import com.dc.battery.monitor2_ancel.activity.FirmUpActivity;
import com.dc.battery.monitor2_ancel.base.BaseFragment;
import com.dc.battery.monitor2_ancel.ble.BleService;
import com.lzy.okgo.OkGo;

import java.io.IOException;
import java.util.Arrays;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * The new-firmware page. Upgrade downloads the file and writes it to the monitor's upgrade
 * characteristic in 16-byte blocks, in order, 20 ms apart. The screen stays locked until the
 * transfer ends.
 */
public class HasNewFragment extends BaseFragment {
    private static final int BLOCK_SIZE = 16;
    private static final long BLOCK_INTERVAL_MS = 20;

    private ProgressBar progressBar;
    private TextView tvProgress;
    private Button btnUpgrade;
    private Disposable upgrade;

    /**
     * The three values are stored under the keys "vm", "url" and "fileType"; initViews reads "vm"
     * and startUpgrade reads "url", so both rely on arguments set here.
     */
    public static HasNewFragment newInstance(float vm, String url, String fileType) {
        HasNewFragment fragment = new HasNewFragment();
        Bundle args = new Bundle();
        args.putFloat("vm", vm);
        args.putString("url", url);
        args.putString("fileType", fileType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_has_new;
    }

    @Override
    protected void initViews() {
        TextView tvVersion = getView().findViewById(R.id.new_firmware_version);
        progressBar = getView().findViewById(R.id.firmware_progress);
        tvProgress = getView().findViewById(R.id.firmware_progress_text);
        btnUpgrade = getView().findViewById(R.id.btn_upgrade);
        // The float is appended as Java prints it, so a version of 1.5f reads as the label text
        // followed by "1.5".
        tvVersion.setText(getString(R.string.upgrade_version) + getArguments().getFloat("vm"));
        btnUpgrade.setOnClickListener(v -> startUpgrade());
    }

    private void startUpgrade() {
        // Both static connection fields are checked before anything is locked, so a tap with no
        // device only shows a toast and leaves the screen usable.
        if (!BleService.connected || BleService.currentDevice == null) {
            ToastUtils.showShort(R.string.please_connect_blue_device);
            return;
        }
        String url = getArguments().getString("url");
        ((FirmUpActivity) getActivity()).setTouchEnabled(false);
        btnUpgrade.setEnabled(false);
        progressBar.setProgress(0);
        tvProgress.setText(R.string.firmware_downloading);
        // Emits the percentage sent so far; runs on an io thread, the views update on the main one.
        upgrade = Observable.<Integer>create(emitter -> {
            byte[] image = download(url);
            // Ceiling division: a 35-byte image gives (35 + 15) / 16 = 3 blocks, the last covering
            // bytes 32..47, of which only 32..34 exist.
            int blocks = (image.length + BLOCK_SIZE - 1) / BLOCK_SIZE;
            for (int i = 0; i < blocks && !emitter.isDisposed(); i++) {
                // The device is read again on every block because it can go away mid-transfer; the
                // IOException ends the chain and reaches onUpgradeFailed rather than a
                // NullPointerException on the write.
                if (BleService.currentDevice == null || BleService.currentDevice.bleBluetooth == null) {
                    throw new IOException("device disconnected");
                }
                // The last block is zero-padded to the full block size.
                byte[] block = Arrays.copyOfRange(image, i * BLOCK_SIZE, (i + 1) * BLOCK_SIZE);
                BleService.currentDevice.bleBluetooth.writeRaw(block);
                // Integer percent of blocks written: with 3 blocks the values are 33, 66 and 100,
                // and the last block always reports 100.
                emitter.onNext((i + 1) * 100 / blocks);
                // The pause spaces the writes 20 ms apart; the disposal check in the loop
                // condition runs after it.
                Thread.sleep(BLOCK_INTERVAL_MS);
            }
            // Completion is signalled only after the loop ends; if it ended because the chain was
            // disposed, this signal is dropped by the disposed emitter.
            emitter.onComplete();
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::showProgress, this::onUpgradeFailed, this::onUpgradeDone);
    }

    /**
     * Blocking GET through OkGo; try-with-resources closes the response on every path. A
     * non-success status, a missing body or a zero-length body each raise IOException, which the
     * emitter passes to onUpgradeFailed, so the write loop never gets an empty image.
     */
    private static byte[] download(String url) throws IOException {
        try (Response response = OkGo.get(url).execute()) {
            ResponseBody body = response.body();
            if (!response.isSuccessful() || body == null) {
                throw new IOException("download failed: " + response.code());
            }
            byte[] bytes = body.bytes();
            if (bytes.length == 0) {
                throw new IOException("empty firmware file");
            }
            return bytes;
        }
    }

    private void showProgress(int percent) {
        progressBar.setProgress(percent);
        tvProgress.setText(getString(R.string.firmware_upgrading, percent));
    }

    /**
     * Failure unlocks the screen and re-enables the button so the upgrade can be tried again; the
     * progress bar keeps its last value.
     */
    private void onUpgradeFailed(Throwable throwable) {
        LogUtils.i("firmware upgrade failed: " + throwable.getMessage());
        ((FirmUpActivity) getActivity()).setTouchEnabled(true);
        btnUpgrade.setEnabled(true);
        tvProgress.setText(R.string.firmware_upgrade_failed);
        ToastUtils.showShort(R.string.firmware_upgrade_failed);
    }

    /**
     * Success re-enables touch and hands over to the activity's showLastFirmware; the upgrade
     * button is left disabled.
     */
    private void onUpgradeDone() {
        FirmUpActivity activity = (FirmUpActivity) getActivity();
        activity.setTouchEnabled(true);
        ToastUtils.showShort(R.string.firmware_upgrade_success);
        activity.showLastFirmware();
    }

    @Override
    public void onDestroyView() {
        // upgrade stays null until the first started transfer; disposing stops the io loop at its
        // next check and keeps the main-thread handlers from touching views being torn down.
        if (upgrade != null) {
            upgrade.dispose();
        }
        super.onDestroyView();
    }
}
