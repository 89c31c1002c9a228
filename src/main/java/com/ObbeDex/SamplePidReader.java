package com.ObbeDex;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Serves lines from assets/Sample_PIDS.txt in an endless loop. In mode 0, opening and closing do
 * nothing.
 */
public class SamplePidReader {
    private BufferedReader reader;
    private MainActivity activity;
    private short mode; // 0=none, 1 also schedules the PID runnable when opened
    private boolean readerOpen = false;

    public SamplePidReader(MainActivity activity, short mode){
        this.activity = activity;
        this.mode = mode;
    }
    public void closeReader(){
        if(mode==0) return;
        try {
            if(reader!=null) reader.close();
            readerOpen=false;
        }catch (IOException e){}
    }

    public String readNextLine(){
        // return read line or empty if reader not exists, close or other problem
        String nextLine="";
        if(readerOpen){
        try {
            // Blank lines are skipped. At end of file, reset() returns to the mark set in
            // openReader, which is the start of the file.
            do {
                nextLine = reader.readLine();
                if (nextLine == null) {
                    reader.reset();
                    nextLine = reader.readLine();
                    }
                } while (nextLine.length() == 0);
            } catch (IOException e) {
        e.printStackTrace();
        nextLine="";
        }
        }
    return nextLine;
    }

    public void openReader(){
        if(mode==0) return;
        try {
            InputStream sample = activity.getAssets().open("Sample_PIDS.txt");
            reader = new BufferedReader(new InputStreamReader(sample));
            readerOpen=true;
            // Marks the start of the file, with room for the whole file, so readNextLine can
            // rewind at end of file.
            reader.mark(sample.available() + 1);
        }catch (IOException e){
            readerOpen=false;
        }

        // Mode 1 schedules the PID runnable even when the asset failed to open.
        if(mode==1) {
            activity.pollHandler.postDelayed(activity.periodicRunnable, activity.exitDelayMs);
        }
    }
}
