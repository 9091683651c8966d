package edu.fenmeno.mq.sender;

import java.io.PrintStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class here is to provide a decent fallback outside of the case where we are using either
 * log4j or a filename. We can approximate log4j by leveraging the default logger, and we can use the system
 * out or system err if the user wants that. For other cases, we'll default to using the logger.
 *
 */
public class SystemOutSender implements Sender {

	protected Logger log = LoggerFactory.getLogger(SystemOutSender.class);

	private PrintStream stdout;
	private PrintStream stderr;
	private String location;

	/**
	 * Location is first set to "stdout" and then normalised by setLocation. A null location throws
	 * NullPointerException there.
	 */
	public SystemOutSender(String location) {
		stdout = System.out;
		stderr = System.err;
		this.location = "stdout";
		setLocation(location);
	}

	/**
	 * Package-private. Replaces the stream used when the location is stdout.
	 */
	void setStdout(PrintStream stream) {
		stdout = stream;
	}

	void setStderr(PrintStream stream) {
		stderr = stream;
	}

	/**
	 * Matching is case-insensitive. "error", "err" and "stderr" map to stderr; "out" and "stdout"
	 * map to stdout. Anything else writes through the logger at info level.
	 */
	public void setLocation(String location) {
		if (location.equalsIgnoreCase("error") || location.equalsIgnoreCase("err") ||
				location.equalsIgnoreCase("stderr")) {
			this.location = "stderr";
		} else if (location.equalsIgnoreCase("out") || location.equalsIgnoreCase("stdout")) {
			this.location = "stdout";
		} else {
			this.location = "log4j";
		}
	}

	public void write(String message) {
		if (location.equalsIgnoreCase("stdout")) {
			stdout.println(message);
		} else if (location.equalsIgnoreCase("stderr")) {
			stderr.println(message);
		} else {
			log.info(message);
		}
	}

	/**
	 * Left empty so the shared System streams stay open.
	 */
	public void close() {
		// we do not want to close stdout or stderr -it is a global "share all between all"
	}

}
