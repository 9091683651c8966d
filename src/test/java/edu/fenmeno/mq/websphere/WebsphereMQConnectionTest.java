/*
 * Tests how WebsphereMQConnection validates its Properties and that connect reaches a TLS listener
 * carrying the configured channel and queue manager. props builds a valid set, and each validation
 * test removes or blanks a single value. The last test makes a fresh keystore with keytool and
 * uses it as both the server's identity and the client's keystore path. It then captures the first
 * bytes the client sends after the handshake.
 */
package edu.fenmeno.mq.websphere;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.Properties;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.jms.JMSException;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSocket;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class WebsphereMQConnectionTest {

	/**
	 * This value is the store and key password for the generated keystore, and the keystore
	 * password passed to the three-argument constructor.
	 */
	private static final String PASS = "changeit";

	/**
	 * The single-argument constructor accepts these values. Only the keystore path and the host
	 * string, written as host(port), change between tests.
	 */
	private static Properties props(String keystorePath, String hostnameString) {
		Properties props = new Properties();
		props.setProperty(WebsphereMQConnection.WEBSPHERE_MQ_QUEUE_MANAGER, "QMTEST");
		props.setProperty(WebsphereMQConnection.WEBSPHERE_MQ_CHANNEL, "REFDATA.PUB");
		props.setProperty(WebsphereMQConnection.WEBSPHERE_MQ_USER, "mquser01");
		props.setProperty(WebsphereMQConnection.WEBSPHERE_MQ_USER_PASS, "secret");
		props.setProperty(WebsphereMQConnection.WEBSPHERE_MQ_HOSTNAME_STRING, hostnameString);
		props.setProperty(WebsphereMQConnection.SSL_KEYSTORE_PATH, keystorePath);
		props.setProperty(WebsphereMQConnection.SSL_KEYSTORE_PASS, PASS);
		props.setProperty(WebsphereMQConnection.SSL_CIPHER_SUITE, "TLS_ECDHE_RSA_WITH_AES_256_GCM_SHA384");
		props.setProperty(WebsphereMQConnection.SSL_VERSION, "TLSv1.2");
		return props;
	}

	@Test
	void missingValuesAreReportedByPropertyName() {
		Properties props = props("/path/to/keystore.jks", "localhost(1414)");
		props.remove(WebsphereMQConnection.WEBSPHERE_MQ_USER_PASS);
		// The message names the missing property key and gives one example value.
		IllegalStateException e = assertThrows(IllegalStateException.class, () -> new WebsphereMQConnection(props));
		assertEquals("websphere.mq.user.pass doesn't have a value. Example value is 'mq_user_password'", e.getMessage());

		Properties noVersion = props("/path/to/keystore.jks", "localhost(1414)");
		// A single space counts as missing. For ssl.version the message quotes the constant of
		// example values.
		noVersion.setProperty(WebsphereMQConnection.SSL_VERSION, " ");
		e = assertThrows(IllegalStateException.class, () -> new WebsphereMQConnection(noVersion));
		assertEquals("ssl.version doesn't have a value. Example values are '"
				+ WebsphereMQConnection.SSL_VERSION_EXAMPLE_VALUES + "'", e.getMessage());

		Properties noQueueManager = props("/path/to/keystore.jks", "localhost(1414)");
		noQueueManager.remove(WebsphereMQConnection.WEBSPHERE_MQ_QUEUE_MANAGER);
		// The three-argument constructor still validates the properties and reports the missing
		// queue manager by name.
		e = assertThrows(IllegalStateException.class, () -> new WebsphereMQConnection(noQueueManager, PASS, ""));
		assertEquals("websphere.mq.queueManager doesn't have a value. Example value is 'Q30P'", e.getMessage());
	}

	@Test
	void explicitNullPasswordIsRejected() {
		Properties props = props("/path/to/keystore.jks", "localhost(1414)");
		// A null in either extra argument fails at construction.
		assertThrows(IllegalStateException.class, () -> new WebsphereMQConnection(props, null, "secret"));
		assertThrows(IllegalStateException.class, () -> new WebsphereMQConnection(props, PASS, null));
	}

	@Test
	void missingKeystoreFailsConnectWithJMSException(@TempDir Path dir) {
		// Construction succeeds even though the keystore file does not exist. It is only read in
		// connect, where the failure surfaces as a JMSException.
		WebsphereMQConnection connection = new WebsphereMQConnection(
				props(dir.resolve("absent.jks").toString(), "localhost(1414)"));
		assertThrows(JMSException.class, connection::connect);
	}

	@Test
	void connectSpeaksToTheListenerOverTls(@TempDir Path dir) throws Exception {
		String keystore = dir.resolve("keystore.jks").toString();
		// The running JDK's keytool writes an RSA key pair for CN=localhost into a JKS store. An
		// exit code of 0 confirms the store was written before it is loaded.
		Process keytool = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(),
				"-genkeypair", "-keyalg", "RSA", "-keysize", "2048", "-alias", "mq", "-dname", "CN=localhost",
				"-validity", "2", "-storetype", "JKS", "-keystore", keystore, "-storepass", PASS, "-keypass", PASS)
				.start();
		assertEquals(0, keytool.waitFor());

		KeyStore keyStore = KeyStore.getInstance("JKS");
		try (InputStream in = new FileInputStream(keystore)) {
			keyStore.load(in, PASS.toCharArray());
		}
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagers.init(keyStore, PASS.toCharArray());
		SSLContext context = SSLContext.getInstance("TLSv1.2");
		// The null trust managers and random source fall back to the provider defaults, so the
		// server presents only the generated key.
		context.init(keyManagers.getKeyManagers(), null, null);

		// Port 0 lets the system pick a free port, which is then put into the host string.
		try (SSLServerSocket server = (SSLServerSocket) context.getServerSocketFactory().createServerSocket(0)) {
			// accept and the read run on another thread, because connect blocks the test thread.
			// ISO-8859-1 maps each byte to one char, so binary protocol bytes keep their positions
			// in the string.
			CompletableFuture<String> firstBytes = CompletableFuture.supplyAsync(() -> {
				try (SSLSocket socket = (SSLSocket) server.accept()) {
					socket.startHandshake();
					ByteArrayOutputStream received = new ByteArrayOutputStream();
					byte[] buffer = new byte[4096];
					int read = socket.getInputStream().read(buffer);
					received.write(buffer, 0, read);
					return received.toString(StandardCharsets.ISO_8859_1);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			});
			WebsphereMQConnection connection = new WebsphereMQConnection(
					props(keystore, "localhost(" + server.getLocalPort() + ")"));

			// The listener closes after a single read without replying, so connect still fails.
			// The proof lies in the bytes it sent.
			assertThrows(JMSException.class, connection::connect);
			// This waits at most thirty seconds, so a client that never writes fails the test
			// instead of stalling it.
			String sent = firstBytes.get(30, TimeUnit.SECONDS);
			assertTrue(sent.contains("REFDATA.PUB"), sent);
			// The expected text includes a trailing space, so the queue manager name must be
			// followed by a space in the sent bytes.
			assertTrue(sent.contains("QMTEST "), sent);
		}
	}
}
