/*
 * Stand-in for the J2ME messaging API (WMA, JSR 120) as reached through the Generic Connection
 * Framework: Connector.open("sms://<number>") answers a MessageConnection. Sending an SMS is a
 * billing service: here every send fails (throws java.io.IOException), so every purchase is unpaid.
 * Only a test's own call to setPaidForTest(true) makes sends succeed; no main code calls it.
 */
package javax.microedition.io;

import java.io.IOException;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public class Connector {
	private static final String SMS = "sms://";
	private static boolean paid;

	/** For tests only: true makes every send succeed (paid), false (the default) makes it fail. */
	public static void setPaidForTest(boolean value) {
		paid = value;
	}

	public static Connection open(String name) throws IOException {
		if (!name.startsWith(SMS)) {
			// Plain IOException here; the GCF throws its subclass ConnectionNotFoundException for
			// an unsupported protocol.
			throw new IOException("No connection for " + name);
		}
		if (name.length() == SMS.length()) {
			throw new IllegalArgumentException("No number in " + name);
		}
		return new SmsConnection(name.substring(SMS.length()));
	}

	private static final class SmsConnection implements MessageConnection {
		private final String number;
		private boolean closed;

		SmsConnection(String number) {
			this.number = number;
		}

		public Message newMessage(String type) {
			if (!TEXT_MESSAGE.equals(type)) {
				throw new IllegalArgumentException("Unsupported message type " + type);
			}
			return new SmsText();
		}

		public void send(Message msg) throws IOException {
			if (closed) {
				throw new IOException("Connection closed");
			}
			if (!(msg instanceof SmsText) || ((SmsText) msg).text == null) {
				throw new IllegalArgumentException("No text to send");
			}
			if (!paid) {
				throw new IOException("SMS to " + number + " not sent: the billing service answers unpaid");
			}
		}

		public void close() {
			closed = true;
		}
	}

	private static final class SmsText implements TextMessage {
		String text;

		public void setPayloadText(String data) {
			text = data;
		}
	}
}
