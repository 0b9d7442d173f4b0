/*
 * Switches pwdEt between visible text and masked password input as the checkbox toggles, then
 * moves the cursor to the end of the text.
 */
package com.velmevan.smartconfig.lib;

import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.widget.CompoundButton;

final class PasswordVisibilityListener implements CompoundButton.OnCheckedChangeListener {
    final SmartConfigActivity activity;

    PasswordVisibilityListener(SmartConfigActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        activity.pwdEt.setInputType(isChecked ? InputType.TYPE_CLASS_TEXT
                : InputType.TYPE_TEXT_VARIATION_PASSWORD);
        // The input type set in this branch is the one that stays: checked gives text with the
        // visible-password variation, unchecked masks it.
        if (isChecked) {
            activity.pwdEt
                    .setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        } else {
            activity.pwdEt
                    .setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
        Editable editable = activity.pwdEt.getText();
        // Changing the input type can move the selection; placing it at editable.length() keeps
        // the cursor after the last character.
        Selection.setSelection(editable, editable.length());
    }
}
