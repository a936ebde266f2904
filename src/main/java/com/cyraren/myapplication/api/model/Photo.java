/*
 * Holds one photo from the wallpaper API together with its nested Urls and Links, all Serializable
 * so a Photo can be passed as an intent extra. A Photo is made either by Builder, which copies the
 * keys present in a JSON object into its fields and then into a new Photo, or through the setters.
 * The nested user is parsed by User.Builder from the "user" object. Urls and Links use the same
 * builder pattern and add toJSONObject, whose keys mirror their builders, so the values read back
 * as they were written.
 */
package com.cyraren.myapplication.api.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Photo represents a photo of the wallpaper API.
 */

public class Photo implements BaseModel, Serializable {

    /**
     * Set by Builder.build() for photos from the API, and through the setters for photos read
     * from the database. likedByUser is kept on the device, not read from the API.
     */
    private String id;
    private String createdAt;
    private String updatedAt;
    /**
     * Zero when the JSON had no such key, since the int fields of Builder default to 0; the same
     * holds for height and likes.
     */
    private int width;
    private int height;
    private String color;
    private int likes;
    /**
     * Builder has no such field, so build() always leaves it false; only setLikedByUser changes
     * it.
     */
    private boolean likedByUser;
    private String description;
    private User user;
    private Urls urls;
    private Links links;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public int getLikes() {
        return likes;
    }

    public void setLikes(int likes) {
        this.likes = likes;
    }

    public boolean isLikedByUser() {
        return likedByUser;
    }

    public void setLikedByUser(boolean likedByUser) {
        this.likedByUser = likedByUser;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public Urls getUrls() {
        return urls;
    }

    public void setUrls(Urls urls) {
        this.urls = urls;
    }

    public Links getLinks() {
        return links;
    }

    public void setLinks(Links links) {
        this.links = links;
    }

    /**
     * Mirrors Photo's fields except likedByUser; a key absent from the JSON leaves its field null
     * or 0.
     */
    public static class Builder {

        private String id;
        private String createdAt;
        private String updatedAt;
        private int width;
        private int height;
        private String color;
        private int likes;
        private String description;
        private User user;
        private Urls urls;
        private Links links;

        /**
         * Each key is optional and read in this order. A JSONException stops reading at that key
         * and still returns the builder with whatever was read so far.
         */
        public Builder withJSONObject(JSONObject photoObject) {
            try {
                // has() checks only that the key is present. A present key of the wrong type makes
                // its getter throw. For example, if "width" holds a non-numeric string, id and
                // both dates are kept, while width, height and every later key stay unset.
                if(photoObject.has("id")) {
                    id = photoObject.getString("id");
                }
                if(photoObject.has("created_at")) {
                    createdAt = photoObject.getString("created_at");
                }
                if(photoObject.has("updated_at")) {
                    updatedAt = photoObject.getString("updated_at");
                }
                if(photoObject.has("width")) {
                    width = photoObject.getInt("width");
                }
                if(photoObject.has("height")) {
                    height = photoObject.getInt("height");
                }
                if(photoObject.has("color")) {
                    color = photoObject.getString("color");
                }
                if(photoObject.has("likes")) {
                    likes = photoObject.getInt("likes");
                }
                if(photoObject.has("description")) {
                    description = photoObject.getString("description");
                }
                // The nested builders catch their own JSONException, so a bad value inside "user"
                // does not stop this read; only getJSONObject throwing on a non-object value does.
                if(photoObject.has("user")) {
                    user = new User.Builder().withJSONObject(photoObject.getJSONObject("user")).build();
                }
                if(photoObject.has("urls")) {
                    urls = new Urls.Builder().withJSONObject(photoObject.getJSONObject("urls")).build();
                }
                if(photoObject.has("links")) {
                    links = new Links.Builder().withJSONObject(photoObject.getJSONObject("links")).build();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return this;
        }

        /**
         * Copies the current fields into a fresh Photo, so one builder can build several photos;
         * these share the same User, Urls and Links references.
         */
        public Photo build() {
            Photo photo = new Photo();
            photo.id = id;
            photo.createdAt = createdAt;
            photo.updatedAt = updatedAt;
            photo.width = width;
            photo.height = height;
            photo.color = color;
            photo.likes = likes;
            photo.description = description;
            photo.user = user;
            photo.urls = urls;
            photo.links = links;
            return photo;
        }

    }

    /**
     * Urls represents the image URLs of a photo, from the largest to the smallest.
     */

    public static class Urls implements Serializable {

        /**
         * There are no setters, so these change only through Urls.Builder or deserialization.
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

        /**
         * Keys match Urls.Builder.withJSONObject, so PhotoDAO can store and read them back.
         */
        public JSONObject toJSONObject() throws JSONException {
            // JSONObject.put with a null value stores no mapping, so a missing URL comes out as a
            // missing key, and the builder then leaves it null.
            JSONObject urlsObject = new JSONObject();
            urlsObject.put("raw", raw);
            urlsObject.put("full", full);
            urlsObject.put("regular", regular);
            urlsObject.put("small", small);
            urlsObject.put("thumb", thumb);
            return urlsObject;
        }

        public static class Builder {

            private String raw;
            private String full;
            private String regular;
            private String small;
            private String thumb;

            /**
             * Each key is optional. The first present key of the wrong type stops reading, and the
             * values read before it are kept.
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
             * Copies the builder's fields into a fresh Urls; a key the JSON lacked stays null.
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

    /**
     * Links represents a set of links for a photo.
     */

    public static class Links implements Serializable {

        /**
         * There are no setters, so these change only through Links.Builder or deserialization.
         */
        private String self;
        private String html;
        private String download;
        private String downloadLocation;

        public String getSelf() {
            return self;
        }

        public String getHtml() {
            return html;
        }

        public String getDownload() {
            return download;
        }

        public String getDownloadLocation() {
            return downloadLocation;
        }

        /**
         * Keys match Links.Builder.withJSONObject, so PhotoDAO can store and read them back.
         */
        public JSONObject toJSONObject() throws JSONException {
            JSONObject linksObject = new JSONObject();
            linksObject.put("self", self);
            linksObject.put("html", html);
            linksObject.put("download", download);
            // The JSON key is snake case, as the builder reads it, while the Java field is camel
            // case.
            linksObject.put("download_location", downloadLocation);
            return linksObject;
        }

        public static class Builder {

            private String self;
            private String html;
            private String download;
            private String downloadLocation;

            /**
             * Each key is optional. The first present key of the wrong type stops reading, and the
             * values read before it are kept.
             */
            public Builder withJSONObject(JSONObject linksObject) {
                try {
                    if(linksObject.has("self")) {
                        self = linksObject.getString("self");
                    }
                    if(linksObject.has("html")) {
                        html = linksObject.getString("html");
                    }
                    if(linksObject.has("download")) {
                        download = linksObject.getString("download");
                    }
                    if(linksObject.has("download_location")) {
                        downloadLocation = linksObject.getString("download_location");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return this;
            }

            /**
             * Copies the builder's fields into a fresh Links; a key the JSON lacked stays null.
             */
            public Links build() {
                Links links = new Links();
                links.self = self;
                links.html = html;
                links.download = download;
                links.downloadLocation = downloadLocation;
                return links;
            }

        }

    }

}
