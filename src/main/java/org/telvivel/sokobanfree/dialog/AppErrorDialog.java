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
 * Custom DialogFragment displaying app error dialog
 */
public class AppErrorDialog extends DialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        setCancelable(false);  // In order to prevent further interaction

        // Create builder instance
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();

        // Inflate the layout for the dialog, passing null as the parent view because it's going in the dialog layout
        View v = inflater.inflate(R.layout.fragment_app_error, null);

        // Attach the layout to the builder
        builder.setView(v);

        // Set onclick on ok button
        v.findViewById(R.id.buttonAppErrorOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GameController.modified = false;
                // Hides dialog
                dismiss();

                // Close all activities of the task
                getActivity().finishAffinity();
            }
        });

        // Build and return the dialog
        return builder.create();
    }
}
