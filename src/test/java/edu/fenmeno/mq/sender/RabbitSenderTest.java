/*
 * Publishes through RabbitSender to a live broker and reads the messages back over a separate
 * client connection. It checks order within each queue, that setLocation switches queue and closes
 * the old connection, and that write fails after close. The finally block deletes both queues
 * whatever the outcome.
 */
package edu.fenmeno.mq.sender;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.ConnectionFactory;
import com.rabbitmq.client.GetResponse;

/**
 * Needs a RabbitMQ broker on localhost:5673, as .ci/run starts it.
 */
class RabbitSenderTest {

	/**
	 * Polls basicGet with auto-ack until count bodies arrive or ten seconds pass. It returns
	 * whatever it got, so a shortfall fails the list comparison instead of blocking. Bodies are
	 * decoded with the platform default charset.
	 */
	private static List<String> read(Channel channel, String queue, int count) throws Exception {
		List<String> lines = new ArrayList<>();
		long deadline = System.currentTimeMillis() + 10000;
		while (lines.size() < count && System.currentTimeMillis() < deadline) {
			GetResponse response = channel.basicGet(queue, true);
			if (response == null) {
				Thread.sleep(20);
			} else {
				lines.add(new String(response.getBody()));
			}
		}
		return lines;
	}

	@Test
	void publishesLinesInOrderToTheNamedQueue() throws Exception {
		// The nanoTime suffix gives each run its own queues, so leftovers from an earlier run
		// cannot pollute the reads.
		String queue = "rabbit-sender-test-" + System.nanoTime();
		String otherQueue = queue + "-other";
		ConnectionFactory factory = new ConnectionFactory();
		factory.setPort(5673);
		Connection connection = factory.newConnection();
		Channel channel = connection.createChannel();
		try {
			RabbitSender sender = new RabbitSender(queue);
			sender.write("one");
			sender.write("two");
			// Reflection reads the private connection field, because the test needs the exact
			// instance that setLocation replaces.
			Field connectionField = RabbitSender.class.getDeclaredField("connection");
			connectionField.setAccessible(true);
			Connection first = (Connection) connectionField.get(sender);
			sender.setLocation(otherQueue);
			assertFalse(first.isOpen(), "setLocation must close the connection it replaces");
			sender.write("three");
			// This read happens after all writes, so it shows "one" and "two" stayed in the first
			// queue after the switch.
			assertEquals(List.of("one", "two"), read(channel, queue, 2));
			assertEquals(List.of("three"), read(channel, otherQueue, 1));

			sender.close();
			// After close, any further write must throw a RuntimeException.
			assertThrows(RuntimeException.class, () -> sender.write("four"));
		} finally {
			channel.queueDelete(queue);
			channel.queueDelete(otherQueue);
			connection.close();
		}
	}
}
