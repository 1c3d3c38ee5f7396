/*
 * Shows a full-screen dialog with a store message and up to two buttons. Both buttons report a
 * result code to an optional CloseStoreDialog and then dismiss the dialog.
 */
package com.syrato.museumibeacon.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.syrato.museumibeacon.R;

public class StoreDialog extends Dialog {

    /**
     * close_result_none comes from the close button; close_result_show comes from the show button,
     * which exists only when there are coupons.
     */
    public static final int close_result_none = 1;
    public static final int close_result_show = 2;

    public StoreDialog(Context context, String message, boolean hasCoupons, final CloseStoreDialog listener) {
        super(context, R.style.full_screen_dialog);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_store);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        getWindow().getAttributes().windowAnimations = R.style.full_screen_dialog;
        ((TextView)findViewById(R.id.message)).setText(message);
        // Without coupons the show button is hidden, so close_result_none is then the only result.
        if (hasCoupons) {
            findViewById(R.id.show).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The listener is optional; dismissal happens either way.
                    if (listener != null){
                        listener.closed(close_result_show);
                    }
                    dismiss();
                }
            });
        }else{
            findViewById(R.id.show).setVisibility(View.GONE);
        }
        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null){
                    listener.closed(close_result_none);
                }
                dismiss();
            }
        });
    }

    public interface CloseStoreDialog{
        void closed(int result);
    }
}
