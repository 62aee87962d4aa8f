package com.eldara.newmaster.navigation;

/**
 * Description : 处理页面跳转
 */
public interface PagerNavigator {
    /**
     * 根据uri打开页面
     */
    public void toPagerByUrl(String link);

    /**
     * 根据AppRoute枚举打开页面
     */
    public void toPagerByLink(String enumInput);

    /**
     * 显示菜单栏
     */
    public void showMenu();

    /**
     * 隐藏菜单栏
     */
    public void hideMenu();
}
