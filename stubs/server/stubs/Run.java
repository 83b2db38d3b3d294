package stubs;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * Host side of the README's run commands: runs a Robolectric-driven class (a device runner or an example,
 * annotated {@code @RunWith(RobolectricTestRunner.class)}) as Android would, outside the test suite.
 * Usage: {@code mvn -q test-compile exec:exec@run -Drun.class=<class> [-Drun.args=<file>]}.
 */
public class Run {
	public static void main(String[] args) throws Exception {
		Result r = new JUnitCore().run(Class.forName(args[0]));
		for (Failure f : r.getFailures()) {
			System.out.println(f.getTrace());
		}
		System.exit(r.wasSuccessful() ? 0 : 1);
	}
}
