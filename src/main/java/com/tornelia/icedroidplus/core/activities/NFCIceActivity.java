/*
 * While resumed, foreground dispatch routes every scanned tag back to this activity as a new
 * intent. onNewIntent reads the first NDEF message and, if its first record converts to a URI,
 * returns that URI with RESULT_OK and closes. Tags without one are ignored, and the screen keeps
 * waiting.
 */
package com.tornelia.icedroidplus.core.activities;

import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.os.Parcelable;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Waits for an NFC tag, such as the one on a pool chair, and answers with the URI of its first
 * NDEF record as the result's data. Without NFC it cancels at once.
 */
public class NFCIceActivity extends AppCompatActivity {

    private NfcAdapter nfcAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        nfcAdapter = NfcAdapter.getDefaultAdapter(this);
        if (nfcAdapter == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        TextView prompt = new TextView(this);
        // The prompt comes from the KEY_PROMPT extra; without it the view is empty.
        prompt.setText(getIntent().getStringExtra("KEY_PROMPT"));
        setContentView(prompt);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (nfcAdapter != null) {
            // SINGLE_TOP makes a dispatched tag arrive in onNewIntent of this instance instead of
            // starting a new one.
            Intent intent = new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            nfcAdapter.enableForegroundDispatch(this,
                    PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_MUTABLE), null, null);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (nfcAdapter != null) {
            // Dispatch has to be turned off before the activity leaves the foreground; this pairs
            // with onResume.
            nfcAdapter.disableForegroundDispatch(this);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Parcelable[] messages = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
        if (messages == null || messages.length == 0) {
            return;
        }
        // Only the first message and its first record are read.
        NdefRecord[] records = ((NdefMessage) messages[0]).getRecords();
        if (records.length > 0) {
            // toUri returns null for records that hold no URI, and such a tag leaves the screen
            // waiting.
            Uri uri = records[0].toUri();
            if (uri != null) {
                setResult(RESULT_OK, new Intent().setData(uri));
                finish();
            }
        }
    }
}
