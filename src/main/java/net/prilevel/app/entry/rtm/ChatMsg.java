/*
 * Chat message payload that holds only a like count.
 */
package net.prilevel.app.entry.rtm;

public class ChatMsg {
	public int like_num;
}
