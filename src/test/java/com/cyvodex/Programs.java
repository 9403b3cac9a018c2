/*
 * Launches the built gateway and IRISStandIn as child Java processes for the tests. The
 * constructor starts the gateway on a free port and reads that port back from its output; standIn
 * and run then start IRISStandIn against that port, and close ends the gateway.
 */
package com.cyvodex;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Starts the gateway and the CyvoDex IRIS stand-in from the build's output, with the README's commands */
public class Programs implements AutoCloseable {
	private final Process gateway;
	private final String port;

	public Programs() throws IOException {
		gateway = start("-Djava.system.class.loader=com.cyvodex.gateway.GatewayClassLoader", "--add-opens", "java.base/java.net=ALL-UNNAMED",
				"com.cyvodex.gateway.JavaGateway", "0");
		// From a line such as "Java Gateway listening on port 51234", the greedy pattern drops
		// everything up to the last space and leaves "51234".
		port = waitFor(new BufferedReader(new InputStreamReader(gateway.getInputStream())), "listening on port ").replaceAll(".* ", "");
	}

	public static Process start(String... args) throws IOException {
		// Runs the same JVM as the tests, with the compiled classes and every jar in target/lib on
		// the class path.
		List<String> command = new ArrayList<String>(Arrays.asList(System.getProperty("java.home") + "/bin/java", "-cp",
				"target/classes" + File.pathSeparator + "target/lib/*"));
		command.addAll(Arrays.asList(args));
		return new ProcessBuilder(command).redirectErrorStream(true).start();
	}

	public Process standIn() throws IOException {
		return start("com.cyvodex.standin.IRISStandIn", port, "0", "USER", "_SYSTEM", "SYS");
	}

	/** Runs the stand-in on these commands to the end of its input; returns what it printed */
	public String run(List<String> commands) throws Exception {
		Process iris = standIn();
		// Closing the writer ends the child's input, which lets it finish after the last command.
		try (Writer in = new OutputStreamWriter(iris.getOutputStream())) {
			for (String command : commands) {
				in.write(command + "\n");
			}
		}
		String out = output(iris);
		// A non-zero exit fails the test and carries the full output for diagnosis.
		if (iris.waitFor() != 0) {
			throw new AssertionError("the stand-in failed:\n" + out);
		}
		return out;
	}

	public static String output(Process process) throws IOException {
		return new String(process.getInputStream().readAllBytes());
	}

	/** Reads lines until one holds the text; returns that line */
	public static String waitFor(BufferedReader reader, String text) throws IOException {
		for (String line = reader.readLine(); line != null; line = reader.readLine()) {
			if (line.contains(text)) {
				return line;
			}
		}
		throw new EOFException("no line with " + text);
	}

	public void close() {
		gateway.destroy();
	}
}
