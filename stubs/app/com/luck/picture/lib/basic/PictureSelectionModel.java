// Small stand-in for PictureSelector v3's PictureSelectionModel (com.luck.picture.lib.basic). The system image picker
// (ACTION_GET_CONTENT) stands in for the library's album screen; a headless fragment receives its result, the
// compress engine runs over the new images and the listener gets the whole selection.
package com.luck.picture.lib.basic;

import android.app.Activity;
import android.app.Fragment;
import android.content.ClipData;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.luck.picture.lib.engine.CompressFileEngine;
import com.luck.picture.lib.engine.ImageEngine;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class PictureSelectionModel {
    private static final int REQUEST_CODE = 188;

    private final Activity activity;
    private CompressFileEngine compressEngine;
    private int maxSelectNum = 9;
    private int minSelectNum = 1;
    private int selectionMode = 2;
    private boolean emptyResultReturn;
    private boolean gif;
    private final List<LocalMedia> selected = new ArrayList<>();

    PictureSelectionModel(Activity activity) {
        this.activity = activity;
    }

    public PictureSelectionModel setCompressEngine(CompressFileEngine engine) {
        this.compressEngine = engine;
        return this;
    }

    public PictureSelectionModel setMaxSelectNum(int maxSelectNum) {
        this.maxSelectNum = maxSelectNum;
        return this;
    }

    public PictureSelectionModel setMinSelectNum(int minSelectNum) {
        this.minSelectNum = minSelectNum;
        return this;
    }

    /** 1 single, 2 multiple. */
    public PictureSelectionModel setSelectionMode(int selectionMode) {
        this.selectionMode = selectionMode;
        return this;
    }

    /** true: picking nothing reports an empty result instead of onCancel. */
    public PictureSelectionModel isEmptyResultReturn(boolean emptyResultReturn) {
        this.emptyResultReturn = emptyResultReturn;
        return this;
    }

    /** false: GIF images are left out. */
    public PictureSelectionModel isGif(boolean gif) {
        this.gif = gif;
        return this;
    }

    /** The images chosen before; they stay in the result and count toward the maximum. */
    public PictureSelectionModel setSelectedData(List<LocalMedia> list) {
        selected.clear();
        if (list != null) {
            selected.addAll(list);
        }
        return this;
    }

    // Options of the library's own album screen (the image engine draws its thumbnails). The system
    // picker takes that screen's place, so they are accepted and have no effect.
    public PictureSelectionModel setImageEngine(ImageEngine engine) {
        return this;
    }

    public PictureSelectionModel setLanguage(int language) {
        return this;
    }

    public PictureSelectionModel isPageStrategy(boolean pageStrategy) {
        return this;
    }

    public PictureSelectionModel setRecyclerAnimationMode(int mode) {
        return this;
    }

    public PictureSelectionModel isMaxSelectEnabledMask(boolean mask) {
        return this;
    }

    public PictureSelectionModel setImageSpanCount(int count) {
        return this;
    }

    public PictureSelectionModel setRequestedOrientation(int orientation) {
        return this;
    }

    public PictureSelectionModel isDirectReturnSingle(boolean directReturn) {
        return this;
    }

    public PictureSelectionModel isPreviewImage(boolean preview) {
        return this;
    }

    public PictureSelectionModel isPreviewVideo(boolean preview) {
        return this;
    }

    public PictureSelectionModel isDisplayCamera(boolean displayCamera) {
        return this;
    }

    public PictureSelectionModel isPreviewZoomEffect(boolean zoom) {
        return this;
    }

    public PictureSelectionModel isCameraRotateImage(boolean rotate) {
        return this;
    }

    public PictureSelectionModel isOpenClickSound(boolean sound) {
        return this;
    }

    public void forResult(OnResultCallbackListener<LocalMedia> listener) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // The system picker cannot cap how many images are chosen, so multiple choice is asked for
        // only while at least two slots remain, and any picks past maxSelectNum are dropped in
        // onPicked. PictureSelector's own album instead stops the user at the maximum. For
        // example, with 9 allowed and 7 already selected, picking 4 keeps only the first 2.
        if (selectionMode != 1 && maxSelectNum - selected.size() > 1) {
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        }
        ResultFragment fragment = new ResultFragment();
        fragment.model = this;
        fragment.listener = listener;
        fragment.intent = intent;
        activity.getFragmentManager().beginTransaction().add(fragment, null).commitAllowingStateLoss();
    }

    private void onPicked(Intent data, final OnResultCallbackListener<LocalMedia> listener) {
        ArrayList<Uri> uris = new ArrayList<>();
        if (data != null) {
            ClipData clip = data.getClipData();
            if (clip != null) {
                for (int i = 0; i < clip.getItemCount(); i++) {
                    uris.add(clip.getItemAt(i).getUri());
                }
            } else if (data.getData() != null) {
                uris.add(data.getData());
            }
        }
        final ArrayList<LocalMedia> result = new ArrayList<>(selected);
        final ArrayList<LocalMedia> added = new ArrayList<>();
        final ArrayList<Uri> addedUris = new ArrayList<>();
        for (Uri uri : uris) {
            if (result.size() >= maxSelectNum) {
                break;
            }
            String mimeType = activity.getContentResolver().getType(uri);
            // GIFs are dropped only after the user has picked them, judged by the provider's MIME
            // type or a ".gif" URI ending; the library's isGif(false) hides them from the album
            // instead.
            if (!gif && ("image/gif".equals(mimeType) || uri.toString().toLowerCase().endsWith(".gif"))) {
                continue;
            }
            LocalMedia media = new LocalMedia(uri.toString(), realPath(uri));
            result.add(media);
            added.add(media);
            addedUris.add(uri);
        }
        // Too few images ends the pick like a cancel, or like an empty pick when emptyResultReturn
        // is set; the library's album will not confirm a selection below the minimum.
        if (added.isEmpty() || result.size() < minSelectNum) {
            if (emptyResultReturn) {
                listener.onResult(new ArrayList<>(selected));
            } else {
                listener.onCancel();
            }
            return;
        }
        if (compressEngine == null) {
            listener.onResult(result);
            return;
        }
        final Map<String, LocalMedia> waiting = new HashMap<>();
        for (LocalMedia m : added) {
            waiting.put(m.getPath(), m);
        }
        compressEngine.onStartCompress(activity, addedUris, (srcPath, resultPath) -> {
            LocalMedia media = waiting.remove(srcPath);
            if (media != null) {
                media.setCompressPath(resultPath);
                if (waiting.isEmpty()) {
                    listener.onResult(result);
                }
            }
        });
    }

    /** The file behind the URI when the provider tells it, else the URI string. */
    private String realPath(Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        try (Cursor c = activity.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            if (c != null && c.moveToFirst() && !c.isNull(0)) {
                return c.getString(0);
            }
        } catch (RuntimeException ignored) {
            // the provider has no such column
        }
        return uri.toString();
    }

    /** Headless fragment that starts the system picker and receives its answer. */
    public static final class ResultFragment extends Fragment {
        private PictureSelectionModel model;
        private OnResultCallbackListener<LocalMedia> listener;
        private Intent intent;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (model == null) {
                // recreated by the system after the picker was opened: nobody waits for it any more
                remove();
                return;
            }
            startActivityForResult(intent, REQUEST_CODE);
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            if (requestCode != REQUEST_CODE || model == null) {
                return;
            }
            remove();
            if (resultCode == Activity.RESULT_OK) {
                model.onPicked(data, listener);
            } else {
                listener.onCancel();
            }
        }

        private void remove() {
            if (getFragmentManager() != null) {
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            }
        }
    }
}
