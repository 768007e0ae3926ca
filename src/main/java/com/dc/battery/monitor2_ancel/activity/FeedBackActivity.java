/*
 * Collects a feedback report and posts it to the server as a multipart form. Tapping one of the
 * four type labels sets questionType and which label shows as selected. The image grid is rebuilt
 * from selectList by refreshImages after every pick or delete, and the same list supplies the
 * uploaded files. Submit checks the description, the e-mail and connectivity in that order, then
 * uploads; on success it posts event 20030 and closes the screen. The request is tagged with the
 * activity so onDestroy can cancel it if the screen closes first.
 */
package com.dc.battery.monitor2_ancel.activity;

import android.os.Build;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.AppUtils;
import app.util.BleUtils;

import butterknife.BindView;
import butterknife.OnClick;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dc.battery.monitor2_ancel.R;
import com.dc.battery.monitor2_ancel.base.BaseActivity;
import com.dc.battery.monitor2_ancel.bean.BMMessage;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import imageloader.ImageLoaderProvider;

/**
 * Feedback: one of four question types, a description, up to three images and an e-mail. Submit
 * posts them to the server, asks the service to send the device logs (20030) and closes.
 */
public class FeedBackActivity extends BaseActivity {
    /**
     * Every submit posts to this endpoint; the method name "feedback" travels as a form parameter,
     * not in the path.
     */
    private static final String URL_FEEDBACK = "https://api.vendor.example/v1/deviceInterface?";
    /**
     * Caps both the picker selection and the grid; with four grid columns, three images plus the
     * add tile fit in one row.
     */
    private static final int MAX_IMAGES = 3;

    @BindView(R.id.dataQuestion)
    TextView dataQuestion;
    @BindView(R.id.connectQuestion)
    TextView connectQuestion;
    @BindView(R.id.functionSuggestion)
    TextView functionSuggestion;
    @BindView(R.id.others)
    TextView others;
    @BindView(R.id.et_question_des)
    EditText etQuestionDes;
    @BindView(R.id.recycler)
    RecyclerView imageRv;
    @BindView(R.id.et_email)
    EditText etEmail;

    // 1 data, 2 connection, 3 suggestion, 4 other
    private int questionType = 1;
    /**
     * Chosen images in picker order. Grid positions 0..size-1 map to these entries by index, and
     * the delete handler relies on that.
     */
    private List<LocalMedia> selectList = new ArrayList<>();
    private ImageAdapter imageAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_feed_back;
    }

    @Override
    protected void initViews() {
        // Marks the data question label so the labels match questionType's starting value of 1.
        selectType(1);
        imageRv.setLayoutManager(new GridLayoutManager(this, 4));
        imageAdapter = new ImageAdapter(new ArrayList<>());
        imageAdapter.setOnItemClickListener((adapter, view, position) -> {
            // Only the add tile, which has an empty path, opens the picker; tapping an image does
            // nothing here, and deleting goes through its own button.
            if (TextUtils.isEmpty(imageAdapter.getData().get(position))) {
                pickImages();
            }
        });
        imageRv.setAdapter(imageAdapter);
        // Shows just the add tile at first, since selectList starts empty.
        refreshImages();
    }

    @OnClick({R.id.dataQuestion, R.id.connectQuestion, R.id.functionSuggestion, R.id.others, R.id.iv_back, R.id.btn_feedback_submit})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.dataQuestion:
                selectType(1);
                break;
            case R.id.connectQuestion:
                selectType(2);
                break;
            case R.id.functionSuggestion:
                selectType(3);
                break;
            case R.id.others:
                selectType(4);
                break;
            case R.id.iv_back:
                finish();
                break;
            case R.id.btn_feedback_submit:
                submit();
                break;
        }
    }

    private void selectType(int type) {
        questionType = type;
        dataQuestion.setSelected(type == 1);
        connectQuestion.setSelected(type == 2);
        functionSuggestion.setSelected(type == 3);
        others.setSelected(type == 4);
    }

    private void pickImages() {
        // The current selection is passed in so the picker opens with it, and MAX_IMAGES limits
        // how many can be chosen.
        AppUtils.openPictureSelector(this, MAX_IMAGES, selectList, new OnResultCallbackListener<LocalMedia>() {
            @Override
            public void onResult(ArrayList<LocalMedia> result) {
                // The result replaces the whole selection, so images unticked in the picker are
                // dropped; cancelling leaves the selection unchanged.
                selectList = new ArrayList<>(result);
                refreshImages();
            }

            @Override
            public void onCancel() {
            }
        });
    }

    /**
     * The grid shows the chosen images and, while fewer than the maximum, an empty entry that
     * stands for the add tile.
     */
    private void refreshImages() {
        List<String> paths = new ArrayList<>();
        for (LocalMedia media : selectList) {
            paths.add(pathOf(media));
        }
        // For example, two images give [p1, p2, ""] and three give [p1, p2, p3] with no add tile.
        if (paths.size() < MAX_IMAGES) {
            paths.add("");
        }
        imageAdapter.setNewData(paths);
    }

    private static String pathOf(LocalMedia media) {
        // Uses the compressed copy only when the media is marked compressed and has a non-empty
        // compressed path; otherwise it uses the real path.
        return media.isCompressed() && !TextUtils.isEmpty(media.getCompressPath()) ? media.getCompressPath() : media.getRealPath();
    }

    private void submit() {
        String des = etQuestionDes.getText().toString().trim();
        String email = etEmail.getText().toString().trim();
        // The first failing check shows its toast and stops the submit. The description is
        // trimmed, so text made only of spaces counts as empty.
        if (TextUtils.isEmpty(des)) {
            ToastUtils.showShort(R.string.feedback_des_empty);
            return;
        }
        // An empty e-mail fails this pattern too, so an address is required.
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            ToastUtils.showShort(R.string.feedback_email_error);
            return;
        }
        if (!NetworkUtils.isConnected()) {
            ToastUtils.showShort(R.string.network_error);
            return;
        }
        // Images whose file no longer exists on disk are left out silently instead of failing the
        // upload.
        List<File> files = new ArrayList<>();
        for (LocalMedia media : selectList) {
            File file = new File(pathOf(media));
            if (file.exists()) {
                files.add(file);
            }
        }
        showProgressDialog(getString(R.string.feedback_submitting));
        // Besides the form text, the request sends type as the number 1 to 4, the brand and model,
        // the Android release, the app version name and the MAC from BleUtils.getLastMac().
        OkGo.<String>post(URL_FEEDBACK)
                .tag(this)
                .headers(AppUtils.buildHeaders())
                .params("method", "feedback")
                .params("type", String.valueOf(questionType))
                .params("content", des)
                .params("email", email)
                .params("mac", BleUtils.getLastMac())
                .params("phoneModel", Build.BRAND + " " + Build.MODEL)
                .params("osVersion", Build.VERSION.RELEASE)
                .params("appVersion", com.blankj.utilcode.util.AppUtils.getAppVersionName())
                .addFileParams("files", files)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        // The response body is only logged; any successful HTTP response counts as
                        // accepted.
                        LogUtils.json("feedback", response.body());
                        dismissProgressDialog();
                        // The device logs follow over FTP through the service.
                        EventBus.getDefault().post(new BMMessage<>(20030));
                        ToastUtils.showShort(R.string.feedback_success);
                        finish();
                    }

                    @Override
                    public void onError(Response<String> response) {
                        // On failure the screen stays open with the entered text, so the user can
                        // submit again.
                        super.onError(response);
                        dismissProgressDialog();
                        ToastUtils.showShort(R.string.feedback_failed);
                    }
                });
    }

    @Override
    protected void onDestroy() {
        // Cancels the request tagged with this activity, so its callbacks do not run after the
        // activity is gone.
        OkGo.getInstance().cancelTag(this);
        super.onDestroy();
    }

    /**
     * Binds image paths to grid cells; an empty path is drawn as the add tile.
     */
    private class ImageAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

        ImageAdapter(@Nullable List<String> data) {
            super(R.layout.item_feedback_image, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, String item) {
            boolean add = TextUtils.isEmpty(item);
            ImageView image = helper.getView(R.id.feedback_image);
            // Every bind sets all three views' visibility, because a recycled cell may have shown
            // the other kind before.
            helper.getView(R.id.feedback_add).setVisibility(add ? View.VISIBLE : View.GONE);
            image.setVisibility(add ? View.GONE : View.VISIBLE);
            View delete = helper.getView(R.id.feedback_delete);
            delete.setVisibility(add ? View.GONE : View.VISIBLE);
            if (add) {
                return;
            }
            ImageLoaderProvider.createEngine().loadGridImage(FeedBackActivity.this, item, image);
            // A path's index in the grid data equals its index in selectList because refreshImages
            // builds both in the same order. The bounds check keeps the add tile's position from
            // removing anything.
            delete.setOnClickListener(v -> {
                int index = getData().indexOf(item);
                if (index >= 0 && index < selectList.size()) {
                    selectList.remove(index);
                    refreshImages();
                }
            });
        }
    }
}
