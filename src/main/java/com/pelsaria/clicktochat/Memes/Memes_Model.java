/*
 * Holds one meme as two urls, the full image in meme and the smaller thumbnail; Firestore fills it
 * through the no-argument constructor and setters when mapping documents.
 */
package com.pelsaria.clicktochat.Memes;

public class Memes_Model {

    String meme,thumbnail;

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public Memes_Model() {
    }

    public Memes_Model(String meme) {
        this.meme = meme;
    }

    public String getMeme() {
        return meme;
    }

    public void setMeme(String meme) {
        this.meme = meme;
    }

    public Memes_Model(String meme, String thumbnail) {
        this.meme = meme;
        this.thumbnail = thumbnail;
    }
}
