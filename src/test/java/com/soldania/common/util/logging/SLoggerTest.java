/*
 * Routes SLogger output through a WriterAppender on the log4j root logger and compares each
 * written line: parameters, throwables, formatters chosen by logger-name prefix, MDC contexts,
 * blank messages and location info at TRACE. The appender is removed in finally so that later
 * tests do not write into this StringWriter. The second test logs on one thread while another
 * thread adds and removes contexts.
 */
package com.soldania.common.util.logging;

import static org.junit.jupiter.api.Assertions.*;

import java.io.StringWriter;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.MDC;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.WriterAppender;
import org.junit.jupiter.api.Test;

class SLoggerTest {

	public static class UpperFormater extends DefaultLoggingFormater {
		@Override
		public String formatMessage(String message) {
			return message.toUpperCase();
		}
	}

	@Test
	void writesThroughLog4jWithFormattersAndContexts() {
		StringWriter out = new StringWriter();
		Logger root = Logger.getRootLogger();
		// %X{call} prints the MDC value under "call", which is empty when unset; that is why most
		// expected lines read "LEVEL |".
		WriterAppender appender = new WriterAppender(new PatternLayout("%p %X{call}|%m%n"), out);
		root.addAppender(appender);
		root.setLevel(Level.INFO);
		try {
			SLogger plain = SLogger.getLogger("PLAIN", SLoggerTest.class);
			plain.info("hello", "", "two");
			// DEBUG is below the root level INFO, so this call adds no line.
			plain.debug("hidden");
			plain.error("bad", new IllegalStateException("boom"));

			// SIP is registered twice. The upper-cased X under SIP.proxy shows that the formatter
			// given by class name is the one applied, while SIPX, which is not under "SIP.", keeps
			// the default.
			LoggingFormaterFactory.registerFormater("SIP", UpperFormater.class.getName());
			LoggingFormaterFactory.registerFormater("SIP", DefaultLoggingFormater.class);
			SLogger.getLogger("SIP.proxy", "test.sip").warn("x");
			SLogger.getLogger("SIPX", "test.sip").warn("x");

			SLogger.addContext("call", "c1");
			plain.info("in call");
			assertNull(MDC.get("call"), "contexts are in the MDC only during the call");
			SLogger.removeContext("call");
			// A blank message leaves only the level and the "#PLAIN#" prefix in the output.
			plain.info("  ");

			Logger.getLogger("test.located").setLevel(Level.TRACE);
			SLogger.getLogger("LOC", "test.located").trace("here");

			List<String> lines = out.toString().lines().toList();
			assertEquals("INFO |#PLAIN#: hello #, two", lines.get(0), "an empty first parameter keeps its separator");
			assertTrue(lines.get(1).startsWith("ERROR |#PLAIN#: bad@T: java.lang.IllegalStateException: boom\\n at "), lines.get(1).substring(0, 80));
			assertEquals("WARN |#SIP.proxy#: X", lines.get(2));
			assertEquals("WARN |#SIPX#: x", lines.get(3));
			assertEquals("INFO c1|#PLAIN#: in call", lines.get(4));
			assertEquals("INFO |#PLAIN#", lines.get(5));
			assertTrue(lines.get(6).matches("TRACE \\|.*SLoggerTest\\.java:\\d+\\) - #LOC#: here"), lines.get(6));
			assertEquals(7, lines.size());
		} finally {
			root.removeAppender(appender);
		}
	}

	@Test
	void contextsChangeWhileOthersLog() throws Exception {
		// Level OFF means the 20000 calls below write nothing to any appender.
		Logger.getLogger("test.busy").setLevel(Level.OFF);
		SLogger busy = SLogger.getLogger("BUSY", "test.busy");
		AtomicBoolean done = new AtomicBoolean();
		Thread writer = new Thread(() -> {
			for (int n = 0; !done.get(); n++) {
				SLogger.addContext("k" + n % 100, "v");
				SLogger.removeContext("k" + (n + 50) % 100);
			}
		});
		writer.start();
		try {
			for (int i = 0; i < 20000; i++) {
				busy.info("busy");
			}
		} finally {
			done.set(true);
			writer.join();
			// Clears every key the writer thread may have left, so other tests see an empty
			// context.
			for (int n = 0; n < 100; n++) {
				SLogger.removeContext("k" + n);
			}
		}
	}
}
