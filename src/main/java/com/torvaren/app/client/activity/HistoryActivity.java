/*
 * Lists the stored history places and lets the user either reuse one or delete it after
 * confirming. HistoryAdapter reports row actions back through onHistoryItemAction: a reuse returns
 * the row position to the caller with action "retry", and a delete opens a confirm dialog. Once
 * the user confirms, onPositiveAnswer queues a delete request. When it completes and the
 * application's support bundle reports success, a history reload is queued, and its completion
 * re-reads the application's history into the adapter. Both request IDs are saved across
 * recreation and checked again in onCreate, so a result that finished during recreation is still
 * handled.
 */
package com.torvaren.app.client.activity;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ListView;

import com.flurry.android.FlurryAgent;
import com.torvaren.app.client.base.BaseActivity;
import com.torvaren.app.client.adapter.HistoryAdapter;
import com.torvaren.app.client.application.RutaxiOnlineApplication;
import com.torvaren.app.client.dialog.MessageDialog;
import com.torvaren.app.client.dialog.ProgressDialogFragment;
import com.torvaren.app.client.dialog.ConfirmDialog;
import com.torvaren.app.client.listener.OnDialogAnswer;
import com.torvaren.app.client.listener.OnHistoryItemAction;
import com.torvaren.app.client.model.PhoneNumber;
import com.torvaren.app.client.model.Place;
import com.torvaren.app.client.model.Route;
import com.torvaren.jto.R;

import java.util.ArrayList;

/**
 * Shows the stored history and lets the user reuse or delete one. A request ID of 0 means that
 * kind of request is not pending.
 */
public class HistoryActivity extends BaseActivity implements OnHistoryItemAction, OnDialogAnswer {

    // 基础 API 请求标识
    private int removeRequestId = 0;
    /**
     * Set only by onRemoveFinished when it queues a history reload, and cleared once that reload's
     * result is handled.
     */
    private int getHistoryRequestId = 0;

    // 数据展示相关
    private HistoryAdapter adapter;

    // 状态管理组件
    private ProgressDialogFragment progressDialog;


    /**
     * The adapter and progress dialog are set up before the saved request IDs are checked, because
     * the result handlers called at the end of this method use both.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        RutaxiOnlineApplication.getInstance().applyLocale(this);

        // 装载底层布局
        setContentView(R.layout.activity_history);

        // 初始化顶部标题栏及其基本行为
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(R.string.title_activity_history);
        }

        // 恢复加载对话框引用
        progressDialog = (ProgressDialogFragment) getSupportFragmentManager().findFragmentByTag("progress_dialog");

        // 初始化数据列表及适配器
        adapter = new HistoryAdapter(this, this);
        ListView list = (ListView) findViewById(R.id.listView_history);
        list.setAdapter(adapter);

        // 读取应用程序全局变量库中的历史站点数据
        ArrayList<Place> orders = RutaxiOnlineApplication.getInstance().getHistory();
        // Positions reported by the adapter are later used as indices into getHistory() in
        // onPositiveAnswer, so the adapter must be filled from that same history.
        adapter.setOrders(orders);

        // 从上下文状态恢复请求 ID
        if (savedInstanceState != null) {
            // A missing key restores 0, meaning no request of that kind is waiting.
            removeRequestId = savedInstanceState.getInt("REMOVE_HISTORY_REQUEST_ID", 0);
            getHistoryRequestId = savedInstanceState.getInt("GET_HISTORY_REQUEST_ID", 0);
        }

        // 删除请求已在界面重建期间完成时，处理其结果
        if (removeRequestId != 0 && !getServiceHelper().isPending(removeRequestId)) {
            // The ID is cleared before the handler runs. onRemoveFinished may store a fresh, still
            // pending history request ID, which the next check then leaves alone.
            removeRequestId = 0;

            onRemoveFinished();
        }

        // 获得保存的状态下的请求收尾处理
        if (getHistoryRequestId != 0 && !getServiceHelper().isPending(getHistoryRequestId)) {
            // Reached only when a history reload finished while the activity was being recreated,
            // so the list is refreshed here instead of in onRequestResult.
            getHistoryRequestId = 0;

            reloadHistoryList();
        }

        // 远程分析并上报事件
        if (savedInstanceState == null) {
            // Logged only on first creation, so rotating the screen does not count as another
            // visit.
            FlurryAgent.logEvent("Open_HistoryActivity");
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // 暂存因配置更新导致中断重置底层数据的请求标识
        outState.putInt("REMOVE_HISTORY_REQUEST_ID", removeRequestId);
        outState.putInt("GET_HISTORY_REQUEST_ID", getHistoryRequestId);
    }


    /**
     * Results whose ID matches neither stored request are ignored. Clearing the ID first keeps a
     * repeated callback from being handled twice.
     */
    @Override
    public void onRequestResult(int requestId, Intent intent, int resultCode, Bundle data) {
        // 请求完成后的结果处理
        if (requestId == removeRequestId) {
            removeRequestId = 0;

            // 删除完成后重新请求历史记录
            onRemoveFinished();
        } else if (requestId == getHistoryRequestId) {
            getHistoryRequestId = 0;

            reloadHistoryList();
        }
    }


    @Override
    public void onHistoryItemAction(int action, int position) {
        // Action 0 reuses the row and action 1 asks to delete it. Any other value does nothing.
        if (action == 0) {
            // 选中记录后带 retry 动作返回上一界面
            Intent intent = new Intent();
            intent.putExtra("position", position);
            intent.putExtra("action", "retry");
            // The caller gets the row position together with action "retry", and this screen
            // closes.
            setResult(RESULT_OK, intent);

            finish();
        } else if (action == 1) {
            // 询问是否删除该记录
            Bundle args = new Bundle();
            // The position travels in the dialog arguments and comes back in onPositiveAnswer.
            args.putInt("position", position);

            // Dialog id 3 must match the check in onPositiveAnswer, which sends the delete once the
            // user confirms.
            ConfirmDialog dialog = ConfirmDialog.newInstance(3,
                    getString(R.string.yes_no_dialog_title_01),
                    getString(R.string.yes_no_dialog_text_02),
                    args);
            dialog.show(getSupportFragmentManager(), "yes_no_remove_all_history");
        }
    }


    /**
     * Runs after a delete request finishes. It reads the application's support bundle: with
     * "is_ok" true it chains a history reload, and with false it shows the "error" text. A null
     * bundle only closes the progress dialog.
     */
    private void onRemoveFinished() {
        ProgressDialogFragment.dismissProgress(progressDialog);

        Bundle bundle = RutaxiOnlineApplication.getInstance().getSupportBundle();
        if (bundle != null) {
            boolean isOk = bundle.getBoolean("is_ok", false);
            if (isOk) {
                // 检索配置存根合法性校验
                Route selectedCity = RutaxiOnlineApplication.getInstance().getSelectedCity();
                PhoneNumber session = RutaxiOnlineApplication.getInstance().getSession();
                // If the city or session check fails, no reload is queued and the list keeps
                // showing the old entries.
                if (selectedCity != null && !session.isIncomplete()) {
                    // 执行网络访问
                    getHistoryRequestId = getServiceHelper().queueHistory(
                            selectedCity.getCode(),
                            session.getCountryCode(),
                            session.getLogin(),
                            session.getPassword(),
                            false);

                    // 开启操作中进度框
                    progressDialog = ProgressDialogFragment.newInstance(getString(R.string.progress_dialog_text_01));
                    // This dialog stays open until reloadHistoryList dismisses it when the reload
                    // result arrives.
                    ProgressDialogFragment.showProgress(this, progressDialog, "progress_dialog");
                }
            } else {
                // 显示错误信息
                String errorMessage = bundle.getString("error");
                MessageDialog dialog = MessageDialog.newInstance(getString(R.string.message_dialog_title_01), errorMessage);
                dialog.show(getSupportFragmentManager(), "message_dialog");
            }
        }
    }


    /**
     * Replaces the adapter's data with the application's current history and redraws the list. It
     * also closes the reload progress dialog.
     */
    private void reloadHistoryList() {
        ProgressDialogFragment.dismissProgress(progressDialog);

        // 重新读取最新的历史数据
        ArrayList<Place> orders = RutaxiOnlineApplication.getInstance().getHistory();
        adapter.setOrders(orders);
        adapter.notifyDataSetChanged();
    }


    @Override
    public void onPositiveAnswer(int requestId, Bundle args) {
        // 确认删除对话框的回调
        if (requestId == 3) {
            // 参数验证判定
            Route selectedCity = RutaxiOnlineApplication.getInstance().getSelectedCity();
            PhoneNumber session = RutaxiOnlineApplication.getInstance().getSession();
            // The same city and session check as onRemoveFinished. If it fails, the confirmed delete
            // is dropped silently.
            if (selectedCity != null && !session.isIncomplete()) {
                // The position saved when the dialog was opened selects the history entry whose id
                // is sent in the delete request.
                int position = args.getInt("position");

                String placeId = RutaxiOnlineApplication.getInstance().getHistory().get(position).getId();

                // 触发删除条目下发网络请求
                removeRequestId = getServiceHelper().queueDeleteHistory(
                        selectedCity.getCode(),
                        session.getCountryCode(),
                        session.getLogin(),
                        session.getPassword(),
                        placeId);

                // 显示进度对话框
                progressDialog = ProgressDialogFragment.newInstance(getString(R.string.progress_dialog_text_06));
                ProgressDialogFragment.showProgress(this, progressDialog, "progress_dialog");
            }
        }
    }


    /**
     * Declining the delete leaves both the history and the request IDs unchanged.
     */
    @Override
    public void onNegativeAnswer(int requestId, Bundle args) {
    }

}
