/*
 * Records build results by appending one comma-separated line per call to a file at a fixed
 * absolute path. sendSuccess and sendFailure differ only in the failed flag they pass through
 * invokeMethod to saveToFile, which creates the file when it is absent. I/O errors are printed and
 * swallowed, so callers never see a failure. main writes two sample lines.
 */
package com.soldania.common.util;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class SkypeBuildReporter {

	private static final String FILE_NAME = "/home/admin/cruisecontrol/cruisecontrol-bin-2.8.3/scripts/test.txt";
	
	/**
	 * 
	 * @param buildNumber
	 * @param platform
	 */
	public static void sendSuccess(String buildNumber, String platform) {
		invokeMethod(false, buildNumber, platform);
	}
	
	/**
	 * 
	 * @param buildNumber
	 * @param platform
	 */
	public static void sendFailure(String buildNumber, String platform) {
		invokeMethod(true, buildNumber, platform);
	}
	
	/**
	 * 
	 * @param failed
	 * @param buildNumber
	 * @param platform
	 */
	private static void invokeMethod(boolean failed, String buildNumber, String platform) {
		saveToFile(failed, buildNumber, platform);
	}
	
	/**
	 * append build result to file.
	 * format: [failure|success],[buildNumber],[platform]
	 * @param failed
	 * @param buildNumber
	 * @param platform
	 */
	private static void saveToFile(boolean failed, String buildNumber, String platform) {
		try {
			File file = new File(FILE_NAME);
			if (!file.exists()) {
				file.createNewFile();
			}
	
			// Opened in append mode, so earlier lines stay; e.g. sendFailure("12", "win32") adds
			// failure,12,win32 followed by CR LF.
			BufferedWriter writer = new BufferedWriter(new FileWriter(file, true));
			StringBuilder sb = new StringBuilder((failed ? "failure" : "success"))
					.append(",").append(buildNumber).append(",").append(platform).append("\r\n");
			writer.write(sb.toString());
			writer.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 
	 * @param args
	 */
	public static void main(String[] args) {
		sendFailure("10_0_C201006291004_0", "win32");
		sendSuccess("111", "linux64");
	}
}
