/*
 * A Serializable holder for one zone's map number, total and free counts, default flag and name.
 * The constructor takes the name last, after the four ints.
 */
package app.parking;

import java.io.Serializable;

public class ZoneInfo implements Serializable 
{
    private String zoneName;
    private int mapNum;
    private int totalCount;
    private int freeCount;
    private int defaultZone;

    public ZoneInfo(int a_nMapNum, int a_nTotalCount, int a_nFreeCount, int a_nDefaultZone,
             String zoneName)
    {
        this.mapNum = a_nMapNum;
        this.totalCount = a_nTotalCount;
        this.freeCount = a_nFreeCount;
        this.defaultZone = a_nDefaultZone;
        this.zoneName = zoneName;
    }
}
