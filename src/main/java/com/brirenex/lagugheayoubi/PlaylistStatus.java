/*
 * Lists the steps of loading, expanding and saving a playlist, each with its error and cancelled
 * outcomes.
 */
package com.brirenex.lagugheayoubi;

/**
 * The steps of a PlaylistManager's work, kept in its shared preferences.
 */
enum PlaylistStatus {
  UNKNOWN, LOADING, FRESH, STALE, NOT_FOUND, ERROR_LOADING, CANCELLED_LOADING,
  EXPANDING, EXPANDED, ERROR_EXPANDING, CANCELLED_EXPANDING, SAVING, SAVED, ERROR_SAVING
}
