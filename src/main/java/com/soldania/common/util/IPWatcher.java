/*
 * Polls the host's local addresses on a timer and notifies registered listeners when the list
 * changes. start schedules a repeating Worker through TimerManager and keeps the timer id so stop
 * can cancel it. The listener list is guarded by its own monitor. Each change to it drops the
 * cached copy, which getListeners rebuilds, so notification iterates a snapshot outside the lock.
 */
package com.soldania.common.util;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.EventListener;
import java.util.List;

public class IPWatcher {

	private final List<IPChangedListener> _listeners = new ArrayList<IPChangedListener>();
	
	private List<IPChangedListener> _cacheListeners = null;
	
	private long _taskId = -1;
	
	/**
	 * 开始监视，每隔<code>sec</code>秒进行一次IP变更检查。
	 * @param sec 检查间隔（秒）
	 */
	public void start(int sec) {
		_taskId = TimerManager.getDefault().registerAndScheduleTimer(new Worker(), sec * 1000, true);
	}
	
	/**
	 * 停止监视。
	 */
	public void stop() {
		TimerManager.getDefault().cancelTimer(_taskId);
		_taskId = -1;
	}
	
	/**
	 * 添加IP变更侦听器。
	 */
	public void addListener(IPChangedListener listener) {
		synchronized (_listeners) {
			_listeners.add(listener);
			_cacheListeners = null;
		}
	}
	
	/**
	 * 删除IP变更侦听器。
	 */
	public void removeListener(IPChangedListener listener) {
		synchronized (_listeners) {
			_listeners.remove(listener);
			_cacheListeners = null;
		}
	}
	
	/**
	 * 删除所有IP变更侦听器。
	 */
	public void removeAllListeners() {
		synchronized (_listeners) {
			_listeners.clear();
			_cacheListeners = null;
		}
	}
	
	/**
	 * 获得侦听器的快照
	 */
	private List<IPChangedListener> getListeners() {
		synchronized(_listeners) {
			if (_cacheListeners == null) {
				_cacheListeners = new ArrayList<IPChangedListener>(_listeners);
			}
			return _cacheListeners;
		}
	}
	
	/**
	 * 定时任务, 检查本机IP是否变更，变更时通知侦听器
	 */
	private class Worker implements Runnable {

		/**
		 * The baseline is taken when the Worker is built, that is when start runs, so earlier
		 * changes are never reported.
		 */
		private List<InetAddress> _addresses = NetworkUtils.getAvailableLocalAddresses();
		
		@Override
		public void run() {
			List<InetAddress> oldIPs = _addresses;
			List<InetAddress> newIPs = NetworkUtils.getAvailableLocalAddresses();
			if (!oldIPs.equals(newIPs)) {
				_addresses = newIPs;
				NetworkUtils.resetAddressCache();
				for(IPChangedListener listener : getListeners()) {
					// Any Throwable from one listener is swallowed, so the rest of the listeners
					// are still notified.
					try {
						listener.ipChanged(oldIPs, newIPs);
					}
					catch (Throwable t) {
						// ignore
					}
				}
			}
		}
		
	}
	
	/**
	 * 这个接口定义了IP变更的侦听器。
	 */
	public interface IPChangedListener extends EventListener {
		
		/**
		 * 该方法在有IP变化时调用。
		 */
		public void ipChanged(List<InetAddress> oldIPs, List<InetAddress> newIPs);
		
	}
	
}
