package edu.fenmeno.mq.websphere;

import com.ibm.mq.jms.MQQueueConnectionFactory;
import com.ibm.msg.client.wmq.WMQConstants;

import edu.fenmeno.mq.jms.QueueConnection;

import java.io.FileInputStream;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.jms.Connection;
import javax.jms.JMSException;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class to connect to the Websphere queue.
 * <p></p>
 * This class does not scale past one connection. The getSSLSocketFactory() method relies on actual
 * system properties, so any sort of multiple connections is interfered with by the changing of properties.
 */
public class WebsphereMQConnection implements QueueConnection {
	private static final Logger logger = LoggerFactory.getLogger(WebsphereMQConnection.class);
	/**
	 * Key store type used for both stores, which are loaded from the same file.
	 */
	private static final String JKS = "JKS";

	/**
	 * Property names used to create the {@link Properties} object in the {@link #WebsphereMQConnection(Properties)}.
	 */
	public static final String WEBSPHERE_MQ_CHANNEL = "websphere.mq.channel";
	public static final String WEBSPHERE_MQ_QUEUE_MANAGER = "websphere.mq.queueManager";
	public static final String WEBSPHERE_MQ_USER = "websphere.mq.user";
	public static final String WEBSPHERE_MQ_USER_PASS = "websphere.mq.user.pass";
	public static final String WEBSPHERE_MQ_HOSTNAME_STRING = "websphere.mq.hostnameString";
	public static final String SSL_KEYSTORE_PATH = "ssl.keystore.path";
	public static final String SSL_KEYSTORE_PASS = "ssl.keystore.pass";
	public static final String SSL_CIPHER_SUITE = "ssl.cipher.suite";
	public static final String SSL_VERSION = "ssl.version";
	/**
	 * Used only in javadoc and in the missing-property message. The configured cipher suite itself
	 * is passed straight to the connection factory.
	 */
	public static final String CIPHER_SUITE_EXAMPLE_VALUES = "TLS_ECDHE_RSA_WITH_AES_256_GCM_SHA384," +
			"TLS_ECDHE_RSA_WITH_NULL_SHA,TLS_ECDHE_RSA_WITH_RC4_128_SHA,SSL_RSA_EXPORT_WITH_RC4_40_MD5";
	/**
	 * Used only in messages. The configured version goes to SSLContext.getInstance, so it must
	 * name a protocol the JVM supports.
	 */
	public static final String SSL_VERSION_EXAMPLE_VALUES = "SSL,SSLv2,SSLv3,TLS,TLSv1,TLSv1.1,TLSv1.2";

	private String userPass;
	private String channel;
	private String queueManager;
	private String user;
	private String hostnameString;
	private String sslKeystorePath;
	private String sslKeystorePass;
	private String sslCipherSuite;
	private String sslVersion;

	/**
	 * Constructor that passes the {@link Properties} object holding all connection values, including the
	 * user and keystore passwords.
	 * <p></p>
	 * The following key values supplied are used in the {@link #connect()} method to create the {@link Connection}
	 * to our Websphere MQ queue:
	 * <ul>
	 * <li><b>websphere.mq.queueManager</b> is the name of the queue manager we will be connecting to.</li>
	 * <li><b>websphere.mq.user</b> is the user used to access the queue.</li>
	 * <li><b>websphere.mq.user.pass</b> is the password of that user.</li>
	 * <li><b>websphere.mq.channel</b> is the channel to connect to.</li>
	 * <li><b>websphere.mq.hostnameString</b> is a comma delimited string combining the server the queue manager is
	 * running on with the port number to accept connections. For example: <em>host1(1415),host2(1415)</em></li>
	 * <li><b>ssl.keystore.path</b> is the location of our keystore.jks file, used as both keystore and
	 * truststore.</li>
	 * <li><b>ssl.keystore.pass</b> is the password associated with the truststore/keystore.</li>
	 * <li><b>ssl.cipher.suite</b> is the name of the encryption or cipher suite used to connect to the queue.
	 * Some example values are:
	 * {@value CIPHER_SUITE_EXAMPLE_VALUES}</li>
	 * <li><b>ssl.version</b> is the protocol used for the SSL context. Some
	 * examples are: {@value #SSL_VERSION_EXAMPLE_VALUES}</li>
	 * </ul>
	 *
	 * @param props which are used to pull out all the key/value pairs to create the {@link Connection} to the queue
	 *              using {@link #connect()} method.
	 * @throws IllegalStateException if the required {@link Properties} values are not found.
	 */
	public WebsphereMQConnection(Properties props) throws IllegalStateException {
		// The passwords are checked here so that a missing one is reported by its property name.
		// setAllProps only rejects null.
		String userPassFromProps = props.getProperty(WEBSPHERE_MQ_USER_PASS);
		checkProp(userPassFromProps, WEBSPHERE_MQ_USER_PASS, "mq_user_password");

		String sslKeystorePassFromProps = props.getProperty(SSL_KEYSTORE_PASS);
		checkProp(sslKeystorePassFromProps, SSL_KEYSTORE_PASS, "keystore_password");

		setAllProps(props, sslKeystorePassFromProps, userPassFromProps);
	}

	/**
	 * Version of the constructor that passes explicitly the &quot;secret&quot; values instead of looking them
	 * up from the Properties object.
	 *
	 * @param props          to pull all the other connection properties from
	 * @param keystorePass   to set explicitly. Must not be null.
	 * @param userPass       to set explicitly. Must not be null.
	 * @throws IllegalStateException if a password is null or the required {@link Properties} values are not
	 * found in the props.
	 */
	public WebsphereMQConnection(Properties props, String keystorePass, String userPass) throws IllegalStateException {
		// Passwords given here skip the blank check. Only null is rejected, so an empty string is
		// accepted.
		setAllProps(props, keystorePass, userPass);
	}

	//<editor-fold desc="Private utility methods which initialize class">
	private void setAllProps(Properties props, String keystorePass, String userPass)
			throws IllegalStateException {
		// Fields are assigned before the null checks. A failure still throws out of the
		// constructor, so no half-built object is returned.
		this.sslKeystorePass = keystorePass;
		this.userPass = userPass;

		if (keystorePass == null) {
			throw new IllegalStateException("Must supply keystore password to WebsphereMQConnection");
		}

		if (userPass == null) {
			throw new IllegalStateException("Must supply user password to WebsphereMQConnection");
		}

		// Required properties are checked in this order, and the first blank one throws with its
		// example value.
		queueManager = props.getProperty(WEBSPHERE_MQ_QUEUE_MANAGER);
		checkProp(queueManager, WEBSPHERE_MQ_QUEUE_MANAGER, "Q30P");

		channel = props.getProperty(WEBSPHERE_MQ_CHANNEL);
		checkProp(channel, WEBSPHERE_MQ_CHANNEL, "Q30P.REFDATA.PUB");

		user = props.getProperty(WEBSPHERE_MQ_USER);
		checkProp(user, WEBSPHERE_MQ_USER, "mquser01");

		hostnameString = props.getProperty(WEBSPHERE_MQ_HOSTNAME_STRING);
		checkProp(hostnameString, WEBSPHERE_MQ_HOSTNAME_STRING, composeExampleNameList());

		sslKeystorePath = props.getProperty(SSL_KEYSTORE_PATH);
		checkProp(sslKeystorePath, SSL_KEYSTORE_PATH, "/path/to/keystore.jks");

		sslCipherSuite = props.getProperty(SSL_CIPHER_SUITE);
		checkProp(sslCipherSuite, SSL_CIPHER_SUITE, CIPHER_SUITE_EXAMPLE_VALUES);

		sslVersion = props.getProperty(SSL_VERSION);
		checkProp(sslVersion, SSL_VERSION, SSL_VERSION_EXAMPLE_VALUES);
	}

	/**
	 * The message wording depends on whether the example holds a comma. For a missing ssl.version
	 * the message is "ssl.version doesn't have a value. Example values are 'SSL,SSLv2,…'".
	 */
	private void checkProp(String value, String propName, String exampleValues) throws IllegalStateException {
		if (StringUtils.isBlank(value)) {
			String valueDesc = "value is";
			if (exampleValues.contains(",")) {
				valueDesc = "values are";
			}

			String msg = String.format("%s doesn't have a value. Example %s '%s'", propName, valueDesc, exampleValues);
			throw new IllegalStateException(msg);
		}
	}
	//</editor-fold>

	/**
	 * Builds on the {@link edu.fenmeno.mq.jms.QueueConnection#connect()} implemented method. Just a simple function
	 * that uses the various class variables to pull together all the key constants needed to successfully build
	 * a direct connection to our Message Queue.
	 *
	 * @return a {@link Connection} to the Websphere MQ queue.
	 * @throws JMSException with possible errors that occur during the process.
	 */
	public Connection connect() throws JMSException {
		// Only non-secret values are logged. Neither password appears here.
		logger.trace("Starting process of connecting to queue");
		logger.debug("Queue Manager: " + getQueueManager());
		logger.debug("Channel: " + getChannel());
		logger.debug("Hostname: " + getHostnameString());
		logger.debug("User: " + getUser());

		MQQueueConnectionFactory mqQueueConnectionFactory = new MQQueueConnectionFactory();

		mqQueueConnectionFactory.setChannel(getChannel());
		mqQueueConnectionFactory.setQueueManager(getQueueManager());
		mqQueueConnectionFactory.setConnectionNameList(getHostnameString());
		mqQueueConnectionFactory.setTransportType(WMQConstants.WMQ_CM_CLIENT);

		try {
			// Any failure loading the keystore or building the context surfaces as JMSException,
			// so callers handle one checked type.
			mqQueueConnectionFactory.setSSLSocketFactory(getSSLSocketFactory());
		} catch (Exception e) {
			logger.error("Issue with setting SSL Factory for queue: " + e.getMessage());
			throw new JMSException(e.getMessage());
		}
		mqQueueConnectionFactory.setSSLCipherSuite(getSSLCipherSuite());

		logger.debug("Making connection to queue");
		// The user password is used only here and is never logged.
		return mqQueueConnectionFactory.createConnection(getUser(), userPass);
	}

	//<editor-fold desc="Getters for configuration values needed to initiate a connection">
	public String getChannel() {
		return this.channel;
	}

	public String getQueueManager() {
		return this.queueManager;
	}

	public String getUser() {
		return this.user;
	}

	public String getHostnameString() {
		return this.hostnameString;
	}

	public String getSSLKeystorePath() {
		return this.sslKeystorePath;
	}

	public String getSSLCipherSuite() {
		return this.sslCipherSuite;
	}

	public String getSSLVersion() {
		return this.sslVersion;
	}
	//</editor-fold>

	//<editor-fold desc="Private methods to set up the default Connection String">
	private static String composeHostPortString(String host, int port) {
		return host + "(" + port + ")";
	}

	/**
	 * Yields "host1.example(1415),host2.example(1415)", the comma-separated format hostnameString
	 * expects. It is used only in the error message.
	 */
	private static String composeExampleNameList() {
		List<String> hostPortList = new ArrayList<>();

		hostPortList.add(composeHostPortString("host1.example", 1415));
		hostPortList.add(composeHostPortString("host2.example", 1415));
		return StringUtils.join(hostPortList, ",");
	}
	//</editor-fold>

	private SSLSocketFactory getSSLSocketFactory() throws Exception {
		char[] password = sslKeystorePass.toCharArray();

		// These properties are JVM-wide and affect every SSL use in the process. That is why the
		// class notes it does not support multiple connections with differing settings.
		System.setProperty("javax.net.ssl.trustStore", getSSLKeystorePath());
		System.setProperty("javax.net.ssl.keyStore", getSSLKeystorePath());
		System.setProperty("javax.net.ssl.keyStorePassword", sslKeystorePass);

		// The same file and password serve as both key store and trust store.
		// keyManagerFactory.init needs the private keys protected by this same password.
		KeyStore keyStore = KeyStore.getInstance(JKS);
		keyStore.load(new FileInputStream(getSSLKeystorePath()), password);

		KeyStore trustStore = KeyStore.getInstance(JKS);
		trustStore.load(new FileInputStream(getSSLKeystorePath()), password);

		TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(
				TrustManagerFactory.getDefaultAlgorithm());
		KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(
				KeyManagerFactory.getDefaultAlgorithm());
		trustManagerFactory.init(trustStore);
		keyManagerFactory.init(keyStore, password);

		// An unknown protocol name throws NoSuchAlgorithmException, which connect() rethrows as
		// JMSException.
		SSLContext sslContext = SSLContext.getInstance(getSSLVersion());
		// A null SecureRandom makes the context use the platform default.
		sslContext.init(keyManagerFactory.getKeyManagers(),
				trustManagerFactory.getTrustManagers(), null);
		return sslContext.getSocketFactory();

	}
}
