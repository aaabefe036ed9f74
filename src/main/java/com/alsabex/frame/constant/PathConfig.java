/*
 * Holds fixed folder names and absolute paths under the app's folder on external storage; each
 * path is concatenated when the class loads, so the storage root is read only once.
 */
package com.alsabex.frame.constant;

import android.os.Environment;

import java.io.File;

public class PathConfig {
	
	public static final String ROOT_FOLDER_NAME = "zyccst_seller";
	public static final String CRASH_FOLDER_NAME = "crashs";
	public static final String UPLOAD_FOLDER_NAME = "uploads";
	
	/**
	 * With a storage root of /sdcard this gives /sdcard/zyccst_seller; nothing here creates the
	 * folder.
	 */
	public static final String SDCARD_ROOT_PATH = Environment.getExternalStorageDirectory() + File.separator + ROOT_FOLDER_NAME;

    /**
     * Fixed numbered image slots, e.g. SDCARD_ROOT_PATH/uploads/1.jpg.
     */
    public static final String GOODS_IMAGE_UPLOAD_ONE = SDCARD_ROOT_PATH  + File.separator + UPLOAD_FOLDER_NAME + File.separator + "1.jpg";
    public static final String GOODS_IMAGE_UPLOAD_TWO = SDCARD_ROOT_PATH  + File.separator + UPLOAD_FOLDER_NAME + File.separator + "2.jpg";
    public static final String GOODS_IMAGE_UPLOAD_THREE = SDCARD_ROOT_PATH  + File.separator + UPLOAD_FOLDER_NAME + File.separator + "3.jpg";
    public static final String GOODS_IMAGE_UPLOAD_FOUR = SDCARD_ROOT_PATH  + File.separator + UPLOAD_FOLDER_NAME + File.separator + "4.jpg";


    public static final String SUPPLY_IMAGE_UPLOAD_ONE = SDCARD_ROOT_PATH  + File.separator + UPLOAD_FOLDER_NAME + File.separator + "supply.jpg";
}
