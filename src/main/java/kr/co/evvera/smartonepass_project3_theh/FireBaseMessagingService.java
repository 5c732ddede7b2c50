package kr.co.evvera.smartonepass_project3_theh;

import app.parking.WakeLockHelper;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

/**
 * Service that watches for a parking notification through static flags shared with Main_Activity;
 * the FCM callbacks themselves do nothing here.
 */
public class FireBaseMessagingService  extends FirebaseMessagingService {

    public static Thread workerThread;
    public static boolean sendFlag;
    public static boolean stopRequested;
    public static boolean notificationReceived;
    public static boolean serviceReady;
    public static String lastMessage = "";
    public static String pushToken = "";

    @Override
    public void onCreate() {
        Context context = getApplicationContext();

        // The wake lock is taken once per service creation and is not released anywhere in this
        // class.
        WakeLockHelper.acquireWakeLock(context);
    }

    Handler messageHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 5003 bumps waitThreadStartCount and starts a new wait thread each time, so repeated 5003
                // messages replace workerThread with a fresh thread while older ones keep running.
                case 5003:
                    Main_Activity.waitThreadStartCount ++;
                    startWaitThread();
                    Log.d("MyFirebaseMsgService", "FCMThread 실행");
                    break;
                // 5004 only counts; the wait thread posts it at most once, when waitThreadStopCount is
                // still zero.
                case 5004:
                    Main_Activity.waitThreadStopCount ++;
                    Log.d("MyFirebaseMsgService", "FCMThread 정지");
                    break;
            }
        }
    };

    /**
     * Polls once a second for up to 31 checks (retryCount 0 to 30), so about 30 seconds pass
     * before giving up.
     */
    private void startWaitThread() {
        workerThread = new Thread( new Runnable(){
            int retryCount = 0;

            public void run(){
                // 최대 30초 동안 1초 간격으로 노티 수신 여부 확인
                retryCount = 0;
                while (retryCount <= 30) {
                    Log.i("MyFirebaseMsgService", "쓰레드 실행 ");
                    // On the last pass without parking detected, every shared flag is reset and
                    // waitThreadStartCount returns to zero before the loop exits.
                    if (retryCount == 30 && !Main_Activity.parkingDetected) {
                        if (workerThread != null) {
                            workerThread.interrupt(); // 종료유도
                        }
                        // 모든 변수 초기화
                        Main_Activity.upisDataReceived=false;
                        Main_Activity.nearHomeNotified=false;
                        Main_Activity.parkingDetected=false;
                        notificationReceived = false;
                        Main_Activity.waitThreadStartCount = 0;
                        Log.i("MyFirebaseMsgService", "noti 받지않음 ");
                        break;
                    }
                    // Success needs both parkingDetected and notificationReceived; either alone
                    // keeps the thread waiting.
                    if (Main_Activity.parkingDetected && notificationReceived == true ){
                        workerThread.interrupt(); // 종료유도
                        Log.i("MyFirebaseMsgService", "쓰레드 종료 ");
                            Main_Activity.readyNotiStopFlag = true;
                            Main_Activity.bleStopFlag = true;

                            Log.d("MyFirebaseMsgService", "mBReadyUpisFlag" + Main_Activity.readyNotiStopFlag);

                            // Type 2 sets the same two flags already set above, so this branch
                            // changes nothing.
                            if (Main_Activity.uiParkingType == 2) {
                                Main_Activity.readyNotiStopFlag = true;
                                Main_Activity.bleStopFlag = true;
                            }

                            // Guards the 5004 message so waitThreadStopCount goes from 0 to 1 only once per
                            // run of successes.
                            if(Main_Activity.waitThreadStopCount == 0){
                                Log.d("MyFirebaseMsgService", "mBReadyNotiStopFlag 실행 ");
                                messageHandler.sendEmptyMessage(5004);

                            }
                            break;

                        }

                    // An interrupt during sleep ends the loop; interrupt() on workerThread above
                    // only takes effect here if the loop is still running.
                    try {
                        Thread.sleep( 1000 );
                    } catch (InterruptedException e) {
                        // InterruptedException 예외처리
                        break;
                    } catch (Exception e) {
                        Log.e("MyFirebaseMsgService", e.toString());
                        e.printStackTrace();
                    }

                    retryCount++;


                }

                // retryCount belongs to this thread's Runnable, so each wait thread keeps its own
                // count.
                retryCount = 0;

            }

        } );

        workerThread.start();// 쓰레드 시작
    }

    private void sendTokenToServer(String token) {
    }

    @Override
    public void onNewToken(String token) {
        Log.d("MyFirebaseMsgService", "Refreshed token : ****");
        sendTokenToServer(token);
    }

    @Override
    public void onMessageReceived(RemoteMessage msg) {
    }

    @Override
    public void onDeletedMessages() {
    }

}
