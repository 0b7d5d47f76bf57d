/*
 * Opens the room-controls web page for the configured room, adding the device's messaging token,
 * the language and the theme colours as query parameters, instead of whatever intent started the
 * activity. When no room-controls URL is set, the launching intent is left as it is.
 */
package com.tornelia.icedroidplus.core.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.tornelia.icedroidplus.core.R;
import com.tornelia.icedroidplus.core.global.domain.PropertyLanguage;
import com.tornelia.icedroidplus.core.global.messaging.CloudMessagingHelper;
import com.tornelia.icedroidplus.core.global.utility.GlobalSettings;

public class RoomControlsWebActivity extends FullScreenWebIceActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The URL is built only when a base address is configured; otherwise the parent sees the
        // original intent.
        if (!TextUtils.isEmpty(GlobalSettings.getInstance().roomControlsUrl)) {
            Uri uri = Uri.parse(GlobalSettings.getInstance().roomControlsUrl);
            // clearQuery drops any query already on the configured URL, and the clients/grid
            // segments go after its path. Each colour is an ARGB int as hex with the first two
            // digits (alpha) cut off, so opaque 0xFF3366CC becomes "ff3366cc" and then "3366cc".
            uri = uri.buildUpon()
                    .clearQuery()
                    .appendPath("clients")
                    .appendPath("grid")
                    .appendQueryParameter("room", GlobalSettings.getInstance().roomControlsRoom)
                    .appendQueryParameter("deviceID", CloudMessagingHelper.getCloudMessagingToken(this))
                    .appendQueryParameter("lang", PropertyLanguage.getInstance().getLanguageCode(this))
                    .appendQueryParameter("colorActive", Integer.toHexString(mTheme.getStyleColor(this, R.attr.active_bg_top)).substring(2))
                    .appendQueryParameter("colorActiveFont", Integer.toHexString(mTheme.getStyleColor(this, R.attr.dashboard_bg_font)).substring(2))
                    .appendQueryParameter("colorInactive", Integer.toHexString(getResources().getColor(R.color.room_controls_button_bg)).substring(2))
                    .appendQueryParameter("colorInactiveFont", Integer.toHexString(getResources().getColor(R.color.white)).substring(2))
                    .build();
            setIntent(new Intent(Intent.ACTION_VIEW, uri));
        }

        // The replacement intent is set before the parent's onCreate runs, so the parent already
        // has the built room-controls URI when it starts.
        super.onCreate(savedInstanceState);
    }
}
