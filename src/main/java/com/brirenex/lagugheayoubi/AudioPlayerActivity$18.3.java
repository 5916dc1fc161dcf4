package com.brirenex.lagugheayoubi;

final class AudioPlayerActivity$18 implements Runnable {
	final AudioPlayerActivity outer;
	final AudioItem item;

	AudioPlayerActivity$18(final AudioPlayerActivity outer2, final AudioItem item2) {
		outer = outer2;
		item = item2;
	}

	@Override
	public final void run() {
		outer.removeDialog(3);

		AudioPlayerActivity.access$5300(outer);
		AudioPlayerActivity.access$5500(outer);

		outer.infoFilename = item.filename;
		outer.infoArtist = "";
		outer.infoAlbum = "";
		outer.infoGenre = "";
		outer.infoDescription = "";

		outer.infoTitle = item.title;
		AudioPlayerActivity.access$5100(outer);

		outer.editMode = true;

		outer.showDialog(2);
	}
}
