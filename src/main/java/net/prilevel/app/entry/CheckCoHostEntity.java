/*
 * Carries a single integer, has_apply.
 */
package net.prilevel.app.entry;

/**
 * 源文件描述：语音会议检查是否存在主持人的申请
 */
public class CheckCoHostEntity {

    public int has_apply;
}
