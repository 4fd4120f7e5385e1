// Stand-in for the library's menu callback (not served).
package menu;

public interface MenuCallback {
    void onMenuModeChange(MenuBuilder menu);
}
