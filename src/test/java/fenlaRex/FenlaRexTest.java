/*
 * Tests FenlaRex.main end to end: each test writes input to a temporary file, runs main with an
 * argument array and checks what it printed and which dialog, if any, it showed. The run helper
 * swaps System.out for a buffer, starts main on another thread, and polls every 50 ms until main
 * finishes or a showing JDialog appears. Any dialog's message goes into the shared message field
 * before the dialog is disposed, so tests read message only after run.
 */
package fenlaRex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FenlaRexTest {
	@TempDir
	Path dir;
	// Message of the dialog that the last run showed, or null
	String message;

	String write(String text) throws Exception {
		return Files.writeString(dir.resolve("in.dsv"), text).toString();
	}

	/**
	 * Runs main as the program does and returns what it printed. A dialog that it shows is read
	 * and closed; within 10 seconds main must show one or return.
	 */
	String run(String... args) throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			// main runs off the test thread because a modal dialog would block it until closed.
			CompletableFuture<Void> main = CompletableFuture.runAsync(() -> FenlaRex.main(args));
			message = null;
			for (long end = System.nanoTime() + 10_000_000_000L; !main.isDone() && message == null; Thread.sleep(50)) {
				assertTrue(System.nanoTime() < end, "main neither returned nor showed a dialog");
				for (Window window : Window.getWindows())
					if (window instanceof JDialog dialog && dialog.isShowing()) {
						message = ((JOptionPane) dialog.getContentPane().getComponent(0)).getMessage().toString();
						// Disposing on the event thread closes the dialog and lets main go on to
						// finish.
						SwingUtilities.invokeAndWait(dialog::dispose);
					}
			}
			// Rethrows, wrapped, any exception main threw.
			main.get(10, TimeUnit.SECONDS);
		} finally {
			System.setOut(out);
		}
		return printed.toString();
	}

	@Test
	void convertsLinesInFileOrder() throws Exception {
		String file = write("a;1,x;2;3\nb;4,y;5;6\n");
		// With "[;,]", "a;1,x;2;3" splits into a, 1, x, 2, 3; columns 2, 4 and 5 give 1, 2, 3
		// first, then the rest, a and x.
		assertEquals("1\t2\t3\ta\tx\n4\t5\t6\tb\ty\n", run("2", "4", "5", "[;,]", file));
	}

	@Test
	void skipsLinesThatFailTheRules() throws Exception {
		String file = write("1;2\nx;2;3\n1;y;3\n1;2;-\n5;6;7;a\n");
		assertEquals("5\t6\t7\ta\n", run("1", "2", "3", ";", file));
		// No intensity, no time: the columns past weight stay together
		file = write("a;1;b;c\n");
		assertEquals("1\t\t\ta\tb;c\n", run("2", "", "0", ";", file));
	}

	@Test
	void invalidInputShowsDialog() throws Exception {
		String file = write("1\n"), missing = dir.resolve("missing").toString();
		String[][] cases = { { "Incorrect number of arguments", "1", "2" },
				{ "'x' is not an integer.", "x", "", "", ";", file },
				{ "Multiple columns have the same index '1'.", "1", "1", "", ";", file },
				{ "'0' should be a positive integer.", "0", "", "", ";", file },
				{ "'[' is not a valid regular expression", "1", "", "", "[", file },
				{ "It is not possible to read a file '" + missing + "'.", "1", "", "", ";", missing } };
		for (String[] c : cases) {
			// Each case's first entry is the expected message prefix and the rest are the
			// arguments; nothing may be printed.
			assertEquals("", run(Arrays.copyOfRange(c, 1, c.length)));
			assertTrue(message != null && message.startsWith(c[0]), c[0] + " <> " + message);
		}
	}

	@Test
	void quietShowsNoDialog() throws Exception {
		// The "x" that shows a dialog without -q gives neither output nor dialog here.
		assertEquals("", run("-q", "x", "", "", ";", write("1\n")));
		assertNull(message);
	}
}
