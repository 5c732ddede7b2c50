/*
 * Takes server replies on the main thread and turns them into the data for the parking screens.
 * onDataReceived routes by message type. 19010 fills the static zoneList and defaultValue and then
 * asks for the map as 19002. 19002 builds the floor rows, starts the floor image downloads, stores
 * the floor count, asks for the zone markers as 19012 and opens FavoriteInfo_Activity with both
 * lists. 19012 rewrites the marker table. 19001 and 19003 also fill zoneList; 19003 builds
 * notification text instead of opening a screen. Because the 19002 step reads zoneList, it has to
 * run after a zone reply has filled it.
 */
package app.parking;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;

import kr.co.evvera.smartonepass_project3_theh.FavoriteInfo_Activity;
import kr.co.evvera.smartonepass_project3_theh.FireBaseMessagingService;
import kr.co.evvera.smartonepass_project3_theh.ParkingDbHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParkingResponseHandler implements ResponseListener
{
    /**
     * Each handler owns one requester whose callbacks return to this object, so every follow-up
     * request below comes back through the switch in onDataReceived.
     */
    ServerRequester requester = new ServerRequester(this);
    String lastMessage = "";
    int lastStatus = 0;
    String floorTitle = "";
    String zoneTitle = "";
    private Context context;
    /** CardItems of the last noti/touch reply (19003: the free-zone list). */
    public static ArrayList zoneList = new ArrayList();
    /**
     * Set from the 19010 reply and passed on by handleFloorInfo as the mode extra. It stays empty
     * if no 19010 reply came before the 19002 one.
     */
    private String defaultValue = "";
    /**
     * This is never cleared after it runs, so every later 19003 reply runs it again until
     * requestParkingZone(Runnable) replaces it.
     */
    private Runnable zoneListReady;
    /**
     * Static, so a single downloader is created on first use and shared by all handlers for the
     * floor images.
     */
    private static ImageDownloader mapDownloader;

    public ParkingResponseHandler(Context context)
    {
        this.context = context;
    }

    @Override
    public void onDataWithParams(int a_nType, JSONObject response, int a_nIndex, String a_strFileId, String a_strFileTitle)
    {
        // Only logs. ServerRequester routes here just for type 19005, which none of this class's
        // requests use.
        Log.d("WebAptBrowser", "DataRecvFinish()");
    }

    @Override
    public void onError(int a_nType, Exception e)
    {
        // Network, encryption and parse failures end here as a stack trace only, so no screen
        // opens and zoneListReady does not run.
        e.printStackTrace();
    }

    /**
     * Empty. A 50004 status on the map (19002) or marker (19012) request ends the chain here, and
     * nothing is shown.
     */
    @Override
    public void onNotFound(int a_nType)
    {
    }

    @Override
    public void onDataReceived(int a_nMsgType, JSONObject oMsg)
    {
        Log.d("WebAptBrowser", "DataRecvFinish()");

        // Unknown types are ignored. 19001 and 19003 share one parser, which differs only in
        // whether it chains the map request or builds the notification text.
        switch(a_nMsgType)
        {
            case 19010:
                handleZoneList(a_nMsgType,oMsg);
                break;
            case 19002:
                handleFloorInfo(a_nMsgType,oMsg);
                break;
            case 19001:
            case 19003:
                handleParkingZone(a_nMsgType,oMsg);
                break;
            case 19012:
                handleFloorIcons(oMsg);
                break;
            default:
                break;
        }
    }

    public void requestParkingZone()
    {
        // Type 19003 selects the notification path, where handleParkingZone fills
        // FireBaseMessagingService.lastMessage and runs zoneListReady instead of opening the map.
        this.requester.requestParkingZone(19003);
    }

    /** As requestParkingZone; whenReady runs on the main thread once zoneList and the text are built. */
    public void requestParkingZone(Runnable whenReady)
    {
        // Stored before the request starts, because the reply arrives later on the main thread.
        this.zoneListReady = whenReady;
        requestParkingZone();
    }

    public void requestFavoriteInfo()
    {
        // The reply returns as 19010 to handleZoneList, which then asks for the floor map.
        this.requester.requestFavoriteInfo(19010);
    }

    /**
     * Parses the 19010 reply into zoneList, keeps defaultValue, and then requests 19002 so that
     * handleFloorInfo opens the screen with both lists. ServerRequester also passes a 50004 reply
     * here; since that is not 50000, it is logged as an error code and the chain stops.
     */
    void handleZoneList(int a_nMsgType, JSONObject oMsg)
    {

        try
        {
            String strMsg = "";
            int nMapNum = 0;
            String strZoneFloor = "";
            String strZoneArea = "";
            String strZoneBlock = "";
            String strTotalCount = "";
            String strFreeCount = "";
            int nDefaultZone = 0;

            int nStatus = oMsg.getInt("status");

            // Cleared before the status check, so a failed reply leaves an empty list rather than
            // the previous zones.
            this.zoneList.clear();

            if(!StatusCodes.isSuccess(nStatus))
            {
                if(a_nMsgType == 19001 || a_nMsgType == 19003)
                {
                    this.requester.requestParkingZoneMap(19002);
                    return;
                }
                StatusCodes.showErrorMessage(nStatus);
                return;
            }
            strMsg = oMsg.getString("NHGetParkingZone");

            JSONArray jsonArr = new JSONArray(strMsg);

            // Read before the loop, so a reply without defaultValue throws JSONException, and
            // neither zones nor the map request follow.
            defaultValue = oMsg.getString("defaultValue");

            for(int i = 0; i < jsonArr.length(); i++)
            {
                JSONObject jObjFavorite = jsonArr.getJSONObject(i);

                nMapNum = jObjFavorite.getInt("MapNum");

                strZoneFloor = jObjFavorite.getString("Zone_Floor");
                strZoneArea = jObjFavorite.getString("Zone_Area");
                strZoneBlock = jObjFavorite.getString("Zone_Block");
                strTotalCount = jObjFavorite.getString("Total_Count");
                strFreeCount = jObjFavorite.getString("Free_Count");
                // Default_Zone is optional and read as an int here; when it is absent the value is
                // 0.
                if(jObjFavorite.has("Default_Zone"))
                    nDefaultZone = jObjFavorite.getInt("Default_Zone");
                else
                    nDefaultZone = 0;

                String strZoneName = strZoneArea + strZoneBlock;
                // For example, Zone_Floor B1, Zone_Area A and Zone_Block 3 give the zone name A3
                // and the full zone B1-A3.
                String strFullZone = strZoneFloor + "-" + strZoneArea + strZoneBlock;

                CardItem Items = new CardItem(nMapNum,
                        strFullZone,
                        strTotalCount,
                        strFreeCount,
                        strZoneFloor,
                        strZoneName,
                        nDefaultZone);

                this.zoneList.add(Items);
            }

            // Requested only after the loop ends, so the 19002 handler sees every zone of this
            // reply.
            this.requester.requestParkingZoneMap(19002);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Builds one RecordItem per floor and starts each floor image download. It then saves the
     * floor count, requests the markers, and opens FavoriteInfo_Activity carrying defaultValue,
     * the floor rows and zoneList.
     */
    void handleFloorInfo(int a_nMsgType, JSONObject oMsg)
    {
        try
        {
            int nStatus = oMsg.getInt("status");
            String strMsg = "";

            if(!StatusCodes.isSuccess(nStatus))
            {
                StatusCodes.showErrorMessage(nStatus);
                return;
            }

            ArrayList<RecordItem> fi = new ArrayList<RecordItem>();
            if(mapDownloader == null)
                mapDownloader = new ImageDownloader();

            int nMapIdx = 0;

            strMsg = oMsg.getString("NHFloorInfo");

            JSONArray jsonArr = new JSONArray(strMsg);

            Log.d("WebAptBrowser", "층별주차현황 개수 : " + jsonArr.length());

            for(int i = 0; i < jsonArr.length(); i++)
            {
                JSONObject jObjNHFloorInfo = jsonArr.getJSONObject(i);

                Log.d("WebAptBrowser", "jObjNHFloorInfo : " + jObjNHFloorInfo);

                nMapIdx = jObjNHFloorInfo.getInt("MapNum");
                // MapTitle is passed twice and the total becomes display text. For example, a
                // Total_Sum of 120 becomes 전체 120대, while Free_Sum stays the raw string.
                RecordItem rItem = new RecordItem(nMapIdx, jObjNHFloorInfo.getString("MapTitle"),
                        jObjNHFloorInfo.getString("MapTitle"),
                        "전체 " + jObjNHFloorInfo.getString("Total_Sum") + "대",
                        jObjNHFloorInfo.getString("Free_Sum"));

                fi.add(rItem);
                // The URL and the file name both come from MapNum. For example, MapNum 2 fetches
                // serverInfo/images/UnderFloor_2.png and saves it as UnderFloor_2.png. The
                // downloads run asynchronously while the activity starts.
                mapDownloader.downloadAsync(ParkingDbHelper.serverInfo + "/images/UnderFloor_" + nMapIdx + ".png", "UnderFloor_" + nMapIdx + ".png");
            }

            // the floor count and the zone markers FavoriteReg_Activity draws
            ParkingDbHelper.mapFloor = String.valueOf(jsonArr.length());
            // Deleting before inserting keeps a single Map_Floor row. The step is skipped while no
            // helper is set, so only the static value is updated.
            if(GlobalState.parkingDbHelper != null)
            {
                GlobalState.parkingDbHelper.executeSql("DELETE FROM HashTable_Parking WHERE HashKey = 'Map_Floor';");
                GlobalState.parkingDbHelper.insertHashEntry("Map_Floor", ParkingDbHelper.mapFloor);
            }
            // The 19012 reply is handled after this method returns and after the activity start
            // has been requested.
            this.requester.requestFloorDownload(19012, "/apt/nearhome/floor/icon");

            Intent intent = new Intent(this.context, FavoriteInfo_Activity.class);
            Bundle bundle = new Bundle();
            Bundle zBundle = new Bundle();

            // The two bundles are merged into the same extras. Their keys differ, so neither
            // overwrites the other.
            intent.putExtra(this.context.getString(StringIds.modeKey), defaultValue);
            bundle.putSerializable(this.context.getString(StringIds.gridListKey), fi);
            zBundle.putSerializable(this.context.getString(StringIds.favoriteListKey), this.zoneList);
            intent.putExtras(bundle);
            intent.putExtras(zBundle);

            // The handler is built from any Context, and starting an activity from a non-Activity
            // context needs NEW_TASK.
            this.context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));

        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Parses 19001 or 19003 replies into zoneList. For 19003 it also adds one line per zone to
     * FireBaseMessagingService.lastMessage and finally runs zoneListReady. For 19001 it requests
     * the map afterwards.
     */
    void handleParkingZone(int a_nMsgType, JSONObject oMsg)
    {
        try
        {
            int nStatus = oMsg.getInt("status");
            String strMsg = "";

            // Reset first so the text reflects only this reply; a failed reply leaves it empty.
            FireBaseMessagingService.lastMessage = "";

            this.zoneList.clear();

            if(!StatusCodes.isSuccess(nStatus))
            {
                if(a_nMsgType == 19001 || a_nMsgType == 19003)
                {
                    // A failed zone reply still starts the map flow. The return also keeps the
                    // request at the end from firing a second time, and for 19003 zoneListReady is
                    // not run.
                    this.requester.requestParkingZoneMap(19002);
                    return;
                }
                StatusCodes.showErrorMessage(nStatus);
                return;
            }

            strMsg = oMsg.getString("NHGetParkingZone");

            JSONArray jsonArr = new JSONArray(strMsg);

            for(int i = 0; i < jsonArr.length(); i++)
            {
                JSONObject jObjFavorite = jsonArr.getJSONObject(i);

                int nMapNum = jObjFavorite.getInt("MapNum");

                String strZoneFloor = jObjFavorite.getString("Zone_Floor");
                String strZoneArea = jObjFavorite.getString("Zone_Area");
                String strZoneBlock = jObjFavorite.getString("Zone_Block");
                String strTotalCount = jObjFavorite.getString("Total_Count");
                String strFreeCount = jObjFavorite.getString("Free_Count");
                String strDefaultZone;
                if(jObjFavorite.has("Default_Zone"))
                    strDefaultZone = jObjFavorite.getString("Default_Zone");
                else
                    strDefaultZone = "";

                String strZoneName = strZoneArea + strZoneBlock;
                // The format differs from handleZoneList: floor B1, area A and block 3 give B1 A-3
                // here.
                String strFullZone = strZoneFloor + " " + strZoneArea + "-" + strZoneBlock;
                int nDefaultZone = 0;
                // a missing Default_Zone is stored as "" and counts as 0
                if(strDefaultZone != null && !strDefaultZone.isEmpty())
                    nDefaultZone = Integer.parseInt(strDefaultZone);
                else
                    nDefaultZone = 0;

                CardItem Items = new CardItem(nMapNum,
                        strFullZone,
                        strTotalCount,
                        strFreeCount,
                        strZoneFloor,
                        strZoneName,
                        nDefaultZone);

                this.zoneList.add(Items);

                if(a_nMsgType == 19003)
                {
                    // For example, a free count of 5 adds the line " B1 A-3 여유 : 5 " and a
                    // newline.
                    FireBaseMessagingService.lastMessage += " " + strFullZone + " 여유 : " + strFreeCount + " \n";
                }
            }

            Log.d("WebAptBrowser", "FireBaseMessagingService.lastMessage : " + FireBaseMessagingService.lastMessage);
            // Runs only for 19003, and only when every zone was parsed without a JSONException.
            if(a_nMsgType == 19003 && zoneListReady != null)
                zoneListReady.run();
        }
        catch(JSONException e)
        {
            e.printStackTrace();
        }

        // Placed outside the try, so a 19001 reply whose body failed to parse still leads to the
        // map request.
        if(a_nMsgType == 19001)
        {
            this.requester.requestParkingZoneMap(19002);
        }
    }

    /** Reply of requestFloorDownload: the zone markers, rewritten into sopp5.db HashTable_Cr_Icon_Floor_Array. */
    void handleFloorIcons(JSONObject oMsg)
    {
        try
        {
            // Returns quietly on a failed status or while floorDbHelper is unset, which leaves the
            // old markers in place.
            if(!StatusCodes.isSuccess(oMsg.getInt("status")) || GlobalState.floorDbHelper == null)
                return;
            JSONArray icons = new JSONArray(oMsg.getString("NHFloorIcon"));
            // Makes sure the table exists and then empties it, so the reply replaces the markers
            // instead of adding to them.
            GlobalState.floorDbHelper.createFloorArrayTable();
            GlobalState.floorDbHelper.deleteFloorRows();
            SQLiteDatabase db = GlobalState.floorDbHelper.getWritableDatabase();
            for(int i = 0; i < icons.length(); i++)
            {
                ContentValues row = new ContentValues();
                // Each of the five columns is stored as a string. JSON null or a missing key
                // becomes SQL NULL, because isNull is true in both cases.
                for(String column : new String[]{"Block", "MapNo", "PosX", "PosY", "Dong"})
                    row.put(column, icons.getJSONObject(i).isNull(column) ? null : icons.getJSONObject(i).getString(column));
                db.insert("HashTable_Cr_Icon_Floor_Array", null, row);
            }
            db.close();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }
}
