/*
 * Daily sign-in summary: the sign count and its labels, whether today is already signed, the
 * per-day DailyCheckEntity list, cash and coin amounts, and a notice.
 */
package net.prilevel.app.entry;

import java.util.List;

public class DailyCheckListEntity {

    public String sign_number;

    public String sign_number_label;

    public String tomorrow_get_label;

    public boolean is_today_sign;

    public List<DailyCheckEntity> sign_list;

    public String cash;

    public String coin;

    public String notice;
}
