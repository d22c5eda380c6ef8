/*
 * Groups DiamondEntity records into one section with header and footer text. The constructor
 * builds the section, and the setters can change it later.
 */
package net.prilevel.app.entry;

import java.util.List;

public class GroupEntity {
    private String header;
    private List<DiamondEntity> children;
    private String footer;

    /**
     * The arguments come in the order header, footer, children, which differs from the field
     * order. The list is stored as given, not copied.
     */
    public GroupEntity(String header, String footer, List<DiamondEntity> children) {
        this.header = header;
        this.footer = footer;
        this.children = children;
    }

    public List<DiamondEntity> getChildren() {
        return children;
    }

    public String getFooter() {
        return footer;
    }

    public String getHeader() {
        return header;
    }

    public void setChildren(List<DiamondEntity> children) {
        this.children = children;
    }

    public void setFooter(String footer) {
        this.footer = footer;
    }

    public void setHeader(String header) {
        this.header = header;
    }
}
