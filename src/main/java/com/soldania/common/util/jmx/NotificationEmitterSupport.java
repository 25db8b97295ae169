/*
 * Implements NotificationEmitter by passing listener management, notification info and sending to
 * one NotificationBroadcasterSupport, and adds a per-instance counter for numbering notifications.
 */
package com.soldania.common.util.jmx;

import java.util.concurrent.atomic.AtomicLong;

import javax.management.ListenerNotFoundException;
import javax.management.MBeanNotificationInfo;
import javax.management.Notification;
import javax.management.NotificationBroadcasterSupport;
import javax.management.NotificationEmitter;
import javax.management.NotificationFilter;
import javax.management.NotificationListener;

/**
 * 支持JMX事件通知广播的助手类
 * 
 */
public class NotificationEmitterSupport implements NotificationEmitter
{
	/**
	 * Starts at 0, so the first number handed out is 1; the atomic increment keeps numbers
	 * distinct across threads.
	 */
	private AtomicLong m_sequence = new AtomicLong(0);
	private NotificationBroadcasterSupport m_broadcaster = null;


	/**
	 * Constructor
	 */
	public NotificationEmitterSupport()
	{
		super();

		// Built with no arguments, so getNotificationInfo returns an empty array.
		m_broadcaster = new NotificationBroadcasterSupport();
	}


	public void addNotificationListener(NotificationListener listener, NotificationFilter filter, Object handback)
		throws IllegalArgumentException
	{
		m_broadcaster.addNotificationListener(listener, filter, handback);
	}


	public void removeNotificationListener(NotificationListener listener, NotificationFilter filter, Object handback)
		throws ListenerNotFoundException
	{
		m_broadcaster.removeNotificationListener(listener, filter, handback);
	}


	public void removeNotificationListener(NotificationListener listener) throws ListenerNotFoundException
	{
		m_broadcaster.removeNotificationListener(listener);
	}


	public MBeanNotificationInfo[] getNotificationInfo()
	{
		return m_broadcaster.getNotificationInfo();
	}


	public void sendNotification(Notification notification)
	{
		// The notification is passed on as given; its sequence number is not set here, and
		// getNextNotificationSequenceNumber supplies numbers separately.
		m_broadcaster.sendNotification(notification);
	}


	public long getNextNotificationSequenceNumber()
	{
		return m_sequence.incrementAndGet();
	}
}
