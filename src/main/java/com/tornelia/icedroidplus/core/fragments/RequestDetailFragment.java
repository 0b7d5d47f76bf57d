/*
 * Shows one request passed in the "selectedRequest" parcelable argument: its type as the title,
 * its localized status, its due date and time, and its description. The back button removes this
 * fragment from its parent fragment manager.
 */
package com.tornelia.icedroidplus.core.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.tornelia.icedroidplus.core.R;
import com.tornelia.icedroidplus.core.domain.RequestInfo;
import com.tornelia.icedroidplus.core.global.utility.IceCalendarManager;

public class RequestDetailFragment extends BaseIceFragment {
    public static final String TAG = "RequestDetailFragment";

    private RequestInfo selectedRequest;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            selectedRequest = getArguments().getParcelable("selectedRequest");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, R.layout.requests_detail_fragment_layout);
        return view;
    }

    @Override
    public void loadFragment() {
        ImageButton back = view.findViewById(R.id.requestsdetailfragment_back);
        back.setImageDrawable(mTheme.browserBackSelector(context));
        // The back button removes this fragment directly in a new transaction rather than popping
        // a back stack entry.
        back.setOnClickListener(view -> {
            FragmentTransaction transaction = getParentFragmentManager().beginTransaction();
            transaction.remove(this);
            transaction.commit();
        });

        TextView title = view.findViewById(R.id.requestsdetailfragment_title);
        title.setText(selectedRequest.type);

        TextView status = view.findViewById(R.id.requestsdetailfragment_status);
        status.setText(selectedRequest.getLocalizedStatus(context));

        // The date uses the fixed pattern "MM.dd.yy" and the time uses the locale's format; the
        // two are joined with a space.
        String serviceDate = IceCalendarManager.printDateWithLocale(selectedRequest.dueDate, "MM.dd.yy");
        String serviceTime = IceCalendarManager.printTimeWithLocale(context, selectedRequest.dueTime);

        TextView date = view.findViewById(R.id.requestsdetailfragment_date);
        date.setText(serviceDate + " " + serviceTime);

        TextView content = view.findViewById(R.id.requestsdetailfragment_content);
        content.setText(selectedRequest.description);
    }

    @Override
    protected void setIceDescriptions() {
    }
}
