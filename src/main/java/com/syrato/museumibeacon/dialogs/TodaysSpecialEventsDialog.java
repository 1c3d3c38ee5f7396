/*
 * Shows a dialog with the start and end dates of today's special event, read from a JSON array
 * string. Only the first array element is used; its times are taken as Unix seconds. A parse
 * failure or an empty array leaves the date fields as the layout defines them, and the close
 * button dismisses the dialog.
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

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class TodaysSpecialEventsDialog extends Dialog {
    public TodaysSpecialEventsDialog(Context context, String todays_special_events) {
        super(context, R.style.normal_screen_dialog_witg_gradient);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_todays_special_events);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        getWindow().getAttributes().windowAnimations = R.style.normal_screen_dialog_witg_gradient;
        TextView date_start = (TextView)findViewById(R.id.date_start);
        TextView date_end = (TextView)findViewById(R.id.date_end);
        try {
            JSONArray tab = new JSONArray(todays_special_events);
            // An empty array sets no dates.
            if (tab.length() > 0){
                JSONObject obj = tab.getJSONObject(0);
                // Seconds are turned into milliseconds for Date; for example 86400 becomes
                // 86400000, which formats as 02-01-1970 in UTC.
                long start_time = obj.getLong("start_time") * 1000;
                long end_time = obj.getLong("end_time") * 1000;
                // Uses the default locale and time zone, so the shown day depends on the device
                // settings.
                SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy");
                date_start.setText(format.format(new Date(start_time)));
                date_end.setText(format.format(new Date(end_time)));
            }
        } catch (Exception e) {

        }
        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
