/*
 * Null-tolerant string checks and normalization.
 */
package utils;

/**
 * 字符串工具类
 */
public class StringUtils {

	/** null或长度为0 */
	public static boolean isEmpty(CharSequence str) {
		return str == null || str.length() == 0;
	}

	/** null转为"", 并去掉首尾空白 */
	public static String getNoEmpty(String str) {
		return str == null ? "" : str.trim();
	}

	public static boolean isEquals(String actual, String expected) {
		// == makes two nulls equal, while a null and a non-null never are.
		return actual == expected || (actual != null && actual.equals(expected));
	}
}
