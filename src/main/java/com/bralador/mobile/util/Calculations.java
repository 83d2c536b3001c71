package com.bralador.mobile.util;

import javax.annotation.Nullable;

/**
 * This is all the raw calculations done used throughout the app.<br>
 * These numbers should be base numbers and not formatted.<br>
 * Use {@link Format} to take the numbers returned from these calculations and format to best
 * represent it.
 */
public class Calculations {
    /** The minimum value of the price range*/
    private static double MIN_VALUE = 0;
    /** The maximum value of the price range*/
    private static double MAX_VALUE = 9999999d;
    
    /**
     * Calculates the gain for a simple string of numbers in subtraction.
     * @param num1 -	The first number (typically the larger)
     * @param num2 -	The smaller number
     * @return the subtraction of the two numbers or null if either is null
     */
    @Nullable
    public static Double calculateGain(@Nullable Double num1, @Nullable Double num2){
        //calculating today's gains
        if (num1 == null || num2 == null){
            // null is returned when either input is null.
            return null;
        }
        return num1 - num2;
    }
    
    /**
     * Calculates the gain of num1 over num2 as a percentage of num2.
     * @param num1 -	The current number
     * @param num2 -	The previous number
     * @return the percent gain, or null if either number is null or num2 is zero
     */
    @Nullable
    public static Double calculateGainPercent(@Nullable Double num1, @Nullable Double num2){
        Double dayGain = calculateGain(num1, num2);
        Double previous = num2;
        // dayGain is checked first. A null num2 makes dayGain null, so the unboxing in previous ==
        // 0 never meets null.
        if (dayGain == null || previous == 0){
            return null;
        }
        //Math.abs() is used to prevent the - in front of the percentage.
        return (dayGain / Math.abs(previous)) * 100;
    }
    
    /**
     * Calculates the position greek (greek * quantity * multiplier)
     * @return the product, or null if any of the values is null
     */
    @Nullable
    public static Double calculatePositionGreek(@Nullable Double greek,
    											@Nullable Double quantity,
    											@Nullable Double multiplier){
        //calculating today's positionGreeks
        if (greek == null || quantity == null || multiplier == null){
            return null;
        }
        return (greek * quantity * multiplier);
    }
    
    /**
     * Calculates the value (price * quantity * multiplier)
     * @param price
     * @param quantity
     * @param multiplier
     * @return (price * quantity * multiplier)
     */
    public static double calculateValue(double price, double quantity, double multiplier){
        return (price * quantity * multiplier);
    }
    
    public static double calculateMid(double bid, double ask){
        if (Double.isNaN(bid) || Double.isNaN(ask)) {
            return Double.NaN;
        } else {
            // With bid 1.43 and ask 1.44, the mid is 1.435. NaN on either side returns NaN.
            return bid + ((ask - bid)/2);
        }
    }
    
	/**
	 * A value that is already a multiple steps down one increment; any other value floors to a
	 * multiple. The result never goes below 0. With increment 100: 300 gives 200, 350 gives 300,
	 * 50 gives 0. increment must be greater than zero.
	 */
	public static double getDecrementToClosest100(double value, double increment) {
		// Let's limit the minimum value to 0. Highly unlikely people buy negative stocks
		return (int)(((value % increment) == 0 ?
						Math.max(MIN_VALUE, value - increment) : Math.max(MIN_VALUE, value)) / increment) 
						* increment;
	}

	/**
	 * value plus increment is capped at 9,999,999 and then floored to a multiple. 300 and 350 both
	 * give 400. Near the cap, 9,999,950 gives 9,999,900.
	 */
	public static double getIncrementToClosest100(double value, double increment) {
		// Let's limit the maximum value to $9,999,999.
		return (int)(Math.min(MAX_VALUE, value + increment) / increment) * increment;
	}


	/**
	 * Calculate the day gain percent.
	 *
	 * @param gain
	 * @param netValue
	 * @param longShort
	 */
	public static double calculateDayGainPercent(double gain, double netValue, double longShort){
		// Gain 50 on a net value of 1000 gives 5. A negative longShort flips it to -5. A zero
		// netValue yields an infinite or NaN result, not an exception.
		double dayGainPercent = ((gain/netValue)*100);
		if(longShort < 0){
			dayGainPercent = dayGainPercent * (-1);
		}
		return dayGainPercent;
	}


}
