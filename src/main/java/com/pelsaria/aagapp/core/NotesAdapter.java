/*
 * Declares an empty class that has no fields or methods.
 */
package com.pelsaria.aagapp.core;

public class NotesAdapter {
}
