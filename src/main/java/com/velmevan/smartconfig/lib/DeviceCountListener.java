/*
 * Keeps the activity's device count mode in step with its radio group. The mode flips only when
 * the checked id differs from the one last recorded, and the new id is then stored.
 */
package com.velmevan.smartconfig.lib;

import android.widget.RadioGroup;

final class DeviceCountListener implements RadioGroup.OnCheckedChangeListener {
    final SmartConfigActivity activity;

    DeviceCountListener(SmartConfigActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCheckedChanged(RadioGroup group, int checkedId) {
        // Two buttons: checking the other one switches between single and multiple device mode.
        if (checkedId != activity.checkedDeviceId) {
            activity.deviceCountMode = activity.deviceCountMode == SmartConfigActivity.DEVICE_COUNT_ONE
                    ? SmartConfigActivity.DEVICE_COUNT_MULTIPLE : SmartConfigActivity.DEVICE_COUNT_ONE;
            // Storing the id makes a repeated callback for the same button leave the mode as it
            // is.
            activity.checkedDeviceId = checkedId;
        }
    }
}
