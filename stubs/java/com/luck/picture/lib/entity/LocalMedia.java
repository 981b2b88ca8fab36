// Stand-in for PictureSelector's LocalMedia (that library is served only on androidx): one picked file.
package com.luck.picture.lib.entity;

public class LocalMedia {
    private final String path;

    public LocalMedia(String path) {
        this.path = path;
    }

    /** the file's path on this device */
    public String getPath() {
        return path;
    }
}
