/*
 * Static double arithmetic helpers. subtract, add, multiply2 and remainder2 rebuild each Double
 * from its toString text as a BigDecimal, compute in decimal and convert back, so a null argument
 * throws NullPointerException. The epsilon variants use plain double math and add 1.0e-8 to the
 * result.
 */
package price.step;

import java.math.BigDecimal;

public class PriceLimitCalculator {

    public static Double subtract(Double d1, Double d2) {
        BigDecimal b1 = new BigDecimal(d1.toString());
        BigDecimal b2 = new BigDecimal(d2.toString());
        return b1.subtract(b2).doubleValue();
    }

    public static Double add(Double d1, Double d2) {
        BigDecimal b1 = new BigDecimal(d1.toString());
        BigDecimal b2 = new BigDecimal(d2.toString());
        return b1.add(b2).doubleValue();
    }

    public static Double multiply2(Double d1, Double d2) {
        BigDecimal b1 = new BigDecimal(d1.toString());
        BigDecimal b2 = new BigDecimal(d2.toString());
        return b1.multiply(b2).doubleValue();
    }

    public static Double remainder2(Double d1, Double d2) {
        BigDecimal b1 = new BigDecimal(d1.toString());
        BigDecimal b2 = new BigDecimal(d2.toString());
        // Throws ArithmeticException when d2 is zero; the result takes the sign of d1.
        return b1.remainder(b2).doubleValue();
    }

    //plain double division plus a small epsilon
    public static Double divideWithEpsilon(Double v1, Double v2){
        return v1 / v2 + 1.0e-8;
    }

    /**
     * roundToStep relies on this epsilon to lift a product that lands just below a whole number
     * before it applies ceil or floor.
     */
    public static Double multiplyWithEpsilon(Double v1, Double v2) {
        return v1 * v2 + 1.0e-8;
    }

    public static double round(double value, int places) {
        if (Double.isInfinite(value) || Double.isNaN(value))
            throw new NumberFormatException("Infinity or NaN: " + value);
        // Goes through the double's decimal string, so round(2.675, 2) gives 2.68.
        BigDecimal bd = new BigDecimal(Double.toString(value));
        // Negative places round to tens or more: round(1234.5, -2) gives 1200.0.
        bd = bd.setScale(places, BigDecimal.ROUND_HALF_UP);

        return bd.doubleValue();
    }
}
