/*
 * Tests the page's media bridge calls PhotoUpload, chooseMediaFile and chooseFileHttpUpload, as
 * well as the web view's file input, from the JS call through to the callback the page receives.
 * Each test sends a call with js() and then completes the picker flow with pick() or the camera
 * flow with shoot(). It then decodes the data URLs the app passes back. The TextCanvas shadow
 * records the watermark text drawn on canvases, and the Decoder shadow feeds
 * MediaMetadataRetriever the real size and bit rate that ffprobe reads. MediaDocuments serves
 * picked files from the cache directory as content URIs. setUpMedia must run before each test: it
 * registers that provider, grants permissions, adds MIME mappings and creates two JPEGs and a
 * 320x240 clip with ffmpeg.
 */
package com.cydalio.erp.hdsh.erp.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.webkit.ValueCallback;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cydalio.erp.hdsh.AppDriver;
import com.cydalio.erp.hdsh.AppTestBase;
import com.cydalio.erp.hdsh.R;
import com.cydalio.erp.hdsh.erp.util.location.MapUtil;
import com.luck.picture.lib.PictureSelectorActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** PhotoUpload, chooseMediaFile, chooseFileHttpUpload and the page's file input. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AppTestBase.PlaceGeocoder.class, MediaBridgeTest.TextCanvas.class, MediaBridgeTest.Decoder.class})
public class MediaBridgeTest extends AppTestBase {

    /** The canvas, keeping the text drawn on it (the device would render it into the pixels). */
    @Implements(Canvas.class)
    public static class TextCanvas extends ShadowLegacyCanvas {
        /**
         * One list is shared by all canvases and tests, and setUpMedia clears it. Being
         * synchronized, it lets draws from any thread append while a test copies it.
         */
        static final List<String> DRAWN = Collections.synchronizedList(new ArrayList<>());

        @Implementation
        protected void drawText(CharSequence t, int s, int e, float x, float y, Paint p) {
            // Only the drawn range s to e is kept, so each entry is one drawn string, such as one
            // watermark line.
            DRAWN.add(t.subSequence(s, e).toString());
        }

        @Implementation
        protected void drawText(char[] t, int s, int n, float x, float y, Paint p) {
            // The char-array variants take an offset and a count rather than an end index.
            DRAWN.add(new String(t, s, n));
        }

        @Implementation
        protected void drawTextRun(CharSequence t, int s, int e, int cs, int ce, float x, float y, boolean rtl, Paint p) {
            // Text runs are recorded the same way; the context range cs to ce does not affect what
            // is stored.
            DRAWN.add(t.subSequence(s, e).toString());
        }

        @Implementation
        protected void drawTextRun(char[] t, int s, int n, int cs, int cn, float x, float y, boolean rtl, Paint p) {
            DRAWN.add(new String(t, s, n));
        }
    }

    /** The device's decoder: the size and bit rate of the video file, as ffprobe reads them. */
    @Implements(MediaMetadataRetriever.class)
    public static class Decoder extends ShadowMediaMetadataRetriever {
        @Implementation
        protected void setDataSource(String path) {
            // The real file is probed, so whatever the app reads for width, height and bit rate
            // matches the actual video. For a file with no video stream, the values are null.
            Map<String, String> probed = probe(new File(path));
            addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, probed.get("width"));
            addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, probed.get("height"));
            addMetadata(path, MediaMetadataRetriever.METADATA_KEY_BITRATE, probed.get("bit_rate"));
            super.setDataSource(path);
        }
    }

    /** ffprobe's width, height (first video stream) and bit_rate (whole file) of a video; none for other files. */
    static Map<String, String> probe(File video) {
        Map<String, String> out = new HashMap<>();
        try {
            // -select_streams v:0 limits the stream entries to the first video stream.
            // default=nw=1 prints bare key=value lines such as "width=320".
            Process p = new ProcessBuilder("ffprobe", "-v", "error", "-select_streams", "v:0", "-show_entries",
                    "stream=width,height:format=bit_rate", "-of", "default=nw=1", video.getPath()).start();
            for (String line : new String(p.getInputStream().readAllBytes()).split("\n")) {
                if (line.contains("=")) {
                    // The line is split at the first '=', and lines without one are skipped, so
                    // the keys are width, height and bit_rate.
                    out.put(line.substring(0, line.indexOf('=')), line.substring(line.indexOf('=') + 1).trim());
                }
            }
            // The output is read in full before waitFor.
            p.waitFor();
        } catch (Exception e) {
            // Any failure, including ffprobe not being installed, fails the calling test.
            throw new AssertionError(e);
        }
        return out;
    }

    /** The video the page got decodes, at half the clip's 320x240. */
    private static void assertHalfSize(byte[] sent) throws Exception {
        // The sent bytes go into a .mp4 temp file because ffprobe reads from a path.
        File f = File.createTempFile("sent", ".mp4");
        Files.write(f.toPath(), sent);
        Map<String, String> probed = probe(f);
        // Using the whole probed map as the message shows every field when the size is wrong.
        assertEquals(probed.toString(), "160", probed.get("width"));
        assertEquals(probed.toString(), "120", probed.get("height"));
    }

    /** The system's media documents provider: the picker hands back its content:// URIs for the picked files. */
    public static class MediaDocuments extends ContentProvider {
        static final String AUTHORITY = "com.android.providers.media.documents";

        static Uri uri(File f) {
            // Only the file name goes into the URI, and file() resolves it back against the cache
            // directory, so picked files must sit directly there.
            return Uri.parse("content://" + AUTHORITY + "/document/" + f.getName());
        }

        private File file(Uri uri) {
            return new File(getContext().getCacheDir(), uri.getLastPathSegment());
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // The cursor has one column, the display name, and one row taken from the URI's last
            // segment.
            MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME});
            cursor.addRow(new Object[]{file(uri).getName()});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // The type comes from the extension, using the mappings added in setUpMedia; for
            // example, clip.mp4 gives video/mp4.
            return MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(uri.toString()));
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Picked documents are only read, so every write operation throws.
            throw new UnsupportedOperationException();
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            throw new UnsupportedOperationException();
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            throw new UnsupportedOperationException();
        }
    }

    // WM holds the watermark settings that media() embeds: red text, an extra line, a yyyy-MM-dd
    // time pattern, flags for address and coordinates, and a font size of 12.
    private static final String WM = "{\"color\":\"#FF0000\",\"otherInfo\":\"巡检 A 区\",\"time\":\"yyyy-MM-dd\",\"address\":true,\"coordinate\":true,\"fontSize\":12}";
    private File image1, image2, video;

    @Before
    public void setUpMedia() throws Exception {
        loginToMain("admin", "123456");
        page(main);
        // Clearing DRAWN means each test sees only its own drawing; the no-watermark assertion
        // depends on this.
        TextCanvas.DRAWN.clear();
        grant("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.CAMERA", "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION");
        setGps(true);
        // Registers the provider under its authority, so the content URIs that pick() hands back
        // resolve.
        Robolectric.setupContentProvider(MediaDocuments.class, MediaDocuments.AUTHORITY);
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("jpg", "image/jpeg");
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("mp4", "video/mp4");
        image1 = jpeg("a.jpg", Color.BLUE);
        image2 = jpeg("b.jpg", Color.GREEN);
        video = new File(app.getCacheDir(), "clip.mp4");
        // ffmpeg's testsrc source writes a 1-second 320x240 clip, and a non-zero exit fails setup.
        // assertHalfSize expects 160x120 from it.
        assertEquals(0, new ProcessBuilder("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "testsrc=size=320x240:duration=1",
                video.getPath()).inheritIO().start().waitFor());
    }

    private File jpeg(String name, int color) throws Exception {
        // Each image is a 64x48 solid-color JPEG, and the different colors make image1 and image2
        // differ byte for byte.
        Bitmap b = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        File f = new File(app.getCacheDir(), name);
        try (OutputStream o = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.JPEG, 90, o);
        }
        return f;
    }

    /** The picker screen the app opened; in the system picker the person picks these files (none = back), as documents. */
    private PictureSelectorActivity pick(File... files) {
        // started() returns the selector intent the app issued. The activity is then built by hand
        // with that intent so its own flow runs.
        Intent selector = started(PictureSelectorActivity.class);
        PictureSelectorActivity picker = Robolectric.buildActivity(PictureSelectorActivity.class, selector).setup().get();
        // The picker goes on to the system's ACTION_GET_CONTENT screen, and the test answers that
        // request.
        Intent system = waitStarted(Intent.ACTION_GET_CONTENT, 2000);
        Intent data = null;
        if (files.length > 0) {
            data = new Intent();
            // The first file starts the ClipData and the rest are added in order, so pick(image1,
            // image2) returns a.jpg and then b.jpg.
            ClipData clip = ClipData.newRawUri("m", MediaDocuments.uri(files[0]));
            for (int i = 1; i < files.length; i++) {
                clip.addItem(new ClipData.Item(MediaDocuments.uri(files[i])));
            }
            data.setClipData(clip);
        }
        // With no files, the reply is RESULT_CANCELED with null data, the same as the person
        // pressing back.
        shadowOf(picker).receiveResult(system, files.length > 0 ? Activity.RESULT_OK : Activity.RESULT_CANCELED, data);
        // Main gets the picker's result only when the picker set one, and it arrives under the
        // selector intent it started.
        if (shadowOf(picker).getResultIntent() != null) {
            shadowOf(main).receiveResult(selector, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        }
        return picker;
    }

    /** The camera app writes its shot (these bytes) to the file behind the EXTRA_OUTPUT uri. */
    private File shoot(Intent camera, File shot) throws Exception {
        assertNotNull("camera opened", camera);
        // The file name is the last segment of EXTRA_OUTPUT. The loop looks for it under Pictures
        // or Movies, in the external files directory and then the internal one.
        String name = ((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getLastPathSegment();
        for (File dir : new File[]{app.getExternalFilesDir(null), app.getFilesDir()}) {
            for (String sub : new String[]{"Pictures", "Movies"}) {
                File f = new File(new File(dir, sub), name);
                if (f.exists()) {
                    // The shot's bytes overwrite the file the app prepared for the camera.
                    Files.copy(shot.toPath(), f.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
                    return f;
                }
            }
        }
        throw new AssertionError("no capture file " + name);
    }

    /** The data URLs of the last callback_<name>('...') call, decoded. */
    private List<byte[]> dataUrls(String callback) {
        // The wait is up to 15 s because scaling, watermarking and encoding finish asynchronously.
        assertTrue(callback, AppDriver.waitFor(() -> callbackArg(callback) != null, 15000));
        String arg = callbackArg(callback);
        List<byte[]> out = new ArrayList<>();
        // Several data URLs arrive joined by '&', and each is decoded from the text after
        // ";base64," (8 characters).
        for (String url : arg.split("&")) {
            assertTrue(url, url.startsWith("data:"));
            out.add(Base64.decode(url.substring(url.indexOf(";base64,") + 8), Base64.DEFAULT));
        }
        return out;
    }

    private View cover() {
        return main.findViewById(R.id.ll_loading_cover);
    }

    @Test
    public void photoUploadFromAlbumAndCameraSendsThePickedBytes() throws Exception {
        // drainStarted clears earlier started intents, so started() finds the one from this call.
        drainStarted();
        js("PhotoUpload", "{\"parameters\":{\"albumSelection\":true}}");
        pick(image1, image2);
        List<byte[]> sent = dataUrls("callback_PhotoUpload");
        assertTrue(lastJs().startsWith("javascript:callback_PhotoUpload('data:image/jpeg;base64,"));
        assertEquals(2, sent.size());
        // With no watermark settings, album images are sent byte for byte, in the order they were
        // picked.
        assertArrayEquals(Files.readAllBytes(image1.toPath()), sent.get(0));
        assertArrayEquals(Files.readAllBytes(image2.toPath()), sent.get(1));

        // Camera: the camera app writes the shot where the picker asked.
        drainStarted();
        js("PhotoUpload", "{\"parameters\":{\"albumSelection\":false}}");
        Intent selector = started(PictureSelectorActivity.class);
        PictureSelectorActivity picker = Robolectric.buildActivity(PictureSelectorActivity.class, selector).setup().get();
        Intent camera = waitStarted(MediaStore.ACTION_IMAGE_CAPTURE, 2000);
        shoot(camera, image2);
        // The camera result carries no data; the picker reads the file it asked the camera to
        // write.
        shadowOf(picker).receiveResult(camera, Activity.RESULT_OK, null);
        shadowOf(main).receiveResult(selector, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        sent = dataUrls("callback_PhotoUpload");
        assertEquals(1, sent.size());
        assertArrayEquals(Files.readAllBytes(image2.toPath()), sent.get(0));
    }

    // The result has the form {"parameters":{...}} with maxNum 3, the camera button off and
    // videoMaxSecond 0. extra is added after watermarkInfo inside parameters, which is how
    // httpConfig gets in.
    private static String media(int watermarkType, int fileType, boolean album, String extra) {
        return "{\"parameters\":{\"addWatermarkType\":" + watermarkType + ",\"maxNum\":3,\"fileType\":" + fileType
                + ",\"albumSelection\":" + album + ",\"showCameraBtn\":false,\"videoMaxSecond\":0,\"watermarkInfo\":" + WM + extra + "}}";
    }

    @Test
    public void chooseMediaFileDrawsWatermarkLinesOnAlbumImages() throws Exception {
        drainStarted();
        js("chooseMediaFile", media(2, 1, true, ""));
        // The GPS fix is given and awaited before picking, so the watermark can include the
        // address and the coordinates.
        gpsFix(LAT, LNG);
        assertTrue(AppDriver.waitFor(() -> MapUtil.getInstance().getLocation() != null, 10000));
        pick(image1);
        // The loading cover stays up while the watermark is drawn, and it is hidden once the
        // callback has run.
        assertEquals(View.VISIBLE, cover().getVisibility());
        List<byte[]> sent = dataUrls("callback_PhotoUpload");
        assertEquals(1, sent.size());
        // The sent bytes differ from the picked file because the watermark was drawn into the
        // image.
        assertFalse(java.util.Arrays.equals(Files.readAllBytes(image1.toPath()), sent.get(0)));
        assertEquals(View.GONE, cover().getVisibility());
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        List<String> drawn = new ArrayList<>(TextCanvas.DRAWN);
        assertTrue(drawn.toString(), drawn.contains("巡检 A 区"));
        // The time line uses WM's yyyy-MM-dd pattern, so it holds today's date after its label.
        assertTrue(drawn.toString(), drawn.contains("时间：" + today));
        // The address and the longitude are checked in the joined text because they may be drawn
        // in more than one piece.
        assertTrue(drawn.toString(), String.join("", drawn).contains(ADDRESS));
        assertTrue(drawn.toString(), String.join("", drawn).contains("经度：" + LNG));
    }

    @Test
    public void fileTypeDispatchWithoutWatermarkSendsImagesAsPickedAndVideosHalfSize() throws Exception {
        drainStarted();
        // fileType 2 is video. The result comes back on callback_VideoUpload, scaled from 320x240
        // to 160x120.
        js("chooseMediaFile", media(0, 2, true, ""));
        pick(video);
        assertHalfSize(dataUrls("callback_VideoUpload").get(0));

        drainStarted();
        // fileType 0 takes mixed media on callback_MediaFileUpload: the image is sent as picked,
        // the video at half size, in pick order.
        js("chooseMediaFile", media(0, 0, true, ""));
        pick(image1, video);
        List<byte[]> sent = dataUrls("callback_MediaFileUpload");
        assertEquals(2, sent.size());
        assertArrayEquals(Files.readAllBytes(image1.toPath()), sent.get(0));
        assertHalfSize(sent.get(1));

        // Watermark type 1 applies to the camera only: album images stay as picked.
        drainStarted();
        js("chooseMediaFile", media(1, 1, true, ""));
        pick(image2);
        assertArrayEquals(Files.readAllBytes(image2.toPath()), dataUrls("callback_PhotoUpload").get(0));
        // Nothing was drawn, which confirms that no watermark was applied.
        assertTrue(TextCanvas.DRAWN.isEmpty());
    }

    @Test
    public void cameraVideoWithWatermarkGoesThroughTheOverlay() throws Exception {
        drainStarted();
        js("chooseMediaFile", media(1, 2, false, ""));
        gpsFix(LAT, LNG);
        assertTrue(AppDriver.waitFor(() -> MapUtil.getInstance().getLocation() != null, 10000));
        Intent selector = started(PictureSelectorActivity.class);
        PictureSelectorActivity picker = Robolectric.buildActivity(PictureSelectorActivity.class, selector).setup().get();
        // With albumSelection false and fileType 2, the picker opens video capture.
        Intent camera = waitStarted(MediaStore.ACTION_VIDEO_CAPTURE, 2000);
        File shot = shoot(camera, video);
        // Here only the picker receives the camera result; the VideoUpload callback still follows
        // from it.
        shadowOf(picker).receiveResult(camera, Activity.RESULT_OK, null);
        byte[] sent = dataUrls("callback_VideoUpload").get(0);
        assertHalfSize(sent);
        File scaled = new File(app.getExternalFilesDir(android.os.Environment.DIRECTORY_MOVIES), "scale_" + shot.getName());
        // The sent video has the same size as the scale_ file but different bytes, so the overlay
        // changed it after scaling.
        assertFalse("overlaid", java.util.Arrays.equals(Files.readAllBytes(scaled.toPath()), sent));
        assertTrue(TextCanvas.DRAWN.toString(), String.join("", TextCanvas.DRAWN).contains("巡检 A 区"));
        assertTrue(String.join("", TextCanvas.DRAWN).contains(ADDRESS));
        assertEquals(View.GONE, cover().getVisibility());
    }

    private String http(String host) {
        // The three param values are checked later in the server's answer.
        return ",\"httpConfig\":{\"host\":\"" + host + "\",\"api\":\"file/upload\",\"param\":{\"code\":\"C9\",\"data_id\":\"D42\",\"group_id\":\"G7\"}}";
    }

    @Test
    public void httpUploadPostsThePickedFilesAndHandsBackTheServerAnswer() throws Exception {
        drainStarted();
        js("chooseFileHttpUpload", media(2, 1, true, http(server.getHost())));
        gpsFix(LAT, LNG);
        assertTrue(AppDriver.waitFor(() -> MapUtil.getInstance().getLocation() != null, 10000));
        pick(image1, image2);
        assertTrue(AppDriver.waitFor(() -> callbackArg("callback_HttpFileUpload") != null, 15000));
        JSONObject answer = JSON.parseObject(callbackArg("callback_HttpFileUpload"));
        String text = answer.toJSONString();
        // The server's JSON answer is handed to the page, and it carries the posted code, data_id
        // and group_id.
        assertTrue(text, text.contains("\"D42\"") && text.contains("\"G7\"") && text.contains("\"C9\""));
        // Two images were picked, so the server stored two uploads.
        assertEquals(2, Files.list(server.getUploadDir()).count());
        assertTrue(TextCanvas.DRAWN.contains("巡检 A 区"));
        assertEquals(View.GONE, cover().getVisibility());
    }

    @Test
    public void httpUploadConfigMissingOrServerDown() throws Exception {
        drainStarted();
        // Without an httpConfig, the app shows the configuration error toast.
        js("chooseFileHttpUpload", media(0, 1, true, ""));
        pick(image1);
        assertTrue(AppDriver.waitFor(() -> "文件服务器配置有误".equals(lastToast()), 5000));

        drainStarted();
        // Port 1 on loopback has nothing listening here, so the upload fails with the
        // error-prefixed toast and no JS call is made.
        js("chooseFileHttpUpload", media(0, 1, true, http("http://127.0.0.1:1/")));
        pick(image1);
        assertTrue(lastToast(), AppDriver.waitFor(() -> lastToast() != null && lastToast().startsWith("文件上传失败："), 15000));
        assertNull(lastJs());
    }

    @Test
    public void pageFileInputGetsAContentUriOrNullOnCancel() throws Exception {
        // Calling onShowFileChooser directly on the page's WebChromeClient triggers the same path
        // as the page's file input.
        android.webkit.WebChromeClient chrome = shadowOf(page(main)).getWebChromeClient();
        // The array lets the lambda store its argument. The "unset" marker tells a missing call
        // apart from a null result.
        Object[] got = {"unset"};
        ValueCallback<Uri[]> cb = v -> got[0] = v;
        drainStarted();
        assertTrue(chrome.onShowFileChooser(page(main), cb, null));
        pick(image1);
        assertTrue(AppDriver.waitFor(() -> got[0] instanceof Uri[], 3000));
        Uri uri = ((Uri[]) got[0])[0];
        assertEquals("content", uri.getScheme());
        // The file is handed to the page through the app's fileProvider authority rather than as
        // the picker's document URI.
        assertEquals(app.getPackageName() + ".fileProvider", uri.getAuthority());
        assertArrayEquals(Files.readAllBytes(image1.toPath()), app.getContentResolver().openInputStream(uri).readAllBytes());

        got[0] = "unset";
        drainStarted();
        chrome.onShowFileChooser(page(main), cb, null);
        // Picking nothing cancels, and the callback receives null.
        pick();
        assertTrue(AppDriver.waitFor(() -> got[0] == null, 3000));
    }
}
