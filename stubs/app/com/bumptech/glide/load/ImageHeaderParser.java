// Small stand-in for Glide's ImageHeaderParser (com.bumptech.glide.load): reads the type and EXIF orientation
// of an image from its first bytes. Methods return -1 / UNKNOWN when they cannot tell.
package com.bumptech.glide.load;

import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;

import java.io.InputStream;
import java.nio.ByteBuffer;

public interface ImageHeaderParser {

    enum ImageType {
        GIF, JPEG, PNG, WEBP, UNKNOWN
    }

    ImageType getType(ByteBuffer buffer);

    int getOrientation(ByteBuffer buffer, ArrayPool byteArrayPool);

    ImageType getType(InputStream is);

    int getOrientation(InputStream is, ArrayPool byteArrayPool);
}
