/*
 * Pairs a state code with a name; both are required.
 */
package net.prilevel.app.entry

data class StateInfoEntity(val code: String,
                           val name: String)
