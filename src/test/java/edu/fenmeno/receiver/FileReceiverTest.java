/*
 * Checks that FileReceiver passes lines already in the file, then lines appended after start, to
 * its sender in order, and that its tail thread ends after stop.
 */
package edu.fenmeno.receiver;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import edu.fenmeno.senders.ArrayListSender;

class FileReceiverTest {

	@Test
	void tailsExistingAndAppendedLinesUntilStopped(@TempDir Path dir) throws Exception {
		Path file = Files.writeString(dir.resolve("in.log"), "first\nsecond\n");
		ArrayListSender sender = new ArrayListSender();
		FileReceiver receiver = new FileReceiver(file.toString(), sender, 10);
		receiver.start();
		// This line is added after start, so the receiver must go on reading past the file's
		// initial end.
		Files.writeString(file, "third\n", StandardOpenOption.APPEND);

		// Lines arrive from the tail thread at no fixed time, so the test polls up to ten seconds
		// for three of them. On timeout, the assertion shows what came.
		long deadline = System.currentTimeMillis() + 10000;
		while (sender.getCache().size() < 3 && System.currentTimeMillis() < deadline) {
			Thread.sleep(10);
		}
		assertEquals(List.of("first", "second", "third"), sender.getCache());

		receiver.stop();
		// The bounded join turns a thread that keeps running after stop into a failed assertion
		// instead of a hung test.
		receiver.tail.join(5000);
		assertFalse(receiver.tail.isAlive());
	}
}
