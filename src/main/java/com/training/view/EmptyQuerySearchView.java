/*
 * Makes the search field submit on any editor action, including when the query is empty, by
 * putting its own editor-action listener on the text field. The setter overrides keep copies of
 * the query listener and searchable info. onSubmitQuery reads those copies to choose between
 * handing the text to the listener and starting the search itself through reflection on
 * SearchView's private launchQuerySearch and setImeVisibility.
 */
package com.training.view;

import android.app.SearchableInfo;
import android.content.Context;
import android.support.v7.widget.SearchView;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.TextView;

import com.training.programs.R;

import java.lang.reflect.Method;

public class EmptyQuerySearchView extends SearchView {

    private SearchableInfo mSearchable;
    private SearchView.OnQueryTextListener mOnQueryChangeListener;
    private SearchView.SearchAutoComplete mQueryTextView;

    public EmptyQuerySearchView(Context context) {
        this(context, null);
    }

    public EmptyQuerySearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Needs the inflated SearchView layout to contain search_src_text, because the cast and
        // the listener setup depend on finding it.
        mQueryTextView = (SearchAutoComplete) findViewById(R.id.search_src_text);
        mQueryTextView.setOnEditorActionListener(mOnEditorActionListener);
    }

    @Override
    public void setOnQueryTextListener(OnQueryTextListener listener) {
        super.setOnQueryTextListener(listener);
        mOnQueryChangeListener = listener;
    }

    @Override
    public void setSearchableInfo(SearchableInfo searchable) {
        super.setSearchableInfo(searchable);
        mSearchable = searchable;
    }

    private void onSubmitQuery() {
        CharSequence query = mQueryTextView.getText();
        // A listener that returns true consumes the submit; with no listener, or one that returns
        // false, the view launches the search itself.
        if (mOnQueryChangeListener == null || !mOnQueryChangeListener.onQueryTextSubmit(query.toString())) {
            if (mSearchable != null) {
                // Any reflection failure is swallowed by the catch below, so no search starts in
                // that case, but the suggestions are still dismissed.
                try {
                    Method launchQuerySearchMthod = SearchView.class.getDeclaredMethod("launchQuerySearch", int.class,
                            String.class, String.class);
                    Method setImeVisibilityMethod = SearchView.class.getDeclaredMethod("setImeVisibility", boolean.class);
                    launchQuerySearchMthod.setAccessible(true);
                    setImeVisibilityMethod.setAccessible(true);
                    launchQuerySearchMthod.invoke(this, KeyEvent.KEYCODE_UNKNOWN, null, query.toString());
                    setImeVisibilityMethod.invoke(this, false);
                } catch (Exception e) {
                    //nothing to do
                }
            }
            dismissSuggestions();
        }
    }

    private void dismissSuggestions() {
        mQueryTextView.dismissDropDown();
    }

    private final TextView.OnEditorActionListener mOnEditorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            onSubmitQuery();
            // Returning true marks every editor action as handled, whatever actionId or event it
            // carries.
            return true;
        }
    };
}
