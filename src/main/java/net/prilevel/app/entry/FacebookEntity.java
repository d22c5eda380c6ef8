package net.prilevel.app.entry;

/**
 * Carries two strings only; both stay null until assigned.
 */
public class FacebookEntity {

    /**
     * oauth_id:string FB 用户id
     * name:string FB 用户昵称
     *
     */

    public String oauth_id;
    public String name;

}
