/*
 * Data holder for a QR code, with a url, an integer phtt and a value string.
 */
package net.prilevel.app.entry;

public class QRCodeEntity {
    public String url;
    public int phtt;
    public String value;
}
