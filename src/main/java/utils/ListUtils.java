/*
 * Null-tolerant list helpers: a null list counts as size 0 and as empty.
 */
package utils;

import java.util.List;

/**
 * List工具类
 */
public class ListUtils {

	public static int getSize(List<?> sourceList) {
		return sourceList == null ? 0 : sourceList.size();
	}

	public static boolean isEmpty(List<?> sourceList) {
		return sourceList == null || sourceList.size() == 0;
	}
}
