/*
 * Pairs an int id with a title; there are no setters, so neither value changes after construction.
 */
package com.zalvonia.amarrechargesuperadmin.models;

/**
 * One drawer submenu entry: an id that MainActivity switches on and the title shown.
 */
public class SubMenuModel {

    private int id;
    private String title;

    public SubMenuModel(int id, String title) {
        this.id = id;
        this.title = title;
    }

    public int id() {
        return id;
    }

    public String title() {
        return title;
    }
}
