/*
 * Runs double arithmetic through BigDecimal.valueOf, which starts from the shortest decimal string
 * of each double, so results match decimal arithmetic: mul(0.1, 3) gives 0.3, not
 * 0.30000000000000004.
 */
package com.huaerlala.cu.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Decimal arithmetic on doubles without binary rounding errors.
 */
public class BigDecimalUtils {

    /** Digits kept after the point by {@link #div(double, double)}. */
    private static final int DIV_SCALE = 10;

    private BigDecimalUtils() {
    }

    public static double mul(double v1, double v2) {
        return BigDecimal.valueOf(v1).multiply(BigDecimal.valueOf(v2)).doubleValue();
    }

    /**
     * v1 / v2 rounded half up to ten decimals.
     */
    public static double div(double v1, double v2) {
        // A v2 of zero makes divide throw ArithmeticException; 1 divided by 3 gives 0.3333333333.
        return BigDecimal.valueOf(v1).divide(BigDecimal.valueOf(v2), DIV_SCALE, RoundingMode.HALF_UP).doubleValue();
    }

    /**
     * The value rounded half up to two decimals, trailing zeros kept: 45.5 gives "45.50".
     */
    public static String saveTwoDecimal(double value) {
        // valueOf keeps 2.345 as written, so it rounds up to "2.35".
        return BigDecimal.valueOf(value).setScale(2, RoundingMode.HALF_UP).toPlainString();
    }
}
