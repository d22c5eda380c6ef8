// Stands in for Agora's real-time messaging SDK (io.agora.rtm.RtmImageMessage): an image message; the app only names it in its listeners and never sends one.
package io.agora.rtm;

public class RtmImageMessage extends RtmMessage {
}
