// Small stand-in for Glide's ImageHeaderParser (com.bumptech.glide.load): reads the type and EXIF orientation
// of an image from its first bytes. Methods return -1 / UNKNOWN when they cannot tell.
package com.bumptech.glide.load;

import java.io.InputStream;
import java.nio.ByteBuffer;

import u.b_2;

public interface ImageHeaderParser {

    enum ImageType {
        GIF, JPEG, PNG, WEBP, UNKNOWN
    }

    /** getType(ByteBuffer) */
    ImageType a(ByteBuffer buffer);

    /** getOrientation(ByteBuffer, ArrayPool) */
    int b(ByteBuffer buffer, b_2 byteArrayPool);

    /** getType(InputStream) */
    ImageType c(InputStream is);

    /** getOrientation(InputStream, ArrayPool) */
    int d(InputStream is, b_2 byteArrayPool);
}
