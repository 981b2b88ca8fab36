// Stand-in for PictureSelector's PictureMimeType (that library is served only on androidx): what the
// gallery offers.
package com.luck.picture.lib.config;

public final class PictureMimeType {
    private PictureMimeType() {
    }

    /** pictures and videos */
    public static int ofAll() {
        return 0;
    }

    public static int ofImage() {
        return 1;
    }
}
