/*
 * Plain fragment that shows a bare progress spinner in a dialog, built entirely in code.
 */
package com.tornelia.icedroidplus.core.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDialog;
import androidx.appcompat.app.AppCompatDialogFragment;

/**
 * A dialog with only a spinner, shown while something the user waits for runs.
 */
public class ProgressDialogFragment extends AppCompatDialogFragment {

    public static final String TAG = "ProgressDialogFragment";

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // getTheme() passes on any style set with setStyle; the content is a single ProgressBar,
        // so no layout resource is involved.
        AppCompatDialog dialog = new AppCompatDialog(requireContext(), getTheme());
        dialog.setContentView(new ProgressBar(requireContext()));
        return dialog;
    }
}
