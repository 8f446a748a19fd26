/*
 * Holds the name of one header menu entry, set once at construction.
 */
package cn.mellerex.workbenchhome.bean;

/**
 * 页头菜单项
 */
public class BannerData {

    private String menuName;

    public BannerData(String menuName) {
        this.menuName = menuName;
    }

    public String getMenuName() {
        return menuName;
    }
}
