/*
 * Holds named values in one map and guards every read and write by synchronizing on that map, so
 * the setters can return this and be chained. getAttribute turns a stored value into a String, and
 * it calls a stored Callable at read time so the value can be computed on each read. format fills
 * placeholders in text by passing it repeatedly through StringUtils.replaceProperties with the
 * current attributes.
 */
package com.soldania.common.util;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

public class AttributeContainer {
    protected Map<String, Object> _attributes   = new HashMap<String, Object>();
    
    public AttributeContainer() {
        // A null map is ignored by setAttributes, so this starts empty.
        this(null);
    }
    
    public AttributeContainer(Map<String, Object> prop) {
        setAttributes(prop);
    }
    
    public AttributeContainer setAttributes(Map<String, Object> props) {
        if(props != null) synchronized(_attributes) {
            _attributes.putAll(props);
        }
        
        return this;
    }

    public AttributeContainer setAttribute(String name, Object value) {
    	// A null name is ignored, and a null value removes the entry instead of storing null.
    	if(name != null) synchronized(_attributes) {
    		if(value == null) {
            	_attributes.remove(name);
    		}
    		else {
    		    _attributes.put(name, value);
    		}
    	}
    	
    	return this;
    }
      
	public String getAttribute(String name) {
		Object value = null; 
		synchronized(_attributes) {
			value = _attributes.get(name);
		}
		
		if(value == null) {
			return null;
		}
		
		// If call() throws, value still holds the Callable itself, so String.valueOf renders that
		// object rather than a result.
		if(value instanceof Callable) {
			try {
				value = ((Callable)value).call();
			}
			catch(Exception e) {};
		}
		
		return String.valueOf(value);
	}
    
    public AttributeContainer removeAttribute(String name) {
        synchronized(_attributes) {
        	_attributes.remove(name);
        }
        
        return this;
    }

    public AttributeContainer clearAttributes() {
        synchronized(_attributes) {
        	_attributes.clear();
        }

        return this;
    }   

    public String format(String text) {
        if(text == null) {
            return null;
        }
        
        // The lock is held across all passes so the attributes can't change between them; the loop
        // stops once no "${" is left, after 50 passes, or when the result is null.
        synchronized(_attributes) {
        	int i = 0;
        	String retval = text;        	
            do{
            	retval = StringUtils.replaceProperties(retval, _attributes);
            	i++;
            }while(retval != null && i < 50 && retval.contains("${"));
            
            return retval;
        }
    }    
    
    public String[] format(String[] texts) {
        if(texts == null) {
            return null;
        }
        
        String[] retval = new String[texts.length];
        for(int i = 0; i < texts.length; i ++) {
            retval[i] = format(texts[i]);
        }
        return retval;
    }
    
    public Map<String, Object> getAttributes() {
        synchronized(_attributes) {
            // Returns a snapshot copy, so later changes to the container don't show in it.
            return new HashMap<String, Object>(_attributes);
        }
    }
}
