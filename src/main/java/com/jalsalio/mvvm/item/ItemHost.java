package com.jalsalio.mvvm.item;

/**
 * The activity that shows the item fragments: it owns the navigator between view and edit mode
 * and is told which fragment is on screen.
 */
public interface ItemHost
{
    ItemNavigator getNavigator();

    /**
     * Must be called with the fragment now on screen, so back and up reach it.
     */
    void showFragment(ItemBaseFragment fragment);
}
