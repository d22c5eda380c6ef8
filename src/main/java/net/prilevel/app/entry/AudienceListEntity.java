/*
 * Serializable holder for an audience count and a like count that starts at 0.
 */
package net.prilevel.app.entry;

import java.io.Serializable;

public class AudienceListEntity implements Serializable {


    public int audience_count;
    public int like_num = 0;
}
