/*
 * Reads and writes whole text files as UTF-8 using plain streams.
 */
package com.bridador.helper.modules.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtil {

	/**
	 * 写文本文件，缺少的上级目录会创建
	 *
	 * @param append  追加到文件末尾，否则覆盖
	 * @param newLine 写完后再写一个换行
	 */
	public static void writeSting(String content, boolean append, String path, boolean newLine) {
		File file = new File(path);
		// The result is ignored; if the directories cannot be made, opening the stream fails
		// below.
		file.getParentFile().mkdirs();
		try {
			OutputStream out = new FileOutputStream(file, append);
			try {
				// The newline "\n" is appended before encoding, so "a" with newLine writes two
				// bytes.
				out.write((newLine ? content + "\n" : content).getBytes("UTF-8"));
			} finally {
				out.close();
			}
		} catch (IOException e) {
			// Write errors are only printed, so callers get no signal.
			e.printStackTrace();
		}
	}

	/**
	 * 读取文本文件，文件不存在时返回 null
	 */
	public static String read(String path) throws IOException {
		File file = new File(path);
		// A missing file gives null, while an empty file gives "".
		if (!file.exists()) {
			return null;
		}
		InputStream in = new FileInputStream(file);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			// Decoding waits until all bytes are gathered, so a multibyte character split across
			// two 1024-byte reads still decodes.
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}
}
