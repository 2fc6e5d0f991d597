package com.lanlaria.util;

import android.os.Environment;

/**
 * 下载配置
 */
public class DownConfig {

	/**
	 * 下载文件的保存目录 (外部存储)
	 */
	public static final String SAVE_DIR = Environment.getExternalStorageDirectory() + "/download/";
}
