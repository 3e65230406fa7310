// Stand-in for ftp4j (not served from Maven Central): one entry of a directory listing.
package it.sauronsoftware.ftp4j;

import java.util.Date;

public class FTPFile {

    public static final int TYPE_FILE = 0;
    public static final int TYPE_DIRECTORY = 1;
    public static final int TYPE_LINK = 2;

    private final String name;
    private final int type;
    private final long size;
    private final Date modifiedDate;
    private final String link;

    FTPFile(String name, int type, long size, Date modifiedDate, String link) {
        this.name = name;
        this.type = type;
        this.size = size;
        this.modifiedDate = modifiedDate;
        this.link = link;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    /** bytes; 0 for directories */
    public long getSize() {
        return size;
    }

    /** null when the listing gives no date */
    public Date getModifiedDate() {
        return modifiedDate;
    }

    /** target of a link, else null */
    public String getLink() {
        return link;
    }

    @Override
    public String toString() {
        return name + (type == TYPE_DIRECTORY ? "/" : " (" + size + ")");
    }
}
