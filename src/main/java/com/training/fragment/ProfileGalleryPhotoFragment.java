/*
 * Shows one gallery photo with its title and formatted date. setModel keeps the Photos model in
 * the fragment arguments as well as in the field. onCreateView reads it back from the arguments,
 * so a page the system recreates still has its photo.
 */
package com.training.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.training.TrainingApplication;
import com.training.custom.view.MyCustomImageView;
import com.training.programs.R;
import com.training.tracker.data.Photos;
import com.training.utils.JsonParser;
import com.training.utils.Utility;

import java.text.ParseException;

public class ProfileGalleryPhotoFragment extends Fragment {
    private TextView date;

    private MyCustomImageView photoImage;

    private TextView titleImage;

    /**
     * Set by setModel, then replaced with the copy from the arguments in onCreateView.
     */
    private Photos model;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile_gallery_item_list, container, false);
        date = (TextView) view.findViewById(R.id.photo_date);
        photoImage = (MyCustomImageView)view.findViewById(R.id.photo_photo);
        titleImage = (TextView) view.findViewById(R.id.photoTitleImage);
        // Read from the arguments rather than the field, so a recreated page still finds its
        // photo; getArguments needs setModel to have run first.
        model = (Photos) getArguments().getSerializable("model");

        titleImage.setText(model.getTitle());

        try {
            // The date string is parsed with JsonParser.sdf, and the resulting milliseconds are
            // formatted by Utility.generateTime with photoFormatter.
            date.setText(Utility.generateTime(JsonParser.sdf.parse(model.getDate()).getTime(), Utility.photoFormatter, 0, getActivity()));
        } catch (ParseException e) {
            // an unparseable date leaves the date field empty
        }
        photoImage.setSize(true);
        TrainingApplication.loadImage(photoImage, model.getPhoto(), null);
        return view;
    }

    public void setModel(Photos model){
        // The field lets getModel answer before any view is created.
        this.model = model;
        // Kept in the arguments too, so the page the system recreates has it.
        Bundle arguments = new Bundle();
        arguments.putSerializable("model", model);
        setArguments(arguments);
    }

    public Photos getModel() {
        return model;
    }
}
