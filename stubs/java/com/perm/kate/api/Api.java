// Stand-in for the Kate VK API's Api (com.perm.kate.api): wall posts are recorded in memory (read by tests through getWallPosts), nothing is sent.
package com.perm.kate.api;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class Api {
    /** One post made through createWallPost. */
    public static final class WallPost {
        public final long ownerId;
        public final long postId;
        public final String text;
        public final List<String> attachments;
        public final String accessToken;
        public final String appId;

        WallPost(long ownerId, long postId, String text, Collection<String> attachments,
                String accessToken, String appId) {
            this.ownerId = ownerId;
            this.postId = postId;
            this.text = text;
            this.attachments = attachments == null ? Collections.<String>emptyList()
                    : Collections.unmodifiableList(new ArrayList<String>(attachments));
            this.accessToken = accessToken;
            this.appId = appId;
        }
    }

    private static final List<WallPost> WALL_POSTS = new ArrayList<WallPost>();
    private static long lastPostId;

    private final String accessToken;
    private final String appId;

    public Api(String accessToken, String appId) {
        this.accessToken = accessToken;
        this.appId = appId;
    }

    /**
     * Posts {@code text} with {@code attachments} on the wall of {@code ownerId}: the post is
     * recorded and its new id (1, 2, ...) returned. The other arguments are accepted and unused.
     *
     * @throws IllegalStateException when this Api has no access token
     */
    public long createWallPost(long ownerId, String text, Collection<String> attachments,
            String services, boolean friendsOnly, boolean fromGroup, boolean signed,
            String lat, String lon, long publishDate, long postId, String guid, String captchaKey) {
        if (accessToken == null || accessToken.isEmpty()) {
            throw new IllegalStateException("User authorization failed: no access token");
        }
        synchronized (WALL_POSTS) {
            long id = ++lastPostId;
            WALL_POSTS.add(new WallPost(ownerId, id, text, attachments, accessToken, appId));
            return id;
        }
    }

    /** Test hook: the posts made so far, oldest first. */
    public static List<WallPost> getWallPosts() {
        synchronized (WALL_POSTS) {
            return new ArrayList<WallPost>(WALL_POSTS);
        }
    }

    /** Test hook: forgets the posts made so far. */
    public static void clearWallPosts() {
        synchronized (WALL_POSTS) {
            WALL_POSTS.clear();
        }
    }
}
