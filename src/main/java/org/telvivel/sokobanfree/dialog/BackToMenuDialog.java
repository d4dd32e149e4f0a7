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
 * Custom DialogFragment displaying back to menu dialog
 */
public class BackToMenuDialog extends DialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        setCancelable(false);  // In order to prevent further interaction

        // Create builder instance
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();

        // Inflate the layout for the dialog, passing null as the parent view because it's going in the dialog layout
        View v = inflater.inflate(R.layout.fragment_back_to_menu, null);

        // Attach the layout to the builder
        builder.setView(v);

        // Set onclick on ok button
        v.findViewById(R.id.buttonBackToMenuOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GameController.modified = false;
                // Hides dialog
                dismiss();

                // Back to game menu
                getActivity().finish();
            }
        });

        // Set onclick on cancel button
        v.findViewById(R.id.buttonBackToMenuCancel).setOnClickListener(new View.OnClickListener() {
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
