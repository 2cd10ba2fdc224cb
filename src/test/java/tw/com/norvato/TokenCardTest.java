/*
 * Runs Token.main with System.out captured twice. With the default card, the output must show a
 * successful login followed by a verified SHA-1 signature. With the stub.card property pointing at
 * a temporary file that holds a different PIN, the output must show "login fail". Finally,
 * P11PrivateKey.main must throw the licence error.
 */
package tw.com.norvato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;

/** Token's main through the stand-in card (stubs/stub/card): login, SHA-1 signature verified; a card with another PIN refuses. */
public class TokenCardTest {

	private final PrintStream out = System.out;

	@After
	public void tearDown() {
		System.setOut(out);
		System.clearProperty("stub.card");
	}

	/**
	 * Restores System.out itself so a second run can be captured; tearDown restores it again when
	 * main throws.
	 */
	private String runMain() {
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		Token.main(new String[0]);
		System.setOut(out);
		return printed.toString();
	}

	@Test
	public void signsWithTheCardsKeyAfterLoginAndRefusesAnotherPin() throws Exception {
		String printed = runMain();
		// The two messages must be adjacent and separated by "\n"; the message argument shows the
		// whole output when the check fails.
		assertTrue(printed, printed.contains("login success\nVerify SHA-1 Signature: true"));

		File other = File.createTempFile("card", ".properties");
		Files.write(other.toPath(), "pin=87654321\n".getBytes());
		// Cleared in tearDown so later tests use the default card again.
		System.setProperty("stub.card", other.getPath());
		printed = runMain();
		assertTrue(printed, printed.contains("login fail"));

		// Passes only by catching licenseError; returning normally reaches the AssertionError
		// below.
		try {
			P11PrivateKey.main(new String[0]);
		} catch (TokenException e) {
			assertEquals(TokenException.licenseError, e);
			return;
		}
		throw new AssertionError("P11PrivateKey passed the licence check");
	}
}
