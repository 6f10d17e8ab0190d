package elbenia.football;

import static org.junit.Assert.*;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * A network match between two instances of the program: host and client each run NetPeer in a
 * JVM of its own, in a network namespace of its own joined by a veth pair (needs root and
 * iproute2). The client finds the host by Search; both pick a team and reach the match.
 */
public class NetworkTest {

	static void ip(String... args) throws Exception {
		List<String> cmd = new ArrayList<>(Arrays.asList("ip"));
		cmd.addAll(Arrays.asList(args));
		Process p = new ProcessBuilder(cmd).inheritIO().start();
		assertTrue(p.waitFor(20, TimeUnit.SECONDS));
		assertEquals("ip " + String.join(" ", args), 0, p.exitValue());
	}

	static Process peer(String ns, String role, File dir) throws Exception {
		String cp = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
		List<String> cmd = new ArrayList<>(Arrays.asList("ip", "netns", "exec", ns, ProcessHandle.current().info().command().get(),
				"-Drobolectric.usePreinstrumentedJars=false", "-Xmx1g"));
		for (String arg : ManagementFactory.getRuntimeMXBean().getInputArguments()) {
			if (arg.startsWith("-XX:")) {
				cmd.add(arg); // as the pom's argLine gives them
			}
		}
		cmd.addAll(Arrays.asList("-Dnet.role=" + role, "-Dnet.dir=" + dir, "-Dnet.halves=0", "-Dnet.wait=150000", "-cp", cp,
				"org.junit.runner.JUnitCore", NetPeer.class.getName()));
		return new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(new File(dir, role + ".log")).start();
	}

	static String seen(File dir, String role) throws Exception {
		File f = new File(dir, role + ".seen");
		return f.exists() ? Files.readString(f.toPath()) : "";
	}

	@Test
	public void hostAndClientReachTheSameMatch() throws Exception {
		String a = "fbh" + ProcessHandle.current().pid(), b = "fbc" + ProcessHandle.current().pid();
		File dir = Files.createTempDirectory("netmatch").toFile();
		Process host = null, client = null;
		try {
			ip("netns", "add", a);
			ip("netns", "add", b);
			ip("link", "add", "vh", "netns", a, "type", "veth", "peer", "name", "vc", "netns", b);
			ip("-n", a, "addr", "add", "10.77.0.1/24", "brd", "+", "dev", "vh");
			ip("-n", b, "addr", "add", "10.77.0.2/24", "brd", "+", "dev", "vc");
			ip("-n", a, "link", "set", "vh", "up");
			ip("-n", b, "link", "set", "vc", "up");
			host = peer(a, "host", dir);
			client = peer(b, "client", dir);
			boolean ended = host.waitFor(170, TimeUnit.SECONDS) & client.waitFor(10, TimeUnit.SECONDS);
			String h = seen(dir, "host"), c = seen(dir, "client");
			System.out.println("host:\n" + h + "client:\n" + c);
			assertTrue("peers still running", ended);
			assertEquals(new String(Files.readAllBytes(new File(dir, "host.log").toPath())), 0, host.exitValue());
			assertEquals(new String(Files.readAllBytes(new File(dir, "client.log").toPath())), 0, client.exitValue());
			// the host's team plays on the left in the first half, on both screens
			assertTrue(h, h.contains("connectedTo 10.77.0.2\n"));
			assertTrue(h, h.contains("game firstHalf=true team1=Algeria team2=Argentina players=11,11 network=1\n"));
			assertTrue(c, c.contains("game firstHalf=true team1=Algeria team2=Argentina players=11,11 network=2\n"));
			assertTrue(c, c.contains("moves 30"));
		} finally {
			if (host != null) {
				host.destroyForcibly();
			}
			if (client != null) {
				client.destroyForcibly();
			}
			new ProcessBuilder("ip", "netns", "del", a).start().waitFor(20, TimeUnit.SECONDS);
			new ProcessBuilder("ip", "netns", "del", b).start().waitFor(20, TimeUnit.SECONDS);
			for (File f : dir.listFiles()) {
				f.delete();
			}
			dir.delete();
		}
	}
}
