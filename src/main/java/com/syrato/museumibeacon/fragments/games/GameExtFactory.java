/*
 * Accepts for extension a game whose type equals 3 and rejects every other type.
 */
package com.syrato.museumibeacon.fragments.games;

import com.syrato.museumibeacon.entities.GameEntity;
import com.syrato.museumibeacon.fragments.BaseFragment;

public class GameExtFactory {

    public static boolean canShow(GameEntity entity) {
        return entity.getType() == 3;
    }

    public static BaseFragment newInstance(int id, GameEntity entity) {
        return null;
    }
}
