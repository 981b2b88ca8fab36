/*
 * Creates or opens named files in the Videos and Images folders under the app's private files
 * directory, and writes a byte array to a given path. Errors are printed rather than thrown.
 */
package quamemex.shunzhi.com.net.quamemex.utils;

import quamemex.shunzhi.com.net.quamemex.MyApp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtis {


    public static File getVideosFile(String tempName) {
        File file = null;
        try {
            File tempFile = new File(MyApp.newInstance().getFilesDir().getAbsoluteFile() + "/Videos");
            if (!tempFile.exists()) {
                // mkdir creates only the last folder level; the files directory above it is
                // provided by the platform.
                tempFile.mkdir();
            }
            file = new File(tempFile.getAbsolutePath() + File.separator + tempName);
            if (!file.exists()) {
                // A new empty file is created only if it is missing, so an existing file keeps its
                // content. If an exception occurs before the File is built, null is returned.
                file.createNewFile();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return file;
    }

    public static File getImgFile(String tempName) {
        File file = null;
        try {
            File tempFile = new File(MyApp.newInstance().getFilesDir().getAbsoluteFile() + "/Images");
            if (!tempFile.exists()) {
                tempFile.mkdir();
            }
            file = new File(tempFile.getAbsolutePath() + File.separator + tempName);
            if (!file.exists()) {
                file.createNewFile();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return file;

    }


    /**
     * copy bitmap to file
     *
     * @param path  outputPath
     * @param bytes bitmap array
     */
    public static void copy(String path, byte[] bytes) {
        try {
            // FileOutputStream replaces any existing content at path with the given bytes.
            FileOutputStream out = new FileOutputStream(path);
            out.write(bytes);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

}
