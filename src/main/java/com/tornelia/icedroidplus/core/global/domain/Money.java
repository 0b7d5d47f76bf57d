package com.tornelia.icedroidplus.core.global.domain;

import com.tornelia.icedroidplus.core.global.utility.GlobalSettings;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.Currency;

/**
 * Money - Class to represent monetary amounts.
 *
 * This class supports addition, subtraction, multiplication, and division with
 * other Money values or BigDecimal values.
 */
public class Money {

    ///////////////////////////////////////////////////////////////////////////
    // Members
    ///////////////////////////////////////////////////////////////////////////

    public BigDecimal value;

    ///////////////////////////////////////////////////////////////////////////
    // Construction
    ///////////////////////////////////////////////////////////////////////////

    public Money() {
        value = BigDecimal.valueOf(0, 4);
    }

    public Money(String value) {
        this.value = new BigDecimal(value).setScale(4, RoundingMode.HALF_UP);
    }

    public Money(int value) {
        this.value = new BigDecimal(value).setScale(4, RoundingMode.HALF_UP);
    }

    public Money(BigDecimal value) {
        // Copies the exact value and scale without rescaling to four places, unlike the other
        // constructors.
        this.value = new BigDecimal(value.unscaledValue(), value.scale());
    }

    ///////////////////////////////////////////////////////////////////////////
    // Arithmetic
    ///////////////////////////////////////////////////////////////////////////

    public BigDecimal add(Money addend) {
        return value.add(addend.value).setScale(4, RoundingMode.HALF_UP);
    }

    public BigDecimal add(BigDecimal addend) {
        return value.add(addend).setScale(4, RoundingMode.HALF_UP);
    }

    public BigDecimal subtract(Money subtrahend) {
        return value.subtract(subtrahend.value).setScale(2,
                RoundingMode.HALF_UP);
    }

    public BigDecimal subtract(BigDecimal subtrahend) {
        return value.subtract(subtrahend).setScale(2, RoundingMode.HALF_UP);
    }

    public BigDecimal multiply(Money multiplicand) {
        return value.multiply(multiplicand.value).setScale(4, RoundingMode.HALF_UP);
    }

    public BigDecimal multiply(BigDecimal multiplicand) {
        return value.multiply(multiplicand).setScale(2, RoundingMode.HALF_UP);
    }

    public BigDecimal divide(Money divisor) {
        // Division keeps the dividend's scale before rescaling, so 1.0000 / 3.0000 is 0.3333. A
        // zero divisor throws ArithmeticException.
        return value.divide(divisor.value, RoundingMode.HALF_UP).setScale(4, RoundingMode.HALF_UP);
    }

    public BigDecimal divide(BigDecimal divisor) {
        return value.divide(divisor, RoundingMode.HALF_UP).setScale(2, RoundingMode.HALF_UP);
    }

    ///////////////////////////////////////////////////////////////////////////
    // Exact string
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Method for getting the exact string without any rounding.
     *
     * @return The unmodified string value
     */
    public String toExactString() {
        return value.toString();
    }

    ///////////////////////////////////////////////////////////////////////////
    // Rounded string
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Method for getting a string with the BigDecimal rounded up to two
     * digits.
     *
     * @return The rounded string value
     */
    public String toRoundedString() {
        // Rounds away from zero, e.g. 1.2310 gives "1.24" and -1.2310 gives "-1.24".
        return value.setScale(2, RoundingMode.UP).toPlainString();
    }

    ///////////////////////////////////////////////////////////////////////////
    // Currency string
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Method for getting a formatted string with currency symbol.
     * @return Formatted string with a currency symbol
     */
    public String toCurrencyString() {
        BigDecimal mValue = new BigDecimal(value.unscaledValue(), value.scale());
        // Throws if the configured currency code is null or not a valid ISO 4217 code.
        Currency mCurrency = Currency.getInstance(GlobalSettings.getInstance().currencyCode);
        NumberFormat mFormat = NumberFormat.getCurrencyInstance(GlobalSettings.getInstance().getLocale());

        mFormat.setCurrency(mCurrency);
        // Whole amounts show no decimals, e.g. 5.0000 as "$5"; otherwise the currency's usual
        // digits, e.g. 5.5000 as "$5.50".
        mFormat.setMaximumFractionDigits(isIntegerValue(mValue) ? 0 : mCurrency.getDefaultFractionDigits());
        mFormat.setMinimumFractionDigits(isIntegerValue(mValue) ? 0 : mCurrency.getDefaultFractionDigits());

        return mFormat.format(mValue.setScale(mFormat.getMaximumFractionDigits(), RoundingMode.HALF_UP));
    }

    ///////////////////////////////////////////////////////////////////////////
    // Helpers
    ///////////////////////////////////////////////////////////////////////////

    /**
     * isIntegerValue: check if big decimal is integer
     * @param bd big decimal
     * @return {@code boolean}
     */
    private boolean isIntegerValue(BigDecimal bd) {
        // Zero and values with only trailing zeros after the point count as integers.
        return bd.signum() == 0 || bd.scale() <= 0 || bd.stripTrailingZeros().scale() <= 0;
    }
}
