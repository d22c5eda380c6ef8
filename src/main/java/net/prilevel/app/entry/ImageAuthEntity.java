/*
 * Image upload authorization result: request id, upload address and auth, and the resulting image
 * id and urls.
 */
package net.prilevel.app.entry;

public class ImageAuthEntity {

    public String RequestId;
    public String UploadAddress;
    public String UploadAuth;
    public String ImageURL;
    public String ImageId;
    public String FileURL;
}
