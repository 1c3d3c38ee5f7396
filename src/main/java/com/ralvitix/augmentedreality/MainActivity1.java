/*
 * Static helpers that each take a Context: they open the host app's item view by explicit
 * component name, broadcast the close action that UnityPlayerActivity listens for, and handle
 * screenshot files under the public DCIM directory. CopyScreen gets a timestamped destination from
 * GetDestFile and hands the move to CopyRunnable. CopyRunnable waits on a worker thread for the
 * source file, renames it into place, and then asks the media scanner to index it on the UI
 * thread. The activity itself only calls through to the platform in onCreate and sets no layout.
 */
package com.ralvitix.augmentedreality;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MainActivity1 extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * The target is named by class inside the calling app's own package, so it resolves only when
     * that activity ships in the same APK. The resolveActivity check means an unresolvable intent
     * is silently skipped instead of throwing ActivityNotFoundException.
     */
    public static void GoToItemPage(Context ctx, String itemId) {
        Log.e("Guru", "GoToItemPage; id=" + itemId);
        Intent launchNewIntent = new Intent();
        launchNewIntent.setComponent(new ComponentName(ctx.getPackageName(), "com.syrato.museumibeacon.ItemViewActivity"));
        launchNewIntent.putExtra("item_id", itemId);
        if (launchNewIntent.resolveActivity(ctx.getPackageManager()) != null) {
            ctx.startActivity(launchNewIntent);
        }
    }

    /**
     * Uses the same explicit target as GoToItemPage, but the URL goes under the "panorama_url"
     * extra instead of "item_id".
     */
    public static void GoToPanorama(Context ctx, String panoramaUrl) {
        Log.e("Guru", "GoToPanorama; id=" + panoramaUrl);
        Intent launchNewIntent = new Intent();
        launchNewIntent.setComponent(new ComponentName(ctx.getPackageName(), "com.syrato.museumibeacon.ItemViewActivity"));
        launchNewIntent.putExtra("panorama_url", panoramaUrl);
        if (launchNewIntent.resolveActivity(ctx.getPackageManager()) != null) {
            ctx.startActivity(launchNewIntent);
        }
    }

    public static void GoBack(Context ctx) {
        Log.e("Guru", "Go Back to AR Explorer Page");
        // This action string equals UnityPlayerActivity.CLOSE_UNITY. That activity registers its
        // receiver only while resumed, so a broadcast sent while it is paused has no effect.
        Intent intent = new Intent("com.ralvitix.sdmuseumofart.augmentedreality.CLOSE_UNITY");
        ctx.sendBroadcast(intent);
    }

    /**
     * Builds a timestamped PNG path directly in DCIM and creates an empty file there. Any failure
     * is only logged, so the path is returned even when creation failed. The stamp has one-second
     * resolution, so two calls in the same second yield the same name, and createNewFile then
     * leaves the existing file alone.
     */
    public static String GetPhotoPath(Context ctx){
        SimpleDateFormat f = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
        String date = f.format(new Date());

        File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        File file = new File(path, "PhotoWithPresident" + date + ".png");
        try{
            file.createNewFile();
        }catch (Exception ex){
            Log.e("Guru", "Exception : " + ex.getMessage());
            ex.printStackTrace();
        }

        Log.e("Guru", "GetPhotoPath : " + file.getAbsolutePath());
        return file.getAbsolutePath();
    }

    /**
     * The existence check is only logged. The source may not exist yet, which is why CopyRunnable
     * polls for it before moving it.
     */
    public static void CopyScreen(Context ctx, String screenPath){
        Log.e("Guru", "SaveScreen : " + screenPath);
        File mFrom = new File(screenPath);
        Log.e("Guru", "File exists : " + mFrom.exists());
        File destFile = GetDestFile(ctx);

        new CopyRunnable(ctx, mFrom, destFile).execute();
    }

    /**
     * Uses the same naming scheme as GetPhotoPath, but inside a DCIM subfolder named by the
     * app_name string resource. mkdir creates only that last level and its result is not checked,
     * and no file is created here, only the File object.
     */
    public static File GetDestFile(Context ctx){
        SimpleDateFormat f = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
        String date = f.format(new Date());

        File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        File dest_path = new File(path, ctx.getString(R.string.app_name));
        if (!dest_path.exists()) dest_path.mkdir();
        File file = new File(dest_path, "PhotoWithPresident" + date + ".png");
        return file;
    }

    private static class CopyRunnable extends AsyncTask<Void, Void, Void> {
        private int counter;
        private File mFrom;
        private File mTo;
        private Context ctx;

        public CopyRunnable(Context ctx, File from, File to) {
            mFrom = from;
            mTo = to;
            this.ctx = ctx;
        }

        @Override
        protected Void doInBackground(Void[] params) {
            // Checks every 500 ms until the source exists and is readable, for at most 20 sleeps,
            // so about 10 seconds. An interrupt is swallowed and the loop keeps going.
            while (!((mFrom.exists() && mFrom.canRead())) && counter < 20) //20 retries in 10 seconds
                try {
                    counter++;
                    Log.e("Guru", "RETry: " + counter);
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            // A counter below 20 means the file showed up within the retry budget. Example: if the
            // file is ready after the third sleep, the counter is 3 and the rename runs; if it is
            // still missing after twenty sleeps, the rename is skipped. renameTo moves rather than
            // copies, so on success the source path no longer holds the file, and its boolean
            // result is only logged.
            if (counter < 20){
                Log.e("Guru", "STORED FILE: " + mFrom);
                Log.e("Guru", "SUCCESS: " + mFrom.renameTo(mTo));
            }
            else{
                Log.e("Guru", "SUCCESS: false");
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Runs on the UI thread. Whether the destination exists decides success, so if the
            // rename did not happen, no scan is requested. Scanning adds the PNG to the MediaStore
            // so gallery apps can list it.
            if (mTo.exists()) {
                Log.e("Guru", "Copy file to : " + mTo.getAbsolutePath());
                MediaScannerConnection.scanFile(ctx, new String[] {mTo.toString()},
                        null,
                        new MediaScannerConnection.OnScanCompletedListener() {
                            @Override
                            public void onScanCompleted(String path, Uri uri) {
                                Log.i("ExternalStorage", "Scanned " + path + ":");
                                Log.i("ExternalStorage", "-> uri=" + uri);
                            }
                        });
            }
        }
    }
}
