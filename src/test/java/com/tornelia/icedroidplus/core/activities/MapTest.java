/*
 * Checks the map screen reached from the main menu. The places screen and the directions fragment
 * each hold a SupportMapFragment, whose map the tests read for markers and polylines, while route
 * texts and search results are found as text in views or dialogs. mapIn waits until a map fragment
 * with the given id exists anywhere in the fragment tree, then asks it for its map and waits for
 * the callback. The China case replaces the map with a web view whose loaded URL carries the
 * pinned places, and sends a tapped place to whatever app answers a geo intent.
 */
package com.tornelia.icedroidplus.core.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.gson.JsonObject;
import com.tornelia.icedroidplus.core.R;
import com.tornelia.icedroidplus.core.fragments.MapDirectionsFragment;
import com.tornelia.icedroidplus.core.fragments.MapSearchDialogFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** On a phone, the map marks the hotel and its places; a place gives the route there, its steps and its line. */
public class MapTest extends HotelAppTest {

    @Test
    public void placeGivesTheRouteWithItsStepsAndLine() {
        FragmentActivity main = openMainMenu();
        tap(main, "Map & Directions");
        // openNext builds the screen that the tap started.
        FragmentActivity map = (FragmentActivity) openNext();
        GoogleMap places = mapIn(map, R.id.mapsactivity_mapfragment);
        // the hotel and the two places with coordinates; the ferry has none and is left out
        assertTrue(idleUntil(() -> places.markers.size() == 3));
        // The hotel's marker is added first.
        assertEquals("Harbour Hotel", places.markers.get(0).getTitle());
        assertNull(find(map, "Harbour Ferry"));
        tap(map, "Museum of Art");
        // Tapping a place shows the directions fragment, which holds a map of its own.
        View directions = shownView(map, MapDirectionsFragment.class);
        GoogleMap route = mapIn(map, R.id.mapsdirectionsfragment_mapfragment);
        assertTrue(idleUntil(() -> route.polylines.size() == 1));
        // the line joins the steps: up Pier Street to the corner, then along Fifth Avenue
        assertEquals(4, route.polylines.get(0).getPoints().size());
        // On the route map the destination's marker comes second.
        assertEquals("Museum of Art", route.markers.get(1).getTitle());
        // The toggle reveals the route summary and the list of steps.
        directions.findViewById(R.id.mapsdirectionsfragment_directionstoggle).performClick();
        assertNotNull(find(directions, "13.0 km - 26 mins"));
        assertTrue(idleUntil(() -> find(directions, "Head north on Pier Street") != null));
        assertNotNull(find(directions, "Turn right onto Fifth Avenue"));

        // Switching to walking asks for a new route: the same distance with a longer time.
        directions.findViewById(R.id.mapsactivity_walk).performClick();
        assertTrue(idleUntil(() -> find(directions, "13.0 km - 2 hours 36 mins") != null));
    }

    @Test
    public void searchForAnUnknownPlaceSaysNoRouteWasFound() {
        FragmentActivity main = openMainMenu();
        tap(main, "Map & Directions");
        FragmentActivity map = (FragmentActivity) openNext();
        assertTrue(idleUntil(() -> find(map, "Battery Park") != null));
        tap(map, "Battery Park");
        View directions = shownView(map, MapDirectionsFragment.class);
        // The first route must be drawn before the search is opened.
        assertTrue(idleUntil(() -> mapIn(map, R.id.mapsdirectionsfragment_mapfragment).polylines.size() == 1));

        directions.findViewById(R.id.mapsdirectionsfragment_search).performClick();
        idle();
        View search = shownView(map, MapSearchDialogFragment.class);
        ((EditText) search.findViewById(R.id.mapsearchdialog_destination)).setText("Atlantis");
        // The search for Atlantis finds no route, so it ends in the no-route dialog.
        search.findViewById(R.id.mapsearchdialog_search).performClick();
        assertTrue(idleUntil(() -> ShadowDialog.getLatestDialog() != null
                && find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "No route was found") != null));
        // one search asks for its route once
        idle();
        // Counting the showing dialogs with that text catches a search that asked for its route
        // twice.
        assertEquals(1, ShadowDialog.getShownDialogs().stream()
                .filter(shown -> shown.isShowing() && find(shown.getWindow().getDecorView(), "No route was found") != null).count());
    }

    /** Where the hotel maps for China: a static map with a pin for each place, and a place opens in a map app. */
    @Test
    public void mapForChinaShowsPinnedPlacesAndOpensThemInAMapApp() {
        JsonObject info = server.section("ics").getAsJsonObject("WSGuestService.asmx/getMapDirectionInfo");
        // The flag switches the screen to the static web map. GCJ02 coordinates are added for the
        // hotel and for the first place.
        info.addProperty("OptimizeForMappingInChina", true);
        info.addProperty("CoordinatesGCJ02", "(40.7040,-74.0120)");
        info.getAsJsonArray("DirectionItems").get(0).getAsJsonObject().addProperty("CoordinatesGCJ02", "(40.7040,-74.0036)");
        // Registers an activity that resolves the geo intent for the first place's coordinates, so
        // the tap has an app to open.
        Intent mapApp = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:40.7040,-74.0036"));
        ResolveInfo mapAppInfo = new ResolveInfo();
        mapAppInfo.activityInfo = new ActivityInfo();
        mapAppInfo.activityInfo.packageName = "com.example.maps";
        mapAppInfo.activityInfo.name = "MapsActivity";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(mapApp, mapAppInfo);

        FragmentActivity main = openMainMenu();
        tap(main, "Map & Directions");
        FragmentActivity map = (FragmentActivity) openNext();
        // The web view appears once the map info has arrived.
        assertTrue(idleUntil(() -> map.findViewById(R.id.webmap_webview) != null));
        WebView staticMap = map.findViewById(R.id.webmap_webview);
        // Advancing the clock by 200 ms lets the page's URL be loaded before it is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        String loaded = shadowOf(staticMap).getLastLoadedUrl();
        // The URL pins the hotel first and then the place, each at its GCJ02 coordinates.
        assertTrue(loaded, loaded.startsWith("https://dev.virtualearth.net/REST/v1/Imagery/Map/Road?pp=40.7040,-74.0120;1&pp=40.7040,-74.0036;7&"));

        // Tapping the place now starts the map app with the same geo data.
        tap(map, "Battery Park");
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(mapApp.getData(), opened.getData());
    }

    /** The map stand-in of the map fragment with that id, on the screen or inside one of its fragments, once it has one. */
    private static GoogleMap mapIn(FragmentActivity activity, int id) {
        // The array holds the map because the async callback can't assign a local.
        GoogleMap[] map = new GoogleMap[1];
        assertTrue(idleUntil(() -> mapFragment(activity.getSupportFragmentManager(), id) != null));
        ((SupportMapFragment) mapFragment(activity.getSupportFragmentManager(), id)).getMapAsync(ready -> map[0] = ready);
        // getMapAsync answers through the callback, which may come after a looper turn, so the
        // wait is needed.
        assertTrue(idleUntil(() -> map[0] != null));
        return map[0];
    }

    private static Fragment mapFragment(FragmentManager manager, int id) {
        // A direct hit in this manager wins. Otherwise each fragment's child manager is searched
        // depth-first, and the search stops at the first match.
        Fragment found = manager.findFragmentById(id);
        for (int i = 0; found == null && i < manager.getFragments().size(); i++) {
            found = mapFragment(manager.getFragments().get(i).getChildFragmentManager(), id);
        }
        return found;
    }
}
