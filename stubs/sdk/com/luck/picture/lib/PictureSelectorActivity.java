package com.luck.picture.lib;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.config.PictureSelectionConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for PictureSelector's picker screen (not served by any registry): a screen with no
 * view of its own that opens the system picker (ACTION_GET_CONTENT) or camera
 * (ACTION_IMAGE_CAPTURE / ACTION_VIDEO_CAPTURE), copies what comes back into the app's files,
 * keeps what the options allow (media type, gif, video length, counts) and answers with
 * LocalMedia: to the listener of forResult(listener), or as its result for forResult(requestCode).
 * Camera files are shared with the camera app through the app's "<package>.fileProvider".
 */
public class PictureSelectorActivity extends Activity {

    static final String EXTRA_CONFIG = "picture_selection_config";
    private static final String STATE_CAPTURE_FILE = "capture_file";
    private static final int REQUEST_PICK = 1;
    private static final int REQUEST_CAPTURE = 2;
    private static final String TAG = "PictureSelector";

    /** Listener of the pick in progress (forResult(listener)); null for forResult(requestCode). */
    static OnResultCallbackListener<LocalMedia> sListener;

    private PictureSelectionConfig mConfig;
    private File mCaptureFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mConfig = (PictureSelectionConfig) getIntent().getSerializableExtra(EXTRA_CONFIG);
        if (savedInstanceState != null) {
            // Re-created while the system picker / camera is open: wait for its result.
            String capture = savedInstanceState.getString(STATE_CAPTURE_FILE);
            mCaptureFile = capture == null ? null : new File(capture);
            return;
        }
        try {
            if (mConfig.camera) {
                startCapture();
            } else {
                startPick();
            }
        } catch (ActivityNotFoundException | IllegalArgumentException | IOException e) {
            Log.e(TAG, "no picker / camera to start", e);
            Toast.makeText(this, mConfig.camera ? "无法打开相机" : "无法打开相册", Toast.LENGTH_SHORT).show();
            finishWith(null);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mCaptureFile != null) {
            outState.putString(STATE_CAPTURE_FILE, mCaptureFile.getAbsolutePath());
        }
    }

    private void startPick() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE);
        if (mConfig.chooseMode == PictureMimeType.ofImage()) {
            intent.setType("image/*");
        } else if (mConfig.chooseMode == PictureMimeType.ofVideo()) {
            intent.setType("video/*");
        } else {
            intent.setType("*/*").putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "video/*"});
        }
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, mConfig.maxSelectNum > 1);
        startActivityForResult(intent, REQUEST_PICK);
    }

    private void startCapture() throws IOException {
        boolean video = mConfig.chooseMode == PictureMimeType.ofVideo();
        File dir = mediaDir(video);
        mCaptureFile = new File(dir, "CAMERA_" + System.currentTimeMillis() + (video ? ".mp4" : ".jpg"));
        if (!mCaptureFile.createNewFile() && !mCaptureFile.exists()) {
            throw new IOException("cannot create " + mCaptureFile);
        }
        // This needs the app to declare a FileProvider with this authority, unlike
        // PictureSelector, which declares its own provider in its manifest.
        Uri output = FileProvider.getUriForFile(this, getPackageName() + ".fileProvider", mCaptureFile);
        Intent intent = new Intent(video ? MediaStore.ACTION_VIDEO_CAPTURE : MediaStore.ACTION_IMAGE_CAPTURE)
                .putExtra(MediaStore.EXTRA_OUTPUT, output)
                .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setClipData(ClipData.newRawUri("output", output));
        if (video && mConfig.recordVideoSecond > 0) {
            intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, mConfig.recordVideoSecond);
        }
        startActivityForResult(intent, REQUEST_CAPTURE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        List<LocalMedia> media = null;
        if (resultCode == RESULT_OK) {
            media = requestCode == REQUEST_CAPTURE ? captured() : picked(data);
        } else if (mCaptureFile != null) {
            mCaptureFile.delete();
        }
        finishWith(media);
    }

    /** The shot, if the camera wrote one. */
    private List<LocalMedia> captured() {
        if (mCaptureFile == null || mCaptureFile.length() == 0) {
            return null;
        }
        boolean video = mConfig.chooseMode == PictureMimeType.ofVideo();
        String path = mCaptureFile.getAbsolutePath();
        LocalMedia media = new LocalMedia(path, path, video ? "video/mp4" : "image/jpeg", mCaptureFile.getName());
        measure(media, mCaptureFile);
        List<LocalMedia> list = new ArrayList<>();
        list.add(media);
        return list;
    }

    /** What the picker returned, copied and kept as the options allow. */
    private List<LocalMedia> picked(Intent data) {
        List<Uri> uris = new ArrayList<>();
        if (data != null && data.getClipData() != null) {
            ClipData clip = data.getClipData();
            for (int i = 0; i < clip.getItemCount(); i++) {
                uris.add(clip.getItemAt(i).getUri());
            }
        } else if (data != null && data.getData() != null) {
            uris.add(data.getData());
        }
        List<LocalMedia> list = new ArrayList<>();
        int videos = 0;
        for (Uri uri : uris) {
            // The system picker has no cap, so items past maxSelectNum are dropped here without
            // notice; PictureSelector's own grid stops the user at the limit instead.
            if (uri == null || list.size() >= mConfig.maxSelectNum) {
                continue;
            }
            String name = displayName(uri);
            String mime = mimeType(uri, name);
            if (!wanted(mime, list)) {
                Log.i(TAG, "skipped " + uri + " (" + mime + ")");
                continue;
            }
            boolean video = mime.startsWith("video/");
            if (video && mConfig.maxVideoSelectNum > 0 && videos >= mConfig.maxVideoSelectNum) {
                continue;
            }
            try {
                File copy = copy(uri, name, video);
                LocalMedia media = new LocalMedia(uri.toString(), copy.getAbsolutePath(), mime, name);
                measure(media, copy);
                if (video && mConfig.videoMaxSecond > 0 && media.getDuration() > mConfig.videoMaxSecond * 1000L) {
                    copy.delete();
                    Toast.makeText(this, "只能选择" + mConfig.videoMaxSecond + "秒以内的视频", Toast.LENGTH_SHORT).show();
                    continue;
                }
                list.add(media);
                if (video) {
                    videos++;
                }
            } catch (IOException e) {
                Log.e(TAG, "cannot read " + uri, e);
            }
        }
        return list;
    }

    /** The media type the pick offers (and gif only when allowed, images and videos together only when allowed). */
    private boolean wanted(String mime, List<LocalMedia> sofar) {
        if (mime == null) {
            return false;
        }
        boolean image = mime.startsWith("image/");
        boolean video = mime.startsWith("video/");
        if (!mConfig.gif && "image/gif".equals(mime)) {
            return false;
        }
        if (mConfig.chooseMode == PictureMimeType.ofImage()) {
            return image;
        }
        if (mConfig.chooseMode == PictureMimeType.ofVideo()) {
            return video;
        }
        if (!mConfig.withVideoImage && !sofar.isEmpty()) {
            return sofar.get(0).getMimeType().startsWith("video/") == video;
        }
        return image || video;
    }

    private void finishWith(List<LocalMedia> media) {
        // A pick with too few items ends as a cancel here, with a toast if any were chosen;
        // PictureSelector's own screen keeps the user picking until the minimum is met. For
        // example, minSelectNum 0 with returnEmpty false gives least = 1, so an empty pick
        // cancels.
        int least = Math.max(mConfig.minSelectNum, mConfig.returnEmpty ? 0 : 1);
        if (media != null && media.size() < least) {
            if (!media.isEmpty()) {
                Toast.makeText(this, "最少选择" + least + "个文件", Toast.LENGTH_SHORT).show();
            }
            media = null;
        }
        OnResultCallbackListener<LocalMedia> listener = sListener;
        sListener = null;
        if (listener != null) {
            if (media != null) {
                listener.onResult(media);
            } else {
                listener.onCancel();
            }
        } else if (media != null) {
            setResult(RESULT_OK, PictureSelector.putIntentResult(media));
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    private File mediaDir(boolean video) {
        File dir = getExternalFilesDir(video ? Environment.DIRECTORY_MOVIES : Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = new File(getFilesDir(), video ? "Movies" : "Pictures");
        }
        dir.mkdirs();
        return dir;
    }

    private File copy(Uri uri, String name, boolean video) throws IOException {
        File file = new File(mediaDir(video), System.currentTimeMillis() + "_" + name.replaceAll("[\\\\/:*?\"<>|]", "_"));
        try (InputStream in = getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
            if (in == null) {
                throw new IOException("no stream for " + uri);
            }
            byte[] buffer = new byte[64 * 1024];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        }
        return file;
    }

    private String displayName(Uri uri) {
        if ("content".equals(uri.getScheme())) {
            try (Cursor cursor = getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
                if (cursor != null && cursor.moveToFirst() && !TextUtils.isEmpty(cursor.getString(0))) {
                    return cursor.getString(0);
                }
            } catch (RuntimeException e) {
                Log.w(TAG, "no display name for " + uri, e);
            }
        }
        String last = uri.getLastPathSegment();
        return TextUtils.isEmpty(last) ? "media" : last;
    }

    /** The resolver's type, else the name's extension, else what the bytes decode as. */
    private String mimeType(Uri uri, String name) {
        String mime = getContentResolver().getType(uri);
        if (mime == null && name.lastIndexOf('.') >= 0) {
            String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
            mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        }
        if (mime == null) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            try (InputStream in = getContentResolver().openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, options);
                mime = options.outMimeType;
            } catch (IOException | RuntimeException e) {
                Log.w(TAG, "cannot sniff " + uri, e);
            }
        }
        return mime;
    }

    private static void measure(LocalMedia media, File file) {
        if (media.getMimeType().startsWith("video/")) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(file.getAbsolutePath());
                media.setWidth(parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)));
                media.setHeight(parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)));
                media.setDuration(parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)));
            } catch (RuntimeException e) {
                Log.w(TAG, "cannot read video metadata of " + file, e);
            } finally {
                try {
                    retriever.release();
                } catch (Exception ignored) {
                    // released anyway
                }
            }
        } else {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getAbsolutePath(), options);
            media.setWidth(Math.max(options.outWidth, 0));
            media.setHeight(Math.max(options.outHeight, 0));
        }
    }

    private static int parse(String value) {
        try {
            return value == null ? 0 : Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
