/*
 * One share option holding an int logo value, a display name and an invite channel, all set
 * through the constructor.
 */
package net.prilevel.app.entry;

public class GetSocialShareEntity {

    public  String  inviteChannel;
    public  String  name;
    public  int     logo;

    public GetSocialShareEntity(int logo, String name, String inviteChannel) {
        this.logo = logo;
        this.name = name;
        this.inviteChannel = inviteChannel;
    }

}
