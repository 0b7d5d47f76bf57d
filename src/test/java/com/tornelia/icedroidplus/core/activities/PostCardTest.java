/*
 * Drives the postcard dialog from the main menu through one refused and one accepted submission,
 * and checks both the form's error state and what reaches the test server. The dialog's view is
 * captured once and reused, so every later lookup and click acts on that same form. Its content
 * must be visible before the fields are filled. The first recipient lacks an @ and must leave the
 * SendPostcard endpoint unposted; the corrected one is posted together with the image name.
 */
package com.tornelia.icedroidplus.core.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import com.tornelia.icedroidplus.core.R;
import com.tornelia.icedroidplus.core.fragments.PostCardDialogFragment;

import org.junit.Test;

/** On a phone, a postcard of the hotel goes to a valid address only. */
public class PostCardTest extends HotelAppTest {

    @Test
    public void postcardIsSentOnlyToAValidAddress() {
        FragmentActivity main = openMainMenu();
        tap(main, "Post Card");
        idle();
        View form = shownView(main, PostCardDialogFragment.class);
        assertTrue(idleUntil(() -> form.findViewById(R.id.postcarddialog_content).getVisibility() == View.VISIBLE));

        ((EditText) form.findViewById(R.id.postcarddialog_recipientemail)).setText("grace.example.org");
        ((EditText) form.findViewById(R.id.postcarddialog_useremail)).setText("ada@example.org");
        ((EditText) form.findViewById(R.id.postcarddialog_tofield)).setText("Grace");
        ((EditText) form.findViewById(R.id.postcarddialog_fromfield)).setText("Ada");
        ((EditText) form.findViewById(R.id.postcarddialog_messagebodyfield)).setText("Greetings from the harbour");
        form.findViewById(R.id.postcarddialog_submit).performClick();
        idle();
        // With "grace.example.org" the submit stops at validation: the recipient error shows and
        // SendPostcard has 0 posts.
        assertEquals(View.VISIBLE, form.findViewById(R.id.postcarddialog_recipientemailerror).getVisibility());
        assertEquals(0, server.posted("WSGuestService.asmx/SendPostcard").size());

        ((EditText) form.findViewById(R.id.postcarddialog_recipientemail)).setText("grace@example.org");
        form.findViewById(R.id.postcarddialog_submit).performClick();
        String sent = sentOnce("WSGuestService.asmx/SendPostcard");
        // The body must carry both the corrected address and the harbour.png image name; passing
        // the body as the message prints it when the check fails.
        assertTrue(sent, sent.contains("grace@example.org") && sent.contains("harbour.png"));
        assertTrue(idleUntil(() -> form.findViewById(R.id.postcarddialog_responsemessagelayout).getVisibility() == View.VISIBLE));
    }
}
