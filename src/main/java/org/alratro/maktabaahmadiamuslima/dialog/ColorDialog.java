/*
 * Shows a palette of twelve colour buttons; tapping one reads the button's background colour,
 * passes it to the SettingsActivity registered with setCaller, and closes the dialog. setCaller
 * has to be called before any tap, since onClick uses caller directly. The same onClick handles
 * every button, so each button differs only in the colour its layout gives it.
 */
package org.alratro.maktabaahmadiamuslima.dialog;

import android.app.DialogFragment;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import org.alratro.maktabaahmadiamuslima.R;
import org.alratro.maktabaahmadiamuslima.SettingsActivity;

public class ColorDialog extends DialogFragment implements Button.OnClickListener {
    /**
     * Receiver of the picked colour, assigned only through setCaller.
     */
    private SettingsActivity caller;

    public ColorDialog() {
        // Empty constructor required for DialogFragment
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_color, container, false);
        // Removes the dialog title; this is done while the view is built, before the dialog is
        // shown.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Each palette button shares this one listener, so adding a button to the layout also
        // needs a line here.
        view.findViewById(R.id.btn_palette_1).setOnClickListener(this);
        view.findViewById(R.id.btn_palette_2).setOnClickListener(this);
        view.findViewById(R.id.btn_palette_3).setOnClickListener(this);
        view.findViewById(R.id.btn_palette_4).setOnClickListener(this);
        view.findViewById(R.id.btn_palette_5).setOnClickListener(this);
        view.findViewById(R.id.btn_palette_6).setOnClickListener(this);
        view.findViewById(R.id.btn_palette_7).setOnClickListener(this);
        view.findViewById(R.id.btn_palette_8).setOnClickListener(this);
        view.findViewById(R.id.btn_palette_9).setOnClickListener(this);
        view.findViewById(R.id.btn_palette_10).setOnClickListener(this);
        view.findViewById(R.id.btn_palette_11).setOnClickListener(this);
        view.findViewById(R.id.btn_palette_12).setOnClickListener(this);

        return view;
    }

    public void setCaller(SettingsActivity caller) {
        this.caller = caller;
    }

    @Override
    public void onClick(View buttonView) {
        // Works only when the button background is a plain ColorDrawable; getColor returns the
        // packed ARGB int that colorSelected receives.
        int color = ((ColorDrawable) ((Button) buttonView).getBackground()).getColor();
        caller.colorSelected(color);
        getDialog().dismiss();
    }
}
