/*
 * Shows the current guest's order history as a list and opens a detail pane for a tapped entry.
 * loadFragment wires the header buttons and list, then starts loadReqeusts, which fetches and
 * parses the history on a worker thread and hands the adapter and visibility changes back to the
 * UI thread. The requests field is shared between the worker that fills it and the item click
 * handler that reads from it. Tapping an entry calls setRequestDetail, which replaces the detail
 * container with a RequestDetailFragment carrying that entry.
 */
package com.tornelia.icedroidplus.core.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.tornelia.icedroidplus.core.R;
import com.tornelia.icedroidplus.core.activities.DashboardIceActivity;
import com.tornelia.icedroidplus.core.adapters.RequestsAdapter;
import com.tornelia.icedroidplus.core.domain.RequestInfo;
import com.tornelia.icedroidplus.core.global.domain.ServiceResponse;
import com.tornelia.icedroidplus.core.global.utility.GlobalSettings;
import com.tornelia.icedroidplus.core.global.utility.JSONBuilder;
import com.tornelia.icedroidplus.core.global.utility.Utility;
import com.tornelia.icedroidplus.core.utility.IceDescriptions;

import java.util.List;

public class RequestFragment extends BaseIceFragment{

    public static final String TAG = "RequestFragment";

    private TextView title;
    private ProgressBar progress;

    //Left side
    private ListView requestList;

    // for phone
    private ProgressBar profileProgress ;

    /**
     * Replaced wholesale on each successful load; the list adapter is built from the same
     * instance, so positions from item clicks index into it directly.
     */
    private List<RequestInfo> requests;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The result of the base call is not returned; the inherited view field is returned
        // instead.
        super.onCreateView(inflater, container, R.layout.requests_fragment_layout);
        return view;
    }

    @Override
    public void loadFragment() {
        // Get Framework
        title = (TextView) view.findViewById(R.id.requestsfragment_title);

        //Left side
        requestList = (ListView) view.findViewById(R.id.requestsfragment_requests);
        requestList.setSelector(mTheme.profileListItemSelector(context));
        // Rows only exist after the adapter is set from requests, so the clicked position is
        // always within the list the adapter was built from.
        requestList.setOnItemClickListener((adapterView, view, i, l) -> setRequestDetail(requests.get(i)));
        progress = (ProgressBar) view.findViewById(R.id.requestsfragment_progress);

        //Right side
        if (Utility.isTabletDevice(getActivity())) {
            // Header
            ImageButton close = (ImageButton) view.findViewById(R.id.requestsfragment_close);
            close.setImageDrawable(mTheme.closeSelector(context));
            // Inside the dashboard activity the close button is hidden, and elsewhere it is shown.
            if(getActivity() instanceof DashboardIceActivity) {
                close.setVisibility(View.GONE);
            } else {
                close.setVisibility(View.VISIBLE);
            }
            close.setOnClickListener(this::onCloseClick);

        } else {
            // Looked up in the hosting activity's views, not in this fragment's layout, and hidden
            // again when a load finishes on non-tablet devices.
            profileProgress = (ProgressBar) getActivity().findViewById(R.id.ProfileFragmentLayout_Progress);
            //Header
            ImageButton back = (ImageButton) view.findViewById(R.id.requestsfragment_back);
            back.setImageDrawable(mTheme.browserBackSelector(context));
            back.setOnClickListener(v -> {
                // Back removes only this fragment through the parent manager rather than popping a
                // back stack entry.
                FragmentTransaction transaction = getParentFragmentManager().beginTransaction();
                transaction.remove(RequestFragment.this);
                transaction.commit();
            });
        }
        ImageButton refresh = (ImageButton) view.findViewById(R.id.requestsfragment_refresh);
        refresh.setImageDrawable(mTheme.browserRefreshSelectorInverse(context));
        refresh.setOnClickListener(v -> {
            // Hiding the list and showing the spinner before reloading gives the user feedback;
            // the load's final UI step reverses both.
            requestList.setVisibility(View.GONE);
            progress.setVisibility(View.VISIBLE);
            loadReqeusts();
        } );

        loadReqeusts();
    }

    protected void setIceDescriptions() {
        title.setText(IceDescriptions.get("profile", "requestsLabel"));
    }

    private void loadReqeusts() {
        // The network post runs on a separate thread because Android does not allow network calls
        // on the main thread.
        Runnable task = () -> {

            JSONBuilder params = new JSONBuilder();
            params.addField("guestId", user.guestUserId);

            ServiceResponse response = Utility.post(GlobalSettings.getInstance().icsUrl
                    + "WSMyAccount.asmx/GetMyAccountOrderHistory", params.toString());

            // On failure, requests and the adapter keep their previous values, so a failed refresh
            // leaves the old list in place.
            if (response.success()) {
                requests = RequestInfo.parseJson(response.mResponse);
                safeRunOnUiThread(() -> requestList.setAdapter(new RequestsAdapter(getActivity(), requests)));
            }

            // Runs whether or not the request succeeded, so the spinners never stay visible after
            // a load attempt.
            safeRunOnUiThread(() -> {
                if(!Utility.isTabletDevice(getActivity())){
                    profileProgress.setVisibility(View.GONE);
                }
                progress.setVisibility(View.GONE);
                requestList.setVisibility(View.VISIBLE);
            });

        };

        new Thread(task).start();
    }

    private void setRequestDetail(RequestInfo request) {
        FragmentTransaction transaction = getParentFragmentManager().beginTransaction();
        Bundle params = new Bundle();
        // The entry reaches the detail fragment as a Parcelable under "selectedRequest", which
        // that fragment reads from its arguments.
        params.putParcelable("selectedRequest", request);
        RequestDetailFragment newFragment = new RequestDetailFragment();
        newFragment.setArguments(params);
        // Replacing by container id means only one detail fragment is shown at a time; each tap
        // swaps it.
        transaction.replace(R.id.requestsfragment_details, newFragment, "RequestDetailFragment");
        transaction.commit();
    }

}
