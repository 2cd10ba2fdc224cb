package com.garnebex.djdatasvc.WebService.DataModel.ElemXml.Login;

import static org.junit.Assert.assertTrue;

import com.garnebex.djcore.util.DjHelper;

import org.junit.Test;

/**
 * The disclaimer element of the login reply, read as the app reads it.
 */
public class ElemDisClaimerTest {

    /** The re-login flag keeps the server's "Y" of the documented sample. */
    @Test
    public void reloginFlagKeepsServerLetter() throws Exception {
        ElemDisClaimer d = DjHelper.readXmlString(ElemDisClaimer.class,
                "<DisClaimer Ver=\"1.00\" needreLogin=\"Y\" SignAppID=\"9\">http://x/d</DisClaimer>");

        assertTrue("Y".equals(d.needreLogin));
    }
}
