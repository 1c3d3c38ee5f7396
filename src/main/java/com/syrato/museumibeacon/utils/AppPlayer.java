/*
 * Plays one audio URL at a time with MediaPlayer. Output switches between the loudspeaker and the
 * earpiece-style route depending on headset plug broadcasts and the proximity sensor. init
 * prepares a new player on a worker thread and starts it when an autoplay flag or play_when_ready
 * holds. play, pause, stop and audio-focus changes move the state, and each change is reported to
 * an AppPlayerState listener. While in_museum is set, sensor and headset events pause playback
 * when neither a headset nor a nearby ear is detected, and start it when either is. The host must
 * call onResume and onPause in pairs, and stop to release the player and audio focus.
 */
package com.syrato.museumibeacon.utils;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.AudioManager.OnAudioFocusChangeListener;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.util.Log;

public class AppPlayer implements SensorEventListener, OnAudioFocusChangeListener {

	private MediaPlayer mpPlayer;
	private AudioManager mAudioManager;
	private PowerManager powerManager;
	private BroadcastReceiver mReceiver;
	private WakeLock wakeLock;
	private SensorManager mSensorManager;
	private Sensor mProximity;
	private Activity activity;
	/**
	 * When false, no sensor manager is fetched and proximity is never registered.
	 */
	private boolean with_proximity;
	private AppPlayerState stateListener;
	private OnBufferingUpdateListener bufferingListener;
	
	// proximity screen-off wake lock level
	private int field = 0x00000020;

	private boolean headset_on = false;
	private boolean near_phone = false;
	private boolean in_museum = false;
	private boolean is_paused = false;
	private boolean autoplay = false;
	private boolean autoplay_out_museum = false;
	private boolean autoplay_headset_on = false;
	private boolean play_when_ready = false;

	/**
	 * These values are passed to the AppPlayerState listener.
	 */
	public static final int AppPlayerStateNone = 0;
	public static final int AppPlayerStatePrepared = 1;
	public static final int AppPlayerStatePlayed = 2;
	public static final int AppPlayerStatePaused = 3;
	public static final int AppPlayerStateCompletion = 9;
	
	private int state = AppPlayerStateNone;
	
	public AppPlayer(Activity activity) {
		this(activity, true);
	}
	
	public AppPlayer(Activity activity, boolean with_proximity) {
		this.activity = activity;
		this.with_proximity = with_proximity;
		
		if (with_proximity) {
			mSensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
			mProximity = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
		}
		
		mAudioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		// Focus is requested as soon as the player object is created, and again on each init.
		mAudioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

		// If the wake lock cannot be created, wakeLock stays null, and every later use checks for
		// that.
		try {
			field = 0x00000020;
			powerManager = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
			wakeLock = powerManager.newWakeLock(field, activity.getLocalClassName());
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent.getAction().contentEquals(Intent.ACTION_HEADSET_PLUG)) {
					// ACTION_HEADSET_PLUG reports 0 for unplugged and 1 for plugged. A missing or
					// other value is treated as unplugged.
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
					// Routing and playback are only adjusted once a player exists.
					if (mpPlayer != null) {
						playOrPauseIfInMuseum();
						setSpeaker();
					}
				}
			}
		};
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (event.sensor.getType()==Sensor.TYPE_PROXIMITY && mpPlayer!=null) {
			// Counts as near below 90% of the sensor's maximum range. For example, with a maximum
			// of 5 the threshold is 4.5, so a reading of 0 is near and 5 is far. This suits
			// sensors that report only those two values.
			if (Math.abs(event.values[0])<event.sensor.getMaximumRange()*0.9) {
				near_phone = true;
				// The wake lock is held only while near. It is released when far, in onPause, and
				// in stop.
				if (wakeLock!=null && !wakeLock.isHeld()) wakeLock.acquire();
				playOrPauseIfInMuseum(); 
				setSpeaker();
			} else {
				near_phone = false;
				if (wakeLock!=null && wakeLock.isHeld()) wakeLock.release();
				playOrPauseIfInMuseum(); 
				setSpeaker();
			}
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onAudioFocusChange(int focusChange) {
		// Audio-focus loss codes are zero or negative and gains are positive. On a gain, playback
		// resumes only if this object paused it, so a player that was never started stays silent.
		if (focusChange<=0) { 
			pause();
		} else {
			if (is_paused) play();
		}
	}

	/**
	 * Has no effect outside the museum. Inside, playback runs only while a headset is plugged in
	 * or the phone is at the ear.
	 */
	private void playOrPauseIfInMuseum() {
		if (in_museum) { 
			if (!headset_on && !near_phone) { 
				if (mpPlayer!=null && mpPlayer.isPlaying()) {
					mpPlayer.pause();
					is_paused = true;
					setState(AppPlayerStatePaused);
				}
			} else {
				if (mpPlayer!=null && !mpPlayer.isPlaying()) { 
					mpPlayer.start();
					is_paused = false;
					setState(AppPlayerStatePlayed);
				}
			}
		}
	}
	
	/**
	 * With no headset and nothing near, output goes to the loudspeaker. Otherwise it switches to
	 * the in-call mode with the speakerphone off and Bluetooth SCO on.
	 */
	private void setSpeaker() {
		if (mpPlayer!=null) {
			if (!headset_on && !near_phone) {
				mAudioManager.setMode(AudioManager.MODE_NORMAL);
				mAudioManager.setSpeakerphoneOn(true);
				mAudioManager.setBluetoothScoOn(false);
			}
			else {
				mAudioManager.setMode(AudioManager.MODE_IN_CALL);
				mAudioManager.setSpeakerphoneOn(false);
				mAudioManager.setBluetoothScoOn(true);
			}
		}
	}

	public void onResume() {
		if (with_proximity) mSensorManager.registerListener(this, mProximity, SensorManager.SENSOR_DELAY_NORMAL);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
		activity.registerReceiver(mReceiver, intentFilter);
	}

	public void onPause() {
		if (with_proximity) mSensorManager.unregisterListener(this);
		// unregisterReceiver throws IllegalArgumentException if the receiver is not registered, so
		// onPause must only follow onResume.
		if (mReceiver!=null) activity.unregisterReceiver(mReceiver);
		if (wakeLock!=null && wakeLock.isHeld()) wakeLock.release();
	}

	public void init(final String url) {
		// The previous player is released before a new one is built, so only one is alive at a
		// time.
		if (mpPlayer != null) {
			mpPlayer.release();
			mpPlayer = null;
		}
		mAudioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
		mAudioManager.setSpeakerphoneOn(false);
		// The volume keys control the music stream with a wired headset and the voice-call stream
		// without one. This matches the stream type chosen for the player below.
		if(mAudioManager.isWiredHeadsetOn())
            activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        else    
            activity.setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
		
		mAudioManager.setMode(AudioManager.MODE_NORMAL);
		mAudioManager.setSpeakerphoneOn(false);
		
		new Thread() { 
			@Override
			public void run() {
				// mp keeps this thread's own player, so the catch block releases the right one.
				// mpPlayer is cleared only if a later init has not already replaced it.
				final MediaPlayer mp = mpPlayer = new MediaPlayer();
				mpPlayer.setAudioSessionId(0);
				mpPlayer.setOnBufferingUpdateListener(bufferingListener);
			    try {
			    	mpPlayer.setDataSource(activity, Uri.parse(url));
			        if(mAudioManager.isWiredHeadsetOn())
			        	mpPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			        else
			           	mpPlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
			    		mpPlayer.setOnPreparedListener(new OnPreparedListener() {
    						public void onPrepared(MediaPlayer mp) {
    							setState(AppPlayerStatePrepared);
    						}
    					});
			    		mpPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
							@Override
							public void onCompletion(MediaPlayer mp) {
								setState(AppPlayerStateCompletion);
							}
						});
			    		// prepare() blocks this worker thread until the source is ready and fires
			    		// the Prepared state. play() below and setState in the catch also run
			    		// here, so the listener can be called off the main thread.
			    		mpPlayer.prepare();
			    	// Starts playback when any trigger holds. For example, autoplay_out_museum
			    	// true with in_museum false plays. play(url) sets play_when_ready, which is
			    	// cleared here so a later init does not start on its own.
			    	if ((autoplay_out_museum && !in_museum) || (autoplay_headset_on && headset_on) || autoplay || play_when_ready) {
			    		play_when_ready = false;
			    		play();
			    	}
				} catch (Exception ex) {
					ex.printStackTrace();
					mp.release();
					if (mpPlayer == mp) {
						mpPlayer = null;
						setState(AppPlayerStateNone);
					}
				} 
			}
		}.start();
	}
	
	public void play(String url) {
		play_when_ready = true;
		init(url);
	}
	
	/**
	 * Starting also reapplies the speaker or earpiece routing for the current headset and
	 * proximity state.
	 */
	public void play() {
		if (mpPlayer!=null && !mpPlayer.isPlaying()) {
			mpPlayer.start();
			is_paused = false;
			setSpeaker();
			setState(AppPlayerStatePlayed);
		}
	}
		
	public void pause() {
		if (mpPlayer!=null && mpPlayer.isPlaying()) {
			mpPlayer.pause();
			is_paused = true;
			setState(AppPlayerStatePaused);
		}
	}

	public void stop() {
		if (mpPlayer!=null) {
			mpPlayer.stop();
			mpPlayer.release();
			mpPlayer = null;
			is_paused = false;
			setState(AppPlayerStateNone);
			if (wakeLock!=null && wakeLock.isHeld()) wakeLock.release();
		}
		// Audio focus is given up even when no player exists.
		mAudioManager.abandonAudioFocus(this);
	}
	
	private void setState(int state) {
		this.state = state;
		if (stateListener!=null) stateListener.appPlayerState(state);
	}
	
	public void setInMuseum(boolean in_museum) {
		this.in_museum = in_museum;
	}
	
	public void setAutoplay(boolean autoplay) {
		this.autoplay = autoplay;
	}
	
	public void setAutoplayOutMuseum(boolean autoplay) {
		this.autoplay_out_museum = autoplay;
	}

	public void setAutoplayHeadsetOn(boolean autoplay) {
		this.autoplay_headset_on = autoplay;
	}
	
	/**
	 * The listener is stored so that players created later by init get it as well.
	 */
	public void setOnBufferingUpdateListener(OnBufferingUpdateListener l) {
		this.bufferingListener = l;
		if (this.mpPlayer!=null) this.mpPlayer.setOnBufferingUpdateListener(l);
	}

	public void setAppPlayerState(AppPlayerState listener) {
		this.stateListener = listener; 
	}
	
	public int getCurrentPosition() {
		return mpPlayer!=null ? mpPlayer.getCurrentPosition() : 0;
	}
	
	public int getDuration() {
		return mpPlayer!=null ? mpPlayer.getDuration() : 0;
	}
	
	public void seekTo(int pos) {
		if (mpPlayer!=null) mpPlayer.seekTo(pos);
	}
	
	public boolean isPlaying() {
		return mpPlayer!=null && mpPlayer.isPlaying();
	}
	
	public boolean isNearPhone() {
		return near_phone;
	}
	
	/**
	 * Returns false once the player has been released, even if it was paused before.
	 */
	public boolean isPaused() {
		return mpPlayer!=null && is_paused;
	}
	
	public interface AppPlayerState {
		void appPlayerState(int state);
	}

}
