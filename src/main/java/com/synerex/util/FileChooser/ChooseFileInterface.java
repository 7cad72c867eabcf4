/*
 * Declares the callback that receives the file picked in the chooser dialog.
 */
package com.synerex.util.FileChooser;

import java.io.File;

public interface ChooseFileInterface {
    public void onClickChooseFile(File file);
}
