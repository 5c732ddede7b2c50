/*
 * When enabled, appends one time-stamped line to a per-day text file in an OnePassLog folder on
 * external storage. Each write call creates the folder if needed, opens the day's file in append
 * mode, hands the static writer to writeLine and closes it again. writeLine depends on write
 * having just opened that writer.
 */
package app.parking;

import android.os.Environment;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public abstract class FileLogger {

    private static File logDir;
    private static BufferedWriter writer;

    /**
     * Off by default, so write returns before touching storage.
     */
    public static boolean enabled =false;

    public static void write(String s) {
        if (!enabled)
            return;

        logDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/OnePassLog");
		if (!logDir.exists())
            logDir.mkdir();

        try {
            long date = System.currentTimeMillis();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            String fileName = sdf.format(new Date(date));
            // true opens in append mode; the file name comes from the yyyy-MM-dd pattern, so each
            // calendar day gets its own file.
            writer = new BufferedWriter(new FileWriter(logDir + "/" + fileName + ".txt", true));
            writeLine(s);
            writer.close();

        }catch(IOException ex) {
            ex.printStackTrace();
        }
    }

    private static void writeLine(String s) {
        try {
            long date = System.currentTimeMillis();
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss.sss");
            String strDate = sdf.format(new Date(date));

            // Each entry is the time, two spaces, the message and a newline.
            writer.append(strDate + "  " + s + "\n");
        }catch(IOException ex) {
            ex.printStackTrace();
        }
    }
}
