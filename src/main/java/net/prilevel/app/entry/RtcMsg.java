package net.prilevel.app.entry;

import annotations.Exposed;

public class RtcMsg<T> {
    @Exposed
    public int type = 1;
    @Exposed
    public T streamEntity;

    /**
     * The constructor always replaces the field default of 1.
     */
    public RtcMsg(int type, T streamEntity) {
        this.type = type;
        this.streamEntity = streamEntity;
    }
}
