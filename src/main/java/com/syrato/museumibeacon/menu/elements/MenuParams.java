package com.syrato.museumibeacon.menu.elements;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * What ContextMenuDialogFragment shows: the rows, the row height (actionBarSize, in px) and
 * whether a tap outside the rows closes the menu.
 */
public class MenuParams implements Serializable {
    private int actionBarSize;
    private ArrayList<MenuObject> menuObjects = new ArrayList<>();
    private boolean closableOutside;

    public MenuParams() {
    }

    public int getActionBarSize() {
        return actionBarSize;
    }

    public void setActionBarSize(int actionBarSize) {
        this.actionBarSize = actionBarSize;
    }

    public List<MenuObject> getMenuObjects() {
        return menuObjects;
    }

    public void setMenuObjects(List<MenuObject> menuObjects) {
        this.menuObjects = new ArrayList<>(menuObjects);
    }

    public boolean isClosableOutside() {
        return closableOutside;
    }

    public void setClosableOutside(boolean closableOutside) {
        this.closableOutside = closableOutside;
    }
}
