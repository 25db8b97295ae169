/*
 * Writes small XML and properties files into a JUnit temporary folder, runs the version,
 * server-config and service-config editors on them, and reads the results back through the same
 * XML helpers. The private helpers only read and format: write puts UTF-8 text under dir and
 * returns its path, root parses a file afresh, and points and item turn what a test checks into
 * plain strings. Each test rereads a file after every edit, so an assertion sees what the editor
 * stored on disk, not any object the editor kept.
 */
package com.soldania.common.util.agent;

import static org.junit.jupiter.api.Assertions.*;

import com.soldania.common.util.LazyInetSocketAddress;
import com.soldania.common.util.NetworkUtils;
import com.soldania.common.util.VersionHelper;
import com.soldania.common.util.collection.KeyValue;
import com.soldania.common.util.xml.XmlHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.jar.Attributes;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Element;

/**
 * Version files and the edits of the server and service config files.
 */
class ConfigEditsTest {

	/**
	 * JUnit injects a fresh folder for each test method, so files with the same name in different
	 * tests never meet.
	 */
	@TempDir
	Path dir;

	/**
	 * Replaces any earlier file of that name; listenPortForEachAddressForm relies on this to reuse
	 * c.xml for every case.
	 */
	private String write(String name, String text) throws Exception {
		Path file = dir.resolve(name);
		Files.write(file, text.getBytes(StandardCharsets.UTF_8));
		return file.toString();
	}

	/**
	 * Parses the whole file on each call, so the result always reflects the latest write.
	 */
	private static Element root(String file) throws Exception {
		return XmlHelper.parse(new FileInputStream(file));
	}

	/** Each NetworkAccessPoint as transport:address:port[:pointtype]. */
	private static List<String> points(String file) throws Exception {
		// The attribute order transport, address, port matches the expected strings in
		// serverFileEdits, and pointtype is appended only when the element has it, so only the
		// xmpp entry gets a fourth part.
		return XmlHelper.getChildElements(root(file), "NetworkAccessPoint", false).stream()
			.map(e -> e.getAttribute("transport") + ":" + e.getAttribute("address") + ":" + e.getAttribute("port")
				+ (e.hasAttribute("pointtype") ? ":" + e.getAttribute("pointtype") : ""))
			.collect(Collectors.toList());
	}

	private static String item(String file, String name) throws Exception {
		// Only the first matching item counts, so with two Port items the one from MRCPSRV, which
		// comes earlier in the file, is returned.
		return XmlHelper.getElementContent(VoxeoProductionHelper.getAllSubElementsByName(root(file), "item", name).get(0), true, true);
	}

	/** Whether this process holds the file open, as /proc/self/fd lists it. */
	private static boolean isOpen(File file) throws Exception {
		// toRealPath resolves links in the temp folder's path so that it can equal the fd link
		// targets, which are real absolute paths.
		Path real = file.toPath().toRealPath();
		// Each entry in /proc/self/fd is a symbolic link to what that descriptor refers to, so
		// this check needs a Linux-style proc file system.
		try (DirectoryStream<Path> fds = Files.newDirectoryStream(Path.of("/proc/self/fd"))) {
			for (Path fd : fds) {
				try {
					if (real.equals(Files.readSymbolicLink(fd))) return true;
				} catch (IOException e) {
					// closed meanwhile
				}
			}
		}
		return false;
	}

	@Test
	void versionFilesAndManifests() throws Exception {
		// The second write carries both names, so the map read back holds prism 1.1 and kernel 2.0
		// whatever the first call left.
		String file = dir.resolve("version.xml").toString();
		VersionHelper.write("prism", "1.0", file);
		VersionHelper.write(Map.of("kernel", "2.0", "prism", "1.1"), file);
		assertEquals(Map.of("prism", "1.1", "kernel", "2.0"), VersionHelper.read(file));
		assertEquals("1.1", new PrismAgent().getVersion(file));
		// A missing version file surfaces as an unchecked exception rather than as an empty map.
		assertThrows(RuntimeException.class, () -> VersionHelper.read(dir.resolve("none.xml").toString()));

		// The manifest holds only Module-Name beside Manifest-Version, so the jar has a module
		// name and no version, and the reader reports the placeholder value checked below.
		Manifest manifest = new Manifest();
		manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
		manifest.getMainAttributes().putValue("Module-Name", "sip");
		File jar = dir.resolve("m.jar").toFile();
		new JarOutputStream(new FileOutputStream(jar), manifest).close();
		KeyValue<String, String> version = VersionHelper.getVersionInformationFromJAR(jar.getPath());
		assertEquals("sip", version.getKey());
		assertEquals("unknow", version.getValue());
		// isOpen checks the descriptor table, so a reader that left the jar open would fail this
		// assertion.
		assertFalse(isOpen(jar), "the jar is closed after reading");
		// A missing jar yields null rather than an exception, unlike the missing version file
		// above.
		assertNull(VersionHelper.getVersionInformationFromJAR(dir.resolve("none.jar").toString()));
		File bare = dir.resolve("bare.jar").toFile();
		new JarOutputStream(new FileOutputStream(bare)).close();
		// A jar with no manifest adds nothing, so the map holds only the sip entry.
		assertEquals(Map.of("sip", "unknow"), VersionHelper.getVersionInformationsFromJAR(List.of(bare.getPath(), jar.getPath())));
	}

	@Test
	void serverFileEdits() throws Exception {
		// Two section elements and two NetworkAccessPoints whose transports differ only in case,
		// http and HTTP.
		String sip = write("sipmethod.xml", "<sipmethod>\n  <section a=\"1\"/>\n  <section a=\"2\"/>\n"
			+ "  <NetworkAccessPoint transport=\"http\" address=\"127.0.0.1\" port=\"8080\"/>\n"
			+ "  <NetworkAccessPoint transport=\"HTTP\" address=\"127.0.0.1\" port=\"8081\"/>\n</sipmethod>");
		// setSections replaces every section child with the one given, so two sections become one
		// that has attribute b and one child element.
		SIPMethodHelper.setSections(sip, "section", "<section b=\"3\"><inner/></section>");
		List<Element> sections = XmlHelper.getChildElements(root(sip), "section", false);
		assertEquals(1, sections.size());
		assertEquals("3", sections.get(0).getAttribute("b"));
		assertEquals(1, XmlHelper.getChildElements(sections.get(0)).size());

		// Points the helpers add get the preferred any-address, so the expected strings are built
		// from it.
		String any = NetworkUtils.getPreferAnyAddress();
		// Setting the SIP port twice must not duplicate points: the final list holds one tcp and
		// one udp entry, both on 5080.
		SIPMethodHelper.setSIPPort(sip, 5070);
		SIPMethodHelper.setSIPPort(sip, 5080);
		// setHTTPPort returns the previous port of the first http point, 8080, and the HTTP point
		// at 8081 is gone from the final list, so transports match regardless of case.
		assertEquals("8080", SIPMethodHelper.setHTTPPort(sip, 9090));
		// s2s and S2S name the same point type, so the second call updates the first point instead
		// of adding another.
		SIPMethodHelper.setXMPPPort(sip, "s2s", 5269);
		SIPMethodHelper.setXMPPPort(sip, "S2S", 5270);
		assertEquals(List.of("http:127.0.0.1:9090", "tcp:" + any + ":5080", "udp:" + any + ":5080", "xmpp:" + any + ":5270:s2s"), points(sip));

		String config = write("config.xml", "<config><category name=\"MRCPSRV\"><item name=\"WaveformURI\">old</item></category></config>");
		VCSHelper.setWaveURI(sip, config);
		assertEquals("http://127.0.0.1:9090/com.voxeo.prism.msctrl/MRCP/Utterances/", item(config, "WaveformURI"));

		// license.lic becomes a symbolic link to a folder holding a file that must survive the
		// license edit.
		Path kept = Files.writeString(Files.createDirectories(dir.resolve("tgt")).resolve("important.txt"), "keep");
		String license = Files.createSymbolicLink(dir.resolve("license.lic"), kept.getParent()).toString();
		String launch = write("launch.xml", "<launch><item name=\"Invoke\">java -jar k.jar</item></launch>");
		// The license path is removed without following the link, and the Invoke item gains the
		// options prefix in which the port 5060 fills the app, sip and xmpp slots.
		SIPMethodHelper.setLicense(license, launch, 5060);
		assertFalse(Files.exists(Path.of(license), LinkOption.NOFOLLOW_LINKS));
		assertTrue(Files.exists(kept), "a link is deleted as a link");
		assertEquals("-Dvoxeo.LicenseEvalOptions=_smapp=5060,_smsip=5060,_smweb=10000000,_smxmpp=5060,_mrcpports=2,_asrports=2,_ttsports=2 java -jar k.jar",
			item(launch, "Invoke"));
		// The launch file is rewritten with an XML declaration even though the input had none.
		assertTrue(Files.readString(Path.of(launch)).startsWith("<?xml"), "written with its declaration");
	}

	@Test
	void serverPropertiesEdits() throws Exception {
		// setLoggingLevel replaces only the leading level in rootLogger and leaves the appenders
		// and the other keys as they were.
		String log = write("log4j.properties", "log4j.rootLogger=INFO, CONSOLE, FILE\nother=1\n");
		SIPMethodHelper.setLoggingLevel(log, "DEBUG");
		Properties p = new Properties();
		p.load(new FileInputStream(log));
		assertEquals("DEBUG, CONSOLE, FILE", p.getProperty("log4j.rootLogger"));
		assertEquals("1", p.getProperty("other"));

		// A port value that is not a number falls back to the caller's default, 1099.
		String env = write("env.properties", "kernel.ms.rmi.port=abc\n");
		assertEquals(1099, SIPMethodHelper.getRMIPort(env, 1099));
		SIPMethodHelper.setRMIPort(env, 2099);
		// PrismAgent reads the same key that the helper wrote, so it returns 2099 rather than the
		// default.
		assertEquals(2099, new PrismAgent().getRMIPort(env, 1099));
		// With no address key, the RMI address is the translated local address.
		assertEquals(NetworkUtils.translateAddress(NetworkUtils.getLocalAddress()), SIPMethodHelper.getRMIAddress(env));
		// write overwrites env.properties, so only the address key remains.
		write("env.properties", "kernel.ms.rmi.address=127.0.0.1\n");
		assertEquals("127.0.0.1", SIPMethodHelper.getRMIAddress(env));
	}

	@Test
	void serviceConfigEdits() throws Exception {
		// Two categories hold a Port item; MRCPSRV comes first, which is why item(config, "Port")
		// returns its value.
		String config = write("prophecy.xml", "<config>\n<category name=\"VxLaunch\"><item name=\"HTTPCtrlPort\">10101</item></category>\n"
			+ "<category name=\"SIP\"><item name=\"ListenOnIP1\">127.0.0.1:5060</item></category>\n"
			+ "<category name=\"MRCPSRV\"><item name=\"Port\">554</item><item name=\"WaveformURI\">x</item></category>\n"
			+ "<category name=\"Other\"><item name=\"Port\">1</item><item name=\"BasePort\">1000</item></category>\n</config>");
		assertEquals(10101, ProphecyHelper.getVxLaunchPort(config));
		// A missing file gives -1 rather than an exception.
		assertEquals(-1, ProphecyHelper.getVxLaunchPort(dir.resolve("none.xml").toString()));
		assertEquals(new LazyInetSocketAddress("127.0.0.1", 5060), ProphecyHelper.getSIPListenAddress(new File(config)));

		// An IPv6 address is written in brackets, so the item reads [fe80::1]:5070.
		ProphecyHelper.setSIPListenAddress(new File(config), NetworkUtils.translateAddress("fe80::1", 5070));
		assertEquals("[fe80::1]:5070", item(config, "ListenOnIP1"));
		// setSIPListenPort keeps the host part, brackets included, and changes only the port.
		ProphecyHelper.setSIPListenPort(config, 5080);
		assertEquals("[fe80::1]:5080", item(config, "ListenOnIP1"));
		// A host name is written without brackets, so the later port change gives host:5090.
		ProphecyHelper.setSIPListenAddress(new File(config), new LazyInetSocketAddress("host", 5060));
		ProphecyHelper.setSIPListenPort(config, 5090);
		assertEquals("host:5090", item(config, "ListenOnIP1"));

		ProphecyHelper.setMRCPListenPort(config, 555);
		ProphecyHelper.setRTPBasePort(config, 2000);
		ProphecyHelper.setMRCPWaveURI(config, "::1", 8080);
		assertEquals("555", item(config, "Port"));
		assertEquals("2000", item(config, "BasePort"));
		assertEquals("http://[::1]:8080/com.voxeo.prism.msctrl/MRCP/Utterances/", item(config, "WaveformURI"));
		List<Element> ports = VoxeoProductionHelper.getAllSubElementsByName(root(config), "item", "Port");
		// ports.get(1) is the Port item of the Other category, which must still read 1.
		assertEquals("1", XmlHelper.getElementContent(ports.get(1), true, true), "only MRCPSRV ports change");
	}

	@Test
	void listenPortForEachAddressForm() throws Exception {
		// Each pair is an input and the expected text after setting port 7: IPv4 and bracketed
		// forms gain or replace a port, bare ::1 gains brackets, and a full eight-group address
		// followed by :5060 is read as address plus port and stays without brackets.
		String[][] cases = {{"10.1.1.1", "10.1.1.1:7"}, {"10.1.1.1:5060", "10.1.1.1:7"}, {"::1", "[::1]:7"},
			{"fe80:0:0:0:0:0:0:1:5060", "fe80:0:0:0:0:0:0:1:7"}, {"[::1]:5060", "[::1]:7"}};
		for (String[] c : cases) {
			// c.xml is rewritten for each case, so every case starts from its own input.
			String config = write("c.xml", "<c><item name=\"ListenOnIP1\">" + c[0] + "</item></c>");
			ProphecyHelper.setSIPListenPort(config, 7);
			assertEquals(c[1], item(config, "ListenOnIP1"), c[0]);
		}
	}
}
