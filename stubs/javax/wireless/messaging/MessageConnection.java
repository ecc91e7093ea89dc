/*
 * Stand-in for the J2ME messaging API (WMA, JSR 120): the connection Connector.open answers for an
 * "sms://<number>" URL. Sending an SMS is a billing service; here every send fails (throws
 * java.io.IOException), so every purchase is unpaid. Only a test's own call to
 * Connector.setPaidForTest(true) lets sends go through.
 */
package javax.wireless.messaging;

import java.io.IOException;

import javax.microedition.io.Connection;

public interface MessageConnection extends Connection {
	public static final String TEXT_MESSAGE = "text";

	public Message newMessage(String type);

	public void send(Message msg) throws IOException;
}
