/*
 * Shows a modal dialog with red, green and blue sliders that edit one colour, starting from the
 * colour passed in. Each slider move recomputes the colour, repaints the preview and sends it to
 * the calling activity through setColorToColorPickerButton. OK hands the last colour to
 * setColorFromDialog. The activity must implement IColorPickerDialogListener.
 */
package com.braveren.coloringlib;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;

/**
 * A dialog with red, green and blue sliders. The activity, an IColorPickerDialogListener, hears
 * each change while the user chooses and gets the colour on OK.
 */
public class ColorPickerDialog {

    public interface IColorPickerDialogListener {
        void setColorToColorPickerButton(int color);

        void setColorFromDialog(int color);
    }

    public static void showDialog(Activity activity, int color) {
        // The cast fails with ClassCastException if the activity does not implement the listener.
        IColorPickerDialogListener listener = (IColorPickerDialogListener) activity;
        View view = LayoutInflater.from(activity).inflate(R.layout.color_picker_dialog, null);
        View preview = view.findViewById(R.id.colorPickerPreview);
        SeekBar red = view.findViewById(R.id.colorPickerRed);
        SeekBar green = view.findViewById(R.id.colorPickerGreen);
        SeekBar blue = view.findViewById(R.id.colorPickerBlue);
        // Rebuilding from the three channels drops the alpha, so 0x80FF0000 becomes 0xFFFF0000.
        // The one-slot array lets the listener and the OK lambda change the value they share.
        int[] chosen = {Color.rgb(Color.red(color), Color.green(color), Color.blue(color))};
        preview.setBackgroundColor(chosen[0]);
        // The bars are set before the change listener is attached at 53, so opening the dialog
        // sends no colour to the activity.
        red.setProgress(Color.red(color));
        green.setProgress(Color.green(color));
        blue.setProgress(Color.blue(color));

        SeekBar.OnSeekBarChangeListener onChange = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // All three bars are read, not only the one that moved, so the colour always
                // matches the bars.
                chosen[0] = Color.rgb(red.getProgress(), green.getProgress(), blue.getProgress());
                preview.setBackgroundColor(chosen[0]);
                listener.setColorToColorPickerButton(chosen[0]);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        };
        red.setOnSeekBarChangeListener(onChange);
        green.setOnSeekBarChangeListener(onChange);
        blue.setOnSeekBarChangeListener(onChange);

        // Cancel has no handler and sends nothing further to the listener.
        new AlertDialog.Builder(activity)
                .setTitle(R.string.color_picker_title)
                .setView(view)
                .setPositiveButton(R.string.ok, (dialog, which) -> listener.setColorFromDialog(chosen[0]))
                .setNegativeButton(R.string.cancel, null)
                .show();
    }
}
