/*
 * Shows an app update prompt as a full-screen activity and can send the user to the app store page
 * for this package. openPage checks a static cooldown based on the time and source of the last
 * accepted launch. If the check passes, it starts the activity with the layout id and a serialized
 * VersionUpdateModel as extras. onCreate reads those extras, binds the views and reports the shown
 * page to UpdateUiProxy. Button clicks are forwarded to the proxy before any local action, and
 * onDestroy clears the proxy's listener. The back key is swallowed, and the static isInUpdate flag
 * is true from onCreate until the page finishes or is destroyed.
 */
package com.calsano.comx.update;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.taldalix.vibejot.core.util.ActivityStack;
import com.taldalix.vibejot.core.util.CryptoContextInitializer;
import com.taldalix.vibejot.core.util.ErrorDetail;
import com.taldalix.vibejot.core.util.Logger;
import com.calsano.comx.bean.VersionUpdateModel;
import com.calsano.comx.cmx.R;
import com.calsano.comx.module.analytics.DataXClickAgent;
import com.calsano.comx.module.analytics.DataXEvent;

public class UpdateDialogActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String LAYOUT_ID = "layoutId";
    private static final String UPDATE_DATA = "update_data";
    /**
     * Cooldown window of 15 seconds (15 * 1000 ms), measured against lastShowTime in openPage.
     */
    private static final long REQUEST_UPDATE_COOL_TIME = 15 * 1000;

    // 忽略版本
    public static final String VERSION_IGNORE = "u_t_e_i_g_u_t";

    public static final String TAG = "<<<===UpdateFunction===>>>";

    private TextView tvDesc;
    private TextView tvUpdate;
    private TextView tvCancel;
    /**
     * Wall-clock time in milliseconds of the last accepted openPage call, or -1 before any launch.
     */
    private static long lastShowTime = -1;
    /**
     * Source of the last accepted launch: 1 for an inner request, 2 for an outer one, -1 before
     * any launch.
     */
    private static int lastShowType = -1;
    private VersionUpdateModel versionUpdateModel;

    // 是否正在升级ui页面
    public static boolean isInUpdate = false;

    /**
     * Returns the layoutId extra unless it is missing or equals the -1 sentinel, in which case the
     * default update layout is used.
     */
    private int getLayoutId(Intent intent) {
        int intExtra = intent.getIntExtra(LAYOUT_ID, -1);
        if (intExtra != -1) {
            return intExtra;
        }
        return R.layout.jpmx_activity_update_dialog;
    }

    private void initClick() {
        tvUpdate.setOnClickListener(this);
        tvCancel.setOnClickListener(this);
    }

    /**
     * Needs versionUpdateModel, which onCreate assigns just before this call. An empty message
     * leaves the layout's own description text in place, and a forced update removes the cancel
     * button from the layout.
     */
    private void initData() {
        if (tvDesc != null) {
            tvDesc.setMovementMethod(ScrollingMovementMethod.getInstance());
            if (!TextUtils.isEmpty(versionUpdateModel.getMessage())) {
                tvDesc.setText(versionUpdateModel.getMessage());
            }
        }

        if (versionUpdateModel.isForcedUpdate()) {
            tvCancel.setVisibility(View.GONE);
        }
        // Passes the window's decor view to the registered listener, if there is one.
        UpdateUiProxy.getInstance().onUpdatePageShow(getWindow().getDecorView());
    }

    private void initView() {
        tvDesc = findViewById(R.id.jpmx_update_tv_desc);
        tvUpdate = findViewById(R.id.jpmx_update_tv_start_update);
        tvCancel = findViewById(R.id.jpmx_update_tv_cancel_update);
    }

    /**
     * Nothing launches when ActivityStack holds no activities. After an inner launch, any request
     * within 15 s is rejected. After an outer launch, only an inner request within 15 s is
     * rejected. For example, an outer launch at t=0 followed by an inner request at t=10 s is
     * dropped, while an outer request at t=10 s launches and restarts the window. Math.abs also
     * counts a clock moved backwards as being inside the window.
     */
    public static void openPage(Context context, int layoutId, VersionUpdateModel versionUpdateModel, boolean isFromInnerRequest) {
        if (ActivityStack.getInstance().getActivities().isEmpty()) {
            Logger.log(TAG, "====>>> UpdatePage is in show fail: stack is empty");
            return;
        }
        boolean isLegal = true;
        long currentTime = System.currentTimeMillis();
        // 冷却规则1：上次由内部请求展示，不符合间隔时间
        if (lastShowType == 1) {
            if (Math.abs(currentTime - lastShowTime) < REQUEST_UPDATE_COOL_TIME) {
                isLegal = false;
            }
        }
        // 冷却规则2：上次由外部请求展示、本次为内部请求，不符合间隔时间
        else if (lastShowType == 2) {
            if (isFromInnerRequest) {
                if (Math.abs(currentTime - lastShowTime) < REQUEST_UPDATE_COOL_TIME) {
                    Logger.log(TAG, "====>>> UpdatePage is in showing cool time from inner request twice");
                    return;
                }
            }
        }

        if (!isLegal) {
            Logger.log(TAG, "====>>> UpdatePage is in showing cool time" + " isInner = " + isFromInnerRequest);
            return;
        }

        // Only accepted launches update the cooldown state, so rejected calls do not extend the
        // window.
        lastShowTime = currentTime;
        if (isFromInnerRequest) {
            lastShowType = 1;
            Logger.log(TAG, "====>>> UpdatePage is in show from inner request");
        } else {
            lastShowType = 2;
            Logger.log(TAG, "====>>> UpdatePage is in show from outer request");
        }

        Intent intent = new Intent(context, UpdateDialogActivity.class);
        intent.putExtra(LAYOUT_ID, layoutId);
        intent.putExtra(UPDATE_DATA, versionUpdateModel);
        // Starting an activity from a non-activity context such as the application context
        // requires NEW_TASK.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Opens the market details page for this package. If no app can handle the intent, or the
     * launch throws, a toast is shown and an sdk_start_update_fail event is sent with the error.
     * The page then closes only for a non-forced update, so a forced update stays on screen for
     * another attempt.
     */
    private void startUpdate() {
        Logger.log(TAG, "startUpdate");
        String packageName = getPackageName();
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri uri = Uri.parse("market://details?id=" + packageName);
            intent.setData(uri);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Checking resolveActivity first avoids an ActivityNotFoundException when no store app
            // is installed.
            if (intent.resolveActivity(getPackageManager()) != null) { // 可以接收
                startActivity(intent);
            } else { // 没有可用的应用市场
                Toast.makeText(this, "未找到可用的应用商店", Toast.LENGTH_SHORT).show();

                DataXEvent option = new DataXEvent();
                option.put("error", "shop_not_find#" + ErrorDetail.getDetail());
                DataXClickAgent.onEvent(getApplicationContext(), "sdk_start_update_fail", option);

                if (!versionUpdateModel.isForcedUpdate()) {
                    finish();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "跳转应用商店失败，请手动更新", Toast.LENGTH_SHORT).show();
            Logger.log("MobileX", "startUpdate enter shop detail page fail#" + Log.getStackTraceString(e));

            DataXEvent option = new DataXEvent();
            option.put("error", Log.getStackTraceString(e) + "");
            DataXClickAgent.onEvent(getApplicationContext(), "sdk_start_update_fail", option);

            if (!versionUpdateModel.isForcedUpdate()) {
                finish();
            }

        }
    }

    /**
     * Consumes every back-key event, both down and up, so the back key never closes this page.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) { // 拦截返回键
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * In both branches the proxy listener is told about the click before the local action runs.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.jpmx_update_tv_start_update) {
            UpdateUiProxy.getInstance().onClickUpdate();
            // 更新
            startUpdate();
        } else if (v.getId() == R.id.jpmx_update_tv_cancel_update) {
            //选择取消时，记录忽略的版本号
            CryptoContextInitializer.getInstance().put(VERSION_IGNORE, versionUpdateModel.getCurrentVersion());
            UpdateUiProxy.getInstance().onClickCancel();
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        setContentView(getLayoutId(intent));
        // Stretches the window to fill the screen in both directions, regardless of the size the
        // theme would give it.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Precondition: the activity was started through openPage, so this extra holds a
        // VersionUpdateModel. initData and the click handlers dereference it.
        versionUpdateModel = (VersionUpdateModel) intent.getSerializableExtra(UPDATE_DATA);
        initView();
        initClick();
        initData();
        // Set only after the views and data are initialized.
        isInUpdate = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.log(TAG, "=====>>>onDestroy");
        // The proxy holds a single shared listener, so a later page must register again to receive
        // events.
        isInUpdate = false;
        UpdateUiProxy.getInstance().unRegisterUpdateCallBack();
    }

    @Override
    public void onStop() {
        super.onStop();
        // isFinishing lets the flag drop as soon as the page is closing instead of waiting for
        // onDestroy. A stop caused by moving to the background keeps it true.
        if (isFinishing()) {
            isInUpdate = false;
        }
    }

}
