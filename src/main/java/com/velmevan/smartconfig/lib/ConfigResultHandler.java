/*
 * Runs on the thread that created it (the UI thread, since the activity builds it in onCreate) and
 * turns device replies posted by the receive thread into progress. A MAC is acted on only the
 * first time it appears in successMacs. In single-device mode a new MAC closes the progress
 * dialog, cancels the pending timeout and reports through onSuccess. In multi-device mode each new
 * MAC adds to successAmount and shows a toast, and the final report is left to the timeout task.
 */
package com.velmevan.smartconfig.lib;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

final class ConfigResultHandler extends Handler {
    final SmartConfigActivity activity;

    ConfigResultHandler(SmartConfigActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message msg) {
        if (msg.what == UdpReceiveThread.UDP_RECEIVE_MSG) {
            String mac = (String) msg.obj;

            if (activity.deviceCountMode == SmartConfigActivity.DEVICE_COUNT_ONE) {
                if (!activity.successMacs.contains(mac)) {
                    ProgressDialogHelper.getInstance(activity).dismiss();
                    activity.handler.removeCallbacks(activity.timeoutTask);
                    activity.configStatus.mac = mac;
                    activity.onSuccess(activity.configStatus);
                    activity.successMacs.add(mac);
                }
            } else if (!activity.successMacs.contains(mac)) {
                activity.configStatus.successAmount++;
                Toast.makeText(activity,
                        String.format(activity.TIP_DEVICE_CONFIG_SUCCESS, mac),
                        Toast.LENGTH_SHORT).show();
                activity.successMacs.add(mac);
            }
        }
    }
}
