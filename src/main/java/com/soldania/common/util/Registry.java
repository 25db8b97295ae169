package com.soldania.common.util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.naming.CompositeName;
import javax.naming.InvalidNameException;
import javax.naming.Name;
import javax.naming.NamingException;
import javax.naming.Reference;

/**
 * A simple implementation that binds objects to the local registry.
 */
@SuppressWarnings("unchecked")
public class Registry implements Serializable {

	/**
	 * Names are split on "/" into components. Each component maps to a RegistryEntry, and
	 * multi-component names walk nested Registry entries. The maps are plain HashMaps without
	 * synchronization, so shared use across threads needs external locking.
	 */
	private static final long serialVersionUID = 2816666438241903918L;
	
	protected Map<String, Object> env;
	protected Map<String, RegistryEntry> bindings;
	protected String name;
    
	/**
     * Construct with no bindings.
     *
     * @param env 	A Map with name/class pairs.
     * @param name 	Name of this context
     */
    public Registry(Map<String, Object> env, String name) {
        // env is copied, so later changes to the caller's map are not seen. Child registries
        // receive their own copy and this registry's name.
        this.env = new HashMap<String, Object>();
        bindings = new HashMap<String, RegistryEntry>();
        this.name = name;
        if (env != null) {
        	this.env.putAll(env);
        }
    }
    
    /**
     * Construct a Registry with an initial set of name/object pairs.
     *
     * @param env 	A Map with name/value pairs.
     * @param name 	Name of this context
     * @param bindings 	The object bindings.
     */
    public Registry(Map<String, Object> env, String name, Map<String, RegistryEntry> bindings) {
        this(env, name);
        // The given map is used as-is, not copied, so the caller's changes show up here.
        this.bindings = bindings;
    }

    /**
     * Lookup an object.
     */
    public Object lookup(String name)
    {
        return lookup(parse(name));
    }

    /**
     * Bind an object to the registry.  Nothing is done if the name is 
     * already bound.  Use rebind() to overwrite an existing binding.
     * 
     * @param   name    String name.
     */
    public void bind(String name, Object obj)
    {
    	bind(parse(name), obj, false);
    }
    
    /**
     * Re-bind an object, overwriting the object currently bound to name.
     * A new registry is created if none exists.
     * 
     * @param   name    String name.
     * @param   obj     The object.
     */
    
    public void rebind(String name, Object obj)
    {
    	bind(parse(name), obj, true);
    }

    /**
     * Unbind an object from a registry. 
     * 
     * @param   name    String name.
     */
    public void unbind(String name)
    {
    	unbind(parse(name));
    }

    /**
     * Rename an object.
     * 
     * @param   oldName    String name.
     */
    public void rename(String oldName, String newName)
    {
        // Binds before unbinding. Nothing is done when newName is already bound, as with bind,
        // or cannot be bound, so no object is lost.
        Object value = lookup(oldName);
        if (lookup(newName) != null) return;
        bind(newName, value);
        if (lookup(newName) == value) unbind(oldName);
    }


    /**
     * List the objects within a registry.
     * 
     * @param   name    String name.
     * @return  A list of String.
     */
    public List<String> list(String name)
    {
        return list(parse(name));
    }

    /**
     * List the objects within a registry.
     * 
     * @param   name    String name.
     * @return  A list of Object.
     */
    public List<Object> listBindings(String name)
    {
        return listBindings(parse(name));
    }

    protected void bind(Name name, Object obj, boolean rebind)
    {
        // Leading empty components are dropped, so "/a/b" equals "a/b". An empty name throws
        // IllegalArgumentException.
        name = trim(name);
        RegistryEntry entry = bindings.get(name.get(0));
        if (name.size() == 1) 
        {
            // Plain bind never overwrites an existing entry.
            if (!rebind && entry != null) return;
            // A null object binds an empty sub-registry.
            Object toBind = (obj == null) ? new Registry(env, this.name) : obj;
			if (toBind instanceof Registry) {
				entry = new RegistryEntry(name.get(0), toBind, RegistryEntry.REGISTRY);
			}
			else if (toBind instanceof Reference) {
                entry = new RegistryEntry(name.get(0), toBind, RegistryEntry.REFERENCE);
            }
            else {
                entry = new RegistryEntry(name.get(0), toBind, RegistryEntry.ENTRY);
            }
            bindings.put(name.get(0), entry);
        }
        else
        {
            if (entry == null)
            {
                // Intermediate registries are created on demand. Binding "a/b/c" creates "a" and
                // "b".
                entry = new RegistryEntry(name.get(0), new Registry(env, this.name), RegistryEntry.REGISTRY);
                bindings.put(name.get(0), entry);
            }
            // If an intermediate component is a plain entry, nothing is bound and no error is
            // raised.
            if (entry.type == RegistryEntry.REGISTRY) {
                ((Registry) entry.value).bind(name.getSuffix(1), obj, rebind);
            }
        }
    }

    protected Object lookup(Name name)
    {
        name = trim(name);
        RegistryEntry entry = bindings.get(name.get(0));
        if (entry != null) 
        {
            if (name.size() == 1) 
            {
                // A resolved reference is cached by turning the entry into ENTRY. A null result
                // leaves the reference to retry on the next lookup.
                if (entry.type == RegistryEntry.REFERENCE) 
                {
                    Object obj = getObjectInstance(entry.value, name, this, env);
                    if (obj != null) {
                        entry.value = obj;
                        entry.type = RegistryEntry.ENTRY;
                    }
                    return obj;
                }
                else {
                    return entry.value;
                }
            }
            else
            {
                if (entry.type == RegistryEntry.REGISTRY) {
                    return ((Registry) entry.value).lookup(name.getSuffix(1));
                }                
            }
        }
        // Missing names, and paths through non-registry entries, give null rather than an
        // exception.
        return null;
    }

    protected void unbind(Name name)
    {
        name = trim(name);
        RegistryEntry entry = bindings.get(name.get(0));
        if (entry != null) 
        {
            if (name.size() == 1) 
            {
                // Removing a registry entry drops its whole subtree.
                bindings.remove(name.get(0));
            }
            else
            {
                if (entry.type == RegistryEntry.REGISTRY) {
                    ((Registry) entry.value).unbind(name.getSuffix(1));
                }                
            }
        }
    }

    protected List<String> list(Name name)
    {
        while (!name.isEmpty() && name.get(0).length() == 0) name = name.getSuffix(1);
        if (name.isEmpty())
        {
            return new ArrayList<String>(bindings.keySet());
        }
        RegistryEntry entry = bindings.get(name.get(0));
        if (entry != null && entry.type == RegistryEntry.REGISTRY) 
        {
            return ((Registry) entry.value).list(name.getSuffix(1));
        }
        // Immutable empty list when the path is missing or not a registry.
        return Collections.emptyList();
    }

    protected List<Object> listBindings(Name name)
    {
        while (!name.isEmpty() && name.get(0).length() == 0) name = name.getSuffix(1);
        if (name.isEmpty())
        {
            List<Object> retval = new ArrayList<Object>(bindings.size());
            for (RegistryEntry entry : bindings.values())
            {
                // Nested registries are left out. References are resolved each time and not cached
                // here, unlike in lookup.
                if (entry.type == RegistryEntry.ENTRY) {
                    retval.add(entry.value);
                }
                else if (entry.type == RegistryEntry.REFERENCE) {
                    retval.add(getObjectInstance(entry.value, name, this, env));
                }
            }
            return retval;
        }
        RegistryEntry entry = bindings.get(name.get(0));
        if (entry == null) {
            return Collections.emptyList();
        }
        else
        {
            if (entry.type == RegistryEntry.ENTRY) {
                List<Object> retval = new ArrayList<Object>(1);
                retval.add(entry.value);
                return retval;
            }
            else if (entry.type == RegistryEntry.REFERENCE) {
                List<Object> retval = new ArrayList<Object>(1);
                retval.add(getObjectInstance(entry.value, name, this, env));
                return retval;
            }
            else if (entry.type == RegistryEntry.REGISTRY) {
                return ((Registry) entry.value).listBindings(name.getSuffix(1));
            }
            else {
                return Collections.emptyList();
            }
        }
    }

    /**
     * Resolution hook for subclasses. Here every reference resolves to null.
     */
    protected Object getObjectInstance(Object ref, Name name, Registry registry, 
            Map<String, Object> env)
    {
        return null;
    }


    private static Name parse(String name)
    {
        try
        {
            // CompositeName splits on "/" and honours its quoting and escape rules. Parse errors
            // become unchecked IllegalArgumentException.
            return new CompositeName(name);
        }
        catch (InvalidNameException e)
        {
            throw new IllegalArgumentException(e);
        }
    }

    private static Name trim(Name name)
    {
        while (!name.isEmpty() && name.get(0).length() == 0) name = name.getSuffix(1);
        if (name.isEmpty())
        {
            throw new IllegalArgumentException("Empty name: " + name);
        }
        return name;
    }
    
    public static void main(String[] args) throws NamingException
    {
        Registry r = new Registry(null, null);
        r.bind("a/b/c", "abc");
        System.out.println(r.lookup("a/b/c"));
        r.rebind("a/b/d/e", "abd");
        System.out.println(r.lookup("a/b/d/e"));
        System.out.println(r.listBindings("a/b"));
    }

}
