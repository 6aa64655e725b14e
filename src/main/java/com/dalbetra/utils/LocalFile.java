package com.dalbetra.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Files on the phone: the user's snapshots and clips, and small text files.
 */
public class LocalFile {

	/**
	 * True when the folder exists, making it and its parents if needed.
	 */
	public static boolean CreateDirectory(String path) {
		if (path == null) {
			return false;
		}
		File dir = new File(path);
		return dir.isDirectory() || dir.mkdirs();
	}

	/**
	 * Full paths of every file in the folder and its sub-folders, in path order.
	 */
	public static List<String> GetAllFiles(String path) {
		List<String> files = new ArrayList<String>();
		collect(new File(path), null, files);
		return files;
	}

	/**
	 * Like GetAllFiles, but only files whose extension is ext, in any case: "MP4" takes "a.mp4".
	 */
	public static List<String> GetMatchExtFiles(String path, String ext) {
		List<String> files = new ArrayList<String>();
		collect(new File(path), ext, files);
		return files;
	}

	private static void collect(File dir, String ext, List<String> files) {
		File[] list = dir.listFiles();
		if (list == null) {
			return;
		}
		Arrays.sort(list);
		for (File f : list) {
			if (f.isDirectory()) {
				collect(f, ext, files);
			} else if (ext == null || f.getName().toLowerCase().endsWith("." + ext.toLowerCase())) {
				files.add(f.getAbsolutePath());
			}
		}
	}

	/**
	 * The file's text as UTF-8, or null when it cannot be read.
	 */
	public static String readFile(String path) {
		try {
			FileInputStream in = new FileInputStream(path);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			in.close();
			return new String(out.toByteArray(), "UTF-8");
		} catch (Exception e) {
			return null;
		}
	}
}
