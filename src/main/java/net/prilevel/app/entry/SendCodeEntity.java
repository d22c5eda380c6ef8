/*
 * Holds one string value, request_id, and nothing else.
 */
package net.prilevel.app.entry;

public class SendCodeEntity {
    /**
     * request_id : string
     */

    public String request_id;
}
