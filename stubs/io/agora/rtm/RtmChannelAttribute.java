// Stands in for Agora's real-time messaging SDK (io.agora.rtm.RtmChannelAttribute): one key/value attribute of a channel, with who set it last.
package io.agora.rtm;

public class RtmChannelAttribute {
    private String key;
    private String value;
    private String lastUpdateUserId = "";

    public RtmChannelAttribute() {
    }

    RtmChannelAttribute(String key, String value, String lastUpdateUserId) {
        this.key = key;
        this.value = value;
        this.lastUpdateUserId = lastUpdateUserId;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getLastUpdateUserId() {
        return lastUpdateUserId;
    }

    @Override
    public String toString() {
        return "{key: " + key + ", value: " + value + ", lastUpdateUserId: " + lastUpdateUserId + "}";
    }
}
