/*
 * Describes one home tab, filled from the JSON keys id, identifier and name through the library's
 * annotations. getResId picks a tab background selector by position, wrapping around the six
 * drawables.
 */
package com.td.kdmengtafang.entity;

import com.library.dh.json.annotation.JsonPrimitiveValue;
import com.td.kdmengtafang.R;

public class HomeTabsVo {

    /**
     * Six selector drawables in a fixed order; getResId reuses them cyclically.
     */
    private static int[] images = new int[]{
            R.drawable.selector_home_tab_zuixin_bg,
            R.drawable.selector_home_tab_zixun_bg,
            R.drawable.selector_home_tab_gonggao_bg,
            R.drawable.selector_home_tab_huodong_bg,
            R.drawable.selector_home_tab_saishi_bg,
            R.drawable.selector_home_tab_meiti_bg,
    };

    @JsonPrimitiveValue(key = "id")
    private int tabId;

    @JsonPrimitiveValue(key = "identifier")
    private String identifier;

    @JsonPrimitiveValue(key = "name")
    private String tabName;

    public int getTabId() {
        return tabId;
    }

    public void setTabId(int tabId) {
        this.tabId = tabId;
    }

    public String getTabName() {
        return tabName;
    }

    public void setTabName(String tabName) {
        this.tabName = tabName;
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    /**
     * The position must be zero or more, because a negative remainder would index outside the
     * array. Position 7 gives 7 % 6 = 1, the second selector.
     */
    public int getResId(int position) {
        return images[position % images.length];
    }
}
