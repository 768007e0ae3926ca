// Small stand-in for an image-compression library's filter (Luban-like CompressionPredicate).
package compress;

public interface CompressFilter {
    /** false: the image is copied unchanged instead of being compressed. */
    boolean apply(String path);
}
