package com.elbefen.api.listener;

/**
 * The DataListener interface is to receive realtime physiology data from the connected device when active.
 */
public interface DataListener
{
}
