/*
 * Shows floor plans on a full screen under a themed header with a close button and a title.
 * getViews places a new FloorPlansFragment in the container, and setIceDescriptions sets the title
 * from the same "floorPlansLabel" description that the daily events tab uses.
 */
package com.tornelia.icedroidplus.core.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.tornelia.icedroidplus.core.R;
import com.tornelia.icedroidplus.core.fragments.FloorPlansFragment;
import com.tornelia.icedroidplus.core.utility.IceDescriptions;

public class FloorPlansIceActivity extends BaseIceActivity
{
    public final static String TAG = "FloorPlansIceActivity";

    private TextView title;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState, R.layout.floor_plans_activity_layout);
    }

    @Override
    protected void getViews()
    {
        View header = findViewById(R.id.floorplansactivity_header);
        header.setBackground(mTheme.colorHeaderBgGradient(context));

        ImageButton close = findViewById(R.id.floorplansactivity_close);
        close.setImageDrawable(mTheme.closePressedSelector(context));
        // The close handler is set here, which leaves setListeners with nothing to wire.
        close.setOnClickListener(v -> finish());

        title = findViewById(R.id.floorplansactivity_title);

        FloorPlansFragment floorPlansFragment = new FloorPlansFragment();

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // replace leaves only this fragment in the container.
        fragmentTransaction.replace(R.id.floorplansactivity_fragment, floorPlansFragment);
        fragmentTransaction.commit();
    }

    @Override
    protected void setListeners()
    {

    }

    @Override
    protected void setIceDescriptions()
    {
        title.setText(IceDescriptions.get("dailyevents", "floorPlansLabel"));
    }
}
