/*
 * Rounds numbers to a fixed count of decimals by adding half a unit in the last kept place and
 * flooring, and turns rounded floats into display strings with thousands separators. roundToString
 * rounds the magnitude, rewrites Float.toString scientific output as plain digits, pads or cuts
 * the fraction, then hands off to addCommas; formatVolume scales counts to K or M before calling
 * it.
 */
package com.drabenex.stockcharts.util;

/**
 * This class provides number formatters.
 *
 */
public class Formatter
{
    /**
     * Holds 10^0 to 10^8; round reads index precision + 1, so only precision 0 to 7 is used.
     */
    private static float[] powersOfTen = { 1f, 10f, 100f, 1000f, 10000f, 100000f, 1000000f, 10000000f, 100000000f };
    
    public static double round( double x, int precision )
    {
        // Zero and any precision outside 0..7 are returned unchanged.
        if ( x == 0 || ( precision > powersOfTen.length-2 ) || ( precision < 0 ) )
        {
            return x;
        }

        float pTen = powersOfTen[precision];
        // Half a unit of the last kept digit turns the floor into round-half-up: 2.346 at 2 places
        // becomes 2.351, then 235.1, floor 235, result 2.35.
        x += ( ( 5f / powersOfTen[precision + 1] ) );
        x *= pTen;
        
        long convX = (long)Math.floor( x );
        
        x = convX;
        
        x = x / powersOfTen[precision];
        
        return x;
    }
    
    public static Double round( Double d, int precision )
    {
        if ( d == null )
        {
            return null;
        }
        return round( d.doubleValue(), precision );
    }
    
    public static Float round( Float f, int precision )
    {
        if ( f == null )
        {
            return null;
        }
        return round( f.floatValue(), precision );
    }
    
    /**
     * Same steps in float arithmetic.
     */
    public static float round( float x, int precision )
    {

        if ( x == 0 || ( precision > powersOfTen.length-2 ) || ( precision < 0 ) )
        {
            return x;
        }

        float pTen = powersOfTen[precision];
        x += ( ( 5f / powersOfTen[precision + 1] ) );

        x *= pTen;
        
        long convX = (long)Math.floor( x );
        
        x = convX;
        
        x = x / powersOfTen[precision];

        return x;
    }

    public static String roundToString( float f, int round )
    {
        return roundToString( f, round, false );
    }

    public static String roundToString( float f, int round, boolean exact )
    {
        // Rounding the magnitude and restoring the sign gives -2.346 at 2 places as -2.35; with
        // exact false, any positive round pads the fraction to two digits instead.
        boolean neg = false;
        if ( f < 0 )
        {
            f = ( -f );
            neg = true;
        }

        f = round( f, round );
        if ( neg )
        {
            f = ( -f );
        }

        String s = "" + f;
        int ie = s.indexOf( 'E' );
        if ( ie != -1 ) // special code for numbers in scientific notation
        {
            // After rounding to four places a small value prints like 1.0E-4; dropping the point
            // and taking its first digit yields 0.0001.
            if ( round == 4 && s.charAt( ie + 1 ) == '-' )
            {
                // forget everything else
                if ( f < 0 )
                {
                    return ( "-0.000" + s.replaceAll( "\\.", "" ).substring( 1, 2 ) );
                }
                else
                {
                    return ( "0.000" + s.replaceAll( "\\.", "" ).substring( 0, 1 ) );
                }
            }
            else
            {
                // remove E and the exponent (effectively, moves decimal to right)
                boolean negative = false;
                if ( s.charAt( 0 ) == '-' )
                {
                    negative = true;
                    s = s.substring( 1 );
                    ie--;
                }

                // The mantissa has ie - 2 fraction digits, and zeros fill up to exponent e so
                // removing the point shifts it e places: 1.0E7 becomes 10000000.
                int e = Integer.parseInt( s.substring( ie + 1 ) );
                s = s.substring( 0, ie );

                if ( e > ie - 2 )
                {
                    for ( int i = 0; i < e - ( ie - 2 ); i++ )
                    {
                        s += "0";
                    }
                }

                s = s.replaceAll( "\\.", "" );

                if ( negative )
                {
                    s = "-" + s;
                }
            }
        }

        int point = s.indexOf( '.' );

        if ( point == -1 )
        {
            if ( round > 0 ) // add decimal and 0s out to round
            {
                // add decimal point
                s += ".";

                if ( !exact )
                {
                    round = 2;
                }

                // add 0s out to round
                for ( int i = 0; i < round; i++ )
                {
                    s += "0";
                }
            }
        }
        else
        {
            String sFraction;
            if ( round > 0 )
            {
                // Running from the point to one before the end, this substring has as many
                // characters as there are fraction digits: for 2.5, sLen is 1.
                sFraction = s.substring( point, s.length()-1 );
                int sLen = sFraction.length();

                if ( !exact )
                {
                    round = 2;
                }

                // Longer fractions are kept and only shorter ones are padded, so 2.5 becomes 2.50.
                for ( int i = sLen; i < round; i++ )
                {
                    s += "0";
                }
            }
            else
            {
                // remove decimal to where round is 0
                s = s.substring( 0, point );
            }
        }

        return addCommas( s );
    }

    public static String toString( long longValue )
    {
        return addCommas( longValue + "" );
    }

    /**
     * An empty string throws on charAt.
     */
    public static String addCommas( String s )
    {
        int extraRound = 0;
        boolean negative = false;
        if ( s.charAt( 0 ) == '-' )
        {
            negative = true;
            s = s.substring( 1 );
        }
        
        int length;
        if( s.indexOf( '.' ) == -1 )
        {
            length = s.length();
        }
        else
        {
            length = s.indexOf( '.' );    
        }

        // Each comma goes left of the previous one, so earlier insertions don't shift later
        // positions; integer parts up to 15 digits are covered: 1234567.89 becomes 1,234,567.89.
        if ( length > 3 )
        {
            int c = length - extraRound - 3;
            s = s.substring( 0, c ) + "," + s.substring( c );
        }

        if ( length > 6 )
        {
            int c = length - extraRound - 6;
            s = s.substring( 0, c ) + "," + s.substring( c );
        }

        if ( length > 9 )
        {
            int c = length - extraRound - 9;
            s = s.substring( 0, c ) + "," + s.substring( c );
        }

        if ( length > 12 )
        {
            int c = length - extraRound - 12;
            s = s.substring( 0, c ) + "," + s.substring( c );
        }

        if ( negative )
        {
            s = "-" + s;
        }
        return s;
    }

    public static String formatVolume( Long v )
    {
        // Null returns this placeholder; volumes under 1000, negatives included, take the last
        // branch, so 42 becomes 42.00.
        String volStr = "0.00";

        if ( v == null )
        {
            return volStr;
        }

        long volume = v.longValue();
        // Fewer decimals as millions grow: 0 from 10000M, 1 from 1000M, else 2; 2345678 becomes
        // 2.35M.
        if ( volume >= 1000000 )
        {
            // millions
            if ( ( volume / 1000000f ) >= 10000 )
            {
                volStr = roundToString( volume / 1000000f, 0 ) + "M";
            }
            else if ( ( volume / 1000000f ) >= 1000 )
            {
                volStr = roundToString( volume / 1000000f, 1 ) + "M";
            }
            else
            {
                volStr = roundToString( volume / 1000000f, 2 ) + "M";
            }
        }
        else if ( volume >= 1000 )
        {
            // thousands
            volStr = roundToString( volume / 1000f, 2 ) + "K";
        }
        else
        {
            // little numbers
            volStr = roundToString( volume, 2 ) + "";
        }
        return volStr;
    }
}
