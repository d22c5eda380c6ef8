/*
 * Gives the RtmChannelListener callbacks empty bodies so subclasses, such as the global-channel
 * listener in RtmManager, override only the events they need. Member changes, attribute updates
 * and text, image and file messages are otherwise ignored.
 */
package net.prilevel.app.agora

import io.agora.rtm.RtmChannelAttribute
import io.agora.rtm.RtmChannelListener
import io.agora.rtm.RtmChannelMember
import io.agora.rtm.RtmFileMessage
import io.agora.rtm.RtmImageMessage
import io.agora.rtm.RtmMessage

open class SimpleRtmChannelListener : RtmChannelListener {
    override fun onMemberCountUpdated(memberCount: Int) {

    }

    override fun onAttributesUpdated(attributes: MutableList<RtmChannelAttribute>) {

    }

    override fun onMessageReceived(msg: RtmMessage, fromMember: RtmChannelMember) {

    }

    override fun onImageMessageReceived(msg: RtmImageMessage, fromMember: RtmChannelMember) {

    }

    override fun onFileMessageReceived(msg: RtmFileMessage, fromMember: RtmChannelMember) {

    }

    override fun onMemberJoined(member: RtmChannelMember) {

    }

    override fun onMemberLeft(member: RtmChannelMember) {

    }
}
