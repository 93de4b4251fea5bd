package com.quarovia.ipsmap.ui.activity;

import android.Manifest;
import android.view.View;

/**
 * The map screen's search bar: the search box opens the search screen for a target, the
 * microphone starts a voice search on the map (the location sheet's state is followed by the
 * location listener, MapLocationListener).
 */
class SearchPanelController {
    final IpsMapActivity activity;

    SearchPanelController(IpsMapActivity activity) {
        this.activity = activity;
    }

    void bind(View searchBox, View voiceButton) {
        searchBox.setOnClickListener(SearchTriggerClickListener.create(this));
        voiceButton.setOnClickListener(VoiceSearchClickListener.create(this));
    }

    static void onSearchTriggerClick(SearchPanelController controller, View view) {
        controller.activity.openSearch("target");
    }

    static void onVoiceSearchClick(SearchPanelController controller, View view) {
        IpsMapActivity activity = controller.activity;
        if (activity.hasPermission(Manifest.permission.RECORD_AUDIO)) {
            activity.startSpeechDialog(SpeechResultListener.create(activity));
        } else {
            activity.requestPermission(IpsMapActivity.REQUEST_RECORD_AUDIO, Manifest.permission.RECORD_AUDIO);
        }
    }
}
