/*
 * Shows one announcement from the AdvertisingInfo singleton's list in a dialog whose layout is
 * built in code rather than inflated. The announcementIndex argument picks the entry. The image,
 * title, subtitle and a close button are always added, and an open button only when the
 * announcement has a link. Clicking open reports the access to the server on a background thread,
 * opens the link in BrowserIceActivity and closes the dialog.
 */
package com.tornelia.icedroidplus.core.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tornelia.icedroidplus.core.activities.BrowserIceActivity;
import com.tornelia.icedroidplus.core.domain.AdvertisingInfo;
import com.tornelia.icedroidplus.core.domain.GuestUserInfo;
import com.tornelia.icedroidplus.core.global.domain.PropertyLanguage;
import com.tornelia.icedroidplus.core.global.utility.GlobalSettings;
import com.tornelia.icedroidplus.core.global.utility.IceImageManager;
import com.tornelia.icedroidplus.core.global.utility.Utility;
import com.tornelia.icedroidplus.core.utility.xml.XMLRequestBuilder;

import java.util.concurrent.Executors;

/**
 * The whole of the announcement that the home screen's banner shows: its image and texts, and a
 * button that opens its link and reports the access.
 */
public class AnnouncementDetailDialogFragment extends BaseIceDialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // context is set first because every view below, and reportAccess, use it.
        context = getActivity();
        // requireArguments throws IllegalStateException when the fragment has no arguments, so
        // whoever shows this dialog must set announcementIndex.
        AdvertisingInfo announcement = AdvertisingInfo.getInstance().advertisings
                .get(requireArguments().getInt("announcementIndex"));

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackground(mTheme.alertDialogBg(context));

        ImageView image = new ImageView(context);
        image.setAdjustViewBounds(true);
        layout.addView(image);
        // The ImageView is added even without an image, in which case it stays empty.
        if (!TextUtils.isEmpty(announcement.fullImage)) {
            IceImageManager.getInstance().loadImage(context, announcement.fullImage, image);
        }

        TextView title = new TextView(context);
        title.setText(announcement.title);
        layout.addView(title);
        TextView subtitle = new TextView(context);
        subtitle.setText(announcement.subtitle);
        layout.addView(subtitle);

        if (!TextUtils.isEmpty(announcement.linkUrl)) {
            Button open = new Button(context);
            open.setText(announcement.fullButtonText);
            // The access is reported before the browser starts and the dialog is dismissed. The
            // request runs on its own thread, so the click does not wait for it.
            open.setOnClickListener(v -> {
                reportAccess(announcement);
                startActivity(new Intent(context, BrowserIceActivity.class).putExtra("url", announcement.linkUrl));
                dismiss();
            });
            layout.addView(open);
        }

        Button close = new Button(context);
        close.setText(android.R.string.cancel);
        close.setOnClickListener(v -> dismiss());
        layout.addView(close);
        return layout;
    }

    private void reportAccess(AdvertisingInfo announcement) {
        // Builds an XML body with the guest and language ids and one Advertising element, where
        // AdAccess 1 marks an access.
        final XMLRequestBuilder builder = new XMLRequestBuilder();
        builder.writeTag("GuestId", GuestUserInfo.getInstance().guestUserId);
        builder.writeTag("LanguageId", PropertyLanguage.getInstance().getLanguageId(context));
        builder.startTag("AdvertisingInfo").startTag("Advertising");
        builder.writeTag("AdvertisingId", announcement.advertisingId);
        builder.writeTag("AdvertisingName", announcement.advertisingName);
        builder.writeTag("AdAccess", "1");
        builder.endTag("Advertising").endTag("AdvertisingInfo");
        // The call runs off the main thread, and its result is not used.
        Executors.newSingleThreadExecutor().execute(() ->
                Utility.makeCallXML(GlobalSettings.getInstance().icsUrl + AdvertisingInfo.ACCESS_URL, builder.toString()));
    }

    @Override
    protected void loadFragment() {
    }

    @Override
    protected void setIceDescriptions() {
    }
}
