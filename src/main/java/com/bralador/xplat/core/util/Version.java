package com.bralador.xplat.core.util;

import java.util.Arrays;
import java.util.StringTokenizer;

/**
 * Utility class to parse, format and compare version numbers.
 */
public class Version {

    /**
     * Affects only parsing and printing; comparisons look at the digits alone.
     */
    private char separator = '.';

    /**
     * Create a new version from an array of integers.
     *
     * @param major     the major version number.
     * @param minorRest the minor and any other numbers separated by any separator.
     */
    public Version(final int major, final int... minorRest) {
        // Major first, then minorRest in order, so new Version(2, 5, 1) prints as "2.5.1".
        this.version = new int[minorRest.length + 1];
        this.version[0] = major;

        System.arraycopy(minorRest, 0, this.version, 1, minorRest.length);
    }

    /**
     * Parse the given string using the default '.' separator.
     *
     * @param str the string to attempt parsing.
     * @throws java.lang.IllegalArgumentException if the given string is null or empty.
     */
    public Version(final String str) {
        this(str, '.');
    }

    /**
     * Attempt to parse the given string with the given separator.
     *
     * @param str       the string to attempt parsing.
     * @param separator the character used to separate the version numbers.
     * @throws java.lang.IllegalArgumentException if the given string is null or empty.
     */
    public Version(final String str, final char separator) {
        if ((str == null) || (str.length() == 0)) {
            throw new IllegalArgumentException("Cannot take empty string."); //$NON-NLS-1$
        }

        this.separator = separator;

        // Empty tokens are skipped, so "1..2" parses as [1, 2]. A string of separators only yields
        // no parts, and getMajor then returns 0.
        StringTokenizer tokenizer = new StringTokenizer(str, Character.toString(this.separator));

        version = new int[tokenizer.countTokens()];
        // Parsing stops at the first non-numeric token and the rest stay 0. "1.2b.3" gives [1, 0,
        // 0] with length 3.
        for (int i = 0; i < version.length; i++) {
            try {
                version[i] = Integer.parseInt(tokenizer.nextToken());
            } catch (Exception e) {
                break;
            }
        }
    }

    /**
     * Attempts to retrieve an integer from the array of digits that make up the version number
     *
     * @return If the requested digit exists, then the value of that digit is returned, otherwise 0 is returned
     */
    private int getDigit(int[] digits, int index) {
        return (index < digits.length) ? digits[index] : 0;
    }

    /**
     * Retrieves the first digit from the version number
     *
     * @return If the requested digit exists, then the value of that digit is returned, otherwise 0 is returned
     */
    public int getMajor() {
        return getDigit(version, 0);
    }

    /**
     * Retrieves the second digit from the version number
     *
     * @return If the requested digit exists, then the value of that digit is returned, otherwise 0 is returned
     */
    public int getMinor() {
        return getDigit(version, 1);
    }

    /**
     * Retrieves the third digit from the version number
     *
     * @return If the requested digit exists, then the value of that digit is returned, otherwise 0 is returned
     */
    public int getRevision() {
        return getDigit(version, 2);
    }

    /**
     * Retrieves the fourth digit from the version number
     *
     * @return If the requested digit exists, then the value of that digit is returned, otherwise 0 is returned
     */
    public int getDebug() {
        return getDigit(version, 3);
    }

    /**
     * Returns if this version number is newer than the given version number.
     */
    public boolean isNewerThan(Version version2) {
        // Missing trailing parts count as 0, so 1.2 is neither newer nor older than 1.2.0.
        int longest = Math.max(this.version.length, version2.version.length);

        // stays 'false' when the versions are equivalent
        boolean result = false;

        for (int i = 0; i < longest; i++) {
            int comp1 = this.getDigit(this.version, i);
            int comp2 = this.getDigit(version2.version, i);

            if (comp1 != comp2) {
                result = (comp1 > comp2);
                break;
            }
        }

        return result;
    }

    /**
     * Returns if this version number is older than the given version number.
     */
    public boolean isOlderThan(Version version2) {
        return (version2.isNewerThan(this));
    }

    /**
     * Returns if the digits of this version number equate with the given versions digits.
     */
    public boolean equivalent(Version version2) {
        // Unlike equals, zero padding is ignored, so 1.2 is equivalent to 1.2.0.
        int longest = Math.max(this.version.length, version2.version.length);

        // stays 'true' unless a digit differs
        boolean result = true;

        for (int i = 0; i < longest; i++) {
            int comp1 = this.getDigit(this.version, i);
            int comp2 = this.getDigit(version2.version, i);

            if (comp1 != comp2) {
                result = false;
                break;
            }
        }

        return result;
    }

    @Override
    public boolean equals(Object obj) {
        return ((obj instanceof Version) && this.equals((Version) obj));
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(this.version);
    }

    /**
     * Compare this Version for equality with the given Version.
     *
     * @param vers the Version to compare against.
     * @return true if both Versions have the same digits.
     * @see java.lang.Object#equals(java.lang.Object)
     */
    public boolean equals(final Version vers) {
        // Requires the same number of parts, so 1.2 does not equal 1.2.0.
        boolean bEqual = false;

        if (this.version.length == vers.version.length) {
            bEqual = true;
            for (int i = 0; i < this.version.length; i++) {
                if (this.version[i] != vers.version[i]) {
                    bEqual = false;
                    break;
                }
            }
        }

        return bEqual;
    }

    @Override
    public String toString() {
        // A version with no parts passes 0 here and throws.
        return toString(this.version.length);
    }

    /**
     * Print out this version using its separator and at most length
     * parts.
     *
     * @param length the maximum version parts to print.
     * @return formatted like: major.minor.rev.
     */
    public String toString(final int length) {
        // Prints at most the stored parts. For 1.2.3, toString(2) gives "1.2", and toString(9)
        // gives "1.2.3".
        if (length <= 0) {
            throw new IllegalArgumentException("Cannot give an empty string."); //$NON-NLS-1$
        }

        StringBuilder msg = new StringBuilder();

        for (int i = 0; i < Math.min(length, version.length); i++) {
            if (msg.length() > 0) {
                msg.append(this.separator);
            }
            msg.append(version[i]);
        }

        return msg.toString();
    }

    private int[] version;
}
