/*
 * Fans one data session's messages out to many listeners. One internal listener registered on the
 * session calls each entry of a copy-on-write list, so listeners may be added or removed during
 * dispatch. In conservative mode each listener gets its own copy and its exceptions are swallowed,
 * including a null payload failing the copy. Otherwise all listeners share the original, and an
 * exception stops the loop and propagates.
 */
package com.soldania.common.util.communication;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MultipleDataListeners {
    private final List<DataListener> _listeners;
    private final MyListener _listener = new MyListener();
    private final boolean _conservative;
    private final DataSession _session;
    
    public MultipleDataListeners(DataSession session, boolean conservative) {
        // The fan-out listener is registered here, so listeners added later receive each message
        // through it. It is registered last: a session that is already receiving may deliver at once.
        _session = session;
        _listeners = new CopyOnWriteArrayList<DataListener>();
        _conservative = conservative;
        session.setDataListener(_listener);
    }
    
    public void addDataListener(DataListener listener) {
        _listeners.add(listener);
    }
    
    public boolean removeDataListener(DataListener listener) {
        return _listeners.remove(listener);
    }
    
    private class MyListener implements DataListener {
        @Override
        public Object onData(Data data) {
            Object cookie = null;
            Object currentCookie = null;
            for(final DataListener listener : _listeners) {
                if(_conservative) {
                    try {
                        Data d = copyMessage(data);
                        currentCookie = listener.onData(d);
                    } catch(final Throwable t) {
                    }
                } else {
                    currentCookie = listener.onData(data);
                }
                // Uses last valid cookie.
                if(currentCookie != null) {
                    cookie = currentCookie;
                }
            }
            // If the listeners return A, null and B, this returns B; with no listeners, or only
            // null returns, it returns null.
            return cookie;
        }
        
        /**
         * Copies the payload into a new array, so a listener changing its bytes cannot affect
         * later listeners; the sender address is reused as is.
         */
        private Data copyMessage(Data data) {
            Data copy = _session.createData();
            byte[] payload = new byte[data.getPayload().length];
            System.arraycopy(data.getPayload(), 0, payload, 0, payload.length);
            copy.setPayload(payload);
            copy.setSenderAddress(data.getSenderAddress());
            return copy;
        }
    }
}
