/*
 * Accepts a file by its name alone: the name must end with "_1", so a name like "card_1.jpg" is
 * rejected because the test covers the full name.
 */
package com.fenvatia.aipim.b.other;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Accepts files whose names end with "_1".
 */
public class BImageFilter implements FilenameFilter {
    private final static String[] mAcceptFormats = {"jpg", "bmp",
            "jpeg"};

    @Override
    public void finalize() {
    }

    /*
     * (non-Javadoc)
     * @see java.io.FilenameFilter#accept(java.io.File, java.lang.String)
     */
    @Override
    public boolean accept(File dir, String filename) {
        // The dir argument is not consulted, and the suffix check is case-sensitive.
        return filename.endsWith("_1");
    }
}
