package com.evtavo.flashlight_smartnoti.util;

/**
 * Held by MainActivity; its onBackPressed does the two-press close itself.
 */
public class BackPressCloseHandler {
}
