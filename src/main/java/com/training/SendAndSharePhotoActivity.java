/*
 * Lets a subclass pick photos from the camera or gallery, uploads them with a title to a photo
 * service, and then shares the returned link on VK, Facebook and Twitter. The subclass calls
 * initView after setting its layout; photos come back through onActivityResult, are scaled to the
 * screen and handed to onPhotoSelected. The send button runs PostImageTask, whose result starts
 * postToNetworks. The states map holds which networks still have to finish. Each network path ends
 * in finishAuth, which closes the progress dialog and the activity once no flag is left set.
 */
package com.training;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.nostra13.socialsharing.common.AuthListener;
import com.nostra13.socialsharing.facebook.FacebookFacade;
import com.perm.kate.api.Api;
import com.training.programs.R;
import com.training.tracker.activities.networkauth.SocialNetworkProfiles;
import com.training.tracker.activities.networkauth.TwitAuthActivity;
import com.training.tracker.activities.networkauth.VkAuthActivity;
import com.training.tracker.data.ProfilePreferences;
import com.training.utils.BitmapFactory;
import com.training.utils.DialogUtil;
import com.training.utils.JsonParser;
import com.training.utils.TempData;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URLEncoder;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

import twitter4j.StatusUpdate;
import twitter4j.Twitter;

public abstract class SendAndSharePhotoActivity extends ActionBarActivity {

    /**
     * Request codes for startActivityForResult; onActivityResult tells the cases apart by these
     * distinct values.
     */
    protected static final int PICK_FROM_CAMERA = 1;
    protected static final int PICK_FROM_FILE = 2;
    protected static final int SHARE_VK = 3;
    protected static final int SHARE_TWIT = 4;

    protected AlertDialog.Builder imagePisckerBuilder;
    /**
     * Static, so every instance of this class shares the camera output Uri set just before the
     * capture intent starts.
     */
    protected static Uri imageCaptureUri;

    /**
     * Maps each share icon's view id to whether that network is selected or still pending; null
     * until initView runs. Background posting threads write it through finishAuth, hence the
     * concurrent map.
     */
    private Map<Integer, Boolean> states = null;
    private EditText headerEditText;
    private Button sendButton;
    private SocialNetworkProfiles profiles;

    /**
     * Cache files written by the latest upload, in upload order; the last one is the image
     * attached to a Twitter post.
     */
    private LinkedList<File> lastImageFiles;

    private boolean canceled = false;

    protected static final String TYPE_GALLERY = "gallery";
    protected static final String TYPE_BEFORE_AFTER = "before_after_galery";

    /**
     * Tracks bitmaps allocated through alloc so that onDestroy can release them all with freeAll.
     */
    protected BitmapFactory factory;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        System.gc();
        // Created here, before any photo result can arrive, because onActivityResult and
        // rotateBitmap allocate through it.
        factory = new BitmapFactory(true);
        profiles = new SocialNetworkProfiles(this);
        lastImageFiles = new LinkedList<File>();

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Must run after the subclass sets its content view, since it looks up views by id, and before
     * anything touches states. All three networks start unselected.
     */
    protected void initView() {
        final ImageView vkShare = (ImageView) findViewById(R.id.vkImageView);
        final ImageView fbShare = (ImageView) findViewById(R.id.fbImageView);
        final ImageView twShare = (ImageView) findViewById(R.id.twImageView);
        states = new ConcurrentHashMap<Integer, Boolean>();
        states.put(R.id.vkImageView, false);
        states.put(R.id.fbImageView, false);
        states.put(R.id.twImageView, false);

        View.OnClickListener checkNetworkListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the clicked network's flag, then shows the pressed or unpressed icon to
                // match the new value.
                int id = v.getId();
                states.put(id, !states.get(id));
                boolean checked = states.get(id);
                switch (id) {
                    case R.id.vkImageView:
                        vkShare.setImageResource(checked ? R.drawable.ic_share_vk_pressed : R.drawable.ic_share_vk_unpressed);
                        break;

                    case R.id.fbImageView:
                        fbShare.setImageResource(checked ? R.drawable.ic_share_fb_pressed : R.drawable.ic_share_fb_unpressed);
                        break;

                    case R.id.twImageView:
                        twShare.setImageResource(checked ? R.drawable.ic_share_tw_pressed : R.drawable.ic_share_tw_unpressed);
                        break;
                }
            }
        };

        vkShare.setOnClickListener(checkNetworkListener);
        fbShare.setOnClickListener(checkNetworkListener);
        twShare.setOnClickListener(checkNetworkListener);

        // Also wires the send button, so it needs the layout to be in place as well.
        initDialogBuilder();

        headerEditText = (EditText) findViewById(R.id.headerEditText);
    }

    /**
     * Builds the two-item photo source dialog (item 0 is camera, item 1 is gallery) and sets up
     * the send button, which stays disabled until a photo result enables it.
     */
    private void initDialogBuilder() {
        String[] items = new String[] {
                getResources().getString(R.string.add_photo_form_camera),
                getResources().getString(R.string.add_photo_form_gallery)
        };
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.select_dialog_item, items);
        imagePisckerBuilder = new AlertDialog.Builder(this);
        imagePisckerBuilder.setTitle(R.string.add_photo_select_image);
        imagePisckerBuilder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        // Inserts an empty MediaStore row first so the camera app gets a content
                        // Uri to write the full-size image to; onActivityResult later reads the
                        // picture back from that same Uri.
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.Images.Media.TITLE, "New Picture");
                        values.put(MediaStore.Images.Media.DESCRIPTION, "From your Camera");
                        values.put(MediaStore.Images.Media.ORIENTATION, 90);
                        imageCaptureUri = getContentResolver().insert(
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        // picture filepath in imageCaptureUri
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageCaptureUri);
                        startActivityForResult(intent, PICK_FROM_CAMERA);
                        break;

                    case 1:
                        Intent choosePhoto = new Intent();
                        choosePhoto.setType("image/*");
                        choosePhoto.setAction(Intent.ACTION_GET_CONTENT);
                        startActivityForResult(Intent.createChooser(choosePhoto, "Использовать"), PICK_FROM_FILE);
                        break;
                }
            }
        });

        sendButton = (Button) findViewById(R.id.sendButton);
        sendButton.setEnabled(false);
        sendButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Uploading needs the user's profile id, so it is taken from TempData, or restored
                // from preferences and cached there; if neither has it, the send is aborted with a
                // toast.
                if (TempData.getInstance().getMyProfile() == null) {
                    ProfilePreferences.getInstance().restore(SendAndSharePhotoActivity.this);
                    if (ProfilePreferences.getInstance().getProfile() == null) {
                        Toast.makeText(SendAndSharePhotoActivity.this, R.string.add_photo_incorrect_profile, Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        TempData.getInstance().setMyProfile(ProfilePreferences.getInstance().getProfile());
                    }
                }

                canceled = false;

                // The progress dialog's cancel button cancels the running upload task; a cancelled
                // AsyncTask doesn't deliver onPostExecute, so no sharing starts.
                DialogUtil.showProgressDialog(SendAndSharePhotoActivity.this, R.string.add_photo_dialog_title, R.string.add_photo_dialog_body, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        canceled = true;
                        if (task != null) {
                            task.cancel(true);
                        }
                    }
                });
                task = new PostImageTask();
                task.execute();
            }
        });
    }

    /**
     * Returns a file with the given name in the cache directory, or null if it can't be created.
     * @param context the active context
     * @param url the file name to return a temp file for
     * @return a temporary file for the name
     */
    public File getTempFile(Context context, String url) {
        File file = null;
        try {
            String fileName = Uri.parse(url).getLastPathSegment();
            // The file name is the whole given string, not just its last path segment.
            file = new File(context.getCacheDir(), url);
        }
        catch (Exception e)
        {}
        return file;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Bitmap bitmap=null;
        switch (requestCode) {
            case SHARE_VK:
                finishAuth(R.id.vkImageView);
                return;

            case SHARE_TWIT:
                finishAuth(R.id.twImageView);
                return;
        }
        if (resultCode != RESULT_OK)
            return;
        switch (requestCode) {
            case PICK_FROM_CAMERA:
                try {
                    // A failed load or decode of either source just returns, leaving the send
                    // button as it was.
                    bitmap = factory.alloc(MediaStore.Images.Media.getBitmap(getContentResolver(), imageCaptureUri));
                } catch (Exception e) {
                    return;
                }
                break;

            case PICK_FROM_FILE:
                try {
                    bitmap = factory.alloc(android.graphics.BitmapFactory.decodeStream(getContentResolver().openInputStream(data.getData())));
                } catch (Exception e) {
                    return;
                }
                break;
        }

        Bitmap b = bitmap;
        // Scales the photo so that its longer side is no larger than the longer screen side. For
        // example, on a 1080x1920 screen a 4000x3000 photo gives scale 1920/4000 = 0.48 and
        // becomes 1920x1440; a photo that already fits (scale >= 1) is passed on unchanged.
        final int maxSize = Math.max(getWindowManager().getDefaultDisplay().getWidth(),
                getWindowManager().getDefaultDisplay().getHeight());
        int outWidth = bitmap.getWidth();
        int outHeight = bitmap.getHeight();

        double scale = maxSize / (double) Math.max(outWidth, outHeight);
        if (scale < 1.0) {
            // The compound assignment truncates the double product back to int.
            outWidth *= scale;
            outHeight *= scale;
            b = Bitmap.createScaledBitmap(bitmap, outWidth, outHeight, false);
            bitmap.recycle();
            System.gc();
        }

        onPhotoSelected(b);

        // Recomputed after every photo, so the subclass decides when enough images are present to
        // send.
        sendButton.setEnabled(isEnabledSendButton());
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Returns a rotated copy registered with the factory and frees the source through the factory,
     * so the caller must use only the returned bitmap afterwards.
     */
    protected Bitmap rotateBitmap(Bitmap bitmap, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        Bitmap rotatedBitmap = factory.alloc(Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true));
        factory.free(bitmap);
        System.gc();
        return rotatedBitmap;
    }

    /**
     * JPEG at quality 100; getBitmapOutputStream produces the same bytes but returns the stream so
     * they can be written straight to a file.
     */
    protected byte[] getByteArray(Bitmap b) {
        ByteArrayOutputStream bao = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.JPEG, 100, bao);
        return bao.toByteArray();
    }

    protected ByteArrayOutputStream getBitmapOutputStream(Bitmap b) {
        ByteArrayOutputStream bao = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.JPEG, 100, bao);
        return bao;
    }

    /**
     * Consulted after each photo result to enable or disable the send button.
     */
    protected abstract boolean isEnabledSendButton();

    /**
     * Receives the photo already scaled down to the screen size.
     */
    protected abstract void onPhotoSelected(Bitmap bitmap);

    /**
     * Sent as the type query parameter of the upload, for example TYPE_GALLERY or
     * TYPE_BEFORE_AFTER.
     */
    protected abstract String getTypeGallery();

    /**
     * Every bitmap returned here is uploaded, in order, as its own content[] part.
     */
    protected abstract List<Bitmap> getImages();

    /**
     * Kept so the progress dialog's cancel button can cancel the current upload.
     */
    private PostImageTask task;

    protected class PostImageTask extends AsyncTask<Void, Void, String> {

        /**
         * Returns the server's response body, or null when anything in building or sending the
         * request throws.
         */
        @Override
        protected String doInBackground(Void... params) {
            HttpClient httpclient = new DefaultHttpClient();

            String token = TempData.getInstance().getToken();
            String language = TempData.getInstance().getLanguage();
            int id = TempData.getInstance().getMyProfile().getId();
            String typeGallery = getTypeGallery();

            // Profile id, token, language and gallery type go in the query string as-is; the
            // images and title go in the multipart body.
            HttpPost httppost = new HttpPost(new StringBuilder("https://photo-api.example/?api-method=")
                    .append("image_add&")
                    .append("token=").append(token)
                    .append("&lang=").append(language)
                    .append("&id=").append(id)
                    .append("&type=").append(typeGallery).toString());

            String responseText = null;
            try {
                // Cleared first so lastImageFiles holds only this upload's files; the Twitter path
                // attaches the last of them.
                lastImageFiles.clear();
                MultipartEntityBuilder builder = MultipartEntityBuilder.create();
                for (Bitmap image : getImages()) {
                    // The name joins the current time in milliseconds with the bitmap's hash code,
                    // for example 1700000000000_12345.jpeg, so files for different images in one
                    // run get distinct names.
                    File imageTemp = getTempFile(SendAndSharePhotoActivity.this,
                            new StringBuilder(Long.toString(System.currentTimeMillis()))
                                    .append("_").append(image.hashCode())
                                    .append(".jpeg").toString());
                    BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(imageTemp));
                    ByteArrayOutputStream byteArrayOutputStream = getBitmapOutputStream(image);
                    byteArrayOutputStream.writeTo(bos);
                    bos.flush();
                    bos.close();
                    lastImageFiles.add(imageTemp);
                    builder = builder.addPart("content[]", new FileBody(imageTemp));
                }

                // The title is URL-encoded as UTF-8 before it is added as a plain multipart text
                // field.
                String encodedText = URLEncoder.encode(headerEditText.getText().toString(), "UTF-8");
                HttpEntity entity = builder.addTextBody("title", encodedText).build();
                httppost.setEntity(entity);

                HttpResponse response = httpclient.execute(httppost);
                responseText = EntityUtils.toString(response.getEntity(), "UTF-8");

                Log.i("RESP", responseText);
            } catch (Exception e) {
                Log.i("Exception", e.getClass().getName());
            }
            return responseText;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (isCancelled())
                return;
            if (result == null) {
                DialogUtil.cancelProgressDialog();
            } else {
                List<String> links = JsonParser.parseAddPhoto(result);
                if (links.isEmpty()) {
                    DialogUtil.cancelProgressDialog();
                } else {
                    postToNetworks(states, headerEditText.getText().toString(), links.get(0));
                }
            }
        }
    }

    /**
     * Each selected network is posted to, and each path clears its own flag through finishAuth
     * when done. The final finishAuth(-1) adds an unused false entry, so with no network selected
     * it closes the dialog and finishes at once; with networks selected it returns while any flag
     * is still set.
     */
    protected void postToNetworks(Map<Integer, Boolean> states, final String message, final String siteUrl) {
        if (states.get(R.id.fbImageView))
            postFacebook(message, siteUrl);
        if (states.get(R.id.vkImageView))
            postVk(message, siteUrl);
        if (states.get(R.id.twImageView))
            postTwit(message, siteUrl);

        finishAuth(-1);
    }

    private void postVk(final String message, final String siteUrl) {
        // Without a stored VK token, VkAuthActivity gets the message and link; its result comes
        // back as SHARE_VK and clears the flag in onActivityResult.
        if (profiles.getToken(SocialNetworkProfiles.Network.VK) == null) {
            Bundle bundle = new Bundle();
            bundle.putString(VkAuthActivity.PARAM_POST_MESSAGE, message);
            bundle.putString(VkAuthActivity.PARAM_SITE_URL, siteUrl);
            Intent intent = new Intent(this, VkAuthActivity.class);
            intent.putExtras(bundle);
            startActivityForResult(intent, SHARE_VK);
        } else {
            // The wall post is a network call, so it runs on its own thread; the error toast is
            // posted back to the UI thread, and finally always clears the VK flag.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String token = profiles.getToken(SocialNetworkProfiles.Network.VK);
                    Api api = new Api(token, "VK_APP_ID");
                    long id = Long.parseLong(profiles.getId(SocialNetworkProfiles.Network.VK));
                    long postId = 0;
                    try {
                        List<String> attachs = new LinkedList<String>();
                        attachs.add(siteUrl);
                        postId = api.createWallPost(id, message, attachs, null, false, false, false, null, null, 0L, 0L, null, null);

                        String url = new StringBuilder("http://vk.com/wall").append(id).append("_").append(postId).toString();

                        Log.i("POST_VK", url);
                    } catch (Exception e) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(SendAndSharePhotoActivity.this, R.string.error_1, Toast.LENGTH_SHORT).show();
                            }
                        });
                    } finally {
                        finishAuth(R.id.vkImageView);
                    }
                }
            }).start();
        }
    }

    private void postTwit(final String message, final String siteUrl) {
        // A null Twitter instance means no usable credentials, so the auth activity is started
        // with the post data instead.
        final Twitter twitter = TwitAuthActivity.isAuthenticated(profiles);
        if (twitter == null) {
            authTwit(message, siteUrl);
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The tweet text is the message, a newline and the uploaded link, with the
                        // last upload file attached as media when there is one.
                        final StatusUpdate status = new StatusUpdate(new StringBuilder(message).append("\n").append(siteUrl).toString());
                        if (!lastImageFiles.isEmpty()) {
                            status.setMedia(lastImageFiles.getLast());
                        }
                        twitter4j.Status st = twitter.updateStatus(status);

                        String url = new StringBuilder("https://twitter.com/").append(st.getUser().getScreenName()).append("/status/").append(st.getId()).toString();

                        Log.i("POST_TWIT", url);
                    } catch (Exception e) {
                        // Any failure while posting, including an auth error, hands the same post
                        // to the auth activity; the flag is still cleared in finally.
                        authTwit(message, siteUrl);
                        if (e != null) {
                            Log.e("TWIT", "" + e.getMessage());
                        }
                    } finally {
                        finishAuth(R.id.twImageView);
                    }
                }
            }).start();
        }
    }

    /**
     * Passes the message, link and, if present, the last uploaded file's path, so the auth
     * activity has everything it needs to post.
     */
    private void authTwit(String message, String siteUrl) {
        Bundle bundle = new Bundle();
        bundle.putString(TwitAuthActivity.PARAM_POST_MESSAGE, message);
        bundle.putString(TwitAuthActivity.PARAM_SITE_URL, siteUrl);
        if (!lastImageFiles.isEmpty()) {
            bundle.putString(TwitAuthActivity.PARAM_IMAGE_PATH, lastImageFiles.getLast().getAbsolutePath());
        }
        Intent intent = new Intent(this, TwitAuthActivity.class);
        intent.putExtras(bundle);
        startActivityForResult(intent, SHARE_TWIT);
    }

    /**
     * Both the authorized path and the authorize callbacks clear the Facebook flag, so a failed
     * sign-in still lets the flow finish.
     */
    private void postFacebook(final String message, final String siteUrl) {
        final FacebookFacade facebook = new FacebookFacade(SendAndSharePhotoActivity.this, "FACEBOOK_APP_ID");
        if (!facebook.isAuthorized()) {
            facebook.authorize(new AuthListener() {
                @Override
                public void onAuthSucceed() {
                    facebook.publishMessage(message, siteUrl, null, null);
                    finishAuth(R.id.fbImageView);
                }

                @Override
                public void onAuthFail(String error) {
                    finishAuth(R.id.fbImageView);
                }
            });
        } else {
            facebook.publishMessage(message, siteUrl, null, null);
            finishAuth(R.id.fbImageView);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's up button behaves like the back button.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases every bitmap that was allocated through the factory.
        factory.freeAll();
        System.gc();
    }

    /**
     * Synchronized because the VK and Twitter threads and the UI thread can all call it. It clears
     * one network's flag and returns while any flag is still true; the call that clears the last
     * one closes the progress dialog, shows the success toast on the UI thread and finishes the
     * activity.
     */
    protected synchronized void finishAuth(int id) {
        states.put(id, false);
        for (Boolean state : states.values()) {
            if (state) {
                return;
            }
        }
        DialogUtil.cancelProgressDialog();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(SendAndSharePhotoActivity.this, R.string.add_photo_share_success, Toast.LENGTH_SHORT).show();
            }
        });
        finish();
    }
}
