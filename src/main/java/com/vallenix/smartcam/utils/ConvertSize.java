/*
 * Turns a byte count into a readable size string in 1024-based units, picking the largest of GB,
 * MB or KB the count reaches and falling back to plain bytes below 1024.
 */
package com.vallenix.smartcam.utils;

public class ConvertSize {

	/**
	 * convert the file size to the string of this format.
	 * 
	 * KB/MB/GB.
	 */
	public static String convertFileSize(long size) {
		long kb = 1024;
		long mb = kb * 1024;
		long gb = mb * 1024;
		if (size >= gb) {
			float data = (float) size / gb;
			return String.format("%.2f GB", data);
		} else if (size >= mb) {
			float data = (float) size / mb;
			// Values above 100 drop their decimals: 157286400 bytes is 150.0 MB and prints "150
			// MB", while 5242880 bytes prints "5.00 MB".
			return String.format(data > 100 ? "%.0f MB" : "%.2f MB", data);
		} else if (size >= kb) {
			float data = (float) size / kb;
			return String.format(data > 100 ? "%.0f KB" : "%.2f KB", data);
		} else
			return String.format("%d B", size);
	}
}
