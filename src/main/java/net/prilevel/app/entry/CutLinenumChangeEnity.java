/*
 * Single-field data holder for the cutin_line_need_num count.
 */
package net.prilevel.app.entry;

public class CutLinenumChangeEnity {
    public  int cutin_line_need_num;
}
