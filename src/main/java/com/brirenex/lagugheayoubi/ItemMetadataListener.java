/*
 * Receives track metadata for one AudioItem and copies it into the activity's track fields, using
 * the item's title and url and blanks for artist, album and year when no metadata came. It then
 * posts the track notification again and reopens the track info dialog.
 */
package com.brirenex.lagugheayoubi;

final class ItemMetadataListener implements MetadataListener
{
    final Audioplayer_1595941768_2bd9115c9c activity;
    final AudioItem item;
        
    ItemMetadataListener(Audioplayer_1595941768_2bd9115c9c activity, AudioItem item)
    {
    	this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo)
    {
        // The notification is removed before the fields change and posted again after them, and
        // the lookup dialog is closed first so that only the info dialog is left.
        activity.removeDialog(PlayerActivity.DIALOG_LOOKUP);
        activity.removeTrackNotification();
        activity.trackTitle = item.title;
        if(trackinfo != null) {
        		activity.trackArtist = trackinfo.artist;
        		activity.trackAlbum = trackinfo.album;
        		activity.trackYear = trackinfo.year;
        } else {
	        	activity.trackArtist = "";
	        	activity.trackAlbum = "";
	        	activity.trackYear = "";
        }
        activity.trackComment = "";
        activity.trackLocation = item.url;
        activity.postTrackNotification();
        activity.trackInfoLoaded = true;
        activity.dropTrackInfoDialog();
        activity.showDialog(PlayerActivity.DIALOG_TRACK_INFO);
    }
}
