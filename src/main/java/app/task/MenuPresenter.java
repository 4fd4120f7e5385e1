/*
 * Plain holder for the state that DispatchTask kind 0 works on: the menu, its view, the popup and
 * the pending open task.
 */
package app.task;

import menu.MenuBuilder;

/** The owner of a menu's overflow popup: DispatchTask kind 0 opens the popup once the menu's view is attached. */
public final class MenuPresenter {
    public MenuBuilder menu;
    public Object menuView;
    public OverflowPopup overflowPopup;
    public Runnable postedOpenRunnable;
}
