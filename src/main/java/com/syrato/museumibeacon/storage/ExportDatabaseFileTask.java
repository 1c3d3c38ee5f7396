/*
 * Runs as an AsyncTask: the pre-execute step shows a progress dialog, the background step copies
 * museum.db and records where the copy went, and the post-execute step dismisses the dialog. It
 * then either offers the copy through an ACTION_SEND chooser or shows a toast on failure.
 * exportDatabase is the entry point. dbFilePath is written on the worker thread and read only in
 * onPostExecute, which AsyncTask runs after doInBackground has returned.
 */
package com.syrato.museumibeacon.storage;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.widget.Toast;

import com.syrato.museumibeacon.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class ExportDatabaseFileTask extends AsyncTask<String, Void, Boolean> {

	private static final String TAG="ExportDatabaseFileTask";
	
    private final ProgressDialog dialog;
    private String dbFilePath;
    private Context mContext;
    
    public static void exportDatabase(Context mContext) {
    	Log.w(TAG, "Exporting database");
    	new ExportDatabaseFileTask(mContext).execute();
    }
    
    /**
     * The context is kept for getDatabasePath, string lookup and startActivity in the later steps.
     */
    protected ExportDatabaseFileTask(Context mContext) {
        dialog=new ProgressDialog(mContext);
        this.mContext=mContext;
    }
    
    @Override
    protected void onPreExecute() {
        dialog.setMessage("Exporting database...");
        dialog.show();
    }
    
    // copies the app database into the public Downloads folder
    @Override
    protected Boolean doInBackground(final String... args) {
        File dbFile=mContext.getDatabasePath("museum.db");

        // Appending "" resolves to the Downloads directory itself. The result of mkdirs is not
        // checked, so a failure shows up later as an IOException.
        File exportDir=new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "");
        if (!exportDir.exists()) {
            exportDir.mkdirs();
        }

        // This path and the file built below from dbFile.getName() both end in museum.db. They
        // must stay in step if the database name changes, or the share step would point at a
        // different file.
        dbFilePath=exportDir.toString()+"/museum.db";

        File file=new File(exportDir, dbFile.getName());

        try {
            // createNewFile returns false when the file already exists, and the output stream
            // opened in copyFile truncates it anyway. An IOException here becomes false and leads
            // to the failure toast.
            file.createNewFile();
            return copyFile(dbFile, file);
        } catch (IOException e) {
            Log.e("ExportDatabaseFileTask", e.getMessage(), e);
            return false;
        }
    }
    
    @Override
    protected void onPostExecute(final Boolean success) {
        if (dialog.isShowing()) { dialog.dismiss(); }
        if (success) {
            Intent emailIntent=new Intent(android.content.Intent.ACTION_SEND);
            emailIntent.setType("application/x-sqlite3");
            emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, mContext.getString(R.string.app_name)+" Android database");
            emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "SQLite database file in attachment");
            // The authority packageName + ".fileprovider" must match a FileProvider declared for
            // the app whose paths cover Downloads. Otherwise getUriForFile throws
            // IllegalArgumentException.
            emailIntent.putExtra(android.content.Intent.EXTRA_STREAM, FileProvider.getUriForFile(mContext, mContext.getPackageName()+".fileprovider", new File(dbFilePath)));
            mContext.startActivity(Intent.createChooser(emailIntent, "Share via"));
        } else {
            Toast.makeText(mContext, "Export failed", Toast.LENGTH_SHORT).show();
        }
    }
    
    /**
     * Copy errors are logged and return false. Failing to open src throws FileNotFoundException,
     * which the caller's IOException handler catches. Both channels are closed in finally.
     */
    @SuppressWarnings("resource")
	boolean copyFile(File src, File dst) throws IOException {
        FileChannel inChannel=new FileInputStream(src).getChannel();
        FileChannel outChannel=null;
        try {
            outChannel=new FileOutputStream(dst).getChannel();
            // transferTo may move fewer bytes than requested, so a short copy is reported as
            // failure.
            return inChannel.transferTo(0, inChannel.size(), outChannel)==inChannel.size();
        } catch (Exception e) {
            Log.e(TAG, "Database copy failed", e);
            return false;
        } finally {
            if (inChannel!=null)
                inChannel.close();
            if (outChannel!=null)
                outChannel.close();
        }
    }
}
