// Stands in for Agora's video SDK (io.agora.rtc.models.DataStreamConfig): how a data stream is sent.
package io.agora.rtc.models;

public class DataStreamConfig {
    public boolean syncWithAudio;
    public boolean ordered;
}
