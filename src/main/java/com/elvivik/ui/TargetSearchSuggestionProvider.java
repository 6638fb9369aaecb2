/*
 * Saves recent queries through the platform's recent-suggestions provider.
 */
package com.elvivik.ui;

import android.content.SearchRecentSuggestionsProvider;

/**
 * Keeps the recent product searches and offers them as suggestions in the search box.
 */
public class TargetSearchSuggestionProvider extends SearchRecentSuggestionsProvider {

	/**
	 * AUTHORITY must equal the authority declared for this provider, and code that saves queries
	 * must pass the same AUTHORITY and MODE.
	 */
	public final static String AUTHORITY = "com.elvivik.ui.TargetSearchSuggestionProvider";
	public final static int MODE = DATABASE_MODE_QUERIES;

	public TargetSearchSuggestionProvider() {
		setupSuggestions(AUTHORITY, MODE);
	}
}
