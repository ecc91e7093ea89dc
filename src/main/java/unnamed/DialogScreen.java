package unnamed;

import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * The purchase dialog PurchaseMenu shows while its step is 2. It shows the product and its confirm
 * text; when shown it builds the payment from dcn.bin, sends its messages, reports the outcome with
 * purchaseMenu.setPurchaseResult and gives the display back to the canvas. PurchaseMenu builds a new
 * dialog for each confirm and sets it current on every tick of step 2, so a dialog sends only once.
 */
public final class DialogScreen extends Canvas {
	public PurchaseMenu purchaseMenu;
	private final MIDlet midlet;
	private final Displayable canvas;
	private final String cpId;
	private final String gameId;
	private final String channelId;
	private final String paymentId;
	private final int price;
	private final String name;
	private final StringBuffer[] lines;
	private final String contact;
	private boolean sent;

	public DialogScreen(MIDlet midlet, Displayable canvas, String cpId, String gameId, String channelId, String paymentId, int price, String name, String confirmText, String contact) {
		this.midlet = midlet;
		this.canvas = canvas;
		this.cpId = cpId;
		this.gameId = gameId;
		this.channelId = channelId;
		this.paymentId = paymentId;
		this.price = price;
		this.name = name;
		// Wrapped to 301 px, as paint draws these lines from x 15.
		this.lines = GameContext.splitLines(confirmText, 301);
		this.contact = contact;
	}

	/** Sends on the first showing only; any showing ends by giving the display back to the canvas. */
	protected void showNotify() {
		// The flag keeps a dialog shown again from sending again, so the result is reported only
		// once.
		if (!sent) {
			sent = true;
			boolean ok;
			try {
				final PaymentInfo payment = SmsPayment.buildPayment(cpId, gameId, channelId, paymentId, price);
				// Every message has the same number and text. The first send that fails stops the
				// rest and counts as a failure, though earlier messages have already gone.
				for (int i = 0; i < payment.messageCount; i++) {
					send(payment.chargeNumber, payment.chargeContent);
				}
				ok = true;
			} catch (final IOException e) {
				ok = false;
			} catch (final IllegalArgumentException e) {
				ok = false;
			}
			purchaseMenu.setPurchaseResult(ok);
		}
		// This runs on every showing, so the dialog never stays on screen past it.
		Display.getDisplay(midlet).setCurrent(canvas);
	}

	private static void send(String number, String text) throws IOException {
		final MessageConnection connection = (MessageConnection) Connector.open("sms://" + number);
		try {
			final TextMessage message = (TextMessage) connection.newMessage(MessageConnection.TEXT_MESSAGE);
			message.setPayloadText(text);
			connection.send(message);
		} finally {
			// Closed even when the send throws.
			connection.close();
		}
	}

	protected void paint(Graphics g) {
		UiDrawer.setGraphics(g);
		UiDrawer.getInstance().clearScreen();
		UiDrawer.drawStyledText(name, 160, 8, 17, 3, 1);
		for (int line = 0; line < lines.length; ++line) {
			// Lines are 23 px apart, starting at y 40.
			UiDrawer.getInstance().drawMarkupText(lines[line].toString(), 15, line * 23 + 40, 12, 0);
		}
		UiDrawer.drawStyledText(contact, 160, 212, 17, 0, 0);
	}
}
