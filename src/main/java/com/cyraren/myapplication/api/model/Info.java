/*
 * Holds paging numbers read from a JSON object: items per page, current page, page count and item
 * count. It can be made only through Builder.withJSONObject and then build, because the
 * constructor is private. A missing or unreadable key leaves that count at 0.
 */
package com.cyraren.myapplication.api.model;

import org.json.JSONException;
import org.json.JSONObject;

public class Info {

    private int perPage;
    private int page;
    private int totalPages;
    private int totalItems;

    /**
     * Private, so Builder.build is the only place an Info is created.
     */
    private Info() {

    }

    public int getPerPage() {
        return perPage;
    }

    public int getPage() {
        return page;
    }

    public int getTotalPages() {
        return totalPages;
    }

    public int getTotalItems() {
        return totalItems;
    }

    public static class Builder {

        private int perPage;
        private int page;
        private int totalPages;
        private int totalItems;

        /**
         * Example: {"page":2,"per_page":10} gives page 2, perPage 10, and totalPages and
         * totalItems 0. If "page" is not a number, getInt throws, the later keys are skipped and
         * the stack trace is printed.
         */
        public Builder withJSONObject(JSONObject infoObject) {
            try {
                if(infoObject.has("per_page")) {
                    perPage = infoObject.getInt("per_page");
                }
                if(infoObject.has("page")) {
                    page = infoObject.getInt("page");
                }
                if(infoObject.has("total_pages")) {
                    totalPages = infoObject.getInt("total_pages");
                }
                if(infoObject.has("total_items")) {
                    totalItems = infoObject.getInt("total_items");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return this;
        }

        /**
         * Copies the four ints as they are; a builder with no parse gives all zeros.
         */
        public Info build() {
            Info info = new Info();
            info.perPage = perPage;
            info.page = page;
            info.totalPages = totalPages;
            info.totalItems = totalItems;
            return info;
        }

    }

}
