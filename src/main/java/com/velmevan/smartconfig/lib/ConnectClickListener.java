/*
 * Starts a configuration run on a button click. It clears earlier results, reads the trimmed
 * password from pwdEt, shows the progress dialog, launches a ConfigSendThread and arms the timeout
 * task.
 */
package com.velmevan.smartconfig.lib;

import android.view.View;

final class ConnectClickListener implements View.OnClickListener {
    final SmartConfigActivity activity;

    ConnectClickListener(SmartConfigActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // 清空已配网成功的MAC记录
        activity.successMacs.clear();
        activity.configStatus.successAmount = 0;
        // 获取Wifi密码
        activity.password = activity.pwdEt.getText().toString().trim();

        ProgressDialogHelper.getInstance(activity).show(activity.TIP_CONFIGURING_DEVICE);

        // 发送Wifi信息
        new ConfigSendThread(this).start();
        //配置超时 到了会收起提示框
        activity.handler.removeCallbacks(activity.timeoutTask);
        // Removing before posting means a second click restarts the SMART_CONFIG_TIMEOUT window
        // instead of leaving two timeout tasks queued.
        activity.handler
                .postDelayed(activity.timeoutTask, activity.SMART_CONFIG_TIMEOUT);
    }
}
