/*
 * Support SearchView that keeps its query text across collapse and expand of the action view, and
 * reaches its private text field by reflection to recolour text and hint or to hand the field out.
 */
package com.meldemex.view;

import android.content.Context;
import android.support.v7.widget.SearchView;
import android.util.AttributeSet;

import java.lang.reflect.Field;

public class KeepQuerySearchView extends SearchView {

	String savedQuery = "";


	public KeepQuerySearchView(Context context) {
		super(context);
	}

	public KeepQuerySearchView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public KeepQuerySearchView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public void setSearchTextColors(int textColor, int hintColor) {
		try {
			// Reads SearchView's private mSearchSrcTextView field; if it is missing or
			// inaccessible, the stack trace is printed and the colours stay unchanged.
			Field searchSrcTextField = SearchView.class.getDeclaredField("mSearchSrcTextView");
			searchSrcTextField.setAccessible(true);


			KeepQuerySearchView.SearchAutoComplete searchText = (KeepQuerySearchView.SearchAutoComplete) searchSrcTextField.get(this);

			searchText.setTextColor(textColor);
			searchText.setHintTextColor(hintColor);

		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}

	public KeepQuerySearchView.SearchAutoComplete getSearchAutoCompleteView() {

		try {
			Field searchSrcTextField = SearchView.class.getDeclaredField("mSearchSrcTextView");
			searchSrcTextField.setAccessible(true);
			return (KeepQuerySearchView.SearchAutoComplete) searchSrcTextField.get(this);

		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}

		// Reached only after a reflection failure, so callers must handle null.
		return null;
	}

	@Override
	public void onActionViewCollapsed() {
		// Read before super, which clears the text field.
		savedQuery = getQuery().toString();
		super.onActionViewCollapsed();

	}

	@Override
	public void onActionViewExpanded() {
		super.onActionViewExpanded();
		// Restored after super so the expansion does not overwrite it; false sets the text without
		// submitting it.
		setQuery(savedQuery, false);
	}
}
