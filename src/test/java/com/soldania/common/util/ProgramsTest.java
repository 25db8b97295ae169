/*
 * Runs the demo programs and checks what they print or write, and also tests Registry directly.
 * runMain swaps System.out for an in-memory buffer around the call and restores it in finally, so
 * a failing program does not leave output redirected. The file test restores or removes whatever
 * it created on disk.
 */
package com.soldania.common.util;

import static org.junit.jupiter.api.Assertions.*;

import com.soldania.common.util.misc.NetworkTester;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The three programs, run through their main methods.
 */
class ProgramsTest {

	private static String runMain(Runnable main) {
		PrintStream old = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true));
		try {
			main.run();
		} finally {
			System.setOut(old);
		}
		return out.toString(StandardCharsets.UTF_8);
	}

	@Test
	void registryDemoPrintsBothLookupsAndTheBindings() {
		String out = runMain(() -> {
			try {
				Registry.main(new String[0]);
			} catch (Exception e) {
				// Registry.main declares checked exceptions, which a Runnable cannot throw, so
				// they are wrapped.
				throw new RuntimeException(e);
			}
		});
		assertEquals(List.of("abc", "abd", "[abc]"), out.lines().toList());
	}

	@Test
	void registryBindsRenamesAndUnbinds() {
		Registry r = new Registry(null, null);
		r.bind("/x/y", "first");
		// Binding a name that is already bound keeps the first value, and a leading slash names
		// the same entry as the name without it.
		r.bind("x/y", "ignored");
		assertEquals("first", r.lookup("x/y"));
		r.rebind("x/y", "second");
		r.rename("x/y", "x/z");
		assertNull(r.lookup("x/y"));
		assertEquals("second", r.lookup("x/z"));
		// Listing the root gives only its top-level names, here "x".
		assertEquals(List.of("x"), r.list(""));
		r.bind("x/w", "kept");
		// Renaming onto a bound name, and renaming a name onto itself, both leave the entries
		// unchanged.
		r.rename("x/z", "x/w");
		r.rename("x/z", "x/z");
		assertEquals("second", r.lookup("x/z"), "renaming onto a bound name does nothing");
		assertEquals("kept", r.lookup("x/w"));
		r.unbind("x/w");
		// x/z holds a plain value, so binding a name below it stores nothing.
		r.bind("x/z/deeper", "lost");
		assertNull(r.lookup("x/z/deeper"), "a plain entry is no registry");
		r.unbind("x");
		assertTrue(r.listBindings("x").isEmpty());
		// A name made only of a slash has no part to bind, and the bind is refused.
		assertThrows(IllegalArgumentException.class, () -> r.bind("/", "v"));
	}

	@Test
	void buildReporterAppendsItsLines() throws Exception {
		File file = new File("/home/admin/cruisecontrol/cruisecontrol-bin-2.8.3/scripts/test.txt");
		File created = file.getParentFile();
		// Climbs to the highest ancestor that does not exist yet, so the cleanup can delete every
		// directory that mkdirs creates.
		while (created.getParentFile() != null && !created.getParentFile().exists()) {
			created = created.getParentFile();
		}
		boolean existed = file.getParentFile().exists();
		byte[] before = file.exists() ? Files.readAllBytes(file.toPath()) : null;
		file.getParentFile().mkdirs();
		try {
			SkypeBuildReporter.main(new String[0]);
			String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
			// Only the tail is checked, because the file may already hold earlier lines; each
			// record ends with CRLF.
			assertTrue(text.endsWith("failure,10_0_C201006291004_0,win32\r\nsuccess,111,linux64\r\n"), text);
		} finally {
			// Cleanup has three cases: restore the old content, delete the directories the test
			// made, or delete only the new file.
			if (before != null) {
				Files.write(file.toPath(), before);
			} else if (!existed) {
				FileUtils.delete(created);
			} else {
				file.delete();
			}
		}
	}

	@Test
	void networkReportListsInterfacesAndFiveAddresses() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		NetworkTester.listInterfaces(new PrintStream(out, true));
		String text = out.toString(StandardCharsets.UTF_8);
		assertTrue(text.startsWith("Interfaces.size() = "), text);
		assertTrue(text.contains("NetworkInterface[0] = "), text);
		String picked = text.lines().filter(l -> l.startsWith("The Prism preferred local IP is: ")).findFirst().orElseThrow();
		String[] parts = picked.substring("The Prism preferred local IP is: ".length()).split("/");
		// InetAddress text is "host/address", so the three addresses give two parts each
		assertEquals(8, parts.length, picked);
		assertEquals("0.0.0.0", parts[6]);
		assertEquals("127.0.0.1", parts[7]);
	}
}
