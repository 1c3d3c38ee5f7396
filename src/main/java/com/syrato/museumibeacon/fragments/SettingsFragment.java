/*
 * Edits app settings for scanning times, map display, downloads, event logging, language and font
 * size. createContentView binds the widgets and fills them from SettingsManager and EventLog.
 * onViewCreated builds the language and font-size spinners from the current locale and the stored
 * scale, then adds a Save button. save() writes every value back and asks MainActivity to recreate
 * itself when the language or font scale changed. A long press on the scroll or content area
 * toggles the visibility of the advanced rows through showHide.
 */
package com.syrato.museumibeacon.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.syrato.museumibeacon.MainActivity;
import com.syrato.museumibeacon.R;
import com.syrato.museumibeacon.utils.EventLog;
import com.syrato.museumibeacon.utils.SettingsManager;
import com.syrato.museumibeacon.widgets.switchbutton.SwitchButton;

import java.util.Locale;

public class SettingsFragment extends BaseFragment implements View.OnClickListener,
		View.OnLongClickListener {
	/**
	 * This is the name of the preferences file opened in onCreate, and it is public so other code
	 * can open the same file.
	 */
	public static final String PREFS_NAME = "Settings_name";
	private SharedPreferences		settings;
	
	private Spinner					language,font_size;
	/**
	 * lang_id holds the language codes matched against the locale and passed to
	 * SettingsManager.setLanguage. The switch in onViewCreated treats positions 2, 3 and 4 as es,
	 * ja and zh, so the resource arrays must keep the same order.
	 */
	private String[]				lang_id, lang_select_en, lang_select_es, lang_select_ja, lang_select_zh;
	/**
	 * init_pos is the spinner position chosen at view creation. save() compares the current
	 * selection against it to detect a language change and updates it after storing the new
	 * language.
	 */
	private int						init_pos;
	private EditText				unavailableTime, inRangeTime;
	private EditText	zoomTime;
	private SwitchButton eventLogEnabled,showUserLocation,progressiveDownload, showBeaconsOnMap, shortTimeFormat;

	public static final SettingsFragment newInstance() {
		return new SettingsFragment();
	}

	public SettingsFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.settings);
		settings = getActivity().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	@Override
	public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_settings, container, false);
		lang_id = getResources().getStringArray(R.array.lang_name);
		lang_select_en = getResources().getStringArray(R.array.lang_select_en);
		lang_select_es = getResources().getStringArray(R.array.lang_select_es);
		lang_select_ja = getResources().getStringArray(R.array.lang_select_ja);
		lang_select_zh = getResources().getStringArray(R.array.lang_select_zh);
		language = (Spinner) rootView.findViewById(R.id.language);
		font_size =  (Spinner) rootView.findViewById(R.id.font_size);
		unavailableTime = (EditText) rootView.findViewById(R.id.unavailable_time);
		inRangeTime = (EditText) rootView.findViewById(R.id.in_range_time);
		eventLogEnabled = (SwitchButton) rootView.findViewById(R.id.event_log_enabled);
		showUserLocation = (SwitchButton) rootView.findViewById(R.id.show_user_location);
		zoomTime = (EditText) rootView.findViewById(R.id.zoom_time);
		progressiveDownload = (SwitchButton) rootView.findViewById(R.id.progressive_download);
		showBeaconsOnMap = (SwitchButton) rootView.findViewById(R.id.show_beacons_on_map);
		shortTimeFormat = (SwitchButton) rootView.findViewById(R.id.short_time_format);

		((TextView) rootView.findViewById(R.id.version)).setText("v.2.1.5");
		
		// Stored values are copied into the widgets here, and save() reads them back from the same
		// widgets.
		unavailableTime.setText(Integer.toString(SettingsManager.getUnavailableTime()));
		inRangeTime.setText(Integer.toString(SettingsManager.getInRangeTime()));
		showUserLocation.setChecked(SettingsManager.getShowUserLocation());
		zoomTime.setText(Integer.toString(SettingsManager.getZoomTime()));
		progressiveDownload.setChecked(SettingsManager.getProgressiveDownload());
		showBeaconsOnMap.setChecked(SettingsManager.getShowBeaconsOnMap());
		shortTimeFormat.setChecked(SettingsManager.getShortTimeFormat());
		eventLogEnabled.setChecked(EventLog.getInstance().isEnabled());
		// Only the two policy rows get click handling, while long presses on either container
		// toggle the advanced rows.
		rootView.findViewById(R.id.privacy_policy).setOnClickListener(this);
		rootView.findViewById(R.id.terms_of_use).setOnClickListener(this);
		rootView.findViewById(R.id.scroll).setOnLongClickListener(this);
		rootView.findViewById(R.id.content).setOnLongClickListener(this);
		
		return rootView;
	}
	
	/**
	 * Shows first_tab[i] as the main label and, when second_tab is non-null, second_tab[i]
	 * underneath it. second_tab must therefore be at least as long as first_tab. The closed
	 * spinner uses language_row and the open list uses language_list_row.
	 */
	public class LanguageAdapter extends BaseAdapter {
		private LayoutInflater	inflater;
		private String[]		first_tab;
		private String[]		second_tab;
		
		public LanguageAdapter(LayoutInflater inflater, String[] f, String[] s) {
			super();
			this.inflater = inflater;
			first_tab = f;
			second_tab = s;
		}
		
		
		
		@Override
		public int getCount() {
			// The row count comes from first_tab only, and second_tab is indexed with the same
			// positions.
			return first_tab.length;
		}

		@Override
		public Object getItem(int position) {
			return first_tab[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.language_row, parent, false);
			}
			TextView t1 = (TextView) convertView.findViewById(R.id.name);
			TextView t2 = (TextView) convertView.findViewById(R.id.e_name);
			
			t1.setText(first_tab[position]);
			// Visibility is set on every call because a recycled convertView may still carry the
			// state of another row.
			if (second_tab!=null) 
			{
				t2.setVisibility(View.VISIBLE);
				t2.setText(second_tab[position]);
			}
			else
			{
				t2.setVisibility(View.GONE);
			}
			return convertView;
		}
		
		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.language_list_row, parent, false);
			}
			TextView t1 = (TextView) convertView.findViewById(R.id.name);
			TextView t2 = (TextView) convertView.findViewById(R.id.e_name);
			
			t1.setText(first_tab[position]);
			if (second_tab!=null) 
			{
				t2.setVisibility(View.VISIBLE);
				t2.setText(second_tab[position]);
			}
			else
			{
				t2.setVisibility(View.GONE);
			}
			return convertView;
		}
	}
	
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// showHide flips whatever visibility the layout gave the advanced rows, so the initial
		// state is the opposite of the layout's state.
		showHide();
		init_pos = 0;
		String lang = Locale.getDefault().getLanguage();
		// The last matching code wins, and when nothing matches, init_pos stays 0 and the default
		// English-only adapter is used.
		for (int i = 0; i < lang_id.length; i++) {
			if (lang_id[i].contentEquals(lang))
				init_pos = i;
		}
		// For positions 2 to 4, names are shown in that language with English beneath. Any other
		// position shows English only, and the null second_tab hides the second line.
		switch (init_pos) {
		case 2:
			language.setAdapter(new LanguageAdapter(getActivity().getLayoutInflater(), lang_select_es, lang_select_en));
			break;
		
		case 3:
			language.setAdapter(new LanguageAdapter(getActivity().getLayoutInflater(), lang_select_ja, lang_select_en));
			break;
		
		case 4:
			language.setAdapter(new LanguageAdapter(getActivity().getLayoutInflater(), lang_select_zh, lang_select_en));
			break;
		
		default:
			language.setAdapter(new LanguageAdapter(getActivity().getLayoutInflater(), lang_select_en, null));
			break;
		}
		language.setSelection(init_pos);
		
		String[] tab = {getString(R.string.small),getString(R.string.medium),getString(R.string.large)};
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, tab);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		font_size.setAdapter(adapter);
		int scale = SettingsManager.getFontScaleInPercent();
		// This reverses save's mapping: above 121 selects large (so the stored 123 maps back to
		// large), 101 to 121 selects medium (so 115 maps back to medium), and 100 or less leaves
		// the default small.
		if (scale>100) 
		{
			if (scale>121) 
			{
				font_size.setSelection(2);
			}
			else
			{
				font_size.setSelection(1);
			}
		}
		
		// Settings are written only when this button calls save(), and leaving the screen without
		// tapping it discards the edits.
		addTextButton(R.string.l_save, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				save();
			}
		});
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.privacy_policy:
			// Both policy pages are bundled assets loaded by file URL, with a string resource used
			// as the title.
			showWebView(R.string.privacy_policy, "file:///android_asset/privacy.html");
			break;

		case R.id.terms_of_use:
			showWebView(R.string.terms_of_use, "file:///android_asset/tc.html" );
			break;

		default:
			break;
		}
	}

	@Override
	public boolean onLongClick(View v) {
		showHide();
		// Returning false leaves the long press unconsumed.
		return false;
	}
	
	private void showHide()
	{
		// The state of one row decides the new state for all of them, so every row is set to the
		// opposite of unavailable_time_content's current visibility.
		boolean b = getView().findViewById(R.id.unavailable_time_content).getVisibility() == View.VISIBLE;
		getView().findViewById(R.id.unavailable_time_content).setVisibility(b ? View.GONE : View.VISIBLE);
		getView().findViewById(R.id.in_range_time_content).setVisibility(b ? View.GONE : View.VISIBLE);
		getView().findViewById(R.id.show_user_location_content).setVisibility(b ? View.GONE : View.VISIBLE);
		getView().findViewById(R.id.event_log_enabled_content).setVisibility(b ? View.GONE : View.VISIBLE);
		getView().findViewById(R.id.zoom_time_content).setVisibility(b ? View.GONE : View.VISIBLE);
		getView().findViewById(R.id.show_beacons_on_map_content).setVisibility(b ? View.GONE : View.VISIBLE);
		getView().findViewById(R.id.progressive_download_content).setVisibility(!b ? View.VISIBLE : View.GONE);
		
	}
	private void save() {
		
		// An empty field stores 0, and any non-empty text is parsed as an integer.
		if (unavailableTime.getText().length() != 0) {
			SettingsManager.setUnavailableTime(Integer.parseInt(unavailableTime.getText().toString()));
		} else {
			SettingsManager.setUnavailableTime(0);
		}

		if (inRangeTime.getText().toString().length() != 0) {
			SettingsManager.setInRangeTime(Integer.parseInt(inRangeTime.getText().toString()));
		} else {
			SettingsManager.setInRangeTime(0);
		}
		SettingsManager.setShowUserLocation(showUserLocation.isChecked());
		
		if (zoomTime.getText().length() != 0) {
			SettingsManager.setZoomtime(Integer.parseInt(zoomTime.getText().toString()));
		} else {
			SettingsManager.setZoomtime(0);
		}
		
		SettingsManager.setProgressiveDownload(progressiveDownload.isChecked());
		SettingsManager.setShowBeaconsOnMap(showBeaconsOnMap.isChecked());
		SettingsManager.setShortTimeFormat(shortTimeFormat.isChecked());
		EventLog.getInstance().setEnabled(eventLogEnabled.isChecked());
		
		
		boolean lang_change = false;
		boolean scale_change = false;
		
		if (language.getSelectedItemPosition() != init_pos) {
			lang_change = true;
			init_pos = language.getSelectedItemPosition();
			// Position 0 stores an empty string rather than lang_id[0], and every other position
			// stores its code from lang_id.
			if (language.getSelectedItemPosition() > 0) {
				String lang = lang_id[language.getSelectedItemPosition()];
				SettingsManager.setLanguage(lang);
			}
			else
			{
				SettingsManager.setLanguage("");
			}
		}
		
		int scale = SettingsManager.getFontScaleInPercent();
		int new_scale = 100;
		
		// The mapping is position 0 to 100, position 1 to 115 and position 2 to 123. For example,
		// a stored 100 with "large" selected gives 123, which sets scale_change.
		switch (font_size.getSelectedItemPosition()) {
		case 1:
			new_scale = 115;
			break;
		case 2:
			new_scale = 123;
			break;

		default:
			new_scale = 100;
			break;
		}
		
		if (new_scale != scale) {
			scale_change = true;
			SettingsManager.setFontScaleInPercent(new_scale);
		}
		
		
		// Only language or scale changes trigger recreation, and only when the host is
		// MainActivity, while the other values take effect without it.
		if ((lang_change || scale_change) && getActivity() instanceof MainActivity) {
			((MainActivity)getActivity()).recreateActivity();
		}		
		// The toast is shown after every save, whether or not anything changed.
		Toast.makeText(getActivity(), "SAVED SUCCESSFULLY", Toast.LENGTH_SHORT).show();

	}

}
