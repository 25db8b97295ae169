/*
 * Runs real /bin/sh commands through the launcher from the factory to check the environment,
 * working folder and exit-code rules, then checks how ExecuteWatchdog handles its timeout, stop
 * and restart on sleeping processes. output reads standard output to its end before waiting for
 * the process, so the child never blocks on a full pipe.
 */
package com.soldania.common.util.exec;

import static org.junit.jupiter.api.Assertions.*;

import com.soldania.common.util.exec.launcher.CommandLauncher;
import com.soldania.common.util.exec.launcher.CommandLauncherFactory;
import com.soldania.common.util.exec.launcher.CommandLauncherProxy;
import com.soldania.common.util.exec.launcher.VmsCommandLauncher;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.commons.exec.CommandLine;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ProcessLaunchingTest {

	private static CommandLine shell(String script) {
		// With false, commons-exec keeps the script as one argument without handling quotes.
		return new CommandLine("/bin/sh").addArgument("-c").addArgument(script, false);
	}

	private static List<String> output(Process p) throws Exception {
		List<String> lines = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8).lines().toList();
		p.waitFor();
		return lines;
	}

	@Test
	void launchesWithEnvironmentFolderAndExitRule(@TempDir Path dir) throws Exception {
		CommandLauncher launcher = CommandLauncherFactory.createVMLauncher();
		Process p = launcher.exec(shell("echo $GREETING; pwd; exit 3"), Map.of("GREETING", "hi"), dir.toFile());
		// toRealPath is needed because pwd prints the resolved folder path.
		assertEquals(List.of("hi", dir.toRealPath().toString()), output(p));
		assertTrue(launcher.isFailure(p.exitValue()));
		// With no folder given, the child runs in the JVM's current directory.
		Process here = launcher.exec(shell("pwd"), null);
		assertEquals(List.of(new File(System.getProperty("user.dir")).getCanonicalPath()), output(here));
		assertFalse(launcher.isFailure(here.exitValue()));

		// The proxy's three-argument exec throws, so the two-argument call below has to reach the
		// wrapped launcher by another path.
		CommandLauncher proxy = new CommandLauncherProxy(launcher) {
			public Process exec(CommandLine cmd, Map env, File dir) {
				throw new UnsupportedOperationException();
			}
		};
		assertEquals(List.of("proxied"), output(proxy.exec(shell("echo proxied"), null)));

		VmsCommandLauncher vms = new VmsCommandLauncher();
		// For this launcher, exit code 2 is a failure and 1 is not.
		assertTrue(vms.isFailure(2));
		assertFalse(vms.isFailure(1));
	}

	@Test
	void watchdogDestroysAProcessPastItsTimeout() throws Exception {
		CommandLauncher launcher = CommandLauncherFactory.createVMLauncher();
		ExecuteWatchdog watchdog = new ExecuteWatchdog(1000);
		// exec makes sleep replace the shell, so destroying the process stops sleep itself.
		Process slow = launcher.exec(shell("exec sleep 30"), null);
		watchdog.start(slow);
		assertTrue(watchdog.isWatching());
		// A watchdog watches one process at a time.
		assertThrows(IllegalStateException.class, () -> watchdog.start(slow));
		assertTrue(slow.waitFor(5, TimeUnit.SECONDS), "destroyed after the timeout");
		assertTrue(watchdog.killedProcess());
		assertFalse(watchdog.isWatching());

		Process quick = launcher.exec(shell("exec sleep 5"), null);
		watchdog.start(quick);
		// Stopping after 400 ms and starting again begins a new 1000 ms window; 800 ms later the
		// first deadline has passed but the new one has not.
		Thread.sleep(400);
		watchdog.stop();
		watchdog.start(quick);
		Thread.sleep(800);
		assertTrue(quick.isAlive(), "the stopped start's deadline leaves the process alone");
		assertFalse(watchdog.killedProcess());
		// destroyProcess kills the process at once, without waiting for the timeout.
		watchdog.destroyProcess();
		assertTrue(quick.waitFor(5, TimeUnit.SECONDS));
		// A timeout of zero is refused.
		assertThrows(IllegalArgumentException.class, () -> new ExecuteWatchdog(0));
	}
}
