/*
 * Bundles a single comment, a list of comments and a since_id string.
 */
package net.prilevel.app.entry;

import java.util.List;

public class CommentResult {

    public CommentEntity comment;
    public String since_id;
    public List<CommentEntity> list;
}
