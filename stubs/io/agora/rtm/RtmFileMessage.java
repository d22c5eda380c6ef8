// Stands in for Agora's real-time messaging SDK (io.agora.rtm.RtmFileMessage): a file message; the app only names it in its listeners and never sends one.
package io.agora.rtm;

public class RtmFileMessage extends RtmMessage {
}
