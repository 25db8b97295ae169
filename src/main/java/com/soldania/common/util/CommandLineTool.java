/*
 * Parses command-line arguments into an ordered map. Options in -name=value and --name=value form
 * become entries, -D options set JVM system properties instead, and -XX:file=path loads a
 * properties file into the map. Bare words are joined with ";" under ARGUMENT_CONTENT; for example
 * ["a", "-x=1", "b"] gives {x=1, 'ARGUMENT_CONTENT=a;b}.
 */
package com.soldania.common.util;

import java.io.FileInputStream;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

public class CommandLineTool {
    public static final String ARGUMENT_CONTENT = "'ARGUMENT_CONTENT";
    
    public static Map<String, String> parseArguments(String[] args) 
    throws IllegalArgumentException {
        
        // A LinkedHashMap keeps the first-seen order of keys; a repeated key keeps its first
        // position but takes the last value.
        Map<String, String> retval = new LinkedHashMap<String, String>(args.length);
        String content = null;
                    
        for(String arg: args) {
            // The more specific prefixes are tested before the bare "-" branch, or "-Dk=v" and
            // "--k=v" would be read as plain options; any argument starting with "-D" goes to the
            // system properties.
            if(arg.startsWith("-D")) {
                String[] keyValue = parseKeyValueArgument(arg, "-D");
                System.setProperty(keyValue[0], keyValue[1]);
            }
            else if(arg.startsWith("-XX:")) {
                String[] keyValue = parseKeyValueArgument(arg, "-XX:");
                // Only the "file" key is acted on, and other -XX: options are dropped silently.
                if(keyValue[0].equals("file")) {
                    Properties prop = new Properties();
                    try(FileInputStream in = new FileInputStream(keyValue[1])) {
                    	prop.load(in);
                    }catch(Exception e) {
                        // A missing or unreadable file becomes an IllegalArgumentException naming
                        // the path.
                        throw new IllegalArgumentException("Cannot load properties from " + keyValue[1]);           	
                    }
                    Enumeration e = prop.propertyNames();
                    while(e.hasMoreElements()) {
                        String name = String.valueOf(e.nextElement());
                        String value = prop.getProperty(name);
                        retval.put(name, value);
                    }                                      
                }
            }
            else if(arg.startsWith("--")) {
                String[] keyValue = parseKeyValueArgument(arg, "--");
                retval.put(keyValue[0], keyValue[1]);
            }        
            else if(arg.startsWith("-")) {
                String[] keyValue = parseKeyValueArgument(arg, "-");
                retval.put(keyValue[0], keyValue[1]);
            }
            else if(content == null) {
            	content = arg;
            }
            else {
                content += ";" + arg;
            }
        } 
                
        if(content != null && content.length() > 0) {
        	retval.put(ARGUMENT_CONTENT, content);
        }
        
        return retval;
    }
    
    /**
     * Splits after the prefix at the first '=', so "--port=80" gives ["port", "80"] and "-a=b=c"
     * gives ["a", "b=c"]. With no '=', the value is empty, as in "-v" giving ["v", ""]; an empty
     * name, as in "-" or "-=1", throws IllegalArgumentException.
     */
    private static String[] parseKeyValueArgument(String input, String prefix)
    throws IllegalArgumentException {
        String argument = input.substring(prefix.length());
        if(argument == null || argument.length() == 0) {
            throw new IllegalArgumentException(argument);
        }
        
        int index = argument.indexOf("=");
        if(index == 0) {
            throw new IllegalArgumentException(argument);
        }
        
        if(index < 0) {
            return new String[]{argument, ""};
        }
        
        String key = argument.substring(0, index);
        String value = argument.substring(index + 1);
        return new String[]{key, value};
    }
}
