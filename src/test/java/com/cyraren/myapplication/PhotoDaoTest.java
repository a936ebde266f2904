/*
 * Checks that PhotoDAO stores Photo objects in its likes and slideshow sets and reads them back
 * field for field. photo builds a Photo from fixed JSON whose URLs and links all contain the id,
 * so two photos differ only by id. The single test walks like, duplicate like, newest-first reads,
 * dislike and the slideshow add and remove, checking each call's boolean result.
 */
package com.cyraren.myapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cyraren.myapplication.api.model.Photo;
import com.cyraren.myapplication.database.PhotoDAO;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PhotoDaoTest {

    /**
     * Package-private, so other tests in the package can build the same fixture. Embedding the id
     * in every URL lets the round-trip asserts tell "a" from "b".
     */
    static Photo photo(String id) throws Exception {
        return new Photo.Builder().withJSONObject(new JSONObject("{\"id\":\"" + id + "\",\"created_at\":\"2026-01-02T10:00:00Z\","
                + "\"updated_at\":\"2026-01-03T10:00:00Z\",\"width\":4000,\"height\":6000,\"color\":\"#2E5E8C\",\"likes\":41,"
                + "\"description\":\"Waves\",\"user\":{\"id\":\"u1\",\"username\":\"ann\",\"name\":\"Ann Lee\","
                + "\"profile_image\":{\"large\":\"http://img/u1\"},\"links\":{\"self\":\"http://api/users/u1\"}},"
                + "\"urls\":{\"raw\":\"http://img/" + id + "?raw\",\"full\":\"http://img/" + id + "?full\",\"regular\":\"http://img/" + id + "?r\","
                + "\"small\":\"http://img/" + id + "?s\",\"thumb\":\"http://img/" + id + "?t\"},"
                + "\"links\":{\"self\":\"http://api/photos/" + id + "\",\"download\":\"http://img/" + id + "?dl\",\"download_location\":\"http://api/dl/" + id + "\"}}")).build();
    }

    @Test
    public void photoRoundTripsThroughLikesAndTheSlideshowSet() throws Exception {
        // Uses the application context; PhotoDAO needs no activity.
        PhotoDAO photoDAO = new PhotoDAO(RuntimeEnvironment.getApplication());
        Photo first = photo("a");
        Photo second = photo("b");
        assertFalse(photoDAO.isLiked(first));
        assertTrue(photoDAO.like(first));
        // A second like of the same id returns false and adds no row.
        assertFalse(photoDAO.like(first));
        assertTrue(photoDAO.like(second));
        assertTrue(photoDAO.isLiked(first));

        // The newest like comes first, with every field read back.
        Photo stored = photoDAO.getLikedPhotos().get(1);
        assertEquals("b", photoDAO.getLikedPhotos().get(0).getId());
        assertEquals("a", stored.getId());
        assertTrue(stored.isLikedByUser());
        assertEquals("2026-01-02T10:00:00Z", stored.getCreatedAt());
        assertEquals("2026-01-03T10:00:00Z", stored.getUpdatedAt());
        assertEquals(4000, stored.getWidth());
        assertEquals(6000, stored.getHeight());
        assertEquals("#2E5E8C", stored.getColor());
        assertEquals(41, stored.getLikes());
        assertEquals("Waves", stored.getDescription());
        assertEquals("Ann Lee", stored.getUser().getName());
        assertEquals("http://img/u1", stored.getUser().getProfileImage().getLarge());
        // Comparing the toJSONObject strings checks every URL field at once; the getter asserts
        // then pin raw and thumb explicitly.
        assertEquals(first.getUrls().toJSONObject().toString(), stored.getUrls().toJSONObject().toString());
        assertEquals("http://img/a?raw", stored.getUrls().getRaw());
        assertEquals("http://img/a?t", stored.getUrls().getThumb());
        assertEquals(first.getLinks().toJSONObject().toString(), stored.getLinks().toJSONObject().toString());
        assertEquals("http://api/dl/a", stored.getLinks().getDownloadLocation());

        // dislike returns true only while the photo is liked; after that the second call returns
        // false.
        assertTrue(photoDAO.dislike(first));
        assertFalse(photoDAO.dislike(first));
        assertFalse(photoDAO.isLiked(first));
        assertEquals(1, photoDAO.getLikedPhotos().size());

        // The slideshow set is separate from likes: "a" was disliked but can still be added, and a
        // second add returns false.
        assertTrue(photoDAO.addToSlideshow(first));
        assertFalse(photoDAO.addToSlideshow(first));
        assertEquals("http://img/a?r", photoDAO.getSlideshowPhotos().get(0).getUrls().getRegular());
        assertTrue(photoDAO.removeFromSlideshow(first));
        assertFalse(photoDAO.isInSlideshow(first));
    }
}
