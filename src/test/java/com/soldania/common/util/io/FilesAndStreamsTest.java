/*
 * Exercises the io package against a JUnit temporary directory: the hidden, directory and
 * writability filters with their negated constants, the name comparators, the Closed streams and
 * the wrappers whose close leaves the wrapped stream open, the line-splitting output stream, and
 * an object input stream that resolves classes through a given loader. Each test builds its own
 * files and streams, so the tests share no state.
 */
package com.soldania.common.util.io;

import static org.junit.jupiter.api.Assertions.*;

import com.soldania.common.util.TestClasses;
import com.soldania.common.util.io.comparator.DefaultFileComparator;
import com.soldania.common.util.io.filefilter.CanWriteFileFilter;
import com.soldania.common.util.io.filefilter.DirectoryFileFilter;
import com.soldania.common.util.io.filefilter.HiddenFileFilter;
import com.soldania.common.util.io.input.ClosedInputStream;
import com.soldania.common.util.io.input.LoadableObjectInputStream;
import com.soldania.common.util.io.input.UnavailableInputStream;
import com.soldania.common.util.io.output.ClosedOutputStream;
import com.soldania.common.util.io.output.LineBreakOutputStream;
import com.soldania.common.util.io.output.UnavailableOutputStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FilesAndStreamsTest {

	@Test
	void filtersAndTheirNegations(@TempDir Path dir) throws Exception {
		File hidden = Files.createFile(dir.resolve(".hidden")).toFile();
		File visible = Files.createFile(dir.resolve("visible")).toFile();
		File sub = Files.createDirectory(dir.resolve("sub")).toFile();
		// Never created; CANNOT_WRITE still accepts it, so a missing file counts as not writable.
		File missing = dir.resolve("missing").toFile();

		assertTrue(HiddenFileFilter.HIDDEN.accept(hidden));
		assertFalse(HiddenFileFilter.VISIBLE.accept(hidden));
		assertTrue(HiddenFileFilter.VISIBLE.accept(dir.toFile(), "visible"), "the name form answers through the file");
		// Of .hidden, visible and sub, only the directory passes when the filter is given to
		// File.list.
		assertEquals(List.of("sub"), Arrays.asList(dir.toFile().list(DirectoryFileFilter.DIRECTORY)));
		assertFalse(DirectoryFileFilter.DIRECTORY.accept(visible));
		assertTrue(CanWriteFileFilter.CAN_WRITE.accept(sub));
		assertTrue(CanWriteFileFilter.CANNOT_WRITE.accept(missing));
		assertFalse(CanWriteFileFilter.CANNOT_WRITE.accept(dir.toFile(), "visible"));

		// These File objects name nothing on disk; the default comparator puts them in name order
		// and DEFAULT_REVERSE in the opposite order.
		File[] files = {new File("b"), new File("c"), new File("a")};
		Arrays.sort(files, DefaultFileComparator.DEFAULT_COMPARATOR);
		assertEquals("[a, b, c]", Arrays.toString(files));
		Arrays.sort(files, DefaultFileComparator.DEFAULT_REVERSE);
		assertEquals("[c, b, a]", Arrays.toString(files));
	}

	@Test
	void closedAndUnavailableStreams() throws Exception {
		assertEquals(-1, ClosedInputStream.get().read(new byte[4]));
		assertThrows(IOException.class, () -> ClosedOutputStream.get().write(1));

		ByteArrayInputStream source = new ByteArrayInputStream("abc".getBytes());
		// Reads go through to source until close; after close the wrapper reports end of stream,
		// while source still yields its next byte 'b'.
		UnavailableInputStream in = new UnavailableInputStream(source);
		assertEquals('a', in.read());
		in.close();
		assertEquals(-1, in.read());
		assertEquals('b', source.read(), "the wrapped stream stays open");

		ByteArrayOutputStream target = new ByteArrayOutputStream();
		// Mirror of the input case: close makes further writes throw IOException, but target is
		// left open, so a direct write still lands and the buffer holds "xz".
		UnavailableOutputStream out = new UnavailableOutputStream(target);
		out.write('x');
		out.close();
		assertThrows(IOException.class, () -> out.write('y'));
		target.write('z');
		assertEquals("xz", target.toString());
	}

	@Test
	void lineBreaksAndLoadableObjects(@TempDir Path dir) throws Exception {
		List<String> lines = new ArrayList<String>();
		ByteArrayOutputStream copy = new ByteArrayOutputStream();
		LineBreakOutputStream out = new LineBreakOutputStream(copy, lines::add);
		// ISO-8859-1 encodes the accented letter as a single byte, which is the case the per-byte
		// conversion is checked on.
		out.write("one\r\n\ntwo\nthr\u00e9e".getBytes(StandardCharsets.ISO_8859_1));
		out.flush();
		assertEquals(List.of("one", "two", "thr\u00e9e"), lines, "each byte becomes the char of its value");
		assertEquals("one\r\n\ntwo\nthr\u00e9e", copy.toString(StandardCharsets.ISO_8859_1));

		// The URLClassLoader has a null parent, so demo.Probe from the directory
		// TestClasses.compile returns is reachable only through loader and not through the test's
		// own class path.
		ClassLoader loader = new URLClassLoader(new URL[] {TestClasses.compile(dir, "classes", "demo.Probe").toUri().toURL()}, null);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// A serialized Class is read back by its name, so the reading stream has to find
		// demo.Probe somewhere; int.class adds a primitive to the same stream.
		try (ObjectOutputStream oos = new ObjectOutputStream(bytes)) {
			oos.writeObject(loader.loadClass("demo.Probe"));
			oos.writeObject(int.class);
		}
		try (LoadableObjectInputStream ois = new LoadableObjectInputStream(loader, new ByteArrayInputStream(bytes.toByteArray()))) {
			assertSame(loader, ((Class<?>)ois.readObject()).getClassLoader(), "only the given loader holds the class");
			assertSame(int.class, ois.readObject(), "what the loader cannot resolve falls back to the default");
		}
	}
}
