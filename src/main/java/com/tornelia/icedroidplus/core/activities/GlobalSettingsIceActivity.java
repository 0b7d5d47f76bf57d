/*
 * Builds a form in code, with one field or checkbox per IceCache key, labelled by the key itself
 * and filled with the stored value or a default. Saving writes every value back, with the text
 * fields trimmed. It then relaunches IceApplication in a fresh task with the current extras, minus
 * the launch's remote settings address.
 */
package com.tornelia.icedroidplus.core.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.appcompat.app.AppCompatActivity;

import com.tornelia.icedroidplus.core.R;
import com.tornelia.icedroidplus.core.constants.Keys;
import com.tornelia.icedroidplus.core.global.utility.IceCache;
import com.tornelia.icedroidplus.core.global.constants.IceIntentExtraKeys;

/**
 * The hidden settings screen behind the passcode: it edits the device's overrides in IceCache and
 * starts the app again with them.
 */
public class GlobalSettingsIceActivity extends AppCompatActivity {

    private LinearLayout form;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        form = new LinearLayout(this);
        form.setOrientation(LinearLayout.VERTICAL);

        // the address in use: the launch's own, as the loader prefers it, else the saved one
        String launchUrl = getIntent().getStringExtra(IceIntentExtraKeys.PROPERTY_REMOTE_SETTINGS);
        // When nothing is saved, the remote_settings_url string resource is the default.
        EditText remoteSettingsUrl = addField(Keys.REMOTE_SETTINGS_URL, !TextUtils.isEmpty(launchUrl) ? launchUrl
                : IceCache.get(this, Keys.REMOTE_SETTINGS_URL, getString(R.string.remote_settings_url)));
        EditText userSid = addField(Keys.USER_SID, IceCache.get(this, Keys.USER_SID, ""));
        EditText roomControlsRoom = addField(Keys.ROOM_CONTROLS_ROOM, IceCache.get(this, Keys.ROOM_CONTROLS_ROOM, ""));
        // The type override is stored as an int that defaults to 0 and is edited as text.
        EditText roomControlsType = addField(Keys.ROOM_CONTROLS_TYPE_OVERRIDE,
                Integer.toString(IceCache.get(this, Keys.ROOM_CONTROLS_TYPE_OVERRIDE, 0)));
        // Number input keeps the keyboard to digits for the parse on save.
        roomControlsType.setInputType(InputType.TYPE_CLASS_NUMBER);
        CheckBox time24Hour = addCheckBox(Keys.TIME_IS_24_HOUR, IceCache.get(this, Keys.TIME_IS_24_HOUR, false));
        CheckBox debugDescriptions = addCheckBox(Keys.DEBUG_ICE_DESCRIPTIONS, IceCache.get(this, Keys.DEBUG_ICE_DESCRIPTIONS, false));
        CheckBox logging = addCheckBox(Keys.LOGGING_ENABLED, IceCache.get(this, Keys.LOGGING_ENABLED, false));

        Button save = new Button(this);
        // Uses the platform's own OK string.
        save.setText(android.R.string.ok);
        save.setOnClickListener(v -> {
            IceCache.put(this, Keys.REMOTE_SETTINGS_URL, remoteSettingsUrl.getText().toString().trim());
            IceCache.put(this, Keys.USER_SID, userSid.getText().toString().trim());
            IceCache.put(this, Keys.ROOM_CONTROLS_ROOM, roomControlsRoom.getText().toString().trim());
            String type = roomControlsType.getText().toString().trim();
            // An empty field saves 0, the same value as the default read above; e.g. "3" saves 3.
            IceCache.put(this, Keys.ROOM_CONTROLS_TYPE_OVERRIDE, type.isEmpty() ? 0 : Integer.parseInt(type));
            IceCache.put(this, Keys.TIME_IS_24_HOUR, time24Hour.isChecked());
            IceCache.put(this, Keys.DEBUG_ICE_DESCRIPTIONS, debugDescriptions.isChecked());
            IceCache.put(this, Keys.LOGGING_ENABLED, logging.isChecked());

            Intent intent = new Intent(this, IceApplication.class);
            intent.putExtras(getIntent());
            // Removing the launch address makes the relaunch use the address just saved, since the
            // loader prefers the launch's own.
            intent.removeExtra(IceIntentExtraKeys.PROPERTY_REMOTE_SETTINGS);
            // Clearing the task leaves no screen running with the old settings.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        });
        form.addView(save);

        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(form);
        setContentView(scrollView);
    }

    /**
     * The key doubles as the hint, so an empty field still shows which setting it holds. Fields
     * are appended to form in call order, which sets their order on screen.
     */
    private EditText addField(String key, String value) {
        EditText field = new EditText(this);
        field.setHint(key);
        field.setSingleLine(true);
        field.setText(value);
        form.addView(field);
        return field;
    }

    /**
     * The checkbox text is the key itself; views are appended to form in call order.
     */
    private CheckBox addCheckBox(String key, boolean checked) {
        CheckBox checkBox = new CheckBox(this);
        checkBox.setText(key);
        checkBox.setChecked(checked);
        form.addView(checkBox);
        return checkBox;
    }
}
