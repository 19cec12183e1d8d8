package sota;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.File;
import java.lang.ProcessBuilder.Redirect;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * ASCLogger keeps its log in static state and writes relative to the working directory, so each
 * run is a fresh JVM in a temporary directory.
 */
public class ASCLoggerTest {

	@TempDir
	Path dir;

	/**
	 * Drives the ini-driven library in the subprocess: one boolean, then event 2 with data 7.
	 */
	public static void main(String[] args) {
		ASCLogger.log(true);
		ASCLogger.log(2, 7);
	}

	private void run(Class<?> mainClass, String... args) throws Exception {
		List<String> cmd = new ArrayList<>(List.of(System.getProperty("java.home") + "/bin/java", "-cp",
				location(ASCLogger.class) + File.pathSeparator + location(ASCLoggerTest.class), mainClass.getName()));
		cmd.addAll(List.of(args));
		// Output is discarded so a full pipe cannot stall the child; a nonzero exit fails the
		// test.
		assertEquals(0, new ProcessBuilder(cmd).directory(dir.toFile()).redirectOutput(Redirect.DISCARD).start().waitFor());
	}

	private static String location(Class<?> c) throws Exception {
		// Going through toURI turns escaped characters in the location back into a usable path.
		return Path.of(c.getProtectionDomain().getCodeSource().getLocation().toURI()).toString();
	}

	private static byte[] ints(int... values) {
		// The log is compared as little-endian 32-bit ints.
		ByteBuffer b = ByteBuffer.allocate(4 * values.length).order(ByteOrder.LITTLE_ENDIAN);
		for (int v : values) {
			b.putInt(v);
		}
		return b.array();
	}

	@Test
	void mainWritesBooleansAndEventsToTestLog() throws Exception {
		run(ASCLogger.class, "1", "0", "x", "1");
		// booleans 1,0 flushed before the event (count 2 in bits 24.., bit 31), data 15, event 1 with
		// bit 30, then the last boolean flushed at the end
		assertArrayEquals(ints(0x82000001, 15, 0x40000001, 0x81000001), Files.readAllBytes(dir.resolve("test.log")));
	}

	@Test
	void libraryWritesHeaderFromIniAndAppendsWithSeparator() throws Exception {
		Path ini = dir.resolve("ASCLogger.ini");
		Files.writeString(ini, "project \"Pro\"\ntestcase \"case1\"\ndescription \"\"\n");
		run(ASCLoggerTest.class);
		// With no ischeme, the library writes no log at all.
		assertFalse(Files.exists(dir.resolve("case1.log")), "no log without an ischeme");

		Files.writeString(ini, "project \"Pro\"\ntestcase \"case1\"\nischeme \"IS\"\ndescription \"d\"\n");
		run(ASCLoggerTest.class);
		// The second run appends to the same file instead of replacing it.
		run(ASCLoggerTest.class);
		// The 30 bytes are 4+3 for the project, 4+1 for the description, 4+2 for the ischeme, then
		// three ints of 4 bytes.
		ByteBuffer session = ByteBuffer.allocate(30).order(ByteOrder.LITTLE_ENDIAN);
		session.putInt(3).put("Pro".getBytes()).putInt(1).put("d".getBytes()).putInt(2).put("IS".getBytes())
				.put(ints(0x81000001, 7, 0x40000002));
		// 64 = 30 + 4 + 30: a zero int separates the two sessions, with none before the first.
		ByteBuffer expected = ByteBuffer.allocate(64).put(session.array()).put(ints(0)).put(session.array());
		assertArrayEquals(expected.array(), Files.readAllBytes(dir.resolve("case1.log")));
	}
}
