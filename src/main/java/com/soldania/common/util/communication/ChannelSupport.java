package com.soldania.common.util.communication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Opens sessions through the subclass and records them under their group.
 */
public abstract class ChannelSupport implements Channel {
    private final Map<Group, List<Object>> _sessions = new HashMap<Group, List<Object>>();

    @Override
    public DataSession openDataSession(Group group) {
        synchronized(_sessions) {
            boot();
            return record(group, createDataSession(group));
        }
    }

    @Override
    public ControlSession openControlSession(Group group) {
        synchronized(_sessions) {
            boot();
            return record(group, createControlSession(group));
        }
    }

    /**
     * Forgets the sessions of the group; with the last one gone, the channel is released.
     */
    public void removeSessions(Group group) {
        synchronized(_sessions) {
            _sessions.remove(group);
            if(_sessions.isEmpty()) {
                release();
            }
        }
    }

    private <T> T record(Group group, T session) {
        synchronized(_sessions) {
            List<Object> sessions = _sessions.get(group);
            if(sessions == null) {
                sessions = new ArrayList<Object>();
                _sessions.put(group, sessions);
            }
            sessions.add(session);
        }
        return session;
    }

    protected abstract DataSession createDataSession(Group group);

    protected abstract ControlSession createControlSession(Group group);

    /**
     * Called before each session is opened.
     */
    protected void boot() {
    }

    /**
     * Called when no session is left; undoes boot, and the next open boots again.
     */
    protected void release() {
    }
}
