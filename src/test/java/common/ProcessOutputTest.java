/*
 * Checks that ProcessOutput copies a child process's standard output and standard error into one
 * log file, prefixing error lines with [ERR], even when the error stream outlives the output
 * stream.
 */
package common;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class ProcessOutputTest {
	@Test
	public void bothStreamsLandInTheLog() throws Exception {
		File log = File.createTempFile("process", ".log");
		log.deleteOnExit();
		// stdout ends first; stderr still writes after that.
		Process p = new ProcessBuilder("sh", "-c",
				"echo out1; echo err1 >&2; echo out2; exec >&-; sleep 0.3; echo err2 >&2").start();
		ProcessOutput output = new ProcessOutput(p, log.getPath());
		output.start();
		// Waits at most ten seconds for the copying thread to finish.
		output.join(10000);
		List<String> lines = Files.readAllLines(log.toPath());
		assertTrue(lines.toString(), lines.containsAll(Arrays.asList("out1", "out2", "[ERR] err1", "[ERR] err2")));
	}
}
