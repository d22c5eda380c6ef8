/*
 * Holds a single public int status value and has no behavior.
 */
package net.prilevel.app.adapter.base;

public class StatusModel {
    public int FullStatus;
}
