package com.zenrolia.android.worker.inf.loc;

/**
 * The employer marker handed to SimpleItemizedOverlay.OnItemTapped when a marker is tapped.
 */
public class EmployerOverlayItem {
}
