/*
 * Gives the external-storage folder for update packages; the trailing slash lets file names append
 * directly.
 */
package com.pelvitec.seventeenassitant.utils;

import android.os.Environment;

public class FileUtils {

    /**
     * 更新包的保存目录，以"/"结尾
     */
    public static String getUpdateSavePath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/17huzhu/update/";
    }
}
