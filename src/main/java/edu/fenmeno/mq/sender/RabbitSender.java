/*
 * Publishes strings to a RabbitMQ queue over one connection and one channel, which every
 * constructor opens at once; host, port and queue start as localhost, 5673 and "hello" until a
 * constructor overrides them. setLocation switches queues by aborting the connection and
 * reconnecting, write publishes each message, and close shuts the channel before the connection.
 */
package edu.fenmeno.mq.sender;

import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.ConnectionFactory;

import java.io.IOException;

public class RabbitSender implements Sender {

    private String queue = "hello";
    private ConnectionFactory factory = null;
    private Connection connection = null;
    private Channel channel = null;
    private String host = "localhost";
    private int port = 5673;

    public RabbitSender(String queue) {
	this.queue = queue;
	init();
    }

    public RabbitSender(String host, String queue) {
	this.host = host;
	this.queue = queue;
	init();
    }

    public RabbitSender(String host, int port, String queue) {
	this.host = host;
	this.port = port;
	this.queue = queue;
	init();
    }

    /**
     * Declares the queue non-durable, non-exclusive and not auto-deleted so that write has a
     * target; an IOException from connecting or declaring is rethrown unchecked.
     */
    private void init() {
	factory = new ConnectionFactory();
	factory.setHost(host);
	factory.setPort(port);
	try {
	    connection = factory.newConnection();
	    channel = connection.createChannel();
	    channel.queueDeclare(queue, false, false, false, null);
	} catch (IOException e) {
	    throw new RuntimeException(e);
	}

    }

    public void setLocation(String location) {
	this.queue = location;
	// Closes the current connection, with its channel, then opens a new one for the new queue.
	connection.abort();
	init();
    }

    public void write(String message) {
	try {
	    // The empty exchange name is the default exchange, which routes by queue name; the message
	    // bytes use the platform charset.
	    channel.basicPublish("", queue, null, message.getBytes());
	} catch (IOException e) {
	    throw new RuntimeException(e);
	}
    }

    public void close() {
	try {
	    channel.close();
	    connection.close();
	} catch (IOException e) {
	    throw new RuntimeException(e);
	}

    }

}
