/*
 * Polls a fixed list of files on a timer and fires an event when a file's last-modified time
 * differs from the one recorded at the previous pass. reset records the current times, start
 * schedules a repeating Scan through TimerManager, and stop cancels it. Each pass runs under the
 * scan lock, notifies listeners from a cached snapshot, and ends by recording fresh times. In
 * non-sequential mode a pass reports at most one file.
 */
package com.soldania.common.util.scan;

import com.soldania.common.util.TimerManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WatchListFileChangedScanner {
	/**
	 * Snapshot of m_listeners handed to fireEvent; it is cleared on every add or remove, so the
	 * next read copies the list again.
	 */
	private List<FileChangeListener> m_cacheListeners = null;
	private final Map<String, Long> m_files;
	private ErrorHandler m_handler = null;
	/**
	 * In seconds; start multiplies by 1000, so 30 schedules a pass every 30000 ms.
	 */
	private int m_interval = 30; // SECOND
	private final List<FileChangeListener> m_listeners;
	private List<File> _watchList = new ArrayList<File>();
	/**
	 * A value of -1 means no timer is scheduled.
	 */
	private long m_scanId = -1;
	private final Object m_scanLock = new Object();
	private boolean _sequential = false;

	public WatchListFileChangedScanner(List<File> watchList, int interval, boolean sequential) {
		super();
		m_files = new HashMap<String, Long>();
		m_listeners = new ArrayList<FileChangeListener>();
		m_interval = interval;
		_sequential = sequential;
		_watchList.clear();
		if (watchList != null) {
			_watchList.addAll(watchList);
		}
		reset();
	}

	public void setWatchList(List<File> watchList) {
		_watchList.clear();
		if (watchList != null) {
			_watchList.addAll(watchList);
		}
		reset();
	}

	public void reset() {
		m_files.clear();

		// Add file to collections
		for (File file : _watchList) {
			m_files.put(file.getAbsolutePath(), file.lastModified());
		}
	}

	public void addListener(FileChangeListener listener) {
		synchronized (m_listeners) {
			m_listeners.add(listener);
			m_cacheListeners = null;
		}
	}

	public void removeListener(FileChangeListener listener) {
		synchronized (m_listeners) {
			m_listeners.remove(listener);
			m_cacheListeners = null;
		}
	}

	public ErrorHandler setErrorHandler(ErrorHandler handler) {
		ErrorHandler old = m_handler;
		m_handler = handler;
		return old;
	}

	public void start() {
		reset();

		// An empty watch list schedules no timer.
		if (_watchList.size() > 0) {
			m_scanId =
					TimerManager.getDefault().registerAndScheduleTimer(new Scan(), m_interval * 1000, true);
		}
	}

	public void stop() {
		if (m_scanId != -1) {
			TimerManager.getDefault().cancelTimer(m_scanId);
			m_scanId = -1;
		}
	}

	public void restart() {
		stop();
		start();
	}

	/**
	 * A caller holding this lock keeps a scan pass from running at the same time.
	 */
	public Object getScanLock() {
		return m_scanLock;
	}

	private void fireEvent(FileChangeEvent event) {
		if (event == null) {
			return;
		}

		for (FileChangeListener listener : getListeners()) {
			try {
				listener.fileChanged(event);
			} catch (Throwable t) {
				// A failing listener is reported, and the remaining listeners are still notified.
				if (m_handler != null) {
					m_handler.error(listener, "", t);
				}
			}
		}
	}

	private List<FileChangeListener> getListeners() {
		synchronized (m_listeners) {
			if (m_cacheListeners == null) {
				// Copying lets listeners be added or removed while an earlier snapshot is being
				// iterated.
				m_cacheListeners = new ArrayList<FileChangeListener>(m_listeners);
			}

			return m_cacheListeners;
		}
	}

	private void scan() {
		synchronized (m_scanLock) {
			for (File file : _watchList) {
				// File.lastModified gives 0 for a missing file, so a deleted file is reported as
				// MODIFY rather than REMOVE.
				Long newLastModified = file.lastModified();
				Long oldLastModified = m_files.get(file.getAbsolutePath());

				if (oldLastModified == null) {
					fireEvent(new FileChangeEvent(file, FileChangeEvent.Type.ADD));
					if (_sequential) {
						continue;
					} else {
						// Non-sequential mode stops at the first changed file in list order;
						// sequential mode reports every changed file in the pass.
						break;
					}
				} else if (newLastModified.longValue() != oldLastModified.longValue()) {
					fireEvent(new FileChangeEvent(file, FileChangeEvent.Type.MODIFY));
					if (_sequential) {
						continue;
					} else {
						break;
					}
				}

			}

			// Records current times for all files, including later ones skipped by the break, so
			// the next pass compares against this moment.
			reset();
		}
	}

	private class Scan implements Runnable {

		public void run() {
			try {
				scan();
			} catch (Throwable t) {
				if (m_handler != null) {
					m_handler.error(this, "", t);
				}
			}
		}
	}
}
