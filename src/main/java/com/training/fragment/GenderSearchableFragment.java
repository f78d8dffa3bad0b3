/*
 * Adds a two-spinner filter panel to a searchable fragment: the first spinner picks a filter from
 * mFilters and the second picks one of that filter's gender sub-filters. Each spinner has a
 * placeholder at position 0, so position n maps to entry n - 1. A choice is stored as a filter
 * name in mUserName or mGenderName for subclasses to send with their requests. createFilters runs
 * once the activity exists, filling the list through the overridable fillFilterList and then
 * building the panel view once.
 */
package com.training.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.training.model.app.filter.SimpleFilter;
import com.training.programs.R;
import com.training.view.TwoColumnFilterView;

import java.util.ArrayList;
import java.util.List;

public class GenderSearchableFragment extends SearchableRootFragment {
	protected List<SimpleFilter> mFilters;
    protected TwoColumnFilterView mFilterView;
    protected static final String FILTER_USERS = "users";
    protected static final String FILTER_USERS_GENDER ="usersGender";
    
    /**
     * Name of the chosen filter, or null when the placeholder is selected.
     */
    protected String mUserName;
    /**
     * Name of the chosen gender sub-filter, or null when either spinner is on its placeholder.
     */
    protected String mGenderName;
    
    @Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		createFilters();
	}

	protected void createFilters() {
		fillFilterList();
		initFilters();
	}

	/**
	 * Default user filters; only all has sub-filters, so choosing near or following hides the
	 * gender spinner.
	 */
	protected void fillFilterList() {
		mFilters = new ArrayList<>(2);

		SimpleFilter male = createFilter("filtr_male", R.string.filter_users_all_gender_male);
		SimpleFilter female = createFilter("filtr_female", R.string.filter_users_all_gender_female);

		List<SimpleFilter> res = new ArrayList<>(2);
		res.add(female);
		res.add(male);

		SimpleFilter all = createFilter("filtr_all", R.string.filter_users_all);
		SimpleFilter near = createFilter("filtr_near", R.string.filter_users_near);
		SimpleFilter following = createFilter("filtr_following", R.string.filter_users_following);

		all.setSubFilters(res);
		mFilters.add(all);
		mFilters.add(near);
		mFilters.add(following);

	}

	protected SimpleFilter createFilter(String name, int descriptionId) {
		SimpleFilter filter = new SimpleFilter();
		// Reads resources, so it needs the fragment to be attached.
		filter.setDescription(getResources().getString(descriptionId));
		filter.setName(name);
		return filter;
	}
	
	protected void initFilters() {
		// The panel is built once and reused, so later calls keep its current selections.
		if (mFilterView != null)
			return;
		List<String> filterNames = new ArrayList<>(2);
		filterNames.add(FILTER_USERS);
		filterNames.add(FILTER_USERS_GENDER);
		mFilterView = (TwoColumnFilterView) View.inflate(getActivity(), R.layout.element_search_container, null);
		mFilterView.initFilter(filterNames);
		mFilterView.setOnFilterSelectedListener(new TwoColumnFilterView.OnFilterSelectedListener() {
			
			@Override
			public void onFilterSelect(String filterName, int position) {
				switch (filterName){
				case FILTER_USERS:
					onUsersSelected(position);
					break;
	            case FILTER_USERS_GENDER:
	            	onGenderSelected(position);
	            	break;
				}
			}
		});
		// The placeholder at index 0 shifts every filter down by one position.
		List<String> stringList = makeStringList(mFilters);
        stringList.add(0, getString(R.string.filter_users));
		ArrayAdapter<String> rubricAdapter = new ArrayAdapter<>(getActivity(),
                android.R.layout.simple_spinner_item, stringList);
		rubricAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mFilterView.getSpinner(FILTER_USERS).setAdapter(rubricAdapter);
		
		
	}
	
	protected void onUsersSelected(int position){
		if (position != 0) {
            // Example: with all, near and following, position 1 picks all and sets mUserName to
            // filtr_all.
            SimpleFilter rubricEntity = mFilters.get(position - 1);
            mUserName = rubricEntity.getName();
        } else
            mUserName = null;
        // Rebuilds the gender choices for the new filter and puts that spinner back on its
        // placeholder.
        updateGenderSpinner();
       
	}
	
	protected void onGenderSelected(int position) {
        int rubricItemPos = mFilterView.getSpinner(FILTER_USERS).getSelectedItemPosition();
        // Example: the filter at position 1 (all) with gender position 2 gives the second
        // sub-filter, male.
        if (rubricItemPos == 0 || position == 0)
            mGenderName = null;
        else {
            SimpleFilter parent = mFilters.get(rubricItemPos - 1);
            final List<SimpleFilter> subFilterEntities = parent.getSubFilters();
            mGenderName = subFilterEntities.get(position - 1).getName();
        }
    }
	
	private void updateGenderSpinner(){
		Spinner subRubricSpinner = mFilterView.getSpinner(FILTER_USERS_GENDER);
		int rubricItemPos = mFilterView.getSpinner(FILTER_USERS).getSelectedItemPosition();
		// Reset first so a gender chosen under another filter does not carry over.
		subRubricSpinner.setSelection(0);
        if (rubricItemPos == 0) {
            subRubricSpinner.setVisibility(View.INVISIBLE);
        } else {
            final List<SimpleFilter> subFilterEntities = mFilters.get(rubricItemPos - 1).getSubFilters();
            final List<String> subFilterDescriptions = makeStringList(subFilterEntities);
            // A filter without sub-filters, such as near, leaves the gender spinner hidden.
            if (subFilterDescriptions.isEmpty())
                subRubricSpinner.setVisibility(View.INVISIBLE);
            else {
            	subFilterDescriptions.add(0, getString(R.string.filter_users_all_gender));
                subRubricSpinner.setVisibility(View.VISIBLE);
                ArrayAdapter<String> subRubricAdapter = new ArrayAdapter<>(getActivity(),
                        android.R.layout.simple_spinner_item, subFilterDescriptions);
                subRubricAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                subRubricSpinner.setAdapter(subRubricAdapter);
            }
            }
	}
	
	private List<String> makeStringList(List<SimpleFilter> filterEntities) {
        final List<String> res = new ArrayList<>(filterEntities.size());
        for (SimpleFilter filterEntity: filterEntities)
            res.add(filterEntity.getDescription());
        return res;
    }
	
    @Override
    protected void showFilterPanel() {
        if (!isEmptyFilters()) {
            // Builds the panel when no filter view exists yet or when the container is empty.
            if ((mFilterView == null && mFilterContainer != null) || (mFilterContainer.getChildCount() == 0))
                createFilterPanel(mFilterContainer);
            mFilterContainer.setVisibility(View.VISIBLE);
        }
    }

	  @Override
	  public void createFilterPanel(RelativeLayout container) {
	        super.createFilterPanel(container);
	        if (getActivity() != null) {
	            // When there are no filters yet they are built now, but the panel is not added on
	            // this call.
	            if (isEmptyFilters()) {
	               createFilters();
	            } else if (mActive && mFilterView != null) {
	                final RelativeLayout.LayoutParams p = new  RelativeLayout.LayoutParams(
	                        RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
	             
	                mFilterView.setLayoutParams(p);
	                mFilterContainer.addView(mFilterView);
	                mFilterView.setOnClearFilterListener(new View.OnClickListener() {
	                    @Override
	                    public void onClick(View v) {
	                        // After half a second the panel closes with a back press, the search
	                        // query is cleared and the data reloads.
	                        mFilterView.postDelayed(new Runnable() {
	                            @Override
	                            public void run() {
	                                performBackPress();
	                                mSearchQuery = "";
	                                reloadData();
	                            }
	                        }, 500);
	                    }
	                });
	            }
	        }
	    }


	    @Override
	    protected boolean isEmptyFilters() {
	        return mFilters == null || mFilters.isEmpty();
	    }


}
