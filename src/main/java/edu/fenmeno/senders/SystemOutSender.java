/*
 * Writes messages to standard output, standard error or a log4j logger, picked by a location name.
 * setLocation maps aliases, ignoring case, onto three fixed names and write branches on them; the
 * protected stream setters let subclasses redirect output.
 */
package edu.fenmeno.senders;

import java.io.PrintStream;

import org.apache.log4j.Logger;

public class SystemOutSender implements Sender {

	protected Logger log = Logger.getLogger(SystemOutSender.class);

	private PrintStream stdout = System.out;
	private PrintStream stderr = System.err;
	private String location="stdout";
	
	public SystemOutSender(String location){
		setLocation(location);
	}
	
	protected void setStdout(PrintStream stream){
		stdout = stream;
	}
	
	protected void setStderr(PrintStream stream){
		stderr = stream;
	}

	@Override
	public void setLocation(String location) {
		// Example: "ERR" becomes "stderr", "Out" becomes "stdout", and "file" or any other name
		// falls to "log4j"; a null location throws.
		if(location.equalsIgnoreCase("error") || location.equalsIgnoreCase("err") || location.equalsIgnoreCase("stderr")){
			this.location = "stderr";
		} else if (location.equalsIgnoreCase("out") || location.equalsIgnoreCase("stdout")){
			this.location = "stdout";
		} else {
			this.location = "log4j";
		}
	}

	@Override
	public void write(String message) {
		if(location.equalsIgnoreCase("stdout")){
			stdout.println(message);
		} else if (location.equalsIgnoreCase("stderr")){
			stderr.println(message);
		} else {
			log.info(message);
		}
		
	}

	@Override
	public void close() {
		// nothing to do for this.
		
	}

}
