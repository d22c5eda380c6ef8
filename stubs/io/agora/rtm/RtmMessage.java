// Stands in for Agora's real-time messaging SDK (io.agora.rtm.RtmMessage): a text message sent to a channel or a peer.
package io.agora.rtm;

public class RtmMessage {
    private String text;

    RtmMessage() {
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
