package com.bumptech.glide.load;

import a0.w_2;

import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.bumptech.glide.load.data.ParcelFileDescriptorRewinder;

import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

import u.b_2;

/**
 * Provides more useful methods for obtaining image header information from multiple header parsers
 * and input types.
 */
public final class a_2 {

  /**
   * Each parser gets its own buffered stream over the descriptor, and the rewinder is called again
   * after every attempt.
   */
  @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
  public static int a(@NonNull List<ImageHeaderParser> parsers,
      @NonNull ParcelFileDescriptorRewinder fileDescriptorRewinder, @NonNull final b_2 byteArrayPool) {
    return d(parsers,
        new g_2() {
          @Override
          public int a(ImageHeaderParser parser) {
            w_2 bufferedStream = null;
            try {
              bufferedStream =
                  new w_2(
                      new FileInputStream(fileDescriptorRewinder.a().getFileDescriptor()),
                      byteArrayPool);
              return parser.d(bufferedStream, byteArrayPool);
            } finally {
              if (bufferedStream != null) {
                bufferedStream.h();
              }
              fileDescriptorRewinder.a();
            }
          }
        });
  }

  public static int b(@NonNull List<ImageHeaderParser> parsers,
      @Nullable final InputStream is, @NonNull final b_2 byteArrayPool) {
    // A null stream gives -1, the same result as no parser finding an orientation.
    if (is == null) {
      return -1;
    }

    // Streams without mark support are wrapped in w_2 so that the mark and reset calls below can
    // be used.
    final InputStream markableStream = !is.markSupported() ? new w_2(is, byteArrayPool) : is;

    // 5 MB
    markableStream.mark(5242880);
    return d(parsers,
        new g_2() {
          @Override
          public int a(ImageHeaderParser parser) {
            try {
              try {
                return parser.d(markableStream, byteArrayPool);
              } finally {
                // Reset runs even when the parser throws, so the next parser starts from the
                // marked position.
                markableStream.reset();
              }
            } catch (Throwable thrown) {
              // Checked exceptions from the parser or reset escape a(), which declares none, and
              // reach the caller unchanged.
              throw rethrow(thrown);
            }
          }

          // Passes checked exceptions on without declaring them.
          @SuppressWarnings("unchecked")
          private <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
            // The cast to T is erased, so the original throwable is thrown as is; the return type
            // only lets callers write throw.
            throw (T) thrown;
          }
        });
  }

  public static int c(@NonNull List<ImageHeaderParser> parsers,
      @Nullable final ByteBuffer buffer, @NonNull final b_2 byteArrayPool) {
    if (buffer == null) {
      return -1;
    }

    return d(parsers,
        new g_2() {
          @Override
          public int a(ImageHeaderParser parser) {
            try {
              return parser.b(buffer, byteArrayPool);
            } finally {
              m0.a_2.d(buffer);
            }
          }
        });
  }

  private interface g_2 {
    int a(ImageHeaderParser imageHeaderParser);
  }

  /**
   * Parsers are tried in list order, and the first result other than -1 wins. An empty list or no
   * match gives -1.
   */
  private static int d(@NonNull List<ImageHeaderParser> parsers,
      g_2 parser) {
    for (int i = 0, size = parsers.size(); i < size; i++) {
      ImageHeaderParser imageHeaderParser = parsers.get(i);
      int orientation = parser.a(imageHeaderParser);
      if (orientation != -1) {
        return orientation;
      }
    }
    return -1;
  }

  @NonNull
  @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
  public static ImageHeaderParser.ImageType e(@NonNull List<ImageHeaderParser> parsers,
      @NonNull ParcelFileDescriptorRewinder fileDescriptorRewinder, @NonNull final b_2 byteArrayPool) {
    return h(parsers,
        new h_2() {
          @Override
          public ImageHeaderParser.ImageType a(ImageHeaderParser parser) {
            w_2 bufferedStream = null;
            try {
              bufferedStream =
                  new w_2(
                      new FileInputStream(fileDescriptorRewinder.a().getFileDescriptor()),
                      byteArrayPool);
              return parser.c(bufferedStream);
            } finally {
              if (bufferedStream != null) {
                bufferedStream.h();
              }
              fileDescriptorRewinder.a();
            }
          }
        });
  }

  @NonNull
  public static ImageHeaderParser.ImageType f(
      @NonNull List<ImageHeaderParser> parsers, @Nullable final InputStream is,
      @NonNull final b_2 byteArrayPool) {
    // A null stream gives UNKNOWN rather than throwing.
    if (is == null) {
      return ImageHeaderParser.ImageType.UNKNOWN;
    }

    final InputStream markableStream = !is.markSupported() ? new w_2(is, byteArrayPool) : is;

    // 5 MB
    markableStream.mark(5242880);
    return h(parsers,
        new h_2() {
          @Override
          public ImageHeaderParser.ImageType a(ImageHeaderParser parser) {
            try {
              try {
                return parser.c(markableStream);
              } finally {
                markableStream.reset();
              }
            } catch (Throwable thrown) {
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
  public static ImageHeaderParser.ImageType g(
      @NonNull List<ImageHeaderParser> parsers, @Nullable final ByteBuffer buffer) {
    if (buffer == null) {
      return ImageHeaderParser.ImageType.UNKNOWN;
    }

    return h(parsers,
        new h_2() {
          @Override
          public ImageHeaderParser.ImageType a(ImageHeaderParser parser) {
            try {
              return parser.a(buffer);
            } finally {
              m0.a_2.d(buffer);
            }
          }
        });
  }

  private interface h_2 {
    @NonNull
    ImageHeaderParser.ImageType a(ImageHeaderParser parser);
  }

  /**
   * Parsers are tried in list order, and the first type other than UNKNOWN wins. An empty list or
   * no match gives UNKNOWN.
   */
  @NonNull
  private static ImageHeaderParser.ImageType h(@NonNull List<ImageHeaderParser> parsers,
      h_2 parser) {
     for (int i = 0, size = parsers.size(); i < size; i++) {
      ImageHeaderParser imageHeaderParser = parsers.get(i);
      ImageHeaderParser.ImageType type = parser.a(imageHeaderParser);
      if (type != ImageHeaderParser.ImageType.UNKNOWN) {
        return type;
      }
    }
    return ImageHeaderParser.ImageType.UNKNOWN;
  }
}
