package com.jalsalio.activity;

import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.FragmentManager;

import analytics2.SearchEvents;

import com.jalsalio.R;
import com.jalsalio.jsons.PagedSearchJson;

import search.SearchResultsFragment;

/**
 * Search screen whose scope comes from the content_type extra: 0 means global, 1 means within a
 * space whose name fills the query hint. The SearchView inflated into the toolbar menu sends each
 * submitted query to the SearchResultsFragment declared in the layout and logs it with its scope.
 * Tapping the surrounding layout closes the screen until the first query is sent, and the results
 * fragment can ask this activity to drop focus and hide the keyboard.
 */
public class Search extends ToolbarActivity implements View.OnClickListener, SearchView.OnQueryTextListener,
        SearchResultsFragment.SearchResultsListener {

    private int contentType;
    private String spaceName;

    private LinearLayout searchLayout;
    private SearchResultsFragment resultsFragment;
    private SearchView searchView;
    private View focusDummy;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        findViewById(R.id.activity_main_content).setBackgroundResource(android.R.color.transparent);

        final Intent intent = getIntent();
        setHomeUpEnabled(true);
        focusDummy = findViewById(R.id.dummy_focuser);

        searchLayout = (LinearLayout) findViewById(R.id.search_layout);
        searchLayout.setOnClickListener(this);

        // Defaults to 0 (global) when the extra is missing; only 1 reads a space name, which stays
        // null for any other value.
        contentType = intent.getIntExtra("content_type", 0);

        if (contentType == 1){
            spaceName = intent.getStringExtra("space_name");
        } else {
            // Non-space searches get a white background behind the results.
            searchLayout.setBackgroundColor(getResources().getColor(R.color.color_white));
        }

        final FragmentManager fragmentManager = getSupportFragmentManager();
        resultsFragment = (SearchResultsFragment) fragmentManager.findFragmentById(R.id.search_fragment);
        resultsFragment.setResultsListener(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.act_search;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.actionbar_search, menu);
        final SearchManager searchManager = (SearchManager) getSystemService(SEARCH_SERVICE);
        searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.actionbar_search));
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        // Removes the default width cap so the search field can fill the toolbar.
        searchView.setMaxWidth(Integer.MAX_VALUE);

        final EditText inputText = ((EditText) searchView.findViewById(R.id.search_src_text));
        inputText.setHintTextColor(getResources().getColor(R.color.text_support));

        // configureSearchView runs after both this menu and the parent's menu setup are done.
        final boolean mainResponse = super.onCreateOptionsMenu(menu);
        configureSearchView(searchView);

        return mainResponse;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // After the first query, tapping the layout no longer closes the screen.
        searchLayout.setOnClickListener(null);
        final PagedSearchJson search = new PagedSearchJson(query, 20, 0);
        resultsFragment.search(search);

        // 0 logs a global search; any other content type is logged as a space search.
        if (contentType == 0)
            SearchEvents.logPerformSearch(SearchEvents.SearchScope.global, query);
        else
            SearchEvents.logPerformSearch(SearchEvents.SearchScope.space, query);

        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Returning false leaves typing to the default handling; searches run only on submit.
        return false;
    }

    @Override
    public void onClick(View view) {
        if (view == searchLayout) {
            finish();
        }
    }

    private void configureSearchView(SearchView searchView) {
        searchView.setIconifiedByDefault(false);
        // Hiding the magnifier icon and clearing its left margin lets the text field start at the
        // toolbar's edge.
        final ImageView icon = (ImageView) searchView.findViewById(R.id.search_mag_icon);
        icon.setVisibility(android.view.View.GONE);
        final LinearLayout.LayoutParams iconParams = (LinearLayout.LayoutParams) icon.getLayoutParams();
        iconParams.width = LinearLayout.LayoutParams.WRAP_CONTENT;
        iconParams.leftMargin = 0;
        icon.setLayoutParams(iconParams);
        if (contentType == 0) {
            searchView.setQueryHint(getString(R.string.search_hint_new));
        } else {
            // spaceName fills the placeholder in the space hint; it was read only when contentType
            // is 1.
            searchView.setQueryHint(getString(R.string.search_space_hint,spaceName));
        }

        // Focusing the field when the menu is created lets the user type straight away.
        searchView.requestFocus();
        searchView.setOnQueryTextListener(this);
    }

    @Override
    public void onHideKeyboardRequested() {
        dismissFocus();
    }

    @Override
    public void onSearchFinished() {

    }

    private boolean hideKeyboard() {
        // searchView exists only after onCreateOptionsMenu; before that nothing is hidden and
        // false is returned.
        if (searchView != null) {
            final InputMethodManager inputMethod = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            return inputMethod.hideSoftInputFromWindow(searchView.getApplicationWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        } else {
            return false;
        }
    }

    private void dismissFocus() {
        // Moving focus to the dummy view first takes it away from the search field, then the
        // keyboard is hidden.
        focusDummy.requestFocus();
        hideKeyboard();
    }
}
