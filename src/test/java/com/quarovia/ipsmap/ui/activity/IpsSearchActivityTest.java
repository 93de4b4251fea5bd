/*
 * Drives IpsSearchActivity under Robolectric against the servers StandIns starts. Setup seeds one
 * region into DataHolder, opens the screen with type "target" and waits until the three genre
 * panels have filled. Each test then starts a search in one of three ways: typed text, a hot-genre
 * tag or voice. It waits for the activity to finish and reads the answer through resultOf.
 * resultOf checks the result code and the echoed content and type, then unpacks the serialized
 * region list, which names reduces to names for comparison.
 */
package com.quarovia.ipsmap.ui.activity;

import static com.quarovia.ipsmap.ui.activity.IpsMapTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.speech.RecognizerIntent;
import android.support.v7.widget.RecyclerView;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.quarovia.ipsmap.R;
import com.quarovia.ipsmap.ui.widget.TagContainerLayout;
import com.quarovia.location.ipsmap.model.bean.DataHolder;
import com.quarovia.location.ipsmap.model.bean.LocationRegionData;
import com.quarovia.location.ipsmap.utils.SpUtils;
import com.ralvovo.gulou.StandIns;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** I3 the search screen: Parse POIs and the venue's regions, history, genre panels, voice search. */
@RunWith(RobolectricTestRunner.class)
public class IpsSearchActivityTest {
    private IpsSearchActivity activity;

    @Before
    public void open() throws Exception {
        StandIns.start();
        // the venue's regions, as the indoor map keeps them in DataHolder
        DataHolder.getInstance().getLocationRegions().clear();
        // Clearing first keeps regions left in the DataHolder singleton by earlier tests out of
        // the results. This single region is expected as the last entry of the "Coffee" search.
        DataHolder.getInstance().getLocationRegions().add(new LocationRegionData("COFFEE BAR", "F2", 118.7804, 32.0603));
        // The type "target" travels through the screen and comes back as the result intent's
        // "type" extra, which resultOf asserts.
        Intent intent = IpsSearchActivity.newIntent(RuntimeEnvironment.getApplication(), "ipsSample01", "target");
        ActivityController<IpsSearchActivity> controller = Robolectric.buildActivity(IpsSearchActivity.class, intent);
        activity = controller.setup().get();
        // the genre panels load from the Parse server: their answers come in before the test goes on, not in a later test
        RecyclerView icons = activity.findViewById(R.id.rv_icon);
        RecyclerView tags = activity.findViewById(R.id.rv_tag);
        TagContainerLayout hot = activity.findViewById(R.id.tag_hot);
        // The counts 4, 3 and 4 are what the seeded genres fill the icon grid, the tag list and
        // the hot tags with. Waiting here keeps late server answers from landing in the test body.
        waitFor("the genre panels", () -> icons.getAdapter().getItemCount() == 4
                && tags.getAdapter().getItemCount() == 3 && hot.getChildCount() == 4);
    }

    @SuppressWarnings("unchecked")
    private ArrayList<LocationRegionData> resultOf(String content) {
        ShadowActivity shadow = shadowOf(activity);
        // resultOf assumes the activity has already set its result, so it is called only after the
        // wait for isFinishing.
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals(content, shadow.getResultIntent().getStringExtra("result_search_content"));
        assertEquals("target", shadow.getResultIntent().getStringExtra("type"));
        // The region list arrives as a serializable extra and is cast back without a check.
        return (ArrayList<LocationRegionData>) shadow.getResultIntent().getSerializableExtra("result_search_result");
    }

    private static List<String> names(List<LocationRegionData> regions) {
        List<String> names = new ArrayList<>();
        for (LocationRegionData r : regions) names.add(r.getName());
        return names;
    }

    @Test
    public void textSearchFindsPoisAndRegionsSavesHistoryAndReturnsThem() throws Exception {
        RecyclerView icons = activity.findViewById(R.id.rv_icon);
        RecyclerView tags = activity.findViewById(R.id.rv_tag);
        TagContainerLayout hot = activity.findViewById(R.id.tag_hot);
        // Setup has already met this condition, so the wait returns after its first check.
        waitFor("the genre panels", () -> icons.getAdapter().getItemCount() == 4
                && tags.getAdapter().getItemCount() == 3 && hot.getChildCount() == 4);

        EditText input = activity.findViewById(R.id.et_search);
        input.setText("Coffee");
        // Sending IME_ACTION_SEARCH to the field starts the search the way the keyboard's search
        // key would.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor("the search result", () -> activity.isFinishing());
        // The server's POI matches come first and the DataHolder region last, and "COFFEE BAR"
        // matches "Coffee" despite the case difference.
        assertEquals(java.util.Arrays.asList("Coffee", "Coffee Corner", "COFFEE BAR"), names(resultOf("Coffee")));
        // History is kept as a JSON array holding the query, and the history panel shows it as one
        // tag.
        assertEquals("[\"Coffee\"]", SpUtils.getSearchHistoryJson(activity));
        TagContainerLayout history = activity.findViewById(R.id.tag_history);
        assertEquals(1, history.getChildCount());
    }

    @Test
    public void genreTagsAndHotGenresReturnTheirPlaces() throws Exception {
        TagContainerLayout hot = activity.findViewById(R.id.tag_hot);
        waitFor("the hot genres", () -> hot.getChildCount() == 4);
        // 药房 is a Parse genre: its POIs are queried by genre name
        hot.getChildAt(3).performClick();
        waitFor("the genre's places", () -> activity.isFinishing());
        assertEquals(java.util.Arrays.asList("Pharmacy"), names(resultOf("药房")));
    }

    @Test
    public void voiceSearchSearchesTheRecognisedTextAndEmptyInputIsRefused() throws Exception {
        EditText input = activity.findViewById(R.id.et_search);
        // Input made only of spaces counts as empty: the screen shows the empty-search toast and
        // stays open.
        input.setText("  ");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(activity.getString(R.string.ipsmap_empty_search_content), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        // With both permissions granted, tapping the microphone icon is expected to start a
        // speech-recognition activity for result.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        activity.findViewById(R.id.iv_search).performClick();
        Intent speech = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, speech.getAction());
        ArrayList<String> heard = new ArrayList<>();
        heard.add("Pharmacy");
        // The recogniser's answer is fed back as a one-entry EXTRA_RESULTS list, which the screen
        // puts into the field and then searches.
        shadowOf(activity).receiveResult(speech, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, heard));
        assertEquals("Pharmacy", input.getText().toString());
        waitFor("the search result", () -> activity.isFinishing());
        // The check uses contains rather than equality, so other matches in the result do not fail
        // it.
        assertTrue(names(resultOf("Pharmacy")).contains("Pharmacy"));
    }
}
