package com.tornelia.icedroidplus.core.activities;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ScaleDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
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
import com.tornelia.icedroidplus.core.adapters.MapLocationsAdapter;
import com.tornelia.icedroidplus.core.domain.DirectionItemInfo;
import com.tornelia.icedroidplus.core.domain.MapDirectionInfo;
import com.tornelia.icedroidplus.core.fragments.MapDirectionsFragment;
import com.tornelia.icedroidplus.core.fragments.MapSearchDialogFragment;
import com.tornelia.icedroidplus.core.fragments.ShareDialogFragment;
import com.tornelia.icedroidplus.core.fragments.WebMapFragment;
import com.tornelia.icedroidplus.core.global.domain.GoogleDirections;
import com.tornelia.icedroidplus.core.global.domain.GoogleDirectionsRouteStep;
import com.tornelia.icedroidplus.core.global.domain.PropertyLanguage;
import com.tornelia.icedroidplus.core.global.domain.ServiceResponse;
import com.tornelia.icedroidplus.core.global.utility.GlobalSettings;
import com.tornelia.icedroidplus.core.global.utility.IceCache;
import com.tornelia.icedroidplus.core.global.utility.IceLogger;
import com.tornelia.icedroidplus.core.global.utility.JSONBuilder;
import com.tornelia.icedroidplus.core.global.utility.Utility;
import com.tornelia.icedroidplus.core.utility.IceDescriptions;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Screen that displays a Google Map with markers for the ICE Locator. Will
 * either display icon markers or a bubble for one of the locations. Tapping on
 * the bubble for a direction item will launch into the MapDirectionsFragment
 * for navigating to the clicked location. Can also query Google to search for a
 * new route.
 */
public class MapIceActivity extends BaseIceActivity implements OnMapReadyCallback {

	public static final String MODE_DRIVING = "driving";
	public static final String MODE_WALKING = "walking";
	public static final String MODE_PUBLIC = "transit";
	public static final String TAG = "MapIceActivity";
	/**
	 * Group 1 is the latitude and group 3 the longitude; groups 2 and 4 only capture the
	 * fractional parts. For example, "(38.5, -120.25)" gives 38.5 and -120.25. Parentheses and
	 * spaces around the comma are optional, but the whole string must match.
	 */
	private static Pattern COORDINATES_PATTERN = Pattern.compile("\\(?([-+]?\\d+(\\.\\d+)?)\\s*,\\s*([-+]?\\d+(\\.\\d+)?)\\)?");
	private static final float INITIAL_ZOOM_LEVEL = 11;
	private TextViewPlus directionsOverview, directionsStartLocation, directionsStartAddress, directionsEndLocation, directionsEndAddress;
	private SupportMapFragment mapFragment;
	private WebMapFragment webMapFragment;
	private String titleText, travelMode = MapIceActivity.MODE_DRIVING, mapApiKey;
	private GoogleMap map;
	private GoogleDirections directions;
	private MapDirectionInfo info;
	private DirectionItemInfo directionItemInfo;
	private LatLng infoCoordinates;
	private RadioButtonPlus bus, driving, walking;
	private ListView directionsList;
	private ImageButton search, close, share;
	private LinearLayout directionsWrapper, directionsHeader;
	private List<MarkerOptions> markers;
	private ListView locationsList;
	private boolean playServicesAvailable, googleMaps = true;
	private ProgressBar railProgress;

	/**
	 * Runs when the device configuration changes, e.g. the screen is rotated.
	 */
	@Override
	public void onConfigurationChanged(final Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The map is requested again so the markers are redrawn after the configuration change.
		this.initMapFragment();
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		// Get the title text
		this.titleText = this.getIntent().getStringExtra("title");
		// This must run before super.onCreate, because the base class builds the UI from the
		// layout, and getViews reads titleText.
		try {
			// Get the Google Map key from the Manifest
			this.mapApiKey = this.getPackageManager().getApplicationInfo(this.getPackageName(), PackageManager.GET_META_DATA).metaData
					.getString("MapsWebApiKey");
		} catch (final PackageManager.NameNotFoundException e) {
			IceLogger.e(TAG, "Failed to load meta-data, NameNotFound: " + e.getMessage());
		} catch (final NullPointerException e) {
			// This is reached when the manifest has no meta-data bundle at all. In both failure
			// cases mapApiKey stays null, and the directions URL then carries "key=null".
			IceLogger.e(TAG, "Failed to load meta-data, NullPointer: " + e.getMessage());
		}

		// Build the UI
		super.onCreate(savedInstanceState, R.layout.map_activity_layout);
	}

	/**
	 * Load up the UI elements and apply theme where necessary.
	 */
	@Override
	@SuppressWarnings("deprecation")
	protected void getViews() {
		this.findViewById(R.id.mapsactivity_header).setBackground(this.mTheme.colorHeaderBgGradient(this.context));
		this.locationsList = (ListView) this.findViewById(R.id.mapsactivity_locationslist);
		this.locationsList.setEnabled(false);

		this.railProgress = (ProgressBar) this.findViewById(R.id.mapsactivity_railprogress);
		this.search = (ImageButton) this.findViewById(R.id.mapsactivity_search);

		// Tablet device has a different layout
		if (Utility.isTabletDevice(this)) {
			this.findViewById(R.id.mapsactivity_back).setBackground(this.mTheme.mapDirectionsBack(this.context));
			this.findViewById(R.id.mapsactivity_directionsheaderbg).setBackground(this.mTheme.colorActiveBgGradient(this.context));
			((ImageView) this.findViewById(R.id.mapsactivity_splitter)).setImageDrawable(this.mTheme.dropShadowVertLight(this.context));
			this.share = (ImageButton) this.findViewById(R.id.mapsactivity_share);
			this.share.setImageDrawable(this.mTheme.browserShareSelector(this.context));

			// Directions layout
			this.directionsStartLocation = (TextViewPlus) this.findViewById(R.id.mapsactivity_directionsstartlocation);
			this.directionsStartAddress = (TextViewPlus) this.findViewById(R.id.mapsactivity_directionsstartaddress);
			this.directionsEndLocation = (TextViewPlus) this.findViewById(R.id.mapsactivity_directionsendlocation);
			this.directionsEndAddress = (TextViewPlus) this.findViewById(R.id.mapsactivity_directionsendaddress);
			this.directionsOverview = (TextViewPlus) this.findViewById(R.id.mapsactivity_directionsoverview);
			this.close = (ImageButton) this.findViewById(R.id.mapsactivity_close);
			this.close.setImageDrawable(this.mTheme.closePressedSelector(this.context));
			this.directionsList = (ListView) this.findViewById(R.id.mapsactivity_directions);
			this.directionsWrapper = (LinearLayout) this.findViewById(R.id.mapsactivity_directionswrapper);
			this.directionsHeader = (LinearLayout) this.findViewById(R.id.mapsactivity_directionsheader);

			// Create the driving radio button selector so we can change the
			// color of the image only when it is selected
			ScaleDrawable scaleImageD = new ScaleDrawable(this.mTheme.directionsDrivingSelector(this.context), Gravity.CENTER, .8f, .5f);
			// A ScaleDrawable draws nothing at level 0, so it needs a non-zero level for the icon
			// to show.
			scaleImageD.setLevel(1);
			final RadioButtonPlus driveButton = (RadioButtonPlus) this.findViewById(R.id.mapsactivity_drive);
			final LayerDrawable imageDrive = new LayerDrawable(new Drawable[] { this.mTheme.buttonLightBgLeftCheckedSelector(this.context),
					scaleImageD });
			driveButton.setBackground(imageDrive);

			// Create the bus radio button selector so we can change the color
			// of the image only when it is selected
			ScaleDrawable scaleImageB = new ScaleDrawable(this.mTheme.directionsBusSelector(this.context), Gravity.CENTER, .8f, .5f);
			scaleImageB.setLevel(1);
			final RadioButtonPlus busButton = (RadioButtonPlus) this.findViewById(R.id.mapsactivity_bus);
			final LayerDrawable imageBus = new LayerDrawable(new Drawable[] { this.mTheme.buttonLightBgCenterCheckedSelector(this.context),
					scaleImageB });
			busButton.setBackground(imageBus);

			// Create the walking radio button selector so we can change the
			// color of the image only when it is selected
			ScaleDrawable scaleImageW = new ScaleDrawable(this.mTheme.directionsWalkingSelector(this.context), Gravity.CENTER, .8f, .5f);
			scaleImageW.setLevel(1);
			final RadioButtonPlus walkButton = (RadioButtonPlus) this.findViewById(R.id.mapsactivity_walk);
			final LayerDrawable imageWalk = new LayerDrawable(new Drawable[] { this.mTheme.buttonLightBgRightCheckedSelector(this.context),
					scaleImageW });
			walkButton.setBackground(imageWalk);
			this.driving = driveButton;
			this.bus = busButton;
			this.walking = walkButton;

			// Check the button based on the current travel mode
			this.driving.setChecked(this.travelMode.equals(MapIceActivity.MODE_DRIVING));
			this.bus.setChecked(this.travelMode.equals(MapIceActivity.MODE_PUBLIC));
			this.walking.setChecked(this.travelMode.equals(MapIceActivity.MODE_WALKING));
		} else {
			((ImageView) this.findViewById(R.id.mapsactivity_splitter)).setImageDrawable(this.mTheme.dropShadowHori(this.context));
			this.directionsWrapper = new LinearLayout(this);
			this.share = new ImageButton(this);
			((TextViewPlus) this.findViewById(R.id.mapsactivity_title)).setText(this.titleText);
		}
	}

	/**
	 * Tablet devices for the header is tappable to load in the ICE location
	 * info. An item in the list of locations is also tappable.
	 */
	@Override
	protected void setListeners() {
		if (Utility.isTabletDevice(this)) {
			// Tapping the directions header reloads the location info
			this.directionsHeader.setOnClickListener(view -> MapIceActivity.this.loadMapInfo());

			// The travel mode is reset to driving before the new destination is stored, so every
			// newly picked location starts with a driving route.
			this.locationsList.setOnItemClickListener((parent, view, pos, id) -> {
				MapIceActivity.this.resetTravelMode();
				MapIceActivity.this.directionItemInfo = (DirectionItemInfo) parent.getItemAtPosition(pos);
				if (MapIceActivity.this.googleMaps) {
					// Build the route using the Google Directions API
					MapIceActivity.this.loadDirections(MapIceActivity.this.directionItemInfo);
				} else {
					// If the coordinates do not match the pattern, mapIntentUri returns null, and
					// the intent has no data to resolve.
					final Intent intent = new Intent(Intent.ACTION_VIEW, MapIceActivity.this.mapIntentUri(MapIceActivity.this.directionItemInfo.coordinatesGCJ02));
					if (intent.resolveActivity(MapIceActivity.this.getPackageManager()) != null) {
						MapIceActivity.this.startActivity(intent);
					}
					// The row choice is cleared because the route opens in another app instead of
					// this screen.
					MapIceActivity.this.locationsList.clearChoices();

				}
			});

			this.close.setOnClickListener(view -> MapIceActivity.this.finish());

			this.share.setOnClickListener(view -> {
				final String content = MapIceActivity.this.createShareContent();
				if (!Utility.isStringNullOrEmpty(content)) {
					final Bundle args = new Bundle();
					args.putString("content", content);
					final ShareDialogFragment dialog = new ShareDialogFragment();
					dialog.setArguments(args);
					dialog.show(MapIceActivity.this.getSupportFragmentManager(), "ShareDialogFragment");
				}
			});

			// Open a dialog to enter origin and destination addresses, then build the route
			this.search.setOnClickListener(v -> {
				if (MapIceActivity.this.info != null) {
					final Bundle args = new Bundle();
					args.putString("defaultAddress", MapIceActivity.this.info.address);
					MapSearchDialogFragment dialog = new MapSearchDialogFragment();
					dialog.setArguments(args);
					dialog.show(getSupportFragmentManager(), "MapSearchDialogFragment");
					dialog.setOnIceDialogDismissListener(() -> {
						final String nameSource = dialog.origin.getText().toString();
						// Spaces become "+" and commas are dropped so the text can go straight
						// into the directions query string. For example, "Main St, Springfield"
						// becomes "Main+St+Springfield".
						final String originAddress = nameSource.replace(" ", "+").replace(",", "");
						final String nameDestionation = dialog.destination.getText().toString();
						final String destAddress = nameDestionation.replace(" ", "+").replace(",", "");
						// dialogClosed is set when the dialog was dismissed without a search, so
						// no route is requested in that case.
						if (!dialog.dialogClosed)
							MapIceActivity.this.loadDirections(nameSource, nameSource, originAddress, nameDestionation,
									nameDestionation, destAddress);
					});
				}
			});
			this.driving.setOnCheckedChangeListener((arg0, checked) -> {
				if (checked) {
					MapIceActivity.this.travelMode = MapIceActivity.MODE_DRIVING;
					MapIceActivity.this.loadDirections(MapIceActivity.this.directionItemInfo);
				}
			});

			this.bus.setOnCheckedChangeListener((arg0, checked) -> {
				if (checked) {
					MapIceActivity.this.travelMode = MapIceActivity.MODE_PUBLIC;
					MapIceActivity.this.loadDirections(MapIceActivity.this.directionItemInfo);
				}
			});

			this.walking.setOnCheckedChangeListener((arg0, checked) -> {
				if (checked) {
					MapIceActivity.this.travelMode = MapIceActivity.MODE_WALKING;
					MapIceActivity.this.loadDirections(MapIceActivity.this.directionItemInfo);
				}
			});
		} else {
			this.locationsList.setOnItemClickListener((parent, view, pos, id) -> {
				final DirectionItemInfo itemInfo = (DirectionItemInfo) parent.getItemAtPosition(pos);
				if (MapIceActivity.this.googleMaps) {
					// Load into the MapDirectionsFragment
					final FragmentTransaction transaction = MapIceActivity.this.getSupportFragmentManager()
							.beginTransaction();

					// The map fragment is detached rather than removed, so the back-stack listener
					// can attach the same instance again.
					transaction.detach(MapIceActivity.this.getSupportFragmentManager()
							.findFragmentById(R.id.mapsactivity_mapfragment));

					final String origin = MapIceActivity.this.buildOriginAddress(false);
					final Bundle args = new Bundle();
					args.putString("titleText", MapIceActivity.this.titleText);
					args.putString("originName", MapIceActivity.this.info.locationName);
					args.putString("originAddress", origin);
					args.putString("originCoordinates", MapIceActivity.this.encodeCoordinates(MapIceActivity.this.infoCoordinates));
					args.putString("destinationName", itemInfo.directionTo);
					args.putString("destinationAddress", itemInfo.directionLocation);
					// The destination coordinates are parsed and re-encoded into the "lat,lng"
					// form. A value that cannot be parsed is passed on as null.
					args.putString("destinationCoordinates", MapIceActivity.this.encodeCoordinates(MapIceActivity.this.parseCoordinates(itemInfo.coordinates)));
					args.putString("mapsKey", MapIceActivity.this.mapApiKey);

					final MapDirectionsFragment mapDirections = new MapDirectionsFragment();
					mapDirections.setArguments(args);
					transaction.replace(R.id.mapsactivity_directionsfragment, mapDirections).addToBackStack(null);
					// commitAllowingStateLoss is used because this can run after the activity
					// state has been saved; such a commit is lost on restore instead of throwing.
					transaction.commitAllowingStateLoss();
					// The listener removes itself once the directions fragment is gone, so it is
					// added again on each navigation.
					MapIceActivity.this.getSupportFragmentManager().addOnBackStackChangedListener(MapIceActivity.this.listener);
				} else {
					final Intent intent = new Intent(Intent.ACTION_VIEW, MapIceActivity.this.mapIntentUri(itemInfo.coordinatesGCJ02));
					if (intent.resolveActivity(MapIceActivity.this.getPackageManager()) != null) {
						MapIceActivity.this.startActivity(intent);
					}
					MapIceActivity.this.locationsList.clearChoices();

				}
			});
			// Unlike the tablet branch, this does not check info for null before reading
			// info.address.
			this.search.setOnClickListener(v -> {
					final Bundle args = new Bundle();
					MapSearchDialogFragment dialog = new MapSearchDialogFragment();
					args.putString("defaultAddress", MapIceActivity.this.info.address);
					dialog.setArguments(args);
					dialog.show(getSupportFragmentManager(), "MapSearchDialogFragment");
					dialog.setOnIceDialogDismissListener(() -> {
						if (!dialog.dialogClosed) {
							final String nameSource = dialog.origin.getText().toString();
							final String nameDestionation = dialog.destination.getText().toString();
							final Bundle args1 = new Bundle();
							args1.putString("titleText", MapIceActivity.this.titleText);
							args1.putString("originName", nameSource);
							args1.putString("originAddress", nameSource);
							args1.putString("destinationName", nameDestionation);
							args1.putString("destinationAddress", nameDestionation);
							args1.putString("mapsKey", MapIceActivity.this.mapApiKey);

							final MapDirectionsFragment mapDirections = new MapDirectionsFragment();
							mapDirections.setArguments(args1);
							// Load into the MapDirectionsFragment
							final FragmentTransaction transaction = MapIceActivity.this.getSupportFragmentManager().beginTransaction();
							transaction.detach(MapIceActivity.this.getSupportFragmentManager()
									.findFragmentById(R.id.mapsactivity_mapfragment));
							transaction.replace(R.id.mapsactivity_directionsfragment, mapDirections).addToBackStack(null);
							transaction.commitAllowingStateLoss();
							MapIceActivity.this.getSupportFragmentManager().addOnBackStackChangedListener(MapIceActivity.this.listener);
						}
					});
				});
		}
	}

	/**
	 * Check that we have the play services still, otherwise prompt to download.
	 * If we do not have any information, then load it in from the WS.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		int playServicesAvail = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);
		this.playServicesAvailable = playServicesAvail == ConnectionResult.SUCCESS;
		// A null info means the web service data has not loaded yet, so the load reports any Play
		// Services problem itself. Otherwise the check is repeated on every resume.
		if (this.info == null) {
			this.loadMapInfo();
		} else {
			if (!this.playServicesAvailable && this.googleMaps) {
				IceLogger.e(TAG, "Play Service not available on device");
				GoogleApiAvailability.getInstance().showErrorDialogFragment(MapIceActivity.this, playServicesAvail, 0);
			}
		}
	}

	/**
	 * Removes the listener on the phone when the activity is destroyed.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (!Utility.isTabletDevice(this)) {
			this.getSupportFragmentManager().removeOnBackStackChangedListener(this.listener);
		}
	}

	/**
	 * Listener that runs when the back button is tapped on the directions page.
	 * Need to reattach the map fragment and display markers again.
	 */
	private FragmentManager.OnBackStackChangedListener listener = new FragmentManager.OnBackStackChangedListener() {
		@Override
		public void onBackStackChanged() {
			// This runs only when the directions fragment has been popped. It restores the map,
			// the list and the markers, then removes this listener.
			if (MapIceActivity.this.getSupportFragmentManager().findFragmentById(R.id.mapsactivity_directionsfragment) == null) {
				final FragmentTransaction trans = MapIceActivity.this.getSupportFragmentManager()
						.beginTransaction();

				trans.attach(MapIceActivity.this.getSupportFragmentManager().findFragmentById(R.id.mapsactivity_mapfragment));
				trans.commitAllowingStateLoss();
				MapIceActivity.this.locationsList.setAdapter(new MapLocationsAdapter(MapIceActivity.this,
						MapIceActivity.this.info.directionItems));
				MapIceActivity.this.initializeMap();

				MapIceActivity.this.getSupportFragmentManager().removeOnBackStackChangedListener(MapIceActivity.this.listener);
			}
		}
	};

	/**
	 * When the map is ready, keep a reference to it and build and draw the
	 * markers through {@link #initializeMap()}.
	 */
	@Override
	public void onMapReady(final GoogleMap googleMap) {
		this.map = googleMap;
		this.initializeMap();
	}

	/**
	 * Load info in from the web service, sending the language id in the JSON
	 * request. Then the response is a {@link MapDirectionInfo}. Also builds up
	 * the map UI page.
	 */
	private void loadMapInfo() {
		this.locationsList.setVisibility(View.GONE);
		this.directionsWrapper.setVisibility(View.GONE);
		this.railProgress.setVisibility(View.VISIBLE);
		final String url = GlobalSettings.getInstance().icsUrl + "WSGuestService.asmx/getMapDirectionInfo";
		// The POST runs off the UI thread. info and googleMaps are written here, and every view
		// change is posted back to the UI thread.
		new Thread(() -> {
			final JSONBuilder json = new JSONBuilder();
			json.addField("languageId", PropertyLanguage.getInstance().getLanguageId(MapIceActivity.this.context));
			final ServiceResponse serviceResponse = Utility.post(url, json.toString());
			// On a failed response nothing else happens, so the progress bar stays visible and the
			// list stays hidden.
			if (serviceResponse.success()) {
				MapIceActivity.this.info = MapDirectionInfo.parseJson(serviceResponse.mResponse);
				// Locations optimized for China skip Google Maps: WebMapFragment draws the map,
				// and list taps open a geo intent.
				MapIceActivity.this.googleMaps = !MapIceActivity.this.info.optimizeForChina;
				MapIceActivity.this.runOnUiThread(() -> {
					MapIceActivity.this.locationsList.setAdapter(new MapLocationsAdapter(MapIceActivity.this, MapIceActivity.this.info.directionItems));
					MapIceActivity.this.railProgress.setVisibility(View.GONE);
					MapIceActivity.this.locationsList.setVisibility(View.VISIBLE);
					MapIceActivity.this.share.setVisibility(View.GONE);
					if (MapIceActivity.this.googleMaps) {
						if (!MapIceActivity.this.playServicesAvailable) {
							IceLogger.e(TAG, "Play Service not available on device");
							GoogleApiAvailability.getInstance().showErrorDialogFragment(MapIceActivity.this,
									GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(MapIceActivity.this), 0);
						}
						// A map fragment is created only once, so later reloads reuse the existing
						// one.
						if (MapIceActivity.this.mapFragment == null) {
							final GoogleMapOptions options = new GoogleMapOptions();
							options.rotateGesturesEnabled(true);
							options.zoomControlsEnabled(false);
							MapIceActivity.this.mapFragment = SupportMapFragment.newInstance(options);
							final FragmentTransaction transaction = MapIceActivity.this.getSupportFragmentManager().beginTransaction();
							transaction.replace(R.id.mapsactivity_mapfragment, MapIceActivity.this.mapFragment);
							transaction.commitAllowingStateLoss();

						}
					} else if (MapIceActivity.this.webMapFragment == null) {
						MapIceActivity.this.webMapFragment = new WebMapFragment();
						MapIceActivity.this.webMapFragment.setMapData(MapIceActivity.this.info);
						final FragmentTransaction transaction = MapIceActivity.this.getSupportFragmentManager().beginTransaction();
						transaction.replace(R.id.mapsactivity_mapfragment, MapIceActivity.this.webMapFragment);
						transaction.commitAllowingStateLoss();
					}
					// The fragment commit above is asynchronous. getMapAsync still returns the map
					// through onMapReady once the fragment is ready.
					MapIceActivity.this.initMapFragment();
				});
			}
		}).start();
	}

	/**
	 * Simplified method for looking up coordinates in case the location data is missing, will pull the users default locale
	 * @param address address to look up
	 * @return LatLng if address is valid
	 */
	private LatLng lookupCoordinates(final String address) {
		try {
			Locale currentLocale = GlobalSettings.getInstance().getLocale();
			if (currentLocale == null) {
				currentLocale = Locale.getDefault();
			}
			// Geocoder blocks on network I/O, so this is called only from the background task in
			// initializeMap.
			final Geocoder geo = new Geocoder(MapIceActivity.this, currentLocale);
			// Only the best match is requested. An empty or null result falls through to return
			// null.
			final List<Address> locations = geo.getFromLocationName(address, 1);
			if ((locations != null) && (locations.size() > 0)) {
				final double lat = locations.get(0).getLatitude();
				final double lng = locations.get(0).getLongitude();
				return new LatLng(lat, lng);
			}
		} catch (final IOException e) {
			IceLogger.e(TAG, "Failure", e);
		}
		return null;
	}

	/**
	 * Parses the coordinates for a destination item, will return null if it cannot be parsed
	 * @param coordinates string containing coordinates in "lat,lng" format, optionally in parentheses
	 * @return LatLng if coordinates are found
	 */
	private LatLng parseCoordinates(final String coordinates) {
		try {
			if (!Utility.isStringNullOrEmpty(coordinates)) {
				final Matcher matcher = MapIceActivity.COORDINATES_PATTERN.matcher(coordinates);
				// matches() requires the whole string to fit the pattern, so text around the
				// numbers makes the result null.
				if (matcher.matches()) {
					final double lat = Double.parseDouble(matcher.group(1));
					final double lng = Double.parseDouble(matcher.group(3));
					return new LatLng(lat, lng);
				}
			}
		} catch (final Exception e) {
			IceLogger.e(TAG, "Failure", e);
		}
		return null;
	}
	
	/**
	 * Builds a geo URI from a coordinates string, will return null if it cannot be parsed
	 * @param coordinates string containing coordinates in "lat,lng" format, optionally in parentheses
	 * @return geo URI if coordinates are found
	 */
	private Uri mapIntentUri(final String coordinates) {
		if (!Utility.isStringNullOrEmpty(coordinates)) {
			final Matcher matcher = MapIceActivity.COORDINATES_PATTERN.matcher(coordinates);
			if (matcher.matches()) {
				// For example, "(38.5, -120.25)" becomes "geo:38.5,-120.25". Parentheses and
				// spaces are dropped, and the original number text is kept.
				return Uri.parse("geo:" + matcher.group(1) + "," + matcher.group(3));
			}
		}
		return null;
	}

	/**
	 * Called once the map is finished loading, executing in another thread creates
	 * {@link MarkerOptions} for the main location as well as all the destination items.
	 * Displays a marker for the main location (geocoding its address if the coordinates
	 * are missing), then will iterate through all the destination items:
	 * 		- Parses the coordinates of each item. Builds a list of items to remove from
	 * 			the locations list if they are missing. This helps make sure we are only
	 * 			displaying valid locations on the map.
	 */
	private void initializeMap() {
		// Without Play Services nothing is drawn, including for the web map.
		if (!this.playServicesAvailable) {
			IceLogger.e(TAG, "Play Service not available on device");
			GoogleApiAvailability.getInstance().showErrorDialogFragment(MapIceActivity.this,
					GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(MapIceActivity.this), 0);
			return;
		}
		if (this.mapFragment != null || this.webMapFragment != null) {
			if (this.googleMaps) {
				this.search.setVisibility(View.VISIBLE);
			}
			new AsyncTask<Object, Object, Object>() {
				ArrayList<DirectionItemInfo> toRemove = new ArrayList<>();

				@Override
				protected Object doInBackground(final Object... arg0) {
					if (!MapIceActivity.this.googleMaps) {
						//not google maps, WebMapFragment is already drawing
						IceLogger.d(TAG, "Load Bing image");
					} else if (MapIceActivity.this.markers == null || MapIceActivity.this.markers.size() == 0) {
						// The capacity is one more than the item count to leave room for the main
						// location marker.
						MapIceActivity.this.markers = new ArrayList<MarkerOptions>(MapIceActivity.this.info.directionItems.size() + 1);
						LatLng coordinates = MapIceActivity.this.parseCoordinates(MapIceActivity.this.info.coordinates);
						if (coordinates == null) {
							//use geocoder to lookup coordinates
							IceLogger.w(TAG, "Missing coordinates, doing geocoder lookup for " + MapIceActivity.this.info.locationName);
							coordinates = lookupCoordinates(MapIceActivity.this.info.getFullAddress());
						}
						// This may stay null if neither parsing nor geocoding gives a position.
						// Routes then fall back to the text address.
						MapIceActivity.this.infoCoordinates = coordinates;
						if (coordinates != null) {
							final MarkerOptions lokation = new MarkerOptions();
						    lokation.draggable(false);
						    lokation.position(coordinates);
						    lokation.title(MapIceActivity.this.info.locationName);
						    lokation.snippet(MapIceActivity.this.info.address);
						    lokation.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN));
						    // The main location, when found, is always the first marker, so the
						    // camera centers on it in drawMarkers. It is green to tell it apart
						    // from the destinations.
						    MapIceActivity.this.markers.add(lokation);
						}
						IceLogger.d(TAG,"directions count: "+ MapIceActivity.this.info.directionItems.size() );
						for (final DirectionItemInfo location : MapIceActivity.this.info.directionItems) {
							IceLogger.d(TAG,"For item: " + location.directionLocation + " at "+ info.coordinates);

							coordinates = MapIceActivity.this.parseCoordinates(location.coordinates);
							if (coordinates == null) {
								IceLogger.e(TAG, "Missing coordinates, have to remove: " + location.directionTo);
								this.toRemove.add(location);
								continue;
							}
							final MarkerOptions markerOption = new MarkerOptions();
						    markerOption.draggable(false);
						    markerOption.position(coordinates);
						    markerOption.title(location.directionTo);
						    markerOption.snippet(location.directionLocation);
						    MapIceActivity.this.markers.add(markerOption);
						}
						// Items are removed after the loop, because removing them inside the
						// for-each would throw ConcurrentModificationException.
						if (!this.toRemove.isEmpty()) {
							MapIceActivity.this.info.directionItems.removeAll(this.toRemove);
						}
					}
					return null;
				}

				@Override
				protected void onPostExecute(final Object result) {
					MapIceActivity.this.drawMarkers();
					// The list adapter is rebuilt only when items were dropped, so the list rows
					// match the markers.
					if (!this.toRemove.isEmpty()) {
						MapIceActivity.this.locationsList.setAdapter(new MapLocationsAdapter(MapIceActivity.this,
								MapIceActivity.this.info.directionItems));
						MapIceActivity.this.locationsList.invalidate();
					}
				}
			}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	/**
	 * Updates the map with the earlier loaded markers once the map fragment is ready to go. First
	 * we want to clear the map of any previous markers. Then load the markers back on with the
	 * animation. If we are on the tablet we have different functionality than a phone so need to
	 * also handle clicking on the bubble for the marker. Only do these methods if there are any
	 * markers.
	 */
	private void drawMarkers() {
		// The web map draws its own content, so only the list needs enabling.
		if (!googleMaps) {
			locationsList.setEnabled(true);
			return;
		}
		// A null map means onMapReady has not run yet; it calls initializeMap again when the map
		// arrives.
		if (map == null) {
			return;
		}
		map.clear();
		for (final MarkerOptions mark : markers) {
			map.addMarker(mark);
		}
		try {
			if (markers.size() > 0) {
				if (Utility.isTabletDevice(this)) {
					map.animateCamera(CameraUpdateFactory.newLatLngZoom(markers.get(0).getPosition(), MapIceActivity.INITIAL_ZOOM_LEVEL));
					// Bubbles are matched by title and snippet. The main location marker is
					// excluded, so tapping it builds no route.
					map.setOnInfoWindowClickListener(marker -> {
						if (!MapIceActivity.this.info.locationName.equals(marker.getTitle())
								&& !MapIceActivity.this.info.address.equals(marker.getSnippet())) {
							// The item is found by title and snippet, so two items with the same
							// pair resolve to the same entry.
							MapIceActivity.this.directionItemInfo = MapIceActivity.this.info.findDirectionItemInfoFromMarker(marker.getTitle(), marker.getSnippet());
							// Tapping on a marker bubble - build the directions
							MapIceActivity.this.loadDirections(MapIceActivity.this.directionItemInfo);
						}
					});
				} else {
					map.animateCamera(CameraUpdateFactory.newLatLngZoom(markers.get(0).getPosition(), MapIceActivity.INITIAL_ZOOM_LEVEL));

					map.setOnInfoWindowClickListener(marker -> {
						if (!MapIceActivity.this.info.locationName.equals(marker.getTitle())
								&& !MapIceActivity.this.info.address.equals(marker.getSnippet())) {
							MapIceActivity.this.directionItemInfo = MapIceActivity.this.info.findDirectionItemInfoFromMarker(marker.getTitle(), marker.getSnippet());
							// Load into the MapDirectionsFragment
							final FragmentTransaction transaction = MapIceActivity.this.getSupportFragmentManager().beginTransaction();
							transaction.detach(MapIceActivity.this.getSupportFragmentManager()
									.findFragmentById(R.id.mapsactivity_mapfragment));
							final Bundle args = new Bundle();
							args.putString("titleText", MapIceActivity.this.titleText);
							args.putString("originName", MapIceActivity.this.info.locationName);
							args.putString("originAddress", MapIceActivity.this.buildOriginAddress(false));
							args.putString("originCoordinates", MapIceActivity.this.encodeCoordinates(MapIceActivity.this.infoCoordinates));
							args.putString("destinationName", MapIceActivity.this.directionItemInfo.directionTo);
							args.putString("destinationAddress", MapIceActivity.this.directionItemInfo.directionLocation);
							args.putString("destinationCoordinates", MapIceActivity.this.encodeCoordinates(MapIceActivity.this.parseCoordinates(MapIceActivity.this.directionItemInfo.coordinates)));
							args.putString("mapsKey", MapIceActivity.this.mapApiKey);

							final MapDirectionsFragment mapDirections = new MapDirectionsFragment();
							mapDirections.setArguments(args);

							transaction.replace(R.id.mapsactivity_directionsfragment, mapDirections).addToBackStack(null);
							transaction.commitAllowingStateLoss();
							MapIceActivity.this.getSupportFragmentManager().addOnBackStackChangedListener(MapIceActivity.this.listener);
						}
					});
				}
			}
		} catch (final Exception ex) {
			IceLogger.e("Map", "Failure", ex);
		}
		// The list is enabled only after markers are drawn, so a tap cannot reach a half-built
		// screen. getViews disables it at first.
		locationsList.setEnabled(true);
	}

	/**
	 * Requests the Google map from the map fragment; once it is ready the markers are
	 * built and drawn. Without Google Maps only the locations list is enabled.
	 */
	private void initMapFragment() {
		if (googleMaps) {
			// If googleMaps is true, this assumes loadMapInfo has already created mapFragment.
			mapFragment.getMapAsync(this);
		} else {
			locationsList.setEnabled(true);
		}
	}

	/**
	 * Encodes coordinates to a comma separated string.
	 * @param coordinates LatLng coordinates
	 * @return string representing coordinates or null if not provided
	 */
	private String encodeCoordinates(final LatLng coordinates) {
		if (coordinates == null) {
			return null;
		}
		return coordinates.latitude + "," + coordinates.longitude;
	}

	/**
	 * Build the directions to the desired location. Will hit up the Google Maps
	 * WS to determine the route to the destination. Passes
	 * user/destinationItem/traveMode information.
	 */
	private void loadDirections(final DirectionItemInfo destinationItem) {
		if (destinationItem == null) {
			IceLogger.w(TAG, "Trying to build route without destination", new IllegalArgumentException());
		} else {
			// Prefer coordinates, fall back to the address text
			final String originCoords = this.encodeCoordinates(this.infoCoordinates);
			// Coordinates are preferred, and the address text is the fallback. The text is turned
			// into a "+"-joined form fit for the query string.
			final String origin = originCoords != null ? originCoords : this.buildOriginAddress(true);
			final String destCoords = this.encodeCoordinates(this.parseCoordinates(destinationItem.coordinates));
			final String end = destCoords != null ? destCoords : destinationItem.directionLocation.replace(" ", "+").replace(",", "");
			this.loadDirections(info.locationName, info.getFullAddress(), origin, 
					destinationItem.directionTo, destinationItem.directionLocation, end);
		}
	}
	
	private void loadDirections(final String nameSource, final String sourceAddress, final String originAddress,
								final String nameDestination, final String destinationAddress, final String destAddress) {
		// Visibility is recorded before the views are hidden, so a failed request can restore
		// whichever panel was showing.
		final boolean locationsVisible = this.locationsList.getVisibility() == View.VISIBLE;
		final boolean directionsVisible = this.directionsWrapper.getVisibility() == View.VISIBLE;
		this.locationsList.setVisibility(View.GONE);
		this.directionsWrapper.setVisibility(View.GONE);
		this.railProgress.setVisibility(View.VISIBLE);

		// The distance unit defaults to metric when nothing is cached.
		final boolean isMetric = IceCache.get(this.context, "distanceUnit", true);
		final String unit = isMetric ? "metric" : "imperial";
		final String url = "https://maps.googleapis.com/maps/api/directions/json?key=" + this.mapApiKey + "&origin=" + originAddress
				+ "&destination=" + destAddress + "&sensor=false&units=" + unit + "&mode=" + this.travelMode;

		new AsyncTask<Object, Object, Boolean>() {
			@Override
			protected Boolean doInBackground(final Object... arg0) {
				// The request and the parse run on the thread pool. directions is written here and
				// read in onPostExecute on the UI thread.
				final ServiceResponse response = Utility.post(url, null, true);
				if (response.success()) {
					MapIceActivity.this.directions = GoogleDirections.parseJson(response.mResponse);
					return !(MapIceActivity.this.directions == null || MapIceActivity.this.directions.routes == null
							|| MapIceActivity.this.directions.routes.isEmpty());
				}
				return false;
			}

			@Override
			protected void onPostExecute(final Boolean result) {
				if (result) {
					// doInBackground already returns false for null or empty routes, so this
					// branch is never taken when result is true.
					if (MapIceActivity.this.directions.routes == null || MapIceActivity.this.directions.routes.size() <= 0) {

						MapIceActivity.this.railProgress.setVisibility(View.GONE);
						// Reset the list of directions if we have been here before
						if (locationsVisible) {
							MapIceActivity.this.locationsList.setVisibility(View.VISIBLE);
							MapIceActivity.this.locationsList.clearChoices();
							MapIceActivity.this.locationsList.requestLayout();
						} else if (directionsVisible) {
							MapIceActivity.this.directionsWrapper.setVisibility(View.VISIBLE);
							MapIceActivity.this.driving.setChecked(true);
						}
						MapIceActivity.this.travelMode = MapIceActivity.MODE_DRIVING;
					} else {
						// The destination is overwritten with the app's own name so the end marker
						// and the share text show that name, not the Google address.
						MapIceActivity.this.directions.routes.get(0).destination = nameDestination;
						MapIceActivity.this.directionsStartLocation.setText(nameSource);
						MapIceActivity.this.directionsStartAddress.setText(MapIceActivity.this.directions.routes.get(0).startAddress);
						MapIceActivity.this.directionsEndLocation.setText(nameDestination);
						MapIceActivity.this.directionsEndAddress.setText(MapIceActivity.this.directions.routes.get(0).endAddress);
						MapIceActivity.this.directionsOverview.setText(MapIceActivity.this.directions.routes.get(0).distance + " - "
								+ MapIceActivity.this.directions.routes.get(0).duration);
						MapIceActivity.this.directionsList.setAdapter(new MapDirectionsAdapter(MapIceActivity.this,
								MapIceActivity.this.directions.routes.get(0).steps));

						MapIceActivity.this.railProgress.setVisibility(View.GONE);
						MapIceActivity.this.directionsWrapper.setVisibility(View.VISIBLE);
						MapIceActivity.this.share.setVisibility(View.VISIBLE);
						MapIceActivity.this.drawRoute(nameSource, sourceAddress);
					}

				} else {
					// Unable to create route
					MapIceActivity.this.railProgress.setVisibility(View.GONE);
					// Reset the list of directions if we have been here before
					if (locationsVisible) {
						MapIceActivity.this.locationsList.setVisibility(View.VISIBLE);
						MapIceActivity.this.locationsList.clearChoices();
						MapIceActivity.this.locationsList.requestLayout();
					} else if (directionsVisible) {
						MapIceActivity.this.directionsWrapper.setVisibility(View.VISIBLE);
						MapIceActivity.this.driving.setChecked(true);
					}
					// A failed request always falls back to driving mode.
					MapIceActivity.this.travelMode = MapIceActivity.MODE_DRIVING;
					MapIceActivity.this.showMessageDialog(IceDescriptions.get("directions", "noDirectionsErrorText"));
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Draws the polylines for the route and reframes the map for the route
	 * items. Iterates through all the polyline points and divides by 1E5 as
	 * required by Google.
	 */
	private void drawRoute(final String sourceName, final String sourceAddress) {
		// Clearing the map removes the location markers as well, so only the start and end of the
		// route remain.
		this.map.clear();
		final List<MarkerOptions> mMarkers = new ArrayList<>();
        MarkerOptions sourcelocation = new MarkerOptions();
        sourcelocation.draggable(false);
        sourcelocation.position(new LatLng(this.directions.routes.get(0).startLat, this.directions.routes.get(0).startLng));
        sourcelocation.title(sourceName);
        sourcelocation.snippet(sourceAddress);
        sourcelocation.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN));
        mMarkers.add(sourcelocation);
        this.map.addMarker(sourcelocation);
		// END the source location and marker
		MarkerOptions endLocations = new MarkerOptions();
		endLocations.draggable(false);
		endLocations.position(new LatLng(this.directions.routes.get(0).endLat, this.directions.routes.get(0).endLng));
		endLocations.title(this.directions.routes.get(0).destination);
		endLocations.snippet(this.directions.routes.get(0).endAddress);
		mMarkers.add(endLocations);
		this.map.addMarker(endLocations);
		LatLngBounds.Builder builder = new LatLngBounds.Builder();
		for (MarkerOptions mark : mMarkers) {
			builder.include(mark.getPosition());
		}
		LatLngBounds bounds = builder.build();
		final View mapView = this.findViewById(R.id.mapsactivity_mapfragment);
		// The padding is 5% of the smaller map side. For example, a 1000x600 px view gives
		// round(600 * 0.05) = 30 px. newLatLngBounds needs the view to be laid out, and the
		// catch-free call here relies on that.
		this.map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, Math.round(Math.min(mapView.getHeight(), mapView.getWidth()) * 0.05f)));

		// Build the polylines to represent the route on the map
		final PolylineOptions polyLine = new PolylineOptions();
		for (final GoogleDirectionsRouteStep step : this.directions.routes.get(0).steps) {
			final List<LatLng> pointsDecoded = this.decodePolyline(step.polyline);
			for (final LatLng point : pointsDecoded) {
				polyLine.add(point);
			}
		}
		polyLine.width(10);
		// The color is ARGB: alpha 0x7F is about half transparent over pure blue.
		polyLine.color(0x7F0000FF);
		this.map.addPolyline(polyLine);
	}

	/**
	 * Decodes the polylines representing the path on the map.
	 * 
	 * @param encoded string to decode
	 * @return list of points returned as a List count of LatLng
	 */
	private List<LatLng> decodePolyline(final String encoded) {
		final List<LatLng> poly = new ArrayList<>();
		int index = 0, len = encoded.length();
		int lat = 0, lng = 0;

		while (index < len) {
			try {
				int b, shift = 0, result = 0;
				do {
					// Each character, minus 63, carries 5 data bits. Bit 0x20 means another chunk
					// follows. The chunks are joined lowest first.
					b = encoded.charAt(index++) - 63;
					result |= (b & 0x1f) << shift;
					shift += 5;
				} while (b >= 0x20);
				// The sign is stored in the lowest bit. For example, result 4 gives +2, and result
				// 3 gives ~1 = -2.
				final int dlat = ((result & 1) != 0 ? ~(result >> 1) : result >> 1);
				// Values are deltas from the previous point, so lat and lng build up across the
				// whole string.
				lat += dlat;

				shift = 0;
				result = 0;
				do {
					b = encoded.charAt(index++) - 63;
					result |= (b & 0x1f) << shift;
					shift += 5;
				} while (b >= 0x20);
				final int dlng = ((result & 1) != 0 ? ~(result >> 1) : result >> 1);
				lng += dlng;

				// The values are stored in 1e-5 degree units. For example, 3850000 becomes 38.5.
				poly.add(new LatLng(lat / 100000.0, lng / 100000.0));
			} catch (final Exception e) {
				IceLogger.e(TAG, "Failure", e);
				break;
			}
		}

		return poly;
	}

	/**
	 * Will determine the origin address for the route, using the address from
	 * the location, city and zip. Will ensure that there are no double spaces
	 * present, then returns based on the isUri flag. If is URI then we have to
	 * remove an URL specific types and replace with special character.
	 *
	 * @param isUri If is encoding the URI then work differently 
	 * @return returns properly formatted address
	 */
	private String buildOriginAddress(final boolean isUri) {
		// Without loaded info there is no origin, and an empty string is returned.
		if (this.info == null) {
			return "";
		}
		String origin = this.info.address;
		if (!Utility.isStringNullOrEmpty(this.info.city)) {
			origin += ", " + this.info.city;
		}
		if (!Utility.isStringNullOrEmpty(this.info.zip)) {
			origin += ", " + this.info.zip;
		}
		// For a URI, spaces are collapsed and commas and spaces become "+". For example, "1 Main
		// St, Springfield, 12345" becomes "1+Main+St+Springfield+12345".
		return isUri ? origin.trim().replaceAll(" +", " ").replace(", ", "+").replace(" ,", "+").replace(",", "+").replace(" ", "+") : origin;
	}

	/**
	 * Sets the travel mode back to default and the check list to driving only.
	 */
	private void resetTravelMode() {
		this.travelMode = MapIceActivity.MODE_DRIVING;
		this.driving.setChecked(true);
		this.bus.setChecked(false);
		this.walking.setChecked(false);
	}

	/**
	 * Build the share content with the directions to the location.
	 *
	 * @return Share content - contains location, address, distance/time and
	 * link/instructions
	 */
	private String createShareContent() {
		String output = "";
		// This assumes directions is already set; share is only visible after a route loaded.
		if (this.directions.routes != null && this.directions.routes.size() > 0) {
			String textDirections = "<b>" + this.directions.routes.get(0).destination + "</b>";
			textDirections += "<br>";
			textDirections += this.directions.routes.get(0).endAddress;
			textDirections += "<br>";
			textDirections += this.directions.routes.get(0).distance + " - " + this.directions.routes.get(0).duration;
			textDirections += "<br>";
			textDirections += "<br>";
			textDirections += "<table cellspacing=0 cellpadding=5>";
			// Heading
			textDirections += "<tr>";
			textDirections += "<th align=left>Instruction</th>";
			textDirections += "<th align=left>Distance</th>";
			textDirections += "<th align=left>Time</th>";
			textDirections += "</tr>";
			for (int i = 0; i < this.directions.routes.get(0).steps.size(); i++) {
				textDirections += "<tr>";
				// Instruction
				textDirections += "<td>";
				textDirections += (i + 1) + ". " + this.directions.routes.get(0).steps.get(i).instructions;
				textDirections += "</td>";
				// Distance
				textDirections += "<td>";
				textDirections += this.directions.routes.get(0).steps.get(i).distance;
				textDirections += "</td>";
				// Time
				textDirections += "<td>";
				textDirections += this.directions.routes.get(0).steps.get(i).duration;
				textDirections += "</td>";

				textDirections += "</tr>";
			}
			textDirections += "</table>";
			textDirections += "<br>";
			// Link
			textDirections += "<a href=https://maps.google.com/maps?saddr=" + this.directions.routes.get(0).startAddress.replace(" ", "+").replace(",", "")
					+ "&daddr="
					+ this.directions.routes.get(0).endAddress.replace(" ", "+").replace(",", "") + ">Show on Google Maps</a>";
			textDirections += "<br>";

			output = textDirections + "<br>";
		}
		return output;
	}

	@Override
	protected void setIceDescriptions() {
	}
}
