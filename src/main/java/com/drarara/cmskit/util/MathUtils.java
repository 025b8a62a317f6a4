/*
 * Rounds a double half-up to two decimals, as plain text.
 */
package com.drarara.cmskit.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class MathUtils {

    /**
     * The value with two decimals, e.g. 1024.5 -> "1024.50".
     */
    public static String twoDec(double value) {
        // new BigDecimal(double) keeps the exact binary value, so 1.005, stored slightly below,
        // gives "1.00".
        return new BigDecimal(value).setScale(2, RoundingMode.HALF_UP).toPlainString();
    }
}
