// Stands in for Agora's real-time messaging SDK (io.agora.rtm.RtmMediaOperationProgress): the progress of an image or file transfer; the app only names it in its listener.
package io.agora.rtm;

public class RtmMediaOperationProgress {
}
