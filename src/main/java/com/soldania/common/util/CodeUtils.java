/*
 * Reflection helpers that read the annotated members of an object. toStringByAnnotation renders
 * the StringPart fields of the object's class and each superclass as Name[a=1, b=2], and
 * dumpByAnnotation turns members whose Label marks them as summary parts into key/value pairs.
 * Both force each member accessible for the read and restore the earlier flag in a finally block.
 * printStackTrace flattens a throwable's trace onto one line.
 */
package com.soldania.common.util;

import com.soldania.common.util.annotation.Label;
import com.soldania.common.util.annotation.StringPart;
import com.soldania.common.util.collection.DefaultKeyValue;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Field;
import java.lang.reflect.Member;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The utility class for coding with annotations of
 * com.soldania.common.util.annotation.
 */
public class CodeUtils {
    public static String printStackTrace(Throwable t) {
        if(t == null) {
            return "";
        }
        
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        t.printStackTrace(pw);  
        String trace = sw.toString();
        // Line breaks become the literal text \r and \n and tabs become spaces, so the whole trace
        // fits on one log line; a null throwable gives "".
        trace = trace.replace("\r", "\\r").replace("\n", "\\n").replace("\t", " ");
        
        return trace;
    }
    
    /**
     * Get simple string description of any object based on
     * <code>StringPart</code> annotation.
     * 
     * @param o any object.
     * @return simple string description.
     */
    public static String toStringByAnnotation(Object o)
    {
        // o must not be null, since its class supplies the default name.
        return toStringByAnnotation(o, o.getClass().getSimpleName());
    
    }

    /**
     * Get simple string description of any object
     * based on <code>StringPart</code> annotation.
     * 
     * @param o any object.
     * @param name object's name.
     * @return simple string description.
     */
    public static String toStringByAnnotation(Object o, String name)
    {
        StringBuffer printString = new StringBuffer();
        
        if (name != null) {
            printString.append(name).append("[");
        }
        else {
            printString.append("[");
        }

        Class c = o.getClass();
        // open marks where field text starts, so a ", " separator is added only once some part has
        // already been written; for example, fields x=1 in class A and y=2 in its superclass give
        // "A[x=1, y=2]".
        final int open = printString.length();
        printString.append(getStringPartFieldValue(o, c));

        Class superClass = c.getSuperclass();
        // Walks up to and including Object, collecting each class's own declared StringPart
        // fields.
        while (superClass != null) {
            String part = getStringPartFieldValue(o, superClass);
            if (part.length() > 0 && printString.length() > open) {
                printString.append(", ");
            }
            printString.append(part);
            superClass = superClass.getSuperclass();
        }

        printString.append("]");

        return printString.toString();
    }
    
    /**
     * Return the string parts in <code>StringPart</code> from the given class.
     * 
     */
    private static String getStringPartFieldValue(Object o, Class c)
    {
        StringBuffer retval = new StringBuffer();
        Field[] fields = c.getDeclaredFields();

        for (Field f: fields) {
            if (f.isAnnotationPresent(StringPart.class)) {
                boolean accessible = f.isAccessible();
                try {
                    f.setAccessible(true);
                    Object val = f.get(o);
                    StringPart annotation = f.getAnnotation(StringPart.class);
                    // An empty annotation name falls back to the field's own name.
                    if (annotation.name() == null || annotation.name().length() == 0) {
                        retval.append(f.getName());
                    }
                    else {
                        retval.append(annotation.name());
                    }
                    // Each entry ends in ", ", and the final trailing separator is cut off after
                    // the loop.
                    retval.append("=").append(val).append(", ");
                }
                catch (Exception e) {
                    // A field that can't be read is reported on standard error and left out of the
                    // output.
                    e.printStackTrace();
                }
                finally {
                	f.setAccessible(accessible); 
                }
            }
        }

        if (retval.length() > 2) {
            return retval.substring(0, retval.length() - 2).toString();
        }
        else {
            return retval.toString();
        }
    }
    
    public static List<Map.Entry<String, String>> dumpByAnnotation(Object o) {
    	// The filter keeps only members whose Label type equals Label.SUMMARYPART.
    	List<Member> members = ClassUtils.getMemberWithAnnotation(
    			Label.class, o, new Filter<Member>() {
					@Override
					public boolean filter(Member m) {
						if(m instanceof AccessibleObject) {
							Label label = ((AccessibleObject)m).getAnnotation(Label.class);
							if(label != null && Label.SUMMARYPART.equals(label.type())) {
								return true;
							}
						}
						
						return false;
					}    		
    			});
    	
    	List<Map.Entry<String, String>> retval = new ArrayList<Map.Entry<String, String>>(members.size());
    	for(Member m: members) {
        	AccessibleObject accessibleObject = (AccessibleObject)m;
			boolean accessible = accessibleObject.isAccessible();
    		try {
    			accessibleObject.setAccessible(true);
    			
				Object val = null;
    			if(accessibleObject instanceof Field) {
    				val = ((Field)m).get(o);
    			}
    			else if(accessibleObject instanceof Method) {
    				val = ((Method)m).invoke(
    						(m.getModifiers() == Modifier.STATIC ? 
    								m.getDeclaringClass() : o));
    			}
    			
    			String key = null;
				Label label = ((AccessibleObject)m).getAnnotation(Label.class);
				// Without a label text, the key comes from ClassUtils.getAttributeName applied to
				// the member's name.
				if(label == null || label.text() == null || label.text().length() == 0) {
					key = ClassUtils.getAttributeName(m.getName());
				}
				else {
					key = label.text();
				}
    			
    			retval.add(new DefaultKeyValue(key, StringUtils.toString(val)));
    		}
    		catch(Exception e) {}
    		finally {
    	        accessibleObject.setAccessible(accessible);    			
    		}
    	}
    	
    	return retval;
    }
}
