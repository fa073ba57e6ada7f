/*
 * Plain holders for a media item. A Song carries its ids, title and url and links to a Singer and
 * an Album. Fields are written only through setters and read only through toString, which nests
 * the linked objects' strings, for example Song{..., singer=Singer{title=x},
 * album=Album{coverUri=y}, ...}. Unset fields print as null.
 */
package com.quavador.companion.module.wechat.accessibility.model;

/** Media data: songs (also radio and news items) with their singer and album. */
public final class Data {

    /**
     * Data is never instantiated; it only groups the nested classes.
     */
    private Data() {
    }

    public static class Song {
        private String id;
        private String mid;
        private String title;
        private Singer singer;
        private Album album;
        private String url;

        public void setId(String id) {
            this.id = id;
        }

        public void setMid(String mid) {
            this.mid = mid;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setSinger(Singer singer) {
            this.singer = singer;
        }

        public void setAlbum(Album album) {
            this.album = album;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        @Override
        public String toString() {
            return "Song{id=" + id + ", mid=" + mid + ", title=" + title + ", singer=" + singer
                    + ", album=" + album + ", url=" + url + "}";
        }
    }

    public static class Singer {
        private String title;

        public void setTitle(String title) {
            this.title = title;
        }

        @Override
        public String toString() {
            return "Singer{title=" + title + "}";
        }
    }

    public static class Album {
        private String coverUri;

        public void setCoverUri(String coverUri) {
            this.coverUri = coverUri;
        }

        @Override
        public String toString() {
            return "Album{coverUri=" + coverUri + "}";
        }
    }
}
