/*
 * Wraps one JSch session and its SFTP channel to upload, download, delete and list remote files.
 * connect must succeed first, because the transfer and listing methods use the channel directly.
 * Their cd calls change the channel's working directory, and that change stays for later calls.
 * disconnect closes the channel and then the session. Remote and local errors reach callers as
 * RuntimeException. Listings come back as RemoteFileInfo views of ls entries, and transfer
 * progress reaches a caller's ProcessMonitor through a private adapter over JSch's progress
 * monitor.
 */
package com.soldania.common.util;

import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.ChannelSftp.LsEntry;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SftpProgressMonitor;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

public class SFTPClient {
	private String _host = null;
	/**
	 * A value of zero or less means no port is passed to JSch, which then uses its default port.
	 */
	private int _port = -1;
	private String _user = null;
	private String _pwd = null;
	private Session _session = null;
	private ChannelSftp _channel = null;
	/**
	 * Target of log messages; while it is null, log prints nothing.
	 */
	private PrintStream _out = null;

	/**
	 * Set to true only once both session and channel are up; connect and disconnect return at once
	 * when it already has the value they would set.
	 */
	private boolean _connected = false;

	public SFTPClient(String host, String user, String pwd) {
		this(host, -1, user, pwd);
	}

	public SFTPClient(String host, int port, String user, String pwd) {
		this._host = host;
		this._port = port;

		this._user = user;
		this._pwd = pwd;
	}

	/**
	 * 
	 * @param out
	 */
	public void setPrintStream(PrintStream out) {
		_out = out;
	}

	/**
	 * connect using default timeout 60s.
	 */
	public void connect() {
		// The 60 seconds become 60000 ms inside connect(int).
		this.connect(60);
	}

	/**
	 * 
	 * @param timeout in seconds; a value <= 0 uses the session default
	 */
	public synchronized void connect(int timeout) {
		// A second connect while connected does nothing, so the existing session is kept.
		if (_connected) {
			return;
		}

		try {
			JSch jsch = new JSch();
			// Host keys come from known_hosts in the user's home .ssh folder. With
			// StrictHostKeyChecking set to yes below, a host missing from that file, or one with a
			// different key, makes the session connect fail.
			jsch.setKnownHosts(System.getProperty("user.home") + File.separator
					+ ".ssh" + File.separator + "known_hosts");

			if (_port <= 0) {
				_session = jsch.getSession(_user, _host);
			} else {
				_session = jsch.getSession(_user, _host, _port);
			}
			this.log("Session created.");

			_session.setPassword(_pwd);

			Properties sshConfig = new Properties();
			sshConfig.put("StrictHostKeyChecking", "yes");
			_session.setConfig(sshConfig);

			// Seconds are turned into milliseconds, e.g. 30 gives 30000; zero or less calls
			// connect without a timeout argument.
			if (timeout <= 0) {
				_session.connect();
			} else {
				_session.connect(timeout * 1000);
			}
			this.log("Session connected.");

			this.log("Channel opening.");
			_channel = (ChannelSftp) _session.openChannel("sftp");
			_channel.connect();
			_connected = true;
			this
					.log("Channel connected to " + _host
							+ ".");
		} catch (Exception ex) {
			// A failure at any step tears down whatever was opened so far and leaves the fields
			// null and the flag false, so a later connect starts from scratch.
			_connected = false;

			if (_channel != null) {
				_channel.disconnect();
				_channel = null;
			}

			if (_session != null) {
				_session.disconnect();
				_session = null;
			}

			throw new RuntimeException(ex);
		}
	}

	public synchronized void disconnect() {
		if (!_connected) {
			return;
		}

		_connected = false;

		// The channel is closed before the session it was opened on.
		if (_channel != null) {
			_channel.disconnect();
			this.log("Channel disconnected from "
					+ _host + ".");
			_channel = null;
			this.log("Channel closed.");
		}

		if (_session != null) {
			_session.disconnect();
			this.log("Session disconnected.");
			_session = null;
			this.log("Session destroyed.");
		}
	}

	public void upload(String dstDir, String srcFile) {
		this.upload(dstDir, srcFile, null);
	}

	public void upload(String dstDir, String srcFile, ProcessMonitor monitor) {
		try {
			// The remote file takes the local base name, e.g. srcFile /tmp/a.txt with dstDir /in
			// is stored as /in/a.txt.
			_channel.cd(dstDir);

			File file = new File(srcFile);
			try (FileInputStream input = new FileInputStream(file)) {
				if (monitor == null) {
					_channel.put(input, file.getName());
				} else {
					_channel.put(input, file.getName(),
							new DefaultSftpProcessMonitor(monitor));
				}
			}
		} catch (Exception ex) {
			throw new RuntimeException(ex);
		}
	}

	public void download(String srcDir, String srcFile, String dstFile) {
		this.download(srcDir, srcFile, dstFile, null);
	}

	public void download(String srcDir, String srcFile, String dstFile,
			ProcessMonitor monitor) {
		try {
			this.log("Starting download " + srcFile + " from "
					+ srcDir + " to " + dstFile);

			_channel.cd(srcDir);

			File file = new File(dstFile);
			// When dstFile is an existing directory the remote name is kept inside it, e.g.
			// dstFile /tmp and srcFile a.txt give /tmp/a.txt.
			if (file.isDirectory()) {
				file = new File(dstFile, srcFile);
			}
			// An existing local file is not overwritten; the check throws before anything is
			// created or opened.
			if (file.exists()) {
				throw new Exception("File already exist: " + file);
			}
			file.createNewFile();

			try (FileOutputStream output = new FileOutputStream(file)) {
				if (monitor == null) {
					_channel.get(srcFile, output);
				} else {
					_channel.get(srcFile, output,
							new DefaultSftpProcessMonitor(monitor));
				}
			} catch (Exception ex) {
				// The partial file would make a retry fail as already existing.
				file.delete();
				// Rethrown so the outer handler prints the stack trace and wraps the exception in
				// a RuntimeException.
				throw ex;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new RuntimeException(ex);
		}
	}

	public void delete(String dstDir, String dstFile) {
		try {
			_channel.cd(dstDir);

			_channel.rm(dstFile);
		} catch (Exception ex) {
			throw new RuntimeException(ex);
		}
	}

	/**
	 * lists the entries of a directory, skipping "." and "..".
	 */
	public List<RemoteFileInfo> listFiles(String dstDir) {
		try {
			Vector<LsEntry> files = _channel.ls(dstDir);

			List<RemoteFileInfo> retval = new ArrayList<RemoteFileInfo>(files
					.size());
			// Files, links and subdirectories are all kept; only directory entries named . or ..
			// are dropped, and each result records dstDir as its parent.
			for (LsEntry file : files) {
				if ((file.getAttrs().isDir())
						&& (".".equals(file.getFilename()) || "..".equals(file
								.getFilename()))) {
					continue;
				}

				retval.add(new RemoteFileInfo(dstDir, file));
			}

			return retval;
		} catch (Exception ex) {
			throw new RuntimeException(ex);
		}
	}

	/**
	 * lists the sub directories of a directory, skipping "." and "..".
	 */
	public List<RemoteFileInfo> listDirs(String dstDir) {
		try {
			Vector<LsEntry> files = _channel.ls(dstDir);

			List<RemoteFileInfo> retval = new ArrayList<RemoteFileInfo>(files
					.size());
			for (LsEntry file : files) {
				// Entries that are not directories are skipped before the dot-name check.
				if (!file.getAttrs().isDir()) {
					continue;
				}

				if (".".equals(file.getFilename())
						|| "..".equals(file.getFilename())) {
					continue;
				}

				retval.add(new RemoteFileInfo(dstDir, file));
			}

			return retval;
		} catch (Exception ex) {
			throw new RuntimeException(ex);
		}
	}

	/**
	 * 
	 * @param dstDir
	 * @param fileString
	 * @return the first entry whose name contains fileString, or null
	 */
	public RemoteFileInfo isFileContain(String dstDir, String fileString) {
		try {
			Vector<LsEntry> files = _channel.ls(dstDir);

			// Matches by substring in the order ls returns and does not skip . or .., so an empty
			// fileString returns the first entry.
			for (LsEntry file : files) {
				if (file.getFilename().contains(fileString)) {
					return new RemoteFileInfo(dstDir, file);
				}
			}

			return null;
		} catch (Exception ex) {
			throw new RuntimeException(ex);
		}
	}

	/**
	 * 
	 * @param dstDir
	 * @param fileString
	 * @param includedHiddenFile
	 * @return if not exist then return null
	 */
	public RemoteFileInfo isFileContain(String dstDir, String fileString,
			boolean includedHiddenFile) {
		try {
			Vector<LsEntry> files = _channel.ls(dstDir);

			for (LsEntry file : files) {
				if (file.getFilename().contains(fileString)) {
					// With includedHiddenFile true only names starting with a dot can match; with
					// false only names without a leading dot can. E.g. fileString log with true
					// matches .log.1 but not app.log.
					if (includedHiddenFile
							&& file.getFilename().startsWith(".")) {
						return new RemoteFileInfo(dstDir, file);
					}
					if (!includedHiddenFile
							&& !file.getFilename().startsWith(".")) {
						return new RemoteFileInfo(dstDir, file);
					}
				}
			}

			return null;
		} catch (Exception ex) {
			throw new RuntimeException(ex);
		}
	}

	private void log(String message) {
		if (_out != null) {
			_out.println(message);
		}
	}

	/**
	 * Read-only view of one ls entry; each getter reads the entry's attributes when called, and
	 * the one-argument constructor leaves the parent null.
	 */
	public static class RemoteFileInfo {
		private LsEntry _entry = null;

		private String _parentDir = null;

		public RemoteFileInfo(LsEntry entry) {
			this._entry = entry;
		}

		public RemoteFileInfo(String parentDir, LsEntry entry) {
			this._entry = entry;

			_parentDir = parentDir;
		}

		public String getParent() {
			return _parentDir;
		}

		public String getName() {
			return _entry.getFilename();
		}

		public boolean isLink() {
			return _entry.getAttrs().isLink();
		}

		public boolean isDir() {
			return _entry.getAttrs().isDir();
		}

		public long getSize() {
			return _entry.getAttrs().getSize();
		}

		public int getUId() {
			return _entry.getAttrs().getUId();
		}

		public int getGId() {
			return _entry.getAttrs().getGId();
		}

		public int getPermissions() {
			return _entry.getAttrs().getPermissions();
		}

		public String getPermissionsStr() {
			return _entry.getAttrs().getPermissionsString();
		}

		public int getATime() {
			return _entry.getAttrs().getATime();
		}

		public String getATimeStr() {
			return _entry.getAttrs().getAtimeString();
		}

		public int getMTime() {
			return _entry.getAttrs().getMTime();
		}

		public String getMTimeStr() {
			return _entry.getAttrs().getMtimeString();
		}

		public int getFlag() {
			return _entry.getAttrs().getFlags();
		}

		@Override
		public String toString() {
			return _entry.toString();
		}
	}

	public static interface ProcessMonitor {
		public static enum Op {
			DOWNLOAD, UPLOAD;
		}

		/**
		 * Called before a transfer with its direction, source, destination and the total that JSch
		 * passes as max.
		 */
		public void init(Op op, String src, String dest, long max);

		/**
		 * 
		 * @param count
		 * @return
		 */
		public boolean count(long count);

		public void end();
	}

	/**
	 * adapts a ProcessMonitor to the JSch progress monitor.
	 */
	private class DefaultSftpProcessMonitor implements SftpProgressMonitor {
		private ProcessMonitor _monitor = null;

		public DefaultSftpProcessMonitor(ProcessMonitor monitor) {
			this._monitor = monitor;
		}

		public void init(int op, String src, String dest, long max) {
			// JSch's GET becomes DOWNLOAD; any other op, such as PUT, becomes UPLOAD.
			if (op == SftpProgressMonitor.GET) {
				_monitor.init(ProcessMonitor.Op.DOWNLOAD, src, dest, max);
			} else {
				_monitor.init(ProcessMonitor.Op.UPLOAD, src, dest, max);
			}
		}

		public boolean count(long count) {
			// The caller's answer is passed back unchanged; JSch stops the transfer when it is
			// false.
			return _monitor.count(count);
		}

		public void end() {
			_monitor.end();
		}
	}
}
