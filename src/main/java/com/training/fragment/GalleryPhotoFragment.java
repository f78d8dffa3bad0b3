/*
 * Single pager page that shows one photo's image, title and formatted date. The model is stored in
 * the fragment arguments by setModel, and onCreateView reads it back from there. getModel returns
 * the model last set or read, for the gallery's counters.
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

public class GalleryPhotoFragment extends Fragment {

	private MyCustomImageView photoImage;
	private TextView  date;
	private Photos model;
	private TextView titleImage;



	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View result = inflater.inflate(R.layout.fragment_gallery_item_list,
				container, false);
		// Reads the model from the arguments, not from the field, so a page the system rebuilt
		// without setModel still has it. The arguments must already hold "model", or the title
		// line fails on null.
		model = (Photos) getArguments().getSerializable("model");
		date = (TextView) result.findViewById(R.id.photo_date);
		photoImage = (MyCustomImageView) result
				.findViewById(R.id.photo_photo);
		titleImage = (TextView) result.findViewById(R.id.photoTitleImage);	
		titleImage.setText(model.getTitle());
		// When the date string does not match JsonParser.sdf, the exception is swallowed and the
		// date view keeps the layout's text.
		try {
			date.setText(Utility.generateTime(
					JsonParser.sdf.parse(model.getDate()).getTime(),
					Utility.photoFormatter, 0L, getActivity()));
		} catch (ParseException e) {
		}
		photoImage.setSize(true);
		TrainingApplication.loadImage(photoImage, model.getPhoto(), null);
		return result;
	}
	
	/**
	 * The model is kept in the fragment arguments as well, so the page the system recreates has it.
	 */
	public void setModel(Photos model) {
		this.model = model;
		Bundle arguments = new Bundle();
		arguments.putSerializable("model", model);
		setArguments(arguments);
	}
	
	public Photos getModel() {
		return model;
	}


}
