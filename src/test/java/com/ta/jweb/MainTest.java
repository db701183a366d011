/*
 * Runs Main with no arguments while System.out is captured, restores System.out even if main
 * throws, and expects the version line as the only output.
 */
package com.ta.jweb;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

public class MainTest {

	@Test
	void printsTheVersion() {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			Main.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		assertEquals("jWeb Version 1.0", printed.toString().trim());
	}
}
