/*
 * Shows and replaces the app's modal dialogs, with one kind of dialog per static field. Each show
 * method cancels the earlier dialog of its kind, builds a new one with AlertDialog.Builder (or
 * ProgressDialog), stores it in the field and shows it. The matching cancel method closes whatever
 * that field holds. The fields are shared across the whole process, so showing a kind from any
 * Activity closes the earlier dialog of that kind, while dialogs of different kinds can stay open
 * together. Button presses and selections go back to the caller through the
 * DialogInterface.OnClickListener it passes in.
 */
package com.training.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;

import com.training.TrainingApplication;
import com.training.emotions.view.SmileTextView;
import com.training.programs.R;

import java.util.List;

public class DialogUtil {
    /**
     * The last dialog built for each kind. Each is null until its show method first runs and is
     * never reset to null, so it keeps referring to the last dialog shown.
     */
    static private AlertDialog infoDialog = null;
    static private ProgressDialog progressDialog = null;
    static private AlertDialog listDialog = null;
    static private AlertDialog purseDialog = null;
    static private AlertDialog callbackDialog = null;
    static private AlertDialog ratingDialog = null;
    static private AlertDialog questionDialog = null;
    static private AlertDialog smileContentDialog = null;

    /**
     * Offers a two-row single-choice list. The listener gets which = 0 for the first string added
     * below and 1 for the second, in that order. Cancel only closes the dialog.
     */
    static public void showPurseDialog(Activity parent, DialogInterface.OnClickListener selectListener) {
        cancelPurseDialog();
        AlertDialog.Builder builder = new AlertDialog.Builder(parent);

        builder.setTitle(R.string.purse_chooser_dialog_title);

        builder.setNegativeButton(android.R.string.cancel, null);

        final ArrayAdapter<String> arrayAdapter =
                new ArrayAdapter<>(parent, android.R.layout.select_dialog_singlechoice);
        String str = parent.getResources().getString(R.string.purse_chooser_dialog_google);
        arrayAdapter.add(str);

        str = parent.getResources().getString(R.string.purse_chooser_dialog_sms);
        arrayAdapter.add(str);
        // A tap on a row calls selectListener with that row's index.
        builder.setAdapter(arrayAdapter, selectListener);
        purseDialog = builder.create();
        purseDialog.show();
    }

    static public void cancelPurseDialog() {
        if (purseDialog != null) purseDialog.cancel();
    }

    /**
     * The back key cannot close this dialog, so the user's only way out is the Cancel button,
     * which runs onCancelAction; code closes it with cancelProgressDialog. A titleId of 0 or less
     * leaves it untitled, and messageId must name an existing string.
     */
    static public void showProgressDialog(Activity parent, int titleId, int messageId, DialogInterface.OnClickListener onCancelAction) {
        if (progressDialog != null)
            progressDialog.cancel();

        progressDialog = new ProgressDialog(parent);

        if (titleId > 0)
            progressDialog.setTitle(titleId);

        progressDialog.setMessage(parent.getResources().getString(messageId));
        // The Cancel label comes from the platform string, so it follows the system language.
        progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, parent.getResources().getString(android.R.string.cancel), onCancelAction);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    static public void cancelProgressDialog() {
        if (progressDialog != null)
            progressDialog.cancel();
    }

    /**
     * Builds a message dialog from the element_dialog_message layout. Title, message and image are
     * each optional, and a null one leaves that part of the layout as inflated. The image string
     * goes to TrainingApplication.loadImage for the ImageView, and the message is set through
     * SmileTextView.setSpannableText. Only OK closes the dialog, because it is not cancelable.
     */
    static public void showSmileContentDialog(Context context, String title, String message, String image) {
        cancelSmileContentDialog();
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View v = View.inflate(context, R.layout.element_dialog_message, null);

        if(image != null) {
            ImageView imageView = (ImageView) v.findViewById(R.id.imageView);
            TrainingApplication.loadImage(imageView, image, null);
        }

        if(message != null) {
            SmileTextView messageTextView = (SmileTextView) v.findViewById(R.id.messageTextView);
            messageTextView.setSpannableText(message);
        }

        builder.setView(v);
        builder.setPositiveButton(android.R.string.ok, null);
        builder.setCancelable(false);

        if(title != null) {
            builder.setTitle(title);
        }

        smileContentDialog = builder.create();
        smileContentDialog.show();
    }

    static public void cancelSmileContentDialog() {
        if (smileContentDialog != null)
            smileContentDialog.cancel();
    }

    /**
     * Shows a plain message with only an OK button. The back key does not close it, and it
     * replaces any info dialog still open.
     */
    static public void showInfoDialog(Context context, String message) {
        if (infoDialog != null)
            infoDialog.cancel();
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message);
        builder.setPositiveButton(android.R.string.ok, null);
        builder.setCancelable(false);
        infoDialog = builder.create();
        infoDialog.show();
    }

    /**
     * Resolves the string resource and delegates, so both overloads share the infoDialog field.
     */
    static public void showInfoDialog(Context context, int messageId) {
        showInfoDialog(context, context.getResources().getString(messageId));
    }

    static public void cancelInfoDialog() {
        if(infoDialog != null)
            infoDialog.cancel();
    }

    /**
     * Builds a single-choice list from list in its order, and onItemClickListener receives the
     * tapped position, for example 2 for the third string. A titleId of 0 means no title. Cancel
     * closes the dialog without calling the listener.
     */
    static public void showListDialog(Activity parent, int titleId, List<String> list, DialogInterface.OnClickListener onItemClickListener) {
        if(listDialog != null)
            listDialog.cancel();

        AlertDialog.Builder builder = new AlertDialog.Builder(parent);
        if (titleId != 0)
            builder.setTitle(titleId);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(parent, android.R.layout.select_dialog_singlechoice, list);
        builder.setAdapter(adapter, onItemClickListener);
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.setCancelable(false);

        listDialog = builder.create();
        listDialog.show();
    }

    /**
     * Asks for a callback phone number, prefilled from TelephonyManager.getLine1Number().
     */
    static public void showCallbackDialog(Activity parent, final DialogInterface.OnClickListener okClickListener) {
        if(callbackDialog != null)
            callbackDialog.cancel();

        AlertDialog.Builder builder = new AlertDialog.Builder(parent);
        builder.setTitle(R.string.shop_action_callback);

        TelephonyManager tMgr = (TelephonyManager)parent.getSystemService(Context.TELEPHONY_SERVICE);
        String phoneNumber = tMgr.getLine1Number();

        View callbackView = View.inflate(parent, R.layout.dialog_callback, null);
        EditText callbackEditText = (EditText)callbackView.findViewById(R.id.phoneEditText);
        callbackEditText.setText(phoneNumber);

        // When the device reports a non-empty number, the field is disabled so that number is used
        // as is. Otherwise the user types one.
        if(phoneNumber != null && !phoneNumber.isEmpty()) {
            callbackEditText.setEnabled(false);
        }

        builder.setView(callbackView);
        // OK passes dialog and the button id straight through to okClickListener.
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                okClickListener.onClick(dialog, which);
            }
        });
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.setCancelable(false);

        callbackDialog = builder.create();
        callbackDialog.show();
    }

    /**
     * Shows a rating picker that starts at rating stars.
     */
    static public void showRatingDialog(Activity parent, int titleId, int rating, final DialogInterface.OnClickListener okClickListener) {
        if(ratingDialog != null)
            ratingDialog.cancel();

        AlertDialog.Builder builder = new AlertDialog.Builder(parent);
        if(titleId != 0)
            builder.setTitle(titleId);

        View ratingView = View.inflate(parent, R.layout.dialog_rating, null);
        final RatingBar ratingBar = (RatingBar) ratingView.findViewById(R.id.ratingBar);
        // A step size of 1 keeps the bar on whole stars, so the int cast in the OK handler loses
        // nothing.
        ratingBar.setStepSize(1);
        ratingBar.setRating(rating);

        builder.setView(ratingView);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The chosen rating takes the place of the usual button id as the second argument:
                // a bar left at 4.0 calls onClick(dialog, 4).
                okClickListener.onClick(dialog, (int) ratingBar.getRating());
            }
        });
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.setCancelable(false);

        ratingDialog = builder.create();
        ratingDialog.show();
    }

    /**
     * Shows a yes/no dialog with caller-given button labels. A null or empty title leaves it
     * untitled. Only the positive button calls okClickListener; the negative one just closes the
     * dialog.
     */
    static public void showQuestionDialog(Activity parent, String title, String message, DialogInterface.OnClickListener okClickListener,
                                          String okButtonText, String cancelButtonText) {
        if(questionDialog != null)
            questionDialog.cancel();

        AlertDialog.Builder builder = new AlertDialog.Builder(parent);
        builder.setMessage(message);

        if(title != null && ! title.isEmpty())
            builder.setTitle(title);

        builder.setMessage(message);
        builder.setPositiveButton(okButtonText, okClickListener);
        builder.setNegativeButton(cancelButtonText, null);
        builder.setCancelable(false);

        questionDialog = builder.create();
        questionDialog.show();
    }

    static public void showQuestionDialog(Activity parent, String title, String message, DialogInterface.OnClickListener okClickListener) {
        // Uses the platform OK and Cancel labels.
        showQuestionDialog(parent, title, message, okClickListener, parent.getString(android.R.string.ok), parent.getString(android.R.string.cancel));
    }

    static public void showQuestionDialog(Activity parent, int titleResId, int messageResId, DialogInterface.OnClickListener okClickListener) {
        // Resolves both strings first, so titleResId must be a real string resource. If that
        // string is empty, the dialog still gets no title through the check in the main overload.
        showQuestionDialog(parent, parent.getString(titleResId), parent.getString(messageResId), okClickListener);
    }

    static public void cancelQuestionDialog() {
        if(questionDialog != null)
            questionDialog.cancel();
    }
}
