package net.prilevel.app.entry;

import annotations.Exposed;

import java.io.Serializable;

/**
 * Defaults: option 1, empty text, not correct, count 0.
 */
public class TriviaOptionEntity implements Serializable {
    @Exposed
    public int option_id = 1;
    @Exposed
    public String content = "";
    @Exposed
    public boolean is_correct = false;
    @Exposed
    public int count = 0;
}
