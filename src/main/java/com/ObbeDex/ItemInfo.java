/*
 * Plain value holder. Its name and description are fixed at construction, while the enabled flag
 * can be changed later through setEnabled.
 */
package com.ObbeDex;

/**
 * Holds a name, a description and an enabled flag for an item.
 *
 */
public class ItemInfo {
    private String name;
    private String description;
    private boolean enabled;

    public ItemInfo(String name, String description, boolean enabled) {
        this.enabled = enabled;
        this.name = name;
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getName() {
        return name;
    }


}
