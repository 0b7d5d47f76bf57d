/*
 * Displays a floor plan by loading the URL from the image argument into a WebView. The WebView is
 * set up for pinch zoom without on-screen zoom buttons and starts zoomed out.
 */
package com.tornelia.icedroidplus.core.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.tornelia.icedroidplus.core.R;

public class FloorPlansDetailFragment extends BaseIceFragment {
    public static final String TAG = "FloorPlansDetailFragment";

    // Arguments
    private String imageUrl;

    public FloorPlansDetailFragment() {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(getArguments() != null) {
            imageUrl = getArguments().getString("image");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, R.layout.floor_plans_detail_fragment_layout);
    }

    @Override
    protected void loadFragment() {
        WebView image = (WebView) view.findViewById(R.id.floorplansdetailfragment_image);
        image.getSettings().setBuiltInZoomControls(true);
        image.getSettings().setDisplayZoomControls(false);
        // An initial scale of 1 percent, together with overview mode and a wide viewport, opens
        // the image zoomed out to fit the width of the view instead of at full size.
        image.setInitialScale(1);
        image.getSettings().setLoadWithOverviewMode(true);
        image.getSettings().setUseWideViewPort(true);
        image.loadUrl(imageUrl);
    }

    @Override
    protected void setIceDescriptions() {
    }
}
