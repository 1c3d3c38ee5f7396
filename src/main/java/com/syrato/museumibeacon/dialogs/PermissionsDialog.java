/*
 * Shows a full-screen, non-cancelable dialog listing three requirements (Bluetooth, location and
 * notifications), each with an icon and a granted or missing mark. In onCreate, checkPermission
 * first fills has_permission, and rows are then built from parallel arrays indexed the same way,
 * so each mark reflects the state at creation. The next button calls the listener and then
 * dismisses the dialog.
 */
package com.syrato.museumibeacon.dialogs;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.estimote.coresdk.common.requirements.SystemRequirementsHelper;
import com.syrato.museumibeacon.R;
import com.syrato.museumibeacon.utils.NotificationsUtils;

public class PermissionsDialog extends Dialog{
    /**
     * headers, both contents arrays, images and has_permission are parallel: index 0 is Bluetooth,
     * 1 location, 2 notifications, and all must keep the same length and order.
     */
    private int[] headers = new int[]{R.string.permission_title_bt, R.string.permission_title_loc, R.string.permission_title_not};
    private int[] contents_museum = new int[]{R.string.permissions_bt_muzeum, R.string.permissions_loc_muzeum, R.string.permissions_nt_muzeum};
    /**
     * Text for the zoo variant; rows are built only from contents_museum.
     */
    private int[] contents_zoo = new int[]{R.string.permissions_bt_zoo, R.string.permissions_loc_zoo, R.string.permissions_nt_zoo};
    private int[] images = new int[]{R.drawable.permission_bluetooth, R.drawable.permission_location, R.drawable.permission_notification};
    /**
     * Set to true by checkPermission only; a false entry shows the permission_no mark.
     */
    private boolean[] has_permission = new boolean[]{false,false,false};
    private LinearLayout content_layout;
    private OnDismissListener listener;

    public PermissionsDialog(Context context, OnDismissListener listener) {
        super(context, R.style.full_screen_from_bottom_dialog);
        this.listener = listener;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_permissions);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        getWindow().getAttributes().windowAnimations = R.style.full_screen_from_bottom_dialog;
        setCancelable(false);
        // Must run before the rows are built, since the loop reads has_permission.
        checkPermission();
        content_layout = (LinearLayout) findViewById(R.id.content_layout);

        // One row per entry of headers, three in all.
        for (int i=0; i<headers.length; i++){
            View v = LayoutInflater.from(getContext()).inflate(R.layout.dialog_permissions_row, content_layout, false);
            ((ImageView)v.findViewById(R.id.image)).setImageResource(images[i]);
            ((TextView)v.findViewById(R.id.header)).setText(headers[i]);
            ((TextView)v.findViewById(R.id.content)).setText(contents_museum[i]);

            if (has_permission[i]){
                ((ImageView) v.findViewById(R.id.state)).setImageResource(R.drawable.permission_yes);
            }else{
                ((ImageView) v.findViewById(R.id.state)).setImageResource(R.drawable.permission_no);
            }
            // Rows are inflated with attachToRoot false and added here with full width and wrapped
            // height.
            content_layout.addView(v, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        findViewById(R.id.next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null){
                    // The listener runs before dismiss, so it sees the dialog still showing.
                    listener.onDismiss();
                }
                dismiss();
            }
        });
    }

    /**
     * A flag is set only when the permission is granted and the feature is also usable; for
     * example, Bluetooth permissions granted but the adapter turned off leaves index 0 false.
     */
    private void checkPermission() {
        if (getContext().checkCallingOrSelfPermission(android.Manifest.permission.BLUETOOTH)  == PackageManager.PERMISSION_GRANTED &&
                getContext().checkCallingOrSelfPermission(android.Manifest.permission.BLUETOOTH_ADMIN)  == PackageManager.PERMISSION_GRANTED ) {
            // Use this check to determine whether BLE is supported on the device.
            if (Build.VERSION.SDK_INT >= 18 && getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)){
                // Reached only on API 18 or later with BLE, where BluetoothManager is available.
                final BluetoothManager bluetoothManager = (BluetoothManager) getContext().getSystemService(Context.BLUETOOTH_SERVICE);
                BluetoothAdapter mBluetoothAdapter = bluetoothManager.getAdapter();
                // A device with no adapter returns null, which leaves the Bluetooth entry false.
                if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()){
                    has_permission[0] = true;
                }
            }
        }
        // Both coarse and fine location must be granted.
        if (getContext().checkCallingOrSelfPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION)  == PackageManager.PERMISSION_GRANTED &&
                getContext().checkCallingOrSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION)  == PackageManager.PERMISSION_GRANTED ) {
            // Location services must also be on, as checked by the Estimote SDK helper for BLE
            // scanning.
            if (SystemRequirementsHelper.isLocationServiceForBluetoothLeEnabled(getContext())){
                has_permission[1] = true;
            }
        }

        // Notifications have no runtime permission here; the flag follows NotificationsUtils.
        if (NotificationsUtils.isNotificationEnabled(getContext())) {
            has_permission[2] = true;
        }
    }

    public interface OnDismissListener {
        void onDismiss();
    }
}
