/*
 * Shows a full-screen dialog with a title and HTML content in a WebView, optionally with a spinner
 * of videos and a preview image. With a non-empty video list, choosing a spinner item sets the
 * current video and its image, and tapping the preview plays it through VideoActivity or the
 * YouTube standalone player. Without videos, an optional iframe string is put before the content.
 * dismiss and onStop both pause the WebView and drop the reference, so whichever runs second finds
 * it null and skips the pause.
 */
package com.syrato.museumibeacon.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.youtube.player.YouTubeStandalonePlayer;
import com.syrato.museumibeacon.R;
import com.syrato.museumibeacon.VideoActivity;
import com.syrato.museumibeacon.entities.AppVideoEntity;
import com.syrato.museumibeacon.utils.HtmlHelper;
import com.syrato.museumibeacon.widgets.ResImageView;
import com.syrato.museumibeacon.widgets.TypefaceHelper;
import com.syrato.museumibeacon.widgets.TypefacedTextView;

import java.util.List;

public class TextDoalog extends Dialog {
    private List<AppVideoEntity> video_list;
    /**
     * The video picked last in the spinner; null until a selection is made, and a tap on the
     * preview then does nothing.
     */
    private AppVideoEntity video;

    /**
     * Text only: no videos and no iframe.
     */
    public TextDoalog(Activity activity, String title, String content) {
        this(activity, title, content, null, null);
    }

    public TextDoalog(Activity activity, String title, String content, List<AppVideoEntity> video_list) {
        this(activity, title, content, video_list, null);
    }

    Activity activity;
    public TextDoalog(Activity activity, String title, final String content, final List<AppVideoEntity> video_list, String iframe) {
        super(activity, R.style.full_screen_dialog);
        this.activity = activity;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.video_list = video_list;
        setContentView(R.layout.dialog_text);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        getWindow().getAttributes().windowAnimations = R.style.full_screen_dialog;
        ((TextView)findViewById(R.id.title)).setText(title);
        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        webview = ((WebView)findViewById(R.id.webview));
        WebSettings webSettings = webview.getSettings();
        // JavaScript and DOM storage are turned on so embedded HTML such as an iframe player can
        // run.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        View video_content = findViewById(R.id.video_content);
        Spinner spinner = (Spinner) findViewById(R.id.spinner);
        final ResImageView image = (ResImageView) findViewById(R.id.image);
        video_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (video != null){
                    playVideo(video);
                }
            }
        });
        String html = content;
        // A null or empty list counts as no videos; for example, an empty list with iframe "<x>"
        // and content "<y>" renders "<x><y>".
        if (video_list != null && video_list.size() > 0){
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // The position indexes video_list directly, matching the adapter built from
                    // the same list.
                    video = video_list.get(position);
                    image.setImageResource(video.getImage());
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
            CustomAdapter adapter = new CustomAdapter(getContext(), video_list);
            spinner.setAdapter(adapter);
            video_content.setVisibility(View.VISIBLE);
            spinner.setVisibility(View.VISIBLE);
        }else{

            // In the video branch html stays as content, so the iframe is used only when there are
            // no videos.
            html = iframe == null ? content : iframe + content;
            video_content.setVisibility(View.GONE);
            spinner.setVisibility(View.GONE);
        }
        // HtmlHelper loads the chosen HTML into the WebView along with the regular fonts.
        HtmlHelper.addRegulatFonts(webview, html);
    }

    /**
     * A non-empty local video takes priority and opens VideoActivity with the entity as the
     * "entity" extra; otherwise a non-empty YouTube id opens the standalone player with the app's
     * google_id key; with neither, nothing happens.
     */
    protected void playVideo(AppVideoEntity video) {
        if (video != null) {
            if (video.getVideo() != null && video.getVideo().length() > 0) {
                Intent i = new Intent(getContext(), VideoActivity.class);
                i.putExtra("entity", video);
                activity.startActivity(i);
            }else if(video.getYoutube_id() != null && video.getYoutube_id().length() > 0) {
                    Intent intent = YouTubeStandalonePlayer.createVideoIntent(activity, activity.getString(R.string.google_id), video.getYoutube_id());
                    activity.startActivity(intent);
            }
        }
    }

    WebView webview;

    @Override
    public void dismiss() {
        if (webview != null) {
            webview.onPause();
        }
        webview = null;
        super.dismiss();
    }

    @Override
    protected void onStop() {
        if (webview != null) {
            webview.onPause();
        }
        webview = null;
        super.onStop();
    }

    /**
     * Adapter for the video spinner: getView draws the closed spinner as a text label with a down
     * arrow, and getDropDownView draws each open row with a name and image.
     */
    private class CustomAdapter extends BaseAdapter {
        private Context context;
        private List<AppVideoEntity> itemList;

        public CustomAdapter(Context context, List<AppVideoEntity> itemList) {
            this.context = context;
            this.itemList = itemList;
        }

        @Override
        public int getCount() {
            // A null list counts as empty rather than failing.
            return itemList != null ? itemList.size() : 0;
        }

        @Override
        public long getItemId(int position) {
            return itemList.get(position).getId();
        }

        @Override
        public Object getItem(int position) {
            return itemList.get(position);
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            if (convertView == null){
                convertView = LayoutInflater.from(context).inflate(R.layout.video_spinner_cell, parent, false);
            }
            ((TypefacedTextView)convertView.findViewById(R.id.name)).setText(itemList.get(position).getName());
            ResImageView image = (ResImageView)convertView.findViewById(R.id.image);
            image.setImageResource(itemList.get(position).getImage());
            return convertView;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TypefacedTextView tv = null;
            if (convertView == null){
                tv = new TypefacedTextView(context);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                tv.setTextColor(0xFF101010);
                tv.setTypefaceName(TypefaceHelper.TypefaceName.tf_regular);
                // 4 dp in pixels; at a density of 2.0 that is 8 px, used for side padding and for
                // the gap before the arrow.
                int p = (int)(4 * context.getResources().getDisplayMetrics().density);
                tv.setPadding(p, 0, p, 0);
                tv.setCompoundDrawablePadding(p);
                tv.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.arrdown, 0);
            }else{
                tv = (TypefacedTextView) convertView;
            }
            tv.setText(itemList.get(position).getName());
            return tv;
        }
    }
}
