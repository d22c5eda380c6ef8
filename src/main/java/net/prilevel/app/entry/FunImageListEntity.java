/*
 * Paged list of FunImagesEntity templates, with a since_id cursor for the next page.
 */
package net.prilevel.app.entry;

import java.util.List;

public class FunImageListEntity {

    public String since_id;

    public List<FunImagesEntity> list;
}
