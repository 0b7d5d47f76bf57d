package com.tornelia.icedroidplus.core.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.tornelia.icedroidplus.core.R;
import com.tornelia.icedroidplus.core.global.utility.IceCache;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** J42: the in-room tablet's room controls over the room-controls server's socket. */
public class RoomControlsTest extends HotelAppTest {

    @Test
    public void lightIsSwitchedAndSeenBackAndTheScreenReconnectsAfterTheServerDrops() {
        asInRoomTablet();
        server.section("settings").addProperty("room_controls_server", server.roomControls.getUrl());
        IceCache.put(RuntimeEnvironment.getApplication(), "roomControlsRoom", "1204");
        Activity dashboard = startApp();
        dashboard.findViewById(R.id.dashboardlayout_roomcontrolsbutton).performClick();
        Activity controls = openNext();
        assertEquals(RoomControlsIceActivity.class, controls.getClass());
        assertTrue(idleUntil(() -> find(controls, "Ceiling off") != null));

        tap(controls.getWindow().getDecorView(), "Ceiling off");
        assertTrue(idleUntil(() -> Boolean.TRUE.equals(server.roomControls.switchedOn.get("ceiling"))));
        assertTrue(idleUntil(() -> find(controls, "Ceiling on") != null));

        // the server ends the session: the screen connects again and takes commands again
        server.roomControls.drop();
        assertTrue(idleUntil(() -> server.roomControls.connections.get() > 1));
        View dimmer = controls.findViewById(R.id.roomcontrols_dimmer_layout);
        assertTrue(idleUntil(() -> !dimmer.isShown()));
        assertTrue(idleUntil(() -> find(controls, "Ceiling on") != null || find(controls, "Ceiling off") != null));
        TextView ceiling = find(controls, "Ceiling on") != null ? find(controls, "Ceiling on") : find(controls, "Ceiling off");
        ceiling.performClick();
        assertTrue(idleUntil(() -> server.roomControls.commands.size() == 2));
    }
}
