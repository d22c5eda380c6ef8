/*
 * Serializable label profile with avatar, name, string lists of ranks, roles, specialties and
 * tags, and an isCheck selection flag. The getters and setters cover only the list fields, which
 * are also public. The setters store the caller's list without copying, so later changes to that
 * list show through.
 */
package net.prilevel.app.entry;

import java.io.Serializable;
import java.util.List;

public class LabelEntity implements Serializable {
        public String avatar;
    public List<String> ranks;
    public List<String> roles;
    public List<String> specialties;
    public List<String> tags;
    public String name;

    /**
     * Starts unchecked.
     */
    public boolean isCheck=false;

    public List<String> getRanks() {
        return ranks;
    }

    public List<String> getRoles() {
        return roles;
    }

    public List<String> getSpecialties() {
        return specialties;
    }

    public List<String> getTags() {
        return tags;
    }

    public void setRanks(List<String> ranks) {
        this.ranks = ranks;
    }

    public void setRoles(List<String> roles) {
        this.roles = roles;
    }

    public void setSpecialties(List<String> specialties) {
        this.specialties = specialties;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }
}
