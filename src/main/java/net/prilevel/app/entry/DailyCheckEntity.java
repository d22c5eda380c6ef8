/*
 * One day of a daily sign-in schedule, with labels, image, type, value, coins and a progress-end
 * flag.
 */
package net.prilevel.app.entry;

public class DailyCheckEntity {
    public String day;

    public String day_str;

    public String image_url;

    public String type;

    public String value;

    public boolean is_progress_end;

    public String coins;

}
