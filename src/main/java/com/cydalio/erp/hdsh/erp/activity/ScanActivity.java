/*
 * Scans a QR or bar code from a photo instead of a live preview. startScan launches the page for a
 * result, and on first creation the page opens the camera, which writes the photo to a fixed cache
 * file through a FileProvider URI; the buttons let the user retry or pick an album image.
 * onActivityResult turns either source into a URI, and decode loads a downscaled bitmap, copies
 * its pixels and runs the multi-format reader. A non-empty text is returned under SCAN_RESULT and
 * the page closes; failures only show a message and leave the page open.
 */
package com.cydalio.erp.hdsh.erp.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

/**
 * 扫码页面：用系统相机拍下二维码(或从相册选一张含码的图片)，识别后以 RESULT_OK 和
 * 字符串extra {@link #SCAN_RESULT} 返回给启动者(请求码 {@link #REQUEST_CODE_SCAN})。
 */
public class ScanActivity extends AppCompatActivity {

    private static final String TAG = "ScanActivity";

    /**
     * Callers match this request code in their own onActivityResult to read SCAN_RESULT.
     */
    public static final int REQUEST_CODE_SCAN = 666;
    public static final String SCAN_RESULT = "SCAN_RESULT";
    private static final String KEY_TITLE = "key_title";
    private static final String KEY_QR_CODE_ONLY = "key_qr_code_only";

    private static final int REQUEST_TAKE_PHOTO = 1;
    private static final int REQUEST_PICK_IMAGE = 2;
    /** 识别前把图片缩小到长边不超过该像素数 */
    private static final int MAX_DECODE_SIDE = 1600;

    /**
     * @param title      页面标题，为空时为"扫一扫"
     * @param qrCodeOnly true 只识别二维码，false 也识别条形码
     */
    public static void startScan(Activity activity, String title, boolean qrCodeOnly) {
        Intent intent = new Intent(activity, ScanActivity.class);
        intent.putExtra(KEY_TITLE, title);
        intent.putExtra(KEY_QR_CODE_ONLY, qrCodeOnly);
        activity.startActivityForResult(intent, REQUEST_CODE_SCAN);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String title = getIntent().getStringExtra(KEY_TITLE);
        setContentView(buildContentView(TextUtils.isEmpty(title) ? "扫一扫" : title));
        // Only on first creation; after a recreation the camera result still arrives, so the
        // camera is not opened again.
        if (savedInstanceState == null) {
            takePhoto();
        }
    }

    private LinearLayout buildContentView(String title) {
        int padding = dp(24);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        root.setPadding(padding, padding * 2, padding, padding);

        TextView titleView = new TextView(this);
        titleView.setText(title);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        root.addView(titleView);

        TextView hintView = new TextView(this);
        hintView.setText("请拍下完整的二维码，或从相册选择含二维码的图片");
        hintView.setPadding(0, padding, 0, padding);
        root.addView(hintView);

        Button cameraButton = new Button(this);
        cameraButton.setText("拍照扫码");
        cameraButton.setOnClickListener(v -> takePhoto());
        root.addView(cameraButton, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        Button albumButton = new Button(this);
        albumButton.setText("从相册选择");
        albumButton.setOnClickListener(v -> pickImage());
        root.addView(albumButton, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        return root;
    }

    private int dp(int value) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics()));
    }

    /**
     * 相机拍下的照片保存到这里
     */
    private File photoFile() {
        // The name is fixed, so each photo overwrites the previous one and only one file is kept.
        return new File(getCacheDir(), "scan_photo.jpg");
    }

    private void takePhoto() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The authority must match a FileProvider the app declares with paths covering the cache
        // directory, or getUriForFile throws.
        Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileProvider", photoFile());
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // The grant flags let the camera app write to and read the URI without its own storage
        // permission.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            startActivityForResult(intent, REQUEST_TAKE_PHOTO);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "没有可用的相机，请从相册选择", Toast.LENGTH_SHORT).show();
        }
    }

    private void pickImage() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, REQUEST_PICK_IMAGE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancel in the camera or picker leaves the page open with no result set.
        if (resultCode != RESULT_OK) {
            return;
        }
        Uri image = null;
        if (requestCode == REQUEST_TAKE_PHOTO) {
            // The camera writes to the EXTRA_OUTPUT file and may return null data, so the known
            // file is read instead of the intent.
            image = Uri.fromFile(photoFile());
        } else if (requestCode == REQUEST_PICK_IMAGE && data != null) {
            image = data.getData();
        }
        if (image == null) {
            return;
        }
        String text = decode(image);
        if (TextUtils.isEmpty(text)) {
            Toast.makeText(this, "未识别到二维码，请重试", Toast.LENGTH_SHORT).show();
            return;
        }
        setResult(RESULT_OK, new Intent().putExtra(SCAN_RESULT, text));
        finish();
    }

    /**
     * 识别图片中的码，识别不到返回null。
     */
    private String decode(Uri image) {
        Bitmap bitmap = loadBitmap(image);
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Example: a 1000 x 750 bitmap needs 750,000 ints, about 3 MB.
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        // The pixel array is a copy, so the bitmap can be recycled before decoding.
        bitmap.recycle();

        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        // Without the QR-only flag no format hint is set, so the reader tries every format it
        // supports, bar codes included.
        if (getIntent().getBooleanExtra(KEY_QR_CODE_ONLY, false)) {
            hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
        }
        BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
        try {
            return new MultiFormatReader().decode(binaryBitmap, hints).getText();
        } catch (ReaderException e) {
            Log.i(TAG, "decode: no code found in " + image);
            return null;
        }
    }

    private Bitmap loadBitmap(Uri image) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the image size, without allocating pixels.
            options.inJustDecodeBounds = true;
            try (InputStream in = getContentResolver().openInputStream(image)) {
                BitmapFactory.decodeStream(in, null, options);
            }
            int sampleSize = 1;
            // Example: a 4000 x 3000 photo gives 4000, then 2000, both over 1600, then 1000, so
            // sampleSize is 4 and the bitmap is about 1000 x 750. If the size pass fails, the
            // bounds are -1, sampleSize stays 1 and the second decode decides the result.
            while (Math.max(options.outWidth, options.outHeight) / sampleSize > MAX_DECODE_SIDE) {
                sampleSize *= 2;
            }
            options = new BitmapFactory.Options();
            options.inSampleSize = sampleSize;
            // The stream is opened again because the first pass consumed the previous one.
            try (InputStream in = getContentResolver().openInputStream(image)) {
                return BitmapFactory.decodeStream(in, null, options);
            }
        } catch (IOException | SecurityException e) {
            Log.e(TAG, "loadBitmap: " + image, e);
            return null;
        }
    }
}
