/*
 * Defines the SQLite schema for a local wallpaper store: two tables with the same columns, one for
 * liked photos and one for slideshow photos, each keyed by the photo's text id. SQLiteOpenHelper
 * calls onCreate when the database file is first made and onUpgrade when the version rises. The
 * package-private name constants let PhotoDAO build its queries against the same column names as
 * the schema strings.
 */
package com.cyraren.myapplication.database;

import android.content.Context;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "wallpapers.db";
    /**
     * Raising this above 1 makes onUpgrade run on existing installs, which drops both tables and
     * every row stored in them.
     */
    private static final int DATABASE_VERSION = 1;

    /**
     * Each column name below is used in both tables; user, urls and links each hold one JSON
     * string rather than separate columns.
     */
    static final String LIKED_PHOTOS_TABLE = "liked_photos";
    static final String ID_COLUMN = "id";
    static final String CREATED_AT_COLUMN = "created_at";
    static final String UPDATED_AT_COLUMN = "updated_at";
    static final String WIDTH_COLUMN = "width";
    static final String HEIGHT_COLUMN = "height";
    static final String COLOR_COLUMN = "color";
    static final String LIKES_COLUMN = "likes";
    static final String DESCRIPTION_COLUMN = "description";
    static final String USER_COLUMN = "user";
    static final String URLS_COLUMN = "urls";
    static final String LINKS_COLUMN = "links";

    static final String SLIDESHOW_PHOTOS_TABLE = "slideshow_photos";

    /**
     * Opens the fixed wallpapers file at version 1 with the default cursor factory, which is the
     * constructor PhotoDAO uses.
     */
    public DatabaseHelper(Context context) {
        this(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version, DatabaseErrorHandler errorHandler) {
        super(context, name, factory, version, errorHandler);
    }

    /**
     * Runs only when the database file does not exist yet, creating both tables in one pass.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_LIKED_WALLPAPERS_TABLE);
        db.execSQL(CREATE_SLIDESHOW_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Rows are not migrated: both tables are dropped, then rebuilt from the version-1
        // statements through onCreate.
        db.execSQL("DROP TABLE IF EXISTS " + LIKED_PHOTOS_TABLE);
        db.execSQL("DROP TABLE IF EXISTS " + SLIDESHOW_PHOTOS_TABLE);
        onCreate(db);
    }

    /**
     * The id primary key rejects a second row with the same id, so inserting an already-liked
     * photo fails.
     */
    private static final String CREATE_LIKED_WALLPAPERS_TABLE =
            "CREATE TABLE " + LIKED_PHOTOS_TABLE +
            "(" +
                    ID_COLUMN + " TEXT PRIMARY KEY NOT NULL, " +
                    CREATED_AT_COLUMN + " TEXT, " +
                    UPDATED_AT_COLUMN + " TEXT, " +
                    WIDTH_COLUMN + " INT, " +
                    HEIGHT_COLUMN + " INT, " +
                    COLOR_COLUMN + " TEXT, " +
                    LIKES_COLUMN	 + " INT, " +
                    DESCRIPTION_COLUMN + " TEXT, " +
                    USER_COLUMN + " TEXT, " +
                    URLS_COLUMN + " TEXT, " +
                    LINKS_COLUMN + " TEXT" +
            ");";

    /**
     * Has the same column layout as the liked table, so one Photo mapping in PhotoDAO reads and
     * writes both tables.
     */
    private static final String CREATE_SLIDESHOW_TABLE =
            "CREATE TABLE " + SLIDESHOW_PHOTOS_TABLE +
                "(" +
                    ID_COLUMN + " TEXT PRIMARY KEY NOT NULL, " +
                    CREATED_AT_COLUMN + " TEXT, " +
                    UPDATED_AT_COLUMN + " TEXT, " +
                    WIDTH_COLUMN + " INT, " +
                    HEIGHT_COLUMN + " INT, " +
                    COLOR_COLUMN + " TEXT, " +
                    LIKES_COLUMN	 + " INT, " +
                    DESCRIPTION_COLUMN + " TEXT, " +
                    USER_COLUMN + " TEXT, " +
                    URLS_COLUMN + " TEXT, " +
                    LINKS_COLUMN + " TEXT" +
                ");";
}
