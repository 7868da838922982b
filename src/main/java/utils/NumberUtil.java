/*
 * Does exact decimal arithmetic on numbers given and returned as strings, using BigDecimal and
 * plain, non-exponent output. Inputs that BigDecimal cannot parse throw NumberFormatException.
 */
package utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 字符串数字的精确运算(BigDecimal)
 */
public class NumberUtil {

	/** 两参数除法的小数位数 */
	private static final int DEF_DIV_SCALE = 10;

	public static String add(String v1, String v2) {
		return new BigDecimal(v1).add(new BigDecimal(v2)).toPlainString();
	}

	public static String subtract(String v1, String v2) {
		return new BigDecimal(v1).subtract(new BigDecimal(v2)).toPlainString();
	}

	public static String multiply(String v1, String v2) {
		return new BigDecimal(v1).multiply(new BigDecimal(v2)).toPlainString();
	}

	/** 除法, 保留10位小数(四舍五入)后去掉末尾的0 */
	public static String divide(String v1, String v2) {
		// "10"/"4" gives 2.5000000000, which is stripped to "2.5". "100"/"1" strips to 1E+2, but
		// toPlainString prints "100". A zero divisor throws ArithmeticException.
		return new BigDecimal(v1).divide(new BigDecimal(v2), DEF_DIV_SCALE, RoundingMode.HALF_UP)
				.stripTrailingZeros().toPlainString();
	}

	/** 除法, 保留scale位小数(四舍五入) */
	public static String divide(String v1, String v2, int scale) {
		return new BigDecimal(v1).divide(new BigDecimal(v2), scale, RoundingMode.HALF_UP)
				.toPlainString();
	}

	/**
	 * 得到余数: 被除数 - 整除 * 除数
	 * 
	 * @param times
	 *            整除
	 * @param divisor
	 *            除数
	 * @param dividend
	 *            被除数
	 */
	public static String getYushu(String times, String divisor, String dividend) {
		// With times "3", divisor "4" and dividend "14", the result is 14 - 12 = "2".
		return subtract(dividend, multiply(times, divisor));
	}
}
