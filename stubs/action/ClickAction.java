// Stand-in for the library's click action type (not served).
package action;

public interface ClickAction {
    void perform();
}
