/*
 * Ends a configuration run when SMART_CONFIG_TIMEOUT passes. It closes the progress dialog, then
 * in multi-device mode reports the gathered ConfigStatus as a success, and in single-device mode
 * calls onSingleConfigTimeout.
 */
package com.velmevan.smartconfig.lib;

final class TimeoutRunnable implements Runnable {
    final SmartConfigActivity activity;

    TimeoutRunnable(SmartConfigActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        ProgressDialogHelper.getInstance(activity).dismiss();
        if (activity.deviceCountMode == SmartConfigActivity.DEVICE_COUNT_MULTIPLE) {
            //多设备配置模式：超时后回调当前的配网状态
            activity.onSuccess(activity.configStatus);
        } else if (activity.deviceCountMode == SmartConfigActivity.DEVICE_COUNT_ONE) {
            activity.onSingleConfigTimeout();
        }
    }
}
