package org.telvivel.sokobanfree.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import org.telvivel.sokobanfree.R;
import org.telvivel.sokobanfree.GameUtils;
import org.telvivel.sokobanfree.level.GameController;

/**
 * Custom DialogFragment displaying level completed dialog
 */
public class LevelCompletedDialog extends DialogFragment {
    /**
     * Built once from the current GameController statistics, so the time, moves and pushes shown
     * are those at the moment the dialog is created and are not refreshed afterwards.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // With this off, back presses and outside taps do not close the dialog, so the only ways
        // out are the menu, restart and next buttons.
        setCancelable(false);  // In order to prevent further interaction

        // Create builder instance
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();

        // Inflate the layout for the dialog, passing null as the parent view because it's going in the dialog layout
        View v = inflater.inflate(R.layout.fragment_level_completed, null);

        // Attach the layout to the builder
        builder.setView(v);

        // Fill up the dialog using level statistics
        ((TextView) v.findViewById(R.id.textViewLevelCompletedTime)).setText(getResources().getString(R.string.game_time, GameUtils.formatTime(GameController.getLevelTime())));
        ((TextView) v.findViewById(R.id.textViewLevelCompletedMoves)).setText(getResources().getString(R.string.game_moves, GameController.getMoveCount()));
        ((TextView) v.findViewById(R.id.textViewLevelCompletedPushes)).setText(getResources().getString(R.string.game_pushes, GameController.getPushCount()));

        // Set on click on menu button
        v.findViewById(R.id.buttonLevelCompletedMenu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the menu button clears this flag before leaving; restart and next leave it
                // as it is.
                GameController.modified = false;
                // Hides dialog
                dismiss();

                // Back to game menu
                getActivity().finish();
            }
        });

        // Set on click on restart button
        v.findViewById(R.id.buttonLevelCompletedRestart).setOnClickListener(new View.OnClickListener() {
            // The dialog is dismissed first, then the same level is restarted.
            @Override
            public void onClick(View v) {
                // Hides dialog
                dismiss();

                // Call GameController for restarting level
                GameController.restartLevel();
            }
        });

        // Set on click on next button
        v.findViewById(R.id.buttonLevelCompletedNext).setOnClickListener(new View.OnClickListener() {
            // The dialog is dismissed first, then the controller moves on to the next level.
            @Override
            public void onClick(View v) {
                // Hides dialog
                dismiss();

                // Call GameController for setting next level
                GameController.nextLevel();
            }
        });

        // Build and return the dialog
        return builder.create();
    }
}
