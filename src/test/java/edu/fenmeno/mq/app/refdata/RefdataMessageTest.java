/*
 * Tests that RefdataMessage's builder lists every field with defaults and rejects blank values by
 * naming the first one in field order. It also checks that a message survives a round trip through
 * the properties of an ActiveMQ text message. Each test starts from fullBuilder, which leaves only
 * system, event type and event status to the builder's defaults.
 */
package edu.fenmeno.mq.app.refdata;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.apache.activemq.command.ActiveMQTextMessage;
import org.junit.jupiter.api.Test;

class RefdataMessageTest {

	private static RefdataMessage.Builder fullBuilder() {
		return new RefdataMessage.Builder("grch38").uniqueName("grch38_v1").version("1")
				.dataPath("/data/grch38").assembly("GRCh38").sourceReleaseDate("2024-01-31");
	}

	@Test
	void toStringListsEveryFieldWithDefaults() {
		String n = System.lineSeparator();
		// Each field appears as NAME:value on its own line. The first three values come from
		// builder defaults, since fullBuilder never sets them.
		assertEquals("SYSTEM:refdata" + n + "EVENT_TYPE:data_released" + n + "EVENT_STATUS:success" + n
				+ "REFDATA_UNIQUE_NAME:grch38_v1" + n + "REFDATA_COMMON_NAME:grch38" + n + "REFDATA_VERSION:1" + n
				+ "REFDATA_PATH:/data/grch38" + n + "REFDATA_ASSEMBLY:GRCh38" + n
				+ "REFDATA_SOURCE_RELEASE_DATE:2024-01-31" + n, fullBuilder().build().toString());
	}

	@Test
	void buildNamesTheFirstBlankFieldInFieldOrder() {
		// Version is a single space and assembly is null. Only version is named, so whitespace
		// alone counts as empty, and the check stops at the first bad field in field order.
		IllegalStateException e = assertThrows(IllegalStateException.class,
				() -> fullBuilder().version(" ").assembly(null).build());
		assertEquals("Must supply a non empty value to Builder for version", e.getMessage());
	}

	@Test
	void jmsMessageRoundTripKeepsAllValues() throws Exception {
		RefdataMessage sent = fullBuilder().eventStatus("failure").build();
		ActiveMQTextMessage jmsMessage = new ActiveMQTextMessage();
		sent.fillJMSMessage(jmsMessage);

		// The Builder(Message) constructor reads the values back from the JMS message. Comparing
		// toString output checks every field at once, and the status check shows that a
		// non-default value is kept.
		RefdataMessage received = new RefdataMessage.Builder(jmsMessage).build();
		assertEquals(sent.toString(), received.toString());
		assertEquals("failure", received.getEventStatus());
	}

	@Test
	void jmsMessageWithoutPropertiesFailsBuild() throws Exception {
		RefdataMessage.Builder builder = new RefdataMessage.Builder(new ActiveMQTextMessage());
		// With no properties set, every field is empty, and system is reported because it comes
		// first.
		IllegalStateException e = assertThrows(IllegalStateException.class, builder::build);
		assertEquals("Must supply a non empty value to Builder for system", e.getMessage());
	}
}
