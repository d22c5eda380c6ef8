/*
 * One trivia option; every field is @Expose and starts with a default.
 */
package net.prilevel.app.entry;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class TriviaOptionEntity implements Serializable {
    @Expose
    public int option_id = 1;
    @Expose
    public String content = "";
    @Expose
    public boolean is_correct = false;
    @Expose
    public int count = 0;
}
