/*
 * Turns one collection JSON object into a Collection. Builder.withJSONObject reads each known key
 * into the builder's own fields, then build copies them into a new Collection. Nested values go to
 * nested builders: Tag, PreviewPhoto (with its Urls), this file's Links, and the Photo and User
 * builders. Callers must run withJSONObject before build to get parsed data; the result has
 * getters only and no way back to JSON.
 */
package com.cyraren.myapplication.api.model;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Collection represents a collection of photos.
 */

public class Collection implements BaseModel, Serializable {

    /**
     * Each field is set only by Builder.build. A key missing from the JSON leaves the Java
     * default: null, 0 or false.
     */
    private int id;
    private String title;
    private String description;
    private String publishedAt;
    private String updatedAt;
    private boolean curated;
    private boolean featured;
    private int totalPhotos;
    /**
     * Filled from the JSON key "private"; that word is a Java keyword, so the field takes another
     * name.
     */
    private boolean isPrivate;
    private String shareKey;
    /**
     * After a parse that finishes, tags and previewPhotos are never null: an absent key gives an
     * empty array.
     */
    private Tag[] tags;
    private Photo coverPhoto;
    private PreviewPhoto[] previewPhotos;
    private User user;
    private Links links;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getPublishedAt() {
        return publishedAt;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public boolean isCurated() {
        return curated;
    }

    public boolean isFeatured() {
        return featured;
    }

    public int getTotalPhotos() {
        return totalPhotos;
    }

    public boolean isPrivate() {
        return isPrivate;
    }

    public String getShareKey() {
        return shareKey;
    }

    /**
     * Returns the stored array itself, not a copy, so a caller who changes its slots also changes
     * this Collection.
     */
    public Tag[] getTags() {
        return tags;
    }

    public Photo getCoverPhoto() {
        return coverPhoto;
    }

    public PreviewPhoto[] getPreviewPhotos() {
        return previewPhotos;
    }

    public User getUser() {
        return user;
    }

    public Links getLinks() {
        return links;
    }

    /**
     * Holds parsed values between withJSONObject and build. Calls to withJSONObject add up: a
     * second call overwrites only the keys present in its object, so a title read by the first
     * call survives a second object that has no "title".
     */
    public static class Builder {

        private int id;
        private String title;
        private String description;
        private String publishedAt;
        private String updatedAt;
        private boolean curated;
        private boolean featured;
        private int totalPhotos;
        private boolean isPrivate;
        private String shareKey;
        private Tag[] tags;
        private Photo coverPhoto;
        private PreviewPhoto[] previewPhotos;
        private User user;
        private Links links;

        /**
         * Reads keys in a fixed order, each guarded by has(), so an absent key leaves the builder
         * field as it was.
         */
        public Builder withJSONObject(JSONObject collectionObject) {
            // Every read sits in one try. On a JSONException, for example when "cover_photo" holds
            // a string instead of an object, the later keys are not read. The stack trace is
            // printed and the builder comes back partly filled, with no sign of the failure to the
            // caller.
            try {
                if(collectionObject.has("id")) {
                    id = collectionObject.getInt("id");
                }
                if(collectionObject.has("title")) {
                    title = collectionObject.getString("title");
                }
                if(collectionObject.has("description")) {
                    description = collectionObject.getString("description");
                }
                if(collectionObject.has("published_at")) {
                    publishedAt = collectionObject.getString("published_at");
                }
                if(collectionObject.has("updated_at")) {
                    updatedAt = collectionObject.getString("updated_at");
                }
                if(collectionObject.has("curated")) {
                    curated = collectionObject.getBoolean("curated");
                }
                if(collectionObject.has("featured")) {
                    featured = collectionObject.getBoolean("featured");
                }
                // JSON keys are snake_case while the Java fields are camelCase; "total_photos"
                // maps to totalPhotos.
                if(collectionObject.has("total_photos")) {
                    totalPhotos = collectionObject.getInt("total_photos");
                }
                if(collectionObject.has("private")) {
                    isPrivate = collectionObject.getBoolean("private");
                }
                if(collectionObject.has("share_key")) {
                    shareKey = collectionObject.getString("share_key");
                }
                // The Java array takes the JSON array's length, and each element must be a JSON
                // object, or getJSONObject throws.
                if(collectionObject.has("tags")) {
                    JSONArray tagsArray = collectionObject.getJSONArray("tags");
                    tags = new Tag[tagsArray.length()];
                    for (int i = 0; i < tagsArray.length(); i++) {
                        JSONObject tagObject = tagsArray.getJSONObject(i);
                        tags[i] = new Tag.Builder().withJSONObject(tagObject).build();
                    }
                } else {
                    // An empty array here lets callers loop over the tags without a null check
                    // when the key is absent.
                    tags = new Tag[0];
                }
                if(collectionObject.has("cover_photo")) {
                    // Parsing is handed to Photo.Builder; coverPhoto stays null when "cover_photo"
                    // is absent.
                    coverPhoto = new Photo.Builder().withJSONObject(collectionObject.getJSONObject("cover_photo")).build();
                }
                if(collectionObject.has("preview_photos")) {
                    // Example: with three entries where the second is a number, slot 0 is filled,
                    // getJSONObject(1) throws, and slots 1 and 2 stay null. "user" and "links" are
                    // then not read either.
                    JSONArray previewPhotosArray = collectionObject.getJSONArray("preview_photos");
                    previewPhotos = new PreviewPhoto[previewPhotosArray.length()];
                    for(int i = 0; i < previewPhotosArray.length(); i++) {
                        JSONObject photoObject = previewPhotosArray.getJSONObject(i);
                        previewPhotos[i] = new PreviewPhoto.Builder().withJSONObject(photoObject).build();
                    }
                } else {
                    previewPhotos = new PreviewPhoto[0];
                }
                if(collectionObject.has("user")) {
                    // Uses User.Builder from User.java; user stays null when the key is absent.
                    user = new User.Builder().withJSONObject(collectionObject.getJSONObject("user")).build();
                }
                if(collectionObject.has("links")) {
                    // This is the Links nested in Collection, not User.Links; the two read
                    // different key sets.
                    links = new Links.Builder().withJSONObject(collectionObject.getJSONObject("links")).build();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Returning this allows the chain new Builder().withJSONObject(obj).build().
            return this;
        }

        /**
         * Copies the builder fields as they are. Arrays and nested objects are passed by
         * reference, so two Collections built from one builder share the same tags and
         * previewPhotos arrays. A build with no withJSONObject call before it gives all defaults,
         * with null arrays.
         */
        public Collection build() {
            Collection collection = new Collection();
            collection.id = id;
            collection.title = title;
            collection.description = description;
            collection.publishedAt = publishedAt;
            collection.updatedAt = updatedAt;
            collection.curated = curated;
            collection.featured = featured;
            collection.totalPhotos = totalPhotos;
            collection.isPrivate = isPrivate;
            collection.shareKey = shareKey;
            collection.tags = tags;
            collection.coverPhoto = coverPhoto;
            collection.previewPhotos = previewPhotos;
            collection.user = user;
            collection.links = links;
            return collection;
        }

    }

    /**
     * Tag represents a collection tag.
     */

    public static class Tag implements Serializable {

        /**
         * Null unless the tag object held a "title" key.
         */
        private String title;

        public String getTitle() {
            return title;
        }

        public static class Builder {

            private String title;

            /**
             * Same pattern as the outer builder: a missing "title" leaves null, and a read error
             * is printed and swallowed.
             */
            public Builder withJSONObject(JSONObject tagObject) {
                try {
                    if(tagObject.has("title")) {
                        title = tagObject.getString("title");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return this;
            }

            public Tag build() {
                Tag tag = new Tag();
                tag.title = title;
                return tag;
            }

        }

    }

    /**
     * PreviewPhoto represents a preview photo for a collection.
     */

    public static class PreviewPhoto implements Serializable {

        /**
         * Read with getString, unlike Collection's id, which is read as an int.
         */
        private String id;
        private Urls urls;

        public String getId() {
            return id;
        }

        public Urls getUrls() {
            return urls;
        }

        public static class Builder {

            private String id;
            private Urls urls;

            /**
             * Reads "id" and then "urls"; if reading "id" throws, urls is not read and stays null.
             */
            public Builder withJSONObject(JSONObject previewPhotoObject) {
                try {
                    if(previewPhotoObject.has("id")) {
                        id = previewPhotoObject.getString("id");
                    }
                    if(previewPhotoObject.has("urls")) {
                        // Nested parse through Urls.Builder; a JSONException inside it is handled
                        // there, not here.
                        urls = new Urls.Builder().withJSONObject(previewPhotoObject.getJSONObject("urls")).build();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return this;
            }

            public PreviewPhoto build() {
                PreviewPhoto previewPhoto = new PreviewPhoto();
                previewPhoto.id = id;
                previewPhoto.urls = urls;
                return previewPhoto;
            }

        }

        /**
         * Urls represents a set of image URLs for a preview photo.
         */

        public static class Urls implements Serializable {

            /**
             * One URL string per image size; any size whose key is absent stays null.
             */
            private String raw;
            private String full;
            private String regular;
            private String small;
            private String thumb;

            public String getRaw() {
                return raw;
            }

            public String getFull() {
                return full;
            }

            public String getRegular() {
                return regular;
            }

            public String getSmall() {
                return small;
            }

            public String getThumb() {
                return thumb;
            }

            public static class Builder {

                private String raw;
                private String full;
                private String regular;
                private String small;
                private String thumb;

                /**
                 * Reads each of the five keys on its own; a failure on one skips the sizes after
                 * it in the order raw, full, regular, small, thumb.
                 */
                public Builder withJSONObject(JSONObject urlsObject) {
                    try {
                        if(urlsObject.has("raw")) {
                            raw = urlsObject.getString("raw");
                        }
                        if(urlsObject.has("full")) {
                            full = urlsObject.getString("full");
                        }
                        if(urlsObject.has("regular")) {
                            regular = urlsObject.getString("regular");
                        }
                        if(urlsObject.has("small")) {
                            small = urlsObject.getString("small");
                        }
                        if(urlsObject.has("thumb")) {
                            thumb = urlsObject.getString("thumb");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    return this;
                }

                /**
                 * Copies the five strings into a new Urls; an unset size is null.
                 */
                public Urls build() {
                    Urls urls = new Urls();
                    urls.raw = raw;
                    urls.full = full;
                    urls.regular = regular;
                    urls.small = small;
                    urls.thumb = thumb;
                    return urls;
                }

            }

        }

    }

    /**
     * Links represents a set of links for a collection.
     */

    public static class Links implements Serializable {

        /**
         * Collection links have "related" and no "likes", "portfolio", "following" or "followers",
         * unlike User.Links.
         */
        private String self;
        private String html;
        private String photos;
        private String related;

        public String getSelf() {
            return self;
        }

        public String getHtml() {
            return html;
        }

        public String getPhotos() {
            return photos;
        }

        public String getRelated() {
            return related;
        }

        public static class Builder {

            private String self;
            private String html;
            private String photos;
            private String related;

            /**
             * Each absent key leaves its field null, and a failure skips the keys after it.
             */
            public Builder withJSONObject(JSONObject linksObject) {
                try {
                    if(linksObject.has("self")) {
                        self = linksObject.getString("self");
                    }
                    if(linksObject.has("html")) {
                        html = linksObject.getString("html");
                    }
                    if(linksObject.has("photos")) {
                        photos = linksObject.getString("photos");
                    }
                    if(linksObject.has("related")) {
                        related = linksObject.getString("related");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return this;
            }

            /**
             * Copies the four strings into a new Links; an unset link is null.
             */
            public Links build() {
                Links links = new Links();
                links.self = self;
                links.html = html;
                links.photos = photos;
                links.related = related;
                return links;
            }

        }

    }

}
