/*
 * Spreads Runnables over several daemon Timers and keeps each registered task in a map, under
 * either a generated long id or a key the caller supplies. A task is registered first and then
 * scheduled on the timer picked from its id. cancel and update take the wrapper out of the map
 * before cancelling it, and a one-shot wrapper removes itself when it fires, so the id can be
 * registered again. A looping Cleaner purges cancelled tasks, and clearTimer stops every timer.
 */
package com.soldania.common.util;

import com.soldania.common.util.annotation.StringPart;
import com.soldania.common.util.logging.SLogger;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Spreads timer tasks over a number of Timer buckets.
 */
public class TimerManager {
	
	/**
	 * system property holding the number of timer buckets
	 */
	public static final String TIMER_BUCKET = "com.soldania.common.timerbucket";
	
	private static final SLogger log = SLogger.getLogger("KERNEL", TimerManager.class);
	
	/**
	 * The bucket count comes from the system property and is 30 when unset; a non-numeric value
	 * makes class initialization fail with NumberFormatException.
	 */
	private static TimerManager DEFAULT = new TimerManager(Integer.parseInt(System.getProperty(TIMER_BUCKET, "30")));

	public static TimerManager getDefault() {
		return DEFAULT;
	}
	
	/**
	 * One Timer per bucket, each created as a daemon so its thread does not keep the JVM running.
	 */
	private Timer[] m_timers = null;
	
	/**
	 * Starts at 1 and is incremented before use, so the first generated id is 2.
	 */
	private AtomicLong m_id = null;
	
	private int _bucket = 1;
	
	@StringPart
	private Map<Object, TimerTaskWrapper> m_tasks = null;

	public TimerManager(int bucket) {
		if (bucket < 1) {
			throw new IllegalArgumentException("bucket must >= 1");
		}
		_bucket = bucket;

		m_id = new AtomicLong(1);
		m_tasks = new ConcurrentHashMap<Object, TimerTaskWrapper>(_bucket * 5);
		m_timers = new Timer[bucket];
		for (int i = 0; i < bucket; i++) {
			m_timers[i] = new Timer(true);
		}
		
		// periodically purge cancelled tasks, interval in seconds
		int interval = Integer.parseInt(System.getProperty("com.soldania.common.timer_purge_interval", "300"));
		// E.g. the default 300 gives a looping Cleaner every 300000 ms, and zero or less starts no
		// Cleaner. It is registered through the generated-id path, so on a new manager it takes id
		// 2.
		if (interval > 0) {
			this.registerAndScheduleTimer(new Cleaner(), interval * 1000, true);
		}
	}
	
	/**
	 * 
	 * @param doRun
	 * @param duration
	 * @return
	 */
	public long registerAndScheduleTimer(Runnable doRun, long duration) {
		return this.registerAndScheduleTimer(doRun, duration, false);
	}

	/**
	 * 
	 * @param doRun
	 * @param duration
	 * @param loop
	 * @return
	 */
	public long registerAndScheduleTimer(Runnable doRun, long duration, boolean loop) {
		// A null doRun yields id -1, which scheduleTimer ignores, so -1 is returned and nothing is
		// scheduled.
		long id = this.registerTimer(doRun, duration, loop);
		this.scheduleTimer(id);

		return id;
	}

	/**
	 * 
	 * @param id
	 * @param doRun
	 * @param duration
	 * @param loop
	 * @return
	 */
	public boolean registerAndScheduleTimer(String id, Runnable doRun, long duration, boolean loop) {
		// A duplicate or null key schedules nothing and returns false, leaving any existing task
		// as it was.
		if (this.registerTimer(id, doRun, duration, loop)) {
			this.scheduleTimer(id);
			
			return true;
		}
		
		return false;
	}
	
	/**
	 * 
	 * @param doRun
	 * @param duration
	 * @return
	 */
	public long registerTimer(Runnable doRun, long duration) {
		return this.registerTimer(doRun, duration, false);
	}
	
	/**
	 * 
	 * @param doRun
	 * @param duration
	 * @param loop
	 * @return
	 */
	public long registerTimer(Runnable doRun, long duration, boolean loop) {

		if (doRun == null) {
			return -1;
		}

		// The long is boxed to a Long map key, and the long overloads of schedule, cancel and
		// update look it up the same way.
		long id = m_id.incrementAndGet();
		this.registerTimer(id, doRun, duration, loop);

		return id;
	}
	
	/**
	 * 
	 * @param id
	 * @param doRun
	 * @param duration
	 * @param loop
	 * @return
	 */
	public boolean registerTimer(Object id, Runnable doRun, long duration, boolean loop) {

		if ((doRun == null) || (id == null)) {
			return false;
		}

		// An id already present is refused, so registering again never replaces a task.
		if (m_tasks.containsKey(id)) {
			if (log.isTraceEnabled()) {
				log.trace("already register timer:" + doRun + "-" + duration + "-" + loop + "-id: " + id);
			}
			
			return false;
		}
		
		m_tasks.put(id, new TimerTaskWrapper(doRun, duration, loop));

		if (log.isTraceEnabled()) {
			log.trace("register timer:" + doRun + "-" + duration + "-" + loop + "-id: " + id);
		}
		
		return true;
	}
	
	/**
	 * 
	 * @param id
	 */
	public void scheduleTimer(long id) {
		if (id == -1) {
			return;
		}

		TimerTaskWrapper wrapper = m_tasks.get(id);
		if (wrapper == null) {
			if (log.isTraceEnabled()) {
				log.trace("cannot found task: " + id);
			}
			return;
		}
		
		if (log.isTraceEnabled()) {
			log.trace("schedule timer:" + wrapper);
		}
		
		try {	
			// The bucket is the id modulo the bucket count, e.g. id 32 with 30 buckets goes to
			// timer 2. A looping task waits duration ms before its first run and between runs,
			// each delay measured from when the previous run started.
			int seq = (int) (id % _bucket);
			
			if (wrapper.isLoop()) {
				m_timers[seq].schedule(wrapper, wrapper.getDuration(), wrapper.getDuration());
			} else {
				m_timers[seq].schedule(wrapper, wrapper.getDuration());
			}
		} catch (Exception e) {
			if (log.isTraceEnabled()) {
				log.trace("schedule " + wrapper + " is failed. " + e);
			}
		}
	}
	
	/**
	 * 
	 * @param id
	 */
	public void scheduleTimer(Object id) {
		if (id == null) {
			return;
		}

		TimerTaskWrapper wrapper = m_tasks.get(id);
		if (wrapper == null) {
			if (log.isTraceEnabled()) {
				log.trace("cannot found task: " + id);
			}
			return;
		}
		
		if (log.isTraceEnabled()) {
			log.trace("schedule timer:" + wrapper);
		}
		
		try {	
			// Caller keys pick their timer by the absolute hash code modulo the bucket count.
			int seq = Math.abs(id.hashCode()) % _bucket;
			
			if (wrapper.isLoop()) {
				m_timers[seq].schedule(wrapper, wrapper.getDuration(), wrapper.getDuration());
			} else {
				m_timers[seq].schedule(wrapper, wrapper.getDuration());
			}
		} catch (Exception e) {
			if (log.isTraceEnabled()) {
				log.trace("schedule " + wrapper + " is failed. " + e);
			}
		}
	}
	
	/**
	 * 
	 * @param id
	 */
	public void cancelTimer(long id) {
		if (id == -1) {
			return;
		}

		// Removed from the map first, so the same id can be registered again straight after.
		TimerTaskWrapper wrapper = m_tasks.remove(id);
		if (wrapper == null) {
			if (log.isTraceEnabled()) {
				log.trace("cannot found task: " + id);
			}
			return;
		}

		if (log.isTraceEnabled()) {
			log.trace("cancel timer:" + wrapper);
		}
		
		try {
			// Cancelling also clears the Runnable inside the wrapper; any throwable from it is
			// ignored.
			wrapper.cancel();
		} catch (Throwable t) {
			
		}
		
		wrapper = null;
	} 
	
	/**
	 * 
	 * @param id
	 */
	public void cancelTimer(Object id) {
		if (id == null) {
			return;
		}

		TimerTaskWrapper wrapper = m_tasks.remove(id);
		if (wrapper == null) {
			if (log.isTraceEnabled()) {
				log.trace("cannot found task: " + id);
			}
			return;
		}
		
		if (log.isTraceEnabled()) {
			log.trace("cancel timer:" + wrapper);
		}
		
		try {
			wrapper.cancel();
		} catch (Throwable t) {
			
		}
		
		wrapper = null;
	}
	
	/**
	 * 
	 * @param id
	 * @param duration
	 */
	public void updateTimer(long id, long duration) {
		if (id == -1) {
			return;
		}

		TimerTaskWrapper wrapper = m_tasks.remove(id);
		if (wrapper == null) {
			if (log.isTraceEnabled()) {
				log.trace("cannot found task: " + id);
			}
			return;
		}
		
		if (log.isTraceEnabled()) {
			log.trace("update timer:" + wrapper + "-" + duration);
		}

		// The Runnable is read before cancel, because cancel sets it to null.
		Runnable run = wrapper.getDoRun();
		wrapper.cancel();
		
		// The replacement is always one-shot, so a looping task becomes a single run after
		// duration ms.
		wrapper = new TimerTaskWrapper(run, duration, false);
		m_tasks.put(id, wrapper);
		
		try {	
			int seq = (int) (id % _bucket);
			
			// The bucket rule matches scheduleTimer(long), so the task stays on the timer its id
			// maps to.
			m_timers[seq].schedule(wrapper, duration);
		} catch (Exception e) {
			if (log.isTraceEnabled()) {
				log.trace("schedule " + wrapper + " is failed. " + e);
			}
		}
	}
	
	/**
	 * 
	 * @param id
	 * @param duration
	 */
	public void updateTimer(Object id, long duration) {
		if (id == null) {
			return;
		}

		TimerTaskWrapper wrapper = m_tasks.remove(id);
		if (wrapper == null) {
			if (log.isTraceEnabled()) {
				log.trace("cannot found task: " + id);
			}
			return;
		}
		
		if (log.isTraceEnabled()) {
			log.trace("update timer:" + wrapper + "-" + duration);
		}

		Runnable run = wrapper.getDoRun();
		wrapper.cancel();
		
		wrapper = new TimerTaskWrapper(run, duration, false);
		m_tasks.put(id, wrapper);
		
		try {	
			int seq = Math.abs(id.hashCode()) % _bucket;
			m_timers[seq].schedule(wrapper, duration);
		} catch (Exception e) {
			if (log.isTraceEnabled()) {
				log.trace("schedule " + wrapper + " is failed. " + e);
			}
		}
	}
	
	public void clearTimer() {
		if (m_timers != null) {
			for (int i = 0; i < _bucket; i++) {
				if (m_timers[i] != null) {
					// A cancelled Timer ends its thread and rejects later schedules, so tasks
					// scheduled after this call are only traced as failed and never run.
					m_timers[i].cancel();
				}
			}
		}
		
		synchronized (m_tasks) {
			m_tasks.clear();
		}

		// Reset so generated ids restart at 2.
		m_id.set(1);
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return CodeUtils.toStringByAnnotation(this);
	}

	/**
	 * purges cancelled tasks from all timers
	 */
	class Cleaner implements Runnable {
		/* (non-Javadoc)
		 * @see java.lang.Runnable#run()
		 */
		public void run() {
			// Timer.purge removes cancelled tasks, which otherwise stay queued until their due
			// time; a throwable from one timer does not stop the others.
			if (m_timers != null) {
				for (Timer timer : m_timers) {
					try {
						timer.purge();
					} catch (Throwable t) {
						
					}
				}
			}
		}
	}
	
	class TimerTaskWrapper extends TimerTask {
		
		@StringPart
		private Runnable m_doRun = null;
		
		@StringPart
		private long m_duration = -1;
		
		@StringPart
		private boolean m_loop = false;
		
		public TimerTaskWrapper(Runnable doRun, long duration,
				boolean loop) {
			m_doRun = doRun;
			m_duration = duration;
			m_loop = loop;
		}

		/**
		 * @return the m_duration
		 */
		public long getDuration() {
			return m_duration;
		}

		/**
		 * @return the m_loop
		 */
		public boolean isLoop() {
			return m_loop;
		}
		
		/**
		 * @return the m_doRun
		 */
		public Runnable getDoRun() {
			return m_doRun;
		}

		/* (non-Javadoc)
		 * @see java.util.TimerTask#run()
		 */
		@Override
		public void run() {
			// A task that runs once leaves the map first, so its id can be registered again, also
			// from the task itself.
			if (!m_loop) {
				// Removes the entry whose value is this wrapper, whatever key it was stored under.
				m_tasks.values().remove(this);
			}
			// The Runnable is null after cancel, so a cancelled wrapper that still fires does
			// nothing.
			if (m_doRun != null) {
				try {
					m_doRun.run();
				} catch (Throwable t) {
					if (log.isTraceEnabled()) {
						log.trace("", t);
					}
				} 
			}
		}

		/* (non-Javadoc)
		 * @see java.util.TimerTask#cancel()
		 */
		@Override
		public boolean cancel() {
			m_doRun = null;
			
			return super.cancel();
		}

		/* (non-Javadoc)
		 * @see java.lang.Object#toString()
		 */
		@Override
		public String toString() {
			return CodeUtils.toStringByAnnotation(this);   
		}
	}
}
