/*
 * Stores and reads wallpaper photos in two local SQLite tables, liked photos and slideshow photos,
 * through DatabaseHelper. Writes flatten a Photo into one row: its scalar fields go into typed
 * columns, and its user, urls and links objects are serialized to JSON strings. Reads parse those
 * strings back through the model builders. Every method opens the database itself and closes it in
 * a finally block, closing the cursor there too when it queries, so no connection is held between
 * calls. Membership is keyed on the photo id alone: adding an id already present fails, and
 * removal and lookups match only on id.
 */
package com.cyraren.myapplication.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cyraren.myapplication.api.model.Photo;
import com.cyraren.myapplication.api.model.User;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PhotoDAO {

    /**
     * One helper per DAO; each method asks it for a database and closes what it gets before
     * returning.
     */
    private DatabaseHelper databaseHelper;

    public PhotoDAO(Context context) {
        databaseHelper = new DatabaseHelper(context);
    }

    /**
     * Returns every liked row as a Photo, or an empty list if the table has no rows.
     */
    public List<Photo> getLikedPhotos() {

        List<Photo> likedPhotos = new ArrayList<>();
        SQLiteDatabase db = databaseHelper.getReadableDatabase();
        // No selection or ordering is given, so all columns of all rows come back in whatever
        // order SQLite yields them.
        Cursor cursor = db.query(DatabaseHelper.LIKED_PHOTOS_TABLE, null, null, null, null, null, null);

        try {
            // moveToFirst is false on an empty table, which skips the loop and leaves the list
            // empty.
            if (cursor!= null && cursor.moveToFirst()) {

                // Indexes are looked up once before the loop because the columns are the same for
                // every row.
                int idColumnIndex = cursor.getColumnIndex(DatabaseHelper.ID_COLUMN);
                int createdAtIndex = cursor.getColumnIndex(DatabaseHelper.CREATED_AT_COLUMN);
                int updatedAtIndex = cursor.getColumnIndex(DatabaseHelper.UPDATED_AT_COLUMN);
                int widthIndex = cursor.getColumnIndex(DatabaseHelper.WIDTH_COLUMN);
                int heightIndex = cursor.getColumnIndex(DatabaseHelper.HEIGHT_COLUMN);
                int colorIndex = cursor.getColumnIndex(DatabaseHelper.COLOR_COLUMN);
                int likesIndex = cursor.getColumnIndex(DatabaseHelper.LIKES_COLUMN);
                int descriptionIndex = cursor.getColumnIndex(DatabaseHelper.DESCRIPTION_COLUMN);
                int userIndex = cursor.getColumnIndex(DatabaseHelper.USER_COLUMN);
                int urlsIndex = cursor.getColumnIndex(DatabaseHelper.URLS_COLUMN);
                int linksIndex = cursor.getColumnIndex(DatabaseHelper.LINKS_COLUMN);

                do {
                    Photo photo = new Photo();
                    photo.setId(cursor.getString(idColumnIndex));
                    photo.setCreatedAt(cursor.getString(createdAtIndex));
                    photo.setUpdatedAt(cursor.getString(updatedAtIndex));
                    photo.setWidth(cursor.getInt(widthIndex));
                    photo.setHeight(cursor.getInt(heightIndex));
                    photo.setColor(cursor.getString(colorIndex));
                    photo.setLikes(cursor.getInt(likesIndex));
                    // Every row in this table is a liked photo, so the flag is set to true rather
                    // than read from a column.
                    photo.setLikedByUser(true);
                    photo.setDescription(cursor.getString(descriptionIndex));

                    // If one of the three JSON strings fails to parse, the ones after it are
                    // skipped and the photo is still added with those fields not set here; for
                    // example, a bad user string leaves user, urls and links all unset.
                    try {
                        User user = new User.Builder().withJSONObject(new JSONObject(cursor.getString(userIndex))).build();
                        photo.setUser(user);
                        Photo.Urls urls = new Photo.Urls.Builder().withJSONObject(new JSONObject(cursor.getString(urlsIndex))).build();
                        photo.setUrls(urls);
                        Photo.Links links = new Photo.Links.Builder().withJSONObject(new JSONObject(cursor.getString(linksIndex))).build();
                        photo.setLinks(links);
                    }
                    catch(JSONException ex) { ex.printStackTrace();	}

                    likedPhotos.add(photo);

                } while(cursor.moveToNext());
            }
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
            // Closing here means the next call reopens the database through the helper.
            db.close();
        }

        // Reverses the cursor order; when rows come back in insertion order, the most recently
        // liked photo comes first, so likes A, B, C give C, B, A.
        Collections.reverse(likedPhotos);

        return likedPhotos;
    }

    /**
     * Uses the same mapping as getLikedPhotos on the slideshow table, but the list keeps the
     * cursor's order without reversing.
     */
    public List<Photo> getSlideshowPhotos() {

        List<Photo> slideshowPhotos = new ArrayList<>();
        SQLiteDatabase db = databaseHelper.getReadableDatabase();
        Cursor cursor = db.query(DatabaseHelper.SLIDESHOW_PHOTOS_TABLE, null, null, null, null, null, null);

        try {
            if (cursor!= null && cursor.moveToFirst()) {

                int idColumnIndex = cursor.getColumnIndex(DatabaseHelper.ID_COLUMN);
                int createdAtIndex = cursor.getColumnIndex(DatabaseHelper.CREATED_AT_COLUMN);
                int updatedAtIndex = cursor.getColumnIndex(DatabaseHelper.UPDATED_AT_COLUMN);
                int widthIndex = cursor.getColumnIndex(DatabaseHelper.WIDTH_COLUMN);
                int heightIndex = cursor.getColumnIndex(DatabaseHelper.HEIGHT_COLUMN);
                int colorIndex = cursor.getColumnIndex(DatabaseHelper.COLOR_COLUMN);
                int likesIndex = cursor.getColumnIndex(DatabaseHelper.LIKES_COLUMN);
                int descriptionIndex = cursor.getColumnIndex(DatabaseHelper.DESCRIPTION_COLUMN);
                int userIndex = cursor.getColumnIndex(DatabaseHelper.USER_COLUMN);
                int urlsIndex = cursor.getColumnIndex(DatabaseHelper.URLS_COLUMN);
                int linksIndex = cursor.getColumnIndex(DatabaseHelper.LINKS_COLUMN);

                do {
                    Photo photo = new Photo();
                    photo.setId(cursor.getString(idColumnIndex));
                    photo.setCreatedAt(cursor.getString(createdAtIndex));
                    photo.setUpdatedAt(cursor.getString(updatedAtIndex));
                    photo.setWidth(cursor.getInt(widthIndex));
                    photo.setHeight(cursor.getInt(heightIndex));
                    photo.setColor(cursor.getString(colorIndex));
                    photo.setLikes(cursor.getInt(likesIndex));
                    // The liked flag is set to true for slideshow rows as well, whether or not the
                    // photo is in the liked table.
                    photo.setLikedByUser(true);
                    photo.setDescription(cursor.getString(descriptionIndex));

                    try {
                        User user = new User.Builder().withJSONObject(new JSONObject(cursor.getString(userIndex))).build();
                        photo.setUser(user);
                        Photo.Urls urls = new Photo.Urls.Builder().withJSONObject(new JSONObject(cursor.getString(urlsIndex))).build();
                        photo.setUrls(urls);
                        Photo.Links links = new Photo.Links.Builder().withJSONObject(new JSONObject(cursor.getString(linksIndex))).build();
                        photo.setLinks(links);
                    }
                    catch(JSONException ex) { ex.printStackTrace();	}

                    slideshowPhotos.add(photo);

                } while(cursor.moveToNext());
            }
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
            db.close();
        }
        return slideshowPhotos;
    }

    /**
     * Returns true only when a new row was inserted into the liked table.
     */
    public boolean like (Photo photo) {

        SQLiteDatabase db = databaseHelper.getWritableDatabase();

        ContentValues contentValues = new ContentValues();
        contentValues.put(DatabaseHelper.ID_COLUMN, photo.getId());
        contentValues.put(DatabaseHelper.CREATED_AT_COLUMN, photo.getCreatedAt());
        contentValues.put(DatabaseHelper.UPDATED_AT_COLUMN, photo.getUpdatedAt());
        contentValues.put(DatabaseHelper.WIDTH_COLUMN, photo.getWidth());
        contentValues.put(DatabaseHelper.HEIGHT_COLUMN, photo.getHeight());
        contentValues.put(DatabaseHelper.COLOR_COLUMN, photo.getColor());
        // The likes count is stored as it is when the photo is liked, and later reads return that
        // stored value.
        contentValues.put(DatabaseHelper.LIKES_COLUMN, photo.getLikes());
        contentValues.put(DatabaseHelper.DESCRIPTION_COLUMN, photo.getDescription());

        // On a JSON failure the remaining object columns are left out of the values and the insert
        // still runs, so those columns are stored as NULL.
        try {
            contentValues.put(DatabaseHelper.USER_COLUMN, photo.getUser().toJSONObject().toString());
            contentValues.put(DatabaseHelper.URLS_COLUMN, photo.getUrls().toJSONObject().toString());
            contentValues.put(DatabaseHelper.LINKS_COLUMN, photo.getLinks().toJSONObject().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            // insert returns -1 when it fails, for example when a row with this id already exists
            // under the primary key, so liking the same photo twice returns false the second time.
            return db.insert(DatabaseHelper.LIKED_PHOTOS_TABLE, null, contentValues) != -1;
        }
        finally {
            db.close();
        }
    }

    /**
     * Deletes by id only and returns false when no row matched, as for a photo that was never
     * liked.
     */
    public boolean dislike(Photo photo) {
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        try {
            return db.delete(DatabaseHelper.LIKED_PHOTOS_TABLE, DatabaseHelper.ID_COLUMN + "=?", new String[]{photo.getId()}) > 0;
        }
        finally {
            db.close();
        }
    }

    /**
     * Any row with a matching id counts; the other columns are not compared.
     */
    public boolean isLiked (Photo photo) {

        SQLiteDatabase db = databaseHelper.getReadableDatabase();
        Cursor cursor = db.query(DatabaseHelper.LIKED_PHOTOS_TABLE, null, DatabaseHelper.ID_COLUMN + "=?",
                new String[]{photo.getId()}, null, null, null);

        try {
            // moveToFirst is true only if the query matched at least one row.
            if (cursor!= null && cursor.moveToFirst()) {
                return true;
            }
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
            // The database is closed even on the early return above, because finally runs before
            // the method exits.
            db.close();
        }
        return false;
    }

    /**
     * Mirrors like for the slideshow table; if the id is already in the slideshow, the insert
     * fails and the method returns false.
     */
    public boolean addToSlideshow(Photo photo) {

        SQLiteDatabase db = databaseHelper.getWritableDatabase();

        ContentValues contentValues = new ContentValues();
        contentValues.put(DatabaseHelper.ID_COLUMN, photo.getId());
        contentValues.put(DatabaseHelper.CREATED_AT_COLUMN, photo.getCreatedAt());
        contentValues.put(DatabaseHelper.UPDATED_AT_COLUMN, photo.getUpdatedAt());
        contentValues.put(DatabaseHelper.WIDTH_COLUMN, photo.getWidth());
        contentValues.put(DatabaseHelper.HEIGHT_COLUMN, photo.getHeight());
        contentValues.put(DatabaseHelper.COLOR_COLUMN, photo.getColor());
        contentValues.put(DatabaseHelper.LIKES_COLUMN, photo.getLikes());
        contentValues.put(DatabaseHelper.DESCRIPTION_COLUMN, photo.getDescription());

        try {
            contentValues.put(DatabaseHelper.USER_COLUMN, photo.getUser().toJSONObject().toString());
            contentValues.put(DatabaseHelper.URLS_COLUMN, photo.getUrls().toJSONObject().toString());
            contentValues.put(DatabaseHelper.LINKS_COLUMN, photo.getLinks().toJSONObject().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            // Works apart from the liked table, so a photo can be in both tables, in either one,
            // or in neither.
            return db.insert(DatabaseHelper.SLIDESHOW_PHOTOS_TABLE, null, contentValues) != -1;
        }
        finally {
            db.close();
        }
    }

    /**
     * Returns true if a slideshow row with this id was deleted, and false when none matched.
     */
    public boolean removeFromSlideshow(Photo photo) {
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        try {
            return db.delete(DatabaseHelper.SLIDESHOW_PHOTOS_TABLE, DatabaseHelper.ID_COLUMN + "=?", new String[]{photo.getId()}) > 0;
        }
        finally {
            db.close();
        }
    }

    /**
     * Runs the same id lookup as isLiked against the slideshow table.
     */
    public boolean isInSlideshow (Photo photo) {

        SQLiteDatabase db = databaseHelper.getReadableDatabase();
        Cursor cursor = db.query(DatabaseHelper.SLIDESHOW_PHOTOS_TABLE, null, DatabaseHelper.ID_COLUMN + "=?",
                new String[]{photo.getId()}, null, null, null);

        try {
            if (cursor!= null && cursor.moveToFirst()) {
                return true;
            }
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
            db.close();
        }
        return false;
    }
}
