/*
 * Adds two mutable totals, both starting at zero, to the audience pager.
 */
package net.prilevel.app.entry

class FocusList : BaseDataPager<AudienceEntity>() {
    var focus_total = 0
    var paid_total = 0
}
