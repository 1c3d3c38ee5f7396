/*
 * Plays one video full screen from a serialized entity passed in the intent and closes itself when
 * playback ends, fails, or the user taps the done button or presses Back. Each of those exits
 * calls sendEndLog, which reports how far the video got as a percentage, guarded so the report is
 * sent at most once. The playback position is kept across pause and resume and through saved
 * instance state. A MediaController subclass adds the done button to the standard playback
 * controls.
 */
package com.syrato.museumibeacon;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.VideoView;

import com.syrato.museumibeacon.entities.AppVideoEntity;
import com.syrato.museumibeacon.utils.EventLog;

public class VideoActivity extends Activity
{
    private VideoView videStoryView = null;
    private VideoController mediaController = null;
    /**
     * Set after a successful end report so later exit paths do not report again.
     */
    private boolean sended_logs = false;
    private int stopPosition = 0;
    private long video_id;
    private long item_id;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        FrameLayout frameLayout = new FrameLayout(this);
        frameLayout.setBackgroundColor(Color.BLACK);

        videStoryView = new VideoView(this);
        videStoryView.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
        {
            @Override
            public void onPrepared(MediaPlayer mp)
            {
                // Duration arrives in milliseconds and is logged in seconds, so 90500 ms becomes
                // 90.5.
                EventLog.sendItemVideo(VideoActivity.this, item_id, video_id, mp.getDuration()/1000.0f);
            }
        });
        videStoryView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                if (videStoryView.isPlaying())
                {
                    videStoryView.stopPlayback();
                }
                sendEndLog();

                // Returning true marks the error as handled, so the player does not go on to call
                // the completion listener.
                finish();
                // close the video activity.
                return true;
            }
        });
        videStoryView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp)
            {
                sendEndLog();
                finish();
            }
        });
        mediaController = new VideoController(this);
        mediaController.setAnchorView(videStoryView);
        videStoryView.setMediaController(mediaController);
        frameLayout.addView(videStoryView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        setContentView(frameLayout);
        Intent intent = getIntent();
        if (intent.getExtras() != null && intent.getExtras().containsKey("entity"))
        {
            AppVideoEntity videoEntity = (AppVideoEntity) intent.getExtras().getSerializable("entity");
            if (videoEntity != null)
            {
                video_id = videoEntity.getId();
                // Playback starts only when the entity extra is present and non-null; otherwise
                // the view stays empty.
                videStoryView.setVideoURI(Uri.parse(videoEntity.getVideo()));
                videStoryView.start();
            }
        }
        if (intent.getExtras() != null && intent.getExtras().containsKey("item_id"))
        {
            // Read as a long with -1 as the default; the prepared callback uses it when logging.
            item_id = intent.getExtras().getLong("item_id", -1);
        }
    }

    private void sendEndLog()
    {
        // Any exception while reading position or duration is swallowed and the flag stays false,
        // so a later exit path can try again.
        if (sended_logs==false&&videStoryView!=null) try
        {
            int currentPosition = videStoryView.getCurrentPosition();
            int duration = videStoryView.getDuration();

            // Share of the video watched: stopping at 30000 ms of a 120000 ms video gives 25.0.
            final float duration_percent = (float)currentPosition*100.0f/((float)duration);

            EventLog.sendAppVideoDuration(this, video_id, duration_percent);
            sended_logs = true;
        }
        catch (Exception e)
        {
        }
    }

    @Override
    public void onPause()
    {
        Log.d("VideoActivity", "onPause called");
        super.onPause();
        // The position is taken before pausing so onResume can seek back to it.
        stopPosition = videStoryView.getCurrentPosition();
        videStoryView.pause();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        Log.d("VideoActivity", "onResume called");
        videStoryView.seekTo(stopPosition);
        videStoryView.start();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        // A zero position is not saved, so a restore leaves stopPosition at its default 0 and
        // playback starts over.
        if (stopPosition > 0)
        {
            outState.putInt("stopPosition", stopPosition);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null && savedInstanceState.containsKey("stopPosition"))
        {
            stopPosition = savedInstanceState.getInt("stopPosition");
        }
    }

    public class VideoController extends MediaController
    {
        Button button = null;

        public VideoController(Context context)
        {
            super(context);
        }

        @Override
        public void setAnchorView(View view)
        {
            super.setAnchorView(view);

            button = new Button(getContext());


            button.setBackgroundResource(R.drawable.video_done);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.RIGHT;
            // One percent of the screen width, for example 10 px on a 1080 px wide display, used
            // for both margin and padding.
            int m = getResources().getDisplayMetrics().widthPixels / 100;
            params.setMargins(m, m, m, m);
            button.setPadding(m, m, m, m);
            addView(button, params);

            // The done button ends the activity the same way completion does, after reporting
            // progress.
            button.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v) {
                    sendEndLog();
                    finish();
                }
            });
        }

    }

    @Override
    public void onBackPressed() {
        sendEndLog();
        super.onBackPressed();
    }

}
