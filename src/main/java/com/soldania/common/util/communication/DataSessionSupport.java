/*
 * Base data session holding one data listener and one exception listener, which subclasses reach
 * through the notify methods; all of these are synchronized on the session. Setting either
 * listener first calls boot, an empty hook that subclasses override to start receiving, so
 * delivery can begin once a listener exists. notifyDataListeners returns null when no listener is
 * set. Closing asks the channel to remove this group's sessions.
 */
package com.soldania.common.util.communication;

import java.io.IOException;

public abstract class DataSessionSupport implements DataSession {
    private DataListener _dataListener;
    private ExceptionListener _exceptionListener;
    private final ChannelSupport _channel; 
    private final Group _group;
    
    protected DataSessionSupport(ChannelSupport channel, Group group) {
        _channel = channel;
        _group = group;
    }

    @Override
    public void close() {
        _channel.removeSessions(_group);
    }
    
    @Override
    public void multicast(Data msg, Object cookie) throws IOException {
        // The default multicast does not exclude local delivery and passes -1 as the duration.
        multicast(msg, cookie, false, -1);
    }

    @Override
    public synchronized void setDataListener(DataListener listener) {
        boot();
        _dataListener = listener;
    }

    @Override
    public synchronized void setExceptionListener(ExceptionListener listener) {
        boot();
        _exceptionListener = listener;
    }
    
    protected void boot() {
    }

    protected synchronized void notifyExceptionListeners(Throwable t) {
        if(_exceptionListener != null) {
            _exceptionListener.onException(t);
        }
    }
    
    protected synchronized Object notifyDataListeners(Data data) {
        if(_dataListener != null) {
            return _dataListener.onData(data);
        }
        return null;
    }
    
    @Override
    public Group getGroup() {
        return _group;
    }
}
