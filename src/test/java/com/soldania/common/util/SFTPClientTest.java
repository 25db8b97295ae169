/*
 * Starts an SSH server with the SFTP subsystem on a free loopback port before each test, rooted in
 * a temporary "remote" folder and accepting one user name and password, then drives SFTPClient
 * against it. user.home is pointed at a temporary folder so that the client reads a known-hosts
 * file the test controls; trustServer writes the server's host key there. After each test the
 * property is put back and the server is stopped.
 */
package com.soldania.common.util;

import static org.junit.jupiter.api.Assertions.*;

import com.soldania.common.util.SFTPClient.RemoteFileInfo;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.util.Collections;
import java.util.stream.Collectors;

import org.apache.sshd.common.config.keys.PublicKeyEntry;
import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * SFTP transfers against an in-process SSH server on loopback.
 */
class SFTPClientTest {

	@TempDir
	Path dir;

	private SshServer sshd;
	private String home;
	private Path remote;

	@BeforeEach
	void startServer() throws Exception {
		remote = Files.createDirectories(dir.resolve("remote"));
		sshd = SshServer.setUpDefaultServer();
		sshd.setHost("127.0.0.1");
		// Port 0 lets the system choose a free port, and getPort returns the real port once the
		// server has started.
		sshd.setPort(0);
		// The host key is generated into the temporary folder on first use and reused by later
		// calls within the same test.
		sshd.setKeyPairProvider(new SimpleGeneratorHostKeyProvider(dir.resolve("hostkey.ser")));
		sshd.setPasswordAuthenticator((user, password, session) -> "tester".equals(user) && "pw".equals(password));
		sshd.setSubsystemFactories(Collections.singletonList(new SftpSubsystemFactory()));
		// Remote paths resolve under the "remote" folder, so "/up" is remote/up on disk.
		sshd.setFileSystemFactory(new VirtualFileSystemFactory(remote));
		sshd.start();
		// The previous value is saved so that stopServer can restore it.
		home = System.getProperty("user.home");
		// user.home becomes dir/home, the parent of the created .ssh folder, so known_hosts
		// lookups find the file that trustServer writes.
		System.setProperty("user.home", Files.createDirectories(dir.resolve("home/.ssh")).getParent().toString());
	}

	@AfterEach
	void stopServer() throws Exception {
		System.setProperty("user.home", home);
		sshd.stop(true);
	}

	private void trustServer() throws Exception {
		// loadKeys(null) returns the generated host key pairs; only the first one is written.
		KeyPair key = sshd.getKeyPairProvider().loadKeys(null).iterator().next();
		// For a non-default port, a known_hosts entry puts the host in brackets followed by
		// ":port", then the public key in OpenSSH text form.
		Files.write(dir.resolve("home/.ssh/known_hosts"),
			("[127.0.0.1]:" + sshd.getPort() + " " + PublicKeyEntry.toString(key.getPublic()) + "\n").getBytes(StandardCharsets.UTF_8));
	}

	@Test
	void uploadListDownloadDelete() throws Exception {
		trustServer();
		Files.createDirectories(remote.resolve("up/sub"));
		Path local = Files.write(dir.resolve("data.txt"), "payload".getBytes(StandardCharsets.UTF_8));

		SFTPClient client = new SFTPClient("127.0.0.1", sshd.getPort(), "tester", "pw");
		client.connect(10);
		// A second connect on a client that is already connected must not fail.
		client.connect(10);
		try {
			client.upload("/up", local.toString());
			assertEquals("payload", Files.readString(remote.resolve("up/data.txt")));
			// The names are sorted because the server's listing order is not fixed. listFiles
			// includes directories, while listDirs returns only directories.
			assertEquals("[data.txt, sub]", client.listFiles("/up").stream().map(RemoteFileInfo::getName).sorted().collect(Collectors.toList()).toString());
			assertEquals("[sub]", client.listDirs("/up").stream().map(RemoteFileInfo::getName).collect(Collectors.toList()).toString());
			RemoteFileInfo found = client.isFileContain("/up", "ata");
			assertEquals("data.txt", found.getName());
			// The size is the byte count of "payload", which is 7.
			assertEquals(7, found.getSize());
			// Per the message, the third argument true restricts matching to hidden names;
			// data.txt is not hidden, so nothing is found.
			assertNull(client.isFileContain("/up", "ata", true), "only hidden names match");
			assertNull(client.isFileContain("/up", "none"));

			Path down = Files.createDirectories(dir.resolve("down"));
			client.download("/up", "data.txt", down.toString());
			assertEquals("payload", Files.readString(down.resolve("data.txt")));
			// A second download of the same name fails because the local file already exists.
			assertThrows(RuntimeException.class, () -> client.download("/up", "data.txt", down.toString()), "never overwrites");
			// later.txt does not exist on the server yet, so this download fails.
			assertThrows(RuntimeException.class, () -> client.download("/up", "later.txt", down.toString()));
			Files.write(remote.resolve("up/later.txt"), "late".getBytes(StandardCharsets.UTF_8));
			// This succeeds after the failed attempt, which shows the failure left no local
			// later.txt behind.
			client.download("/up", "later.txt", down.toString());
			assertEquals("late", Files.readString(down.resolve("later.txt")), "a failed download leaves no file behind");

			client.delete("/up", "data.txt");
			assertFalse(Files.exists(remote.resolve("up/data.txt")));
			// Deleting a file that is already gone fails.
			assertThrows(RuntimeException.class, () -> client.delete("/up", "data.txt"));
		} finally {
			client.disconnect();
		}
	}

	@Test
	void unknownHostOrWrongPasswordIsRefused() throws Exception {
		// Before trustServer runs, the host key is unknown, so the connection is refused.
		assertThrows(RuntimeException.class, () -> new SFTPClient("127.0.0.1", sshd.getPort(), "tester", "pw").connect(10));
		trustServer();
		// Even with the key trusted, a wrong password still fails.
		assertThrows(RuntimeException.class, () -> new SFTPClient("127.0.0.1", sshd.getPort(), "tester", "bad").connect(10));
	}
}
