/*
 * Builds every request body as JSON, encrypts it with encryptPayload into an object with a single
 * data field, and sends it with HttpUtil.request to ParkingDbHelper.serverInfo plus a path. The
 * reply is decrypted with parseResponse and routed by its status. sendRequest carries only a
 * bearer token for the known message types, and postRequest carries the favorite names. The
 * request helpers only choose a path and pass the caller's message type, which later tells the
 * listener how to parse the reply.
 */
package app.parking;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONObject;

import kr.co.evvera.smartonepass_project3_theh.ParkingDbHelper;

/** Sends the parking API calls on a worker thread; the listener is called on the main thread. */
public class ServerRequester
{
	private ResponseListener listener;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	/**
	 * Holds only the most recent thread. A new request replaces this reference without waiting for
	 * the previous thread.
	 */
	Thread worker;
	
	public ServerRequester(final ResponseListener target) 
	{
		// All four callbacks post to one Handler queue, so the target receives them in the order
		// the workers posted them.
		this.listener = new ResponseListener() {
			public void onDataWithParams(final int type, final JSONObject result, final int index, final String fileId, final String fileTitle) {
				mainHandler.post(new Runnable() { public void run() { target.onDataWithParams(type, result, index, fileId, fileTitle); } });
			}
			public void onDataReceived(final int type, final JSONObject result) {
				mainHandler.post(new Runnable() { public void run() { target.onDataReceived(type, result); } });
			}
			public void onNotFound(final int type) {
				mainHandler.post(new Runnable() { public void run() { target.onNotFound(type); } });
			}
			public void onError(final int type, final Exception e) {
				mainHandler.post(new Runnable() { public void run() { target.onError(type, e); } });
			}
		};
	}

	/**
	 * Sends the three favorite names with their dong numbers, plus HashDatabaseHelper.phoneId as
	 * IMEI. Status 50004 goes to onNotFound, and 50001 and every other status go to
	 * onDataReceived.
	 */
	public void postRequest(final int a_nMsgType, final String strFavor1, final int nDong1, 
			final String strFavor2, final int nDong2, final String strFavor3, final int nDong3, final String a_strPath)
	{
        Log.d("WebServerData", "doWebSvrDataReq");

        this.worker = new Thread(new Runnable() {
            @Override
            public void run() {
                // Each worker is a new thread, so prepare runs once per thread. loop is never
                // called.
                Looper.prepare();

                String strRes = "";
                String strUrl = ParkingDbHelper.serverInfo + a_strPath;

                try
                {
                    JSONObject oSubMsg = new JSONObject();

                    oSubMsg.put("IMEI", HashDatabaseHelper.phoneId);
                    oSubMsg.put("listFavor1", strFavor1);
                    oSubMsg.put("nDong1", nDong1);
                    oSubMsg.put("listFavor2", strFavor2);
                    oSubMsg.put("nDong2", nDong2);
                    oSubMsg.put("listFavor3", strFavor3);
                    oSubMsg.put("nDong3", nDong3);

                    JSONObject oSendMsg = encryptPayload(oSubMsg);

                    strRes = HttpUtil.request(strUrl, "POST", oSendMsg);
                    Log.d("WebServerData", "onResponse() 호출됨 : " + strRes);

                    // parseResponse returns null when decryption or parsing fails, so the getInt
                    // below throws and the request ends in onError.
                    JSONObject oRecvMsg = parseResponse(strRes);

                    int nStatus = oRecvMsg.getInt("status");
                    Log.d("WebServerData", "_nStatus :" + nStatus);

                    if (nStatus == 50001)
                    {
                        listener.onDataReceived(a_nMsgType, oRecvMsg);
                        return;
                    }

                    if (nStatus == 50004)
                    {
                        Log.d("WebServerData", "_nStatus = 50004");
                        listener.onNotFound(a_nMsgType);
                        return;
                    }

                    listener.onDataReceived(a_nMsgType, oRecvMsg);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    listener.onError(a_nMsgType, e);
                }
            }
        });
        this.worker.start();
	}
	
	/**
	 * Types outside the listed set report onNotFound without any network call. A 50004 reply goes
	 * to onDataReceived for 19010, 19001 and 19003, and to onNotFound for the others. Other
	 * statuses go to onDataReceived.
	 */
	public void sendRequest(final int a_nMsgType, final String a_strGoogleId, 
			final int a_nIdx, final String a_strFileId, final String a_strFileTitle, 
			final String a_strPath)
	{
        Log.d("WebServerData", "doWebSvrDataReq");
        this.worker = new Thread(new Runnable() {
        	
            @Override
            public void run()
            {
                Looper.prepare();
                
                String strUrl = ParkingDbHelper.serverInfo + a_strPath;
                Log.d("WebServerData", "a_nMsgType : " + a_nMsgType);

                try
                {
                	JSONObject oSubMsg = new JSONObject();
                	
                	switch(a_nMsgType)
                	{                		
                		case 19001:
                		case 19002:
                		case 19003:
                		case 19009:
                        case 19010:
                        case 19011:
                		case 19012:
                            // The token is read from ParkingDbHelper.accessToken when the worker
                            // runs, not when sendRequest was called.
                            oSubMsg.put("Authorization", "Bearer " + ParkingDbHelper.accessToken);
                			break;
                		default:
                			listener.onNotFound(a_nMsgType);
                			return;
                	}
                	
                	JSONObject oSendMsg = encryptPayload(oSubMsg);
                	
                	Log.d("WebServerData", "Type : " + a_nMsgType + ", 요청 암호화 TO Object ==> " + oSendMsg);

                    String strRes = HttpUtil.request(strUrl, "GET", oSendMsg);

                    JSONObject oRecvMsg = parseResponse(strRes);
                    
                    int nStatus = oRecvMsg.getInt("status");
                    
                    if( nStatus == 50004 )
                    {
                    	Log.d("WebServerData", "a_nMsgType : " + a_nMsgType);

                		// For 19010, the 50004 reply reaches handleZoneList, which logs it as an
                		// error code and stops.
                		if (a_nMsgType == 19010)
                		{
                			Log.d("WebServerData", "_nStatus = 50004");

                            listener.onDataReceived(a_nMsgType, oRecvMsg);
                			return;
            			}
                    	
                		// For 19001 and 19003, the 50004 reply falls through to onDataReceived, so
                		// the handler treats it as a failed status and moves on to the map
                		// request.
                		if (a_nMsgType != 19001 && a_nMsgType != 19003)
                		{
                			Log.d("WebServerData", "_nStatus = 50004");
	                		listener.onNotFound(a_nMsgType);
	                		return;
            			}
                	}
                    
                    if (a_nMsgType == 19005)
                    {
                        listener.onDataWithParams(a_nMsgType, oRecvMsg, a_nIdx, a_strFileId, a_strFileTitle);
                    }
                    else
                    {
                        listener.onDataReceived(a_nMsgType, oRecvMsg);
                    }
                } 
                catch (Exception e) 
                {
                    e.printStackTrace();
                    listener.onError(a_nMsgType, e);
                }
            }
        });
        this.worker.start();
    }

	public void requestFavoriteInfo (int a_nMsgType)
	{
		Log.d("WebServerData", "doFavoriteInfoDataReq()");
		
		sendRequest(a_nMsgType, "", 0, "", "", "/apt/nearhome/noti/touch");
	}
	
	/**
	 * Uses the same path as requestFavoriteInfo. Only the message type decides whether
	 * handleZoneList or handleParkingZone parses the reply.
	 */
	public void requestParkingZone (int a_nMsgType)
	{
		Log.d("WebServerData", "doParkingZoneDataReq()");
		
		sendRequest(a_nMsgType, "", 0, "", "", "/apt/nearhome/noti/touch");
	}

	public void requestParkingZoneMap (int a_nMsgType)
	{
		Log.d("WebServerData", "doParkingZoneDataGrid()");

		sendRequest(a_nMsgType, "", 0, "", "", "/apt/nearhome/map/info");
	}

	/**
	 * a_strUrl is a path appended to serverInfo, not a full URL.
	 */
	public void requestFloorDownload (int a_nMsgType, String a_strUrl)
	{
		Log.d("WebServerData", "doFloorDownloadDataReq(), url = " + a_strUrl);
		
		sendRequest(a_nMsgType, "", 0, "", "", a_strUrl);
	}

	public void saveFavoriteName (int a_nMsgType, String strFavor1, int nDong1,
                                  String strFavor2, int nDong2, String strFavor3, int nDong3)
	{
		Log.d("WebServerData", "doSaveFavoriteName()");
		
		postRequest(a_nMsgType, strFavor1, nDong1, strFavor2, nDong2, strFavor3, nDong3,
                "/apt/save/parking/name");
	}
	
	/**
	 * Returns null instead of throwing when decryption or JSON parsing fails, so callers fail on
	 * their first access to the result.
	 */
	public JSONObject parseResponse(String a_strResult)
    {
        JSONObject oRes = null;
        try
        {
        	String strRes = AesCipher.decrypt(a_strResult);

            oRes = new JSONObject(strRes);

            Log.d("WebServerData", "응답 복호화 TO Object ==> " + oRes);
        } 
        catch (Exception e) 
        {
            e.printStackTrace();
        }
        return oRes;
    }

    /**
     * Encrypts the whole JSON text as one string and wraps it, for example as {"data":"<base64>"}.
     * Returns null if encryption fails.
     */
    public JSONObject encryptPayload(JSONObject a_oMsg) {
        JSONObject oRes = null;
        try
        {
            String strRes = AesCipher.encrypt(a_oMsg.toString());

            oRes = new JSONObject();

            oRes.put("data", strRes);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return oRes;
    }
}
