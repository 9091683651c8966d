/*
 * Carries the nine string attributes of a reference-data release event and moves them to and from
 * JMS message string properties. Instances are made only through Builder, which starts either from
 * a common name or from an incoming Message and rejects any blank attribute in build().
 * fillJMSMessage writes the same property names that Builder(Message) reads, so a filled message
 * can be read back into an equal set of values. toString renders the same keys as one "KEY:value"
 * line per attribute.
 */
package edu.fenmeno.mq.app.refdata;

import javax.jms.JMSException;
import javax.jms.Message;

import org.apache.commons.lang3.StringUtils;

/**
 * Class that represents a Refdata Message. This message contains information that should be transferred to and
 * consumed by a listener.
 *
 * @see Builder
 */
public class RefdataMessage {
	/**
	 * These keys are shared by fillJMSMessage, Builder(Message) and toString, so renaming one
	 * changes the property name on both the sending and the reading side.
	 */
	private static final String SYSTEM_PROP = "SYSTEM";
	private static final String EVENT_TYPE_PROP = "EVENT_TYPE";
	private static final String EVENT_STATUS_PROP = "EVENT_STATUS";
	private static final String UNIQUE_NAME_PROP = "REFDATA_UNIQUE_NAME";
	private static final String COMMON_NAME_PROP = "REFDATA_COMMON_NAME";
	private static final String VERSION_PROP = "REFDATA_VERSION";
	private static final String DATA_PATH_PROP = "REFDATA_PATH";
	private static final String ASSEMBLY_PROP = "REFDATA_ASSEMBLY";
	private static final String SOURCE_RELEASE_DATE_PROP = "REFDATA_SOURCE_RELEASE_DATE";

	/**
	 * Defaults are applied only through the Builder field initializers; Builder(Message)
	 * overwrites them with whatever the message holds.
	 */
	private static final String SYSTEM_DEFAULT = "refdata";
	private static final String EVENT_TYPE_DEFAULT = "data_released";
	private static final String EVENT_STATUS_DEFAULT = "success";

	private String system;
	private String eventType;
	private String eventStatus;
	private String uniqueName;
	private String commonName;
	private String version;
	private String dataPath;
	private String assembly;
	private String sourceReleaseDate;

	/**
	 * Reached only from build(), so every copied field has already passed the non-blank check.
	 */
	private RefdataMessage(Builder builder) {
		system = builder.system;
		eventType = builder.eventType;
		eventStatus = builder.eventStatus;
		uniqueName = builder.uniqueName;
		commonName = builder.commonName;
		version = builder.version;
		dataPath = builder.dataPath;
		assembly = builder.assembly;
		sourceReleaseDate = builder.sourceReleaseDate;
	}

	/**
	 * Fields appear in a fixed order, each on its own line, e.g. "SYSTEM:refdata" followed by
	 * "EVENT_TYPE:data_released".
	 */
	public String toString() {
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append(composeKeyValuePair(SYSTEM_PROP, system));
		stringBuilder.append(composeKeyValuePair(EVENT_TYPE_PROP, eventType));
		stringBuilder.append(composeKeyValuePair(EVENT_STATUS_PROP, eventStatus));
		stringBuilder.append(composeKeyValuePair(UNIQUE_NAME_PROP, uniqueName));
		stringBuilder.append(composeKeyValuePair(COMMON_NAME_PROP, commonName));
		stringBuilder.append(composeKeyValuePair(VERSION_PROP, version));
		stringBuilder.append(composeKeyValuePair(DATA_PATH_PROP, dataPath));
		stringBuilder.append(composeKeyValuePair(ASSEMBLY_PROP, assembly));
		stringBuilder.append(composeKeyValuePair(SOURCE_RELEASE_DATE_PROP, sourceReleaseDate));
		return stringBuilder.toString();
	}

	private static String composeKeyValuePair(String key, String value) {
		// %n emits the platform line separator, so the output differs between operating systems.
		return String.format("%s:%s%n", key, value);
	}

	public String getSystem() {
		return system;
	}

	public String getEventType() {
		return eventType;
	}

	public String getEventStatus() {
		return eventStatus;
	}

	public String getUniqueName() {
		return uniqueName;
	}

	public String getCommonName() {
		return commonName;
	}

	public String getVersion() {
		return version;
	}

	public String getDataPath() {
		return dataPath;
	}

	public String getAssembly() {
		return assembly;
	}

	public String getSourceReleaseDate() {
		return sourceReleaseDate;
	}

	/**
	 * All nine values are set as string properties under the same keys Builder(Message) reads
	 * back.
	 */
	public void fillJMSMessage(Message message) throws JMSException {
		message.setStringProperty(SYSTEM_PROP, getSystem());
		message.setStringProperty(EVENT_TYPE_PROP, getEventType());
		message.setStringProperty(EVENT_STATUS_PROP, getEventStatus());
		message.setStringProperty(UNIQUE_NAME_PROP, getUniqueName());
		message.setStringProperty(COMMON_NAME_PROP, getCommonName());
		message.setStringProperty(VERSION_PROP, getVersion());
		message.setStringProperty(DATA_PATH_PROP, getDataPath());
		message.setStringProperty(ASSEMBLY_PROP, getAssembly());
		message.setStringProperty(SOURCE_RELEASE_DATE_PROP, getSourceReleaseDate());
	}

	/**
	 * Builder for RefdataMessage.
	 */
	public static class Builder {
		/**
		 * Only these three have defaults; the other six stay null until set and would make build()
		 * throw.
		 */
		private String system = SYSTEM_DEFAULT;
		private String eventType = EVENT_TYPE_DEFAULT;
		private String eventStatus = EVENT_STATUS_DEFAULT;
		private String uniqueName;
		private String commonName;
		private String version;
		private String dataPath;
		private String assembly;
		private String sourceReleaseDate;

		/**
		 * Delegating to the String constructor must come first, so the common name is set before
		 * the other properties. A property missing from the message yields null under JMS,
		 * replacing the default, so build() then fails for that field.
		 */
		public Builder(Message message) throws JMSException {
			this(message.getStringProperty(COMMON_NAME_PROP));
			system(message.getStringProperty(SYSTEM_PROP));
			eventType(message.getStringProperty(EVENT_TYPE_PROP));
			eventStatus(message.getStringProperty(EVENT_STATUS_PROP));
			uniqueName(message.getStringProperty(UNIQUE_NAME_PROP));
			version(message.getStringProperty(VERSION_PROP));
			dataPath(message.getStringProperty(DATA_PATH_PROP));
			assembly(message.getStringProperty(ASSEMBLY_PROP));
			sourceReleaseDate(message.getStringProperty(SOURCE_RELEASE_DATE_PROP));
		}

		/**
		 * The common name is the only constructor argument; the other attributes are set through
		 * the fluent setters, each returning this for chaining.
		 */
		public Builder(String commonName) {
			this.commonName = commonName;
		}

		/**
		 * No validation here; null or blank values are accepted and only rejected later by
		 * build().
		 */
		public Builder system(String system) {
			this.system = system;
			return this;
		}

		public Builder eventType(String eventType) {
			this.eventType = eventType;
			return this;
		}

		public Builder eventStatus(String eventStatus) {
			this.eventStatus = eventStatus;
			return this;
		}

		public Builder uniqueName(String uniqueName) {
			this.uniqueName = uniqueName;
			return this;
		}

		public Builder version(String version) {
			this.version = version;
			return this;
		}

		public Builder dataPath(String dataPath) {
			this.dataPath = dataPath;
			return this;
		}

		public Builder assembly(String assembly) {
			this.assembly = assembly;
			return this;
		}

		public Builder sourceReleaseDate(String sourceReleaseDate) {
			this.sourceReleaseDate = sourceReleaseDate;
			return this;
		}

		/**
		 * Checks run in this order and stop at the first failure, so a whitespace-only version "
		 * " with everything else set throws "Must supply a non empty value to Builder for
		 * version".
		 */
		public RefdataMessage build() {
			checkIfEmpty(system, "system");
			checkIfEmpty(eventType, "event type");
			checkIfEmpty(eventStatus, "event status");
			checkIfEmpty(uniqueName, "unique name");
			checkIfEmpty(commonName, "common name");
			checkIfEmpty(version, "version");
			checkIfEmpty(dataPath, "data path");
			checkIfEmpty(assembly, "assembly");
			checkIfEmpty(sourceReleaseDate, "source release date");

			return new RefdataMessage(this);
		}

		/**
		 * StringUtils.isBlank is true for null, the empty string and whitespace-only strings.
		 */
		private void checkIfEmpty(String attribute, String description) throws IllegalStateException {
			if (StringUtils.isBlank(attribute)) {
				throw new IllegalStateException("Must supply a non empty value to Builder for " + description);
			}
		}

	}
}
