/*
 * Shows a small message dialog built from string resource ids, with an optional title, an optional
 * body and up to two buttons. An id of 0 or less hides that part. Each shown button takes its text
 * resource id as its view id, so a click reports that id to MessageBoxResult.
 */
package com.syrato.museumibeacon.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.syrato.museumibeacon.R;
import com.syrato.museumibeacon.widgets.TypefacedButton;
import com.syrato.museumibeacon.widgets.TypefacedTextView;

public class MessageBox extends Dialog implements View.OnClickListener {
    /**
     * Text resource ids of the shown buttons; a field stays 0 when its button is hidden.
     */
    private int btn1, btn2;
    private MessageBoxResult listener;

    public MessageBox(final Context context, final int title, final int content, MessageBoxResult listener) {
        // Shows a single OK button; its click reports R.string.ok as the result.
        this(context, title, content, R.string.ok, 0, listener);
    }

    public MessageBox(final Context context, final int title, final int content, final int btn1, final int btn2, MessageBoxResult listener) {
        super(context, R.style.normal_screen_dialog);
        this.listener = listener;
        setContentView(R.layout.message_box);

        if (title > 0){
            TypefacedTextView txt = (TypefacedTextView) findViewById(R.id.title);
            txt.setText(title);
        }else{
            findViewById(R.id.title).setVisibility(View.GONE);
        }

        if (content > 0){
            TypefacedTextView txt = (TypefacedTextView) findViewById(R.id.content);
            txt.setText(content);
        }else{
            findViewById(R.id.content).setVisibility(View.GONE);
        }

        if (btn1 > 0){
            TypefacedButton _btn1 = ((TypefacedButton)findViewById(R.id.btn1));
            this.btn1 = btn1;
            // The view id is replaced with the text resource id, which is why onClick compares
            // against btn1 and btn2 and not R.id values.
            _btn1.setId(btn1);
            _btn1.setText(btn1);
            _btn1.setOnClickListener(this);
        }else{
            findViewById(R.id.btn1).setVisibility(View.GONE);
        }

        if (btn2 > 0){
            TypefacedButton _btn2 = ((TypefacedButton)findViewById(R.id.btn2));
            this.btn2 = btn2;
            _btn2.setId(btn2);
            _btn2.setText(btn2);
            _btn2.setOnClickListener(this);
        }else{
            findViewById(R.id.btn2).setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // With a listener set, the dialog stays open and the listener decides whether to dismiss
        // it; without one, any button just closes it.
        if (v.getId() == btn1 || v.getId() == btn2){
            if (listener != null) {
                listener.result(this, v.getId());
            }else{
                dismiss();
            }
        }
    }

    public interface MessageBoxResult{
        void result(MessageBox messageBox, int result);
    }
}
