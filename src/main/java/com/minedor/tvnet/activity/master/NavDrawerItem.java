/*
 * Holds one drawer entry: numeric id, title, enabled flag, nesting level and an untyped icon. On
 * enabled groups the adapter treats the icon as a list of drawable ids; on other entries it treats
 * it as a drawable id, CategoryItem or NavbarItem.
 */
package com.minedor.tvnet.activity.master;

public class NavDrawerItem {

    private String title;
    private int id;
    private int level;
    private boolean enabled;
    private Object icon;

    public NavDrawerItem(int level , int id ,  String title, boolean enabled, Object icon) {
        this.title = title;
        this.level = level;
        this.enabled = enabled;
        this.id = id;
        this.icon = icon;
    }

    public NavDrawerItem(int level , int id ,  String title, boolean enabled) {
        this.title = title;
        this.level = level;
        this.enabled = enabled;
        this.id = id;
        this.icon = null;
    }

    public String getTitle() {
        return title;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public int getId() {
        return id;
    }

    public Object getIcon() {
        return icon;
    }
}
