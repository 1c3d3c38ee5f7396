/*
 * Builds a dialog with no title bar and two buttons, and reports whichever button is clicked to
 * the listener as a BUTTON value.
 */
package com.syrato.museumibeacon.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

import com.syrato.museumibeacon.R;

/**
 * Asks where the photo comes from: the gallery or the camera. A button tells the listener and
 * closes the dialog.
 */
public class ChoosePhotoDialog extends Dialog implements View.OnClickListener {

    public enum BUTTON { PICK_A_PHOTO, TAKE_A_PHOTO }

    public interface ChooseDialogListener {
        void onButtonClick(BUTTON button);
    }

    private ChooseDialogListener listener;

    public ChoosePhotoDialog(Context context, ChooseDialogListener listener) {
        super(context, R.style.normal_screen_dialog);
        this.listener = listener;
        // requestWindowFeature has to run before setContentView, because Android throws once the
        // window already has content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_choose_photo);
        findViewById(R.id.pick_a_photo).setOnClickListener(this);
        findViewById(R.id.take_a_photo).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The dialog is dismissed before the callback, so it closes even when the listener is null
        // or throws.
        dismiss();
        if (listener != null) {
            // Any id other than take_a_photo maps to PICK_A_PHOTO. Only the two buttons get this
            // listener, so that case is the pick button.
            listener.onButtonClick(v.getId() == R.id.take_a_photo ? BUTTON.TAKE_A_PHOTO : BUTTON.PICK_A_PHOTO);
        }
    }
}
