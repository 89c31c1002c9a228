/*
 * Construction copies the bundled settings.json asset to settingsExample.json.txt. Only if that
 * copy succeeds does it parse the user's settings.json to set the friction brake level, the
 * lifetime offsets and the brake sound loaded into the shared AudioController. Preference access
 * uses one SharedPreferences instance and one editor taken from the same file. restorePrefs and
 * savePrefs move a fixed list of keys between those preferences and prefs.dat, and both depend on
 * the same field order.
 */
package com.ObbeDex;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import net.ObbeDex.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds values read from ObbeDex/settings.json on external storage and from the
 * "ObbeDexPrefs" SharedPreferences. It also copies selected preferences to and from prefs.dat
 * as a raw sequence of fields with no keys.
 */
public class SettingsStore {
    /**
     * Stays 7 unless settings.json gives a FrictionBrakeSpeed from 0 to 159.
     */
    public int frictionBrakeLevel=7;
    /**
     * -1 marks the key as not yet read; a negative value never changes the level.
     */
    int frictionBrakeSpeed=-1;
    String frictionBrakeSound;
    AudioController soundController;
    /**
     * Parsed settings.json, or null until a file containing valid JSON has been loaded.
     */
    JSONObject settingsJson=null;
    /**
     * The five lifetime offsets start at 0.0 and take the matching keys from settings.json when
     * those keys are present.
     */
    public double lifetimeFuelOffset;
    public double lifetimeEnergyOffset;
    public double lifetimeMileageOffset;
    public double lifetimeGasMileageOffset;
    public double lifetimeElectricMileageOffset;
    private SharedPreferences.Editor prefsEditor;
    private SharedPreferences prefs;
    private MainActivity activity;
    DataLogger logger;
    private SimpleDateFormat timeFormat;

    /**
     * Reads settings.json whole, then sets fields from it. A missing or empty file, or JSON that
     * fails to parse, loads the bundled atone sound (when the sound controller is initialized) and
     * leaves every field as it was.
     */
    public void loadExternalSettings(){
        String jsonString = null;

        // Read settings.json file from external storage
        String sdPath = (Environment.getExternalStorageDirectory().getAbsolutePath())+"/ObbeDex/";
        String filePath = sdPath + "settings.json";

        File settingsFile = new File(filePath);
        if (settingsFile.exists()) {
            // File exists, try to open it
            try {
                FileInputStream is = new FileInputStream(filePath);
                // The buffer is sized by available() and filled by a single read call. A size of
                // zero leaves jsonString null, which takes the default-sound path below.
                int size = is.available();
                if (size > 0) {
                    byte[] buffer = new byte[size];
                    is.read(buffer);
                    is.close();
                    jsonString = new String(buffer, "UTF-8");
                } else {
                    is.close();
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException eio) {
                eio.printStackTrace();
            }
        }

        // Parse JSON data
        if(jsonString != null) {
                try {
                    // settingsJson is assigned before the required key is read, so it holds the
                    // parsed object even when the catch below runs.
                    settingsJson = new JSONObject(jsonString);
                    // FrictionBrakeSound is the one required key. getString throws when it is
                    // missing, which jumps to the catch that loads the default sound and skips
                    // every key below.
                    frictionBrakeSound = settingsJson.getString("FrictionBrakeSound");

                // Each optional key has its own try, so a missing key keeps the field's current
                // value (-1 for the brake speed on first load, which keeps the default level) and
                // the remaining keys are still read.
                try{frictionBrakeSpeed = settingsJson.getInt("FrictionBrakeSpeed");
                }catch (JSONException e) {}
                try {lifetimeMileageOffset = settingsJson.getDouble("LifetimeMileageOffset");
                }catch (JSONException e) {}
                try {lifetimeFuelOffset = settingsJson.getDouble("LifetimeFuelOffset");
                }catch (JSONException e) {}
                    try {lifetimeEnergyOffset = settingsJson.getDouble("LifetimeEnergyOffset");
                }catch (JSONException e) {}
                    try {lifetimeElectricMileageOffset = settingsJson.getDouble("LifetimeElectricMileageOffset");
                }catch (JSONException e) {}
                    try {lifetimeGasMileageOffset = settingsJson.getDouble("LifetimeGasMileageOffset");
                }catch (JSONException e) {}

                    // Only speeds from 0 to 159 replace the level: 45 sets frictionBrakeLevel to
                    // 45, while -1 (key absent) or 200 keep the previous level.
                    if(frictionBrakeSpeed>=0 && frictionBrakeSpeed<160){frictionBrakeLevel=frictionBrakeSpeed;}

                    // load friction sound horn
                if(soundController.initialized) {
                    // first check if it is mp3 or wav file:
                    String extension = "";
                    // The extension is the text after the last dot: "horn.mp3" gives "mp3". A name
                    // with no dot, such as "horn", yields the whole name and is rejected below.
                    String[] words = frictionBrakeSound.split("\\.");
                    extension = words[words.length - 1];

                    // Extensions are matched case-insensitively, so "HORN.WAV" passes. Anything
                    // else is noted in the debug log and replaced by the bundled atone sound.
                    if (!(extension.equalsIgnoreCase("mp3") ||extension.equalsIgnoreCase("wav"))) {
                        try {
                            logger.debugWriter.write(frictionBrakeSound+" sound file extension not supported. Use only wav or mp3 ");
                        } catch (IOException e) {}
                        soundController.soundId = soundController.soundPool.load(activity, R.raw.atone, 1);
                    } else {
                            // limit file size to 100 kbytes
                        File soundFile=new File(sdPath+"sounds/"+frictionBrakeSound);
                        // The file must sit in the sounds subfolder and be under 100000 bytes. A
                        // larger or absent file falls back to the bundled sound with a note in the
                        // log.
                        if(soundFile.exists() && soundFile.length()<100000) {
                            // SoundPool.load returns the sample id kept in soundId. Loading runs
                            // asynchronously, so the sound may not be playable at once.
                            soundController.soundId = soundController.soundPool.load(sdPath + "sounds/" + frictionBrakeSound, 1);
                        }else{
                            try {
                                logger.debugWriter.write(frictionBrakeSound+" sound file not found in ObbeDex/sounds/ or too big (max 100kB");
                            } catch (IOException e) {}
                            soundController.soundId = soundController.soundPool.load(activity, R.raw.atone, 1);
                        }
                        }
                }

            }catch (JSONException e) {
                    e.printStackTrace();
                    // A parse error or a missing FrictionBrakeSound still leaves soundId pointing
                    // at the bundled sound.
                    if (soundController.initialized) {
                        soundController.soundId = soundController.soundPool.load(activity, R.raw.atone, 1);
                    }
                }
        } else{   // JSON file not exist -> fallback to default sound
            if (soundController.initialized) {
                soundController.soundId = soundController.soundPool.load(activity, R.raw.atone, 1);
                }
            }

        if(logger!=null) {
            // The timestamp uses hours, minutes, seconds and milliseconds, giving a line such as
            // "14:03:07.250 InitExternalSettings done".
            String timeStamp = timeFormat.format(new Date(System.currentTimeMillis()));
            logger.writeDebug(timeStamp + " InitExternalSettings done\n");
            }
    }

    /**
     * Assignment order matters here. loadExternalSettings, reached through copySettingsExample,
     * reads activity, logger, soundController and timeFormat, so all four are set before that
     * call. An IOException from opening the asset is printed, and the settings are then not
     * loaded.
     */
    public SettingsStore(MainActivity activity,DataLogger logger, AudioController soundController) {
        this.activity = activity;
        this.logger = logger;
        this.soundController=soundController;
        this.timeFormat = new SimpleDateFormat("HH:mm:ss.SSS", Locale.ENGLISH);
        // prefs and prefsEditor come from the same preference file. Values committed by
        // restorePrefs and putPreferenceUri are therefore what savePrefs and getPreference read.
        this.prefs = activity.getSharedPreferences("ObbeDexPrefs", Context.MODE_MULTI_PROCESS);
        this.prefsEditor = activity.getSharedPreferences("ObbeDexPrefs", Context.MODE_MULTI_PROCESS).edit();
        // copy example settings file
        try {
            // settings.json is parsed only when the example copy returns true. Otherwise the
            // fields keep their defaults and no brake sound is loaded here.
            if(copySettingsExample()) loadExternalSettings();
        }catch (IOException e){e.printStackTrace();}
    }

    /**
     * Creates the ObbeDex folder if needed. The bundled settings.json is copied over
     * settingsExample.json.txt, which is created if absent. Returns true after the copy, and false
     * if the folder or the example file cannot be created. Throws IOException if the asset cannot
     * be opened.
     */
    private boolean copySettingsExample() throws IOException {
        /**
        * Open Settings example file from assets and save it to externalSD
        *  If it cannot be saved it just return false
        */
            BufferedReader reader = null;
            // The asset is opened first. If that fails, the IOException reaches the constructor
            // before any folder or file is touched.
            reader = new BufferedReader(
                    new InputStreamReader(activity.getAssets().open("settings.json"), "UTF-8"));

            File docs = new File(Environment.getExternalStorageDirectory().getAbsolutePath() +
                    "/ObbeDex/");
                // When mkdirs fails, the reader is closed before returning false so the asset
                // stream does not stay open.
                if (!docs.exists()) {
                    if (!docs.mkdirs()) {
                        Log.e("ExternalSettings", "Cannot create directory");
                        reader.close();
                        return false;
                    }
                }

            // file in example folder file
            File exampleSettings= new File(Environment.getExternalStorageDirectory().getAbsolutePath() +
                    "/ObbeDex/settingsExample.json.txt");
                // output stays false unless the example file already exists or can be created.
                boolean output=false;
                String mLine="";
                // overwrite the file, or create it on first install
                if (exampleSettings.exists() || exampleSettings.createNewFile()){
                    // Passing false to FileWriter truncates the file, so each start replaces the
                    // example with the current asset. readLine drops line terminators and none are
                    // written back, so the copy holds the lines joined without breaks.
                    FileWriter fileWriter = new FileWriter(exampleSettings.getAbsoluteFile(),
                                        false);
                    BufferedWriter exampleWriter = new BufferedWriter(fileWriter);
                    while ((mLine = reader.readLine()) != null) {
                            //process line
                        exampleWriter.write(mLine);
                    }
                    exampleWriter.close();
                    output=true;
                }
                if(reader!=null) reader.close();
                return output;
        }

    /**
     * An absent key yields the empty string.
     */
    public String getPreference(String AttributeName) {
        return prefs.getString(AttributeName, "");
    }

    /**
     * commit writes synchronously, so the Uri string is stored by the time this call returns.
     */
    public void putPreferenceUri(Uri Uri,String AttributeName){
        prefsEditor.putString(AttributeName, Uri.toString());
        prefsEditor.commit();
    }

    /**
     * Reads prefs.dat back into the preferences and returns true only when every field was read
     * and committed. The ObjectInputStream constructor first checks the stream header that
     * savePrefs's ObjectOutputStream writes. The fields carry no keys, so their order and types
     * must match savePrefs exactly.
     */
    public boolean restorePrefs(){
        String SDcardpath= Environment.getExternalStorageDirectory().getAbsolutePath();
        File prefsFile = new File(SDcardpath + "/ObbeDex/prefs.dat");

        if (!prefsFile.exists()) return false; //if file does not exists return false. No preference data to load

        ObjectInputStream input = null;
        boolean restored=false;
        try {
            input = new ObjectInputStream(new FileInputStream(prefsFile));
            prefsEditor.putBoolean("appRated", input.readBoolean());
            prefsEditor.putBoolean("Celsius", input.readBoolean());
            prefsEditor.putBoolean("Kilometers", input.readBoolean());
            prefsEditor.putBoolean("Liters", input.readBoolean());
            prefsEditor.putBoolean("UK Gallons", input.readBoolean());
            // The stored byte is sign-extended back to int. A saved -1 returns -1, but an int
            // outside -128..127 comes back changed: 200 reads as -56.
            prefsEditor.putInt("Battery Capacity", input.readByte());
            prefsEditor.putBoolean("Night mode", input.readBoolean());
            prefsEditor.putBoolean("HUD mode", input.readBoolean());
            prefsEditor.putBoolean("Use GPS speed", input.readBoolean());
            prefsEditor.putFloat("m_socUsable_a", input.readFloat());
            prefsEditor.putFloat("m_socUsable_b", input.readFloat());
            prefsEditor.putBoolean("ScanTool.net PowerSave", input.readBoolean());
            prefsEditor.putBoolean("ELM327 Timing optimization", input.readBoolean());
            prefsEditor.putBoolean("Screen timeout", input.readBoolean());
            prefsEditor.putBoolean("Play sound", input.readBoolean());
            prefsEditor.putBoolean("WiFi Adapter", input.readBoolean());
            prefsEditor.putBoolean("Save PIDs", input.readBoolean());
            prefsEditor.putBoolean("BT fallback connection", input.readBoolean());
            prefsEditor.putInt("Previous_BT_Connection_Type", input.readByte());
            prefsEditor.commit();
            restored=true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (input != null) {
                    input.close();
                    // This commit also runs after a read fails partway, so the fields put before
                    // the failure are saved while restored stays false.
                    prefsEditor.commit();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        return restored;
    }


    /**
     * Writes the same fields in the same order that restorePrefs reads them, with these defaults
     * for keys never set. The file goes in the ObbeDex folder that restorePrefs reads and is only
     * overwritten; if it does not exist, nothing is written and false is returned.
     */
    public boolean savePrefs(){
        String SDcardpath= Environment.getExternalStorageDirectory().getAbsolutePath();
        String dataFile="/ObbeDex/prefs.dat";
        File prefsFile = new File(SDcardpath +dataFile);
        if (!prefsFile.exists()) return false; //if file does not exists return

        boolean saved=false;
        ObjectOutputStream output = null;
            try {
                // FileOutputStream truncates prefs.dat, and ObjectOutputStream writes its stream
                // header first, which restorePrefs checks when it opens the file.
                output = new ObjectOutputStream(new FileOutputStream(prefsFile));
                output.writeBoolean(prefs.getBoolean("appRated", false));
                output.writeBoolean(prefs.getBoolean("Celsius", false));
                output.writeBoolean(prefs.getBoolean("Kilometers", false));
                output.writeBoolean(prefs.getBoolean("Liters", false));
                output.writeBoolean(prefs.getBoolean("UK Gallons", false));
                // writeByte keeps only the low 8 bits of the int, so a capacity of 300 is stored
                // as 44.
                output.writeByte(prefs.getInt("Battery Capacity", 1));
                output.writeBoolean(prefs.getBoolean("Night mode", true));
                output.writeBoolean(prefs.getBoolean("HUD mode", false));
                output.writeBoolean(prefs.getBoolean("Use GPS speed", false));
                output.writeFloat(prefs.getFloat("m_socUsable_a", 65));
                output.writeFloat(prefs.getFloat("m_socUsable_b", 18.8f));
                output.writeBoolean(prefs.getBoolean("ScanTool.net PowerSave", false));
                output.writeBoolean(prefs.getBoolean("ELM327 Timing optimization", false));
                output.writeBoolean(prefs.getBoolean("Screen timeout", true));
                output.writeBoolean(prefs.getBoolean("Play sound", false));
                output.writeBoolean(prefs.getBoolean("WiFi Adapter", false));
                output.writeBoolean(prefs.getBoolean("Save PIDs", false));
                output.writeBoolean(prefs.getBoolean("BT fallback connection", true));
                // The default -1 becomes the byte 0xFF, which restorePrefs reads back as -1.
                output.writeByte(prefs.getInt("Previous_BT_Connection_Type", -1));
                saved=true;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (output != null) {
                        // flush and close run in finally, so bytes written before a failed write
                        // still reach the file; saved is set only after the last write.
                        output.flush();
                        output.close();
                    }
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        return saved;
    }
}
