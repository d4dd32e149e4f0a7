package org.telvivel.sokobanfree.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;

import org.telvivel.sokobanfree.MainActivity;
import org.telvivel.sokobanfree.R;

/**
 * Custom DialogFragment displaying load game dialog
 */
public class LoadGameDialog extends DialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        setCancelable(false);  // In order to prevent further interaction

        // Create builder instance
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();

        // Inflate the layout for the dialog, passing null as the parent view because it's going in the dialog layout
        View v = inflater.inflate(R.layout.fragment_load_game, null);

        // Attach the layout to the builder
        builder.setView(v);

        // Set onclick on ok button
        v.findViewById(R.id.buttonLoadGameOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides dialog
                dismiss();

                // Notify the activity
                ((MainActivity)getActivity()).onMenuAction(1, "LoadGameDialogClick");
            }
        });

        // Set onclick on cancel button
        v.findViewById(R.id.buttonLoadGameCancel).setOnClickListener(new View.OnClickListener() {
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
