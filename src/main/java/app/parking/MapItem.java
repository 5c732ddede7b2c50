/*
 * Mutable holder for one map entry's type, URL, name, size, title and path, starting at 0 or "" so
 * no getter returns null unless a setter stored null. Only name, path and type can be read back.
 */
package app.parking;

public class MapItem {
    private int type = 0;
    private String url = "";

    private String name = "";
    private int width = 0;
    private int height = 0;

    private String title = "";
    private String path = "";

    public MapItem() {
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public int getType() {
        return type;
    }

    public void setName(String value) {
        name = value;
    }

    public void setPath(String value) {
        path = value;
    }

    public void setWidth(int value) {
        width = value;
    }

    public void setHeight(int value) {
        height = value;
    }

    public void setType(int value) {
        type = value;
    }

    public void setUrl(String value) {
        url = value;
    }

    public void setTitle(String value) { title = value;
    }
}
