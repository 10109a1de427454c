/* Stand-in for the maker's com.galvetix.sound library (not served by any registry): a sound file
 * whose format cannot be read or converted. */
package com.galvetix.sound;

public class UnsupportedAudioFileException extends Exception {

	private static final long serialVersionUID = 1L;

	public UnsupportedAudioFileException(String message) {
		super(message);
	}

	public UnsupportedAudioFileException(String message, Throwable cause) {
		super(message, cause);
	}
}
