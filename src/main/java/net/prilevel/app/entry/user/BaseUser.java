/*
 * Serializable user base with a guid and a relation status code that two checks read.
 */
package net.prilevel.app.entry.user;

import java.io.Serializable;

public class BaseUser implements Serializable {

	public int relation_status;  //显示该用户与登录用户当前关系
	public int adapterIndex = -1; //只用于adapter中
	public String guid;

	/**
	 * Status 1 satisfies both checks, 4 satisfies only this one and 5 satisfies only isFollowed.
	 */
	public boolean hasFollowedMe(){
		return relation_status == 1 || relation_status == 4;
	}

	public boolean isFollowed(){
		return relation_status == 5 || relation_status == 1;
	}
	public BaseUser() {
	}
	public BaseUser(String guid, int relation_status) {
		super();
		this.guid = guid;
		this.relation_status = relation_status;


	}
}
