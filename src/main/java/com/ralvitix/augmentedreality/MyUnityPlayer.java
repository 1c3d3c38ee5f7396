/*
 * A UnityPlayer subclass whose kill override is empty and does not call the base kill.
 */
package com.ralvitix.augmentedreality;

import android.content.ContextWrapper;

import com.unity3d.player.UnityPlayer;

public class MyUnityPlayer extends UnityPlayer {
    public  MyUnityPlayer(ContextWrapper contex){
        super(contex);
    }
    @Override
    protected void kill() {

    }
}
