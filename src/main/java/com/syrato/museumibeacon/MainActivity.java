/*
 * Runs the app's single screen: it swaps page fragments into one content container, tracks whether
 * the device is inside a beacon region, and routes menu taps, broadcasts and launch extras to
 * pages. onCreate builds the beacon manager for a region keyed by a UUID from app parameters,
 * starts a beacon web-service fetch whose result feeds BeaconHelper, and adds the home page. On a
 * fresh start it also checks permissions. onResume reconnects scanning, starts a one-second
 * Bluetooth poll and registers the broadcast receiver, which onPause unregisters. Monitoring
 * callbacks flip on_museum, ranging results go to BeaconHelper, and pages read proximity through
 * the delegating getters. All navigation goes through the private addPage.
 */
package com.syrato.museumibeacon;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;

import com.estimote.coresdk.common.requirements.SystemRequirementsHelper;
import com.estimote.coresdk.observation.region.beacon.BeaconRegion;
import com.estimote.coresdk.recognition.packets.Beacon;
import com.estimote.coresdk.service.BeaconManager;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.applinks.AppLinkData;
import com.syrato.museumibeacon.config.BranchConfig;
import com.syrato.museumibeacon.dialogs.PermissionsDialog;
import com.syrato.museumibeacon.dialogs.StoreDialog;
import com.syrato.museumibeacon.entities.BeaconsEntity;
import com.syrato.museumibeacon.fragments.BaseFragment;
import com.syrato.museumibeacon.fragments.FeedbackFragment;
import com.syrato.museumibeacon.fragments.HtmlFragment;
import com.syrato.museumibeacon.fragments.MembershipLoginFragment;
import com.syrato.museumibeacon.fragments.SettingsFragment;
import com.syrato.museumibeacon.fragments.VideoListFragment;
import com.syrato.museumibeacon.fragments.events.EventTimeDetailsFragment;
import com.syrato.museumibeacon.fragments.events.EventsFragmentNew;
import com.syrato.museumibeacon.fragments.events.TodaysFragment;
import com.syrato.museumibeacon.fragments.explore.ExploreFragment;
import com.syrato.museumibeacon.fragments.games.GamesFragment;
import com.syrato.museumibeacon.fragments.infos.AboutFragment;
import com.syrato.museumibeacon.fragments.infos.AnnouncementsFragment;
import com.syrato.museumibeacon.fragments.infos.CatalogFragment;
import com.syrato.museumibeacon.fragments.infos.CouponFragment;
import com.syrato.museumibeacon.fragments.infos.DineGiftsFragment;
import com.syrato.museumibeacon.fragments.infos.FindMyCarFragment;
import com.syrato.museumibeacon.fragments.infos.InfoFragment;
import com.syrato.museumibeacon.fragments.infos.MyPointsFragment;
import com.syrato.museumibeacon.fragments.infos.OnViewDetailsFragment;
import com.syrato.museumibeacon.fragments.infos.OnViewFragment;
import com.syrato.museumibeacon.fragments.infos.SponsorsFragment;
import com.syrato.museumibeacon.fragments.infos.StaffPickFragment;
import com.syrato.museumibeacon.fragments.infos.favorities.MyFavoritiesFragment;
import com.syrato.museumibeacon.fragments.infos.panorama.PanoramaListFragment;
import com.syrato.museumibeacon.fragments.items.ItemDetailsFragment;
import com.syrato.museumibeacon.fragments.stepcounter.SignUpLoginFrag;
import com.syrato.museumibeacon.fragments.survey.SurveyFragment;
import com.syrato.museumibeacon.fragments.tours.ToursFragment;
import com.syrato.museumibeacon.menu.elements.interfaces.OnMenuItemClickListener;
import com.syrato.museumibeacon.menu.elements.interfaces.OnMenuItemLongClickListener;
import com.syrato.museumibeacon.storage.CacheDatabaseHelper;
import com.syrato.museumibeacon.storage.ExportDatabaseFileTask;
import com.syrato.museumibeacon.utils.BeaconHelper;
import com.syrato.museumibeacon.utils.CouponHelper;
import com.syrato.museumibeacon.utils.EventLog;
import com.syrato.museumibeacon.utils.NotificationsUtils;
import com.syrato.museumibeacon.utils.SettingsManager;
import com.syrato.museumibeacon.widgets.HintView;
import com.syrato.museumibeacon.widgets.ProgressView;
import com.syrato.museumibeacon.ws.WSApp;
import com.syrato.museumibeacon.ws.WSAppVideo;
import com.syrato.museumibeacon.ws.WSBeacon;
import com.syrato.museumibeacon.ws.WSCheckMembershipCode;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;

/**
 * The activity is itself the listener for beacon monitoring and ranging, for the beacon
 * web-service reply, for menu clicks and long clicks, and for deferred app-link data, so all of
 * these callbacks land on this one instance.
 */
public class MainActivity extends AdActivity implements View.OnClickListener, BeaconManager.BeaconMonitoringListener, BeaconManager.BeaconRangingListener, WSBeacon.WSBeaconResponse, OnMenuItemClickListener,OnMenuItemLongClickListener, AppLinkData.CompletionHandler {

	private static final String TAG = "MainActivity";

    /**
     * Request code for the system Bluetooth-enable screen; onActivityResult matches it to
     * reconnect the beacon service.
     */
    private static final int BLUETOOTH_REQUEST_ID = 1234;
    /**
     * Request code passed with the runtime permission request in checkPermision's dialog handler.
     */
    private static final int PERMISSION_REQUEST_ID = 1233;
    /**
     * Request code used when opening the per-app notification settings screen.
     */
    private static final int NOTIFICATION_SWITCH_CODE = 1235;

    private ProgressView progress;
    private HintView hint;

    /**
     * Set true by onEnteredRegion and false by onExitedRegion; both methods check it first, so the
     * Inside or Outside event is logged only when the state actually changes.
     */
    private boolean on_museum = false;
    /**
     * Written only by the broadcast receiver on headset plug events. Headset plug is a sticky
     * broadcast, so registering in onResume delivers the latest state at once.
     */
    private boolean headset_on = false;
    private BeaconManager beaconManager;
    /**
     * Region with only a UUID and null major and minor, so any beacon carrying that UUID counts as
     * inside.
     */
    private BeaconRegion museum_region;
    private BeaconHelper beaconHelper;
    private String uuid;

    /**
     * Polls Bluetooth state every second; each onResume replaces it, and onDestroy cancels it.
     */
    Timer bluetoothTimer;

    /**
     * Created once in onCreate, registered in onResume and unregistered in onPause, so it only
     * receives broadcasts while the activity is in the foreground.
     */
    private BroadcastReceiver mReceiver;

    /**
     * Holds the fragment tag of the last page pushed through addPage; in this class it is only
     * read for logging.
     */
    private int mCurrentFragmentTag = -1;

    /**
     * Returns the size bucket 1, 2 or 3 chosen from the screen width in onCreate. It is static, so
     * it is shared by every instance, and it reads 1 until onCreate has run.
     */
    public static int getImageSize() {
        return image_size;
    }

    private static int image_size = 1;


    /**
     * Sets up the beacon scanning objects and the broadcast receiver, then decides the first page
     * to show: the home page, or a detail page named by the launch extras.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        beaconHelper = new BeaconHelper(this);

        uuid = WSApp.getParametr("uuid", getString(R.string.museum_uuid));

        String museum_uuid = getString(R.string.museum_uuid);

        // The region UUID is read through getParametr under the key "uuid", with the string
        // resource as its second argument. UUID.fromString below throws IllegalArgumentException
        // if the result is not a UUID string.
        museum_uuid = WSApp.getParametr("uuid",museum_uuid);

        // Picks an image size bucket from the width in pixels. For example, 480 gives 1, 720 gives
        // 2, and 1080 gives 3.
        int w =  getResources().getDisplayMetrics().widthPixels;

        try {
            if(w<640) {
                image_size = 1;
            } else if(w<960) {
               image_size = 2;
            } else {
                image_size = 3;
            }
        } catch(Exception e) {
            e.printStackTrace();
        }

        museum_region = new BeaconRegion("museum", UUID.fromString(museum_uuid), null, null);
        beaconManager = new BeaconManager(getApplicationContext());
        // A one-second background scan with zero wait between scans, so background scanning runs
        // back to back.
        beaconManager.setBackgroundScanPeriod(TimeUnit.SECONDS.toMillis(1), 0);

        // Listeners are set before any connect call, so callbacks from the first scan already
        // reach this activity.
        beaconManager.setMonitoringListener(this);
        beaconManager.setRangingListener(this);


        progress = (ProgressView) findViewById(R.id.progress);
        hint = (HintView) findViewById(R.id.hint);

        // Fetches the beacon list from the web service; the reply arrives in beaconResponse, which
        // passes it to BeaconHelper.updateBeacons.
        new WSBeacon(this, this).async();

        // Only on first creation. After a recreation the FragmentManager restores the pages
        // itself, and adding home again would stack a duplicate.
        if(savedInstanceState==null) {
            BaseFragment home = ConfigFragment.getHomeFragment();
            addPage(home, home.getClass().getName(),false);
        }

        // Each action is tested by its own if, not else-if. An intent triggers only the branch
        // whose action it carries; SHOW_URL also needs a "url" extra.
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if(intent.getAction().contentEquals("com.syrato.museumibeacon.SHOW_STORE_DIALOG")) {

                    // The dialog text and its coupon option depend on whether the user holds at
                    // least one coupon.
                    boolean hasCoupons = CouponHelper.getMyCouponsCount()>0;

                    int text_id = hasCoupons?R.string.notification_with_coupon:R.string.notification_without_coupon;

                    final boolean z = hasCoupons;

                    new StoreDialog(context,getString(text_id),hasCoupons, new StoreDialog.CloseStoreDialog() {
                        @Override
                        public void closed(int result) {
                            // Only result 2, and only when coupons exist, opens the coupon page;
                            // any other result just closes the dialog.
                            if(result==2 && z) {
                                addPage(CouponFragment.newInstance());
                            }
                        }
                    }).show();
                }
                if(intent.getAction().contentEquals(AudioManager.ACTION_HEADSET_PLUG)) {
                    // The headset state extra is 0 for unplugged and 1 for plugged. A missing
                    // extra yields -1 and falls to the default branch, which treats the headset as
                    // unplugged.
                    int state = intent.getIntExtra("state", -1);
                    switch (state) {
                        case 0:
                            headset_on = false;
                            Log.d("JackPlugReceiver", "Headset is unplugged");
                            break;
                        case 1:
                            headset_on = true;
                            Log.d("JackPlugReceiver", "Headset is plugged");
                            break;
                        default:
                            headset_on = false;
                            Log.d("JackPlugReceiver", "I have no idea what the headset state is");
                    }
                }

                if(intent.getAction().contentEquals("com.syrato.museumibeacon.SHOW_COUPONS_DIALOG")) {
                    addPage(CouponFragment.newInstance());
                }

                if(intent.getAction().contentEquals("com.syrato.museumibeacon.SHOW_URL") && intent.hasExtra("url")) {
                    addPage(HtmlFragment.newInstance(intent.getStringExtra("url")));
                }
            }
        };

        // Permission checks run only on a fresh start, so a rotation does not show the permissions
        // dialog again.
        if(savedInstanceState==null) {
            checkPermision();
        }

        // Connects here, again in every onResume, and in the permission dialog path. Each call
        // connects and starts monitoring and ranging once the service is ready.
        initBeaconManager();

        // Launch extras can open a detail page directly. For example, custom_type "event" with
        // custom_id "42" pushes EventTimeDetailsFragment for id 42. If either key is missing,
        // nothing opens.
        if(getIntent()!=null && getIntent().getExtras()!=null) {
            Bundle bundle = getIntent().getExtras();
            if(!bundle.containsKey("custom_id") || !bundle.containsKey("custom_type")) {
                return;
            }

            try {
                String type = bundle.getString("custom_type");
                String id_s = bundle.getString("custom_id");
                // A non-numeric id throws NumberFormatException, which the catch below swallows,
                // so no page opens. An unknown type leaves bf null with the same result.
                long id = Long.parseLong(id_s);
                BaseFragment bf = null;
                if("event".contentEquals(type)) {
                    bf = EventTimeDetailsFragment.newInstance(id);
                } else if("exhibit".contentEquals(type)) {
                    bf = OnViewDetailsFragment.newInstance(id);
                } else if("item".contentEquals(type)) {
                    EventLog.sendLog(this, EventLog.LogEventType.ItemOpened, EventLog.LogParamName.ItemId,id);
                    bf = ItemDetailsFragment.newInstance(id);
                }
                if(bf!=null) {
                    // Pushed without animation onto the back stack above the home page, so Back
                    // returns to home.
                    addPage(bf, bf.getClass().getName(), false);
                }
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Collects what is missing: the Bluetooth location service, notifications, Bluetooth itself,
     * and on API 23 and up each runtime permission not yet granted. If nothing is missing it
     * connects at once. Otherwise it shows PermissionsDialog, and dismissing that dialog triggers
     * the follow-up requests.
     */
    protected void checkPermision() {
        boolean disabled_location = !SystemRequirementsHelper.isLocationServiceForBluetoothLeEnabled(this);
        boolean disabled_notication = !NotificationsUtils.isNotificationEnabled(this);
        boolean disabled_bluetooth = !isBluetoothEnabled();

        // A HashSet holds each permission once. It is final so the dialog listener can read it
        // later.
        final HashSet<String> requirements = new HashSet<>();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            if(checkCallingOrSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requirements.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }

            if(checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requirements.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }

            if(checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                requirements.add(Manifest.permission.ACCESS_COARSE_LOCATION);
            }

            if(checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                requirements.add(Manifest.permission.ACCESS_FINE_LOCATION);
            }

            if(checkCallingOrSelfPermission(Manifest.permission.BLUETOOTH) != PackageManager.PERMISSION_GRANTED) {
                requirements.add(Manifest.permission.BLUETOOTH);
            }

            if(checkCallingOrSelfPermission(Manifest.permission.BLUETOOTH_ADMIN) != PackageManager.PERMISSION_GRANTED) {
                requirements.add(Manifest.permission.BLUETOOTH_ADMIN);
            }
        }

        // Connects straight away only when all four checks pass; any single failure routes through
        // the dialog.
        if(requirements.size()<=0 && !disabled_notication && !disabled_bluetooth && !disabled_location) {
            initBeaconManager();
        } else {
            final boolean z = disabled_notication;
            final boolean z1 = disabled_location;
            final boolean z2 = disabled_bluetooth;
            new PermissionsDialog(this, new PermissionsDialog.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // The whole follow-up runs only on API 23 and up; on older versions dismissing
                    // the dialog does nothing further.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if(requirements.size()>0) {
                            // The system answers in onRequestPermissionsResult, which here only
                            // forwards to super.
                            requestPermissions(requirements.toArray(new String[requirements.size()]), PERMISSION_REQUEST_ID);
                        }
                        if(z) {
                            enableNotofication();
                        }
                        if(z1) {
                            // Offers the system location settings screen; No just closes the
                            // prompt.
                            Dialog dialog;
                            AlertDialog.Builder db = new AlertDialog.Builder(MainActivity.this).setMessage(
                                    "Would you like to go to location settings to turn them on?").setPositiveButton(android.R.string.yes,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                                            dialog.dismiss();
                                        }
                                    })
                                    .setNegativeButton(android.R.string.no,
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                }
                                            });
                            dialog = db.create();
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.show();
                        }
                        if(z2) {
                            // The result comes back in onActivityResult under
                            // BLUETOOTH_REQUEST_ID, which reconnects the beacon manager.
                            startActivityForResult( new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), BLUETOOTH_REQUEST_ID);
                        }
                        // Connects without waiting for any of the requests above; the Bluetooth
                        // result triggers another connect afterwards.
                        initBeaconManager();
                    }
                }
            }).show();
        }
    }

    /**
     * Returns false below API 18, on devices without Bluetooth LE, or when there is no adapter.
     * Otherwise it returns whether the adapter is switched on.
     */
    protected boolean isBluetoothEnabled() {
        boolean enabled = false;
        if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
                BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
                BluetoothAdapter mBluetoothAdapter = bluetoothManager.getAdapter();
                if (mBluetoothAdapter != null) {
                    enabled = mBluetoothAdapter.isEnabled();
                }
            }
        }
        return enabled;
    }

    /**
     * Opens the system per-app notification settings by explicit component name, passing the
     * package and uid as extras. It does nothing when notifications are already enabled.
     */
    protected void enableNotofication() {
        if (!NotificationsUtils.isNotificationEnabled(this)) {
            Intent intent = new Intent();
            intent.setClassName("com.android.settings", "com.android.settings.Settings$AppNotificationSettingsActivity");
            intent.putExtra("app_package", getPackageName());
            intent.putExtra("app_uid", this.getApplicationInfo().uid);
            startActivityForResult(intent, NOTIFICATION_SWITCH_CODE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        initBeaconManager();

        // Cancels any timer left from an earlier resume, so only one poll runs at a time.
        if(bluetoothTimer!=null) {
            bluetoothTimer.cancel();
        }

        bluetoothTimer= new Timer();
        // Starts after one second and repeats every second on the Timer's own thread, not the UI
        // thread. While Bluetooth is off, it forces a region exit if the device was inside and
        // calls findBeacons with null.
        bluetoothTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if(!SystemRequirementsHelper.isBluetoothEnabled(getApplicationContext())) {
                    if (on_museum) {
                        onExitedRegion(null);
                    }
                    beaconHelper.findBeacons(null);
                }
            }
        },1000,1000);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.syrato.museumibeacon.SHOW_STORE_DIALOG");
        intentFilter.addAction("com.syrato.museumibeacon.SHOW_COUPONS_DIALOG");
        intentFilter.addAction("com.syrato.museumibeacon.SHOW_URL");
        intentFilter.addAction(AudioManager.ACTION_HEADSET_PLUG);
        // From API 33 the flag overload is used. RECEIVER_NOT_EXPORTED keeps other apps'
        // broadcasts of these custom actions out, while system broadcasts such as headset plug
        // still arrive.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mReceiver,intentFilter,Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mReceiver,intentFilter);
        }

        AppEventsLogger.activateApp(this);
        // The result arrives in onDeferredAppLinkDataFetched.
        AppLinkData.fetchDeferredAppLinkData(this,this);

        // Loads the app configuration services only while MuseumApp reports them as not yet
        // loaded.
        if (!MuseumApp.isWsAppLoaded()) {
            loadNecessaryServices();
        }
    }

    /**
     * Connecting is asynchronous; monitoring and ranging of the region start only in the ready
     * callback. Any exception there is logged and swallowed, so scanning just stays off.
     */
    private void initBeaconManager() {
        beaconManager.connect(new BeaconManager.ServiceReadyCallback() {
            @Override
            public void onServiceReady() {
                try {
                    beaconManager.startMonitoring(museum_region);
                    beaconManager.startRanging(museum_region);
                } catch (Exception e) {
                    Log.d("MainActivity", "Error while starting monitoring");
                }
            }
        });
    }

    /**
     * Starts three web-service calls that share the activity's progress view.
     */
    private void loadNecessaryServices() {
        new WSApp(this).async(getProgress());
        new WSCheckMembershipCode(this).async(getProgress());
        new WSAppVideo(this,1,null).async(getProgress());
    }
	
	@Override
	protected void onPause() {
        super.onPause();

        EventLog.sendBeforeClose(this);
        EventLog.saveClosePoint(this);

        // Must stay paired with the registration in onResume. Unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        unregisterReceiver(mReceiver);
        AppEventsLogger.deactivateApp(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,Intent data) {
        super.onActivityResult(requestCode,resultCode,data);
        // Reconnects on this request code whatever resultCode says; other request codes are
        // ignored here.
        if(requestCode==BLUETOOTH_REQUEST_ID) {
            initBeaconManager();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onDeferredAppLinkDataFetched(AppLinkData appLinkData)
    {
        // Only logs the deferred link's target URI; no page is opened from it.
        if (appLinkData!=null && appLinkData.getTargetUri() != null) {
            Log.i("deep_linking", appLinkData.getTargetUri().toString());
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the beacon service, saves BeaconHelper's state, and cancels the Bluetooth poll so
        // its thread ends with the activity.
        beaconManager.disconnect();
        beaconHelper.saveState(this);
        if(bluetoothTimer!=null) {
            bluetoothTimer.cancel();
            bluetoothTimer = null;
        }
        super.onDestroy();
    }
	
	public boolean isOnMuseum() {
        return on_museum;
    }

    public boolean isHeadsetOn() {
        return headset_on;
    }

    @Override
    public ProgressView getProgress() {
        return progress;
    }

    public void cleanHintEntry() {
        hint.cleanEntry();
    }

    public boolean isHintShowed(String hint_entry) {
        return hint.isShowed(hint_entry);
    }

    public void setHintEntry(String hint_entry, int text_set,int tap_image_set,String custom_text,int tap_image_place,int hint_image_place) {
        hint.setEntry(hint_entry,text_set,tap_image_set,custom_text,tap_image_place,hint_image_place);
    }

    public void showHint() {
        hint.showHint();
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.base_fragment_back:
                onBackPressed();
                break;
        }
    }
	
	public void hideKeyBoard() {
		InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); 
		View v = getCurrentFocus();
		if (v != null) 
			inputManager.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

    /**
     * Shortcut that uses the class name as back-stack name, with animation and back-stack push
     * both on.
     */
    public void addPage(BaseFragment newFragment) {
        addPage(newFragment,newFragment.getClass().getName(),true);
    }

    /**
     * With add_stack false, the current top page is popped before the new one is pushed, so the
     * new page takes its place in the stack.
     */
    public void addPage(BaseFragment newFragment,boolean add_stack) {
        addPage(newFragment,newFragment.getClass().getName(),true,add_stack);
    }

    public void addPage(BaseFragment newFragment,String tag_name,boolean supportAnimation) {
        addPage(newFragment, tag_name, supportAnimation,true);
    }

    /**
     * Single path for page changes. A page with fragment tag 1 resets the stack; any other page is
     * pushed onto the back stack.
     */
    private void addPage(BaseFragment newFragment,String tag_name,boolean supportAnimation,boolean add_stack) {
        Log.d(TAG, "MainActivity Transition pushFragment currentFragmentTag=" + mCurrentFragmentTag + ", fragmentTag=" + newFragment.getFragmentTag());
        FragmentManager fm = getFragmentManager();
        mCurrentFragmentTag = newFragment.getFragmentTag();
        // tag 1 is the home fragment: it replaces the whole back stack
        if (newFragment.getFragmentTag() == 1) {
            Log.d(TAG, "MainActivity pushFragment to home, and should clear all stack");
            // Popping with a null name and INCLUSIVE removes every back-stack entry. The replace
            // below is not added to the stack, so Back on home finishes the activity.
            fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            FragmentTransaction ts = fm.beginTransaction();
            if (supportAnimation) {
                ts.setCustomAnimations(R.animator.slide_in_from_right,
                        R.animator.slide_out_to_left, R.animator.slide_in_from_left,
                        R.animator.slide_out_to_right);
            }
            // commitAllowingStateLoss lets pages open after state was saved, for example from a
            // broadcast, without throwing. The cost is that such a change can be lost if the
            // activity is restored.
            ts.replace(R.id.content,newFragment).commitAllowingStateLoss();
        } else {
            if(!add_stack) {
                // When the stack is empty, popBackStackImmediate returns false and changes
                // nothing, so the push below still happens.
                fm.popBackStackImmediate();
            }

            Log.d(TAG, "MainActivity pushFragment to " + tag_name + ", " + mCurrentFragmentTag + ", add to the stack");
            FragmentTransaction ts = fm.beginTransaction();
            // tag_name becomes the back-stack entry name; the public overloads pass the fragment's
            // class name.
            ts.addToBackStack(tag_name);
            if (supportAnimation) {
                ts.setCustomAnimations(R.animator.slide_in_from_right,
                        R.animator.slide_out_to_left, R.animator.slide_in_from_left,
                        R.animator.slide_out_to_right);
            }
            ts.replace(R.id.content,newFragment).commitAllowingStateLoss();
        }
    }

    public void backPage() {
    }

    /**
     * Back first hides the progress view. If a hint is showing, hideHint consumes the press.
     * Otherwise the top page is popped, and when nothing is left to pop the activity finishes and
     * sends the close logs.
     */
    @Override
    public void onBackPressed() {
        getProgress().setVisibility(View.GONE);
        if(hint.hideHint()) {

        } else if(!getFragmentManager().popBackStackImmediate()) {
            finish();
            EventLog.sendAppClose(this);
            EventLog.sendBeforeClose(this);
        }
    }

    /**
     * Returns the same flag as isOnMuseum.
     */
    public boolean onMuseum() {
        return on_museum;

    }

    /**
     * This and the getters below answer pages' proximity questions from BeaconHelper, whose data
     * comes from updateBeacons and findBeacons.
     */
    public boolean isBeaconNearMe(Long id) {
        return beaconHelper.isBeaconNearMe(id);
    }

    public boolean isSectionNearMe(Long section_id) {
        return beaconHelper.isSectionNearMe(section_id);
    }

    public Set<Long> getSectionNearMe() {
        return beaconHelper.getSectionNearMe();
    }

    public Set<Long> getItemsNearMe() {
        return beaconHelper.getItemsNearMe();
    }

    public Map<Long, Double> getBeaconDistance() {
        return beaconHelper.getBeaconDistance();
    }

    public Map<Long, Double> getItemDistance() {
        return beaconHelper.getItemDistance();
    }

    public JSONArray getVisibleBeaconsLog() {
        return beaconHelper.getVisibleBeaconsLog();
    }

    public long getClosestBeaconId() {
        return beaconHelper.getClosestBeaconId();
    }

    public long getClosestSiteSectionId() {
        return beaconHelper.getClosestSiteSectionId();
    }

    /**
     * The Inside event is logged only on a real transition, but the MUSEUM_ENTERED broadcast and
     * the helper update happen on every callback.
     */
    @Override
    public void onEnteredRegion(BeaconRegion beaconRegion, List<Beacon> list) {
        Log.i("MainActivity", "Entered region");
        if(!on_museum) {
            EventLog.sendLog(this, EventLog.LogEventType.Inside);
        }
        sendBroadcast(new Intent("com.syrato.museumibeacon.MUSEUM_ENTERED"));
        on_museum = true;
        beaconHelper.setEnterRegion();
        showMemberPurchaseDialog();
    }

    /**
     * Also called with a null region by the Bluetooth poll, on the Timer thread, when Bluetooth
     * goes off while inside.
     */
    @Override
    public void onExitedRegion(BeaconRegion beaconRegion) {
        Log.i("MainActivity", "Exited region");
        if(on_museum) {
            EventLog.sendLog(this, EventLog.LogEventType.Outside);
        }
        sendBroadcast(new Intent("com.syrato.museumibeacon.MUSEUM_EXITED"));
        on_museum = false;
        beaconHelper.setExitRegion();
    }

    @Override
    public void onBeaconsDiscovered(BeaconRegion beaconRegion, List<Beacon> list) {
        // Each ranging result list goes to BeaconHelper, which the proximity getters above read
        // from.
        beaconHelper.findBeacons(list);
    }

    @Override
    public void beaconResponse(ArrayList<BeaconsEntity> items) {
        beaconHelper.updateBeacons(items);
    }

    @Override
    public void error() {

    }

    /**
     * BranchConfig.menuExtras is asked first, and any page it returns takes priority. Otherwise
     * the view id picks the page, and an id with no case does nothing.
     */
    @Override
    public void onMenuItemClick(View view,int position) {
        BaseFragment bf = BranchConfig.menuExtras(view.getId());
        if(bf!=null) {
            addPage(bf);
        } else {
            switch (view.getId()) {
                case R.id.l_menu_info:
                    addPage(InfoFragment.newInstance());
                    break;
                case R.id.l_menu_explore:
                    addPage(ExploreFragment.newInstance());
                    break;
                case R.id.l_menu_calendar:
                    addPage(EventsFragmentNew.newInstance());
                    break;
                case R.id.l_menu_settings:
                    addPage(SettingsFragment.newInstance());
                    break;
                case R.id.l_menu_todays:
                    addPage(TodaysFragment.newInstance());
                    break;
                case R.id.l_menu_wildlife:
                    // Both this entry and the catalog entry open CatalogFragment.
                    addPage(CatalogFragment.newInstance());
                    break;
                case R.id.l_menu_about:
                    addPage(AboutFragment.newInstance());
                    break;
                case R.id.l_menu_staff_pick:
                    addPage(StaffPickFragment.newInstance());
                    break;
                case R.id.l_menu_annoucements:
                    addPage(AnnouncementsFragment.newInstance());
                    break;
                case R.id.l_menu_games:
                    addPage(GamesFragment.newInstance());
                    break;
                case R.id.l_menu_dine_gifts:
                    addPage(DineGiftsFragment.newInstance());
                    break;
                case R.id.l_menu_catalog:
                    addPage(CatalogFragment.newInstance());
                    break;
                case R.id.l_menu_coupon:
                    addPage(CouponFragment.newInstance());
                    break;
                case R.id.l_menu_surwey:
                    addPage(SurveyFragment.newInstance());
                    break;
                case R.id.l_menu_video:
                    addPage(VideoListFragment.newInstance());
                    break;
                case R.id.l_menu_ar_test:
                    loadAR();
                    break;
                case R.id.l_menu_exhibits:
                    addPage(OnViewFragment.newInstance());
                    break;
                case R.id.l_menu_tours:
                    addPage(ToursFragment.newInstance());
                    break;
                case R.id.l_menu_gallery:
                    addPage(MyFavoritiesFragment.newInstance());
                    break;
                case R.id.l_menu_buy_tickets:
                    // The URL is read from the app parameters under "buy_tickets_url" and shown in
                    // an HtmlFragment.
                    showWebView(WSApp.getParametr("buy_tickets_url"));
                    break;
                case R.id.l_menu_points:
                    addPage(MyPointsFragment.newInstance());
                    break;
                case R.id.l_menu_panorama:
                    addPage(PanoramaListFragment.newInstance());
                    break;
                case R.id.l_menu_donate:
                    showWebView(WSApp.getParametr("donation_url"));
                    break;
                case R.id.l_menu_sponsors:
                    addPage(SponsorsFragment.newInstance());
                    break;
                case R.id.l_menu_store:
                    showWebView(R.string.store_name,getString(R.string.store_link));
                    break;
                case R.id.l_menu_web_calendar:
                    showWebView(WSApp.getParametr("calendar_url"));
                    break;
                case R.id.l_menu_feedback:
                    addPage(FeedbackFragment.newInstance());
                    break;
                case R.id.l_menu_find_my_car:
                    addPage(FindMyCarFragment.newInstance());
                    break;
                case R.id.l_menu_step_counter:
                    addPage(SignUpLoginFrag.newInstance());
                    break;
                case R.id.l_menu_member_login:
                    addPage(MembershipLoginFragment.newInstance());
                    break;
                case R.id.l_menu_export:
                    ExportDatabaseFileTask.exportDatabase(this);
                    break;
            }
        }
    }

    /**
     * A long press behaves exactly like a click.
     */
    @Override
    public void onMenuItemLongClick(View view,int position) {
        onMenuItemClick(view,position);
    }

    protected void showWebView(String url) {
        addPage(HtmlFragment.newInstance(url));
    }

    /**
     * A title_id of zero or less gives an empty title instead of a resource lookup.
     */
    protected void showWebView(int title_id,String url) {
        addPage(HtmlFragment.newInstance(title_id>0?getString(title_id):"",url));
    }

    /**
     * Applies the saved language and font scale to the base resources, clears the cache database,
     * refetches the app configuration, and only then recreates the activity so pages reload with
     * the new settings.
     */
    public void recreateActivity() {
        String langval = SettingsManager.getLanguage();
        int fontScale  = SettingsManager.getFontScaleInPercent();

        // A null or empty saved language falls back to the system language.
        if (null == langval || langval.length()<=0) {
            langval = Resources.getSystem().getConfiguration().locale.getLanguage();
        }

        Locale locale = new Locale(langval);
        Locale.setDefault(locale);
        Configuration config = getBaseContext().getResources().getConfiguration();
        config.locale = locale;
        // The cast makes the division fractional: 120 percent gives 1.2f, whereas integer division
        // would give 1.
        config.fontScale = (float) fontScale / 100;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());

        CacheDatabaseHelper.clear(MuseumApp.getDatabase());

        new WSApp(this, new WSApp.WSAppnResponse() {
            @Override
            public void appResponse(boolean success) {
                // runOnUiThread makes recreate run on the main thread, whichever thread delivers
                // the web-service callback.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        recreate();
                    }
                });
            }
        }).async(getProgress());
    }
}
