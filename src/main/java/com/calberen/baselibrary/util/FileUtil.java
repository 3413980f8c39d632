/*
 * Recursively empties a directory and keeps the directory itself.
 */
package com.calberen.baselibrary.util;

import java.io.File;

/**
 * 文件工具
 */
public class FileUtil {

	/**
	 * 删除目录下的所有文件和子目录, 目录本身保留
	 */
	public static void delAllFile(File dir) {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isDirectory()) {
				// Subdirectories are emptied first, because a directory must be empty before it
				// can be deleted.
				delAllFile(file);
			}
			file.delete();
		}
	}
}
