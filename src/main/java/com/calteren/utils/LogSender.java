/*
 * Thread that writes a diagnostic report to calteren_log.txt in the app's files folder. run first
 * logs each build property, then builds the same values as a dated text header. It then runs
 * "logcat -d" and appends its standard output and then its error output. Start it with start() so
 * the logcat read and the file write stay off the caller's thread.
 */
package com.calteren.utils;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Date;

public class LogSender extends Thread {

	/**
	 * Captured at construction so run needs no Context.
	 */
	private final File dir;

	/** The log is written to the app's own files folder, which other apps can't read. */
	public LogSender(Context ctx) {
		dir = ctx.getFilesDir();
	}

	@Override
	public void run() {
		try {
			// Logged before logcat is dumped, so these lines also appear inside the captured log.
			Log .d("BOARD", android.os.Build.BOARD);
			Log .d("BRAND", android.os.Build.BRAND);
			Log .d("DEVICE", android.os.Build.DEVICE);
			Log .d("DISPLAY", android.os.Build.DISPLAY);
			Log .d("HOST", android.os.Build.HOST);
			Log .d("FINGERPRINT", android.os.Build.FINGERPRINT);
			Log .d("MODEL", android.os.Build.MODEL);
			Log .d("PRODUCT", android.os.Build.PRODUCT);
			Log .d("TAGS", android.os.Build.TAGS);
			Log .d("TIME", android.os.Build.TIME + "");
			Log .d("VERSION.CODENAME", "Android "+ android.os.Build.VERSION.RELEASE);
			Log .d("VERSION.RELEASE", android.os.Build.VERSION.RELEASE);
			String data = "#######################################\nLOG INFORMATION \n";
			data += new Date().toString() + "\n";
			data += "BOARD: " + android.os.Build.BOARD + "\n";
			data += "BRAND: " + android.os.Build.BRAND + "\n";
			data += "DEVICE: " + android.os.Build.DEVICE + "\n";
			data += "DISPLAY: " + android.os.Build.DISPLAY + "\n";
			data += "HOST: " + android.os.Build.HOST + "\n";
			data += "FINGERPRINT: " + android.os.Build.FINGERPRINT + "\n";
			data += "MODEL: " + android.os.Build.MODEL + "\n";
			data += "PRODUCT: " + android.os.Build.PRODUCT + "\n";
			data += "TAGS: " + android.os.Build.TAGS + "\n";
			data += "TIME: " + android.os.Build.TIME + "\n";
			data += "VERSION.CODENAME: Android "+ android.os.Build.VERSION.RELEASE + "\n";
			data += "VERSION.RELEASE: " + android.os.Build.VERSION.RELEASE + "\n\n";
			StringBuffer ss = new StringBuffer();
			try {
                // With -d, logcat prints the current buffer and exits, so the read loops below
                // reach end of stream instead of following the log.
                Process p = Runtime.getRuntime().exec("logcat -d");
                BufferedReader  stdInput = new BufferedReader(new InputStreamReader(p.getInputStream()));
                BufferedReader  stdError = new BufferedReader(new InputStreamReader(p.getErrorStream()));
               
                // read the output from the command
                String s = null;
                while ((s = stdInput.readLine()) != null) {
                  ss.append(s + "\n");
                }
               
                // read any errors from the attempted command
                
                while ((s = stdError.readLine()) != null) {
                    ss.append(s + "\n");
                }
                data += ss.toString();
                // Prints the same length twice, once from the built string and once from the
                // buffer.
                System.out.println("## String buffer length: " + ss.toString().length() + "/" + ss.length());
		} catch (IOException e) {
                e.printStackTrace();
		}		
			
			System.out.println("Saving file... ");
			// Any failure here or earlier is caught by the outer handler and only printed.
			StringUtils.writeToFile(new File(dir, "calteren_log.txt").getPath(), data);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	
}
