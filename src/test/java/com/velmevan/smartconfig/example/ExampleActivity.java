/*
 * A concrete screen for the library's activity, built in code with no layout resources. It creates
 * each view, assigns the inherited fields that the base activity works with, and sets the tip
 * texts. It shows the result of a session in its own outcome text view.
 */
package com.velmevan.smartconfig.example;

import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.velmevan.smartconfig.lib.ConfigStatus;
import com.velmevan.smartconfig.lib.SmartConfigActivity;

/**
 * The library's caller: the screen an app hands in, built in code with no resources.
 */
public class ExampleActivity extends SmartConfigActivity {
    /**
     * These are fixed ids, so the run and the tests can look views up with findViewById. None of
     * them is 0, because add treats 0 as no id.
     */
    public static final int SSID_ID = 1, PASSWORD_ID = 2, SHOW_PASSWORD_ID = 3, CONNECT_ID = 4,
            ONE_DEVICE_ID = 5, SEVERAL_DEVICES_ID = 6, OUTCOME_ID = 7;
    public static final String TIMED_OUT = "Timed out: no device answered";

    private LinearLayout layout;
    private TextView outcome;

    @Override
    protected void renderView(Bundle savedInstanceState) {
        layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        ssidEt = add(new TextView(this), SSID_ID, null);
        pwdEt = add(new EditText(this), PASSWORD_ID, null);
        pwdEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        showPwd = add(new CheckBox(this), SHOW_PASSWORD_ID, "Show password");
        connectBtn = add(new Button(this), CONNECT_ID, "Connect");
        // Id 0 leaves the radio group without an id of its own, since only its buttons are looked
        // up.
        deviceCountGroup = add(new RadioGroup(this), 0, null);
        deviceCountGroup.addView(button(ONE_DEVICE_ID, "One device"));
        deviceCountGroup.addView(button(SEVERAL_DEVICES_ID, "Several devices"));
        deviceCountGroup.check(ONE_DEVICE_ID);
        outcome = add(new TextView(this), OUTCOME_ID, null);
        setContentView(layout);

        // The success tip keeps a %s, which the tests show filled with the device MAC, as in
        // "Device AA:BB:CC:DD:EE:01 configured".
        TIP_WIFI_NOT_CONNECTED = "Wi-Fi is not connected";
        TIP_CONFIGURING_DEVICE = "Configuring device...";
        TIP_DEVICE_CONFIG_SUCCESS = "Device %s configured";
    }

    /**
     * Gives the view its id and text, appends it to the vertical layout and returns it typed as
     * passed in, so the result can go straight into a field.
     */
    private <T extends View> T add(T view, int id, String text) {
        if (id != 0) {
            view.setId(id);
        }
        // The cast holds because every call that passes text gives a CheckBox or Button, both
        // subclasses of TextView.
        if (text != null) {
            ((TextView) view).setText(text);
        }
        layout.addView(view);
        return view;
    }

    private RadioButton button(int id, String text) {
        RadioButton button = new RadioButton(this);
        button.setId(id);
        button.setText(text);
        return button;
    }

    @Override
    protected void onSuccess(ConfigStatus configStatus) {
        // Single mode shows the MAC, for example "Configured AA:BB:CC:DD:EE:01". Multiple mode
        // shows the count, for example "2 devices configured".
        outcome.setText(deviceCountMode == DEVICE_COUNT_ONE ? "Configured " + configStatus.mac
                : configStatus.successAmount + " devices configured");
    }

    @Override
    protected void onSingleConfigTimeout() {
        outcome.setText(TIMED_OUT);
    }
}
