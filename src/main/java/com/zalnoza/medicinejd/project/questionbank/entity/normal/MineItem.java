/*
 * Pairs a title string with an int icon resource value, both set by the constructor.
 */
package com.zalnoza.medicinejd.project.questionbank.entity.normal;

public class MineItem {
    public String title;
    public int iconRes;

    public MineItem(String title, int iconRes) {
        this.title = title;
        this.iconRes = iconRes;
    }
}
