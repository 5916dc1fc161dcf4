package com.brirenex.lagugheayoubi;

final class AudioPlayerActivity$17 implements MetadataListener {
	final AudioPlayerActivity outer;
	final AudioItem item;

	AudioPlayerActivity$17(final AudioPlayerActivity outer2, final AudioItem item2) {
		outer = outer2;
		item = item2;
	}

	@Override
	public final void onMetadata(TrackInfo song) {
		outer.removeDialog(3);

		AudioPlayerActivity.access$5300(outer);

		outer.infoFilename = item.filename;

		if (song != null) {
			outer.infoArtist = song.artist;
			outer.infoAlbum = song.album;
			outer.infoGenre = song.genre;
		}
		else {
			outer.infoArtist = "";
			outer.infoAlbum = "";
			outer.infoGenre = "";
		}
		// The description is cleared even when metadata arrived.
		outer.infoDescription = "";

		outer.infoTitle = item.title;
		AudioPlayerActivity.access$5100(outer);

		outer.editMode = true;

		AudioPlayerActivity.access$5500(outer);
		outer.showDialog(2);
	}

}
