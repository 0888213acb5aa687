/*
 * Describes one menu entry with an id, a group name, a title, an int icon value and a list of
 * SubMenuModel children. These are exposed both as public fields and through accessors and
 * chaining setters.
 */
package com.zalvonia.amarrechargesuperadmin.models;

import java.util.List;

public class MenuModel {
    public int id;
    public String groupName;
    public String title;
    public int icon;
    public List<SubMenuModel> subMenu;

    /**
     * The subMenu list is stored by reference, not copied, so later changes the caller makes to
     * that list show up here. A null list is accepted as well.
     */
    public MenuModel(int id, String groupName, String title, int icon, List<SubMenuModel> subMenu) {
        this.id = id;
        this.groupName = groupName;
        this.title = title;
        this.icon = icon;
        this.subMenu = subMenu;
    }

    public String groupName() {
        return groupName;
    }

    public MenuModel setGroupName(String groupName) {
        this.groupName = groupName;
        return this;
    }

    public int id() {
        return id;
    }

    public MenuModel setId(int id) {
        this.id = id;
        return this;
    }

    public String title() {
        return title;
    }

    public MenuModel setTitle(String title) {
        this.title = title;
        return this;
    }

    public int icon() {
        return icon;
    }

    public MenuModel setIcon(int icon) {
        this.icon = icon;
        return this;
    }

    public List<SubMenuModel> subMenu() {
        return subMenu;
    }

    public MenuModel setSubMenu(List<SubMenuModel> subMenu) {
        this.subMenu = subMenu;
        return this;
    }
}
