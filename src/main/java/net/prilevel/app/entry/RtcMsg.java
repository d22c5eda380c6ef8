/*
 * Generic message holding an int type and a payload, both marked @Expose.
 */
package net.prilevel.app.entry;

import com.google.gson.annotations.Expose;

public class RtcMsg<T> {
    @Expose
    public int type = 1;
    @Expose
    public T streamEntity;

    /**
     * The only constructor, so every instance states its type and payload.
     */
    public RtcMsg(int type, T streamEntity) {
        this.type = type;
        this.streamEntity = streamEntity;
    }
}
