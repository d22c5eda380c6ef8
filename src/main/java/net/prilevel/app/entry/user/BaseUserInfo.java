/*
 * User base extended with large and small avatars, first and last name and username, all
 * defaulting to empty strings.
 */
package net.prilevel.app.entry.user;

public class BaseUserInfo extends BaseUser{

	public String avatar = "";  //头像大图
	public String avatar_small = ""; //小图
	public String first_name = "";
	public String last_name = "";
	public String username = "";

	public BaseUserInfo() {
	}
	public BaseUserInfo(String guid, int relation_status) {
		super(guid,relation_status);
	}
}
