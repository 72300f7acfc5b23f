/*
 * Runs Launcher's main in a child JVM on the same class path and feeds it newline-separated
 * commands on standard input. The exit code must be 0, and the combined output serves as the
 * failure message. Each test passes when the output shows that commands after the quit never ran.
 */
package com.jalbevex.bloodtype;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

/**
 * Quitting ends the process, so it is tried through the launcher in a process of its own.
 */
public class QuitTest {

	private String run(String commands) throws Exception {
		Process process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Drobolectric.usePreinstrumentedJars=false", "-cp",
				System.getProperty("java.class.path"), Launcher.class.getName()).redirectErrorStream(true).start();
		// Closing standard input after writing ends the command stream.
		try (OutputStream in = process.getOutputStream()) {
			in.write(commands.getBytes(StandardCharsets.UTF_8));
		}
		String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertEquals(output, 0, process.waitFor());
		return output;
	}

	@Test
	public void quitMenuItemEndsTheApp() throws Exception {
		// No "dialog:" line means the process ended on the menu's Quit before the back command
		// could show a dialog.
		assertFalse(run("menu Quit\nback\n").contains("dialog:"));
	}

	@Test
	public void quitButtonOfTheExitDialogEndsTheApp() throws Exception {
		// No "screen:" line means the quit button ended the process before the screen command ran.
		assertFalse(run("back\nbutton 종료(quit)\nscreen target/never.png\n").contains("screen:"));
	}
}
