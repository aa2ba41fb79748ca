/*
 * Orders files by bare name with case-sensitive String.compareTo, ignoring parent directories.
 */
package com.ixvoza.mCare.utils.debug;

import java.io.File;
import java.util.Comparator;

class FileNameComparator implements Comparator<File> {

    @Override
    public int compare(File lhs, File rhs) {
        return lhs.getName().compareTo(rhs.getName());
    }
}
