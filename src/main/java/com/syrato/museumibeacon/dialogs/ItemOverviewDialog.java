/*
 * Full-screen dialog for an item in a tour, showing its name, full image and HTML description in a
 * WebView. Close only dismisses, while more dismisses and then hands the entity to the optional
 * listener.
 */
package com.syrato.museumibeacon.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.syrato.museumibeacon.R;
import com.syrato.museumibeacon.entities.ItemEntity;
import com.syrato.museumibeacon.widgets.ResOvalImageView;

/**
 * Класс диалога с информацией об объекте в туре
 */
public class ItemOverviewDialog extends Dialog {
    ItemEntity entity;
    ItemOverViewDialogListener listener;

    public interface ItemOverViewDialogListener {
        public void onMoreClicked(ItemEntity entity);
    }

    public ItemOverviewDialog(Context context, ItemEntity entity, ItemOverViewDialogListener listener) {
        super(context, R.style.full_screen_dialog);
        this.entity = entity;
        this.listener = listener;
        // initScreen reads entity and listener, so both fields must be assigned before this call.
        initScreen();
    }

    private void initScreen(){
        // The title feature must be requested before setContentView adds content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_item_in_tour_overview);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        getWindow().getAttributes().windowAnimations = R.style.full_screen_dialog;

        ((TextView)findViewById(R.id.item_name)).setText(entity.getName());
        ((ResOvalImageView)findViewById(R.id.image)).setImageResource(entity.getImage().getFull());
        ((WebView)findViewById(R.id.itemTourDescription)).loadDataWithBaseURL(null, entity.getDescription(),"text/html","UTF-8", null);

        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        findViewById(R.id.more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismissing first lets the listener open the next screen after this dialog has
                // closed.
                dismiss();
                if (listener!=null)
                    listener.onMoreClicked(entity);
            }
        });
    }
}
