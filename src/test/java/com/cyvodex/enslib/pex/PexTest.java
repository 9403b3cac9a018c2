/*
 * Runs example/pex.txt once through a shared gateway and IRISStandIn and searches the printed log
 * for each part of the PEX example. The remaining tests start their own runs on the same gateway:
 * one drives DirectorCaller as a separate program, one checks that errors reach the service, and
 * one restores persistent fields over a local socket pair with no gateway.
 */
package com.cyvodex.enslib.pex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cyvodex.Programs;
import com.cyvodex.jdbc.IRIS;
import com.cyvodex.jdbc.IRISConnection;
import com.cyvodex.jdbc.IRISObject;
import com.cyvodex.jdbc.InStream;

import demo.GreetingProcess;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The README's PEX example, run through the gateway and the stand-in */
public class PexTest {
	private static Programs programs;
	private static String out;

	@BeforeClass
	public static void runExample() throws Exception {
		programs = new Programs();
		out = programs.run(Files.readAllLines(Paths.get("example/pex.txt")));
	}

	@AfterClass
	public static void stop() {
		programs.close();
	}

	@Test
	public void operationAnswersMessagesAndIrisObjectsThroughItsAdapter() {
		assertTrue(out, out.contains("Op: demo.Greeting:{\"name\":\"Ann\",\"text\":\"Hello, ANN!\"}\n"));
		assertTrue(out, out.contains("Op: adapter upper[Bob] -> BOB\nLogInfo demo.GreetingOperation.OnMessage: greeted Bob\n"
				+ "Op: demo.Greeting:{\"name\":\"Bob\",\"text\":\"Hello, BOB!\"}\n"));
	}

	@Test
	public void processJoinsItsAsyncResponsesAndKeepsItsPersistentField() {
		assertTrue(out, out.contains("LogInfo demo.GreetingProcess.OnResponse: first: Hello, DI!\n"));
		assertTrue(out, out.contains("Proc: Reply demo.Greeting:{\"name\":\"Di\",\"text\":\"Hello, DI! Hello, DI AGAIN!\"}\n"));
		assertTrue(out, out.contains("Proc: SetTimer [30, timeout]\n"));
		// The stored calls value 3 is restored before the first send; OnRequest and the two
		// OnResponse calls then raise it to 6, as the next check shows.
		assertTrue(out, out.contains("Proc: getPersistentProperty calls -> 3\nProc: SendRequestAsync to Op: demo.Greeting:{\"name\":\"Di\"} key first\n"));
		assertTrue(out, out.contains("Proc: demo.Greeting:{\"name\":\"Di\",\"text\":\"Hello, DI! Hello, DI AGAIN! (6 calls)\"}\n"));
	}

	@Test
	public void serviceSendsItsAdaptersInputOn() {
		assertTrue(out, out.contains("Svc: SendRequestSync to Op: demo.Greeting:{\"name\":\"tick 1\"} -> "));
		assertTrue(out, out.contains("Svc: async response from Op: demo.Greeting:{\"name\":\"tick 1\",\"text\":\"Hello, TICK 1!\"}\n"));
		assertTrue(out, out.contains("Svc: ProcessInput tick 1 -> Hello, TICK 1!\n"));
	}

	@Test(timeout = 60000)
	public void directorHandsAnOutsideProgramsInputToAService() throws Exception {
		Process iris = programs.standIn();
		BufferedReader irisOut = new BufferedReader(new InputStreamReader(iris.getInputStream()));
		// Takes the driver port from IRISStandIn's startup line, keeping only the digits between
		// "port " and the next comma, and builds a JDBC URL for the USER namespace.
		String url = "jdbc:IRIS://localhost:" + Programs.waitFor(irisOut, "driver connections on port ").replaceAll(".*port (\\d+),.*", "$1") + "/USER";
		try (Writer in = new OutputStreamWriter(iris.getOutputStream())) {
			in.write("pex Op operation demo.GreetingOperation demo.UpperCaseAdapter\npex Svc service demo.GreetingService\n");
			// Flushing sends both commands while the writer stays open, so IRISStandIn keeps
			// running until the service has started and both callers are done.
			in.flush();
			Programs.waitFor(irisOut, "Svc: started");
			String caller = Programs.output(Programs.start("demo.DirectorCaller", url, "_SYSTEM", "SYS", "Svc", "Zoe"));
			assertEquals("Hello, ZOE!\n", caller);
			caller = Programs.output(Programs.start("demo.DirectorCaller", url, "_SYSTEM", "SYS", "Nope", "Zoe"));
			assertTrue(caller, caller.contains("java.sql.SQLException: Business service 'Nope' not found\n"));
		}
		// Closing the writer ends IRISStandIn's input, after which it must exit with status 0.
		assertEquals(0, iris.waitFor());
	}

	@Test(timeout = 60000)
	public void errorsReachTheirCallers() throws Exception {
		String out = programs.run(Arrays.asList("pex Svc service demo.GreetingService", "task Svc", "send Svc Eve"));
		assertTrue(out, out.contains("Svc: ERROR Business Service 'Svc' has no adapter\n"));
		// With no Op defined, the service's request to Op fails and the error IRIS returns reaches
		// the service as an IRISRemoteException.
		assertTrue(out, out.contains("Svc: ERROR com.cyvodex.gateway.IRISRemoteException: Target 'Op' not found\n"));
	}

	/**
	 * A process with a byte field, to check that a stored number comes back into a byte.
	 */
	public static class Level extends BusinessProcess {
		@Persistent
		public byte level = 0;
	}

	/** A stored value that does not parse leaves its field as it was; a byte comes back as it was saved */
	@Test(timeout = 60000)
	public void persistentFieldsTakeBackWhatParses() throws Exception {
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
				Socket java = new Socket(InetAddress.getLoopbackAddress(), server.getLocalPort());
				Socket peer = server.accept()) {
			IRISConnection iris = new IRISConnection(peer, new InStream(peer.getInputStream(), null));
			// Both replies are written ahead and wait in the socket; the GreetingProcess restore
			// reads "many" and the Level restore then reads "65".
			iris.sendReply(1, 0, "many");
			iris.sendReply(2, 0, "65");
			IRISObject host = new IRISObject(IRIS.createIRIS(new IRISConnection(java, new InStream(java.getInputStream(), null))), 1);
			GreetingProcess process = new GreetingProcess();
			// Set to 5 so the assertion below can show that the unparsable "many" left it
			// unchanged.
			process.calls = 5;
			process.restorePersistentProperties(host);
			assertEquals(5, process.calls);
			Level level = new Level();
			level.restorePersistentProperties(host);
			assertEquals(65, level.level);
		}
	}
}
