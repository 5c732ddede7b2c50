/*
 * Fetches a file over HTTP and saves it under the app's files directory in SmartOnePass/Map.
 * downloadAsync queues each request on a single background thread, so downloads run one at a time
 * in submission order and the caller gets no result or callback.
 */
package app.parking;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageDownloader {
    private final ExecutorService executor;
    private final Handler handler;

    public ImageDownloader() {
        // One thread means queued downloads never overlap and finish in the order they were
        // submitted.
        executor = Executors.newSingleThreadExecutor();
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Saves the body to filesDir/SmartOnePass/Map/<localName> on the caller's thread, overwriting any
     * existing file. It always returns null, even on success, and returns early when appContext is
     * unset.
     */
    public String downloadImage(String _strFullUrl, String _strLocalName) {
        String strSavePath;
        if(GlobalState.appContext == null) return null;

        strSavePath = GlobalState.appContext.getFilesDir().toString() + "/SmartOnePass/Map";

        Log.d("ImageDownload2","savePath = " + strSavePath);

        File savePathDir = new File(strSavePath);

        if(!savePathDir.exists()) savePathDir.mkdirs(); // 폴더를 생성함.

        Log.d("ImageDownload2","_strFullUrl = " + _strFullUrl);

        String _strFileName;
        _strFileName = strSavePath + "/" + _strLocalName;

        try{
            URL imgUrl = new URL(_strFullUrl);

            HttpURLConnection conn = (HttpURLConnection)imgUrl.openConnection();
            // The buffer size comes from Content-Length: -1 (length unknown) throws
            // NegativeArraySizeException before the file is opened, and 0 makes the first read
            // return 0 so an empty file is written.
            int nTotalSize = conn.getContentLength();
            byte[] arrByte = new byte[nTotalSize];

            InputStream is = conn.getInputStream();
            File fileCacheItem = new File(_strFileName);

            FileOutputStream fos = new FileOutputStream(fileCacheItem);
            Log.d("ImageDownload2","localPath = " + _strFileName);

            while(true){
                int nRead = is.read(arrByte);

                // read returns -1 at end of stream; a 0 from an empty buffer also ends the loop.
                if (nRead <= 0){
                    break;
                }
                fos.write(arrByte, 0, nRead);
            }

            is.close();
            fos.close();
            conn.disconnect();

            return null;
        }catch (Exception ex){
            ex.printStackTrace();
        }

        return null;
    }

    /**
     * Returns at once; the download runs later on the executor thread.
     */
    public void downloadAsync(final String _strFullUrl, final String _strLocalName){

        executor.execute(new Runnable() {
            @Override
            public void run() {
                downloadImage(_strFullUrl , _strLocalName);
            }
        });
    }

}
