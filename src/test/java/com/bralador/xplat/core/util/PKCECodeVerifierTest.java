/*
 * Checks the log-in's PKCE pair and the masking of user names. A fresh PKCECodeVerifier must give
 * a 43-character URL-safe verifier and an S256 challenge equal to the unpadded URL-safe Base64 of
 * the verifier's ASCII bytes hashed with SHA-256. A copy written to and read back from a Parcel
 * must give the same values. maskString is checked on lengths 2, 3, 5 and 6.
 */
package com.bralador.xplat.core.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import com.bralador.xplat.core.util.crypt.CryptoUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

/** The PKCE pair of the log-in (RFC 7636) and the masking of the user name in the unlock prompts. */
@RunWith(RobolectricTestRunner.class)
public class PKCECodeVerifierTest {

    @Test
    public void challengeIsTheUnpaddedBase64UrlSha256OfAFreshVerifierAndSurvivesTheParcel() throws Exception {
        PKCECodeVerifier verifier = new PKCECodeVerifier();
        String v = verifier.getCodeVerifier();
        // Only URL-safe Base64 characters, with no padding, exactly 43 of them.
        assertTrue(v, v.matches("[A-Za-z0-9_-]{43}"));
        String expected = Base64.getUrlEncoder().withoutPadding()
                .encodeToString(MessageDigest.getInstance("SHA-256").digest(v.getBytes(StandardCharsets.US_ASCII)));
        assertEquals("S256", verifier.getCodeChallengeMethod());
        assertEquals(expected, verifier.getCodeChallenge());
        // Two instances must not share a verifier.
        assertNotEquals(v, new PKCECodeVerifier().getCodeVerifier());

        Parcel parcel = Parcel.obtain();
        verifier.writeToParcel(parcel, 0);
        // Rewinds the parcel so the creator reads from the start of what was written.
        parcel.setDataPosition(0);
        PKCECodeVerifier copy = PKCECodeVerifier.CREATOR.createFromParcel(parcel);
        assertEquals(v, copy.getCodeVerifier());
        assertEquals(expected, copy.getCodeChallenge());
        assertEquals("S256", copy.getCodeChallengeMethod());
    }

    @Test
    public void maskStringKeepsOneOrTwoCharactersAtEachEnd() {
        // Two characters stay unmasked.
        assertEquals("ab", CryptoUtils.maskString("ab"));
        assertEquals("d\u25CFo", CryptoUtils.maskString("dmo"));
        // Lengths 3 and 5 keep one character at each end, while length 6 keeps two, so "trader"
        // becomes tr, two dots, er.
        assertEquals("d\u25CF\u25CF\u25CFo", CryptoUtils.maskString("demoo"));
        assertEquals("tr\u25CF\u25CFer", CryptoUtils.maskString("trader"));
    }
}
