/*
 * Plain holder for one sticker's id and image url, filled from the category's json entries.
 */
package stickers;

public class Sticker {

    String id;
    String url;

    public String getId() {
        return id;
    }


    public String getUrl() {
        return url;
    }

    public void setId(String id) {
        this.id = id;
    }


    public void setUrl(String url) {
        this.url = url;
    }
}
