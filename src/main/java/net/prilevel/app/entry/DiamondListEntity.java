/*
 * Paged diamond history, with a since_id cursor and the DiamondEntity records.
 */
package net.prilevel.app.entry;

import java.util.List;

public class DiamondListEntity {
    public String since_id;

    public List<DiamondEntity> list;
}
