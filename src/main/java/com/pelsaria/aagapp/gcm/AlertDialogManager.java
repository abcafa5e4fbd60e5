package com.pelsaria.aagapp.gcm;

/**
 * Held by Main for push registration messages; it has no behaviour of its own.
 */
public class AlertDialogManager {
}
