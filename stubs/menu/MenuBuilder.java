// Stand-in for the library's menu (not served): the callback told of its mode changes.
package menu;

public class MenuBuilder {
    public MenuCallback callback;
}
