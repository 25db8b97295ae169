package com.soldania.common.util;

import java.lang.annotation.Annotation;
import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Member;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class ClassUtils {
    /**
     * The fields and methods of the object's class and its superclasses that carry the
     * annotation and pass the filter.
     */
    public static List<Member> getMemberWithAnnotation(Class<? extends Annotation> annotation, Object o, Filter<Member> filter) {
        List<Member> retval = new ArrayList<Member>();
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            List<AccessibleObject> members = new ArrayList<AccessibleObject>();
            members.addAll(List.of(c.getDeclaredFields()));
            for (Method m : c.getDeclaredMethods()) {
                // The compiler's bridge methods carry the annotation too, but are not members of their own.
                if (!m.isBridge()) {
                    members.add(m);
                }
            }
            for (AccessibleObject m : members) {
                if (m.isAnnotationPresent(annotation) && filter.filter((Member)m)) {
                    retval.add((Member)m);
                }
            }
        }
        return retval;
    }

    /**
     * "getSize" gives "Size"; a name without a get, is or set prefix stays unchanged.
     */
    public static String getAttributeName(String name) {
        for (String prefix : new String[] {"get", "is", "set"}) {
            if (name.startsWith(prefix) && name.length() > prefix.length() && Character.isUpperCase(name.charAt(prefix.length()))) {
                return name.substring(prefix.length());
            }
        }
        return name;
    }
}
