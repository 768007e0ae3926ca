/*
 * Runs a two-phase charging test screen with three stacked panels: a start panel, an in-progress
 * panel with a swinging pointer, and a result panel, of which showStep makes at most one visible.
 * Button taps send BLE commands. Replies arrive as event bus messages in onMessageEvent, which
 * advances the panels, sends the follow-up command after a 301 reply and renders a result bean
 * when one arrives. The presenter's loadData feeds showChargeResult, which shows either the start
 * panel or a stored result. showResult picks the verdict from status and, through updateStripes
 * and voltageToProgress, maps idle and high voltages onto two stripe bars using limits chosen by
 * the stored product name.
 */
package com.dc.battery.monitor2_ancel.fragment;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.res.ResourcesCompat;

import app.util.BleUtils;
import app.util.DensityUtils;
import app.util.TimeFormats;

import butterknife.BindView;
import butterknife.OnClick;

import com.blankj.utilcode.util.LogUtils;
import com.dc.battery.monitor2_ancel.R;
import com.dc.battery.monitor2_ancel.activity.DescriptionActivity;
import com.dc.battery.monitor2_ancel.base.MvpFragment;
import com.dc.battery.monitor2_ancel.bean.BMMessage;
import com.dc.battery.monitor2_ancel.bean.ChargeTestResultBean;
import com.dc.battery.monitor2_ancel.ble.BleConnection;
import com.dc.battery.monitor2_ancel.ble.BleService;
import com.dc.battery.monitor2_ancel.presenter.ChargeTestPresenter;
import com.dc.battery.monitor2_ancel.ui.StripeProgress;
import com.umeng.analytics.MobclickAgent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.db.BatteryInfoStore;

import command.BleCommand;

import view.ChargeTestView;

/**
 * 实现充电测试
 */
public class ChargeFragment extends MvpFragment<ChargeTestPresenter> implements ChargeTestView {
    /**
     * Pointer image that swings with rotateAnimation while the in-progress panel shows; its
     * animation is cleared on a 302 reply or when a result arrives.
     */
    @BindView(R.id.iv_rotation_pointer)
    ImageView mIvRotationPointer;
    @BindView(R.id.ll_first_step)
    LinearLayout mLlFirstStep;
    @BindView(R.id.ll_second_step)
    LinearLayout mLlSecondStep;
    @BindView(R.id.cl_charge_result)
    ConstraintLayout mClChargeResult;
    /**
     * Frame stacking the three step panels; showStep raises the chosen one to the top of its child
     * order.
     */
    @BindView(R.id.fl_container)
    FrameLayout mFlContainer;
    @BindView(R.id.btn_retest)
    Button mBtnRetest;
    @BindView(R.id.btn_start_test)
    Button mBtnStartTest;
    @BindView(R.id.tv_test_time)
    TextView mTvTestTime;
    @BindView(R.id.tv_test_state)
    TextView mTvTestState;
    @BindView(R.id.idle_strip_progress)
    StripeProgress mIdleStripProgress;
    @BindView(R.id.tv_idle_test_result)
    TextView mTvIdleTestResult;
    @BindView(R.id.high_strip_progress)
    StripeProgress mHighStripProgress;
    @BindView(R.id.tv_high_test_result)
    TextView mTvHighTestResult;
    /**
     * Tip text whose gravity init sets from the locale language.
     */
    @BindView(R.id.tv_idle_test_tip)
    TextView mTvIdleTestTip;

    /**
     * Created only when null in init, so later init calls reuse the same instance.
     */
    private RotateAnimation rotateAnimation;

    /**
     * Set when a start command is sent; cleared when a result arrives, or on a disconnect, which
     * then also reloads stored data.
     */
    private boolean startPending;// 开始等待测试

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_charge;
    }

    /**
     * Fills the result panel with the test time, a verdict, a colour and a 20dp icon chosen by
     * status, then the two stripe bars. Status 1 gives the good_battery look and 2 or 3 the
     * bad_battery look. Any other value leaves the verdict view unchanged and adds no icon.
     */
    private void showResult(ChargeTestResultBean chargeTestResultBean) {
        mTvTestTime.setText(String.format(getString(R.string.test_time), TimeFormats.formatDateTimeSeconds(chargeTestResultBean.testTime)));
        Drawable drawable = null;
        switch (chargeTestResultBean.status) {
            case 2:
            case 3:
                mTvTestState.setTextColor(getResources().getColor(R.color.lead));
                mTvTestState.setText(getString(R.string.bad_battery));
                drawable = ResourcesCompat.getDrawable(context.getResources(), R.drawable.ic_error, context.getTheme());
                break;
            case 1:
                mTvTestState.setTextColor(getResources().getColor(R.color.blue_light));
                mTvTestState.setText(getString(R.string.good_battery));
                drawable = ResourcesCompat.getDrawable(context.getResources(), R.drawable.ic_good, context.getTheme());
                break;
        }

        if (drawable != null) {
            // setCompoundDrawables draws with the drawable's own bounds, so without this the icon
            // would have zero size.
            drawable.setBounds(0, 0, DensityUtils.dpToPx(context, 20), DensityUtils.dpToPx(context, 20));
            mTvTestState.setCompoundDrawables(drawable, null, null, null);
            mTvTestState.setCompoundDrawablePadding(DensityUtils.dpToPx(context, 3));
        }

        // The product name stored for the bean's mac picks the limits: only an exact match of the
        // literal below uses a low limit of 13, while a missing, empty or different name uses
        // 13.5.
        String name = BatteryInfoStore.getInstance().getProductName(chargeTestResultBean.mac);
        if (TextUtils.isEmpty(name)) {
            updateStripes(chargeTestResultBean, false);
        } else if (name.equals("Li Battery Monitor")) {
            updateStripes(chargeTestResultBean, true);
        } else {
            updateStripes(chargeTestResultBean, false);
        }
    }

    /**
     * Sets both stripe bars and their captions. A reading is SERIOUS only when status is not 1 and
     * it is below the low limit or at or above 14.7; its caption is then the low or high string,
     * otherwise the plain voltage string at NORMAL level. Example: li false, status 2, idleVolt
     * 13.2 is below 13.5, so the idle bar is SERIOUS at progress 58 with the low_battery caption.
     */
    private void updateStripes(ChargeTestResultBean chargeTestResultBean, boolean li) {
        if (li) {
            // With status 1 this is false for any voltage, so a good verdict always shows NORMAL
            // bars.
            if ((chargeTestResultBean.idleVolt < 13 || chargeTestResultBean.idleVolt >= 14.7f) && chargeTestResultBean.status != 1) {
                mIdleStripProgress.setProgress(voltageToProgress(chargeTestResultBean.idleVolt, true), chargeTestResultBean.idleVolt, StripeProgress.StripeLevel.SERIOUS, true);
                if (chargeTestResultBean.idleVolt < 13) {
                    mTvIdleTestResult.setText(String.format(getString(R.string.low_battery), chargeTestResultBean.idleVolt));
                } else if (chargeTestResultBean.idleVolt >= 14.7f) {
                    mTvIdleTestResult.setText(String.format(getString(R.string.high_battery), chargeTestResultBean.idleVolt));
                }
            } else {
                mIdleStripProgress.setProgress(voltageToProgress(chargeTestResultBean.idleVolt, true), chargeTestResultBean.idleVolt, StripeProgress.StripeLevel.NORMAL, true);
                mTvIdleTestResult.setText(String.format(getString(R.string.battery_volt), chargeTestResultBean.idleVolt));
            }

            // Same rules for the high reading, using the captions ending in _h.
            if ((chargeTestResultBean.highVolt < 13 || chargeTestResultBean.highVolt >= 14.7f) && chargeTestResultBean.status != 1) {
                mHighStripProgress.setProgress(voltageToProgress(chargeTestResultBean.highVolt, true), chargeTestResultBean.highVolt, StripeProgress.StripeLevel.SERIOUS, true);
                if (chargeTestResultBean.highVolt < 13) {
                    mTvHighTestResult.setText(String.format(getString(R.string.low_battery_h), chargeTestResultBean.highVolt));
                } else if (chargeTestResultBean.highVolt >= 14.7f) {
                    mTvHighTestResult.setText(String.format(getString(R.string.high_battery_h), chargeTestResultBean.highVolt));
                }
            } else {
                mHighStripProgress.setProgress(voltageToProgress(chargeTestResultBean.highVolt, true), chargeTestResultBean.highVolt, StripeProgress.StripeLevel.NORMAL, true);
                mTvHighTestResult.setText(String.format(getString(R.string.battery_volt_h), chargeTestResultBean.highVolt));
            }
        } else {
            // Same shape as the li branch, with the low limit raised to 13.5.
            if ((chargeTestResultBean.idleVolt < 13.5 || chargeTestResultBean.idleVolt >= 14.7f) && chargeTestResultBean.status != 1) {
                mIdleStripProgress.setProgress(voltageToProgress(chargeTestResultBean.idleVolt, false), chargeTestResultBean.idleVolt, StripeProgress.StripeLevel.SERIOUS, true);
                if (chargeTestResultBean.idleVolt < 13.5) {
                    mTvIdleTestResult.setText(String.format(getString(R.string.low_battery), chargeTestResultBean.idleVolt));
                } else if (chargeTestResultBean.idleVolt >= 14.7f) {
                    mTvIdleTestResult.setText(String.format(getString(R.string.high_battery), chargeTestResultBean.idleVolt));
                }
            } else {
                mIdleStripProgress.setProgress(voltageToProgress(chargeTestResultBean.idleVolt, false), chargeTestResultBean.idleVolt, StripeProgress.StripeLevel.NORMAL, true);
                mTvIdleTestResult.setText(String.format(getString(R.string.battery_volt), chargeTestResultBean.idleVolt));
            }

            if ((chargeTestResultBean.highVolt < 13.5 || chargeTestResultBean.highVolt >= 14.7f) && chargeTestResultBean.status != 1) {
                mHighStripProgress.setProgress(voltageToProgress(chargeTestResultBean.highVolt, false), chargeTestResultBean.highVolt, StripeProgress.StripeLevel.SERIOUS, true);
                if (chargeTestResultBean.highVolt < 13.5) {
                    mTvHighTestResult.setText(String.format(getString(R.string.low_battery_h), chargeTestResultBean.highVolt));
                } else if (chargeTestResultBean.highVolt >= 14.7f) {
                    mTvHighTestResult.setText(String.format(getString(R.string.high_battery_h), chargeTestResultBean.highVolt));
                }
            } else {
                mHighStripProgress.setProgress(voltageToProgress(chargeTestResultBean.highVolt, false), chargeTestResultBean.highVolt, StripeProgress.StripeLevel.NORMAL, true);
                mTvHighTestResult.setText(String.format(getString(R.string.battery_volt_h), chargeTestResultBean.highVolt));
            }
        }
    }

    /**
     * 0: 第一步，开始测试
     * 1: 第二步，正常测试中
     * 2: 第三步，只显示结果
     */
    private void showStep(int step){
        // Nothing happens once the fragment is detached. All three panels are hidden first, so an
        // unknown step leaves every panel hidden.
        if(isAdded()){
            mLlFirstStep.setVisibility(View.INVISIBLE);
            mLlSecondStep.setVisibility(View.INVISIBLE);
            mClChargeResult.setVisibility(View.INVISIBLE);
            switch (step) {
                case 0:
                    // bringChildToFront moves the panel last in the frame's child order so it
                    // draws above the others.
                    mFlContainer.bringChildToFront(mLlFirstStep);
                    mLlFirstStep.setVisibility(View.VISIBLE);
                    break;

                case 1:
                    mFlContainer.bringChildToFront(mLlSecondStep);
                    mLlSecondStep.setVisibility(View.VISIBLE);
                    break;

                case 2:
                    mFlContainer.bringChildToFront(mClChargeResult);
                    mClChargeResult.setVisibility(View.VISIBLE);
                    break;
            }
        }
    }

    /**
     * Presenter callback: a null bean means no stored result, so the start panel shows; otherwise
     * the result panel is shown and filled.
     */
    @Override
    public void showChargeResult(ChargeTestResultBean chargeTestResultBean) {
        if (chargeTestResultBean == null) {
            showStep(0);
        } else {
            showStep(2);
            showResult(chargeTestResultBean);
        }
    }

    /**
     * Prepares the pointer animation, aligns the tip by locale, colours both buttons by the
     * current connection state, asks the presenter for stored data, then subscribes to events.
     */
    @Override
    protected void init() {
        if (rotateAnimation == null) {
            // Swings the pointer between -90 and -30 degrees about its centre; REVERSE with
            // INFINITE repeat sweeps it back and forth every 700 ms until clearAnimation.
            rotateAnimation = new RotateAnimation(-90f, -30f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            rotateAnimation.setDuration(700);
            rotateAnimation.setRepeatCount(Animation.INFINITE);
            rotateAnimation.setRepeatMode(Animation.REVERSE);
        }

        // Centred for a language code ending in zh, start-aligned for any other.
        if (getResources().getConfiguration().locale.getLanguage().endsWith("zh"))
            mTvIdleTestTip.setGravity(Gravity.CENTER);
        else mTvIdleTestTip.setGravity(Gravity.START);

        // Blue marks the buttons as usable, gray as not; onViewClicked checks the same connected
        // flag, so start and retest taps do nothing while disconnected.
        if (BleService.connected) {
            mBtnRetest.setBackground(ResourcesCompat.getDrawable(context.getResources(), R.drawable.selector_btn_blue, context.getTheme()));
            mBtnStartTest.setBackground(ResourcesCompat.getDrawable(context.getResources(), R.drawable.selector_btn_blue, context.getTheme()));
        } else {
            mBtnRetest.setBackground(ResourcesCompat.getDrawable(context.getResources(), R.drawable.selector_btn_gray, context.getTheme()));
            mBtnStartTest.setBackground(ResourcesCompat.getDrawable(context.getResources(), R.drawable.selector_btn_gray, context.getTheme()));
        }

        presenter.loadData();
        // Undone in onDestroyView; EventBus throws if the same subscriber registers twice.
        EventBus.getDefault().register(this);
    }

    @Override
    protected ChargeTestPresenter createPresenter() {
        return new ChargeTestPresenter(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Delivered on the main thread, so handlers update views directly. Type 20001 carries a
     * connection result, 20003 a step reply or a result bean, and 20010 only triggers a reload.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BMMessage messageEvent) {
        switch (messageEvent.type) {
            case 20001: {
                if (isAdded()) {
                    // Any value other than CONNECT_SUCCESS takes the disconnected path.
                    if ((int) messageEvent.data == BleConnection.CONNECT_SUCCESS) {// 连接成功
                        mBtnRetest.setBackground(ResourcesCompat.getDrawable(context.getResources(), R.drawable.selector_btn_blue, context.getTheme()));
                        mBtnStartTest.setBackground(ResourcesCompat.getDrawable(context.getResources(), R.drawable.selector_btn_blue, context.getTheme()));
                        presenter.loadData();
                    } else {// 断接
                        mBtnRetest.setBackground(ResourcesCompat.getDrawable(context.getResources(), R.drawable.selector_btn_gray, context.getTheme()));
                        mBtnStartTest.setBackground(ResourcesCompat.getDrawable(context.getResources(), R.drawable.selector_btn_gray, context.getTheme()));
                        // A start still waiting on a reply is dropped on disconnect: the flag is
                        // cleared and stored data is reloaded.
                        if (startPending) {
                            startPending = false;
                            presenter.loadData();
                        }
                    }
                }
                break;
            }

            case 20003: {
                LogUtils.i("ChargeFragment: 收到充电测试数据");
                // Integer payloads are step replies; any other payload is cast to
                // ChargeTestResultBean.
                if (messageEvent.data instanceof Integer) {
                    // Reply 301 shows the in-progress panel, starts the pointer and sends
                    // chargeTestNext; the bean that follows goes through the else branch below.
                    if ((int) messageEvent.data == 301) {
                        LogUtils.i("ChargeFragment: 收到充电测试第一步回复---");
                        showStep(1);
                        mIvRotationPointer.startAnimation(rotateAnimation);
                        BleUtils.sendCommand(BleCommand.chargeTestNext);
                    } else if ((int) messageEvent.data == 302) {
                        mIvRotationPointer.clearAnimation();
                        showStep(0);
                    }
                } else {
                    // Stops the pointer and shows the result; clearing startPending stops a later
                    // disconnect from triggering the pending-start reload.
                    mIvRotationPointer.clearAnimation();
                    showStep(2);
                    showResult((ChargeTestResultBean) messageEvent.data);
                    startPending = false;
                    LogUtils.i("ChargeFragment: 收到第二步的数据--------" + ((ChargeTestResultBean) messageEvent.data).highVolt);
                }
                break;
            }

            case 20010: {
                presenter.loadData();
                break;
            }
        }
    }

    /**
     * Handles the three bound click targets. Start sends chargeTestStart only when connected and
     * BleUtils.lastStatus is 4; when connected with any other status a toast shows
     * set_charge_mode_help, and when disconnected nothing happens.
     */
    @OnClick({R.id.btn_start_test, R.id.btn_retest, R.id.tv_description})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btn_start_test:
                if (BleService.connected) {
                    if (BleUtils.lastStatus == 4) {
                        // Set before sending, so a disconnect before any reply can still reset the
                        // screen.
                        startPending = true;
                        BleUtils.sendCommand(BleCommand.chargeTestStart);
                    } else {
                        Toast.makeText(getContext(), getString(R.string.set_charge_mode_help), Toast.LENGTH_SHORT).show();
                    }
                }
                break;

            case R.id.btn_retest:
                // Retest only returns to the start panel and sends nothing.
                if (BleService.connected)
                    showStep(0);
                break;

            case R.id.tv_description:
                // Logs an analytics event, then opens the description screen with the
                // charging-test title and text.
                MobclickAgent.onEvent(context, "ViewChargingDesc");
                DescriptionActivity.open(context, getString(R.string.charging_test), getString(R.string.charging_test_desc));
                break;
        }
    }

    /**
     * Maps a voltage to 0–100 in three pieces, truncated to int: 0 up to the low limit (13 for li,
     * else 13.5) scales to 0–60, up to 14.7 to 60–80, and up to 18 to 80–100. Examples: li 12.0
     * gives 12/13*60 = 55; non-li 14.1 gives 0.6/1.2*20 + 60 = 70; 18 gives 100.
     */
    private int voltageToProgress(float voltage, boolean li) {
        if (li) {
            // Negative readings clamp to 0.
            if (voltage < 0) return 0;// 处理下溢出的数据
            if (voltage <= 13) return (int) (voltage / 13 * 60);
            if (voltage < 14.7f)
                return (int) ((voltage - 13) / (14.7 - 13) * 20) + 60;
            if (voltage <= 18) return (int) ((voltage - 14.7) / (18 - 14.7) * 20) + 80;
            // Anything above 18 clamps to 100.
            return 100;// 上溢出的情况
        } else {
            if (voltage < 0) return 0;
            if (voltage <= 13.5) return (int) (voltage / 13.5 * 60);
            if (voltage < 14.7f)
                return (int) ((voltage - 13.5) / (14.7 - 13.5) * 20) + 60;
            if (voltage <= 18) return (int) ((voltage - 14.7) / (18 - 14.7) * 20) + 80;
            return 100;
        }
    }
}
