// Small stand-in for PictureSelector v3's LocalMedia (com.luck.picture.lib.entity): one chosen image.
package com.luck.picture.lib.entity;

public class LocalMedia {
    private final String path;
    private final String realPath;
    private String compressPath;

    /**
     * path: the image's URI as a string (content:// or file://); realPath: its file path when
     * known, else the URI string.
     */
    public LocalMedia(String path, String realPath) {
        this.path = path;
        this.realPath = realPath;
    }

    public String getPath() {
        return path;
    }

    public String getRealPath() {
        return realPath;
    }

    public String getCompressPath() {
        return compressPath;
    }

    public void setCompressPath(String compressPath) {
        this.compressPath = compressPath;
    }

    public boolean isCompressed() {
        return compressPath != null;
    }
}
