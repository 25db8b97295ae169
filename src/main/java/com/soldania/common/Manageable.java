package com.soldania.common;

import org.w3c.dom.Element;

/**
 * Lifecycle object set up from a DOM element by initialize and able to describe itself back as an
 * element.
 */
public interface Manageable extends ManageableMBean {
    /**
     * Initialize an instance of subclass that implements this interface.
     * 
     * @param descriptor the initialize meta descriptor.
     */
    public void initialize(Element descriptor);
    
    /**
     * Destroy this instance.
     */
    public void destroy();
    
    /**
     * Generate this object's meta descriptor.
     */
    public Element toDescriptor();
}
