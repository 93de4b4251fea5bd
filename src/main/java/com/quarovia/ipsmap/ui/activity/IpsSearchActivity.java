/*
 * Search screen that takes a query as typed text or speech, records each new query in a JSON list
 * kept through SpUtils, and asks the RegionPresenter to search the regions read from DataHolder.
 * initView reads the "id" and "type" extras set by newIntent, builds or restores two fragments in
 * one container, and swaps them as the keyboard opens and closes. A non-empty result in
 * showSearchResults is returned to the caller and closes the screen; an empty one shows a message
 * and leaves the screen open.
 */
package com.quarovia.ipsmap.ui.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarovia.ipsmap.R;
import com.quarovia.ipsmap.base.BasePresenterActivity;
import com.quarovia.ipsmap.presenter.RegionPresenter;
import com.quarovia.ipsmap.presenter.view.RegionView;
import com.quarovia.ipsmap.ui.fragment.GenreFragment;
import com.quarovia.ipsmap.ui.fragment.HistoryFragment;
import com.quarovia.location.ipsmap.model.bean.DataHolder;
import com.quarovia.location.ipsmap.model.bean.LocationRegionData;
import com.quarovia.location.ipsmap.model.bean.LocationRegionIconData;
import com.quarovia.location.ipsmap.model.bean.LocationRegionTagData;
import com.quarovia.location.ipsmap.utils.KeyboardChangeListener;
import com.quarovia.location.ipsmap.utils.KeyboardUtils;
import com.quarovia.location.ipsmap.utils.MixpanelEvent;
import com.quarovia.location.ipsmap.utils.SpUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class IpsSearchActivity extends BasePresenterActivity<RegionPresenter> implements RegionView, View.OnClickListener {

    private ImageView searchButton;
    /**
     * Package-private, like the two fragment fields, which lets the static handlers below reach it
     * through their activity argument.
     */
    EditText searchInput;
    private String recordId;
    private String searchType;
    private ArrayList<LocationRegionData> locationRegions;
    GenreFragment genreFragment;
    HistoryFragment historyFragment;

    /**
     * Builds the launch intent; the "id" and "type" keys set here must match the ones initView
     * reads back.
     */
    protected static Intent newIntent(Context context, String id, String type) {
        Intent intent = new Intent(context, IpsSearchActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("type", type);
        return intent;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.ipsmap_activity_search;
    }

    @Override
    public void finish() {
        super.finish();
        KeyboardUtils.hideKeyboard(this);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        searchButton = (ImageView) findViewById(R.id.iv_search);
        searchInput = (EditText) findViewById(R.id.et_search);

        findViewById(R.id.iv_back).setOnClickListener(this);
        searchButton.setOnClickListener(this);

        recordId = getIntent().getStringExtra("id");
        searchType = getIntent().getStringExtra("type");
        locationRegions = DataHolder.getInstance().getLocationRegions();

        // Runs before the keyboard listener is registered below, because handleKeyboardChange
        // shows and hides the fragments assigned here.
        initFragments(savedInstanceState);

        // Only the exact value "target" gets the destination hint; any other type gets the
        // starting-point hint.
        if (searchType.equals("target")) {
            searchInput.setHint(R.string.ipsmap_destination);
        } else {
            searchInput.setHint(R.string.ipsmap_starting_point);
        }

        searchInput.setOnEditorActionListener(EditorActionBridge.create(this));

        new KeyboardChangeListener(this).setKeyBoardListener(KeyboardChangeBridge.create(this));
    }

    // Runs a text search when the IME search action or the Enter key is used.
    static boolean handleEditorAction(IpsSearchActivity activity, TextView view, int actionId, KeyEvent event) {
        boolean handled;
        // Takes over when the action is IME search or a key event with the Enter key code; any
        // other case returns false, leaving the framework to apply its default handling.
        if (actionId != EditorInfo.IME_ACTION_SEARCH
                && (event == null || event.getKeyCode() != KeyEvent.KEYCODE_ENTER)) {
            handled = false;
        } else {
            String content = activity.searchInput.getText().toString();
            // Whitespace-only text counts as empty and shows a short message instead of searching,
            // yet the event is still reported as handled; nonblank text is searched as typed,
            // untrimmed.
            if (TextUtils.isEmpty(content.trim())) {
                com.quarovia.location.ipsmap.utils.T.showShort(R.string.ipsmap_empty_search_content);
            } else {
                KeyboardUtils.hideKeyboard(activity);
                activity.search(content, "Search Text");
            }
            handled = true;
        }
        return handled;
    }

    // Shows the history list while the keyboard is open, the genre list otherwise.
    static void handleKeyboardChange(IpsSearchActivity activity, boolean isShow, int keyboardHeight) {
        if (isShow) {
            activity.getSupportFragmentManager().beginTransaction().show(activity.historyFragment).hide(activity.genreFragment).commit();
        } else {
            activity.getSupportFragmentManager().beginTransaction().show(activity.genreFragment).hide(activity.historyFragment).commit();
        }
    }

    private void initFragments(Bundle savedInstanceState) {
        // On restore the fragment manager re-adds both fragments itself, so they are found by the
        // same "genre" and "history" tags used in the add branch and reset to showing the genre
        // list.
        if (savedInstanceState != null) {
            genreFragment = (GenreFragment) getSupportFragmentManager().findFragmentByTag("genre");
            historyFragment = (HistoryFragment) getSupportFragmentManager().findFragmentByTag("history");

            getSupportFragmentManager().beginTransaction().show(genreFragment).hide(historyFragment).commit();
        } else {
            genreFragment = GenreFragment.newInstance(recordId, searchType);
            historyFragment = HistoryFragment.newInstance(recordId, searchType);
            // On first launch both fragments share the flContent container, with history hidden so
            // the genre list shows first.
            getSupportFragmentManager().beginTransaction().add(R.id.flContent, genreFragment, "genre").add(R.id.flContent, historyFragment, "history").hide(historyFragment).commit();
        }
    }

    @Override
    protected void initData() {

    }

    @Override
    public void showTagList(List<LocationRegionTagData> tags) {

    }

    @Override
    public void showGenresWithNames(List<String> genres, List<LocationRegionIconData> icons) {

    }

    @Override
    public void showIconGenres(List<LocationRegionIconData> icons) {

    }

    @Override
    public void showRegionPois(LocationRegionIconData icon, ArrayList<LocationRegionData> regionResult) {

    }

    /**
     * Appends searchText to the stored JSON array unless an equal string is already there, then
     * saves and refreshes the history fragment. Example: stored ["cafe"]; saving "gate" gives
     * ["cafe","gate"], saving "cafe" leaves it unchanged, and "cafe " with a trailing space is
     * added because matching is exact. An empty stored value starts a new array; a JSONException
     * from malformed stored text skips both the save and the refresh.
     */
    private void saveSearchHistory(String searchText) {
        boolean isExist = false;
        String searchHistoryJson = SpUtils.getSearchHistoryJson(context);
        try {
            JSONArray historyArray = new JSONArray();
            if (!TextUtils.isEmpty(searchHistoryJson)) {
                historyArray = new JSONArray(searchHistoryJson);
            }
            for (int i = 0; i < historyArray.length(); i++) {
                if (historyArray.optString(i).equals(searchText)) {
                    isExist = true;
                    break;
                }
            }
            if (!isExist) {
                historyArray.put(searchText);
            }
            SpUtils.setSearchHistory(context, historyArray.toString());
            historyFragment.refreshHistory();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * History is saved before the presenter is asked, so a query is recorded even if it later
     * finds nothing.
     */
    private void search(String content, String type) {
        saveSearchHistory(content);
        presenter.searchPois(recordId, content, type, locationRegions);
    }

    @Override
    public void doSDCardAndRecordAudio() {
        startSpeechDialog(SearchHistoryBridge.create(this));
    }

    // Puts the recognized speech into the search box and searches for it.
    static void handleSpeechResult(IpsSearchActivity activity, String text) {
        // Unlike the typed path, the recognized text gets no blank check before it is searched.
        activity.searchInput.setText(text);
        activity.search(text, "Search Voice");
    }

    @Override
    public void onClick(View v) {
        // The back icon closes the screen; the search icon starts voice input when storage and
        // audio permissions are held, and otherwise requests them with request code 2.
        if (v.getId() == R.id.iv_back) {
            finish();
        } else if (v.getId() == R.id.iv_search) {

            String permission1 = Manifest.permission.WRITE_EXTERNAL_STORAGE;
            String permission2 = Manifest.permission.RECORD_AUDIO;

            if (hasPermission(permission1,
                    permission2, permission2)) {

                doSDCardAndRecordAudio();

            } else {
                requestPermission(2, permission1,
                        permission2);
            }
        }
    }

    @Override
    public void showSearchResults(String query, String type, final ArrayList<LocationRegionData> result) {
        // The query, result count and source type are logged before the empty check, so searches
        // with no results are logged too.
        MixpanelEvent.search(query, result.size(), type);
        if (result.size() == 0) {
            com.quarovia.location.ipsmap.utils.T.showShort(getString(R.string.ipsmap_no_search_result, query));
            return;
        }

        // The caller receives the query, the result list and the type this screen was opened with,
        // under RESULT_OK.
        Intent intent = new Intent();
        intent.putExtra("result_search_content", query);
        intent.putExtra("result_search_result", result);
        intent.putExtra("type", searchType);
        setResult(RESULT_OK, intent);
        finish();
    }
}
