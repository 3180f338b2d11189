package com.zaltatro.game.widgets.emotion_input;

/**
 * An entity that stands for an emotion icon and its parameters.
 */
public class EmotionEntry {

    /** The index. */
    public int index;
    
    /** The text. */
    public String text;

    /**
     * Instantiates a new emotion entry.
     * 
     * @param index the index
     * @param text the value string
     */
    public EmotionEntry(int index, String text) {
        this.index = index;
        this.text = text;
    }
}
