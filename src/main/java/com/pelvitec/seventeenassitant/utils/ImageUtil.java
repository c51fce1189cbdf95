/*
 * Builds camera and gallery intents for page uploads. After the result comes back, it turns the
 * returned Uri into a file path. A file Uri gives its path directly; any other Uri is looked up in
 * the media store DATA column.
 */
package com.pelvitec.seventeenassitant.utils;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;

/**
 * 拍照或从相册选择图片，供网页上传
 */
public class ImageUtil {

    public static String getDirPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/17huzhu/image/";
    }

    /**
     * 拍照，照片写入 getDirPath() 下的新文件
     */
    public static Intent takeBigPicture() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The timestamp file name gives each capture its own file under getDirPath().
        File file = new File(getDirPath(), System.currentTimeMillis() + ".jpg");
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        return intent;
    }

    /**
     * 从相册选择
     */
    public static Intent choosePicture() {
        return new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
    }

    /**
     * 拍照时返回写入的文件路径，选择图片时返回所选图片的路径。
     * 启动拍照时系统可能已把 EXTRA_OUTPUT 换成媒体库的 content Uri，两种 Uri 都按路径解析。
     */
    public static String retrievePath(Context context, Intent sourceIntent, Intent dataIntent) {
        // The source intent's EXTRA_OUTPUT takes precedence, so a camera capture is resolved from
        // the Uri set before launch. The result intent's data is used only when that is absent, as
        // for a gallery pick.
        Uri uri = sourceIntent == null ? null : (Uri) sourceIntent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        if (uri == null && dataIntent != null) {
            uri = dataIntent.getData();
        }
        if (uri == null) {
            return null;
        }
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        // A missing cursor or an empty result both yield null.
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }
}
