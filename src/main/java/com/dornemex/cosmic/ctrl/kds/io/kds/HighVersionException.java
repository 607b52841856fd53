/*
 * A checked exception that BookIOUtil.unpack throws when a file's version is above FORMAT_VERSION.
 * Its message is a localized template filled with both versions, and only the file's version is
 * kept.
 */
package com.dornemex.cosmic.ctrl.kds.io.kds;

import com.dornemex.cosmic.ctrl.common.i18n.CtrlEXTMessages;

/**
 * A report file written in a newer format than this program reads.
 */
public class HighVersionException extends Exception {

	private static final long serialVersionUID = 1L;

	private final int fileVersion;

	public HighVersionException(int fileVersion, int supportedVersion) {
		super(String.format(CtrlEXTMessages.getMLS("reportFileHighVersion", "报表文件的格式版本为 %d，本程序只能读取 %d 及以下版本。"),
				fileVersion, supportedVersion));
		this.fileVersion = fileVersion;
	}

	public int getFileVersion() {
		return fileVersion;
	}
}
