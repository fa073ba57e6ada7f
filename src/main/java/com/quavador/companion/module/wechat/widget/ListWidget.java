/*
 * Packs one page of titled items, with the name and icon of their source, into a SpeechWidget. Its
 * toString prints the seven fields in the order they are passed, and each ItemWidget in the list
 * prints its own three fields there.
 */
package com.quavador.companion.module.wechat.widget;

import java.util.List;

/** A paged list of items with the source it comes from. */
public class ListWidget extends SpeechWidget {

    public ListWidget(int totalPage, int currentPage, int total, int itemsPerPage, List<ItemWidget> items,
                      String sourceIcon, String sourceName) {
        super("totalPage", totalPage, "currentPage", currentPage, "total", total, "itemsPerPage", itemsPerPage,
                "items", items, "sourceIcon", sourceIcon, "sourceName", sourceName);
    }

    /**
     * Filled through setters, so any field left unset prints as null in the list's text.
     */
    public static class ItemWidget {
        private String title;
        private String subTitle;
        private String label;

        public void setTitle(String title) {
            this.title = title;
        }

        public void setSubTitle(String subTitle) {
            this.subTitle = subTitle;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        @Override
        public String toString() {
            return "Item{title=" + title + ", subTitle=" + subTitle + ", label=" + label + "}";
        }
    }
}
