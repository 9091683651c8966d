import edu.fenmeno.mq.receiver.FileReceiver;
import edu.fenmeno.mq.sender.RabbitSender;
import edu.fenmeno.mq.sender.Sender;
import edu.fenmeno.mq.sender.SystemOutSender;

/**
 * Tails the file named by the first argument into the RabbitMQ queue named by the second
 * (localhost:5673), or to stdout when no queue is named, until Enter is pressed.
 */
public class TailFile {
	public static void main(String[] args) throws Exception {
		Sender sender = args.length > 1 ? new RabbitSender(args[1]) : new SystemOutSender("stdout");
		FileReceiver receiver = new FileReceiver(args[0], sender);
		receiver.start();
		System.in.read();
		receiver.stop();
		sender.close();
	}
}
