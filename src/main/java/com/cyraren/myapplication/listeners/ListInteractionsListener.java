/*
 * Declares a callback that is fired when a list has been scrolled to its end.
 */
package com.cyraren.myapplication.listeners;

public interface ListInteractionsListener {

    int PRECISION = 5;

    void onListEndReached();
}
