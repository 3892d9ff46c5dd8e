/*
 * Float helpers: rounding to two decimals, and a lenient decimal parser that does not throw on
 * non-digit characters.
 */
package com.melsatix.monitor.util;

public class NumberUtil {
	
    /**
     * E.g. 3.14159f becomes 314.159, rounds to 314, then 3.14.
     */
    public static float roundToTwoDecimals(float value) {
    	float rounded;
        synchronized (NumberUtil.class) {
        	rounded = Math.round(value * 100) / 100f;
        }

        return rounded;
    }
	
	private static float digitValue(char ch) {
		float ch_value;
		switch (ch) {
		case '1':
			ch_value = 1;
			break;

		case '2':
			ch_value = 2;
			break;

		case '3':
			ch_value = 3;
			break;

		case '4':
			ch_value = 4;
			break;

		case '5':
			ch_value = 5;
			break;

		case '6':
			ch_value = 6;
			break;

		case '7':
			ch_value = 7;
			break;

		case '8':
			ch_value = 8;
			break;

		case '9':
			ch_value = 9;
			break;

		default:
			ch_value = 0;
			break;
		}
		
		return ch_value;
	}

	/**
	 * Digits before the point build up as f*10 + d; each later digit adds d/10^k for its distance
	 * k from the point, so "12.5" gives 12 plus 0.5. Characters other than 1-9 and the point count
	 * as digit 0.
	 */
	public static float parseFloat(String str_value) {
		float f = 0;
		str_value = str_value.trim();
    	int int_point_index = -1;
    	boolean has_point = false;
    	int len = str_value.length();
    	if (len == 0) return f;
		for (int i=0; i<len; i++) {
			if (str_value.charAt(i) == '.') {
				int_point_index = i;
				has_point = true;
			} else if (has_point) {
				f = (float) (digitValue(str_value.charAt(i)) / Math.pow(10, i - int_point_index) + f);
			} else {
				f = f* 10 + digitValue(str_value.charAt(i));
			}
		}
		return f;
    }
}
