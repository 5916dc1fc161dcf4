package com.brirenex.lagugheayoubi;

final class TrackMetadataUpdater
	implements Runnable
{
	final AudioplayerActivity owner;
	final AudioItem item;

	TrackMetadataUpdater(AudioplayerActivity activity, AudioItem audioItem)
	{
		owner = activity;
		item = audioItem;
	}

	@Override
	public final void run() {
		owner.removeDialog(3);
		AudioplayerActivity.access$5300(owner);
		AudioplayerActivity.access$5500(owner);
		owner.trackTitle = item.title;
		owner.trackArtist = "";
		owner.trackAlbum = "";
		owner.trackGenre = "";
		owner.trackComment = "";
		owner.trackPath = item.url;
		AudioplayerActivity.access$5100(owner);
		owner.trackInfoLoaded = true;
		owner.showDialog(2);
	}
}
