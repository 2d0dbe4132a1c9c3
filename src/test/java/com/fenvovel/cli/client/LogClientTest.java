/*
 * Binds two loopback UDP sockets on the ports named in the installed settings file, drives the
 * client through transactions, raw client logs, the packet client and the socket pool, and decodes
 * each received datagram as NUL-separated ISO-8859-1 fields. setUp snapshots the settings file's
 * bytes, and tearDown writes them back and reloads the config, so tests that edit the file don't
 * leak edits into later tests. Datagrams are read in the order the client sent them, so each check
 * assumes the earlier ones were already consumed.
 */
package com.fenvovel.cli.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.fenvovel.cli.client.common.SocketPoolUtil;
import com.fenvovel.cli.client.config.LogClientConfig;
import com.fenvovel.cli.client.io.PacketClient;
import com.fenvovel.cli.client.io.PacketClientFactory;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Properties;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Sends through the client as a caller does, with the installed settings file, and reads what
 * arrives on the ServerPort and the ClientServerPort of this machine.
 */
public class LogClientTest {
	static final File SETTINGS = new File(LogClientConfig.getParent(), LogClientConfig.CONFIG_FILE);

	/**
	 * Settings file bytes as they were before the test, written back in tearDown.
	 */
	byte[] original;
	DatagramSocket server, clientServer;

	@Before
	public void setUp() throws Exception {
		original = Files.readAllBytes(SETTINGS.toPath());
		Properties props = new Properties();
		props.load(new FileInputStream(SETTINGS));
		InetAddress lo = InetAddress.getByName("127.0.0.1");
		server = new DatagramSocket(Integer.parseInt(props.getProperty("ServerPort")), lo);
		clientServer = new DatagramSocket(Integer.parseInt(props.getProperty("ClientServerPort")), lo);
		// A datagram that never arrives ends the test with SocketTimeoutException instead of
		// hanging.
		server.setSoTimeout(5000);
		clientServer.setSoTimeout(500);
		// Reload so the client's config matches the file as it stands at the start of each test.
		LogClientConfig.getClientConfig().loadConfig(LogClientConfig.CONFIG_FILE);
	}

	@After
	public void tearDown() throws Exception {
		server.close();
		clientServer.close();
		Files.write(SETTINGS.toPath(), original);
		// Reload after restoring, so a disabled or edited setting from this test is not still in
		// force for the next one.
		LogClientConfig.getClientConfig().loadConfig(LogClientConfig.CONFIG_FILE);
	}

	static byte[] receive(DatagramSocket socket) throws Exception {
		// 65535 bytes holds any UDP payload; copyOf trims the buffer to the bytes actually
		// received.
		DatagramPacket packet = new DatagramPacket(new byte[65535], 65535);
		socket.receive(packet);
		return Arrays.copyOf(packet.getData(), packet.getLength());
	}

	static String[] fields(DatagramSocket socket) throws Exception {
		// ISO8859-1 maps each byte to one char, and limit -1 keeps trailing empty fields, so a
		// record ending in empty fields still yields its full count.
		return new String(receive(socket), "ISO8859-1").split("\0", -1);
	}

	static void assertNothing(DatagramSocket socket) throws Exception {
		// Leaves the socket at 500 ms afterwards, including the server socket with its 5000 ms
		// setting.
		socket.setSoTimeout(500);
		try {
			receive(socket);
			// Only SocketTimeoutException is caught, so this failure still propagates.
			fail("a datagram arrived");
		} catch (SocketTimeoutException e) {
		}
	}

	@Test
	public void transactionSendsEachStep() throws Exception {
		CliTransaction tc = new CliTransaction("URL");
		tc.setFunctionName("foo()");
		tc.addData("hello", "HellText");
		tc.setStatus(new NullPointerException("Hey!"));
		tc.complete();

		String[] start = fields(server);
		// Field 12 is a sequence number; the next three records must carry seq+1, seq+2 and seq+3.
		assertEquals(13, start.length);
		assertEquals(Arrays.asList("0", "T"), Arrays.asList(start).subList(1, 3));
		assertEquals(Arrays.asList("Machine", "APP", LogClient.getThreadId(), "URL", "foo()", "", "URL", "foo()"),
				Arrays.asList(start).subList(4, 12));
		long seq = Long.parseLong(start[12]);

		String[] data = fields(server);
		assertEquals(Arrays.asList("1", "", "", "", "", "hello", "HellText", Long.toString(seq + 1)),
				Arrays.asList(data[1], data[2], data[7], data[8], data[9], data[10], data[11], data[12]));

		String[] exception = fields(server);
		assertEquals(Arrays.asList("1", "1", "Exception", Long.toString(seq + 2)),
				Arrays.asList(exception[1], exception[9], exception[10], exception[12]));
		// Field 11 carries the exception's text starting with its class and message.
		assertTrue(exception[11].startsWith("java.lang.NullPointerException: Hey!"));

		String[] end = fields(server);
		assertEquals(Arrays.asList("3", "T", "URL", "foo()", "1", "foo()", Long.toString(seq + 3)),
				Arrays.asList(end[1], end[2], end[7], end[8], end[9], end[10], end[12]));
		// Field 11 of the end record is a duration such as "12ms".
		assertTrue(end[11].matches("\\d+ms"));
	}

	@Test
	public void recordAfterCompleteHasEmptyState() throws Exception {
		CliTransaction tc = new CliTransaction("URL");
		tc.setFunctionName("foo()");
		tc.complete();
		// Consume the start and end records so the next read is the addData record.
		fields(server);
		fields(server);

		tc.addData("again", "x");
		String[] record = fields(server);
		// After complete the step field is empty while type and URL remain.
		assertEquals(Arrays.asList("", "T", "URL", "again", "x"),
				Arrays.asList(record[1], record[2], record[7], record[10], record[11]));
	}

	@Test
	public void sendClientlogSendsBytesUnchanged() throws Exception {
		// Includes 0 and 255 to show the payload is not split on NUL or re-encoded.
		byte[] message = { 1, 0, 2, (byte) 255 };
		assertTrue(new CliTransaction("URL").sendClientlog(message));
		assertArrayEquals(message, receive(clientServer));
	}

	@Test
	public void packetClientSendsAndStopsWhenClosed() throws Exception {
		PacketClient client = PacketClientFactory.getFactory().getPacketClient();
		assertTrue(client.sendRequest("one".getBytes()));
		assertEquals("one", new String(receive(server)));

		client.close();
		// The return value is not checked; only the absence of a datagram is.
		client.sendRequest("two".getBytes());
		assertNothing(server);
	}

	@Test
	public void socketPoolLendsAndTakesBack() throws Exception {
		// Counts are relative, so sockets other tests left in the pool don't matter.
		int active = SocketPoolUtil.getPool().getNumActive();
		DatagramSocket socket = SocketPoolUtil.getSocket();
		assertEquals(active + 1, SocketPoolUtil.getPool().getNumActive());
		SocketPoolUtil.closeSocket(socket);
		assertEquals(active, SocketPoolUtil.getPool().getNumActive());
		assertTrue(SocketPoolUtil.getPool().getNumIdle() > 0);
	}

	@Test
	public void sendRules() throws Exception {
		CliTransaction tc = new CliTransaction("URL");
		tc.setFunctionName("foo()");
		// Consume the start record.
		fields(server);

		// data is cut to MAX_MESSAGE_LEN
		char[] longData = new char[LogClient.MAX_MESSAGE_LEN + 1];
		Arrays.fill(longData, 'x');
		tc.addData("long", new String(longData));
		// One char over the limit arrives as exactly MAX_MESSAGE_LEN chars.
		assertEquals(LogClient.MAX_MESSAGE_LEN, fields(server)[11].length());

		// an empty message counts as sent, and nothing goes out
		assertTrue(tc.sendClientlog(new byte[0]));
		assertNothing(clientServer);

		// a server name that does not resolve
		tc.convertAddr("no-such-host.invalid");
		// The .invalid top-level domain never resolves, so log returns false and nothing is sent.
		assertFalse(tc.log());
		assertNothing(server);

		// logging not enabled
		Files.write(SETTINGS.toPath(), (new String(original, "ISO8859-1").replace("Logging=Enable", "Logging=Disable")).getBytes("ISO8859-1"));
		// The edited file only takes effect once reloaded here.
		tc.loadConfig(LogClientConfig.CONFIG_FILE);
		assertFalse(tc.log());
		assertFalse(tc.sendClientlog("x".getBytes()));
		assertNothing(server);
		assertNothing(clientServer);
	}

	@Test
	public void editedSettingsAreReloaded() throws Exception {
		// Properties.load keeps the last value for a repeated key, so the appended Machine wins.
		Files.write(SETTINGS.toPath(), (new String(original, "ISO8859-1") + "\nMachine=edited\n").getBytes("ISO8859-1"));
		CliTransaction tc = new CliTransaction("URL");
		tc.setFunctionName("foo()");
		// Reads records until field 4 shows the new name, sending one more each round, for at most
		// 50 rounds of 100 ms.
		for (int i = 0; i < 50 && !fields(server)[4].equals("edited"); i++) {
			Thread.sleep(100);
			tc.addData("label", "data");
		}
		// Sends one more record so the assertion reads a fresh datagram.
		tc.addData("label", "data");
		assertEquals("edited", fields(server)[4]);
	}

	@Test
	public void settingsFileIsFoundInAnySubfolder() throws Exception {
		// Not in alphabetical order.
		String[] names = { "b", "c", "a" };
		try {
			for (int i = 0; i < names.length; i++) {
				new File(SETTINGS.getParentFile(), names[i]).mkdir();
				new File(SETTINGS.getParentFile(), names[i] + "/" + names[i] + ".properties").createNewFile();
			}
			for (int i = 0; i < names.length; i++) {
				assertEquals(new File(SETTINGS.getParentFile(), names[i] + "/" + names[i] + ".properties"),
						LogClientConfig.getClientConfig().getConfigFile(names[i] + ".properties"));
			}
		} finally {
			for (int i = 0; i < names.length; i++) {
				// The file goes first because File.delete removes only empty folders.
				new File(SETTINGS.getParentFile(), names[i] + "/" + names[i] + ".properties").delete();
				new File(SETTINGS.getParentFile(), names[i]).delete();
			}
		}
	}

	@Test
	public void fakeServerPrintsEachRecord() throws Exception {
		int port = server.getLocalPort();
		// Frees the port so the child process can bind it.
		server.close();
		Process fake = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
				System.getProperty("java.class.path"), "com.fenvovel.cli.client.test.FakeUDPServer",
				Integer.toString(port)).start();
		try {
			CliTransaction tc = new CliTransaction("URL");
			tc.setFunctionName("foo()");
			// Keeps sending until the child has printed something, for at most 50 rounds of 200
			// ms.
			for (int i = 0; i < 50 && fake.getInputStream().available() == 0; i++) {
				tc.addData("hello", "HellText");
				Thread.sleep(200);
			}
			String line = new BufferedReader(new InputStreamReader(fake.getInputStream())).readLine();
			// The child prints each record's fields as a bracketed, comma-separated list.
			assertTrue(line, line.matches("\\[\\d+, 1, , \\d+, Machine, APP, \\d+, , , , hello, HellText, \\d+\\]"));
		} finally {
			fake.destroy();
			// waitFor makes sure the child has exited before tearDown runs.
			fake.waitFor();
		}
	}
}
