/*
 * Resolves absolute file paths on external storage, and refuses to give one when that storage is
 * not mounted.
 */
package com.quareto.sociax.unit;

import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;

public class ImageUtil {

    public static boolean isHasSdcard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Joins the name onto the storage root and returns the absolute path; when storage is not
     * mounted it throws instead of returning anything.
     */
    public static String saveFilePath(String fileName) throws FileNotFoundException {
        if (!isHasSdcard()) {
            throw new FileNotFoundException("no external storage");
        }
        return new File(Environment.getExternalStorageDirectory(), fileName).getAbsolutePath();
    }
}
