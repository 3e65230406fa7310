// Stand-in for lzy ImagePicker (the maker's localized fork is not served): instead of its own grid, lets the system camera (extra "TAKE") or the system image picker choose, copies the chosen images into app storage and returns them as extra_result_items with result code 1004 (cancel returns RESULT_CANCELED).
package com.lzy.imagepicker.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class ImageGridActivity extends Activity {

    private static final int REQUEST_CAMERA = 1;
    private static final int REQUEST_PICK = 2;
    private static final String STATE_CAMERA_FILE = "camera_file";

    /** where a camera picture is written, when the app has a FileProvider */
    private File mCameraFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // recreated while the camera or picker was open: wait for its result
            String path = savedInstanceState.getString(STATE_CAMERA_FILE);
            mCameraFile = path == null ? null : new File(path);
            return;
        }
        if (ImagePicker.getInstance().getSelectLimit() <= 0) {
            cancel();
            return;
        }
        try {
            if (getIntent().getBooleanExtra("TAKE", false)) {
                takePicture();
            } else {
                pickImages();
            }
        } catch (ActivityNotFoundException | SecurityException e) {
            // no camera/picker app, or the camera permission was refused
            cancel();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mCameraFile != null) {
            outState.putString(STATE_CAMERA_FILE, mCameraFile.getAbsolutePath());
        }
    }

    private void takePicture() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File file = newImageFile(0);
        try {
            Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            mCameraFile = file;
        } catch (IllegalArgumentException e) {
            // no FileProvider: the camera returns a small bitmap in the "data" extra
            mCameraFile = null;
        }
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    private void pickImages() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, ImagePicker.getInstance().getSelectLimit() > 1);
        startActivityForResult(intent, REQUEST_PICK);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            cancel();
            return;
        }
        if (requestCode == REQUEST_CAMERA) {
            ArrayList<ImageItem> items = new ArrayList<>();
            File file = mCameraFile;
            if (file == null || !file.exists() || file.length() == 0) {
                file = saveThumbnail(data);
            }
            if (file != null) {
                items.add(item(file));
            }
            deliver(items);
        } else if (requestCode == REQUEST_PICK) {
            final List<Uri> uris = chosenUris(data);
            // copying can take a while for big pictures
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final ArrayList<ImageItem> items = new ArrayList<>();
                    for (int i = 0; i < uris.size(); i++) {
                        File file = newImageFile(i);
                        // The returned path is that of a new copy in app storage, whereas the
                        // library returns the path of the image in the device's media store.
                        if (copy(uris.get(i), file)) {
                            items.add(item(file));
                        }
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            deliver(items);
                        }
                    });
                }
            }).start();
        } else {
            cancel();
        }
    }

    /** the chosen images, at most the selection limit */
    private List<Uri> chosenUris(Intent data) {
        List<Uri> uris = new ArrayList<>();
        if (data == null) {
            return uris;
        }
        int limit = ImagePicker.getInstance().getSelectLimit();
        ClipData clip = data.getClipData();
        if (clip != null) {
            // Images beyond the selection limit are dropped without notice, whereas the library's
            // own grid refuses to select more than the limit.
            for (int i = 0; i < clip.getItemCount() && uris.size() < limit; i++) {
                if (clip.getItemAt(i).getUri() != null) {
                    uris.add(clip.getItemAt(i).getUri());
                }
            }
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        return uris;
    }

    private File newImageFile(int index) {
        File dir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = new File(getFilesDir(), "pictures");
        }
        dir.mkdirs();
        return new File(dir, "IMG_" + System.currentTimeMillis() + "_" + index + ".jpg");
    }

    private File saveThumbnail(Intent data) {
        Bitmap bitmap = data == null || data.getExtras() == null ? null : (Bitmap) data.getExtras().get("data");
        if (bitmap == null) {
            return null;
        }
        File file = newImageFile(0);
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
            return file;
        } catch (IOException e) {
            return null;
        }
    }

    private boolean copy(Uri uri, File file) {
        try (InputStream in = getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
            if (in == null) {
                return false;
            }
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return true;
        } catch (IOException | SecurityException e) {
            file.delete();
            return false;
        }
    }

    private static ImageItem item(File file) {
        ImageItem item = new ImageItem();
        item.path = file.getAbsolutePath();
        return item;
    }

    private void deliver(ArrayList<ImageItem> items) {
        if (items.isEmpty()) {
            cancel();
            return;
        }
        Intent result = new Intent();
        result.putExtra(ImagePicker.EXTRA_RESULT_ITEMS, items);
        setResult(ImagePicker.RESULT_CODE_ITEMS, result);
        finish();
    }

    private void cancel() {
        setResult(RESULT_CANCELED);
        finish();
    }
}
