/*
 * Keeps the local emoticon set in step with the server. It asks for the current version and
 * compares it with the stored one. When they differ, it downloads a zip of resources, replaces the
 * unpacked folder, and then saves the new raw data and re-initialises storage. The storage calls
 * run only after the download and unpack succeed. If either step throws, the old version stays
 * recorded and the next check tries again.
 */
package com.training.service;

import android.content.Context;

import com.training.emotions.model.EmotionStorage;
import com.training.utils.TempData;
import com.training.utils.Unzipper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.commons.io.FileUtils;
import org.json.JSONObject;

public class SmileService extends QueryService {

    private static final int BUFFER_SIZE = 1024;

    protected static class Response extends QueryService.Response {
        public static final String SMILE_VERSION = "Version";
        public static final String SMILE_DATA = "Emoticons";
    }

    public static class Request extends QueryService.Request {
        public static final String METHOD_VERSION = "version_emoticons";
        public static final String METHOD_RESOURCES = "get_emoticons";
    }

    public SmileService(Context context) {
        super(context);
    }

    public void checkAndUpdateSmiles(final String token) throws Exception {
        final String result = executeQuery(createVersionRequest(token));

        // The reply must hold an Emoticons object with a Version string, otherwise a JSONException
        // is thrown.
        final JSONObject data = new JSONObject(result).getJSONObject(Response.SMILE_DATA);

        final String version = data.getString(Response.SMILE_VERSION);

        // If no version is stored yet, equals returns false and a download starts.
        if (version.equals(EmotionStorage.getVersion(mContext)) == false) {
            downloadAndUnpackSmiles(token);
            // Saved only after unpacking, so the stored version never runs ahead of the files on
            // disk.
            EmotionStorage.saveRawData(mContext, version, data);
            EmotionStorage.init(mContext, TempData.getInstance().getLanguage());
        }
    }

    private void downloadAndUnpackSmiles(final String token) throws Exception {
        final File rootPath = new File(EmotionStorage.getResourcesRootPath(mContext));

        if (!rootPath.exists()) {
            // mkdir creates only the last directory level, so its parent must already exist.
            rootPath.mkdir();
        }

        final String url = createResourceRequest(token);

        final URL uri = new URL(url);

        // This download opens its own connection instead of using executeQuery, so none of that
        // method's headers or status handling apply here.
        final HttpURLConnection connection = (HttpURLConnection) uri.openConnection();
        connection.setRequestMethod("GET");
        connection.setDoInput(true);

        connection.connect();

        connection.getHeaderField("content-length");
        connection.getHeaderField("content-type");

        final File zipArchive = new File(rootPath, "smiles.zip");

        // Marks the archive for deletion when the VM ends.
        zipArchive.deleteOnExit();

        final InputStream is = connection.getInputStream();
        final OutputStream os = new FileOutputStream(zipArchive.getPath());

        final byte[] buffer = new byte[BUFFER_SIZE];
        // Copies the body in chunks of up to 1024 bytes until read returns -1 at the end of the
        // stream.
        while (true) {
            final int count = is.read(buffer, 0, BUFFER_SIZE);

            if (count == -1) {
                break;
            }

            os.write(buffer, 0, count);
        }

        os.flush();
        os.close();

        final File smilePath = new File(EmotionStorage.getResourcesEmotionPath(mContext));

        // The old unpacked set is removed first so that files dropped from the new archive do not
        // remain.
        FileUtils.deleteDirectory(smilePath);

        smilePath.mkdir();

        // The archive is extracted into the freshly created empty directory.
        Unzipper.unzip(zipArchive.getPath(), smilePath.getPath());
    }

    private String createVersionRequest(final String token) {
        final StringBuilder sb = new StringBuilder();
        sb.append(Request.API_URL).append(Request.METHOD_VERSION);
        sb.append("&token=").append(token);
        sb.append("&lang=").append(TempData.getInstance().getLanguage());

        return sb.toString();
    }

    private String createResourceRequest(final String token) {
        final StringBuilder sb = new StringBuilder();
        sb.append(Request.API_URL).append(Request.METHOD_RESOURCES);
        sb.append("&token=").append(token);
        sb.append("&lang=").append(TempData.getInstance().getLanguage());

        return sb.toString();
    }
}
