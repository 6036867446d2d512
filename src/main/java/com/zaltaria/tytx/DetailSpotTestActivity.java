/*
 * Shows one spot, taken from GlobalParam's list by the intent's tour id and list position, and
 * keeps its play button in step with the shared speech service. The text comes from the spot's
 * complete tour data when TourDataTool returns it, and from the spot's short description
 * otherwise; a broadcast receiver retries the load when data arrives. A 500 ms poll redraws the
 * button. A click either stops narration or, when tour data is present, starts it.
 */
package com.zaltaria.tytx;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.zaltaria.tytx.data.ITourData;
import com.zaltaria.tytx.data.SpotPlace;
import com.zaltaria.tytx.data.TourDataTool;
import com.zaltaria.tytx.happytour.utils.RingPlayer;
import com.zaltaria.tytx.service.GlobalParam;
import com.zaltaria.tytx.total.DetailActivity;
import com.zaltaria.tytx.total.MyActivity;
import com.zaltaria.tytx.tts.TtsServcie;
import com.zaltaria.tytx.ui.PlayButtonGeneral;

import java.util.ArrayList;
import java.util.List;

/**
 * Spot detail: name, text and a play button narrating the spot. Until the spot's package is on the
 * device (opening the page starts its download) the text is the list's description.
 */
public class DetailSpotTestActivity extends MyActivity {
    private SpotPlace spot;
    private ITourData tourData;
    private PlayButtonGeneral btnPlay;
    private final Handler handler = new Handler();
    /**
     * Reposts itself every 500 ms until onDestroy removes it, so the button follows playback
     * changes made from anywhere in the app.
     */
    private final Runnable stateCheck = new Runnable() {
        @Override
        public void run() {
            btnPlay.play(isPlaying());
            handler.postDelayed(this, 500);
        }
    };

    // The download's "DataDownAction" broadcast (sent on failure too) shows the text once the files load.
    private final BroadcastReceiver dataLoadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts are ignored once tourData is set; while it is still null, each matching
            // broadcast tries the load again.
            if (tourData == null && DetailActivity.isLoaded(intent, spot.getId(), spot.getTourType())) {
                showText();
            }
        }
    };

    /**
     * Protected so a subclass can take the spot from elsewhere. "listposi" must lie inside the
     * list GlobalParam returns for that tour, or get throws.
     */
    protected SpotPlace loadSpot() {
        return GlobalParam.getInstance().getSpotPlaces(1000, getIntent().getIntExtra("tour_id", 0))
                .get(getIntent().getIntExtra("listposi", 0));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_spot_detail);
        spot = loadSpot();
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(spot.getTourName());
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.tv_name)).setText(spot.getTourName());
        // Registered before the first showText so that a load finishing afterwards is still
        // caught; onDestroy unregisters it.
        registerReceiver(dataLoadReceiver, new IntentFilter("DataDownAction"));
        showText();

        btnPlay = (PlayButtonGeneral) findViewById(R.id.btn_play);
        List<Drawable> frames = new ArrayList<Drawable>();
        frames.add(getResources().getDrawable(android.R.drawable.ic_media_pause));
        btnPlay.isChangeDrawable = true;
        btnPlay.init(frames, android.R.drawable.ic_media_play, 300);
        btnPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TtsServcie tts = MyApp.getInstance().getTtsServcie();
                if (isPlaying()) {
                    tts.stopSpeak();
                } else if (tourData != null) {
                    // With no tour data the click does nothing, since there is nothing to narrate
                    // yet.
                    tts.chooseStartPlay(tourData, 0, 1);
                }
            }
        });
        handler.post(stateCheck);
    }

    private void showText() {
        tourData = TourDataTool.getCompleteTourDataForId(spot.getId(), spot.getTourType());
        ((TextView) findViewById(R.id.tv_brief)).setText(tourData == null ? spot.getDesc() : tourData.getTtsBrief());
    }

    private boolean isPlaying() {
        TtsServcie tts = MyApp.getInstance().getTtsServcie();
        // Playing counts only when speech or the RingPlayer is active and the speech service's
        // current tour is this spot's tour, so narration of another tour shows as stopped.
        return (tts.getState() == TtsServcie.PLAYING_STATE || RingPlayer.getShareRingPlayer().state() == RingPlayer.PLAYING_STATE)
                && tts.getTourData() != null && tts.getTourData().getTourId() == spot.getTourId();
    }

    @Override
    protected void onDestroy() {
        // Removing the callback ends the poll; otherwise the runnable would keep reposting and
        // touching btnPlay after the activity is gone.
        unregisterReceiver(dataLoadReceiver);
        handler.removeCallbacks(stateCheck);
        btnPlay.clear();
        super.onDestroy();
    }
}
