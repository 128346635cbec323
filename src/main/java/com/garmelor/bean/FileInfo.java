/*
 * Holds one album item, with every field set through the constructor. Only path and selected can
 * change afterwards. isFile, size, type and source are stored but have no accessor in this class.
 */
package com.garmelor.bean;

/**
 * A photo or video of the local album.
 */
public class FileInfo {
    private String name;
    private String path;
    private boolean isFile;
    private long size;
    private String createTime;
    private int type;
    /**
     * Selection state, changed through setSelected independently of the other fields.
     */
    private boolean selected;
    private int source;

    /**
     * Takes every field in declaration order and checks none of them, so a null name or path is
     * stored as given.
     */
    public FileInfo(String name, String path, boolean isFile, long size, String createTime, int type, boolean selected, int source) {
        this.name = name;
        this.path = path;
        this.isFile = isFile;
        this.size = size;
        this.createTime = createTime;
        this.type = type;
        this.selected = selected;
        this.source = source;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getCreateTime() {
        return createTime;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
