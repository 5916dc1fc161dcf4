/*
 * Holds one track's title, location, description, type and image URL as plain fields.
 */
package com.brirenex.lagugheayoubi;

/**
 * One track of a playlist: where it is (a local path or an http(s) URL) and what it is.
 */
class AudioItem {
  String title;
  String url;
  String description;
  /** The track type; "stream" marks a live stream, which has no tags. */
  String type;
  String imageUrl;
}
