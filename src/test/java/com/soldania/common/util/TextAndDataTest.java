/*
 * Unit tests for the text and data helpers, each test independent of the others. They cover
 * argument parsing and properties files in a temporary folder, attribute templates, character
 * rules and escaping, descriptions built from annotations, collection helpers, keys with their
 * equality rules, data tables and byte buffers. Each assertion pins down one expected result with
 * concrete values.
 */
package com.soldania.common.util;

import static org.junit.jupiter.api.Assertions.*;

import com.soldania.common.util.annotation.Label;
import com.soldania.common.util.annotation.StringPart;
import com.soldania.common.util.collection.CombiningKey;
import com.soldania.common.util.collection.CombiningNamingKey;
import com.soldania.common.util.collection.DataTable;
import com.soldania.common.util.collection.DefaultKeyValue;
import com.soldania.common.util.collection.EnumAdapter;
import com.soldania.common.util.collection.IteratorEnumeration;
import com.soldania.common.util.collection.Values;
import com.soldania.thirdparty.org.apache.commons.collections.EnumerationUtils;

import java.io.File;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.Callable;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Arguments, templates, character rules, descriptions, collections, keys and byte buffers.
 */
class TextAndDataTest {

	@TempDir
	Path dir;

	@Test
	void commandLineArguments() throws Exception {
		File props = dir.resolve("a.properties").toFile();
		// dup comes both from the file and from --dup=long, and the test expects the command-line
		// value.
		TempFile.writeProperties(props.getPath(), new String[] {"fromfile=1", "dup=file"});
		Map<String, String> args = CommandLineTool.parseArguments(new String[] {
			"-Dtest.cli.prop=on", "-XX:file=" + props, "--dup=long", "-short=s", "-flag", "one", "two"});
		assertEquals("on", System.getProperty("test.cli.prop"));
		assertEquals("1", args.get("fromfile"));
		assertEquals("long", args.get("dup"));
		assertEquals("s", args.get("short"));
		assertEquals("", args.get("flag"));
		assertEquals("one;two", args.get(CommandLineTool.ARGUMENT_CONTENT));
		// An empty name and a missing properties file are both refused.
		assertThrows(IllegalArgumentException.class, () -> CommandLineTool.parseArguments(new String[] {"--=v"}));
		assertThrows(IllegalArgumentException.class, () -> CommandLineTool.parseArguments(new String[] {"-XX:file=" + dir.resolve("none")}));
	}

	@Test
	void propertiesFilesRoundTrip() throws Exception {
		String file = dir.resolve("t.properties").toString();
		// The spaces around "=" are dropped, and the non-ASCII character survives the round trip.
		TempFile.writeProperties(file, new String[] {"a=1", "city = Z\u00fcrich"});
		assertEquals("Z\u00fcrich", TempFile.readProperties(file, "city"));
		assertNull(TempFile.readProperties(file, "c"));
	}

	@Test
	void attributesAndTemplates() {
		AttributeContainer c = new AttributeContainer();
		// A Callable value is called on each read, so two reads give 1 and then 2.
		Callable<Integer> counter = new Callable<Integer>() {
			int n = 0;
			public Integer call() { return ++n; }
		};
		c.setAttribute("host", "h.example").setAttribute("url", "http://${host}:${port}/").setAttribute("n", counter);
		assertEquals("1", c.getAttribute("n"));
		assertEquals("2", c.getAttribute("n"));
		// Placeholders resolve through other attributes, here url to host, while unset names such
		// as port and none stay as written.
		assertEquals("go http://h.example:${port}/ ${none}", c.format("go ${url} ${none}"));
		c.setAttribute("port", 80).setAttribute("host", null);
		// Setting host to null unsets it, so its placeholder is kept, while port now resolves to
		// 80.
		assertEquals("http://${host}:80/", c.format("${url}"));
		assertNull(c.format((String)null));
	}

	@Test
	void characterRulesAndEscaping() {
		assertTrue(CharUtils.isToken("abc-1"));
		assertFalse(CharUtils.isToken("a b"));
		assertTrue(CharUtils.isValidUriScheme("sip+x.1"));
		assertFalse(CharUtils.isValidUriScheme("1sip"));
		assertFalse(CharUtils.isValidUriScheme(""));
		String plain = "user";
		// A string that needs no escaping is returned as the same instance.
		assertSame(plain, CharUtils.escape(plain, CharUtils.USERCHARSET));
		assertEquals("a%20b%0A", CharUtils.escape("a b\n", CharUtils.USERCHARSET));
		assertEquals("a b\n", CharUtils.unescape("a%20b%0A"));
		String wide = "a\u0436\u00e9\ud83d\ude00";
		// Characters outside the set become the percent-encoded bytes of their UTF-8 form; for
		// example, the surrogate pair becomes four bytes, %F0%9F%98%80.
		assertEquals("a%D0%B6%C3%A9%F0%9F%98%80", CharUtils.escape(wide, CharUtils.USERCHARSET));
		assertEquals(wide, CharUtils.unescape(CharUtils.escape(wide, CharUtils.USERCHARSET)));
		assertEquals("\u00e9t\u00e9", CharUtils.unescape("%E9t%E9"), "a run that is not UTF-8 gives a char a byte");
		// A truncated escape and non-hex digits are both refused.
		assertThrows(IllegalArgumentException.class, () -> CharUtils.unescape("a%2"));
		assertThrows(IllegalArgumentException.class, () -> CharUtils.unescape("a%zz"));
		assertEquals("say \\\"hi\\\"", CharUtils.escapeQuotedString("say \"hi\""));
		int[] states = new int[4];
		// nextCtrlStat returns a new state: "(" moves state 0 to 1, ")" moves state 1 back to 0,
		// and "x" in state 1 gives -1.
		assertEquals(1, CharUtils.nextCtrlStat('(', 0, states));
		assertEquals(-1, CharUtils.nextCtrlStat('x', 1, states));
		assertEquals(0, CharUtils.nextCtrlStat(')', 1, states));
		// A non-ASCII character makes getAsciiBytes throw.
		assertThrows(IllegalStateException.class, () -> CharUtils.getAsciiBytes("é"));
	}

	interface Priced<T> {
		T getPrice();
	}

	/**
	 * Implementing Priced<Integer> makes the compiler add a bridge getPrice that returns Object,
	 * next to the Integer method.
	 */
	static class Described implements Priced<Integer> {
		/**
		 * The annotation's name "id" replaces the field name _id in the description.
		 */
		@StringPart(name = "id")
		private int _id = 7;
		@StringPart
		private String name = "n";
		@Label(type = Label.SUMMARYPART)
		private String[] settings = {"a", "b"};
		@Label(type = Label.SUMMARYPART, text = "Total")
		private int getSize() { return 3; }
		@Label(type = Label.SUMMARYPART)
		public Integer getPrice() { return 12; }
		/**
		 * A label of another type is left out of the summary dump.
		 */
		@Label(type = "OTHER")
		private String hidden = "x";
	}

	static class Record extends Described {
		@StringPart
		private int count = 3;
	}

	@Test
	void descriptionsByAnnotation() {
		// The subclass field count is listed before the inherited id and name.
		assertEquals("Record[count=3, id=7, name=n]", CodeUtils.toStringByAnnotation(new Record()));
		List<Map.Entry<String, String>> dump = CodeUtils.dumpByAnnotation(new Described());
		// The three entries are settings, Price from getPrice without its get prefix, and Total
		// from the label text; hidden has another label type.
		assertEquals(3, dump.size(), "a bridge method is no member of its own");
		assertTrue(dump.contains(new DefaultKeyValue<String, String>("settings", "[a, b]")));
		assertTrue(dump.contains(new DefaultKeyValue<String, String>("Price", "12")));
		assertTrue(dump.contains(new DefaultKeyValue<String, String>("Total", "3")));
		String trace = CodeUtils.printStackTrace(new RuntimeException("boom"));
		// Line breaks in the trace become the two characters backslash and n, so the result is a
		// single line.
		assertTrue(trace.startsWith("java.lang.RuntimeException: boom\\n"), trace);
		assertFalse(trace.contains("\n"));
	}

	@Test
	void collectionHelpers() {
		// Merging lists keeps the order and drops the duplicate b, and a null list counts as
		// empty.
		assertEquals(List.of("a", "b", "c"), CollectionUtils.merge(List.of("a", "b"), List.of("b", "c")));
		assertEquals(List.of("a"), CollectionUtils.merge(null, List.of("a")));
		// Merging maps skips null maps, and the later map wins on a shared key.
		assertEquals(Map.of("k", 2), CollectionUtils.merge(Map.of("k", 1), null, Map.of("k", 2)));
		// Null elements are joined as empty text.
		assertEquals("a,,b", CollectionUtils.join(Arrays.asList("a", null, "b"), ","));
		// prefix puts the prefix and a dot before each key.
		assertEquals(Map.of("http.port", 80), CollectionUtils.prefix(Map.of("port", 80), "http"));
		assertEquals(List.of(1, 2), Collections.list(new EnumAdapter(List.of(1, 2))));
		assertEquals(List.of("x"), Collections.list(new IteratorEnumeration<String>(List.of("x").iterator())));
		assertEquals(List.of("p", "q"), EnumerationUtils.toList(new Vector<String>(List.of("p", "q")).elements()));
		assertFalse(CollectionUtils.EMPTY_ENUMERATION.hasMoreElements());
	}

	@Test
	void keysAndTables() {
		// Entries with the same key and both values null are equal.
		assertEquals(new DefaultKeyValue<String, Object>("k", null), new DefaultKeyValue<String, Object>("k", null));
		assertNotEquals(new DefaultKeyValue<String, String>("k", "v"), new DefaultKeyValue<String, String>("k", null));
		CombiningKey<String, Integer> key = new CombiningKey<String, Integer>("a", 1);
		assertEquals(key, new CombiningKey<String, Integer>("a", 1));
		assertEquals(key, key.clone());
		assertNotEquals(key, new CombiningKey<String, Integer>("a", 2));
		assertNotEquals(new CombiningKey<Object, Object>("a", "b"), new CombiningKey<Object, Object>("b", "a"));
		// A null name and the name "unknow" compare equal, while two different names do not.
		assertEquals(new CombiningNamingKey<String, String>(null, "a", "b"), new CombiningNamingKey<String, String>("unknow", "a", "b"));
		assertNotEquals(new CombiningNamingKey<String, String>("n1", "a", "b"), new CombiningNamingKey<String, String>("n2", "a", "b"));
		DataTable<String, String> table = new DataTable<String, String>();
		table.add("k", "v");
		// A null key is not stored, and reading a null key gives null.
		table.add(null, "ignored");
		assertEquals("v", table.get("k"));
		assertNull(table.get(null));
		table.remove("k");
		assertEquals(0, table.size());
		Values<String> values = new Values<String>(new String[] {"x"});
		assertEquals("x", values.get(0));
		// Reading past the end gives null instead of throwing.
		assertNull(values.get(1));
	}

	@Test
	void byteBuffers() {
		byte[] bytes = {1, 2, 3};
		assertEquals(new ByteArray(bytes), new ByteArray(new byte[] {1, 2, 3}));
		assertEquals(new ByteArray(bytes).hashCode(), new ByteArray(new byte[] {1, 2, 3}).hashCode());
		// equals also accepts a plain byte array with the same content.
		assertTrue(new ByteArray(bytes).equals(new byte[] {1, 2, 3}));
		assertNotEquals(new ByteArray(bytes), new ByteArray(new byte[] {1, 2}));
		assertThrows(IllegalArgumentException.class, () -> new ByteArray(null));
		// The buffer starts with room for two bytes and grows as bytes are added; add returns the
		// buffer, so calls can be chained.
		GrowingByteArray g = new GrowingByteArray(2);
		g.add((byte)'a').add((byte)'b').add("cd".getBytes()).add(new GrowingByteArray().add((byte)'e'));
		assertEquals("abcde", g.toString());
		assertArrayEquals("abcde".getBytes(), g.get());
		// reset empties the buffer and returns it.
		assertEquals(0, g.reset().length());
	}
}
