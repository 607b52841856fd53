package com.dornemex.cosmic.ctrl.kds.io.kds;

/**
 * A report file written in a newer format than this program reads.
 */
public class HighVersionException extends Exception {

	private static final long serialVersionUID = 1L;

	private final int fileVersion;

	public HighVersionException(int fileVersion, int supportedVersion) {
		super("The report file has format version " + fileVersion + "; this program reads up to version "
				+ supportedVersion + ".");
		this.fileVersion = fileVersion;
	}

	public int getFileVersion() {
		return fileVersion;
	}
}
