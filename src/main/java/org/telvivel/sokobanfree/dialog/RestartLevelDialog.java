package org.telvivel.sokobanfree.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;

import org.telvivel.sokobanfree.R;
import org.telvivel.sokobanfree.level.GameController;

/**
 * Custom DialogFragment displaying restart level dialog
 */
public class RestartLevelDialog extends DialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        setCancelable(false);  // In order to prevent further interaction

        // Create builder instance
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();

        // Inflate the layout for the dialog, passing null as the parent view because it's going in the dialog layout
        View v = inflater.inflate(R.layout.fragment_restart_level, null);

        // Attach the layout to the builder
        builder.setView(v);

        // Set onclick on ok button
        v.findViewById(R.id.buttonRestartLevelOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides dialog
                dismiss();

                // Restart level
                GameController.restartLevel();
            }
        });

        // Set onclick on cancel button
        v.findViewById(R.id.buttonRestartLevelCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides dialog
                dismiss();
            }
        });

        // Build and return the dialog
        return builder.create();
    }
}
