/*
 * Opens the comment card from the main menu, waits for its questions to load, and checks its
 * submit button, first with no answer and then with a rating on the second question. The second
 * case dismisses the card while the answers are still being sent and waits for the background pool
 * to drain before checking that no confirmation dialog appears.
 */
package com.tornelia.icedroidplus.core.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RatingBar;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.tornelia.icedroidplus.core.R;

import org.junit.Test;

import java.util.concurrent.ThreadPoolExecutor;

/** On a phone, the comment card wants one answer at least, then sends the guest's answers. */
public class CommentCardTest extends HotelAppTest {

    /**
     * Depth-first search of a row's view tree; returns the first RatingBar it finds, or null if
     * the tree has none.
     */
    private static RatingBar ratingOf(View row) {
        if (row instanceof RatingBar) {
            return (RatingBar) row;
        }
        // A view that isn't a ViewGroup ends the loop at once, so a leaf that isn't a rating bar
        // yields null.
        for (int i = 0; row instanceof ViewGroup && i < ((ViewGroup) row).getChildCount(); i++) {
            RatingBar found = ratingOf(((ViewGroup) row).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void commentCardNeedsAnAnswerAndSendsTheRating() {
        FragmentActivity main = openMainMenu();
        tap(main, "Comment Card");
        idle();
        View card = main.getSupportFragmentManager().findFragmentByTag("CommentCardDialogFragment").requireView();
        ListView questions = card.findViewById(R.id.commentcarddialog_questions);
        // The questions arrive asynchronously, so the test waits for the adapter before counting
        // them.
        assertTrue(idleUntil(() -> questions.getAdapter() != null));
        assertEquals(2, questions.getAdapter().getCount());

        card.findViewById(R.id.commentcarddialog_submit).performClick();
        // With no answer given, submitting shows the error instead of sending.
        assertEquals(View.VISIBLE, card.findViewById(R.id.commentcarddialog_error).getVisibility());

        // getView builds a new row for the second question, not the row on screen, and the rating
        // of 4 set on it is what the sent record carries.
        ratingOf(questions.getAdapter().getView(1, null, questions)).setRating(4);
        card.findViewById(R.id.commentcarddialog_submit).performClick();
        String sent = sentOnce("WSMyAccount.asmx/SaveCommentCardRecorder");
        // The rating goes out as that question's answer, with the item id "q-room".
        assertTrue(sent, sent.contains("<CommentItemId>q-room</CommentItemId><CommentAnswer>4</CommentAnswer>"));
        assertTrue(sent.contains("<GuestID>guest-1</GuestID>"));
        assertTrue(idleUntil(() -> main.getSupportFragmentManager().findFragmentByTag("SubmitConfirmationDialogFragment") != null));
    }

    @Test
    public void commentCardClosedWhileItIsSentShowsNothingMore() {
        FragmentActivity main = openMainMenu();
        tap(main, "Comment Card");
        idle();
        DialogFragment card = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("CommentCardDialogFragment");
        ListView questions = card.requireView().findViewById(R.id.commentcarddialog_questions);
        assertTrue(idleUntil(() -> questions.getAdapter() != null));
        ratingOf(questions.getAdapter().getView(1, null, questions)).setRating(4);
        card.requireView().findViewById(R.id.commentcarddialog_submit).performClick();
        // Dismissed straight after submit, while the send is still in flight.
        card.dismiss();
        main.getSupportFragmentManager().executePendingTransactions();
        sentOnce("WSMyAccount.asmx/SaveCommentCardRecorder");
        // the hotel's answer comes back once the card has gone
        assertTrue(idleUntil(() -> ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0));
        idle();
        // Once the card is gone, its reply shows no confirmation dialog.
        assertNull(main.getSupportFragmentManager().findFragmentByTag("SubmitConfirmationDialogFragment"));
    }
}
