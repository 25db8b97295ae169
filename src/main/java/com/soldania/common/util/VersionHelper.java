/*
 * Keeps a flat map of module name to version text, stored as an XML file whose root element holds
 * one child per module, and also reads such pairs from JAR manifests. Writing merges the new
 * entries into any existing file by calling read first, then rewrites the whole document, so
 * entries that were not passed in survive. JAR lookups give null for archives that cannot be
 * opened or whose manifest lacks a module name, and the list variant skips those.
 */
package com.soldania.common.util;

import com.soldania.common.util.collection.DefaultKeyValue;
import com.soldania.common.util.collection.KeyValue;
import com.soldania.common.util.xml.XmlHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

import org.w3c.dom.Element;

public class VersionHelper {
    /**
     * Each child element of the root becomes one entry keyed by its tag name, so a later sibling
     * with the same tag overwrites an earlier one. Any failure, including a missing file, is
     * rethrown wrapped in a RuntimeException.
     */
    public static Map<String,String> read(String fileName) {
        try {
            Map<String,String> retval = new HashMap<String,String>();
            
            Element root = XmlHelper.parse(new FileInputStream(fileName));
            
            for (Element module : XmlHelper.getChildElements(root)) {
                retval.put(module.getNodeName(), XmlHelper.getElementContent(module, true, true));
            }
            
            return retval;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
    public static void write(String name, String version, String target) {
        Map<String,String> versions = new HashMap<String,String>(1);
        versions.put(name, version);
        write(versions, target);
    }
    /**
     * A passed key replaces the stored value, and keys not passed keep their old values. Element
     * order in the output follows HashMap iteration, not insertion order.
     */
    public static void write(Map<String,String> versions, String target) {
        Map<String,String> all = null;
        
        File f = new File(target);
        // A missing target is created empty and is not parsed, so the merge starts from an empty
        // map.
        if (f.exists()) all = read(f.getAbsolutePath());
        else {
            try {
                f.createNewFile();
            } catch (IOException e1) {
                throw new RuntimeException(e1);
            }
        }
        
        if (all == null) all = new HashMap<String,String>();
        for (String key : versions.keySet()) all.put(key, versions.get(key));
        
        // The root tag is fixed as "version"; read ignores the root's name and looks only at its
        // children.
        Element root = XmlHelper.createElement("version");
        for (String key : all.keySet()) {
            Element e = XmlHelper.createElement(key);
            e.setTextContent(all.get(key));
            
            root.appendChild(e);
        }
        
        try {
            XmlHelper.write(root, new FileOutputStream(f));
        } catch (FileNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    public static Map<String,String> getVersionInformationFromXML(String versionXML) {
        return read(versionXML);
    }
    
    /**
     * Results are keyed by each manifest's Module-Name, so two JARs with the same module name keep
     * only the later one's version.
     */
    public static Map<String,String> getVersionInformationsFromJAR(List<String> versionJARs) {
        Map<String,String> retval = new HashMap<String,String>();
        
        for (String versionJAR : versionJARs) {
            KeyValue<String,String> version = getVersionInformationFromJAR(versionJAR);
            if (version != null) retval.put(version.getKey(), version.getValue());
        }
        
        return retval;
    }
    
    /**
     * Reads Module-Name and Inner-Version from the manifest's main attributes, and the JarFile is
     * closed by try-with-resources on every path.
     */
    public static KeyValue<String,String> getVersionInformationFromJAR(String versionJAR) {
        try (JarFile f = new JarFile(versionJAR)) {
            
            Manifest manifest = f.getManifest();
            if (manifest == null) return null;
            Attributes main = manifest.getMainAttributes();
            
            String module = main.getValue("Module-Name");
            if (module == null) return null;
            String version = main.getValue("Inner-Version");
            
            // A missing Inner-Version is reported as the literal text "unknow" rather than null.
            return new DefaultKeyValue<String,String>(module, version == null ? "unknow" : version);
        } catch (IOException e) {
            return null;
        }
    }
}
