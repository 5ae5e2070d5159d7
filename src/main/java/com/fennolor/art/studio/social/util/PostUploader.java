/*
 * Wraps the database node "posts" and the storage folder posts/. upload stores the image first,
 * then writes the post under a key pushed beforehand, so file and record share one id. load reads
 * every user, then every post, and joins each post with its author. update and delete overwrite or
 * remove one post node by its postId.
 */
package com.fennolor.art.studio.social.util;

import android.net.Uri;

import com.fennolor.art.studio.social.model.Post;
import com.fennolor.art.studio.social.model.User;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Posts on the community server: posts/<postId>, images in storage under posts/. */
public final class PostUploader {
    private PostUploader() {
    }

    public interface PostUploadListener {
        void onUploadSuccess(Post post);

        void onUploadFailed();
    }

    public interface PostsListener {
        /** Every post (author joined in, null when the author is gone) and every user by id. */
        void onLoaded(List<Post> posts, Map<String, User> users);
    }

    /** Stores the image, then the post; reports on the main thread. */
    public static void upload(File image, final User author, final String content, final List<String> hashTags,
                              final boolean isGif, final PostUploadListener listener) {
        // push() only makes a new unique child key; nothing is written until setValue below.
        final DatabaseReference ref = posts().push();
        // The file is named after the post key, with .gif or .jpg matching imageType.
        FirebaseStorage.getInstance().putFile("posts/" + ref.getKey() + (isGif ? ".gif" : ".jpg"), Uri.fromFile(image),
                new FirebaseStorage.UploadListener() {
                    @Override
                    public void onSuccess(String downloadUrl) {
                        Post post = new Post();
                        post.postId = ref.getKey();
                        post.authorId = author.userId;
                        post.author = author;
                        post.caption = content;
                        post.hashTags = hashTags;
                        post.imagePath = downloadUrl;
                        post.imageType = isGif ? 1 : 0;
                        post.dateTime = -System.currentTimeMillis();
                        // The write is started but not awaited, so onUploadSuccess fires before
                        // the server confirms it.
                        ref.setValue(post);
                        listener.onUploadSuccess(post);
                    }

                    @Override
                    public void onFailure(Exception e) {
                        // When the image fails, no post is written and the pushed key stays
                        // unused.
                        listener.onUploadFailed();
                    }
                });
    }

    /** Reads users, then posts. */
    public static void load(final PostsListener listener) {
        // Users are read first, so each post can look up its author in the map.
        FirebaseDatabase.getInstance().getReference("users").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot usersSnapshot) {
                final Map<String, User> users = new HashMap<>();
                for (DataSnapshot child : usersSnapshot.getChildren()) {
                    // The map is keyed by node key, which post.authorId must match.
                    users.put(child.getKey(), child.getValue(User.class));
                }
                posts().addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot postsSnapshot) {
                        List<Post> posts = new ArrayList<>();
                        for (DataSnapshot child : postsSnapshot.getChildren()) {
                            Post post = child.getValue(Post.class);
                            // A post whose authorId is not in the map gets a null author.
                            post.author = users.get(post.authorId);
                            posts.add(post);
                        }
                        listener.onLoaded(posts, users);
                    }

                    @Override
                    public void onCancelled(DatabaseError error) {
                    }
                });
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
    }

    /** Writes the post's likes, comments and not-funny marks. */
    public static void update(Post post) {
        // setValue replaces the whole node with this object, so anything changed by others since
        // it was loaded is overwritten.
        posts().child(post.postId).setValue(post);
    }

    public static void delete(Post post) {
        // Writing null removes the node; the image in storage stays as it is.
        posts().child(post.postId).setValue(null);
    }

    private static DatabaseReference posts() {
        return FirebaseDatabase.getInstance().getReference("posts");
    }
}
