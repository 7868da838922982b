/*
 * Reads strings back from a per-key file cache kept in an "ACache" folder under the app's cache
 * directory, which get creates on demand. Each key maps to a file named after the key's hashCode.
 */
package utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import android.content.Context;

/**
 * 文件缓存: 每个key一个文件, 放在应用缓存目录的ACache下
 */
public class ACache {

	private File cacheDir;

	private ACache(File cacheDir) {
		this.cacheDir = cacheDir;
	}

	public static ACache get(Context ctx) {
		File dir = new File(ctx.getCacheDir(), "ACache");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return new ACache(dir);
	}

	/** 读取key对应的字符串, 没有缓存返回null */
	public String getAsString(String key) {
		// A null key throws NullPointerException from hashCode.
		File file = new File(cacheDir, String.valueOf(key.hashCode()));
		if (!file.exists()) {
			return null;
		}
		BufferedReader in = null;
		try {
			in = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
			StringBuilder sb = new StringBuilder();
			String line;
			// readLine drops line breaks, so a stored "a\nb" comes back as "ab".
			while ((line = in.readLine()) != null) {
				sb.append(line);
			}
			return sb.toString();
		} catch (IOException e) {
			// A read error is reported the same way as a missing entry.
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
