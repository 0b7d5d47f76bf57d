/*
 * Shows a list of floor plans fetched from the daily-event service and displays the image of the
 * selected plan. loadFragment binds the views and sets up one of two click paths, then starts
 * loadFloorPlans, whose background step fills floorPlanData and whose UI step attaches the
 * adapter. On a tablet the image opens in the embedded WebView, and the first row is clicked
 * automatically once loading finishes. On a phone a tap pushes a FloorPlansDetailFragment carrying
 * that row's image URL, with a back-stack entry.
 */
package com.tornelia.icedroidplus.core.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.tornelia.icedroidplus.core.R;
import com.tornelia.icedroidplus.core.adapters.FloorPlansAdapter;
import com.tornelia.icedroidplus.core.domain.FloorPlanInfo;
import com.tornelia.icedroidplus.core.global.domain.PropertyLanguage;
import com.tornelia.icedroidplus.core.global.domain.ServiceResponse;
import com.tornelia.icedroidplus.core.global.utility.GlobalSettings;
import com.tornelia.icedroidplus.core.global.utility.JSONBuilder;
import com.tornelia.icedroidplus.core.global.utility.Utility;
import com.tornelia.icedroidplus.core.utility.IceDescriptions;

import java.util.List;

public class FloorPlansFragment extends BaseIceFragment {

	public static final String TAG = "FloorPlansFragment";
	
	private Context context;
	
	private ListView floorPlans;
	/**
	 * Filled by the background task and read by the adapter and both click listeners; once it is
	 * non-empty, later loads skip the network call.
	 */
	private List<FloorPlanInfo> floorPlanData;

	private ProgressBar filterProgress;
	
	private TextView title;
	
	// --- Tablet Specific ---
	
	private WebView image;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Stored here because the background task and the adapter both need a Context.
		context = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, R.layout.floor_plans_fragment_layout);
	}

	@Override
	protected void loadFragment() {
		floorPlans = (ListView) view.findViewById(R.id.floorplansfragment_floorplans);
		filterProgress = (ProgressBar) view.findViewById(R.id.dailyevents_filterprogress);
		
		if(Utility.isTabletDevice(getActivity())) {
			image = (WebView) view.findViewById(R.id.floorplansfragment_image);
			// Pinch zoom stays on while the on-screen zoom buttons are hidden; initial scale 1
			// with overview mode and a wide viewport opens the page zoomed out to fit the image to
			// the view.
			image.getSettings().setBuiltInZoomControls(true);
			image.getSettings().setDisplayZoomControls(false);
			image.setInitialScale(1);
			image.getSettings().setLoadWithOverviewMode(true);
			image.getSettings().setUseWideViewPort(true);
			
			floorPlans.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					
					// Guards the automatic first-row click made after loading, which fires even
					// when the parsed list came back empty.
					if(floorPlanData != null && floorPlanData.size() > 0) {
						image.loadUrl(floorPlanData.get(position).image);
					}
				}
			});
		} else {
			
			View header = view.findViewById(R.id.floorplansfragment_header);
			
			header.setBackground(mTheme.colorHeaderBgGradient(context));
			
			title = (TextView) view.findViewById(R.id.floorplansfragment_title);
			
			floorPlans.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View itemView,
						int position, long id) {
					
					Bundle args = new Bundle();
					args.putString("image", floorPlanData.get(position).image);
					
					FloorPlansDetailFragment floorPlanDetailFragment = new FloorPlansDetailFragment();
					floorPlanDetailFragment.setArguments(args);
					
					FragmentManager fm = getParentFragmentManager();
					FragmentTransaction ft = fm.beginTransaction();
					// Replaces whatever the detail container holds, and the named back-stack entry
					// lets the back key return to the list.
					ft.replace(R.id.floorplansfragment_detailfragment, floorPlanDetailFragment)
					.addToBackStack("FloorPlansDetailFragment");
					ft.commit();
				}
			});
		}
		
		loadFloorPlans();
	}

	@Override
	protected void setIceDescriptions() {
		// title is only assigned in the phone branch of loadFragment, so on a tablet it stays null
		// and must not be touched.
		if(!Utility.isTabletDevice(getActivity())) {
			title.setText(IceDescriptions.get("dailyevents", "floorPlansLabel"));
		}
	}
	
	private void loadFloorPlans() {
		new AsyncTask<Object,Object,Boolean>() {

			@Override
			protected void onPreExecute() {
				filterProgress.setVisibility(View.VISIBLE);
			}
			
			@Override
			protected Boolean doInBackground(Object... params) {
				// Data from an earlier run counts as success, so the adapter is rebuilt without a
				// new request.
				if(floorPlanData != null && floorPlanData.size() != 0) {
					return true;
				}
								
				JSONBuilder params_ = new JSONBuilder();
				params_.addField("languageId", PropertyLanguage.getInstance().getLanguageId(context));
				params_.addField("device", GlobalSettings.getInstance().deviceId);
				
				ServiceResponse response = Utility.post(
						GlobalSettings.getInstance().icsUrl+"WSDailyEvent.asmx/getFloorPlanInfos", 
						params_.toString());
				
				// On failure floorPlanData keeps its previous value and false leaves the list
				// unchanged; the spinner is hidden either way.
				if (response.success()) {
					floorPlanData = FloorPlanInfo.parseJsonList(response.mResponse);
				} else {
					return false;
				}
				
				return true;
			}
			
			@Override
			protected void onPostExecute(Boolean result) {
				if(result) {
					floorPlans.setAdapter(new FloorPlansAdapter(context, floorPlanData));
					if(Utility.isTabletDevice(getActivity())) {
						// Simulates a tap on row 0 so the tablet WebView shows the first plan at
						// once; the tablet listener never reads the null view.
						floorPlans.performItemClick(null, 0, 0);
					}
				}
				
				filterProgress.setVisibility(View.GONE);
				
			}
			
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
}
