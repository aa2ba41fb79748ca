/*
 * Describes one menu with display text, an image path, an app version range, flags and an ordered
 * list of MenuEntry items. Besides plain accessors, findMenuEntry looks up an entry by its
 * destination URL, optionally narrowed to one order value, and returns the first match in list
 * order or null.
 */
package com.ixvoza.mCare.model;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.ixvoza.mCare.utils.StringUtils;

import java.util.List;

public class Menu {

    protected int id;
    protected String title;
    protected String subTitle;
    protected String text;
    protected String titleKey;
    protected String imagePath;
    protected String minAppVersion;
    protected String maxAppVersion;
    protected boolean outDated;
    protected List<MenuEntry> menuEntrys;
    protected boolean isSubMenu;

    public int getId() {
        return id;
    }

    public String getImagePath() {
        return imagePath;
    }

    public String getMaxAppVersion() {
        return maxAppVersion;
    }

    public List<MenuEntry> getMenuEntrys() {
        return menuEntrys;
    }

    public String getMinAppVersion() {
        return minAppVersion;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public String getText() {
        return text;
    }

    public String getTitle() {
        return title;
    }

    public String getTitleKey() {
        return titleKey;
    }

    public boolean isOutDated() {
        return outDated;
    }

    public boolean isSubMenu () {
        return this.isSubMenu;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    /**
     * Writes the same flag as setSubMenu, so either name sets isSubMenu.
     */
    public void setIsSubMenu(boolean isSubMenu) {
        this.isSubMenu = isSubMenu;
    }

    public void setMaxAppVersion(String maxAppVersion) {
        this.maxAppVersion = maxAppVersion;
    }

    public void setMenuEntrys(List<MenuEntry> menuEntrys) {
        this.menuEntrys = menuEntrys;
    }

    public void setMinAppVersion(String minAppVersion) {
        this.minAppVersion = minAppVersion;
    }

    public void setOutDated(boolean outDated) {
        this.outDated = outDated;
    }

    public void setSubMenu(boolean subMenu) {
        this.isSubMenu = subMenu;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitleKey(String titleKey) {
        this.titleKey = titleKey;
    }

    @JsonIgnore
    public MenuEntry findMenuEntry(@NonNull final String url){
        // Passes -1 as the order, which the overload treats as any order, so the first entry whose
        // URL matches is returned.
        return findMenuEntry(url,-1);
    }


    @JsonIgnore
    public MenuEntry findMenuEntry(@NonNull final String url, @IntRange(from = -1) final int order) {
        MenuEntry entry = null;


        // An empty url skips the scan and returns null. For a non-empty url, menuEntrys must
        // already be set, since the loop iterates it directly.
        if (!StringUtils.isEmpty(url)) {
            for (MenuEntry menuEntry : menuEntrys) {

                // Comparison ignores case, so "Home" matches an entry holding "home"; an entry
                // whose destination URL is null never matches.
                if (url.equalsIgnoreCase(menuEntry.getDestinationUrl())){
                    // Example: two entries share a URL with orders 1 and 2; order 2 returns the
                    // second, order -1 returns the first, and order 3 returns null.
                    if (order == -1 ||  order == menuEntry.getOrder()){
                        entry = menuEntry;
                        break;
                    }
                }
            }
        }

        return entry;
    }
}
