/*
 * Shows an error screen that the back key cannot close and that reopens itself whenever it leaves
 * the foreground while the app is still in front. onCreate starts a one-second polling loop on the
 * main-thread handler. Each tick compares this activity's own foreground flag, set in onResume and
 * cleared in onStop, with the app-wide flag from ActivityStack. onStop and onDestroy also relaunch
 * the screen directly through openTipDialog. The exit button is the only way out: it stops
 * polling, then tears down the tasks and the process.
 */
package com.calsano.comx.ui.act;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.taldalix.vibejot.core.util.ActivityStack;
import com.taldalix.vibejot.core.util.Logger;
import com.calsano.comx.cmx.R;
import com.calsano.comx.module.MobileXSdk;

import java.util.List;

/**
 * 错误信息提示界面
 *
 */
public class ErrorTipActivity extends AppCompatActivity {


    public static final String TAG = "<<<===ErrorTipPage===>>>";

    /**
     * Runs on the main looper. Each message re-posts itself a second later, so the check repeats
     * every second until the exit button or onDestroy removes all callbacks.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            checkErrorPageState();
            // The check runs before the next tick is queued. The message code 1 is never
            // inspected, so every delivered message drives the same check.
            sendEmptyMessageDelayed(1, 1000);
        }
    };


    /**
     * 过滤一些特殊场景
     * 点击其他页面都会再回到错误提示页面
     */
    private void checkErrorPageState() {
        boolean appInForeground = ActivityStack.getInstance().isAppInForeground;
        Logger.log(TAG, "----->>>checkErrorPageState isInForeGround = " + isInForeGround + ",isAppInForeGround = " + appInForeground);
        // For example, if another page covers this one (isInForeGround false) while the app is in
        // front, the screen is relaunched. If the app is in the background, nothing happens until
        // a later tick finds it in front again.
        if (!isInForeGround || isFinishing()) {
            // 仅在app处于前台时重新打开页面
            if (appInForeground) {
                openTipDialog();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // disable back key
    }

    /**
     * This starts false, so a tick that arrives before the first onResume treats the page as
     * covered.
     */
    private boolean isInForeGround = false;

    @Override
    public void onResume() {
        super.onResume();
        Logger.log(TAG, "----->>>onResume");
        isInForeGround = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        Logger.log(TAG, "----->>>onStop");
        isInForeGround = false;
        // Relaunching on every stop brings the screen back as soon as anything covers it, without
        // waiting for the next poll.
        openTipDialog();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.log(TAG, "----->>>onDestroy");
        // Pending ticks are dropped so the handler stops firing for a destroyed instance; the
        // screen is then relaunched once directly.
        mHandler.removeCallbacksAndMessages(null);
        openTipDialog();
    }

    // 清除所有任务
    private void clearAppTask() {
        ActivityManager systemService = (ActivityManager) MobileXSdk.getContext()
                .getSystemService(Context.ACTIVITY_SERVICE);
        // getAppTasks lists only this app's tasks, and each one is finished and removed from
        // recents.
        List<ActivityManager.AppTask> appTaskList = systemService.getAppTasks();
        for (ActivityManager.AppTask appTask : appTaskList) {
            appTask.finishAndRemoveTask();
        }
    }

    /**
     * 点击关闭应用
     */
    private void clickExit() {
        // The order is: send the task back, remove the app tasks, finish the tracked activities,
        // then kill this process. System.exit runs only if killProcess returns.
        moveTaskToBack(true);
        clearAppTask();
        ActivityStack.getInstance().finishAll();

        int pid = android.os.Process.myPid();
        android.os.Process.killProcess(pid);
        System.exit(0);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jpmx_act_error_dialog);
        findViewById(R.id.tv_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Polling stops first so no tick can relaunch the screen during teardown.
                mHandler.removeCallbacksAndMessages(null);
                clickExit();
            }
        });

        initStatusBar();
        mHandler.sendEmptyMessageDelayed(1, 1000);
        Logger.log(TAG, "----->>>onCreate");
    }


    @SuppressLint("InlinedApi")
    private void initStatusBar() {
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
    }


    /**
     * This is static so callers need no instance. It starts from the SDK context rather than an
     * Activity, which is why FLAG_ACTIVITY_NEW_TASK is set.
     */
    public static void openTipDialog() {
        Context context = MobileXSdk.getContext();
        Intent intent = new Intent(context, ErrorTipActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
