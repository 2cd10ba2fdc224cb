package stub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts a stand-in alone, inside the Robolectric sandbox that the packet codec needs (PacketDef's
 * SparseArray is native in android-all), and serves until the process is stopped:
 * {@code mvn -q test -Dtest=StubServe [-Dstub.main=stub.quote.QuoteStub] [-Dstub.args="0 0"]}.
 * stub.main names the stand-in (default stub.StubLauncher, the three together), stub.args its
 * main's arguments. Not one of the suite's tests: surefire runs only classes named *Test.
 */
@RunWith(RobolectricTestRunner.class)
public class StubServe {

	@Test
	public void serve() throws Exception {
		String args = System.getProperty("stub.args", "").trim();
		Class.forName(System.getProperty("stub.main", StubLauncher.class.getName()))
				.getMethod("main", String[].class)
				.invoke(null, (Object) (args.isEmpty() ? new String[0] : args.split("\\s+")));
	}
}
