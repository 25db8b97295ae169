package com.soldania.common.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.tools.ToolProvider;

/**
 * Classes compiled at test time, so that only the loader given them holds them.
 */
public final class TestClasses {

	/** Compiles each "package.Name" as an empty public class (an interface under javax.servlet) into dir/out. */
	public static Path compile(Path dir, String out, String... names) throws Exception {
		Path src = Files.createDirectories(dir.resolve(out + "-src"));
		Path classes = Files.createDirectories(dir.resolve(out));
		List<String> args = new ArrayList<String>(List.of("-d", classes.toString()));
		for (String name : names) {
			int dot = name.lastIndexOf('.');
			String kind = name.startsWith("javax.servlet") ? "interface" : "class";
			Path file = Files.createDirectories(src.resolve(name.substring(0, dot).replace('.', '/'))).resolve(name.substring(dot + 1) + ".java");
			Files.writeString(file, "package " + name.substring(0, dot) + "; public " + kind + " " + name.substring(dot + 1) + " {}");
			args.add(file.toString());
		}
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, args.toArray(new String[0])));
		return classes;
	}
}
