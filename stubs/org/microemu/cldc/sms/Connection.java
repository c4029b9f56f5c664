// Stand-in for the phone's SMS service (Wireless Messaging API, JSR 120) under MicroEmulator,
// whose Connector.open("sms://...") instantiates org.microemu.cldc.sms.Connection. The SMS is a
// paid purchase, so send refuses it as a phone does when the user does not allow the message.
package org.microemu.cldc.sms;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import org.microemu.cldc.ClosedConnection;

public class Connection implements MessageConnection, ClosedConnection {
    public javax.microedition.io.Connection open(String name) {
        return this;
    }

    public Message newMessage(String type) {
        if (!TEXT_MESSAGE.equals(type)) {
            throw new IllegalArgumentException("only text messages: " + type);
        }
        return new SmsTextMessage();
    }

    public void send(Message message) {
        throw new SecurityException("the user did not allow the paid SMS");
    }

    public void close() {
    }
}
