/*
 * Base for the app's screen fragments: it inflates a shared frame with a header title, a
 * right-side button strip, a message area and a content slot that each subclass fills through
 * createContentView. Navigation, progress, hints and AR checks are passed to the hosting activity
 * after an instanceof check for MainActivity, ItemViewActivity or BaseActivity; any other host
 * gets nothing done or a default result. onAttach loads server-configured words that
 * replace_items, replace_item and replace_section swap into text. onCreate builds a receiver that
 * onResume registers and onPause unregisters, so the survey prompt only appears while the fragment
 * is resumed.
 */
package com.syrato.museumibeacon.fragments;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.youtube.player.YouTubeStandalonePlayer;
import com.syrato.museumibeacon.BaseActivity;
import com.syrato.museumibeacon.ItemViewActivity;
import com.syrato.museumibeacon.MainActivity;
import com.syrato.museumibeacon.R;
import com.syrato.museumibeacon.VideoActivity;
import com.syrato.museumibeacon.config.BranchConfig;
import com.syrato.museumibeacon.entities.AppVideoEntity;
import com.syrato.museumibeacon.entities.ItemEntity;
import com.syrato.museumibeacon.entities.ItemInfoEntity;
import com.syrato.museumibeacon.entities.TourItemEntity;
import com.syrato.museumibeacon.fragments.items.GalleryPhotoPresentingViewPager;
import com.syrato.museumibeacon.fragments.survey.SurveyFragment;
import com.syrato.museumibeacon.utils.AppLog;
import com.syrato.museumibeacon.utils.EventLog;
import com.syrato.museumibeacon.widgets.BoxMessage;
import com.syrato.museumibeacon.widgets.ProgressView;
import com.syrato.museumibeacon.widgets.TypefacedTextView;
import com.syrato.museumibeacon.ws.WSApp;

/**
 * Subclasses must implement createContentView. The view fields stay null until onCreateView runs,
 * and setButton, addButton and hideBarDialogMessage use right_buttons, title and content without
 * null checks, so call them only after the view exists.
 */
public abstract class BaseFragment extends AdFragment {

	/**
	 * fragment_content is the inflated root returned to the framework, header_content holds the
	 * title and the button strip, and content is the slot that receives the subclass view.
	 */
	protected FrameLayout header_content, fragment_content,  content;
	
	/**
	 * Preferred container for message boxes; when the header is hidden it gets top padding
	 * instead.
	 */
	protected LinearLayout messages_content;

	protected LinearLayout right_buttons;

	/**
	 * Kept separately from the TextView so a title set before onCreateView is applied once the
	 * view is built.
	 */
	private String init_title = "";

	private TextView title;

	// Default item/section labels and their server-configured replacements (plus lowercase forms)
	private String src_items, dst_items, src_item, dst_item, src_section, dst_section, 
		src_items_l, dst_items_l, src_item_l, dst_item_l, src_section_l, dst_section_l;

	/**
	 * The returned view is added to content at full width and height; returning null leaves
	 * content empty.
	 */
	public abstract View createContentView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState);

	@Override
	public void onAttach(Activity a) {
		super.onAttach(a);
		dst_items = WSApp.getParametr("item_plural", "");
		if (dst_items.length() > 0){
			src_items = a.getString(R.string.items);
			src_items_l = src_items.toLowerCase();
			dst_items_l = dst_items.toLowerCase();
			if (src_items_l.contentEquals(src_items)){
				src_items_l = dst_items_l = null;
			}
		} else
			src_items = dst_items = null;

		dst_item = WSApp.getParametr("item_single", "");
		if (dst_item.length() > 0){
			src_item = a.getString(R.string.item);
			src_item_l = src_item.toLowerCase();
			dst_item_l = dst_item.toLowerCase();
			if (src_item_l.contentEquals(src_item)){
				src_item_l = dst_item_l = null;
			}
		} else
			src_item = dst_item = null;

		// The fallback passed here is the default section string rather than an empty one, so the
		// else branch runs only when an empty value comes back.
		dst_section = WSApp.getParametr("section_name", getString(R.string.section));
		if (dst_section.length() > 0){
			src_section = a.getString(R.string.section);
			src_section_l = src_section.toLowerCase();
			dst_section_l = dst_section.toLowerCase();
			if (src_section_l.contentEquals(src_section)){
				src_section_l = dst_section_l = null;
			}
		} else
			src_section = dst_section = null;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Log.w("FlowFrag", "onCreate "+getClass().getName());

		// The receiver is created once per onCreate and only attached between onResume and
		// onPause.
		mBaseReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if(intent.getAction().contentEquals("com.syrato.museumibeacon.SHOW_SURVEY_DIALOG")){
					// survey_id is 0 when there are no extras or no key. A value above 0 picks the
					// single-survey texts, for example id 42 shows see_survey and Yes opens
					// SurveyFragment.newInstance(42). A value of 0 picks the plural texts, and Yes
					// opens newInstance(0).
					final long survey_id = intent.getExtras() != null ? intent.getExtras().getLong("survey_id", 0L) : 0L;
					AppLog.i("SURVEY", "recive SignalShowSurveyDialog "+survey_id);
					showBarDialogMessage(
							survey_id > 0L ? R.string.see_survey : R.string.see_surveys, 
									survey_id > 0L ? R.string.see_survey_text : R.string.see_surveys_text,
											10, 
											R.string.show, new BoxMessage.BarDialogMessageListener() {
										@Override
										public void pushYes() {
											addPage(SurveyFragment.newInstance(survey_id));
										}
										@Override
										public void pushNo() {
										}
										@Override
										public void dismiss() {
										}
										@Override
										public void canceled() {
										}
									});
				}
			}
		};
	}

	@Override
	public void onAttach(Context c) {
		super.onAttach(c);
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager attaches the returned view itself.
		fragment_content = (FrameLayout)inflater.inflate(R.layout.base_fragment, container, false);;

		add_content = (LinearLayout)fragment_content.findViewById(R.id.inside_content);

		header_content = (FrameLayout)fragment_content.findViewById(R.id.header_content);

		title = (TextView)header_content.findViewById(R.id.base_fragment_title);
		// Applies any title that setTitle stored before the view existed.
		title.setText(init_title);

		right_buttons = (LinearLayout)header_content.findViewById(R.id.right_buttons);

		content = (FrameLayout)fragment_content.findViewById(R.id.content);

		// content is passed only as the container for layout parameters. The subclass must not
		// attach its view itself, because addView on a view that already has a parent throws.
		View sub_content = createContentView(inflater, content, savedInstanceState);
		if (sub_content != null) {
			content.addView(sub_content, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
		}

		messages_content = (LinearLayout)fragment_content.findViewById(R.id.messages_content);

		// showHeader is read only here, so subclasses must set it before onCreateView. The padding
		// keeps messages clear of the app bar when the header is gone.
		if (!showHeader){
			header_content.setVisibility(View.GONE);
			messages_content.setPadding(0, (int) getResources().getDimension(R.dimen.app_bar_top_padding), 0, 0);
		}

		return fragment_content;
	}

    @Override
    public void onResume() {
		super.onResume();
        // Registered on each resume and paired with the unregister in onPause, so each
        // registration is matched by exactly one removal.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.syrato.museumibeacon.SHOW_SURVEY_DIALOG");
        getActivity().registerReceiver(mBaseReceiver, intentFilter);
    }

    @Override
    public void onPause() {
        super.onPause();
        getActivity().unregisterReceiver(mBaseReceiver);
    }

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.w("FlowFrag", "onDestroy "+getClass().getName());
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	/**
	 * Defaults to 1000; subclasses may overwrite it, and getFragmentTag exposes it.
	 */
	protected int mFragmentTag = 1000;

	protected boolean showHeader= true;

	private BroadcastReceiver mBaseReceiver;

	public int getFragmentTag() {
		return mFragmentTag;
	}

	/**
	 * Works before the view exists: the value is stored and the TextView is updated only if it has
	 * been created.
	 */
	protected void setTitle(String new_title){
		init_title = new_title;
		if (title!=null)
			title.setText(init_title);
	}

	/**
	 * Returns null when the fragment is detached. Otherwise it replaces any existing header
	 * button, because setButton clears the strip first. The 6 dp side padding is converted to
	 * pixels, for example 12 px at density 2.0.
	 */
	protected ImageButton addImgButton(int image, View.OnClickListener onClick) {
		ImageButton ib = null;
		if (getActivity() != null) {
			float density = getResources().getDisplayMetrics().density;
			int px_6 = (int)(6 * density);
			ib = new ImageButton(getActivity());
			ib.setImageResource(image);
			ib.setBackgroundColor(Color.TRANSPARENT);
			ib.setOnClickListener(onClick);
			ib.setPadding(px_6, 0, px_6, 0);
			setButton(ib);
		}
		return ib;
	}

	/**
	 * Same flow as addImgButton but with a text label styled by TapBarTextButton and centered.
	 */
	protected TypefacedTextView addTextButton(int text, View.OnClickListener onClick) {
		TypefacedTextView tb = null;
		if (getActivity() != null) {
			float density = getResources().getDisplayMetrics().density;
			int px_6 = (int)(6 * density);
			tb = new TypefacedTextView(getActivity());
			tb.setTextAppearance(R.style.TapBarTextButton);
			tb.setText(text);
			tb.setOnClickListener(onClick);
			tb.setPadding(px_6, 0, px_6, 0);
			tb.setGravity(Gravity.CENTER);
			setButton(tb);
		}
		return tb;
	}

	/**
	 * Keeps at most one view in the strip; addButton then recomputes the title padding.
	 */
	private void setButton(View v) {
		right_buttons.removeAllViews();
		addButton(v);
	}

	/**
	 * Measuring with UNSPECIFIED gives the strip's natural width even before layout. The title is
	 * padded by that width on both sides so a centered title stays centered and does not run under
	 * the buttons. Example: a 96 px strip gives 96 px of padding on the left and on the right.
	 */
	private void addButton(View v) {
		right_buttons.addView(v, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
		right_buttons.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		int w=right_buttons.getMeasuredWidth();
		title.setPadding(w, 0, w, 0);
	}

	protected void setTitle(int title_id){
		setTitle(getString(title_id));
	}

	/**
	 * The parameter named by prefs overrides the title, with the string resource as the fallback.
	 */
	protected void setTitleFromParams(String prefs, int title_id){
		setTitle(WSApp.getParametr(prefs, getString(title_id)));
	}

	/**
	 * Case-sensitive replacement, first the configured form and then the lowercase form; null
	 * pairs are skipped. replace_item also matches inside the plural, so with Item→Exhibit the
	 * text "Items" becomes "Exhibits"; callers choose the method that fits their text.
	 */
	protected String replace_items(String src) {
		String res = src;
		if (src_items != null)
			res = res.replace(src_items, dst_items);
		if (src_items_l != null)
			res = res.replace(src_items_l, dst_items_l);
		return res;
	}

	protected String replace_item(String src) {
		String res = src;
		if (src_item != null)
			res = res.replace(src_item, dst_item);
		if (src_item_l != null)
			res = res.replace(src_item_l, dst_item_l);
		return res;
	}

	protected String replace_section(String src) {
		String res = src;
		if (src_section != null)
			res = res.replace(src_section, dst_section);
		if (src_section_l != null)
			res = res.replace(src_section_l, dst_section_l);
		return res;
	}

    /**
     * Returns null both when the fragment is detached and when the host is not a MainActivity.
     */
    protected MainActivity getMainActivity() {
        return getActivity() != null && getActivity() instanceof MainActivity?(MainActivity)getActivity():null;
    }

    public void hideKeyBoard() {
        if (getActivity() != null && getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).hideKeyBoard();
        }
    }

	/**
	 * Any host other than MainActivity counts as not at the museum, so restricted items are
	 * blocked there.
	 */
	public boolean onMuseum() {
		return getActivity() != null && getActivity() instanceof MainActivity?((MainActivity) getActivity()).onMuseum():false;
	}

    /**
     * A null fragment or an unknown host opens nothing. For any non-null f, this fragment's header
     * buttons are still cleared.
     */
    protected void addPage(BaseFragment f) {
        if (f != null) {
			if (getActivity() != null && getActivity() instanceof MainActivity)
            	((MainActivity) getActivity()).addPage(f);
			else if (getActivity() != null && getActivity() instanceof ItemViewActivity)
				((ItemViewActivity) getActivity()).addPage(f);
            if (right_buttons != null && right_buttons.getChildCount() != 0) {
                right_buttons.removeAllViews();
            }
        }
    }

    /**
     * Logs an ItemOpened event before opening the page. The false flag here contrasts with the
     * true flag in addItemDetailWithoutPurchasePage.
     */
    protected void addItemDetailPage(long item_id){
        EventLog.sendLog(getActivity(), EventLog.LogEventType.ItemOpened, EventLog.LogParamName.ItemId, item_id);
        addPage(BranchConfig.getItemPage(item_id,false));
    }

	/**
	 * A restricted item opened away from the museum shows a warning and returns before any event
	 * is logged or page opened.
	 */
	protected void addItemDetailPage(ItemEntity i){
		if (!onMuseum() && i.isOnly_view_at_museum()) {
			showWarningMessage(0, R.string.content_in_museum);
			return;
		}
		addItemDetailPage(i.getId());
	}

	protected void addItemDetailPage(ItemInfoEntity i){
		if (!onMuseum() && i.isOnly_view_at_museum()) {
			showWarningMessage(0, R.string.content_in_museum);
			return;
		}
		addItemDetailPage(i.getId());
	}

	protected void addItemDetailPage(TourItemEntity i){
		if (!onMuseum() && i.isOnly_view_at_museum()) {
			showWarningMessage(0, R.string.content_in_museum);
			return;
		}
		addItemDetailPage(i.getId());
	}

	protected void addItemDetailWithoutPurchasePage(ItemEntity i){
		if (!onMuseum() && i.isOnly_view_at_museum()) {
			showWarningMessage(0, R.string.content_in_museum);
			return;
		}
        EventLog.sendLog(getActivity(), EventLog.LogEventType.ItemOpened, EventLog.LogParamName.ItemId, i.getId());
        addPage(BranchConfig.getItemPage(i.getId(),true));
	}

    /**
     * Opens the page only under MainActivity, through addPage(f, false); under ItemViewActivity
     * nothing opens, but the buttons are still cleared.
     */
    protected void replacePage(BaseFragment f) {
        if (f != null) {
            if (getMainActivity() != null)
                getMainActivity().addPage(f, false);
            if (right_buttons!=null && right_buttons.getChildCount()!=0)
                right_buttons.removeAllViews();
        }
    }

	/**
	 * Adds rather than replaces, so the current screen stays underneath. The back-stack entry is
	 * named after the gallery class. The four animations cover enter, exit, pop-enter and
	 * pop-exit. getActivity must not be null here.
	 */
	protected void addPageFromBottom(BaseFragment f){
		FragmentManager fm = getActivity().getFragmentManager();
		FragmentTransaction ts = fm.beginTransaction();
		ts.addToBackStack(GalleryPhotoPresentingViewPager.class.getName());
		ts.setCustomAnimations(R.animator.slide_in_from_bottom, R.animator.slide_out_to_bottom,
				R.animator.slide_in_from_bottom, R.animator.slide_out_to_bottom);
		ts.add(R.id.content, f).commit();
	}

	/**
	 * Does nothing unless the host is MainActivity.
	 */
	protected void back() {
		if (getMainActivity() != null)
			getMainActivity().onBackPressed();
	}

	public void error() {

	}

	/**
	 * Checks MainActivity first, then ItemViewActivity, and returns null for any other host.
	 */
	protected ProgressView getProgress() {
		return getActivity() != null && getActivity() instanceof MainActivity?((MainActivity) getActivity()).getProgress():
            (getActivity() != null && getActivity() instanceof ItemViewActivity?((ItemViewActivity) getActivity()).getProgress():null);
	}

	/**
	 * Posting to the UI thread lets background callers use this. Only MainActivity's progress view
	 * is shown.
	 */
	protected void showProgress() {
            if (getActivity() != null && getActivity() instanceof MainActivity)
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        ProgressView pw = ((MainActivity) getActivity()).getProgress();
                        if (pw != null)
                            pw.show();
                    }
                });
	}

	/**
	 * Mirrors showProgress: it is posted to the UI thread and limited to MainActivity.
	 */
	protected void hideProgress() {
            if (getActivity() != null && getActivity() instanceof MainActivity)
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        ProgressView pw = ((MainActivity) getActivity()).getProgress();
                        if (pw != null)
                            pw.hide();
                    }
                });

	}

	public void cleanHintEntry(){
		if (getActivity() != null && getActivity() instanceof MainActivity){
			((MainActivity) getActivity()).cleanHintEntry();
		} else 
			if (getActivity() != null && getActivity() instanceof ItemViewActivity){
				((ItemViewActivity) getActivity()).cleanHintEntry();
		}
	}

	/**
	 * Returns false when there is no supported host.
	 */
	public boolean isHintShowed(String key){
		return getActivity() != null && getActivity() instanceof MainActivity ? ((MainActivity) getActivity()).isHintShowed(key):
			(getActivity() != null && getActivity() instanceof ItemViewActivity?((ItemViewActivity) getActivity()).isHintShowed(key): false);
	}

	public void setHintEntry(String key, int x, int y, String text, int pos_x, int pos_y){
		if (getActivity() != null && getActivity() instanceof MainActivity){
			((MainActivity) getActivity()).setHintEntry(key, x, y, text, pos_x, pos_y);
		} else 
			if (getActivity() != null && getActivity() instanceof ItemViewActivity){
				((ItemViewActivity) getActivity()).setHintEntry(key, x, y, text, pos_x, pos_y);
		}
	}

	public void showHint(){
		if (getActivity() != null && getActivity() instanceof MainActivity){
			((MainActivity) getActivity()).showHint();
		} else 
			if (getActivity() != null && getActivity() instanceof ItemViewActivity){
				((ItemViewActivity) getActivity()).showHint();
		}
	}

	public boolean arAvailable(){
		return getActivity() != null && getActivity() instanceof BaseActivity?((BaseActivity) getActivity()).arAvailable():false;
	}

	/**
	 * Moves only vertically, from `from` to `to` pixels over 600 ms, after a delay of offsetr ms.
	 * Example: 200, 0, 100 waits 100 ms and then rises 200 px.
	 */
	protected Animation setTranslateAnimation(int from, int to, int offsetr, Animation.AnimationListener animationListener) {
		TranslateAnimation anim = new TranslateAnimation(
		    /*fromXDelta*/0,
		    /*toXDelta*/0,
		    /*fromYDelta*/from,
		    /*toYDelta*/to
		);
		anim.setDuration(600);
		anim.setStartOffset(offsetr);
		if (animationListener != null)
			anim.setAnimationListener(animationListener);
		return anim;
	}

	/**
	 * Hides only BoxMessage views that are direct children of content.
	 */
	protected void hideBarDialogMessage() {
		for (int i=0; i<content.getChildCount(); i++){
			View c = content.getChildAt(i);
			if (c != null && c instanceof BoxMessage)
				((BoxMessage)c).hide();
		}
	}

	/**
	 * The shorter overloads default to a delay of 7 and a Yes label.
	 */
	protected BoxMessage showBarDialogMessage(int title, int message) {
		return showBarDialogMessage(title, message, 7, R.string.yes, null);
	}

	protected BoxMessage showBarDialogMessage(int title, int message, BoxMessage.BarDialogMessageListener listener) {
		return showBarDialogMessage(title, message, 7, R.string.yes, listener);
	}
	
	protected BoxMessage showBarDialogMessage(int title, int message, int delay, BoxMessage.BarDialogMessageListener listener) {
		return showBarDialogMessage(title, message, delay, R.string.yes, listener);
	}
	
	/**
	 * An id of 0 or below becomes a null string instead of a resource lookup.
	 */
	protected BoxMessage showBarDialogMessage(int title, int message, int delay, int buttonYes, BoxMessage.BarDialogMessageListener listener) {
		return showBarDialogMessage(title > 0 ? getString(title) : null, message > 0 ? getString(message) : null, delay, buttonYes > 0 ? getString(buttonYes) : null, listener);
	}

	protected BoxMessage showBarDialogMessage(int title, int message, int delay, int buttonYes, int buttonNo, BoxMessage.BarDialogMessageListener listener) {
		return showBarDialogMessage(title > 0 ? getString(title) : null, message > 0 ? getString(message) : null, delay, buttonYes > 0 ? getString(buttonYes) : null, buttonNo > 0 ? getString(buttonNo) : null, listener);
	}

	protected BoxMessage showBarDialogMessage(String title, String message, int delay, String buttonYes, BoxMessage.BarDialogMessageListener listener) {
		return showBarDialogMessage(title, message, delay, buttonYes, null, listener);
	}

	/**
	 * Returns null before onCreateView has run. Otherwise it prefers messages_content with the
	 * outside animation and falls back to fragment_content with the inside animation.
	 */
	protected BoxMessage showBarDialogMessage(String title, String message, int delay, String buttonYes, String buttonNo, BoxMessage.BarDialogMessageListener listener) {
		if (messages_content == null && fragment_content == null)
			return null;
		BoxMessage barDialogMessage = new BoxMessage(getActivity(), BoxMessage.Type.MESSAGE_DIALOG, title, message, delay, buttonYes, buttonNo, listener);
		if (messages_content != null)
			barDialogMessage.showByOutsideAnimation(messages_content);
		else 
		if (fragment_content != null)
			barDialogMessage.showByInsideAnimation(fragment_content);
		else 
			return null;
		return barDialogMessage;
	}

	protected BoxMessage showWarningMessage(int title, int message) {
		return showWarningMessage(title > 0 ? getString(title) : null, message > 0 ? getString(message) : null, null);
	}

	/**
	 * @return the shown message box, or null if there is no container to show it in
	 */
	protected BoxMessage showWarningMessage(String title, String message, BoxMessage.BarDialogMessageListener listener) {
		if (messages_content == null && fragment_content == null)
			return null;
		// Warnings use a fixed delay of 10 and no buttons; showErrorMessage has the same shape
		// with the error type.
		BoxMessage bm = new BoxMessage(getActivity(), BoxMessage.Type.MESSAGE_WARNING, title, message, 10, null, null, listener);
		if (messages_content != null)
			bm.showByOutsideAnimation(messages_content);
		else
		if (fragment_content != null)
			bm.showByInsideAnimation(fragment_content);
		else 
			return null;
		return bm;
	}

	protected BoxMessage showErrorMessage(int title, int message) {
		return showErrorMessage(title > 0 ? getString(title) : null, message > 0 ? getString(message) : null, null);
	}

	protected BoxMessage showErrorMessage(String title, String message, BoxMessage.BarDialogMessageListener listener) {
		if (messages_content == null && fragment_content == null)
			return null;
		BoxMessage bm = new BoxMessage(getActivity(), BoxMessage.Type.MESSAGE_ERROR, title, message, 10, null, null, listener);
		if (messages_content != null)
			bm.showByOutsideAnimation(messages_content);
		else
		if (fragment_content != null)
			bm.showByInsideAnimation(fragment_content);
		else 
			return null;
		return bm;
	}

	/**
	 * Each showWebView variant builds an HtmlFragment and opens it through addPage; an id of 0
	 * gives an empty title or URL.
	 */
	protected void showWebView(String url) {
		addPage(HtmlFragment.newInstance(url));
	}

	protected void showWebView(String title, String url){
		addPage(HtmlFragment.newInstance(title, url));
	}

	protected void showWebView(int title_id, String url){
		addPage(HtmlFragment.newInstance(title_id > 0 ? getString(title_id) : "", url));
	}
	
	protected void showWebView(int title_id, int url_id){
		addPage(HtmlFragment.newInstance(title_id>0?getString(title_id):"", url_id>0?getString(url_id):""));
	}

	protected void showWebViewFromHtml(int title_id, String html){
		addPage(HtmlFragment.newInstanceFromHtml(title_id>0?getString(title_id):"", html));
	}
	
	/**
	 * Inner, not static, so startActivity runs through the enclosing fragment. It returns true for
	 * every URL, so the WebView never loads one itself. tel opens the dialer, mailto sends to the
	 * text after the prefix with a fixed subject and body, map uses the rest as a maps query (for
	 * example "map:Louvre" searches Louvre), and any other URL opens in a new HtmlFragment page.
	 */
	public class LocalWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (url.startsWith("tel:")) {
				Intent intent = new Intent(
						Intent.ACTION_DIAL);
				intent.setData(Uri.parse(url));
				startActivity(intent);
			} else if (url.startsWith("mailto:")) {
				String email = url.substring("mailto:".length());
				String msg = "Body of message.";
				Intent sendIntent = new Intent(Intent.ACTION_SEND);
				sendIntent.setType("message/rfc822");
				sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[] {email});
				sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Subject");
				sendIntent.putExtra(Intent.EXTRA_TEXT,    msg);
				startActivity(sendIntent);
			} else if (url.startsWith("map:")) {					
		        String map = "http://maps.google.com/maps?q=" + url.substring("map:".length());
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(map));
				startActivity(intent);
			} else {
				showWebView(url);
			}
			return true;			
		}
	}

	protected void openCall(String phone){
		// ACTION_DIAL only pre-fills the dialer, so no call permission is involved.
		Intent callintent= new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+phone));
		startActivity(callintent);
	}

	protected void sendEmail(String email){
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setType("message/rfc822");
		sendIntent.putExtra(Intent.EXTRA_EMAIL  ,   new String[]{email});
		sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Contact");
		// The chooser lets the user pick the mail app every time.
		startActivity(Intent.createChooser(sendIntent, "Send Email"));
	}

	protected void openIntent(String intent){
		// Any URI string is accepted; startActivity throws ActivityNotFoundException if no app
		// handles it.
		Intent sendIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(intent));
		startActivity(sendIntent);
	}

	protected void showByAlpha(View v){
		showByAlpha(v, null);
	}

	protected void showByAlpha(View v, Animation.AnimationListener l){
		// Already visible views are left alone. The view is made VISIBLE before the fade starts so
		// it is drawn while fading in.
		if (v.getVisibility() == View.VISIBLE) return;
		AlphaAnimation anim = new AlphaAnimation(0, 1);
		anim.setDuration(300);
		v.setVisibility(View.VISIBLE);
		v.startAnimation(anim);
		if (l != null)
			anim.setAnimationListener(l);
	}

	protected void hideByAlpha(View v){
		hideByAlpha(v, null);
	}

	protected void hideByAlpha(View v, Animation.AnimationListener l){
		// Only acts on a VISIBLE view. INVISIBLE keeps its layout space while the fade plays.
		if (v.getVisibility() != View.VISIBLE) return;
		AlphaAnimation anim = new AlphaAnimation(1, 0);
		anim.setDuration(300);
		v.setVisibility(View.INVISIBLE);
		v.startAnimation(anim);
		if (l != null)
			anim.setAnimationListener(l);
	}

	/**
	 * The set fades in over 300 ms, holds, then fades out from show_time + 300 ms and sets GONE
	 * when done. Example: show_time 2000 stays fully shown from 300 to 2300 ms and is gone at 2600
	 * ms.
	 */
	protected void showAndHide(final View v, long show_time){
		if (v.getVisibility() == View.VISIBLE) return;
		AnimationSet sanim = new AnimationSet(true);
		AlphaAnimation anim = new AlphaAnimation(0, 1);
		anim.setDuration(300);
		sanim.addAnimation(anim);
		AlphaAnimation anim1 = new AlphaAnimation(1, 0);
		anim1.setDuration(300);
		anim1.setStartOffset(show_time + 300);
		sanim.addAnimation(anim1);
		sanim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				v.setVisibility(View.GONE);
			}
		});
		v.setVisibility(View.VISIBLE);
		v.startAnimation(sanim);
	}

	/**
	 * Slides in from one full screen width to the left over 400 ms. The right, bottom and hide
	 * variants differ only in direction, and the hide variants set GONE first.
	 */
	protected void showFromLeft(View v){
		v.setVisibility(View.VISIBLE);
		TranslateAnimation anim = new TranslateAnimation(
		    /*fromXDelta*/-getResources().getDisplayMetrics().widthPixels,
		    /*toXDelta*/0,
		    /*fromYDelta*/0,
		    /*toYDelta*/0
		);
		anim.setDuration(400);
		v.startAnimation(anim);
	}

	protected void showFromRight(View v){
		v.setVisibility(View.VISIBLE);
		TranslateAnimation anim = new TranslateAnimation(
		    /*fromXDelta*/getResources().getDisplayMetrics().widthPixels,
		    /*toXDelta*/0,
		    /*fromYDelta*/0,
		    /*toYDelta*/0
		);
		anim.setDuration(400);
		v.startAnimation(anim);
	}

	protected void hideToLeft(View v){
		v.setVisibility(View.GONE);
		TranslateAnimation anim = new TranslateAnimation(
		    /*fromXDelta*/0,
		    /*toXDelta*/-getResources().getDisplayMetrics().widthPixels,
		    /*fromYDelta*/0,
		    /*toYDelta*/0
		);
		anim.setDuration(400);
		v.startAnimation(anim);
	}

	protected void hideToRight(View v){
		v.setVisibility(View.GONE);
		TranslateAnimation anim = new TranslateAnimation(
		    /*fromXDelta*/0,
		    /*toXDelta*/getResources().getDisplayMetrics().widthPixels,
		    /*fromYDelta*/0,
		    /*toYDelta*/0
		);
		anim.setDuration(400);
		v.startAnimation(anim);
	}

	protected void showFromBottom(View v){
		v.setVisibility(View.VISIBLE);
		TranslateAnimation anim = new TranslateAnimation(
		    /*fromXDelta*/0,
		    /*toXDelta*/0,
		    /*fromYDelta*/getResources().getDisplayMetrics().heightPixels,
		    /*toYDelta*/0
		);
		anim.setDuration(400);
		v.startAnimation(anim);
	}

	protected void hideToBottom(View v){
		v.setVisibility(View.GONE);
		TranslateAnimation anim = new TranslateAnimation(
		    /*fromXDelta*/0,
		    /*toXDelta*/0,
		    /*fromYDelta*/0,
		    /*toYDelta*/getResources().getDisplayMetrics().heightPixels
		);
		anim.setDuration(400);
		v.startAnimation(anim);
	}

	protected void playVideo(AppVideoEntity r) {
		playVideo(r, 0);
	}

	/**
	 * A direct video file wins: VideoActivity gets the entity and item_id, which is 0 from the
	 * one-argument overload. Otherwise a YouTube id opens the standalone player with the app's key
	 * resource and logs an event with -1.0F. With neither, nothing happens.
	 */
	protected void playVideo(AppVideoEntity r, long item_id) {
		if (r != null) {
			if (r.getVideo() != null && r.getVideo().length() > 0) {
				Intent i = new Intent(getActivity(), VideoActivity.class);
				i.putExtra("entity", r);
				i.putExtra("item_id", item_id);
				startActivity(i);
			} else {
				if (r.getYoutube_id() != null && r.getYoutube_id().length() > 0) {
					Intent intent = YouTubeStandalonePlayer.createVideoIntent(getActivity(), getString(R.string.google_id),
							r.getYoutube_id());
					startActivity(intent);
					EventLog.sendItemVideo(getActivity(), item_id, r.getId(), -1.0F);
				}
			}
		}
	}

}
