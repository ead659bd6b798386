/*
 * Shows one setting as a single-choice list and keeps the chosen entry. onCreate reads the Header
 * argument for the title and a default value. onResume fills the option list once, either from a
 * string array or, for the home-launcher title, from installed home apps, and checks the current
 * entry. onItemClick moves the selection and onPause writes it to default SharedPreferences.
 * mOptionsList is shared with the adapter, and for the home title mHomeComponentArray holds the
 * component at the same index as each label; entries containing "1080P" are committed only after a
 * login callback reports success.
 */
package com.youku.tv.settings.fragment;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.youku.lib.ui.TVBaseActivity;
import com.youku.tv.settings.R;
import com.youku.tv.settings.model.Header;
import com.youku.tv.settings.stubs.ICallLoginCallback;
import com.youku.tv.settings.stubs.ICallLoginDialogStub;
import com.youku.tv.settings.util.Utils;
import com.youku.tv.settings.util.YouKuMap;

import java.util.ArrayList;
import java.util.List;

public class OptionsFragment extends SettingBaseFragment implements AdapterView.OnItemClickListener {
	private static final String TAG = OptionsFragment.class.getSimpleName();
	/**
	 * Index in mOptionsList of the committed choice; the login callback's onError falls back to
	 * it.
	 */
	private int mCurOptionPositon;
	/**
	 * Display text of the committed choice; saveData maps it through YouKuMap.SETTING_MAP to the
	 * value that is stored.
	 */
	private String mCurOptionValue;
	
	private Header mHeader;
	
	/**
	 * Filled by getHomeAppList in the same order as the labels it adds, so one list position
	 * indexes both.
	 */
	private ComponentName[] mHomeComponentArray;
	private boolean mIsHomeTitle = false;
	private boolean mIsWeatherProvince = false;
	private boolean mIsWeatherCity = false;
	private ListView mOptionsListView;
	private ArrayList<String> mOptionsList;
	private OptionsAdapter mOptionsAdapter;
	
	/**
	 * Static and assigned from outside; when null, onItemClick takes no action for entries
	 * containing "1080P".
	 */
	public static ICallLoginDialogStub callLoginDialog = null;
	
	private String mTitle;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Bundle bundle = getArguments();
		if (bundle != null) {
			mHeader = (Header) bundle.getParcelable("header");
			if (mHeader != null) {
				// The title drives everything below: saveData, getValueByHeaderTitle and the
				// adapter all compare it against resource strings.
				mTitle = getResources().getString(mHeader.titleRes);
				Log.e(TAG, "onCreate, mTitle = " + mTitle);
				// Starting value from the header default; for ordinary options,
				// updateSelectedValue replaces it with the stored preference during the first
				// onResume.
				mCurOptionValue = YouKuMap.SETTING_MAP.get(
						getResources().getString(mHeader.defValueRes));
				
				if (mTitle.equals(getActivity().getResources()
						.getString(R.string.launch_options_home))) {
					Log.e(TAG, "onCreate, mIsHomeTitle = true");
					mIsHomeTitle = true;
				} else if (mTitle.equals(getActivity()
						.getString(R.string.weather_province))) {
				} else if (mTitle.equals(getActivity()
						.getString(R.string.weather_city))) {
				}
			}
		}
		
		// Starts empty so that the first onResume fetches the options.
		mOptionsList = new ArrayList<String>();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// release clears the list the adapter holds, which is mOptionsList itself, so the
		// fragment's options are emptied as well.
		if (null != mOptionsAdapter) {
			mOptionsAdapter.release();
			mOptionsAdapter = null;
		}
		mOptionsListView = null;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final View v = inflater.inflate(R.layout.fragment_options, container,
				false);
		TextView title = (TextView) v.findViewById(R.id.tv_title_name);
		title.setText(mTitle);
		
		mOptionsListView = (ListView) v
				.findViewById(R.id.lv_options);
		mOptionsListView.setOnItemClickListener(this);
		return v;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Fetch only once; a later resume reuses the filled list and only rebuilds the adapter.
		if (mOptionsList.size() <= 0) {
			fetchOptionsData();
		}
		
		if (mOptionsList.size() > 0) {
			// Example: options [SD, HD, 1080P] with current value HD give position 1, which is
			// checked below.
			mCurOptionPositon = mOptionsList.indexOf(mCurOptionValue);
			
			mOptionsAdapter= new OptionsAdapter(getActivity().getApplicationContext(), mOptionsList);
			mOptionsListView.setAdapter(mOptionsAdapter);
			
			// Single-choice mode keeps one check mark, and ListView moves that mark to the clicked
			// row before onItemClick runs.
			mOptionsListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			mOptionsListView.setItemChecked(mCurOptionPositon, true);
			
			mOptionsListView.requestFocus();
		} else {
			// With no options to show, leave the screen after one second through the activity's
			// back handling.
			new Handler().postDelayed(new Runnable() {
				public void run() {
					finishFragment();
				}
			}, 1000);
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		// The home choice is not saved here; it takes effect when launchHome starts the chosen
		// launcher.
		if (!mIsWeatherProvince && !mIsWeatherCity) {
			if (!mIsHomeTitle) {
				saveData();
			}
		}
	}

	/**
	 * Chooses the source of options by the flags set in onCreate; only the default branch also
	 * loads the stored selection.
	 */
	private void fetchOptionsData() {
		if (mIsHomeTitle) {
			getHomeAppList(mOptionsList);
		} else if (mIsWeatherProvince) {
			getWeatherProvinceList(mOptionsList);
		} else if (mIsWeatherCity) {
			getWeatherCityList(mOptionsList);
		} else {
			onBuildHeaders(mOptionsList);
			updateSelectedValue();
		}
	}
	
	private void getWeatherProvinceList(ArrayList<String> list) {
    }
	
	private void getWeatherCityList(ArrayList<String> list) {
	}
	
	private void onBuildHeaders(ArrayList<String> list) {
		// Zero means the header carries no option array, which leaves the list empty.
		if (mHeader.arrayRes > 0) {
			String[] array = getActivity().getResources().getStringArray(
					mHeader.arrayRes);
			if (null != array) {
				for (String str : array) {
					list.add(str);
				}
			}
		}
	}
	
	private void updateSelectedValue() {
		// Reads the saved preference and turns it into the display entry that onResume looks up in
		// the list.
		String value = getValueByHeaderTitle(mTitle);
		mCurOptionValue = YouKuMap.SETTING_MAP.get(value);
	}
	
	/**
	 * Returns the stored preference for the given title, using the same keys and defaults as
	 * saveData, or null if the title matches none of the six listed settings. The language value
	 * passes through checkLanguage, so an unknown stored language comes back as the Chinese
	 * option.
	 */
	public String getValueByHeaderTitle(CharSequence title) {
		String value = null;
		
		if (title.equals(getActivity().getString(R.string.player_quality))) {
			value = PreferenceManager.getDefaultSharedPreferences(
					getActivity().getApplicationContext()).getString(
					"setting_quality", getActivity().getString(R.string.lib_option_value_format_hd));
		} else if (title.equals(getActivity().getString(
				R.string.player_language))) {
			value = checkLanguage(PreferenceManager
					.getDefaultSharedPreferences(
							getActivity().getApplicationContext()).getString(
							"setting_language",
							getActivity().getString(R.string.lib_option_language_ch)));
		} else if (title.equals(getActivity().getString(
				R.string.player_aspect_ratio))) {
			value = PreferenceManager.getDefaultSharedPreferences(
					getActivity().getApplicationContext()).getString(
					"setting_aspect_ratio", getActivity().getString(R.string.lib_option_value_aspect_ratio_original));
		} else if (title.equals(getActivity().getString(
				R.string.player_decode))) {
			value = PreferenceManager.getDefaultSharedPreferences(
					getActivity().getApplicationContext()).getString(
					"setting_player_type", getActivity().getString(R.string.lib_option_value_player_type_compatible));
		} else if (title.equals(getActivity().getString(
				R.string.player_key_up_and_down))) {
			value = PreferenceManager.getDefaultSharedPreferences(
					getActivity().getApplicationContext())
					.getString("setting_dpad_key_up_down",
							getActivity().getString(R.string.lib_option_value_dpad_key_up_down_control_volume));
		} else if (title.equals(getActivity().getString(
				R.string.multi_screen_name))) {
			value = PreferenceManager.getDefaultSharedPreferences(
					getActivity().getApplicationContext()).getString(
					"setting_dlna_name", getActivity().getString(R.string.lib_option_value_dlna_name_largescreen));
		}
		
		return value;
	}
	
	/**
	 * Converts the display value back through SETTING_MAP and writes it under the key matching the
	 * title; commit writes synchronously, and titles not listed are ignored.
	 */
	private void saveData() {
		if(mTitle.equals(getActivity().getString(R.string.player_quality))){
			PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext()).edit().putString("setting_quality",YouKuMap.SETTING_MAP.get(mCurOptionValue)).commit();
		}else if(mTitle.equals(getActivity().getString(R.string.player_language))){
			PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext()).edit().putString("setting_language",YouKuMap.SETTING_MAP.get(mCurOptionValue)).commit();
		}else if(mTitle.equals(getActivity().getString(R.string.player_aspect_ratio))){
			PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext()).edit().putString("setting_aspect_ratio",YouKuMap.SETTING_MAP.get(mCurOptionValue)).commit();
		}else if(mTitle.equals(getActivity().getString(R.string.player_decode))){
			PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext()).edit().putString("setting_player_type",YouKuMap.SETTING_MAP.get(mCurOptionValue)).commit();
		}else if(mTitle.equals(getActivity().getString(R.string.player_key_up_and_down))){
			PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext()).edit().putString("setting_dpad_key_up_down",YouKuMap.SETTING_MAP.get(mCurOptionValue)).commit();
		}else if(mTitle.equals(getActivity().getString(R.string.multi_screen_name))){
			PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext()).edit().putString("setting_dlna_name",YouKuMap.SETTING_MAP.get(mCurOptionValue)).commit();
		}
	}
	
	private void getHomeAppList(ArrayList<String> list) {
		Log.e(TAG, "getHomeAppList");
		// Each returned activity becomes one label and one ComponentName at the same index.
		List<ResolveInfo> resList = Utils.getResolveInfoList(getActivity());
		mHomeComponentArray = new ComponentName[resList.size()];
		PackageManager packageManager = getActivity().getPackageManager();
		for (int i = 0; i < resList.size(); i++) {
			ResolveInfo resolveInfo = resList.get(i);
			ComponentName componentName = new ComponentName(
					resolveInfo.activityInfo.packageName,
					resolveInfo.activityInfo.name);
			mHomeComponentArray[i] = componentName;
			list.add(resolveInfo.loadLabel(packageManager).toString());
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position,
			long id) {
		// Entries containing "1080P" need a successful login before the choice is committed.
		String currentSelected = mOptionsList.get(position);
		if (!TextUtils.isEmpty(currentSelected)
				&& (currentSelected.indexOf("1080P") != -1)) {

			if (null != callLoginDialog) {
				callLoginDialog.callLoginDialog(getActivity(),
						new ICallLoginCallback() {
							@Override
							public void onSuccess() {
								// Commits the same state as the branch without login below.
								mOptionsListView.setItemChecked(position, true);
								mCurOptionPositon = position;
								mCurOptionValue = mOptionsList.get(position);
								
								if (mIsHomeTitle) {
									launchHome(position);
								}
							}

							@Override
							public void onError() {
								// ListView has already moved the check to the clicked row, so this
								// puts it back on the committed position.
								mOptionsListView.setItemChecked(mCurOptionPositon, true);
							}
						});
			}
		} else {
			if (mTitle.equals(getActivity().getString(R.string.multi_screen_name))) {
				// Picking a screen name other than the committed one shows a toast built from the
				// title; the choice is still committed below.
				if (position != mCurOptionPositon) {
					((TVBaseActivity) getActivity()).showToast(mTitle+"将在重启设备后更新", Toast.LENGTH_SHORT);
				}
			}
			mOptionsListView.setItemChecked(position, true);
			mCurOptionPositon = position;
			mCurOptionValue = mOptionsList.get(position);
			
			// For the home title, the pick takes effect at once by starting that launcher.
			if (mIsHomeTitle) {
				launchHome(position);
			}
		}
	}
	
	private void launchHome(int position) {
		// The position indexes the array that getHomeAppList filled alongside the labels.
		ComponentName c = mHomeComponentArray[position];
		// Components from the package named here are not started; the caller still records the
		// selection.
		if (!c.getPackageName().equals("com.eltevel.tv")) {
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_HOME);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			intent.setComponent(c);
			startActivity(intent);
		}
	}
	
	/**
	 * Renders each option as a row from the shared list and keeps no selection state of its own.
	 */
	private class OptionsAdapter extends BaseAdapter {
		private ArrayList<String> mHeadersList = new ArrayList<String>();
		private LayoutInflater mInflater;

		public OptionsAdapter(Context context, List<String> objects) {
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Keeps the caller's list rather than a copy, so changes to mOptionsList and calls to
			// release affect both.
			mHeadersList = (ArrayList<String>) objects;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are inflated only when the ListView offers no recycled view to reuse.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.setting_option_item,
						parent, false);
			}
			
			CheckedTextView option = (CheckedTextView) convertView
					.findViewById(R.id.ctv_option);
			CheckedTextView optionIcon = (CheckedTextView) convertView.findViewById(R.id.ctv_option_icon);
			
			// The home-launcher list gets a fixed tick drawable; other lists use the selector
			// drawable.
			if (!mTitle.equals(getActivity().getResources()
					.getString(R.string.launch_options_home))) {
				optionIcon.setBackgroundResource(R.drawable.selector_option_checked_tick_icon);
			} else {
				optionIcon.setBackgroundResource(R.drawable.option_checked_tick_normal_drawable);
			}
			
			String text = (String) mHeadersList.get(position);
			option.setText(text);
			
			return convertView;
		}

		public int getCount() {
			return mHeadersList.size();
		}

		public Object getItem(int position) {
			return mHeadersList.get(position);
		}

		public long getItemId(int position) {
			// Positions serve as ids because the list has no other stable key.
			return position;
		}
		
		/**
		 * Called from onDestroy; the adapter must not be used afterwards, because the list and
		 * inflater are set to null.
		 */
		public void release() {
			notifyDataSetInvalidated();
			mHeadersList.clear();
			mHeadersList = null;
			mInflater = null;
		}
	}
}
