/*
 * Models a user: Builder.withJSONObject reads snake_case keys into builder fields and build copies
 * them into a User. The nested ProfileImage and Links each use their own builder in the same way.
 * toJSONObject goes the other way: it writes the same keys back, calling the nested toJSONObject
 * methods. So a user parsed from JSON can be stored and rebuilt, for example by passing the output
 * back to withJSONObject.
 */
package com.cyraren.myapplication.api.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * User represents a user or author of a photo or a collection.
 */

public class User implements BaseModel, Serializable {

    /**
     * Read with getString, so the id is a string here, while Collection ids are ints.
     */
    private String id;
    private String updatedAt;
    private String username;
    private String name;
    private String firstName;
    private String lastName;
    private String twitterUsername;
    private String portfolioUrl;
    private String bio;
    private String location;
    private Links links;
    private ProfileImage profileImage;
    private String instagramUsername;
    /**
     * The three counts and acceptedTos default to 0 and false when their keys are absent.
     */
    private int totalCollections;
    private int totalLikes;
    private int totalPhotos;
    private boolean acceptedTos;

    public String getId() {
        return id;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public String getUsername() {
        return username;
    }

    public String getName() {
        return name;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getInstagramUsername() {
        return instagramUsername;
    }

    public String getTwitterUsername() {
        return twitterUsername;
    }

    public String getPortfolioUrl() {
        return portfolioUrl;
    }

    public String getBio() {
        return bio;
    }

    public String getLocation() {
        return location;
    }

    public int getTotalLikes() {
        return totalLikes;
    }

    public int getTotalPhotos() {
        return totalPhotos;
    }

    public int getTotalCollections() {
        return totalCollections;
    }

    public ProfileImage getProfileImage() {
        return profileImage;
    }

    public Links getLinks() {
        return links;
    }

    public boolean isAcceptedTos() {
        return acceptedTos;
    }

    /**
     * Writes each field under the key withJSONObject reads it from. It requires links and
     * profileImage to be set, since their toJSONObject methods are called directly.
     */
    public JSONObject toJSONObject() throws JSONException {
        JSONObject userObject = new JSONObject();
        // In org.json, put with a null value removes the key, so null fields are left out. A later
        // withJSONObject then finds no key and keeps null, which keeps the round trip exact.
        userObject.put("id", id);
        userObject.put("updated_at", updatedAt);
        userObject.put("username", username);
        userObject.put("name", name);
        userObject.put("first_name", firstName);
        userObject.put("last_name", lastName);
        userObject.put("twitter_username", twitterUsername);
        userObject.put("portfolio_url", portfolioUrl);
        userObject.put("bio", bio);
        userObject.put("location", location);
        // A failure here leaves the method by its throws clause; unlike the builders, it is not
        // caught.
        userObject.put("links", links.toJSONObject());
        userObject.put("profile_image", profileImage.toJSONObject());
        userObject.put("instagram_username", instagramUsername);
        // Ints and booleans are always written, so an unset count comes out as 0.
        userObject.put("total_collections", totalCollections);
        userObject.put("total_likes", totalLikes);
        userObject.put("total_photos", totalPhotos);
        userObject.put("accepted_tos", acceptedTos);
        return userObject;
    }

    public static class Builder {

        private String id;
        private String updatedAt;
        private String username;
        private String name;
        private String firstName;
        private String lastName;
        private String twitterUsername;
        private String portfolioUrl;
        private String bio;
        private String location;
        private Links links;
        private ProfileImage profileImage;
        private String instagramUsername;
        private int totalCollections;
        private int totalLikes;
        private int totalPhotos;
        private boolean acceptedTos;

        /**
         * Reads keys in a fixed order, each guarded by has(); nested "links" and "profile_image"
         * go to their own builders.
         */
        public Builder withJSONObject(JSONObject userObject) {
            // On a JSONException the remaining keys are skipped, the trace is printed and the
            // builder keeps what it had read. A non-object "links", for example, leaves
            // profileImage, the counts and acceptedTos unread.
            try {
                if(userObject.has("id")) {
                    id = userObject.getString("id");
                }
                if(userObject.has("updated_at")) {
                    updatedAt = userObject.getString("updated_at");
                }
                if(userObject.has("username")) {
                    username = userObject.getString("username");
                }
                if(userObject.has("name")) {
                    name = userObject.getString("name");
                }
                if(userObject.has("first_name")) {
                    firstName = userObject.getString("first_name");
                }
                if(userObject.has("last_name")) {
                    lastName = userObject.getString("last_name");
                }
                if(userObject.has("twitter_username")) {
                    twitterUsername = userObject.getString("twitter_username");
                }
                if(userObject.has("portfolio_url")) {
                    portfolioUrl = userObject.getString("portfolio_url");
                }
                if(userObject.has("bio")) {
                    bio = userObject.getString("bio");
                }
                if(userObject.has("location")) {
                    location = userObject.getString("location");
                }
                if(userObject.has("links")) {
                    links = new Links.Builder().withJSONObject(userObject.getJSONObject("links")).build();
                }
                if(userObject.has("profile_image")) {
                    profileImage = new ProfileImage.Builder().withJSONObject(userObject.getJSONObject("profile_image")).build();
                }
                if(userObject.has("instagram_username")) {
                    instagramUsername = userObject.getString("instagram_username");
                }
                if(userObject.has("total_collections")) {
                    totalCollections = userObject.getInt("total_collections");
                }
                if(userObject.has("total_likes")) {
                    totalLikes = userObject.getInt("total_likes");
                }
                if(userObject.has("total_photos")) {
                    totalPhotos = userObject.getInt("total_photos");
                }
                if(userObject.has("accepted_tos")) {
                    acceptedTos = userObject.getBoolean("accepted_tos");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return this;
        }

        /**
         * Copies every field into a new User; the nested Links and ProfileImage are shared by
         * reference with this builder.
         */
        public User build() {
            User user = new User();
            user.id = id;
            user.updatedAt = updatedAt;
            user.username = username;
            user.name = name;
            user.firstName = firstName;
            user.lastName = lastName;
            user.twitterUsername = twitterUsername;
            user.portfolioUrl = portfolioUrl;
            user.bio = bio;
            user.location = location;
            user.links = links;
            user.profileImage = profileImage;
            user.instagramUsername = instagramUsername;
            user.totalCollections = totalCollections;
            user.totalLikes = totalLikes;
            user.totalPhotos = totalPhotos;
            user.acceptedTos = acceptedTos;
            return user;
        }

    }

    /**
     * ProfileImage represents profile image of a user.
     */

    public static class ProfileImage implements Serializable {

        /**
         * Each size is a URL string, null when its key was absent.
         */
        private String small;
        private String medium;
        private String large;

        public String getSmall() {
            return small;
        }

        public String getMedium() {
            return medium;
        }

        public String getLarge() {
            return large;
        }

        /**
         * Null sizes are left out of the output by put, and withJSONObject reads them back as
         * null.
         */
        public JSONObject toJSONObject() throws JSONException {
            JSONObject userProfileImageObject = new JSONObject();
            userProfileImageObject.put("small", small);
            userProfileImageObject.put("medium", medium);
            userProfileImageObject.put("large", large);
            return userProfileImageObject;
        }

        public static class Builder {

            private String small;
            private String medium;
            private String large;

            /**
             * Reads small, medium and large in that order; a failure skips the later sizes.
             */
            public Builder withJSONObject(JSONObject profileImageObject) {
                try {
                    if(profileImageObject.has("small")) {
                        small = profileImageObject.getString("small");
                    }
                    if(profileImageObject.has("medium")) {
                        medium = profileImageObject.getString("medium");
                    }
                    if(profileImageObject.has("large")) {
                        large = profileImageObject.getString("large");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return this;
            }

            public ProfileImage build() {
                ProfileImage profileImage = new ProfileImage();
                profileImage.small = small;
                profileImage.medium = medium;
                profileImage.large = large;
                return profileImage;
            }

        }

    }

    /**
     * Links represents a set of links for a user.
     */

    public static class Links implements Serializable {

        /**
         * User links hold seven strings; collection links (Collection.Links) use a different key
         * set.
         */
        private String self;
        private String html;
        private String photos;
        private String likes;
        private String portfolio;
        private String following;
        private String followers;

        public String getSelf() {
            return self;
        }

        public String getHtml() {
            return html;
        }

        public String getPhotos() {
            return photos;
        }

        public String getLikes() {
            return likes;
        }

        public String getPortfolio() {
            return portfolio;
        }

        public String getFollowing() {
            return following;
        }

        public String getFollowers() {
            return followers;
        }

        /**
         * Writes all seven keys; null ones are left out, matching what withJSONObject leaves null.
         */
        public JSONObject toJSONObject() throws JSONException {
            JSONObject userLinksObject = new JSONObject();
            userLinksObject.put("self", self);
            userLinksObject.put("html", html);
            userLinksObject.put("photos", photos);
            userLinksObject.put("likes", likes);
            userLinksObject.put("portfolio", portfolio);
            userLinksObject.put("following", following);
            userLinksObject.put("followers", followers);
            return userLinksObject;
        }

        public static class Builder {

            private String self;
            private String html;
            private String photos;
            private String likes;
            private String portfolio;
            private String following;
            private String followers;

            /**
             * Each absent key leaves its field null; a read failure is printed and the later keys
             * are skipped.
             */
            public Builder withJSONObject(JSONObject userLinksObject) {
                try {
                    if (userLinksObject.has("self")) {
                        self = userLinksObject.getString("self");
                    }
                    if (userLinksObject.has("html")) {
                        html = userLinksObject.getString("html");
                    }
                    if (userLinksObject.has("photos")) {
                        photos = userLinksObject.getString("photos");
                    }
                    if (userLinksObject.has("likes")) {
                        likes = userLinksObject.getString("likes");
                    }
                    if (userLinksObject.has("portfolio")) {
                        portfolio = userLinksObject.getString("portfolio");
                    }
                    if (userLinksObject.has("following")) {
                        following = userLinksObject.getString("following");
                    }
                    if (userLinksObject.has("followers")) {
                        followers = userLinksObject.getString("followers");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return this;
            }

            /**
             * Copies the seven strings into a new Links instance.
             */
            public Links build() {
                Links links = new Links();
                links.self = self;
                links.html = html;
                links.photos = photos;
                links.likes = likes;
                links.portfolio = portfolio;
                links.following = following;
                links.followers = followers;
                return links;
            }

        }

    }

}
