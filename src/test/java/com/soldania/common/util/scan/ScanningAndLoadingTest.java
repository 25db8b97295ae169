/*
 * Compiles small classes into the JUnit temporary directory, packs them into jars with jar, and
 * runs the scanners and loaders over them. Project scanners take an include/exclude pattern string
 * and load the classes they keep through their own loader. The class loaders are checked for which
 * loader, parent or self, defines a class present in both. The file-change scanners are driven
 * both by their own timer and by calling scan directly, with listeners recording each event.
 */
package com.soldania.common.util.scan;

import static org.junit.jupiter.api.Assertions.*;

import com.soldania.common.util.TestClasses;
import com.soldania.common.util.loader.AnnotationClassLoader;
import com.soldania.common.util.loader.DefaultClassLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * File-change scanners, class scanning and class loading over classes compiled here.
 */
class ScanningAndLoadingTest {

	/**
	 * JUnit injects a fresh temporary directory for each test method, so the compiled trees and
	 * jars never carry over between tests.
	 */
	@TempDir
	Path dir;

	/**
	 * The jar is named after the class directory with ".jar" added. Entry names are made relative
	 * to that directory and use '/' as jar entries require, so a file at a\b\B.class on Windows is
	 * still stored as a/b/B.class.
	 */
	private File jar(Path classes) throws Exception {
		File jar = new File(classes + ".jar");
		try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar)); Stream<Path> files = Files.walk(classes)) {
			for (Path p : files.filter(Files::isRegularFile).collect(Collectors.toList())) {
				out.putNextEntry(new JarEntry(classes.relativize(p).toString().replace(File.separatorChar, '/')));
				out.write(Files.readAllBytes(p));
			}
		}
		return jar;
	}

	/**
	 * Sorted names make the comparison independent of the order in which the scanner returns
	 * classes.
	 */
	private static List<String> names(List<Class> classes) {
		return classes.stream().map(Class::getName).sorted().collect(Collectors.toList());
	}

	@Test
	void projectAndJarScanners() throws Exception {
		Path classes = TestClasses.compile(dir, "project", "a.A", "a.b.B", "c.C");
		ClassLoader parent = getClass().getClassLoader();
		// "a." takes the names starting with a., "!a.b" then drops a.b.B, and c.C matches no
		// include, which leaves only a.A.
		DefaultProjectClassScanner scanner = new DefaultProjectClassScanner(classes.toFile(), "a.;!a.b", parent);
		List<Class> found = scanner.getClasses();
		assertEquals(List.of("a.A"), names(found));
		assertSame(scanner.getClassLoader(), found.get(0).getClassLoader());

		File jar = jar(classes);
		assertEquals(List.of("a.A", "a.b.B", "c.C"), names(new DefaultProjectClassScanner(jar, "*", parent).getClasses()));
		assertEquals(List.of("a.b.B", "c.C"), names(new DefaultProjectClassScanner(jar, "!a.A", parent).getClasses()));
		// An exclude of everything wins even with an include after it, so nothing is returned.
		assertTrue(new DefaultProjectClassScanner(jar, "!*;a.", parent).getClasses().isEmpty());
		assertEquals(List.of("a.A", "a.b.B", "c.C"), names(new JarScanner(jar, parent).getClasses()));
	}

	@Test
	void classLoadersDelegateAsTold() throws Exception {
		// The null parent keeps the application class path out, so these three classes come only
		// from the compiled parent tree.
		URLClassLoader parent = new URLClassLoader(new URL[] {TestClasses.compile(dir, "parent", "javax.demo.Probe", "demo.Probe", "javax.servlet.Servlet").toUri().toURL()}, null);
		File child = jar(TestClasses.compile(dir, "child", "javax.demo.Probe", "demo.Probe"));
		File servletJar = jar(TestClasses.compile(dir, "servlet", "javax.servlet.Servlet"));

		AnnotationClassLoader loader = new AnnotationClassLoader(parent);
		loader.addJar(servletJar);
		assertEquals(0, loader.getURLs().length, "a jar with a class the parent has is refused");
		loader.addJar(child);
		// Both javax.demo.Probe and demo.Probe are in the parent and in child. The javax one comes
		// from the parent, while demo.Probe is defined by loader from the child jar, so for other
		// packages this loader looks in its own jars first.
		assertSame(parent, loader.loadClass("javax.demo.Probe").getClassLoader(), "filtered packages ask the parent first");
		assertSame(loader, loader.loadClass("demo.Probe").getClassLoader());
		assertSame(parent, loader.loadClass("javax.servlet.Servlet").getClassLoader());
		assertThrows(ClassNotFoundException.class, () -> loader.loadClass("none.Missing"));

		// With the third argument true, the same demo.Probe now comes from the parent.
		AnnotationClassLoader delegating = new AnnotationClassLoader(new URL[] {child.toURI().toURL()}, parent, true);
		assertSame(parent, delegating.loadClass("demo.Probe").getClassLoader());

		// This loader has no parent and no URLs at first, so after addJar the child jar is the
		// only place demo.Probe can come from.
		DefaultClassLoader plain = new DefaultClassLoader("id", 2, new URL[0], null);
		plain.addJar(child);
		assertSame(plain, plain.loadClass("demo.Probe").getClassLoader());
		assertEquals("id", plain.getLoaderId());
	}

	@Test
	void fileChangeScanners() throws Exception {
		File watched = Files.writeString(dir.resolve("w.txt"), "1").toFile();
		File other = dir.resolve("o.txt").toFile();
		List<FileChangeEvent> events = new ArrayList<FileChangeEvent>();
		CountDownLatch changed = new CountDownLatch(2);
		// The list holds one file that exists and one that does not yet. The listener counts down
		// for each event, and the latch waits for two.
		WatchListFileChangedScanner list = new WatchListFileChangedScanner(List.of(watched, other), 1, true);
		list.addListener(e -> { events.add(e); changed.countDown(); });
		list.start();
		try {
			// Moving the mtime ten seconds back counts as a change too, and creating o.txt is
			// reported as MODIFY, not ADD, as the expected set below shows.
			watched.setLastModified(watched.lastModified() - 10000);
			Files.writeString(other.toPath(), "new");
			assertTrue(changed.await(5, TimeUnit.SECONDS));
		} finally {
			list.stop();
		}
		// A TreeSet compares the events without depending on the order in which they came in.
		assertEquals(new TreeSet<String>(List.of("o.txt:MODIFY", "w.txt:MODIFY")),
			events.stream().map(e -> e.getFile().getName() + ":" + e.getType()).collect(Collectors.toCollection(TreeSet::new)));

		Path root = Files.createDirectories(dir.resolve("tree/sub"));
		Files.writeString(root.resolve("a.xml"), "a");
		List<String> seen = new ArrayList<String>();
		// The scanner is started and stopped only to check isRunning; every event below comes from
		// a direct scan call.
		WatchRegexFileChangedScanner regex = new WatchRegexFileChangedScanner(dir.resolve("tree").toFile(), ".*\\.xml", 60, true);
		regex.addListener(e -> seen.add(e.getType().toString()));
		regex.start();
		assertTrue(regex.isRunning());
		regex.stop();
		assertFalse(regex.isRunning());
		// ignored.txt does not match .*\.xml, so this scan reports nothing.
		Files.writeString(root.resolve("ignored.txt"), "x");
		regex.scan();
		Files.writeString(root.resolve("b.xml"), "b");
		regex.scan();
		// Setting the mtime to 1000 ms past the epoch gives MODIFY. a.xml existed before the
		// scanner was built and never gave an ADD.
		root.resolve("a.xml").toFile().setLastModified(1000);
		regex.scan();
		Files.delete(root.resolve("b.xml"));
		// While the scanner is paused, the removal of b.xml is not reported; the scan after
		// unpausing reports it as REMOVE.
		regex.pause(true);
		regex.scan();
		regex.pause(false);
		regex.scan();
		assertEquals(List.of("ADD", "MODIFY", "REMOVE"), seen);

		FileChangeDetailsEvent details = new FileChangeDetailsEvent(dir.toFile(), FileChangeEvent.Type.MODIFY);
		details.addChangedFile(FileChangeEvent.Type.ADD, watched);
		// Adding the same file twice for ADD keeps one entry, and REMOVE, which was never given a
		// file, yields an empty list.
		details.addChangedFile(FileChangeEvent.Type.ADD, watched);
		assertEquals(List.of(watched), details.getChangedFiles(FileChangeEvent.Type.ADD));
		assertTrue(details.getChangedFiles(FileChangeEvent.Type.REMOVE).isEmpty());
		assertEquals(1, details.getTypes().length);
	}
}
