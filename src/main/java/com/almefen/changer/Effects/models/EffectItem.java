/*
 * Plain data holder for one list row: the constructor sets the image and title, setTitle can
 * change the title later, and playing starts false until setPlaying switches it, so a new row
 * never shows as playing.
 */
package com.almefen.changer.Effects.models;

/**
 * One row of an effects or recordings list: its image (0 for none), its title and whether it is
 * the row now playing.
 */
public class EffectItem {
    int resourceId;
    String title;
    boolean playing = false;

    public EffectItem(int resourceId, String title) {
        this.resourceId = resourceId;
        this.title = title;
    }

    public int getResourceId() {
        return resourceId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }
}
