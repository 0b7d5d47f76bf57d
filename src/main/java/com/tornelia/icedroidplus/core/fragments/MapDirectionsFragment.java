/*
 * Shows directions between two places: a map with start and end markers and the route line, plus a
 * list of the steps of the route. Arguments read in onCreate give the two places, the title and
 * the API key. loadFragment wires the controls and requests the map, and onMapReady starts the
 * first request. loadDirections queries the Google Directions web service off the main thread. On
 * success it fills the summary views, the step list and the map from the first route. Choosing a
 * travel mode or a new search reruns the request. The stored result is also the source for the
 * HTML that the share button sends.
 */
package com.tornelia.icedroidplus.core.fragments;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ScaleDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.tornelia.android.widget.RadioButtonPlus;
import com.tornelia.android.widget.TextViewPlus;
import com.tornelia.icedroidplus.core.R;
import com.tornelia.icedroidplus.core.adapters.MapDirectionsAdapter;
import com.tornelia.icedroidplus.core.global.domain.GoogleDirections;
import com.tornelia.icedroidplus.core.global.domain.GoogleDirectionsRouteStep;
import com.tornelia.icedroidplus.core.global.domain.ServiceResponse;
import com.tornelia.icedroidplus.core.global.utility.IceCache;
import com.tornelia.icedroidplus.core.global.utility.IceLogger;
import com.tornelia.icedroidplus.core.global.utility.Utility;
import com.tornelia.icedroidplus.core.utility.IceDescriptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own map callback, so the map is only available after the asynchronous getMapAsync
 * call completes.
 */
public class MapDirectionsFragment extends BaseIceFragment implements OnMapReadyCallback
{
	public static final String TAG = "MapDirectionsFragment";
	
	/**
	 * Stays null until onMapReady runs, which is why drawRoute checks it before touching the map.
	 */
	private GoogleMap map;
	/**
	 * Holds the last successful response; only routes.get(0) is ever displayed, drawn or shared.
	 */
	private GoogleDirections directions;
	/**
	 * Becomes true after the first route is shown. On a later failure the screen stays open and
	 * falls back to driving; before that, a failure closes the screen.
	 */
	private boolean directionsLoaded;

	private RadioButtonPlus mapToggle;
	private RadioButtonPlus directionsToggle;
	private RadioButtonPlus driving;

	private TextViewPlus directionsStartLocation;
	private TextViewPlus directionsStartAddress;
	private TextViewPlus directionsEndLocation;
	private TextViewPlus directionsEndAddress;
	private TextViewPlus directionsOverview;
	private ListView directionsList;
	private LinearLayout directionsWrapper;
	private ImageButton share; 

	/**
	 * Sent as the mode parameter; the listeners below only ever set "driving", "transit" or
	 * "walking".
	 */
	private String travelMode = "driving";
	private String originName;
	private String originAddress;
	/**
	 * When non-null, the coordinate strings are sent instead of the addresses; a search clears
	 * both so the typed addresses are used.
	 */
	private String originCoordinates;
	private String destinationName;
	private String destinationAddress;
	private String destinationCoordinates;
	private String titleText;
	private String mapsApiKey;
	
	/**************************************************	
	 * OVERRIDES
	 **************************************************/
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Without arguments every place field stays null, and the address-based loadDirections()
		// would then fail on replace.
		if ( getArguments() != null )
		{
			originName = getArguments().getString("originName");
			originAddress = getArguments().getString("originAddress");
			originCoordinates = getArguments().getString("originCoordinates");
			destinationName =  getArguments().getString("destinationName");
			destinationAddress = getArguments().getString("destinationAddress");
			destinationCoordinates = getArguments().getString("destinationCoordinates");
			titleText = getArguments().getString("titleText");
			mapsApiKey = getArguments().getString("mapsKey");
			// Logs only whether a key was supplied, never the key itself.
			IceLogger.d(TAG, "API Key: " + (Utility.isStringNullOrEmpty(mapsApiKey) ? "missing" : "set"));
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
	{
		// Leaves inflation of the directions layout to the base class and returns the inherited
		// view field.
		super.onCreateView(inflater, container, R.layout.map_directions_layout);
		return view;
	}

	@Override
	public void loadFragment()
	{
		// apply color theme		
		view.findViewById(R.id.mapsdirectionsfragment_header).setBackground(mTheme.colorHeaderBgGradient(context));

		((TextViewPlus)view.findViewById(R.id.mapsdirectionsfragment_title)).setText(titleText);

		// The share button is made visible only after a route has loaded (see onPostExecute).
		share = (ImageButton) view.findViewById(R.id.mapsdirectionsfragment_share);
		share.setImageDrawable(mTheme.browserShareSelector(context));
		share.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				Bundle args = new Bundle();
				String content = createShareContent();
				
				// createShareContent returns an empty string when there is no route, in which case
				// no dialog is shown.
				if( !Utility.isStringNullOrEmpty(content) )
				{
					args.putString("content", content);
					ShareDialogFragment shareDialog = new ShareDialogFragment();
					shareDialog.setArguments(args);
					shareDialog.show(getParentFragmentManager(), "ShareDialogFragment");
				}
			}
		});
		
		ImageButton search = (ImageButton) view.findViewById(R.id.mapsdirectionsfragment_search);
		search.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				Bundle args = new Bundle();
				args.putString("defaultAddress", originAddress);
				final MapSearchDialogFragment dialog = new MapSearchDialogFragment();
				dialog.setArguments(args);
				dialog.show(getParentFragmentManager(), "MapSearchDialogFragment");
				// Replaces both endpoints with the typed text only when the dialog's dialogClosed
				// flag is false. Coordinates are cleared so that later travel-mode reloads also
				// use these addresses.
				dialog.setOnIceDialogDismissListener(() -> {
						if( !dialog.dialogClosed )
						{
							originAddress = dialog.origin.getText().toString();
							originName = originAddress;
							originCoordinates = null;
							destinationAddress = dialog.destination.getText().toString();
							destinationName = destinationAddress;
							destinationCoordinates = null;
							
							// Commas are stripped and the rest is percent-encoded here, whereas
							// the no-argument loadDirections replaces spaces with '+' instead.
							loadDirections(
									Uri.encode(originAddress.replace(",", "")), 
									Uri.encode(destinationAddress.replace(",", "")));
						}
				});
			}
		});
		
		// toggle buttons
		mapToggle = (RadioButtonPlus) view.findViewById(R.id.mapsdirectionsfragment_maptoggle);
		mapToggle.setTextColor(mTheme.buttonTextCheckedSelectorToActive(context));
		// Checked before the listener is attached, so this initial state does not trigger
		// drawRoute.
		mapToggle.setChecked(true);
		mapToggle.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton button, boolean checked) {
				if (checked) {
					// Switching back to the map hides the step list and redraws the current route.
					directionsWrapper.setVisibility(LinearLayout.GONE);
					drawRoute();
				}
			}
		});

		directionsToggle = (RadioButtonPlus) view.findViewById(R.id.mapsdirectionsfragment_directionstoggle);
		directionsToggle.setTextColor(mTheme.buttonTextCheckedSelectorToActive(context));
		directionsToggle.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton button, boolean checked) {
				if (checked)
					directionsWrapper.setVisibility(LinearLayout.VISIBLE);
			}
		});
		
		// travel mode buttons
		ScaleDrawable scaled = new ScaleDrawable(mTheme.directionsDrivingSelector(context), Gravity.CENTER, 0.8f, 0.5f);
		// A ScaleDrawable draws nothing at level 0. At level 1 the icon is drawn shrunk by almost
		// the full 0.8 width and 0.5 height fractions, so it stays small inside the button
		// background it is layered over.
		scaled.setLevel(1);
		LayerDrawable drivingLayers = new LayerDrawable(new Drawable[] { mTheme.buttonLightBgLeftCheckedSelector(context), scaled });
		driving = (RadioButtonPlus) view.findViewById(R.id.mapsactivity_drive);
		driving.setBackground(drivingLayers);
		
		scaled = new ScaleDrawable(mTheme.directionsBusSelector(context), Gravity.CENTER, 0.8f, 0.5f);
		scaled.setLevel(1);
		LayerDrawable busLayers = new LayerDrawable(new Drawable[] { mTheme.buttonLightBgCenterCheckedSelector(context), scaled });
		RadioButtonPlus bus = (RadioButtonPlus) view.findViewById(R.id.mapsactivity_bus);
		bus.setBackground(busLayers);
		
		scaled = new ScaleDrawable(mTheme.directionsWalkingSelector(context), Gravity.CENTER, 0.8f, 0.5f);
		scaled.setLevel(1);
		LayerDrawable walkingLayers = new LayerDrawable(new Drawable[] { mTheme.buttonLightBgRightCheckedSelector(context), scaled });
		RadioButtonPlus walk = (RadioButtonPlus) view.findViewById(R.id.mapsactivity_walk);
		walk.setBackground(walkingLayers);

		// Initial checks are set before the listeners exist, so restoring the mode here does not
		// start a request.
		driving.setChecked(travelMode.equals("driving"));
		bus.setChecked(travelMode.equals("transit"));
		walk.setChecked(travelMode.equals("walking"));

		// Each mode button stores its mode and reloads with the current endpoints. Only a change
		// to checked reacts, so unchecking the previous button does nothing.
		driving.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton button, boolean checked) {
				if (checked) {
					travelMode = "driving";
					loadDirections();
				}
			}
		});

		bus.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton button, boolean checked) {
				if (checked) {
					travelMode = "transit";
					loadDirections();
				}
			}
		});

		walk.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton button, boolean checked) {
				if (checked) {
					travelMode = "walking";
					loadDirections();
				}
			}
		});

		// directions overview
		ImageView startIcon = (ImageView)view.findViewById(R.id.mapsdirectionsfragment_directionsstarticon);
		ImageView endIcon = (ImageView)view.findViewById(R.id.mapsdirectionsfragment_directionsendicon);

		directionsStartLocation = (TextViewPlus)view.findViewById(R.id.mapsdirectionsfragment_directionsstartlocation);
		directionsStartAddress = (TextViewPlus)view.findViewById(R.id.mapsdirectionsfragment_directionsstartaddress);
		directionsEndLocation = (TextViewPlus)view.findViewById(R.id.mapsdirectionsfragment_directionsendlocation);
		directionsEndAddress = (TextViewPlus)view.findViewById(R.id.mapsdirectionsfragment_directionsendaddress);
		directionsOverview = (TextViewPlus)view.findViewById(R.id.mapsdirectionsfragment_directionsoverview);
		directionsList = (ListView)view.findViewById(R.id.mapsdirectionsfragment_directions);
		directionsWrapper = (LinearLayout)view.findViewById(R.id.mapsdirectionsfragment_directionswrapper);		
		
		LinearLayout directionsHeader = (LinearLayout)view.findViewById(R.id.mapsdirectionsfragment_directionsheader);
		directionsHeader.setBackground(mTheme.colorActiveBgGradient(context));
		
		// set up map
		GoogleMapOptions mapOpts = new GoogleMapOptions();
		mapOpts.rotateGesturesEnabled(true);
		mapOpts.zoomControlsEnabled(false);
		
		// The map is hosted as a child fragment in the layout slot. getMapAsync later calls
		// onMapReady, which starts the first directions request.
		SupportMapFragment mapFragment = SupportMapFragment.newInstance(mapOpts);
		FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
		fragmentTransaction.replace( R.id.mapsdirectionsfragment_mapfragment, mapFragment );
		fragmentTransaction.commit();
		mapFragment.getMapAsync(this);
	}

	@Override
	public void onMapReady(GoogleMap gMap)
	{
		// Directions are requested only once the map exists, so the first drawRoute after a
		// successful load has a map to draw on.
		map = gMap;
		
		// load directions
		loadDirections();
	}

	/**************************************************	
	 * PRIVATE
	 **************************************************/

	@Override
	protected void setIceDescriptions()
	{
		// Only the two toggle labels come from the description table; the other texts are set
		// elsewhere.
		mapToggle.setText(IceDescriptions.get("maps", "mapsLabel"));
		directionsToggle.setText(IceDescriptions.get("maps", "directionsLabel"));
	}
	
	private void loadDirections()
	{
		// A stored coordinate string wins; otherwise the address is made URL-friendly. For
		// example, "12 Main St, Springfield" becomes "12+Main+St+Springfield".
		String from = (originCoordinates == null ? originAddress.replace(" ", "+").replace(",", "") : originCoordinates);
		String to = (destinationCoordinates == null ? destinationAddress.replace(" ", "+").replace(",", "") : destinationCoordinates);
		loadDirections(from, to);
	}

	private void loadDirections( String from, String to)
	{
		// A true cached distanceUnit setting, or its default of true, requests metric units; false
		// requests imperial.
		String distanceUnits = IceCache.get(context, "distanceUnit", true) ? "metric" : "imperial";
		// Parameters are concatenated as given, so callers must already have encoded from and to.
		final String url = "https://maps.googleapis.com/maps/api/directions/json?" +
		"key=" + mapsApiKey + "&origin=" + from + "&destination=" + to + "&sensor=false&units=" + distanceUnits + "&mode=" + travelMode;

		// keep the API key out of the log
		IceLogger.d(TAG, "Directions URL = " + (Utility.isStringNullOrEmpty(mapsApiKey) ? url : url.replace(mapsApiKey, "<key>")));

		// Runs on the thread-pool executor so this request is not queued behind other AsyncTasks
		// on the default serial executor.
		new AsyncTask<Object, Object, Boolean>()
		{
			// Written on the background thread and read only in onPostExecute, after
			// doInBackground has finished.
			private GoogleDirections loaded;

			@Override
			protected Boolean doInBackground( Object... voids )
			{
				ServiceResponse response = Utility.post(url, null, true);
				if( response.success() )
				{
					loaded = GoogleDirections.parseJson(response.mResponse);
					// Success means a parsed response with at least one route; a failed post or
					// unparsable body yields false.
					return (loaded != null && loaded.routes != null && !loaded.routes.isEmpty() ? true : false);
				}

				return false;
			}

			@Override
			protected void onPostExecute( final Boolean success )
			{
				// If the fragment is no longer attached to an activity, the result is dropped
				// without touching any views.
				if (getActivity() == null)
					return;

				if ( success )
				{
					// The first route's destination is then overwritten with the caller's place
					// name, so the end marker title and the shared HTML show that name rather than
					// the service's value.
					directions = loaded;
					// display route
					if (directions.routes != null && directions.routes.size() > 0)
					{
						// display driving directions:
						directions.routes.get(0).destination = destinationName;
						directionsStartLocation.setText(originName);
						directionsStartAddress.setText(directions.routes.get(0).startAddress);
						directionsEndLocation.setText(destinationName);
						directionsEndAddress.setText(directions.routes.get(0).endAddress);
						directionsOverview.setText(directions.routes.get(0).distance + " - " + directions.routes.get(0).duration);
						// The step list is rebuilt from scratch for each successful load.
						directionsList.setAdapter(new MapDirectionsAdapter(getActivity(), directions.routes.get(0).steps));
						share.setVisibility(View.VISIBLE);
						
						drawRoute();
						
						// Set only after the first full display, so later failures take the
						// fall-back-to-driving branch.
						directionsLoaded = true;
					}
					else
					{
						// If a route was shown before, fall back to driving; otherwise leave the
						// screen by popping the back stack.
						if( directionsLoaded )
						{
							// If driving was not already checked, setChecked fires its listener,
							// which sets driving and requests directions again. If it was already
							// checked, nothing reloads and the old route stays on screen.
							driving.setChecked(true);
							travelMode = "driving";
						}
						else
							getParentFragmentManager().popBackStackImmediate();
					}
				}
				else
				{
					// A failed request shows an error first, then recovers the same way as an
					// empty result.
					showErrorDialog(IceDescriptions.get("directions", "noDirectionsErrorText"));
					if( directionsLoaded )
					{
						driving.setChecked(true);
						travelMode = "driving";
					}
					else
						getParentFragmentManager().popBackStackImmediate();
				}
			}
			
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	private void drawRoute()
	{
		IceLogger.d(TAG, "DrawRoute in progress");
		
		// Reached, for example, when the map toggle is pressed before the map is ready; nothing is
		// drawn.
		if (map == null)
		{
			IceLogger.e(TAG, "Error getting map");
			return;
		}

		// Removes the previous markers and line so a new mode or search does not stack routes on
		// top of each other.
		map.clear();
		
		List<MarkerOptions> points = new ArrayList<MarkerOptions>();
		MarkerOptions startPoint = new MarkerOptions();
		startPoint.draggable(false);
		startPoint.position(new LatLng(directions.routes.get(0).startLat, directions.routes.get(0).startLng));
		startPoint.title(originName);
		startPoint.snippet(originAddress);
		startPoint.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN));
		
		points.add(startPoint);
		map.addMarker(startPoint);

		MarkerOptions endPoint = new MarkerOptions();
		endPoint.draggable(false);
		endPoint.position(new LatLng(directions.routes.get(0).endLat, directions.routes.get(0).endLng));
		endPoint.title(directions.routes.get(0).destination);
		endPoint.snippet(directions.routes.get(0).endAddress);

		points.add(endPoint);
		map.addMarker(endPoint);
		
		// Bounds cover just the start and end markers; 75 is the pixel padding kept between them
		// and the map edge.
		LatLngBounds.Builder b = new LatLngBounds.Builder();
		for(MarkerOptions m : points)
			b.include(m.getPosition());
		LatLngBounds bounds = b.build();
		map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 75));

		// Decoded points of every step are appended in step order into a single polyline, so the
		// route is drawn as one line.
		PolylineOptions polyline = new PolylineOptions();
		for (GoogleDirectionsRouteStep step : directions.routes.get(0).steps)
		{
			IceLogger.d(TAG, "polyline: " + step.polyline);
			List<LatLng> directionPoint = decodePolyline(step.polyline);

			for (LatLng latLng : directionPoint)
			{
				polyline.add(latLng);
			}
		}
		polyline.width(10);
		polyline.color(0x7F0000FF);
		
		map.addPolyline(polyline);

		IceLogger.d(TAG, "DrawRoute is done");
	}
	
	private List<LatLng> decodePolyline(String routePolyline)
	{
		List<LatLng> poly = new ArrayList<LatLng>();
		// lat and lng accumulate across points because each encoded pair is a delta from the
		// previous point.
		int index = 0, len = routePolyline.length();
		int lat = 0, lng = 0;

		while (index < len)
		{
			try
			{
				int b, shift = 0, result = 0;
				do
				{
					// Each character minus 63 carries 5 value bits, lowest chunk first. A chunk of
					// 0x20 or more means another chunk follows.
					b = routePolyline.charAt(index++) - 63;
					result |= (b & 0x1f) << shift;
					shift += 5;

				}
				while (b >= 0x20);
				// The lowest bit is the sign. For example, result 3 gives ~(1) = -2, while result
				// 4 gives 2.
				int dlat = ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));
				lat += dlat;

				shift = 0;
				result = 0;
				do
				{
					b = routePolyline.charAt(index++) - 63;
					result |= (b & 0x1f) << shift;
					shift += 5;
				}
				while (b >= 0x20);
				int dlng = ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));
				lng += dlng;

				// Values are stored in units of 1E5 degrees, so an accumulated lat of 2 becomes
				// 0.00002.
				LatLng p = new LatLng((((double) lat / 1E5)), (((double) lng / 1E5)));
				poly.add(p);
			}
			catch (Exception e)
			{
				// A truncated string makes charAt throw. Decoding stops and the points decoded so
				// far are still returned.
				IceLogger.e(TAG, "Parsing failure", e);
				break;
			}
		}

		IceLogger.d(TAG, "returning " + poly.size() + " points");
		
		return poly;
	}
	
	private String createShareContent()
	{
    	// Stays empty when there is no route, which the share click treats as nothing to share.
    	String shareText = "";

		if (directions.routes != null && directions.routes.size() > 0)
		{
			// The header uses the overwritten destination name, then the end address and the
			// distance and duration summary.
			String htmlDirections = "<b>" + directions.routes.get(0).destination + "</b>" + "<br>" +
			directions.routes.get(0).endAddress + "<br>" +
			directions.routes.get(0).distance + " - " + directions.routes.get(0).duration + "<br>" + 
			"<br>";
			
			htmlDirections += "<table cellspacing=0 cellpadding=5>" + 
								"<tr>" + 
								"<th align=left>Instruction</th>" +
								"<th align=left>Distance</th>" +
								"<th align=left>Time</th>"
								+ "</tr>";

			// One table row per step, numbered from 1, with the step's instruction, distance and
			// duration.
			for (int i = 0; i < directions.routes.get(0).steps.size(); i++)
			{
				htmlDirections += "<tr>";
				htmlDirections += "<td>"
						+ (i + 1) + ". " 
						+ directions.routes.get(0).steps.get(i).instructions
						+ "</td>";
				htmlDirections += "<td>"
						+ directions.routes.get(0).steps.get(i).distance
						+ "</td>";
				htmlDirections += "<td>"
						+ directions.routes.get(0).steps.get(i).duration
						+ "</td>";
				htmlDirections += "</tr>";
			}
			// The link repeats the start and end addresses with spaces turned into '+' and commas
			// removed, the same way loadDirections prepares addresses.
			htmlDirections += "</table>" 
							+ "<br>" 
							+ "<a href=http://maps.google.com/maps?saddr=" 
							+ directions.routes.get(0).startAddress.replace(" ", "+").replace(",", "") 
							+ "&daddr=" 
							+ directions.routes.get(0).endAddress.replace(" ", "+").replace(",", "") 
							+ ">Show on Google Maps</a><br><br>";			
			// render directions:
			shareText = htmlDirections;			
		}
		
		return shareText;
	}	
}
