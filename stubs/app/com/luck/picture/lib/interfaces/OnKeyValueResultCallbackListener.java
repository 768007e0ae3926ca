// Small stand-in for PictureSelector v3's OnKeyValueResultCallbackListener (com.luck.picture.lib.interfaces).
package com.luck.picture.lib.interfaces;

public interface OnKeyValueResultCallbackListener {
    /** srcPath: the source URI string; resultPath: the compressed file, or null. */
    void onCallback(String srcPath, String resultPath);
}
