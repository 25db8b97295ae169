/*
 * Watches one file, or the files under a directory whose names match a regex, and notifies
 * listeners when they change. A map from absolute path to last-modified time holds the snapshot
 * that reset builds and each scan compares against. start builds the snapshot and then schedules a
 * timer task that calls scan every interval seconds. scan fires at most one event per pass, always
 * naming the root rather than the file that changed, and then replaces the snapshot.
 */
package com.soldania.common.util.scan;

import com.soldania.common.util.FileUtils;
import com.soldania.common.util.TimerManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Watch for changes in a group of files, and dispatch events when they change.
 */
public class WatchRegexFileChangedScanner {

  /**
   * Copy of _listeners handed out for dispatch; null means stale, and getListeners rebuilds it on
   * the next event.
   */
  private List<FileChangeListener> _cacheListeners = null;
  private final File               _root;  
  private final Map<String, Long>  _files = new HashMap<String, Long>();
  private ErrorHandler             _handler = null;
  /**
   * Seconds between scans; start multiplies by 1000, so the default of 30 schedules every 30000
   * ms.
   */
  private int                      _interval = 30;
  private final List<FileChangeListener> _listeners = new ArrayList<FileChangeListener>();
  /**
   * Timer id from start; -1 means no timer is scheduled.
   */
  private long                     _id = -1;
  private boolean                  _paused = false;
  /**
   * Guards _paused and each scan; getScanLock exposes it so callers can hold off a scan while they
   * work.
   */
  private final Object             _lock = new Object();
  private boolean				   _recurse = false;
  /**
   * Default matches any non-empty name; a null regex keeps this value.
   */
  private String                   _watchRegex = "(.+)";

  public WatchRegexFileChangedScanner(File root, int intervalSeconds, boolean recurse) throws FileNotFoundException {
    this(root, null, intervalSeconds, recurse);
  }
  
  public WatchRegexFileChangedScanner(File root, String watchRegex, int intervalSeconds, boolean recurse) throws FileNotFoundException {
    // Fails before any field is set, so a missing root never yields a scanner.
    if (!root.exists())
      throw new FileNotFoundException(root.toString());
    _root = root;
    _interval = intervalSeconds;
    _recurse = recurse;
    setWatchRegex(watchRegex);
  }
  
  /**
   * Add a listener to the scanner.
   * @param listener the listener
   */
  public void addListener(FileChangeListener listener) {
    synchronized (_listeners) {
      _listeners.add(listener);
      // Dropping the cache makes the next dispatch copy the updated list.
      _cacheListeners = null;
    }
  }

  /**
   * Remove a listener from the scanner.
   * @param listener the listener
   */
  public void removeListener(FileChangeListener listener) {
    synchronized (_listeners) {
      _listeners.remove(listener);
      _cacheListeners = null;
    }
  }

  /**
   * Get the regular expression used to find files to watch.
   * @return the regex
   */
  public String getWatchRegex() {
    return _watchRegex;
  }
  
  /**
   * Set the regular expression used to decide which files should be watched.
   * @param regex the regex, default <code>(.+)</code>
   */
  public void setWatchRegex(String regex) {
    if (regex != null)
      _watchRegex = regex;
  }
  
  /**
   * Returns the previous handler so a caller can put it back.
   */
  public ErrorHandler setErrorHandler(ErrorHandler handler) {
    ErrorHandler old = _handler;
    _handler = handler;
    return old;
  }

  /**
   * Start the scanner.
   */
  public void start() {
    // Without this snapshot the first scan would compare against an empty map and report ADD for
    // every existing file.
    reset();
    _id = TimerManager.getDefault().registerAndScheduleTimer(new Scan(), _interval*1000, true);
  }

  /**
   * Stop the scanner.
   */
  public void stop() {
    // Repeated calls are harmless because the id is reset to -1.
    if (_id != -1) {
      TimerManager.getDefault().cancelTimer(_id);
      _id = -1;
    }
  }
  
  public boolean isRunning() {
    return _id != -1;
  }

  public void pause(boolean paused) {
    synchronized (_lock) {
      _paused = paused;      
    }
  }

  /**
   * start calls reset, so changes made while stopped are absorbed into the new snapshot and not
   * reported.
   */
  public void restart() {
    stop();
    start();
  }
  
  public Object getScanLock() {
    return _lock;
  }
  
  public void reset() {
    _files.clear();
    
    if (_root.isDirectory()) {
      List<File> files = FileUtils.find(_root, _watchRegex, _recurse);
      for (File file: files)
        _files.put(file.getAbsolutePath(), file.lastModified());
    }
    else
      _files.put(_root.getAbsolutePath(), _root.lastModified());
  }
  
  public void scan() {
    synchronized (_lock) {
      // The snapshot is not updated while paused, so changes made during a pause are reported on
      // the first scan after resuming.
      if (_paused)
        return;
      
      if (_root.isDirectory()) {
  		List<File> files = FileUtils.find(_root, _watchRegex, _recurse);
        // Counts are compared first: 3 known files and 2 found gives REMOVE. With equal counts, a
        // renamed file has no snapshot entry and gives ADD.
        if (_files.size() > files.size())
          fireEvent(new FileChangeEvent(_root, FileChangeEvent.Type.REMOVE));
        else if (_files.size() < files.size())
          fireEvent(new FileChangeEvent(_root, FileChangeEvent.Type.ADD));
        else {
          for (File file: files) {
            Long oldLastModified = _files.get(file.getAbsolutePath());
            long newLastModified = file.lastModified();
            if (oldLastModified == null) {
              fireEvent(new FileChangeEvent(_root, FileChangeEvent.Type.ADD));
              break;
            }
            else if (newLastModified != oldLastModified) {
              fireEvent(new FileChangeEvent(_root, FileChangeEvent.Type.MODIFY));
              break;
            }
          }
        }
        
        // The snapshot is replaced whether or not an event fired, so each change is reported once.
        _files.clear();
          
        for (File file: files)
          _files.put(file.getAbsolutePath(), file.lastModified());
      }            
      else {
        // Relies on reset having stored the root's entry.
        long oldLastModified = _files.get(_root.getAbsolutePath());
        long newLastModified = _root.lastModified();
        if (newLastModified != oldLastModified) {
          fireEvent(new FileChangeEvent(_root, FileChangeEvent.Type.MODIFY));
          _files.put(_root.getAbsolutePath(), newLastModified);
        }
      }
    }
  }
  
  private void fireEvent(FileChangeEvent event) {
    if (event == null)
      return;
    // Iterating a copy lets listeners add or remove listeners during dispatch, and a throwing
    // listener does not stop the others.
    for (FileChangeListener listener: getListeners()) {
      try {
        listener.fileChanged(event);
      }
      catch (Throwable t) {
        if (_handler != null)
          _handler.error(listener, "", t);
      }
    }
  }

  private List<FileChangeListener> getListeners() {
    synchronized (_listeners) {
      if (_cacheListeners == null)
        _cacheListeners = new ArrayList<FileChangeListener>(_listeners);
      return _cacheListeners;
    }
  }
  
  //
  // Classes
  //
  
  private class Scan implements Runnable {
    /**
     * Errors from scan go to the handler if one is set; otherwise they are dropped.
     */
    public void run() {
      try {
        scan();
      }
      catch (Throwable t) {
        if (_handler != null)
          _handler.error(this, "", t);
      }
    }
  }

}
