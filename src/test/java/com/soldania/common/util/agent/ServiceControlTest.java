/*
 * Drives service control over HTTP against a helper program that runs in its own JVM, then parses
 * status replies and finds install locations from an installer registry file. The helper process
 * and its port are static state shared by every test: startStub sets them before any test runs,
 * and stopStub releases them after all tests. The helper keeps each service's state between calls,
 * so startStopRestartAndStatus depends on its own order of start, status, restart and stop.
 */
package com.soldania.common.util.agent;

import static org.junit.jupiter.api.Assertions.*;

import com.soldania.common.util.FileUtils;
import com.soldania.common.util.agent.ProphecySystemStatusData.ProphecyServiceStatusData;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Service control over HTTP against the scm_10 stand-in in stubs/, and the install location.
 */
class ServiceControlTest {

	/**
	 * Shared by all tests and destroyed after the last one.
	 */
	private static Process stub;
	private static int port;

	@BeforeAll
	static void startStub() throws Exception {
		// The java launcher runs the source file directly with 0 as its argument, and error output
		// is merged so that a failed start shows up as the first line read.
		stub = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/ScmControlStub.java", "0")
			.redirectErrorStream(true).start();
		String line = new BufferedReader(new InputStreamReader(stub.getInputStream(), StandardCharsets.UTF_8)).readLine();
		// The port is the last space-separated word of the first output line.
		port = Integer.parseInt(line.substring(line.lastIndexOf(' ') + 1));
	}

	@AfterAll
	static void stopStub() {
		stub.destroy();
	}

	/**
	 * Sends the action with servicename=<service> as its argument string.
	 */
	private static String invoke(String action, String service) {
		return ProphecyHelper.invokeVxLaunch("127.0.0.1", port, action, "servicename=" + service);
	}

	@Test
	void startStopRestartAndStatus() throws Exception {
		String reply = invoke("start", "vxml");
		// The reply to start already reports the service as running.
		assertEquals(ProphecyHelper.Status_Running, ProphecyHelper.parseStatusResult(reply, "vxml"));
		assertTrue(ProphecyHelper.isActionSuccessful(reply, "start", "vxml"));
		// isActionSuccessful also checks the action name, so a start reply does not count as a
		// successful stop.
		assertFalse(ProphecyHelper.isActionSuccessful(reply, "stop", "vxml"));
		// A service that is absent from the reply has status Unknown.
		assertEquals(ProphecyHelper.Status_Unknown, ProphecyHelper.parseStatusResult(reply, "other"));

		assertEquals(ProphecyHelper.Status_Stopped, ProphecyHelper.parseStatusResult(invoke("status", "mrcp"), "mrcp"),
			"another service keeps its own state");
		assertEquals(ProphecyHelper.Status_Running, ProphecyHelper.parseStatusResult(invoke("query_status", "vxml"), "vxml"));

		reply = invoke("restart", "vxml");
		assertTrue(ProphecyHelper.isActionSuccessful(reply, "restart", "vxml"));
		assertEquals(ProphecyHelper.Status_Running, ProphecyHelper.parseStatusResult(reply, "vxml"));

		reply = invoke("stop", "vxml");
		assertTrue(ProphecyHelper.isActionSuccessful(reply, "stop", "vxml"));
		assertEquals(ProphecyHelper.Status_Stopped, ProphecyHelper.parseStatusResult(reply, "vxml"));

		// Without a servicename argument the helper answers with an error status, for which
		// invokeVxLaunch returns null.
		assertNull(ProphecyHelper.invokeVxLaunch("127.0.0.1", port, "start"), "an error status gives null");
		// parseStatusResult accepts null and gives Unknown.
		assertEquals(ProphecyHelper.Status_Unknown, ProphecyHelper.parseStatusResult(null, "vxml"));
		// A category with no Action or ActionStatus items does not count as a success.
		assertFalse(ProphecyHelper.isActionSuccessful("<a><category name=\"x\"/></a>", "start", "x"));
	}

	@Test
	void statusDataHoldsEveryService() {
		// Each service is a category nested inside SystemStatus; items that are missing, such as
		// Action for b, read as null.
		ProphecySystemStatusData data = new ProphecySystemStatusData("<reply><category name=\"SystemStatus\">"
			+ "<category name=\"a\"><item name=\"Status\">Running</item><item name=\"Action\">start</item>"
			+ "<item name=\"ActionStatus\">success</item><item name=\"ExitCode\">0</item><item name=\"ProcessId\">12</item></category>"
			+ "<category name=\"b\"><item name=\"Status\">Failed</item><item name=\"DisplayName\">B</item>"
			+ "<item name=\"ExitCode\">3</item></category></category></reply>");
		ProphecyServiceStatusData a = data.getService("a");
		assertEquals("Running", a.getStatus());
		assertEquals("start", a.getAction());
		assertEquals("success", a.getActionStatus());
		// ExitCode is parsed to an int, while ProcessId stays text.
		assertEquals(0, a.getExitCode());
		assertEquals("12", a.getProcessId());
		ProphecyServiceStatusData b = data.getService("b");
		assertEquals("Failed", b.getStatus());
		assertEquals("B", b.getDisplayName());
		assertEquals(3, b.getExitCode());
		assertNull(b.getAction());
		assertNull(data.getService("c"));
		// Text that is not XML is rejected in the constructor with IllegalArgumentException.
		assertThrows(IllegalArgumentException.class, () -> new ProphecySystemStatusData("not xml"));
	}

	@Test
	void installLocationFromTheRegistryFile(@TempDir Path dir) throws Exception {
		// The registry lives at a fixed system path, so the test saves its bytes, if any, and the
		// finally block restores them or deletes the file.
		File registry = new File("/var/.com.zerog.registry.xml");
		byte[] before = registry.exists() ? Files.readAllBytes(registry.toPath()) : null;
		Path newer = dir.resolve("newer");
		Path older = dir.resolve("older");
		// Both folders get config/config.xml, because a location is taken only when that file
		// exists.
		for (Path p : new Path[] {newer, older}) {
			Files.createDirectories(p.resolve("config"));
			Files.write(p.resolve("config/config.xml"), "<config/>".getBytes());
		}
		// The two entries for the same product differ in last_modified, and the later one is
		// expected to win; the other product points at a folder that is never created.
		Files.write(registry.toPath(), ("<registry><products>"
			+ "<product name=\"Voxeo Prism\" location=\"" + older + "\" last_modified=\"2019-01-01 00:00:00\"/>"
			+ "<product name=\"Voxeo Prism\" location=\"" + newer + "\" last_modified=\"2020-01-01 00:00:00\"/>"
			+ "<product name=\"Voxeo Prophecy\" location=\"" + dir.resolve("none") + "\"/>"
			+ "</products></registry>").getBytes(StandardCharsets.UTF_8));
		try {
			assertEquals(newer.toString(), SIPMethodHelper.getPrismLocation());
			assertEquals(newer.toString(), new PrismAgent().getPrismLocation());
			// Once the newest entry lacks config/config.xml, the older entry is not used either,
			// and the result is the default install folder when its config file exists, otherwise
			// null.
			FileUtils.delete(newer.resolve("config").toFile());
			assertEquals(new File("/opt/voxeo/prism/config/config.xml").exists() ? "/opt/voxeo/prism" : null, VoxeoProductionHelper.getLocation("Voxeo Prism", "prism"),
				"a location without config/config.xml is not taken");
			// The other product's folder was never created, so the same fallback decides its
			// result.
			assertEquals(new File("/opt/voxeo/prophecy/config/config.xml").exists() ? "/opt/voxeo/prophecy" : null, ProphecyHelper.getProphecyLocation());
		} finally {
			if (before != null) {
				Files.write(registry.toPath(), before);
			} else {
				registry.delete();
			}
		}
	}
}
