package com.soldania.common;

import com.soldania.common.util.state.Stateful;

import javax.management.ObjectName;

/**
 * Management view of a stateful component: start, stop and its JMX ObjectName.
 */
public interface ManageableMBean extends Stateful {
    /**
     * start this instance.
     */
    void start();
    
    /**
     * Stop this instance.
     */
    void stop();
    
    /**
     * Return the ObjectName of this MBean.
     */
    ObjectName getObjectName();
}
