/*
 * Serializable holder of avatars, a total, a mutable dialog type, an email and an optional player
 * list.
 */
package net.prilevel.app.widget.dialog

import java.io.Serializable

import net.prilevel.app.entry.trivia.TriviaPlayer

data class TriviaDialogEntity(val avatars: List<String>, val total: Int,
                         var dialogType: TriviaResultDialog.DialogType, val email: String,
                         val playerList: List<TriviaPlayer>?) : Serializable
