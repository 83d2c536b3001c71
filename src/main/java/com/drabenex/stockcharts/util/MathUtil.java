/*
 * Computes chart indicators bar by bar: exponential and simple moving averages, a MACD signal line
 * and rolling standard deviations of closes, plus two helpers that round a value up to a step. The
 * average functions are incremental, taking index i and their previous output as last, so callers
 * run i upward from 0 and feed each result back; the deviation recomputes each window from the
 * bars.
 */
package com.drabenex.stockcharts.util;

import android.util.FloatMath;

import com.drabenex.stockcharts.core.ChartBar;

public class MathUtil
{
    /**
     * i = 0 seeds with value; below period alpha is 2/(i+1), so i = 1 returns value outright, then
     * it stays 2/period. Period 10, last 100, value 110 gives 0.2*110 + 0.8*100 = 102.
     */
    public static float calculateEMA( int i, float last, int period, float value )
    {
        if ( i != 0 )
        {
            float alpha;
            if ( i < period )
            {
                alpha = ( 2f ) / ( i + 1 );
            }
            else
            {
                alpha = ( 2f ) / period;
            }
            return alpha * (value) + ( 1 - alpha ) * last;
        }
        return value;
    }

    public static float calculateEMA( ChartBar[] metabars, int i, float last, int period )
    {
        float value = metabars[i].getClose();
        return calculateEMA( i, last, period, value );
    }
    
    /**
     * Before a full window this is the mean of all closes so far: last 5 at i = 2 with close 8
     * gives (10 + 8)/3 = 6. From i = period the close leaving the window is swapped for the new
     * one, each divided by period.
     */
    public static float calculateSMA( ChartBar[] metabars, int i, float last, int period )
    {
        ChartBar bar = metabars[i];
        if ( i < period )
        {
            return ( i * last + bar.getClose() ) / ( i + 1 );
        }
        else
        {
            return last - metabars[( i - period )].getClose() / ( period ) + bar.getClose() / period;
        }
    }
    
    /**
     * At i = period - 1 the cumulative form already equals the first full window's mean, which the
     * sliding form then updates.
     */
    public static float calculateSMA( int i, float last, int period, float[] values )
    {
        if ( i < period )
        {
            return ( i * last + values[i] ) / ( i + 1 );
        }
        else
        {
            return last - values[( i - period )] / ( period ) + values[i] / period;
        }
    }

    /**
     * For i = 0 this matches what calculateEMA returns; later calls smooth lastmacd with the EMA
     * recurrence over period.
     */
    public static float calculateMACDSignal( int i, float last, int period, float lastmacd, int lperiod, int hperiod )
    {
        if ( i == 0 )
        {
            return lastmacd;
        }
        else
        {
            return calculateEMA( i, last, period, lastmacd );
        }
    }
    
    /**
     * Null when metabars is null or startCalcIndex is past its end; otherwise length endCalcIndex,
     * which must not exceed metabars.length, with slots before startCalcIndex left 0.
     */
    public static float[] calculateStandardDeviation( ChartBar[] metabars, int period, int startCalcIndex, int endCalcIndex )
    {
        float[] sd = null;
        
        if ( ( metabars != null ) && ( startCalcIndex < metabars.length ) )
        {
            sd = new float[endCalcIndex];
            float minSD = Float.MAX_VALUE;
            float maxSD = Float.MIN_VALUE;
            for ( int i = startCalcIndex; i < endCalcIndex; i++ )
            {
                int n;
                float sumAvg = 0f;
                float sum = 0f;
                float avg;
                
                n = 0;
                // The window holds up to period closes ending at bar i, so n is min(period, i +
                // 1); period 0 leaves n at 0 and gives NaN.
                for ( int j = 0; ( j < period ) && ( ( i - j ) >= 0 ); j++ )
                {
                    ChartBar mb = metabars[( i - j )];
                    sumAvg += mb.getClose();
                    n++;
                }
                avg = sumAvg / n;
    
                for ( int j = 0; ( j < period ) && ( ( i - j ) >= 0 ); j++ )
                {
                    ChartBar mb = metabars[( i - j )];
                    sum += ( mb.getClose() - avg ) * ( mb.getClose() - avg );
                }
                // Population deviation: closes 2, 4, 6 with period 2 at i = 2 give mean 5, squared
                // deviations 1 and 1, sd 1.
                sd[i] = FloatMath.sqrt( sum / n );
                if ( sd[i] < minSD )
                {
                    minSD = sd[i];
                }
                else if ( sd[i] > maxSD )
                {
                    maxSD = sd[i];
                }
            }
        }
        
        return sd;
    }
    
    /**
     * Picks the smallest ladder step at least x: 0.3 gives 0.5, 37 gives 40; zero and negatives
     * give 0.0001, anything above 100 gives 500.
     */
    public static float exactRoundUp(float x)
    {
        float test;
        
        if ( x <= 0.0001) 
        {
            test = 0.0001f;
        }
        else if ( x <= 0.0005) 
        {
            test = 0.0005f;
        }
        else if ( x <= 0.001) 
        {
            test = 0.001f;
        }
        else if ( x <= 0.005) 
        {
            test = 0.005f;
        }
        else if ( x <= 0.01) 
        {
            test = 0.01f;
        }
        else if ( x <= 0.05) 
        {
            test = 0.05f;
        }
        else if ( x <= 0.1) 
        {
            test = 0.1f;
        }
        else if ( x <= 0.25) 
        {
            test = 0.25f;
        }
        else if ( x <= 0.5) 
        {
            test = 0.5f;
        }
        else if ( x <= 1) 
        {
            test = 1f;
        }
        else if ( x <= 1.5) 
        {
            test = 1.5f;
        }
        else if ( x <= 2.5) 
        {
            test = 2.5f;
        }
        else if ( x <= 5) 
        {
            test = 5f;
        }
        else if ( x <= 10) 
        {
            test = 10f;
        }
        else if ( x <= 15) 
        {
            test = 15f;
        }
        else if ( x <= 20) 
        {
            test = 20f;
        }
        else if ( x <= 25) 
        {
            test = 25f;
        }
        else if ( x <= 30) 
        {
            test = 30f;
        }
        else if ( x <= 35) 
        {
            test = 35f;
        }
        else if ( x <= 40) 
        {
            test = 40f;
        }
        else if ( x <= 45) 
        {
            test = 45f;
        }
        else if ( x <= 50) 
        {
            test = 50f;
        }
        else if ( x <= 60) 
        {
            test = 60f;
        }
        else if ( x <= 70) 
        {
            test = 70f;
        }
        else if ( x <= 80) 
        {
            test = 80f;
        }
        else if ( x <= 90) 
        {
            test = 90f;
        }
        else if ( x <= 100) 
        {
            test = 100f;
        }
        else 
        {
            test = 500f;
        }
        
        return test;
    }   
    
    /**
     * Rounds the magnitude up along ..., 0.1, 0.5, 1, 5, 10, 50, ... and restores the sign: 3
     * gives 5, -0.3 gives -0.5.
     */
    public static float roundUp( float x )
    {
        float test = 1.0f;
        boolean atPowerOfTen = true;
        boolean negative = false;
        float oldTest;

        // convert negative to positive
        if ( x < 0 )
        {
            x = (-x);
            negative = true;
        }

        int amountTries = 0;
        // atPowerOfTen flips each pass, so test moves by 5 then 2 upward or by 2 then 5 downward;
        // after 499 passes test is returned unsigned.
        while ( ++amountTries < 500 )
        {
            // For x = 0, test shrinks until float underflow makes it 0, and this check returns 0.
            if ( x == test )
            {
                oldTest = test;
                if ( negative )
                {
                    oldTest = -oldTest;
                }
                return oldTest;
            }
            oldTest = test;

            // Downward, the step above x wins: for 0.3, test drops to 0.5, then to 0.1, below x,
            // so 0.5 is returned.
            if ( x < test )
            {
                if ( atPowerOfTen )
                {
                    test = test / 2f;
                }
                else
                {
                    test = test / 5f;
                }

                if ( x > test )
                {
                    if ( negative )
                    {
                        oldTest = -oldTest;
                    }
                    return oldTest;
                }
            }

            // Upward, the new test wins once above x: for 7, test rises to 5, then to 10, which is
            // returned.
            if ( x > test )
            {
                if ( atPowerOfTen )
                {
                    test = test * 5f;
                }
                else
                {
                    test = test * 2f;
                }

                if ( x < test )
                {
                    oldTest = test;
                    if ( negative )
                    {
                        oldTest = -oldTest;
                    }
                    return oldTest;
                }
            }

            if ( atPowerOfTen )
            {
                atPowerOfTen = false;
            }
            else
            {
                atPowerOfTen = true;
            }
        }
        
        return test;
    }
    
}
