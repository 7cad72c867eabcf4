package com.synerex.util.FileChooser;

import android.os.Environment;

import com.synerex.data.ChessCommon;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The folder the file chooser lists: its subfolders and the files whose names match the filter,
 * folders first, each group by name. setCurrentFolderName is told each folder that is loaded.
 */
public abstract class FileChooserCore {
	private File currentFolder;
	private String filter;
	private final List<File> files = new ArrayList<File>();

	public abstract void setCurrentFolderName(File currentFolder);

	/** Regular expression that file names (not folders) must match; null lists every file. */
	public void setFilter(String filter) {
		this.filter = filter;
	}

	public void loadFolder(String path) {
		loadFolder(new File(path.trim()));
	}

	/**
	 * Lists the folder; null means the default folder (the app's data folder). A path that is no
	 * readable folder keeps the current one (or the default at the start).
	 */
	public void loadFolder(File folder) {
		// listFiles() is null for an unreadable folder too, so isDirectory() alone is not enough.
		// A null argument always gets the default folder, even when a folder is already shown.
		if (folder == null || !folder.isDirectory() || folder.listFiles() == null) {
			folder = currentFolder != null && folder != null ? currentFolder : getDefaultFolder();
		}
		currentFolder = folder;
		files.clear();
		File[] children = folder.listFiles();
		if (children != null) {
			for (File child : children) {
				// Folders always pass, so the user can still move through them. The filter must
				// match the whole name, as String.matches requires.
				if (child.isDirectory() || filter == null || child.getName().matches(filter)) {
					files.add(child);
				}
			}
		}
		// Folders come before files; within each group the order is by name, ignoring case.
		Collections.sort(files, new Comparator<File>() {
			@Override
			public int compare(File a, File b) {
				if (a.isDirectory() != b.isDirectory()) {
					return a.isDirectory() ? -1 : 1;
				}
				return a.getName().compareToIgnoreCase(b.getName());
			}
		});
		// Called only after the listing is rebuilt, so the listener sees the new folder's
		// contents.
		setCurrentFolderName(currentFolder);
	}

	public File getCurrentFolder() {
		return currentFolder;
	}

	/** The listing of the current folder. */
	List<File> getFiles() {
		return files;
	}

	private static File getDefaultFolder() {
		return ChessCommon.dataPath != null ? new File(ChessCommon.dataPath)
				: Environment.getExternalStorageDirectory();
	}
}
