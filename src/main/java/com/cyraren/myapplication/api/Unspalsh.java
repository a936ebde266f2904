/*
 * Static client for a JSON wallpaper API that fetches pages of collections, photos or users
 * through Volley. Each fetch method builds a GET URL ending in a page number and sends a
 * JsonObjectRequest to the app-wide queue from Application.getRequestQueue. The request is tagged
 * with the name of the call and given a 10-second timeout, and the method returns at once. When a
 * reply arrives, paging data is read from the whole response into an Info, each element of its
 * "items" array is built into a model through that model's Builder, and the listener receives
 * both. A failed request calls onError instead, but parse problems never do: a missing "items" key
 * gives an empty list, and a bad element ends the list early.
 */
package com.cyraren.myapplication.api;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.cyraren.myapplication.Application;
import com.cyraren.myapplication.api.model.BaseModel;
import com.cyraren.myapplication.api.model.Collection;
import com.cyraren.myapplication.api.model.Info;
import com.cyraren.myapplication.api.model.Photo;
import com.cyraren.myapplication.api.model.User;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static members and no instance state; the request queue it uses lives in Application.
 */
public class Unspalsh {

    // The "wallpapers.api.url" system property points the client at another server, such as a
    // stand-in on this machine.
    private final static String API_URL = System.getProperty("wallpapers.api.url", "https://wallpapers-api.example");
    /**
     * Each request carries one of these tags, so a caller can drop all pending requests of one
     * kind with the queue's cancelAll(tag), passing the same constant.
     */
    public static final String TAG_GET_LATEST_PHOTOS = "get_latest_photos";
    public static final String TAG_GET_COLLECTION_LATEST_PHOTOS = "get_collection_latest_photos";
    public static final String TAG_GET_POPULAR_PHOTOS = "get_popular_photos";
    public static final String TAG_GET_FEATURED_PHOTOS = "get_featured_photos";
    public static final String TAG_GET_COLLECTION_POPULAR_PHOTOS = "get_collection_popular_photos";
    public static final String TAG_SEARCH_PHOTOS = "search_photos";
    public static final String TAG_GET_USER_PHOTOS = "get_user_photos";
    public static final String TAG_GET_COLLECTIONS = "get_collections";
    public static final String TAG_GET_USERS = "get_users";
    /**
     * First-attempt socket timeout passed to DefaultRetryPolicy; 10000 ms is ten seconds.
     */
    private static final int MY_SOCKET_TIMEOUT_MS = 10000;

    /**
     * Callback for one page. info holds paging data parsed from the whole reply, and list holds
     * the parsed items in reply order. The BaseModel bound lets one interface serve collections,
     * photos and users.
     */
    public interface ResponseListener<T extends BaseModel> {

        void onResponse(Info info, List<T> list);

        /**
         * Called only for failed requests. It carries no cause, so callers cannot tell a timeout
         * from a server error.
         */
        void onError();

    }

    /**
     * Fetches one page of collections; page 2 requests API_URL + "/collections?page=2". The page
     * is sent as given, with no range check.
     */
    public static void getCollections(final int page, final ResponseListener<Collection> listener) {
        String url = API_URL + "/collections?page=" + page;
        Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Info is built from the whole reply object, independent of whether the items
                // parse succeeds.
                Info info = new Info.Builder().withJSONObject(response).build();
                List<Collection> collections = new ArrayList<>();
                // A reply without an "items" key still reaches onResponse, with an empty list,
                // rather than onError.
                if (response.has("items")) {
                    // If "items" is not an array or one element is not an object, the exception
                    // ends the loop. Items parsed before it are kept and still delivered.
                    try {
                        JSONArray items = response.getJSONArray("items");
                        for (int i = 0; i < items.length(); ++i) {
                            collections.add(new Collection.Builder().withJSONObject(items.getJSONObject(i)).build());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Runs on every successful reply, whatever the parse produced.
                listener.onResponse(info, collections);
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Volley calls this for a missing connection, a timeout after its retries, an HTTP
                // error status, or a body that is not a JSON object.
                listener.onError();
            }
        };
        // A null body makes this a plain GET with no JSON payload.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null, responseListener, errorListener);
        request.setTag(TAG_GET_COLLECTIONS);
        // Uses a 10000 ms timeout for the first attempt. The retry count and the backoff
        // multiplier that lengthens later attempts are Volley's defaults.
        request.setRetryPolicy(new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Adding the request to the queue starts it asynchronously; nothing is returned to the
        // caller.
        Application.getRequestQueue().add(request);
    }

    /**
     * Newest photos first via sort_order=latest; page 1 asks for
     * "/photos?sort_order=latest&page=1". The reply is parsed as for collections, but with
     * Photo.Builder.
     */
    public static void getLatestPhotos(final int page, final ResponseListener<Photo> listener) {
        String url = API_URL + "/photos?sort_order=latest&page=" + page;
        Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Info info = new Info.Builder().withJSONObject(response).build();
                List<Photo> photos = new ArrayList<>();
                if (response.has("items")) {
                    try {
                        JSONArray items = response.getJSONArray("items");
                        for (int i = 0; i < items.length(); ++i) {
                            photos.add(new Photo.Builder().withJSONObject(items.getJSONObject(i)).build());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                listener.onResponse(info, photos);
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onError();
            }
        };
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null, responseListener, errorListener);
        request.setTag(TAG_GET_LATEST_PHOTOS);
        request.setRetryPolicy(new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        Application.getRequestQueue().add(request);
    }

    /**
     * Latest photos within one collection, with collection.getId() in the path; id 42 and page 3
     * give "/collections/42/photos?sort_order=latest&page=3". collection must not be null, because
     * its id is read before any request is made.
     */
    public static void getCollectionLatestPhotos(final int page, Collection collection, final ResponseListener<Photo> listener) {
        String url = API_URL + "/collections/" + collection.getId() + "/photos?sort_order=latest&page=" + page;
        Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Info info = new Info.Builder().withJSONObject(response).build();
                List<Photo> photos = new ArrayList<>();
                if (response.has("items")) {
                    try {
                        JSONArray items = response.getJSONArray("items");
                        for (int i = 0; i < items.length(); ++i) {
                            photos.add(new Photo.Builder().withJSONObject(items.getJSONObject(i)).build());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                listener.onResponse(info, photos);
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onError();
            }
        };
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null, responseListener, errorListener);
        // A separate tag from TAG_GET_LATEST_PHOTOS, so the collection feed can be cancelled
        // without touching the global one.
        request.setTag(TAG_GET_COLLECTION_LATEST_PHOTOS);
        request.setRetryPolicy(new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        Application.getRequestQueue().add(request);
    }

    /**
     * The same listing as getLatestPhotos with sort_order=popular, tagged TAG_GET_POPULAR_PHOTOS
     * so it can be cancelled apart from the latest feed.
     */
    public static void getPopularPhotos(final int page, final ResponseListener<Photo> listener) {
        String url = API_URL + "/photos?sort_order=popular&page=" + page;
        Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Info info = new Info.Builder().withJSONObject(response).build();
                List<Photo> photos = new ArrayList<>();
                if (response.has("items")) {
                    try {
                        JSONArray items = response.getJSONArray("items");
                        for (int i = 0; i < items.length(); ++i) {
                            photos.add(new Photo.Builder().withJSONObject(items.getJSONObject(i)).build());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                listener.onResponse(info, photos);
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onError();
            }
        };
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null, responseListener, errorListener);
        request.setTag(TAG_GET_POPULAR_PHOTOS);
        request.setRetryPolicy(new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        Application.getRequestQueue().add(request);
    }

    /**
     * Featured photos come from their own path, "/photos/featured", which takes only the page
     * parameter and no sort order.
     */
    public static void getFeaturedPhotos(final int page, final ResponseListener<Photo> listener) {
        String url = API_URL + "/photos/featured?page=" + page;
        Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Info info = new Info.Builder().withJSONObject(response).build();
                List<Photo> photos = new ArrayList<>();
                if (response.has("items")) {
                    try {
                        JSONArray items = response.getJSONArray("items");
                        for (int i = 0; i < items.length(); ++i) {
                            photos.add(new Photo.Builder().withJSONObject(items.getJSONObject(i)).build());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                listener.onResponse(info, photos);
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onError();
            }
        };
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null, responseListener, errorListener);
        request.setTag(TAG_GET_FEATURED_PHOTOS);
        request.setRetryPolicy(new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        Application.getRequestQueue().add(request);

    }

    /**
     * Popular photos within a collection. Apart from sort_order=popular and its tag, it matches
     * getCollectionLatestPhotos, including reading collection.getId() before the request.
     */
    public static void getCollectionPopularPhotos(final int page, Collection collection, final ResponseListener<Photo> listener) {
        String url = API_URL + "/collections/" + collection.getId() + "/photos?sort_order=popular&page=" + page;
        Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Info info = new Info.Builder().withJSONObject(response).build();
                List<Photo> photos = new ArrayList<>();
                if (response.has("items")) {
                    try {
                        JSONArray items = response.getJSONArray("items");
                        for (int i = 0; i < items.length(); ++i) {
                            photos.add(new Photo.Builder().withJSONObject(items.getJSONObject(i)).build());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                listener.onResponse(info, photos);
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onError();
            }
        };
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null, responseListener, errorListener);
        request.setTag(TAG_GET_COLLECTION_POPULAR_PHOTOS);
        request.setRetryPolicy(new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        Application.getRequestQueue().add(request);
    }

    /**
     * One user's photos, with user.getId() placed in the path as returned; an id of u7 and page 2
     * give "/users/u7/photos?page=2". user must not be null.
     */
    public static void getUserPhotos(final int page, User user, final ResponseListener<Photo> listener) {
        String url = API_URL + "/users/" + user.getId() + "/photos?page=" + page;
        Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Info info = new Info.Builder().withJSONObject(response).build();
                List<Photo> photos = new ArrayList<>();
                if (response.has("items")) {
                    try {
                        JSONArray items = response.getJSONArray("items");
                        for (int i = 0; i < items.length(); ++i) {
                            photos.add(new Photo.Builder().withJSONObject(items.getJSONObject(i)).build());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                listener.onResponse(info, photos);
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onError();
            }
        };
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null, responseListener, errorListener);
        request.setTag(TAG_GET_USER_PHOTOS);
        request.setRetryPolicy(new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        Application.getRequestQueue().add(request);
    }

    /**
     * Lists users. Each "items" element is built with User.Builder, so the listener is typed
     * ResponseListener<User>.
     */
    public static void getUsers(final int page, final ResponseListener<User> listener) {
        String url = API_URL + "/users?page=" + page;
        Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Info info = new Info.Builder().withJSONObject(response).build();
                List<User> users = new ArrayList<>();
                if (response.has("items")) {
                    try {
                        JSONArray items = response.getJSONArray("items");
                        for (int i = 0; i < items.length(); ++i) {
                            // A bad element stops the loop here too, and the users already added
                            // are still delivered.
                            users.add(new User.Builder().withJSONObject(items.getJSONObject(i)).build());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                listener.onResponse(info, users);
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onError();
            }
        };
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null, responseListener, errorListener);
        request.setTag(TAG_GET_USERS);
        request.setRetryPolicy(new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        Application.getRequestQueue().add(request);
    }

    /**
     * Searches photos by free text. The query is encoded first, and the page follows it as a
     * second parameter.
     */
    public static void searchPhotos(final int page, String query, final ResponseListener<Photo> listener) {
        // The query is user input, so it must be encoded before going into the URL
        String encodedQuery = query;
        try {
            // URLEncoder applies form encoding, so "red car" becomes "red+car" and "a&b" becomes
            // "a%26b". An ampersand in the query therefore cannot start a new parameter and cut
            // off page. A null query skips encoding.
            if (query != null) encodedQuery = URLEncoder.encode(query, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The query "red car" with page 2 gives API_URL + "/photos/search?query=red+car&page=2".
        String url = API_URL + "/photos/search?query=" + encodedQuery + "&page=" + page;
        Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Info info = new Info.Builder().withJSONObject(response).build();
                List<Photo> photos = new ArrayList<>();
                if (response.has("items")) {
                    try {
                        JSONArray items = response.getJSONArray("items");
                        for (int i = 0; i < items.length(); ++i) {
                            photos.add(new Photo.Builder().withJSONObject(items.getJSONObject(i)).build());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                listener.onResponse(info, photos);
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onError();
            }
        };
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null, responseListener, errorListener);
        // Tagged separately from the feed calls, so a caller can cancel pending searches without
        // dropping other loads.
        request.setTag(TAG_SEARCH_PHOTOS);
        request.setRetryPolicy(new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        Application.getRequestQueue().add(request);
    }

}
