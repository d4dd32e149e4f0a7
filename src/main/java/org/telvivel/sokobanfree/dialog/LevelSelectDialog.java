package org.telvivel.sokobanfree.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import org.telvivel.sokobanfree.MainActivity;
import org.telvivel.sokobanfree.R;
import org.telvivel.sokobanfree.GameUtils;
import org.telvivel.sokobanfree.level.LevelLoader;

/**
 * Custom DialogFragment displaying level select dialog
 */
public class LevelSelectDialog extends DialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        setCancelable(false);  // In order to prevent further interaction

        // Create builder instance
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();

        // Inflate the layout for the dialog, passing null as the parent view because it's going in the dialog layout
        View v = inflater.inflate(R.layout.fragment_level_select, null);

        // Attach the layout to the builder
        builder.setView(v);

        // Fill up the dialog using level statistics
        LevelLoader.LevelData level = LevelLoader.getLevelSets().get(GameUtils.levelSetIndex).getLevels().get(GameUtils.levelIndex);
        ((TextView) v.findViewById(R.id.textViewLevelSelectTime)).setText(getResources().getString(R.string.game_time, level.getBestTime()));
        ((TextView) v.findViewById(R.id.textViewLevelSelectMoves)).setText(getResources().getString(R.string.game_moves, level.getBestMoves()));
        ((TextView) v.findViewById(R.id.textViewLevelSelectPushes)).setText(getResources().getString(R.string.game_pushes, level.getBestPushes()));

        // Set onclick on ok button
        v.findViewById(R.id.buttonLevelSelectOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides dialog
                dismiss();

                // Notify the activity
                ((MainActivity)getActivity()).onMenuAction(3, "LevelSelectDialogClick");
            }
        });

        // Set onclick on cancel button
        v.findViewById(R.id.buttonLevelSelectCancel).setOnClickListener(new View.OnClickListener() {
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
