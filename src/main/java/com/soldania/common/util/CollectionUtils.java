/*
 * Static helpers for collections, maps and Properties: shared empty constants, null-tolerant
 * emptiness checks, merging, joining, copying, key prefixing and printing. Each merge or copy
 * builds a new collection and leaves its inputs unchanged, except when both lists given to merge
 * are empty, where the shared immutable empty list is returned.
 */
package com.soldania.common.util;

import com.soldania.common.util.collection.EnumAdapter;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Properties;

public class CollectionUtils {
    //-- Constants
    public static final String[] EMPTY_ARRAY_STRING		= {};
    /**
     * These constants are shared by every caller; the list is unmodifiable, and the iterators have
     * no elements.
     */
    public static final List EMPTY_LIST					= Collections.unmodifiableList(new ArrayList(0));
    public static final Enumeration EMPTY_ENUMERATION	= new EnumAdapter(Collections.EMPTY_SET); 
    public static final Iterator EMPTY_ITERATOR			= Collections.EMPTY_LIST.iterator();
    public static final ListIterator EMPTY_LIST_ITERATOR= Collections.emptyList().listIterator();
    
    public static Iterator getSingletonIterator(Object obj) {
    	return Collections.singleton(obj).iterator();
    }
    
    public static boolean isEmpty(Collection collection) {
    	return collection == null || collection.isEmpty();
    }
    
    public static boolean isEmpty(Map map) {
    	return map == null || map.isEmpty();
    }    
    
    /**
     * Keeps l1 in order, including its own duplicates, then appends each element of l2 that the
     * result doesn't already contain by equals; for example [a, b] and [b, c] give [a, b, c]. The
     * contains check scans the list, so the cost grows with the product of the sizes.
     */
    public static <T> List<T> merge(List<T> l1, List<T> l2) {
    	if(Checker.isEmpty(l1) && Checker.isEmpty(l2)) {
    		return Collections.emptyList();
    	}
    	
    	if(Checker.isEmpty(l1)) {
    		return new ArrayList<T>(l2);
    	}
    	
    	if(Checker.isEmpty(l2)) {
    		return new ArrayList<T>(l1);
    	}
    	
    	List<T> retval = new ArrayList<T>(l1.size() + l2.size());
    	retval.addAll(l1);
    	for(T t: l2) {
    		if(!retval.contains(t)) {
    			retval.add(t);
    		}
    	}    	
    	
    	return retval;    	
    }
    
    /**
     * Maps are copied in argument order, so for a key present in several maps the last map's value
     * wins.
     */
    public static <K, V> Map<K, V> merge(Map<K, V>... maps) {
    	Map<K, V> retval = new HashMap<K, V>();
    	for(Map<K, V> map: maps) {
    		if(!Checker.isEmpty(map)){
    			retval.putAll(map);
    		}
    	}
    	
    	return retval;    	
    }
    
    /**
     * As with the map merge, later Properties override earlier ones for the same key.
     */
    public static Properties mergePorperties(Properties... props) {
    	Properties retval = new Properties();
    	for(Properties prop: props) {
    		if(!Checker.isEmpty(prop)) {
    			retval.putAll(prop);
    		}
    	}
    	return retval;
    }  

    /**
     * Join a list of strings with a delimiter. 
     * 
     * @param list The List to join
     * @param delim The delimiter - may be null. If null, the list elements
     *        will be concatenated without a delimiter
     * @return The String that contains the joined list
     */
    public static String join(List<String> list, String delim)
    {
        StringBuffer buff = new StringBuffer();
        boolean haveDelim = delim != null;
        // A null element adds no text but still gets its delimiter, so ["a", null, "b"] with ","
        // gives "a,,b".
        for(int i=0; i<list.size(); i++)
        {
            String s = list.get(i);
            if(s != null) {
                buff.append(s);
            }
            
            if(haveDelim && i+1 < list.size()) {
                buff.append(delim);                
            }
        }
        return buff.toString();
    }
    
    public static Map copyMap(Map source){
        if(source == null){
            return null;
        }
        
        Map result = new HashMap();
        result.putAll(source);
        return result;
    }
    
    /**
     * Each key becomes prefix + "." + key, so key "url" with prefix "db" gives "db.url"; keys are
     * turned into Strings, whatever K is.
     */
    public static <K,V> Map<K,V> prefix(Map<K,V> source, String prefix){
        if(source == null){
            return null;
        }
        
        Map<K,V> result = new HashMap<K,V>();
        for(K key : source.keySet()){
            result.put((K)(prefix + "." + key), source.get(key));
        }
        
        return result;
    }
    
    public static Properties toProperties(Map<String,String> map) {
    	Properties retval = new Properties();
    	if(!Checker.isEmpty(map)) {
    		retval.putAll(map);
    	}
    	return retval;
    }    
    
    public static void print(Properties props, PrintStream out)
    {
       // Prints one key=value line for each name returned by propertyNames.
       Enumeration e = props.propertyNames();
       while( e.hasMoreElements() )
       {
          String key = (String) e.nextElement();
          out.println(key+"="+props.get(key));
       }
    }       
}
