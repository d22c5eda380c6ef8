/*
 * Generic message envelope: a typed body plus the client message id and the op, rtm, seq and ver
 * integers.
 */
package net.prilevel.app.entry;

public class ChatRoomMsgEntity<T> {

    public T body;
    public String client_message_id;
    public int op;
    public int rtm;
    public int seq;
    public int ver;
}
