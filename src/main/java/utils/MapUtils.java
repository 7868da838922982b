/*
 * Treats a null map the same as one with no entries.
 */
package utils;

import java.util.Map;

/**
 * Map工具类
 */
public class MapUtils {

	/** null或没有元素 */
	public static boolean isEmpty(Map<?, ?> map) {
		return map == null || map.size() == 0;
	}
}
