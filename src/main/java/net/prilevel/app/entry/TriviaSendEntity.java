/*
 * RtcMsg carrying a TriviaEntity, with its message type fixed at 1.
 */
package net.prilevel.app.entry;

import net.prilevel.app.entry.trivia.TriviaEntity;

public class TriviaSendEntity extends RtcMsg<TriviaEntity> {
    public TriviaSendEntity(TriviaEntity streamEntity) {
        super(1, streamEntity);
    }
}
