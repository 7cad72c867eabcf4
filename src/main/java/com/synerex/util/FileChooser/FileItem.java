package com.synerex.util.FileChooser;

import java.io.File;

/**
 * One row of the file chooser: a file or folder, or the parent folder ("..").
 */
public class FileItem {
	private final File file;
	/**
	 * True only for the ".." row, whose file is the parent of the current folder.
	 */
	private final boolean parent;

	FileItem(File file, boolean parent) {
		this.file = file;
		this.parent = parent;
	}

	public File getFile() {
		return file;
	}

	boolean isParent() {
		return parent;
	}
}
