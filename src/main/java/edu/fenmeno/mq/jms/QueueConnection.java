package edu.fenmeno.mq.jms;

import javax.jms.Connection;
import javax.jms.JMSException;

/**
 * Configures the connection to our queue.
 */
public interface QueueConnection {

	/**
	 * Method that generates a JMS Connection object using the configured connection values.
	 *
	 * @return {@link Connection} to our queue.
	 * @throws JMSException          if there is an issue building the connection.
	 */
	public Connection connect() throws JMSException;
}
