/*
 * Builds one row per entry of the language string array, marking the row whose index equals the
 * stored "language" int (default 0). Tapping a row moves the single selection to it and redraws
 * the list. Confirm looks for the selected row and hands its index to restartApp, which relaunches
 * the app from MainActivity.
 */
package com.dc.battery.monitor2_ancel.activity;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.PrefsHelper;

import butterknife.BindView;
import butterknife.OnClick;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dc.battery.monitor2_ancel.R;
import com.dc.battery.monitor2_ancel.app.MyApp;
import com.dc.battery.monitor2_ancel.base.BaseActivity;
import com.dc.battery.monitor2_ancel.bean.LanguageBean;
import com.dc.battery.monitor2_ancel.utils.decoration.LineItemDecoration;

import java.util.ArrayList;
import java.util.List;

import config.AppConfig;

/**
 * Language picker listing R.array.language_array with one row selected. Confirm stores the selected
 * index under "language" and restarts the app.
 */
public class LanguageActivity extends BaseActivity {

    @BindView(R.id.recycler)
    RecyclerView recycler;
    private LanguageAdapter adapter;

    @OnClick({R.id.iv_back, R.id.btn_confirm})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            // Only the first selected row is used; the click handler keeps at most one row
            // selected anyway.
            case R.id.btn_confirm:
                // The stored value is a position, so it is only meaningful while R.array.language_array
                // keeps its order. With no row selected, nothing is stored and the screen stays
                // open.
                List<LanguageBean> data = adapter.getData();
                for (int i = 0; i < data.size(); i++) {
                    if (data.get(i).isSelect()) {
                        PrefsHelper.getInstance().put("language", i);
                        restartApp();
                        return;
                    }
                }
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_language;
    }

    @Override
    protected void initViews() {
        String[] stringArray = getResources().getStringArray(R.array.language_array);
        // A stored index outside the array leaves no row selected, and confirm then does nothing
        // until a row is tapped.
        int position = PrefsHelper.getInstance().getInt("language", 0);
        List<LanguageBean> languageBeans = new ArrayList<>();
        for (int i = 0; i < stringArray.length; i++) {
            languageBeans.add(new LanguageBean(stringArray[i], position == i));
        }
        recycler.setLayoutManager(new LinearLayoutManager(this));
        recycler.addItemDecoration(new LineItemDecoration(this, LinearLayoutManager.VERTICAL));
        adapter = new LanguageAdapter(languageBeans);
        recycler.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Uses the activity's adapter field, not the listener parameter of the same name;
                // both refer to the same adapter.
                LanguageBean languageBean = LanguageActivity.this.adapter.getData().get(position);
                // Tapping the already selected row changes nothing and skips the redraw.
                if (languageBean.isSelect())
                    return;
                // Clearing every row before setting one keeps exactly one row selected after any
                // tap.
                for (LanguageBean b : LanguageActivity.this.adapter.getData()) {
                    b.setSelect(false);
                }
                languageBean.setSelect(true);
                // A full refresh is used because two rows change: the old selection and the new
                // one.
                LanguageActivity.this.adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Libraries are reinitialised and the language-changed flag is set before every activity is
     * finished, so MainActivity starts with both already in place.
     */
    private void restartApp() {
        MyApp.initLibraries();
        AppConfig.getInstance().setLanguageChanged(true);
        com.blankj.utilcode.util.ActivityUtils.finishAllActivities();
        com.blankj.utilcode.util.ActivityUtils.startActivity(MainActivity.class);
    }

    private static class LanguageAdapter extends BaseQuickAdapter<LanguageBean, BaseViewHolder> {

        public LanguageAdapter(@Nullable List<LanguageBean> data) {
            super(R.layout.item_language, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, LanguageBean item) {
            helper.setText(R.id.tv_lang, item.getName());
            // Set on every bind because rows are recycled, and a reused row would otherwise keep
            // the previous row's selected state.
            helper.<TextView>getView(R.id.tv_lang).setSelected(item.isSelect());
        }
    }
}
