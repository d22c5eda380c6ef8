/*
 * Wrapper that holds the list of FunCategoryEntity categories.
 */
package net.prilevel.app.entry;

import java.util.List;

public class FunCategoryListEntity {

    public List<FunCategoryEntity> list;
}
