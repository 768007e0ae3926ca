/*
 * Asks an ordered list of image header parsers for an image's orientation or image type, reading
 * from a file descriptor, a stream or a ByteBuffer. Each public method wraps its source in a small
 * reader that returns the source to its start after every parser, so the next parser reads from
 * the beginning. getOrientationInternal and getTypeInternal try the parsers in list order and
 * return the first answer that is not -1 or UNKNOWN. A null stream or buffer gives -1 or UNKNOWN
 * without asking any parser.
 */
package com.bumptech.glide.load;

import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.bumptech.glide.load.data.ParcelFileDescriptorRewinder;
import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;
import com.bumptech.glide.load.resource.bitmap.RecyclableBufferedInputStream;
import com.bumptech.glide.util.ByteBufferUtil;

import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

/**
 * Provides more useful methods for obtaining image header information from multiple header parsers
 * and input types.
 */
public final class ImageHeaderParserUtils {

  @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
  public static int getOrientation(@NonNull List<ImageHeaderParser> parsers,
      @NonNull ParcelFileDescriptorRewinder fileDescriptorRewinder, @NonNull final ArrayPool byteArrayPool) {
    return getOrientationInternal(parsers,
        new OrientationReader() {
          @Override
          public int getOrientation(ImageHeaderParser parser) {
            RecyclableBufferedInputStream bufferedStream = null;
            try {
              // The descriptor is rewound before each parser gets a fresh buffered stream over it.
              bufferedStream =
                  new RecyclableBufferedInputStream(
                      new FileInputStream(fileDescriptorRewinder.rewindAndGet().getFileDescriptor()),
                      byteArrayPool);
              return parser.getOrientation(bufferedStream, byteArrayPool);
            } finally {
              if (bufferedStream != null) {
                // The buffered stream's array goes back to byteArrayPool; the finally block then
                // rewinds the descriptor again, even if the parser threw, so the descriptor is
                // left at its start.
                bufferedStream.release();
              }
              fileDescriptorRewinder.rewindAndGet();
            }
          }
        });
  }

  public static int getOrientation(@NonNull List<ImageHeaderParser> parsers,
      @Nullable final InputStream is, @NonNull final ArrayPool byteArrayPool) {
    if (is == null) {
      // -1 means no orientation was found, the same value getOrientationInternal uses to move on
      // to the next parser.
      return -1;
    }

    // Streams without mark support are wrapped in RecyclableBufferedInputStream so that the mark
    // and reset calls below can be used.
    final InputStream markableStream = !is.markSupported() ? new RecyclableBufferedInputStream(is, byteArrayPool) : is;

    // 5 MB
    markableStream.mark(5242880);
    // reset is only promised to work if a parser reads no more than the mark limit, here 5 MB,
    // past the mark.
    return getOrientationInternal(parsers,
        new OrientationReader() {
          @Override
          public int getOrientation(ImageHeaderParser parser) {
            try {
              try {
                return parser.getOrientation(markableStream, byteArrayPool);
              } finally {
                // Because reset runs in finally, the stream is back at the mark after a parser
                // returns, so the next parser starts at the same place.
                markableStream.reset();
              }
            } catch (Throwable thrown) {
              // Checked exceptions from the parser or reset escape getOrientation(), which declares
              // none, and reach the caller unchanged.
              throw rethrow(thrown);
            }
          }

          // Passes checked exceptions on without declaring them.
          @SuppressWarnings("unchecked")
          private <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
            // The cast to T is unchecked and erased, so the original Throwable is thrown
            // unchanged. The RuntimeException return type only lets callers write throw
            // rethrow(...).
            throw (T) thrown;
          }
        });
  }

  public static int getOrientation(@NonNull List<ImageHeaderParser> parsers,
      @Nullable final ByteBuffer buffer, @NonNull final ArrayPool byteArrayPool) {
    if (buffer == null) {
      return -1;
    }

    return getOrientationInternal(parsers,
        new OrientationReader() {
          @Override
          public int getOrientation(ImageHeaderParser parser) {
            try {
              return parser.getOrientation(buffer, byteArrayPool);
            } finally {
              // Restores the buffer's position after each parser, so each one reads the buffer
              // from its start.
              ByteBufferUtil.rewind(buffer);
            }
          }
        });
  }

  private interface OrientationReader {
    int getOrientation(ImageHeaderParser imageHeaderParser);
  }

  private static int getOrientationInternal(@NonNull List<ImageHeaderParser> parsers,
      OrientationReader reader) {
    for (int i = 0, size = parsers.size(); i < size; i++) {
      ImageHeaderParser imageHeaderParser = parsers.get(i);
      // For example, with parsers [A, B] where A returns -1 and B returns 6, the loop returns B's
      // 6 and runs no later parser. An empty list returns -1.
      int orientation = reader.getOrientation(imageHeaderParser);
      if (orientation != -1) {
        return orientation;
      }
    }
    return -1;
  }

  @NonNull
  @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
  public static ImageHeaderParser.ImageType getType(@NonNull List<ImageHeaderParser> parsers,
      @NonNull ParcelFileDescriptorRewinder fileDescriptorRewinder, @NonNull final ArrayPool byteArrayPool) {
    return getTypeInternal(parsers,
        new TypeReader() {
          @Override
          public ImageHeaderParser.ImageType getType(ImageHeaderParser parser) {
            RecyclableBufferedInputStream bufferedStream = null;
            try {
              bufferedStream =
                  new RecyclableBufferedInputStream(
                      new FileInputStream(fileDescriptorRewinder.rewindAndGet().getFileDescriptor()),
                      byteArrayPool);
              // Uses the same per-parser stream setup as the descriptor orientation reader, but
              // parser.getType takes no pool.
              return parser.getType(bufferedStream);
            } finally {
              if (bufferedStream != null) {
                bufferedStream.release();
              }
              fileDescriptorRewinder.rewindAndGet();
            }
          }
        });
  }

  @NonNull
  public static ImageHeaderParser.ImageType getType(
      @NonNull List<ImageHeaderParser> parsers, @Nullable final InputStream is,
      @NonNull final ArrayPool byteArrayPool) {
    if (is == null) {
      // UNKNOWN plays the part for types that -1 plays for orientation: no type was found.
      return ImageHeaderParser.ImageType.UNKNOWN;
    }

    // As for orientation, a stream without mark support gets a pooled buffer so that reset below
    // works.
    final InputStream markableStream = !is.markSupported() ? new RecyclableBufferedInputStream(is, byteArrayPool) : is;

    // 5 MB
    markableStream.mark(5242880);
    return getTypeInternal(parsers,
        new TypeReader() {
          @Override
          public ImageHeaderParser.ImageType getType(ImageHeaderParser parser) {
            try {
              try {
                return parser.getType(markableStream);
              } finally {
                markableStream.reset();
              }
            } catch (Throwable thrown) {
              // Checked exceptions from parser.getType or reset reach the caller unchanged through
              // rethrow.
              throw rethrow(thrown);
            }
          }

          // Passes checked exceptions on without declaring them.
          @SuppressWarnings("unchecked")
          private <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
            throw (T) thrown;
          }
        });
  }

  @NonNull
  public static ImageHeaderParser.ImageType getType(
      @NonNull List<ImageHeaderParser> parsers, @Nullable final ByteBuffer buffer) {
    if (buffer == null) {
      return ImageHeaderParser.ImageType.UNKNOWN;
    }

    return getTypeInternal(parsers,
        new TypeReader() {
          @Override
          public ImageHeaderParser.ImageType getType(ImageHeaderParser parser) {
            try {
              return parser.getType(buffer);
            } finally {
              // Rewinding in finally leaves the buffer at its start for the next parser, or for
              // the caller once a type is found.
              ByteBufferUtil.rewind(buffer);
            }
          }
        });
  }

  private interface TypeReader {
    @NonNull
    ImageHeaderParser.ImageType getType(ImageHeaderParser parser);
  }

  @NonNull
  private static ImageHeaderParser.ImageType getTypeInternal(@NonNull List<ImageHeaderParser> parsers,
      TypeReader reader) {
     for (int i = 0, size = parsers.size(); i < size; i++) {
      ImageHeaderParser imageHeaderParser = parsers.get(i);
      // Parsers are asked in list order and the first type that is not UNKNOWN wins. An empty list
      // returns UNKNOWN at once.
      ImageHeaderParser.ImageType type = reader.getType(imageHeaderParser);
      if (type != ImageHeaderParser.ImageType.UNKNOWN) {
        return type;
      }
    }
    return ImageHeaderParser.ImageType.UNKNOWN;
  }
}
