package com.syrato.museumibeacon.menu.elements;

import java.io.Serializable;

/**
 * One menu row: icon, title, colours and text style. The id is given to the row's view, so a
 * click listener sees it as the clicked view's id.
 */
public class MenuObject implements Serializable {
    private int id;
    private int resource;
    private String title;
    private int bgColor;
    private int dividerColor;
    private int menuTextAppearanceStyle;

    public MenuObject() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getResource() {
        return resource;
    }

    public void setResource(int resource) {
        this.resource = resource;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getBgColor() {
        return bgColor;
    }

    public void setBgColor(int bgColor) {
        this.bgColor = bgColor;
    }

    public int getDividerColor() {
        return dividerColor;
    }

    public void setDividerColor(int dividerColor) {
        this.dividerColor = dividerColor;
    }

    public int getMenuTextAppearanceStyle() {
        return menuTextAppearanceStyle;
    }

    public void setMenuTextAppearanceStyle(int menuTextAppearanceStyle) {
        this.menuTextAppearanceStyle = menuTextAppearanceStyle;
    }
}
