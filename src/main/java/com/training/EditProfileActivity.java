/*
 * Shows an edit form for the user's own profile, filled from the copy cached in the TempData
 * singleton, and sends the edited values to the server. Lookup lists for country, status and sport
 * are fetched in the background only when the cache lacks them, and each list is then shown in a
 * pick dialog. The avatar comes from the camera or gallery, goes through a square crop and can be
 * rotated; mImageCaptureUri, mImageCropUri and avatarChanged carry that flow from one activity
 * result to the next. Saving builds a request string, posts it with an optional avatar file on
 * SaveProfileTask, and then refetches the profile into TempData.
 */
package com.training;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.google.analytics.tracking.android.EasyTracker;
import com.soundcloud.android.crop.Crop;
import com.training.programs.R;
import com.training.tracker.data.MyLists;
import com.training.tracker.data.Profile;
import com.training.utils.AbstractAsyncRequestGet;
import com.training.utils.CodeRequestManager;
import com.training.utils.JsonParser;
import com.training.utils.TempData;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class EditProfileActivity extends ActionBarActivity {
    
    /**
     * Simple class name, used as the Crashlytics log tag in SaveProfileTask.
     */
    private String TAG = getClass().getSimpleName();


    /**
     * Cached profile from TempData; the save button writes the form values into it. When it is
     * null, the form stays empty and the pick, avatar and save actions do nothing.
     */
    private Profile mProfile;
    private ImageView mEditAvatarView;
    private EditText mEditNameView;
    private EditText mEditAboutView;
    private EditText mEditCityView;
    private TextView mEditCountryView;
    private TextView mStatusView;
    private TextView mSportView;
    private ImageView mEditCityClearView;

    private Calendar cal;
    private TextView mEditDateView;
    private TextView mEditSexView;
    private ImageView mEditClearNameView;
    private ImageView mEditClearAboutView;

    // for upload new avatar
    private Uri mImageCaptureUri;
    /**
     * Set only after a rotation or a finished crop; SaveProfileTask attaches the image only when
     * this is true, so an avatar that was merely loaded is not uploaded again.
     */
    private boolean avatarChanged = false;

    private int code = -1;

    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult; crop results
     * come back under Crop.REQUEST_CROP instead.
     */
    private final static int PICK_FROM_CAMERA = 1;
    private final static int CROP_FROM_CAMERA = 2;
    private final static int PICK_FROM_FILE = 3;
    /**
     * Destination file for the cropper. It is set by doCrop and read when the crop result arrives.
     */
    private Uri mImageCropUri;

    /**
     * Holds two entries, where position 0 means female and position 1 means male; sexListener maps
     * those same positions to Gender values, so the order must stay in step.
     */
    private ArrayList<MyLists> sexList;

    @SuppressWarnings("unused")
    private String ddmmyyyy = "DDMMYYYY";
    
    /**
     * locale keeps the default locale saved just before the date picker opens, so onDateSet can
     * restore it; config is the resource configuration, and its locale drives the calendars and
     * the choice of date format.
     */
    private Locale locale;
    private Configuration config;

    /**
     * Shows each MyLists entry by its getName in a simple_list_item_1 row; createDialog uses it
     * for every pick dialog.
     */
    private class MyAdapter extends ArrayAdapter<MyLists> {
        private LayoutInflater inflater;

        public MyAdapter(Context context, ArrayList<MyLists> list) {
            super(context, android.R.layout.simple_list_item_1, list);

            inflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View view, ViewGroup viewgroup) {
            View v = view;

            // Inflates a row only when there is no recycled view to reuse.
            if (v == null)
                v = inflater.inflate(android.R.layout.simple_list_item_1, null);

            MyLists item = getItem(position);

            TextView text = (TextView) v.findViewById(android.R.id.text1);
            text.setText(item.getName());

            return v;
        }
    }

    private class AsynckRequestGet extends AbstractAsyncRequestGet {
        @Override
        protected void onPostExecute(String responseString) {
            super.onPostExecute(responseString);
            if (responseString != null) {
                if (typeOperation == TYPE_GET_OPERATION.I) {
                    // Only the TempData copy is replaced; the activity's mProfile field is left
                    // as it is.
                    Profile profile = JsonParser.parseProfileResponse(responseString);
                    if (profile != null) {
                        // save data about my profile
                        TempData.getInstance().setMyProfile(profile);
                    }
                } else {
                    // Any list type other than the three handled below reaches the default branch,
                    // and its parsed list is dropped.
                    ArrayList<MyLists> temp = JsonParser.parseJsonMyList(responseString);
                    if (temp != null) {
                        switch (typeOperation) {
                        case LIST_COUNTRY:
                            TempData.getInstance().setListCountry(temp);
                            break;
                        case LIST_STATUS:
                            TempData.getInstance().setListStatus(temp);
                            break;
                        case LIST_SPORT:
                            TempData.getInstance().setListSport(temp);
                            break;
                        default:
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * params[0] is the request string from codeEditProfile and params[1] is the avatar Bitmap or
     * null. The task returns the response body, or null if any step throws.
     */
    protected class SaveProfileTask extends AsyncTask<Object, Void, String> {
        @Override
        protected String doInBackground(Object... params) {
            String requestStr = (String) params[0];
            Bitmap avatar = (Bitmap) params[1];
            String resultString = null;

            // The logged flag records whether a bitmap was passed, not whether it will be
            // uploaded.
            Crashlytics.log(Log.INFO, TAG, "Process update profile\n" + (avatar != null));


            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost(requestStr);     
            try {
                MultipartEntityBuilder builder = MultipartEntityBuilder.create();
                // construct multipart based on required data 
                if (avatar != null && avatarChanged) {                   
                    Log.i("PROCESS", "PROCESS BITMAP 1");
                    // The bitmap is written as a quality-100 JPEG to a fixed file in the app's
                    // external files directory, which each save overwrites, and that file is
                    // attached as the "avatar" part.
                    File imageTemp = new File(getExternalFilesDir(null), "avatar.jpeg");
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    avatar.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                    BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(imageTemp));
                    baos.writeTo(bos);
                    bos.flush();
                    bos.close();
                    baos.close();
                    builder = builder.addPart("avatar", new FileBody(imageTemp));
                    Log.i("PROCESS", "PROCESS BITMAP 2");
                }
                
                // With no avatar the multipart body has no parts; the form values go to the server
                // only inside requestStr, which is used as the POST target.
                HttpEntity entity = builder.build();
                httppost.setEntity(entity);
                HttpResponse response = httpclient.execute(httppost);
                // Any response body counts as success here; its content is not checked.
                resultString = EntityUtils.toString(response.getEntity(), "UTF-8");
                Log.i("RESP", "PROCESS " + resultString);
            } catch (Exception e) {
                Crashlytics.logException(e);
                Log.i("Exception", e.getClass().getName());
            }

            return resultString;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // A non-null result triggers a fetch of the user's own profile as type I, so TempData
            // is replaced with the server's version.
            if (result != null) {
                new AsynckRequestGet().execute(EditProfileActivity.this, AbstractAsyncRequestGet.TYPE_GET_OPERATION.I, CodeRequestManager.codeMyProfile(TempData.getInstance().getToken()));
            } else {
                // The screen has closed already: the failed save is told with a toast.
                Toast.makeText(EditProfileActivity.this, R.string.error_1, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_profile);
        
        // Captured once; its locale is reused for the calendars, the date display format and the
        // date picker dialog.
        config = getResources().getConfiguration();
        
        ActionBar bar = getSupportActionBar();
        bar.setDisplayShowHomeEnabled(false);
        bar.setDisplayShowTitleEnabled(false);
        bar.setDisplayHomeAsUpEnabled(false);

        // A custom action-bar view with save and discard buttons replaces the title and home
        // controls switched off above.
        final View actionBarView = getLayoutInflater().inflate(R.layout.fragment_action_bar_save_discard_buttons, null);

        bar.setDisplayShowCustomEnabled(true);
        bar.setCustomView(actionBarView, new ActionBar.LayoutParams(
                ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT
            ));

        actionBarView.findViewById(R.id.cancelButton).setOnClickListener(new View.OnClickListener() {            
            @Override
            public void onClick(View v) {
               // Discard only leaves the screen; mProfile is not touched, so the cached profile
               // keeps its earlier values.
               onBackPressed();
            }
        });

        actionBarView.findViewById(R.id.saveButton).setOnClickListener(new View.OnClickListener() {            
            @Override
            public void onClick(View v) {
                // With no cached profile there is nothing to update, and the click does nothing.
                if (mProfile != null) {
                    String name = mEditNameView.getText().toString().trim();

                    String about = mEditAboutView.getText().toString().trim();

                    String date = "";
                    try {
                        // The displayed date is parsed with parseEditDate and reformatted with sdf
                        // for the request. If the text does not parse, for example when the field
                        // is empty, date stays empty.
                        date = JsonParser.sdf.format(JsonParser.parseEditDate.parse(mEditDateView.getText().toString().trim()));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    String sex = null;

                    // The gender tag is set in onCreate and by sexListener. A null tag or
                    // UNDEFINED sends sex as null; otherwise the enum name is lower-cased, so
                    // FEMALE becomes "female".
                    Profile.Gender gender = (Profile.Gender) mEditSexView.getTag();

                    if (gender != null) {
                        if (gender != Profile.Gender.UNDEFINED) {
                            sex = gender.name().toLowerCase();
                        }
                    }

                    String country = mEditCountryView.getText().toString().trim();
                    
                    String city = mEditCityView.getText().toString().trim();

                    String status = mStatusView.getText().toString().trim();

                    String sport = mSportView.getText().toString().trim();

                    BitmapDrawable drawable = (BitmapDrawable) mEditAvatarView.getDrawable();
                    // The profile is updated and sent with or without an avatar image; the cast
                    // assumes a BitmapDrawable, and only an avatar the user changed is uploaded.
                    mProfile.setAbout(about);
                    mProfile.setCity(city);
                    mProfile.setGender(gender);
                    mProfile.setCountry(country);
                    mProfile.setCity(city);
                    mProfile.setStatus(status);
                    mProfile.setSport(sport);
                    try {
                        // Parses the sdf text back into a Date; when date is empty the parse
                        // throws, and the profile keeps its earlier date.
                        mProfile.setDate(JsonParser.sdf.parse(date));
                    } catch (ParseException e) {
                    }

                    // The request string carries the token and every trimmed form value;
                    // SaveProfileTask uses it unchanged as the POST address.
                    String requestStr = CodeRequestManager.codeEditProfile(TempData.getInstance().getToken(), name, about, date, sex, country, city, status, sport);
                    // A null drawable gives a null bitmap, which SaveProfileTask treats as having
                    // no avatar.
                    Bitmap avatar = drawable == null ? null : drawable.getBitmap();

                    SaveProfileTask saveProfile = new SaveProfileTask();
                    saveProfile.execute(requestStr, avatar);

                    // The screen closes at once while SaveProfileTask keeps running; its
                    // result refreshes TempData, or shows a toast when the save failed.
                    onBackPressed();
                }
            }
        });

        // Initial calendar in the configuration's locale; dateCallback replaces it on each pick.
        cal = Calendar.getInstance(config.locale);

        mEditNameView = (EditText) findViewById(R.id.editName);
        mEditClearNameView = (ImageView) findViewById(R.id.editNameClear);

        mEditAvatarView = (ImageView) findViewById(R.id.editAvatar);

        mEditAboutView = (EditText) findViewById(R.id.editAbout);

        mEditClearAboutView = (ImageView) findViewById(R.id.editAboutClear);

        mEditDateView = (TextView) findViewById(R.id.editDate);
        mEditDateView.setOnClickListener(new View.OnClickListener() {            
            @Override
            public void onClick(View v) {
                // The picker always opens on the current date, not on the date already shown in
                // the field.
                Calendar d = Calendar.getInstance(config.locale);
                // The current default locale is saved, then switched to the configuration's locale
                // while the dialog is built, so the picker shows in that locale; onDateSet
                // switches it back.
                locale = Locale.getDefault();
                Locale.setDefault(config.locale);
                DatePickerDialog dpd = new DatePickerDialog(EditProfileActivity.this, dateCallback, d.get(Calendar.YEAR), d.get(Calendar.MONTH), d.get(Calendar.DAY_OF_MONTH));
                dpd.show();
            }
        });
        findViewById(R.id.rotationImageButton).setOnClickListener(new View.OnClickListener() {            
            @Override
            public void onClick(View v) {
                rotateAvatar();
            }
        });

        mEditSexView = (TextView) findViewById(R.id.editSex);

        mEditCountryView = (TextView) findViewById(R.id.editCountry);

        mEditCityView = (EditText) findViewById(R.id.editCity);
        mEditCityClearView = (ImageView) findViewById(R.id.editCityClear);

        mStatusView = (TextView) findViewById(R.id.editStatus);

        mSportView = (TextView) findViewById(R.id.editSport);

        // Each clear icon is visible only while its field has focus, and tapping the icon empties
        // that field.
        mEditNameView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) mEditClearNameView.setVisibility(View.VISIBLE);
                else mEditClearNameView.setVisibility(View.INVISIBLE);
            }
        });

        mEditClearNameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEditNameView.setText("");
            }
        });

        mEditAboutView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) mEditClearAboutView.setVisibility(View.VISIBLE);
                else mEditClearAboutView.setVisibility(View.INVISIBLE);
            }
        });

        mEditClearAboutView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEditAboutView.setText("");
            }
        });
        
        mEditCityView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) mEditCityClearView.setVisibility(View.VISIBLE);
                else mEditCityClearView.setVisibility(View.INVISIBLE);
            }
        });
        
        mEditCityClearView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEditCityView.setText("");
            }
        });


        // The form is filled from the cached profile; when it is null, only the date and rotate
        // listeners set above are active.
        mProfile = TempData.getInstance().getMyProfile();

        if (mProfile != null) {
            mEditNameView.setText(mProfile.getName());
            mEditAboutView.setText(mProfile.getAbout());

            TrainingApplication.loadImage(mEditAvatarView, mProfile.getPhoto(), null);

            if (mProfile.getDate() != null) {
                // English uses parseEditDateEn for display; every other locale uses parseEditDate.
                if (config.locale.equals(Locale.ENGLISH))
                    mEditDateView.setText(JsonParser.parseEditDateEn.format(mProfile.getDate()));
                else
                    mEditDateView.setText(JsonParser.parseEditDate.format(mProfile.getDate()));
            }

            switch (mProfile.getGender()) {
            case MALE:
                mEditSexView.setText(R.string.edit_profile_male);
                break;
            case FEMALE:
                mEditSexView.setText(R.string.edit_profile_female);
                break;
            case UNDEFINED:
                mEditSexView.setText("");
                break;
            default:
                break;
            }
            // The tag, not the displayed text, is what the save button reads back as the gender.
            mEditSexView.setTag(mProfile.getGender());

            mEditCountryView.setText(mProfile.getCountry());
            mEditCityView.setText(mProfile.getCity());
            mStatusView.setText(mProfile.getStatus());
            mSportView.setText(mProfile.getSport());

            // Each list is requested only when it is missing or empty. Results reach TempData
            // asynchronously, so a tap before a list arrives finds it null and shows nothing.
            if (TempData.getInstance().getListCountry() == null || TempData.getInstance().getListCountry().size() == 0)
                new AsynckRequestGet().execute(this, AbstractAsyncRequestGet.TYPE_GET_OPERATION.LIST_COUNTRY, CodeRequestManager.codeCountryList());

            if (TempData.getInstance().getListStatus() == null || TempData.getInstance().getListStatus().size() == 0)
                new AsynckRequestGet().execute(this, AbstractAsyncRequestGet.TYPE_GET_OPERATION.LIST_STATUS, CodeRequestManager.codeStatusList());

            if (TempData.getInstance().getListSport() == null || TempData.getInstance().getListSport().size() == 0)
                new AsynckRequestGet().execute(this, AbstractAsyncRequestGet.TYPE_GET_OPERATION.LIST_SPORT, CodeRequestManager.codeSportList());


            mEditCountryView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The null check guards only the list not having arrived yet; the dialog shows
                    // whatever list is cached at the time of the tap.
                    if (TempData.getInstance().getListCountry() != null)
                        createDialog(EditProfileActivity.this, TempData.getInstance().getListCountry(), countryListener);
                }
            });

            mStatusView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (TempData.getInstance().getListStatus() != null)
                        createDialog(EditProfileActivity.this, TempData.getInstance().getListStatus(), statusListener);
                }
            });

            mSportView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (TempData.getInstance().getListSport() != null)
                        createDialog(EditProfileActivity.this, TempData.getInstance().getListSport(), sportListener);
                }
            });


            sexList = new ArrayList<MyLists>();

            sexList.add(new MyLists(0, getResources().getString(R.string.edit_profile_female)));
            sexList.add(new MyLists(1, getResources().getString(R.string.edit_profile_male)));

            mEditSexView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    createDialog(EditProfileActivity.this, sexList, sexListener);
                }
            });

            // The image-source dialog is built once here and shown again on each avatar tap.
            final String [] items = new String [] {"Take from camera", "Select from gallery"};       
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.select_dialog_item, items);
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);

            builder.setTitle("Select Image");
            builder.setAdapter( adapter, new DialogInterface.OnClickListener() {
                public void onClick( DialogInterface dialog, int item ) { //pick from camera
                    // Item 0 opens the camera with its output directed to a timestamped file in
                    // the external storage root, such as tmp_avatar_<millis>.jpg. That URI is kept
                    // in mImageCaptureUri, so doCrop can read the photo once the result returns.
                    if (item == 0) {
                        Intent intent = new Intent ("android.media.action.IMAGE_CAPTURE");

                        mImageCaptureUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "tmp_avatar_" + String.valueOf(System.currentTimeMillis()) + ".jpg"));
                        intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT,mImageCaptureUri);

                        try {
                            intent.putExtra("return-data", true);
                            code = PICK_FROM_CAMERA;
                            startActivityForResult(intent, PICK_FROM_CAMERA);
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                    } else { //pick from file
                        // Any other item opens a chooser for image content; the chosen image's URI
                        // comes back in the result intent and is handled under PICK_FROM_FILE.
                        Intent intent = new Intent ();                

                        intent.setType ("image/*");
                        intent.setAction (Intent.ACTION_GET_CONTENT);

                        code = PICK_FROM_FILE;
                        startActivityForResult (Intent.createChooser(intent, "Complete action using"), PICK_FROM_FILE);
                    }
                }
            } );

            final AlertDialog dialog = builder.create();
            mEditAvatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.show();
                }
            });
        }
    }

    /**
     * monthOfYear is zero-based, like Calendar.MONTH, so it is passed through unchanged; picking
     * March gives 2. The time fields keep the current time of day. The field is then redisplayed
     * with parseEditDate, and the default locale saved on click is restored.
     */
    private DatePickerDialog.OnDateSetListener dateCallback = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            System.out.println(year + ":" + monthOfYear + ":" + dayOfMonth);
            
            cal = Calendar.getInstance(config.locale);
            cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            cal.set(Calendar.MONTH, monthOfYear);
            cal.set(Calendar.YEAR, year);
            mEditDateView.setText(JsonParser.parseEditDate.format(cal.getTime()));
            Locale.setDefault(locale);
        }
    };

    /**
     * Position i indexes the same TempData list that MyAdapter showed in the dialog, so the tapped
     * row's name is copied into the field.
     */
    private DialogInterface.OnClickListener countryListener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int i) {
            if (mEditCountryView != null)
                mEditCountryView.setText(TempData.getInstance().getListCountry().get(i).getName());
        }
    };

    private DialogInterface.OnClickListener statusListener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int i) {
            if (mStatusView != null)
                mStatusView.setText(TempData.getInstance().getListStatus().get(i).getName());
        }
    };

    private DialogInterface.OnClickListener sportListener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int i) {
            if (mSportView != null)
                mSportView.setText(TempData.getInstance().getListSport().get(i).getName());
        }
    };

    /**
     * Positions 0 and 1 become FEMALE and MALE in the tag, and the label comes from the same
     * sexList entry.
     */
    private DialogInterface.OnClickListener sexListener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int i) {
            if (sexList != null) {
                switch (i) {
                case 0:
                    mEditSexView.setTag(Profile.Gender.FEMALE);
                    break;
                case 1:
                    mEditSexView.setTag(Profile.Gender.MALE);
                    break;
                default:
                    break;
                }
                mEditSexView.setText(sexList.get(i).getName());
            }
        }
    };


    private void save() {
    }

    /**
     * Each tap rotates the shown bitmap 90 degrees, so four taps restore the original orientation.
     * It marks the avatar as changed so the rotated image is uploaded; the cast assumes the view
     * holds a BitmapDrawable.
     */
    private void rotateAvatar() {
        BitmapDrawable drawable = (BitmapDrawable) mEditAvatarView.getDrawable();
        if (drawable != null) {
            Bitmap avatar = drawable.getBitmap();
            avatar = rotateBitmap(avatar, 90);
            mEditAvatarView.setImageBitmap(avatar);
            avatarChanged = true;
        }
    }

    /**
     * Builds a rotated copy with the filtering flag on; for 90 degrees the width and height swap,
     * so 200x100 becomes 100x200. Garbage collection is requested before and after the copy is
     * allocated.
     */
    protected Bitmap rotateBitmap(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        System.gc();
        Bitmap result = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
        System.gc();
        return result;
    }


    /**
     * Shows the list as a plain item dialog; tapping a row dismisses the dialog and calls the
     * listener with that row's position.
     */
    private void createDialog(Activity activity, ArrayList<MyLists> list, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        builder.setAdapter(new MyAdapter(activity, list), listener);

        AlertDialog dialog = builder.create();

        dialog.show();
    }

    // for processing image
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled or failed result from the camera, gallery or cropper is ignored, and the
        // avatar stays as it was.
        if (resultCode != RESULT_OK) {
            return;
        }

        switch (requestCode) {

        // The camera wrote to mImageCaptureUri, set before launch, so cropping can start from that
        // file.
        case PICK_FROM_CAMERA:
            doCrop();
            break;

        case PICK_FROM_FILE:
            // For the gallery, the source URI is taken from the returned intent before cropping.
            mImageCaptureUri = data.getData();
            doCrop();
            break;

        // The cropped file becomes the shown avatar and is marked as changed; the file is
        // scheduled for deletion only at VM exit.
        case Crop.REQUEST_CROP:
            if (mImageCropUri != null) {
                avatarChanged = true;
                mEditAvatarView.setImageURI(mImageCropUri);
                File file = new File(mImageCropUri.getPath());
                file.deleteOnExit();
            }
            break;

        default:
            break;
        }
    }

    private void doCrop() {
        // Each crop writes to a new timestamped file in the external storage root, ending in
        // _crop.jpg.
        mImageCropUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "tmp_avatar_" + String.valueOf(System.currentTimeMillis()) + "_crop.jpg"));
        // Starts the library's square crop of mImageCaptureUri, and its result arrives in
        // onActivityResult as Crop.REQUEST_CROP.
        new Crop(mImageCaptureUri).output(mImageCropUri).asSquare().start(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Analytics tracking starts here and stops in onStop, following the activity's visible
        // lifetime.
        EasyTracker.getInstance(this).activityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EasyTracker.getInstance(this).activityStop(this);
    }

}
