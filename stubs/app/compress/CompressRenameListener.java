// Small stand-in for an image-compression library's rename hook (Luban-like OnRenameListener).
package compress;

public interface CompressRenameListener {
    /** The file name (not the path) of the compressed copy of the image at filePath. */
    String rename(String filePath);
}
