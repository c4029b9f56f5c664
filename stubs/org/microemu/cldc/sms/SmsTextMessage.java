// Stand-in for the phone's Wireless Messaging API (JSR 120) under MicroEmulator: the text
// message that the stand-in SMS connection makes; it only holds address and payload.
package org.microemu.cldc.sms;

import javax.wireless.messaging.TextMessage;

public class SmsTextMessage implements TextMessage {
    private String address;
    private String payloadText;

    public void setAddress(String address) {
        this.address = address;
    }

    public void setPayloadText(String text) {
        payloadText = text;
    }
}
