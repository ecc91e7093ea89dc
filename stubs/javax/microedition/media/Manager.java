// Stand-in for the J2ME javax.microedition.media.Manager: makes Players for media streams.
package javax.microedition.media;

import java.io.IOException;
import java.io.InputStream;

public final class Manager {
	private Manager() {
	}

	/**
	 * type is ignored here, while J2ME throws MediaException for a type it cannot play.
	 */
	public static Player createPlayer(InputStream stream, String type) throws IOException, MediaException {
		if (stream == null) {
			throw new IllegalArgumentException("no stream");
		}
		return new Player(stream);
	}
}
