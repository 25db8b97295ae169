/*
 * writeProperties replaces a file with the given strings, writing one per line in UTF-8.
 * readProperties loads such a file as Java properties in UTF-8 to look up one key, so lines
 * written as key=value can be read back by key.
 */
package com.soldania.common.util;

import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

public class TempFile {

	public static void writeProperties(String file, String[] contents)throws IOException {
    	try (BufferedWriter out = new BufferedWriter(new FileWriter(file, StandardCharsets.UTF_8))) {
    		for (int i = 0; i < contents.length; i++) {
				out.write(contents[i], 0, contents[i].length());
				out.newLine();
			}
    		out.flush();
    	}
    }
    
    public static String readProperties(String file, String name)throws IOException {
        Properties prop = new Properties();
        try (FileInputStream in = new FileInputStream(file)) {
            // Read in the charset that writeProperties writes with.
            prop.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        }
        // Returns null when the key is absent.
        return prop.getProperty(name);
    }
	
}
