/*
 * Keeps emotion set definitions as one JSON string in private SharedPreferences, together with a
 * version, and turns the set for one language into two static indexes: emotions by code and
 * available emotions by type. saveRawData only writes preferences, so new data takes effect only
 * when init runs again; the getters call init lazily with the language from TempData. Images are
 * not kept in the JSON: each entry's Url is a file name under the resources folder, decoded on
 * first lookup and cached on the model.
 */
package com.training.emotions.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.training.utils.TempData;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class EmotionStorage {

    private final static String VERSION = "version";
    private final static String DATA = "data";

    private final static String EMOTION_TYPE_SMILE = "smile";
    private final static String EMOTION_TYPE_STICKER = "sticker";

    /**
     * Every entry parsed for the current language, unavailable ones included, keyed by its Code
     * string; null until init first runs.
     */
    private static Map<String, Emotion> emotions;
    /**
     * Only available entries, grouped by type; a type seen in the data gets a list even when all
     * of its entries are unavailable.
     */
    private static Map<Emotion.Type, List<Emotion>> emotionTypes;

    public static String getResourcesRootPath(Context context) {
        return context.getFilesDir() + File.separator + "emotions" + File.separator;
    }

    /**
     * Images live one level below the root, in a resources subfolder, and entry paths are appended
     * to this.
     */
    public static String getResourcesEmotionPath(Context context) {
        return context.getFilesDir() + File.separator + "emotions" + File.separator + "resources"
                + File.separator;
    }

    public static String getVersion(Context context) {
        SharedPreferences pref = context.getSharedPreferences(EmotionStorage.class.getName(),
                Context.MODE_PRIVATE);
        // Null until saveRawData has run once.
        return pref.getString(VERSION, null);

    }

    public static boolean isEmotionExists(Context context) {
        File emotionPath = new File(getResourcesEmotionPath(context));

        // True only when the folder exists and holds at least one entry.
        return emotionPath.exists() && emotionPath.listFiles().length > 0;
    }

    public static synchronized void saveRawData(Context context, String version,
            JSONObject emotions) {
        SharedPreferences pref = context.getSharedPreferences(EmotionStorage.class.getName(),
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(VERSION, version);
        editor.putString(DATA, emotions.toString());
        // commit writes synchronously, so the data is stored by the time the method returns.
        editor.commit();
    }

    public static final synchronized void init(Context context, String lang) {
        // Fresh maps on each call drop whatever an earlier language or data set left behind.
        emotions = new ConcurrentHashMap<>();
        emotionTypes = new ConcurrentHashMap<>();

        SharedPreferences pref = context.getSharedPreferences(EmotionStorage.class.getName(),
                Context.MODE_PRIVATE);
        String rawData = pref.getString(DATA, null);
        try {
            JSONObject data;

            if (rawData == null) {
                data = new JSONObject("{}");
            } else {
                data = new JSONObject(rawData);
            }
            JSONArray array;
            // The expected shape is an object keyed by language, each key holding an array of
            // entries; a missing language gives an empty array and so empty maps.
            if (data.isNull(lang)) {
                array = new JSONArray("[]");
            } else {
                array = data.getJSONArray(lang);
            }
            for (int i = 0; i < array.length(); i++) {
                Emotion emotion = parseEmotion(array.getJSONObject(i));
                if (!emotionTypes.containsKey(emotion.getType())) {
                    emotionTypes.put(emotion.getType(), new ArrayList<Emotion>());
                }
                // Unavailable entries still go into the code map below, so text that uses them
                // keeps resolving by code.
                if (emotion.isAvailable()) {
                    emotionTypes.get(emotion.getType()).add(emotion);
                }
                emotions.put(emotion.getCode(), emotion);
            }
        } catch (Exception e) {
            // malformed stored data leaves the remaining emotions unparsed
        }
    }

    /**
     * Reads the four fields by exact key; getString and getBoolean throw on a missing key, which
     * ends init's loop through its catch. A Type other than smile or sticker leaves the type
     * unset.
     */
    private static Emotion parseEmotion(JSONObject obj) throws Exception {
        Emotion emotion = new Emotion();

        emotion.setCode(obj.getString("Code"));
        emotion.setPath(obj.getString("Url"));
        emotion.setAvailable(obj.getBoolean("Available"));

        switch (obj.getString("Type")) {
            case EMOTION_TYPE_SMILE:
                emotion.setType(Emotion.Type.SMILE);
                break;
            case EMOTION_TYPE_STICKER:
                emotion.setType(Emotion.Type.STICKER);
                break;
        }

        return emotion;
    }

    public static Emotion getEmotionModel(Context context, String emotionCode) {
        Emotion emotion;
        // An empty map also counts as not loaded, so with nothing stored for the language every
        // lookup parses the preferences again.
        if (emotions == null || emotions.isEmpty()) {
            init(context, TempData.getInstance().getLanguage());
        }
        if (emotions.containsKey(emotionCode)) {
            emotion = emotions.get(emotionCode);
            // Decoding happens once per emotion; createFromPath returns null when the file is
            // missing or unreadable, and then the next lookup tries again.
            if (emotion.getDrawable() == null) {
                Drawable smileRes = BitmapDrawable.createFromPath(getResourcesEmotionPath(context)
                        + emotion.getPath());
                emotion.setDrawable(smileRes);
            }
        } else {
            emotion = null;
        }

        return emotion;
    }

    /**
     * Loads only when the map was never built. A type that has no parsed entries (no set stored
     * yet) gives an empty list, which the panel's grid shows as empty.
     */
    public static List<Emotion> getEmotionList(Context context, Emotion.Type emotionType) {
        if (emotionTypes == null) {
            init(context, TempData.getInstance().getLanguage());
        }

        return emotionTypes.containsKey(emotionType) ? emotionTypes.get(emotionType) : new ArrayList<Emotion>();
    }

}
