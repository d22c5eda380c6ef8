/*
 * Generic response envelope holding a status code, a typed data payload and a message.
 */
package net.prilevel.app.entry;

public class HttpResult<T> {
    public  int     code;
    public  T data;
    public  String message;
}
