/*
 * Orders audience entries by first_name ascending in natural String order, with nulls first.
 */
package app.adapter

import net.prilevel.app.entry.AudienceEntity

class FirstNameComparator :Comparator<AudienceEntity>{

    // 按 first_name 进行升序比较
    override fun compare(o1: AudienceEntity, o2: AudienceEntity): Int {
        return  compareValues(o1.first_name, o2.first_name)

    }

}
