/*
 * Checks that SystemOutSender sends each write to stdout, stderr or its log4j logger, chosen by
 * its current location. Both streams are swapped for in-memory buffers, and a WriterAppender
 * records the logger's output.
 */
package edu.fenmeno.senders;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.StringWriter;

import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;
import org.apache.log4j.WriterAppender;
import org.junit.jupiter.api.Test;

class SystemOutSenderTest {

	@Test
	void eachLocationReachesItsStream() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ByteArrayOutputStream err = new ByteArrayOutputStream();
		StringWriter log = new StringWriter();
		Logger.getLogger(SystemOutSender.class).addAppender(new WriterAppender(new SimpleLayout(), log));

		// The starting location "OUT" routes to stdout, as o1 shows, so location names are
		// compared without regard to case.
		SystemOutSender sender = new SystemOutSender("OUT");
		sender.setStdout(new PrintStream(out, true));
		sender.setStderr(new PrintStream(err, true));
		sender.write("o1");
		// "Err", "error" and "STDERR" all reach stderr. "queue" matches neither stream and falls
		// through to the logger at INFO.
		for (String location : new String[] {"stdout", "Err", "error", "STDERR", "queue"}) {
			sender.setLocation(location);
			sender.write(location);
		}

		String n = System.lineSeparator();
		assertEquals("o1" + n + "stdout" + n, out.toString());
		assertEquals("Err" + n + "error" + n + "STDERR" + n, err.toString());
		// SimpleLayout writes the level, " - ", the message and a line separator.
		assertEquals("INFO - queue" + n, log.toString());
	}
}
