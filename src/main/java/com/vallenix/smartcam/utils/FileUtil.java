package com.vallenix.smartcam.utils;

import java.io.File;

public class FileUtil {

	/** The directory at path, made if missing. */
	public static File getDir(String path) {
		File dir = new File(path);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}
}
