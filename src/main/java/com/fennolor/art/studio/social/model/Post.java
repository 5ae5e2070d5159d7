package com.fennolor.art.studio.social.model;

import com.fennolor.art.studio.community.session.AppSession;

import java.util.ArrayList;
import java.util.List;

/** A community post as stored under posts/<postId>; author is joined in from users/<authorId> when loaded. */
public class Post {
    public String postId;
    public String authorId;
    /**
     * Filled by PostUploader.load from the users it read; null when that user no longer exists.
     */
    public transient User author;
    public String caption;
    public String imagePath;
    /** 1 = GIF, anything else a still image. */
    public int imageType;
    /** Minus the posting time in ms, so that sorting ascending puts the newest first. */
    public long dateTime;
    /**
     * The lists start empty, so a post stored without one of these keys still reads as an empty
     * list.
     */
    public List<String> hashTags = new ArrayList<>();
    /** Ids of the users who liked it. */
    public List<String> likedList = new ArrayList<>();
    /** "Name: text" lines. */
    public List<String> commentList = new ArrayList<>();
    /** Ids of the users who found it not funny. */
    public List<String> notFunnyList = new ArrayList<>();
    private transient boolean loadedGif;

    public boolean isLoadedGif() {
        return loadedGif;
    }

    public void setLoadedGif(boolean loadedGif) {
        this.loadedGif = loadedGif;
    }

    /** Liked by the signed-in user. */
    public boolean isLiked() {
        // False when no one is signed in.
        return AppSession.currentUser != null && likedList.contains(AppSession.currentUser.userId);
    }

    public boolean isNotFunnyByUser(String userId) {
        return notFunnyList.contains(userId);
    }

    public int getNotFunnyCount() {
        // One per list entry: 3 ids give 3.
        return notFunnyList.size();
    }
}
