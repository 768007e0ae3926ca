// Small stand-in for an image-compression library's listener (Luban-like OnNewCompressListener); called on the main thread.
package compress;

import java.io.File;

public interface CompressListener {
    void onStart();

    void onSuccess(String source, File compressFile);

    void onError(String source, Throwable e);
}
