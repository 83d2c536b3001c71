/*
 * Checks how the easter egg of a log-in answer decides whether the running version is shown an
 * update message or is blocked. The egg names version code 5: a lower code gets the message and
 * code 5 itself gets null. Whether the shell is blocked follows the limit date, as the two shells
 * show, one with a date far ahead and one with a date already past.
 */
package com.bralador.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bralador.mobile.api.binding.XmlMarshaller;
import com.bralador.mobile.api.model.LoginDO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.StringReader;

/** The version-expiry check: the log-in answer's easter egg, as the old form log-in reads it. */
@RunWith(RobolectricTestRunner.class)
public class EggShellTest {

    /**
     * Parses a full log-in envelope through the same XML binding that live answers use and wraps
     * its egg, so only the limit date differs between calls.
     */
    private static AccountManager.EggShell shell(String limitDate) {
        LoginDO.EnvelopeDO answer = XmlMarshaller.unmarshal(LoginDO.EnvelopeDO.class, new StringReader(
                "<amtd><result>OK</result><xml-log-in><user-id>demo</user-id><easter-egg><versionCode>5</versionCode>"
                        + "<limitDate>" + limitDate + "</limitDate><message>Please update the app.</message>"
                        + "</easter-egg></xml-log-in></amtd>"));
        return new AccountManager.EggShell(answer.login.easterEgg);
    }

    @Test
    public void olderVersionsGetTheMessageAndAreBlockedOnceTheLimitDateHasPassed() {
        AccountManager.EggShell open = shell("2999-01-01 00:00:00");
        assertEquals("Please update the app.", open.getMessage(4));
        assertNull(open.getMessage(5));
        assertFalse(open.isBlocked());
        assertTrue(shell("2020-01-01 00:00:00").isBlocked());
        // no egg in the answer: no message
        assertNull(new AccountManager.EggShell(null).getMessage(1));
    }
}
