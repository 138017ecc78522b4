/*
 * Numeric and string helpers. round goes through BigDecimal half-up to six places, so 0.0012345
 * becomes 0.001235. isEmpty treats null the same as "".
 */
package applog;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class ValueUtils {

    /** Rounds half up to six decimal places. */
    public static double round(double value) {
        return BigDecimal.valueOf(value).setScale(6, RoundingMode.HALF_UP).doubleValue();
    }

    public static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }
}
