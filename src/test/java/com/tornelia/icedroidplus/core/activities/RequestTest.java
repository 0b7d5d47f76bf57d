package com.tornelia.icedroidplus.core.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.tornelia.icedroidplus.core.R;

import org.junit.Test;

/** J29 with J30 on a phone in a public place: a wake-up call for the guest who proves who they are. */
public class RequestTest extends HotelAppTest {

    @Test
    public void wakeUpCallIsSentOnlyForTheGuestsNameRoomAndCode() {
        FragmentActivity main = openMainMenu();
        tap(main, "Wake-up Call");
        idle();
        View form = main.getSupportFragmentManager().findFragmentByTag("RequestDialogFragment").requireView();
        assertTrue(idleUntil(() -> server.posted("WSWakeupService.asmx/getWakeupInfo").size() == 1
                && form.findViewById(R.id.requestdialog_content).getVisibility() == View.VISIBLE));

        ((EditText) form.findViewById(R.id.requestdialog_name)).setText("Smith");
        ((EditText) form.findViewById(R.id.requestdialog_room)).setText("1204");
        ((EditText) form.findViewById(R.id.requestdialog_accesscode)).setText("4711");
        form.findViewById(R.id.requestdialog_submit).performClick();
        assertTrue(idleUntil(() -> form.findViewById(R.id.requestdialog_nameerror).getVisibility() == View.VISIBLE));
        assertEquals("Not valid", ((TextView) form.findViewById(R.id.requestdialog_nameerror)).getText().toString());
        assertEquals(0, server.posted("WSWakeupService.asmx/SaveWakeupRequest").size());

        ((EditText) form.findViewById(R.id.requestdialog_name)).setText("Lovelace");
        form.findViewById(R.id.requestdialog_submit).performClick();
        assertTrue(idleUntil(() -> server.posted("WSWakeupService.asmx/SaveWakeupRequest").size() == 1));
        assertTrue(server.posted("WSWakeupService.asmx/SaveWakeupRequest").get(0).contains("<SnoozeTime>0</SnoozeTime>"));
        assertTrue(idleUntil(() -> main.getSupportFragmentManager().findFragmentByTag("SubmitConfirmationDialogFragment") != null));
    }
}
