/*
 * Stand-in for the J2ME messaging API (WMA, JSR 120): a text message. Sending an SMS is a billing
 * service; here every send fails, so every purchase is unpaid (see javax.microedition.io.Connector).
 */
package javax.wireless.messaging;

public interface TextMessage extends Message {
	public void setPayloadText(String data);
}
