/*
 * Hosts a two-tab screen that shows either daily events or floor plans in one fragment container,
 * switched by two toggle buttons. getViews builds both fragments once, passing the intent's
 * "title" and "cardImage" extras to the events fragment, commits the events fragment and checks
 * its toggle. The listeners then replace the container's content with the fragment whose toggle
 * becomes checked, after popping a named back stack entry left by the other tab. The toggle labels
 * come from descriptions.
 */
package com.tornelia.icedroidplus.core.activities;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.tornelia.android.widget.RadioButtonPlus;
import com.tornelia.icedroidplus.core.R;
import com.tornelia.icedroidplus.core.fragments.DailyEventsFragment;
import com.tornelia.icedroidplus.core.fragments.FloorPlansFragment;
import com.tornelia.icedroidplus.core.utility.IceDescriptions;

public class DailyEventsIceActivity extends BaseIceActivity
{
    public final static String TAG = "DailyEventsIceActivity";

    private RadioButtonPlus eventsToggle, floorPlansToggle;

    /**
     * Created once in getViews and reused on every tab switch, so each replace puts back the same
     * instance with its arguments.
     */
    DailyEventsFragment dailyEventsFragment;
    FloorPlansFragment floorPlansFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState, R.layout.daily_events_activity_layout);
    }

    @Override
    protected void getViews()
    {
        Bundle args = new Bundle();
        args.putString("title", getIntent().getStringExtra("title"));
        args.putString("cardImage", getIntent().getStringExtra("cardImage"));

        dailyEventsFragment = new DailyEventsFragment();
        dailyEventsFragment.setArguments(args);

        floorPlansFragment = new FloorPlansFragment();

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.dailyeventsactivity_fragment, dailyEventsFragment);
        fragmentTransaction.commit();

        eventsToggle = findViewById(R.id.dailyeventsactivity_eventstoggle);
        eventsToggle.setTextColor(mTheme.buttonTextCheckedSelectorToActive(context));
        // Marks events as the starting tab, matching the fragment committed above.
        eventsToggle.setChecked(true);

        floorPlansToggle = findViewById(R.id.dailyeventsactivity_floorplanstoggle);
        floorPlansToggle.setTextColor(mTheme.buttonTextCheckedSelectorToActive(context));
    }

    @Override
    protected void setListeners()
    {
        eventsToggle.setOnCheckedChangeListener((compoundButton, isChecked) ->
                                                {
                                                    // Only a toggle becoming checked triggers a switch;
                                                    // the unchecked callback does nothing.
                                                    if (isChecked)
                                                    {
                                                        // Pops the back stack entry named
                                                        // "FloorPlansDetailFragment" and every entry above
                                                        // it before switching. If no entry has that name,
                                                        // nothing is popped.
                                                        getSupportFragmentManager().popBackStackImmediate("FloorPlansDetailFragment", FragmentManager.POP_BACK_STACK_INCLUSIVE);

                                                        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                                                        fragmentTransaction.replace(R.id.dailyeventsactivity_fragment, dailyEventsFragment);
                                                        fragmentTransaction.commit();
                                                    }
                                                });
        floorPlansToggle.setOnCheckedChangeListener((compoundButton, isChecked) ->
                                                    {
                                                        if (isChecked)
                                                        {
                                                            // Same as the events tab, but it clears entries up
                                                            // to "DailyEventsFilterFragment" before showing
                                                            // floor plans.
                                                            getSupportFragmentManager().popBackStackImmediate("DailyEventsFilterFragment", FragmentManager.POP_BACK_STACK_INCLUSIVE);

                                                            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                                                            fragmentTransaction.replace(R.id.dailyeventsactivity_fragment, floorPlansFragment);
                                                            fragmentTransaction.commit();
                                                        }
                                                    });
    }

    @Override
    protected void setIceDescriptions()
    {
        // Both labels come from the "dailyevents" description group.
        eventsToggle.setText(IceDescriptions.get("dailyevents", "eventsLabel"));
        floorPlansToggle.setText(IceDescriptions.get("dailyevents", "floorPlansLabel"));
    }
}
