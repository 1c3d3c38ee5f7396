package com.syrato.museumibeacon.fragments.explore;

import android.content.Intent;
import android.os.Bundle;

import com.google.android.youtube.player.YouTubeStandalonePlayer;
import com.syrato.museumibeacon.R;
import com.syrato.museumibeacon.entities.AppVideoEntity;
import com.syrato.museumibeacon.fragments.BaseAnimationFrag;
import com.syrato.museumibeacon.fragments.VideoFragment;
import com.syrato.museumibeacon.utils.SettingsManager;
import com.syrato.museumibeacon.widgets.BoxMessage;
import com.syrato.museumibeacon.ws.WSApp;
import com.syrato.museumibeacon.ws.WSAppVideo;

import java.util.List;

/**
 * Base class for explore fragments that can offer section videos
 */
public abstract class BaseExploreFrag extends BaseAnimationFrag implements WSAppVideo.WSAppVideoResponse {

    /**
     * Section the video offer was last made for
     */
    private long section_id;

    /**
     * If true, videos returned by the server are offered
     */
    private boolean show_video = false;

    /**
     * Cleared once a video offer from the server has been shown
     */
    protected boolean can_show_video = true;

    /**
     * Variable text section (this is replaced in the text of "Exhibit")
     */
    protected String section_text;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        section_text = WSApp.getParametr("section_name", getString(R.string.section)).toLowerCase();
    }


    /**
     * Offers a video for a section, either the Youtube one or the ones from the server
     *
     * @param youtube_id Youtube video id, may be empty
     * @param section_id The section number (videos are requested only when over 0)
     */
    protected void showVideo(String youtube_id, long section_id) {
        //if the same or banned
        if (this.section_id == section_id ||
                (SettingsManager.isSectionVideoBlock(section_id))
                )
            return;
        // The section is recorded before the YouTube check, so repeat calls for the same section
        // return early even when no server request was sent.
        this.section_id = section_id;
        // no Youtube video or it was already shown
        this.show_video = ((youtube_id.length() == 0) || (SettingsManager.isYoutubeShowed(youtube_id)));

        // ask the server for the section videos
        if (this.show_video) {
            // Server videos are requested only when there is no unshown YouTube video and the
            // section id is positive; otherwise nothing is offered.
            if (section_id > 0) {
                new WSAppVideo(getActivity(), 0, section_id, 0, this).async();
            }
        } else {
            // An unshown YouTube video takes the place of the server videos, and no server request
            // is made for this section.
            showYoutube(youtube_id);
        }
    }

    /**
     * What to do if the server returns a result
     *
     * @param videos the video for the server
     */
    @Override
    public void appVideoResponse(List<AppVideoEntity> videos) {
        // A response from an earlier request is dropped if a later call switched to a YouTube
        // offer; can_show_video is cleared only when a non-empty list arrives.
        if ((show_video) && videos != null && videos.size() > 0) {
            showVideo(videos);
            can_show_video = false;
        }
    }

    /**
     * Offers to watch the Youtube video if it was not shown yet
     *
     * @param youtube_id Youtube id
     */
    protected void showYoutube(final String youtube_id) {
        if ((youtube_id.length() > 0) && (!SettingsManager.isYoutubeShowed(youtube_id))) {

            showBarDialogMessage(null,
                    replace_section(getString(R.string.watch_section_text)),
                    10,
                    getString(R.string.show_video),
                    getString(R.string.no_thanks),
                    new BoxMessage.BarDialogMessageListener() {
                        @Override
                        public void pushYes() {
                            // The video is marked as shown before the player starts, so it is not
                            // offered again after returning.
                            SettingsManager.setYoutubeShowed(youtube_id);
                            Intent intent = YouTubeStandalonePlayer.createVideoIntent(getActivity(), getString(R.string.google_id), youtube_id);
                            startActivity(intent);
                        }

                        @Override
                        public void pushNo() {
                            // section_id is read from the field when the button is pressed, so
                            // this blocks the section that was last offered.
                            SettingsManager.setSectionVideoBlock(section_id);
                        }

                        @Override
                        public void dismiss() {
                            // Dismissing also marks the video as shown but does not block the
                            // section.
                            SettingsManager.setYoutubeShowed(youtube_id);
                        }

                        @Override
                        public void canceled() {
                        }
                    });
        }
    }

    /**
     * Offers the videos returned by the server
     *
     * @param videos videos from the server
     */
    protected void showVideo(final List<AppVideoEntity> videos) {
        // The server callback may arrive off the UI thread; nothing is shown if the fragment is no
        // longer attached.
        if (getActivity() != null)
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showBarDialogMessage(null, replace_section(getString(R.string.watch_section_text)),
                            10,
                            getString(R.string.show_video),
                            getString(R.string.no_thanks),
                            new BoxMessage.BarDialogMessageListener() {
                                @Override
                                public void pushYes() {
                                    if (getActivity() != null)
                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // The list is never empty here because
                                                // appVideoResponse only passes non-empty lists; two
                                                // or more videos open a list page.
                                                if (videos.size() == 1) {
                                                    //one video
                                                    playVideo(videos.get(0));
                                                } else {
                                                    //if there are more than one, let the list
                                                    if (videos.size() > 0)
                                                        addPage(VideoFragment.newInstance(videos));
                                                }
                                            }
                                        });
                                }

                                @Override
                                public void pushNo() {
                                    // Declining blocks the section that was last offered, so
                                    // showVideo returns early for it from then on.
                                    SettingsManager.setSectionVideoBlock(section_id);
                                }

                                @Override
                                public void dismiss() {
                                }

                                @Override
                                public void canceled() {
                                }
                            });
                }
            });

    }
}
