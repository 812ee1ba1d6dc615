package com.umeng.socialize.bean;

/**
 * Stand-in for the share SDK's shared-content record (com.umeng.socialize), which cannot be had:
 * the subject and text of one share, handed back to the post listener.
 */
public class SocializeEntity {
    private final String title;
    private final String text;

    public SocializeEntity(String title, String text) {
        this.title = title;
        this.text = text;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }
}
