/*
 * Shows one settings page described by a parcelable Header: an optional on/off switch row at the
 * top and, below it, a list of sub-options loaded from a JSON config file. onResume reads the
 * switch state from shared preferences, draws it, and builds the list only when the switch allows
 * it. onPause writes the state back. Clicks on the switch or on list rows flip the drawn state and
 * persist it. A shared header-focus flag on SettingsActivity, the list's focusability, the
 * remembered selection and a pre-draw hook together decide where D-pad focus lands when the user
 * moves between the first-level headers, the switch and the list.
 */
package com.youku.tv.settings.fragment;

import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baseproject.utils.Logger;
import com.youku.lib.YoukuTVBaseApplication;
import com.youku.lib.focuslayer.FocusUtil;
import com.youku.lib.ui.TVBaseActivity;
import com.youku.tv.settings.R;
import com.youku.tv.settings.SettingsActivity;
import com.youku.tv.settings.model.Header;
import com.youku.tv.settings.stubs.ISwitchMultiScreenCallback;
import com.youku.tv.settings.stubs.ISwitchMultiScreenStub;
import com.youku.tv.settings.util.Utils;
import com.youku.tv.settings.util.YouKuMap;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own click, item-click, focus and pre-draw listener. The top switch and the list are
 * wired to it in onCreateView.
 */
public class PropertiesFragment extends SettingBaseListFragment implements
		View.OnClickListener, AdapterView.OnItemClickListener, View.OnFocusChangeListener,
		ViewTreeObserver.OnPreDrawListener {
	private static final String TAG = PropertiesFragment.class.getSimpleName();
	/**
	 * Marks that no list row has been chosen yet. onPreDraw treats this as the cue to select row 0
	 * once.
	 */
	private static final int POSITION_INVALID = -1;
	private ListView mPropertiesListView;
	private PropertiesAdapter mPropertiesAdapter;
	/**
	 * Shared by every adapter built in buildAdatper. It is filled from the config file only while
	 * it is still empty.
	 */
	private ArrayList<Header> mPropertiesList;
	private Header mHeader;
	private TextView mTopSwitchLabelView;
	private LinearLayout mTopSwitchLayout;
	/**
	 * Stays null when the header has no switch title, and the rest of the class treats null as "no
	 * switch on this page".
	 */
	private String mSwitchTitle;
	private boolean mIsSwitchOn;

	/**
	 * Row the user last clicked. onResume restores it, and it is reset to POSITION_INVALID when
	 * focus is on the headers.
	 */
	private int mCurSelectedPosition = POSITION_INVALID;
	/**
	 * Set once any row view changes focus. Until then onPreDraw clears the selected look of the
	 * first row.
	 */
	private boolean mFocusHasChanged;

	/**
	 * Set from outside this class. When it is null, clicking the multi-screen switch only flips
	 * the drawn state and saves it.
	 */
	public static ISwitchMultiScreenStub switchMultiscreen;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The "header" argument is the same key onItemClick uses when it opens a child page, so
		// nested pages are set up the same way.
		Bundle args = getArguments();
		if (args != null) {
			mHeader = args.getParcelable("header");
			if (mHeader != null) {
				// The title is resolved from switchTitleRes, not from the switchTitle string
				// itself. The string only decides whether a switch exists.
				if (!TextUtils.isEmpty(mHeader.switchTitle)) {
					mSwitchTitle = getResources().getString(
							mHeader.switchTitleRes);
				}
			}
		}
		mPropertiesList = new ArrayList<Header>();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mPropertiesAdapter != null) {
			mPropertiesAdapter.release();
			mPropertiesAdapter = null;
		}
		if (mHeader != null) {
			mHeader = null;
		}
		// After this the list is null, so no list-touching callback may run once the fragment is
		// destroyed.
		mPropertiesList.clear();
		mPropertiesList = null;
		mPropertiesListView = null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.d(TAG,"onCreateView");
		View v = inflater.inflate(R.layout.fragment_properties, container, false);
		
		// Marks the root view and points its up and down focus targets at
		// FocusUtil.VIEW_ID_MY_SELF, for the focus layer.
		v.setTag(FocusUtil.VIEW_ID_MARK_FOCUS_COLLEAGE, Integer.valueOf(1));
		v.setNextFocusDownId(FocusUtil.VIEW_ID_MY_SELF);
		v.setNextFocusUpId(FocusUtil.VIEW_ID_MY_SELF);
		
		mTopSwitchLayout = (LinearLayout) v
				.findViewById(R.id.ll_top);
		mTopSwitchLayout.setOnClickListener(this);
		mTopSwitchLayout.setOnFocusChangeListener(this);
		mTopSwitchLayout.setOnKeyListener(mOnKeyListener);

		mTopSwitchLabelView = (TextView) mTopSwitchLayout
				.findViewById(R.id.tv_property_switch_title);
		mTopSwitchLabelView.setText(mSwitchTitle);

		// With no switch title the top row is removed from layout entirely, and only the list
		// remains.
		if (TextUtils.isEmpty(mSwitchTitle)) {
			mTopSwitchLayout.setVisibility(View.GONE);
		}

		mPropertiesListView = (ListView) v
				.findViewById(R.id.lv_property_list);
		mPropertiesListView.setOnItemClickListener(this);
		mPropertiesListView.setOnFocusChangeListener(this);
		mPropertiesListView.setOnKeyListener(mOnKeyListener);
		mPropertiesListView.getViewTreeObserver().addOnPreDrawListener(this);

		// Lets row views take focus themselves. This is why each row gets its own focus and click
		// listeners in getView.
		mPropertiesListView.setItemsCanFocus(true);

		// When this app is the current home, the power-boot switch row is hidden. buildAdatper
		// does the reverse and hides the list when the app is not home.
		if (Utils.isCurrentAppHome(getActivity())) {
			if (!TextUtils.isEmpty(mSwitchTitle)) {
				if (mSwitchTitle.equals(getActivity().getString(
						R.string.launch_options_power_boot_switch))) {
					mTopSwitchLayout.setVisibility(View.GONE);
				}
			}
		}
		// Requires mHeader to have been set from the arguments, since titleRes is read without a
		// null check. Only the weather page shows the source label.
		if (getActivity().getString(mHeader.titleRes).equals(getActivity().getString(R.string.header_weather))) {
			View textSource = v.findViewById(R.id.tv_weather_source);
			textSource.setVisibility(View.VISIBLE);
		} 
		return v;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		Log.d(TAG,"onDestroyView");
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.d(TAG,"onResume");
		// State is re-read on every resume, so a value changed on another page or by the
		// multi-screen callback is shown again.
		mIsSwitchOn = isSwitchOn(mSwitchTitle);
		showSwitchTextAndBackground(mIsSwitchOn);

		if (showOptionList(mIsSwitchOn)) {
			// If the first-level headers hold focus, the page only renders and leaves the
			// selection reset. Otherwise focus goes back to the row the user last clicked.
			if (((SettingsActivity)this.getActivity()).isHeaderHasFocus()) {
				if (mTopSwitchLayout.getVisibility() == View.VISIBLE) {
					// do not let user focus its child view
					mPropertiesListView.setFocusable(false);
				}
				mCurSelectedPosition = POSITION_INVALID;
			} else {
				mPropertiesListView.setSelection(mCurSelectedPosition);
				mPropertiesListView.requestFocus();
			}
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		Log.d(TAG,"onPause");
		// Saves on every pause, so a toggle is persisted even if the click path did not save it.
		saveSwitchData();
	}
	
	/**
	 * Returns true when there is no switch. For the multi-screen switch it compares the stored
	 * preference with the "on" string, defaulting to on. The power-boot and Wi-Fi titles leave
	 * switchDate null and therefore always read as off. Example: title = wifi_switch gives null,
	 * which gives false.
	 */
	private boolean isSwitchOn(String switchTitle) {
		boolean isOn = true;
		if (!TextUtils.isEmpty(switchTitle)) {
			String switchDate = null;
			if (switchTitle.equals(getActivity().getString(R.string.multi_screen_switch))) {
				switchDate = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext())
						.getString("setting_multi_screen", getActivity().getString(R.string.lib_option_value_on));
			} else if (switchTitle.equals(getActivity().getString(R.string.launch_options_power_boot_switch))) {
				
			} else if (switchTitle.equals(getActivity().getString(R.string.wifi_switch))) {
			}
			if (switchDate == null || !switchDate.equals(getActivity().getString(R.string.lib_option_value_on))) {
				isOn = false;
			}
		}
		return isOn;
	}
	
	/**
	 * The list is shown when the switch is on, when there is no switch, or for the power-boot
	 * switch whatever its state. Headers are built only the first time, but a fresh adapter is
	 * built on every call. Returns whether the list is shown.
	 */
	protected boolean showOptionList(boolean isSwitchOn) {
		if (isSwitchOn
				|| mSwitchTitle == null
				|| mSwitchTitle.equals(getActivity()
						.getString(R.string.launch_options_power_boot_switch))) {
			if (mPropertiesList.size() > 0) {
				Log.d(TAG, "showOptionList, isSwitchOn, size() > 0");
			} else {
				Log.d(TAG, "showOptionList, isSwitchOn, onBuildHeaders");
				onBuildHeaders(mPropertiesList);
			}
			buildAdatper();
			return true;
		}
		return false;
	}

	@Override
	protected void onBuildHeaders(List<Header> target) {
		// Nothing is loaded when the header names no config file, and the list then stays empty.
		if (!TextUtils.isEmpty(mHeader.fileName)) {
			loadHeadersFromConfigJson(mHeader.fileName, target);
			updateHeaderList();
		}
	}

	private void updateHeaderList() {
		Log.d(TAG, "updateHeaderList");
	}

	/**
	 * A new adapter is made on each call over the same list, and the list is made visible before
	 * the power-boot check may hide it again.
	 */
	protected void buildAdatper() {
		Log.d(TAG, "buildAdatper");
		mPropertiesAdapter = new PropertiesAdapter(
				getActivity().getApplicationContext(), mPropertiesList);
		mPropertiesListView.setAdapter(mPropertiesAdapter);
		mPropertiesListView.setVisibility(View.VISIBLE);

		if (!Utils.isCurrentAppHome(getActivity())) {
			if (!TextUtils.isEmpty(mSwitchTitle)) {
				if (mSwitchTitle.equals(getActivity().getString(
						R.string.launch_options_power_boot_switch))) {
					mPropertiesListView.setVisibility(View.GONE);
				}
			}
		}
	}

	private View.OnKeyListener mOnKeyListener = new View.OnKeyListener() {

		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			// Left is taken on key down but Back on key up. The event is consumed in both cases so
			// nothing else handles it.
			if (((keyCode == KeyEvent.KEYCODE_DPAD_LEFT) && (event.getAction() == KeyEvent.ACTION_DOWN))
					|| ((keyCode == KeyEvent.KEYCODE_BACK) && (event
							.getAction() == KeyEvent.ACTION_UP))) {

				// The header-focus flag is set before returning to the first level, so onResume
				// and onPreDraw see focus as being on the headers.
				if (mTopSwitchLayout.getVisibility() == View.VISIBLE) {
					// do not let user focus its child view
					mPropertiesListView.setFocusable(false);
				}
				((SettingsActivity)PropertiesFragment.this.getActivity()).setHeaderHasFocus(true);
				BackToFirstLevelHeader();
				return true;
			}
			return false;
		}

	};

	/**
	 * INVISIBLE rather than GONE keeps both labels' space, so the switch does not change size when
	 * flipped.
	 */
	private void showSwitchTextAndBackground(boolean isSwitchOn) {
		LinearLayout switchLayout = (LinearLayout) (mTopSwitchLayout
				.findViewById(R.id.ll_switch_background));
		TextView switchOn = (TextView) (mTopSwitchLayout
				.findViewById(R.id.tv_property_switch_on));
		TextView switchOff = (TextView) (mTopSwitchLayout
				.findViewById(R.id.tv_property_switch_off));
		if (isSwitchOn) {
			switchLayout.setBackgroundResource(R.drawable.switch_on);
			switchOn.setText(R.string.lib_option_title_on);
			switchOn.setVisibility(View.VISIBLE);
			switchOff.setVisibility(View.INVISIBLE);
		} else {
			switchLayout.setBackgroundResource(R.drawable.switch_off);
			switchOff.setText(R.string.lib_option_title_off);
			switchOff.setVisibility(View.VISIBLE);
			switchOn.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Only the multi-screen switch is persisted. The power-boot and Wi-Fi branches write nothing.
	 */
	private void saveSwitchData() {
		if (!TextUtils.isEmpty(mSwitchTitle)) {
			String switchData = null;
			if (mIsSwitchOn) {
				switchData = getActivity().getString(R.string.lib_option_value_on);
			} else {
				switchData = getActivity().getString(R.string.lib_option_value_off);
			}
			if (mSwitchTitle.equals(getActivity().getString(
					R.string.multi_screen_switch))) {
				PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext())
					.edit().putString("setting_multi_screen", switchData).commit();
			
			} else if (mSwitchTitle
					.equals(getActivity().getString(R.string.launch_options_power_boot_switch))) {
			} else if (mSwitchTitle.equals(getActivity().getString(R.string.wifi_switch))) {
			}
		}
	}

	@Override
	public void onClick(View v) {
		// The new state is taken from the drawn switch, not from preferences.
		mIsSwitchOn = changeSwitchTextAndBackground(mTopSwitchLayout);
		if (!TextUtils.isEmpty(mSwitchTitle)) {
			if (mSwitchTitle
					.equals(getActivity().getString(R.string.
							launch_options_power_boot_switch))) {
				if (mIsSwitchOn) {
					((TVBaseActivity)(this.getActivity())).showToast("开关已打开（部分设备不支持）", Toast.LENGTH_SHORT);
				} else {
					((TVBaseActivity)(this.getActivity())).showToast("开关已关闭", Toast.LENGTH_SHORT);
				}
			} else if (mSwitchTitle.equals(getActivity().getString(
					R.string.multi_screen_switch))) {
				// The label passed to the stub is the one visible after the flip above. Example: a
				// switch that was on now shows the off label, so the off text is sent.
				if (switchMultiscreen != null) {
					final TextView switchOn = (TextView) (mTopSwitchLayout
							.findViewById(R.id.tv_property_switch_on));
					TextView swithOff = (TextView) (mTopSwitchLayout
							.findViewById(R.id.tv_property_switch_off));
					
					switchMultiscreen.switchMultiscreen(getActivity(), new ISwitchMultiScreenCallback() {
						@Override
						public void onFreezeTimEnded() {
							mTopSwitchLayout.setEnabled(true);
						}
						
						@Override
						public void onSwitchOccured(boolean isSwitchOn) {
							// Redraws the switch from the state the stub reports, which may differ
							// from the local flip. It also shows or hides the list and disables
							// the switch until onFreezeTimEnded enables it again.
							LinearLayout switchLayout = (LinearLayout) (mTopSwitchLayout
									.findViewById(R.id.ll_switch_background));
							TextView switchOn = (TextView) (mTopSwitchLayout
									.findViewById(R.id.tv_property_switch_on));
							TextView switchOff = (TextView) (mTopSwitchLayout
									.findViewById(R.id.tv_property_switch_off));
							
							if (isSwitchOn) {
								switchLayout.setBackgroundResource(R.drawable.switch_on);
								switchOn.setText(R.string.lib_option_title_on);
								switchOff.setVisibility(View.INVISIBLE);
								switchOn.setVisibility(View.VISIBLE);
							} else {
								switchLayout.setBackgroundResource(R.drawable.switch_off);
								switchOff.setText(R.string.lib_option_title_off);
								switchOff.setVisibility(View.VISIBLE);
								switchOn.setVisibility(View.INVISIBLE);
							}
							//根据开关状态决定是否隐藏下位置列表选项
							if (isSwitchOn) {
								mPropertiesListView.setVisibility(View.VISIBLE);
							} else {
								mPropertiesListView.setVisibility(View.GONE);
							}
							mTopSwitchLayout.setEnabled(false);
						}
					}, switchOn.getVisibility() == View.VISIBLE ? switchOn.getText().toString() : swithOff.getText().toString());
				}
			}
		}
		
		// Saving and rebuilding run right after the stub call, before its callback may change the
		// state.
		saveSwitchData();
		showOptionList(mIsSwitchOn);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Log.d(TAG, "onItemClick, position = " + position + " size = "
				+ mPropertiesList.size());
		// Out-of-range positions are ignored before anything is recorded.
		if (position < 0 || position >= mPropertiesList.size())
			return;
		mCurSelectedPosition = position;
		((SettingsActivity)this.getActivity()).setHeaderHasFocus(false);
		
		final Header header = mPropertiesList.get(position);
		int headerStyle = mPropertiesAdapter.getItemViewType(position);
		Log.d(TAG, "onItemClick, headerStyle = " + headerStyle);
		switch (headerStyle) {
		case PropertiesAdapter.SETTING_TYPE_TEXT:
			if (!TextUtils.isEmpty(header.fragment)) {
				Log.d(TAG, "onItemClick, startFragment ");
				Bundle args = new Bundle();
				args.putParcelable("header", header);
				// The child page receives this row's header under "header", which its onCreate
				// reads.
				startFragment(this, header.fragment, 0, args);
			} else {
				Log.d(TAG, "onItemClick, fragment isEmpty ");
			}
			break;
		// Every switch and check row writes the same skip-head-and-tail preference, whichever row
		// was clicked.
		case PropertiesAdapter.SETTING_TYPE_SWITCH:
		case PropertiesAdapter.SETTING_TYPE_CHECK:
			boolean isOn = changeSwitchTextAndBackground(view);
			String switchData = null;
			if (isOn) {
				switchData = getActivity().getString(R.string.lib_option_value_on);
			} else {
				switchData = getActivity().getString(R.string.lib_option_value_off);
			}
			PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext())
				.edit().putString("setting_skip_head_and_tail", switchData).commit();
			break;
		}
	}
	
	/**
	 * Reads the current state from whether the on label is visible, flips it, and returns the new
	 * state. It works on any view holding these ids, both the top switch and a list row.
	 */
	private boolean changeSwitchTextAndBackground(View view) {
		LinearLayout switchLayout = (LinearLayout) view
				.findViewById(R.id.ll_switch_background);
		TextView switchOn = (TextView) view
				.findViewById(R.id.tv_property_switch_on);
		TextView switchOff = (TextView) view
				.findViewById(R.id.tv_property_switch_off);
		if (switchOn.getVisibility() == View.VISIBLE) {
			switchLayout.setBackgroundResource(R.drawable.switch_off);
			switchOff.setText(R.string.lib_option_title_off);
			switchOn.setVisibility(View.INVISIBLE);
			switchOff.setVisibility(View.VISIBLE);
			return false;
		} else {
			switchLayout.setBackgroundResource(R.drawable.switch_on);
			switchOn.setText(R.string.lib_option_title_on);
			switchOff.setVisibility(View.INVISIBLE);
			switchOn.setVisibility(View.VISIBLE);
			return true;
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		Log.d(TAG, "onFocusChange, hasFocus = " + hasFocus);
		// Only the top switch is a LinearLayout here. The ListView takes the else branch, and row
		// views use their own listener from getView.
		if (v instanceof LinearLayout) {
			if (hasFocus) {
				// The list becomes focusable only while the switch has focus, so D-pad down can
				// move into it. When the switch loses focus to somewhere other than the list,
				// focus is treated as back on the headers.
				mPropertiesListView.setFocusable(true);
				((SettingsActivity)this.getActivity()).setHeaderHasFocus(false);
			} else {
				if (!mPropertiesListView.isFocused()) {
					mPropertiesListView.setFocusable(false);
					((SettingsActivity)this.getActivity()).setHeaderHasFocus(true);
				}
			}
		} else {
			if (hasFocus) {
				// user is navigating out from top switch layout
				((SettingsActivity)this.getActivity()).setHeaderHasFocus(false);
			}
		}
	}

	/**
	 * Binds each Header to one of two row layouts, chosen by its type string.
	 */
	private class PropertiesAdapter extends ArrayAdapter<Header> {

		/**
		 * These values must lie in 0 to SETTING_TYPE_COUNT - 1, because ListView uses them to
		 * index its recycled views.
		 */
		public static final int SETTING_TYPE_CHECK = 0;
		public static final int SETTING_TYPE_TEXT = 1;
		public static final int SETTING_TYPE_SWITCH = 2;
		private static final int SETTING_TYPE_COUNT = 3;
		private static final String TYPE_CHECK = "check";
		private static final String TYPE_SWITCH = "switch";
		private static final String TYPE_TEXT = "text";
		
		private Context mContext;
		private LayoutInflater mInflater;

		public PropertiesAdapter(Context context, List<Header> objects) {
			super(context, 0, objects);
			mContext = context;
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view;
			Header header = getItem(position);
			// Because getItemViewType uses the same mapping, a recycled convertView always has the
			// layout and holder fields this type needs.
			int headerType = getHeaderType(header);
			HeaderViewHolder holder;

			if (convertView == null) {
				holder = new HeaderViewHolder();
				switch (headerType) {
				case PropertiesAdapter.SETTING_TYPE_TEXT:
					view = mInflater.inflate(R.layout.setting_property_item,
							parent, false);
					holder.label = (TextView) view
							.findViewById(R.id.tv_property_title);
					holder.content = (TextView) view
							.findViewById(R.id.tv_property_content);
					break;
				case PropertiesAdapter.SETTING_TYPE_SWITCH:
				case PropertiesAdapter.SETTING_TYPE_CHECK:
					view = mInflater.inflate(
							R.layout.setting_property_item_with_switch, parent,
							false);
					holder.switchLabel = (TextView) view
							.findViewById(R.id.tv_property_switch_title);
					holder.switchLayout = (LinearLayout) view
							.findViewById(R.id.ll_switch_background);
					holder.switchOn = (TextView) view
							.findViewById(R.id.tv_property_switch_on);
					holder.switchOff = (TextView) view
							.findViewById(R.id.tv_property_switch_off);
					break;

				default:
					view = null;
					break;
				}

				view.setTag(holder);
			} else {
				view = convertView;
				holder = (HeaderViewHolder) view.getTag();
			}

			switch (headerType) {
			case PropertiesAdapter.SETTING_TYPE_TEXT:
				setHeader(holder.label, header);
				// Province and city rows show the stored value itself. Other text rows show
				// YouKuMap.SETTING_MAP's entry for the stored value.
				String value = getValueByHeaderTitle(mContext.getResources()
						.getString(header.titleRes));
				Log.d("XXX","value = " + value + "mContext.getResources().getString(header.titleRes) = "+
						mContext.getResources().getString(header.titleRes));
				if (mContext.getResources().getString(header.titleRes).equals(mContext.getString(R.string.weather_province)) ||
						mContext.getResources().getString(header.titleRes).equals(mContext.getString(R.string.weather_city))) { 
					holder.content.setText(value);
				} else {
					holder.content.setText(YouKuMap.SETTING_MAP.get(value));
				}
				break;
			case PropertiesAdapter.SETTING_TYPE_SWITCH:
			case PropertiesAdapter.SETTING_TYPE_CHECK:
				setHeader(holder.switchLabel, header);
				// Only the skip-head-and-tail row yields a non-null string. Every other switch or
				// check row is drawn as off.
				String checkStr = getCheckStringByHeaderTitle(mContext.getResources()
						.getString(header.titleRes));
				if (checkStr != null && YouKuMap.SETTING_MAP.get(checkStr).equals(YoukuTVBaseApplication.getStr(R.string.lib_option_title_on))) {
					holder.switchLayout.setBackgroundResource(R.drawable.switch_on);
					holder.switchOn.setText(R.string.lib_option_title_on);
					holder.switchOff.setVisibility(View.INVISIBLE);
					holder.switchOn.setVisibility(View.VISIBLE);
				} else {
					holder.switchLayout.setBackgroundResource(R.drawable.switch_off);
					holder.switchOff.setText(R.string.lib_option_title_off);
					holder.switchOff.setVisibility(View.VISIBLE);
					holder.switchOn.setVisibility(View.INVISIBLE);
				}
				break;
			}
			// Listeners are set on every bind, not only on inflate, because a recycled view must
			// capture its new position.
			view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					// keep the item's selected state in line with its focus
					v.setSelected(hasFocus);
                    mFocusHasChanged = true;
				}
			});
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onItemClick(null, v, position, -1);
				}
			});

			return view;
		}

		int getHeaderType(Header header) {
			// "text" and "check" map to their own types. Any other value, including null, is
			// treated as a switch.
			if (TYPE_TEXT.equals(header.type)) {
				return SETTING_TYPE_TEXT;
			} else if (TYPE_CHECK.equals(header.type)) {
				return SETTING_TYPE_CHECK;
			} else {
				return SETTING_TYPE_SWITCH;
			}
		}

		@Override
		public int getItemViewType(int position) {
			Header header = getItem(position);
			return getHeaderType(header);
		}

		@Override
		public boolean areAllItemsEnabled() {
			return true;
		}

		@Override
		public boolean isEnabled(int position) {
			return true;
		}

		@Override
		public int getViewTypeCount() {
			return SETTING_TYPE_COUNT;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		private void setHeader(TextView view, Header header) {
			view.setText(header.titleRes);

			// An iconRes of -1 means no icon. Otherwise the icon is drawn to the left of the
			// title.
			if (header.iconRes != -1) {
				view.setCompoundDrawablesWithIntrinsicBounds(header.iconRes, 0, 0, 0);
			}
		}

		/**
		 * Matches the title against each option's label and returns its stored preference, or that
		 * option's default when nothing is stored. Unknown titles, and the weather province and
		 * city titles, return null.
		 */
		public String getValueByHeaderTitle(CharSequence title) {
			String value = null;
			if (title.equals(mContext.getString(R.string.player_quality))) {
				value = PreferenceManager.getDefaultSharedPreferences(mContext)
						.getString("setting_quality", mContext.getString(R.string.lib_option_value_format_hd));
			} else if (title.equals(mContext.getString(R.string.player_language))) {
				// The stored language goes through checkLanguage before it is returned.
				value = checkLanguage(PreferenceManager.getDefaultSharedPreferences(mContext)
							.getString("setting_language", mContext.getString(R.string.lib_option_language_ch)));
				
			} else if (title.equals(mContext.getString(R.string.player_aspect_ratio))) {
				value = PreferenceManager.getDefaultSharedPreferences(mContext)
						.getString("setting_aspect_ratio", mContext.getString(R.string.lib_option_value_aspect_ratio_original));
			} else if (title.equals(mContext.getString(R.string.player_decode))) {
				value = PreferenceManager.getDefaultSharedPreferences(mContext)
						.getString("setting_player_type", mContext.getString(R.string.lib_option_value_player_type_compatible));
			} else if (title.equals(mContext.getString(R.string.player_key_up_and_down))) {
				value = PreferenceManager.getDefaultSharedPreferences(mContext)
						.getString("setting_dpad_key_up_down", mContext.getString(R.string.lib_option_value_dpad_key_up_down_control_volume));
			} else if (title.equals(mContext.getString(R.string.multi_screen_name))) {
				value = PreferenceManager.getDefaultSharedPreferences(mContext)
						.getString("setting_dlna_name", mContext.getString(R.string.lib_option_value_dlna_name_largescreen));
			} else if (title.equals(mContext.getString(R.string.weather_province))) {
				
			} else if (title.equals(mContext.getString(R.string.weather_city))) {
				
			}
			return value;
		}
		
		private String getCheckStringByHeaderTitle(CharSequence title) {
			String switchStr = null;
			if (title.equals(mContext.getString(
					R.string.player_skip_header_and_tail))) {
				// Defaults to the "on" value when nothing is stored, so the row starts drawn as
				// on.
				switchStr = PreferenceManager.getDefaultSharedPreferences(mContext)
					.getString("setting_skip_head_and_tail", YoukuTVBaseApplication.getStr(R.string.lib_option_value_on));
			}
			return switchStr;
		}

		/**
		 * Text rows fill label and content, and switch rows fill the other four fields. The fields
		 * for the other kind stay null.
		 */
		private class HeaderViewHolder {
			TextView label;
			TextView content;

			TextView switchLabel;
			LinearLayout switchLayout;
			TextView switchOn;
			TextView switchOff;
		}
		
		public void release() {
			mInflater = null;
		}
	}

	@Override
	public boolean onPreDraw() {
		// Runs before every draw, but the reflective selection happens only while the list has
		// focus, no row is remembered and the headers do not hold focus. Setting
		// mCurSelectedPosition to 0 stops it repeating.
		if (mPropertiesListView != null && mPropertiesListView.isFocused()) {
			if (mCurSelectedPosition == POSITION_INVALID && !((SettingsActivity)this.getActivity()).isHeaderHasFocus()) {
				try {
					// select the first item through the hidden ListView.setSelectionInt
					@SuppressWarnings("rawtypes")
					Class listClass = Class.forName("android.widget.ListView");
		            Method[] methods = listClass.getDeclaredMethods();
		            // Every declared method named setSelectionInt is invoked with 0. Any
		            // reflection failure is only printed, and the position is then left invalid.
		            for (final Method method : methods) {
		                if ("setSelectionInt".equals(method.getName())) {
		                    method.setAccessible(true);
		                    Log.d(TAG,"onGlobalLayout, invoke");
		                    method.invoke(mPropertiesListView, 0);
		                    mCurSelectedPosition = 0;
		                }
		            }
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
        try {
            if (!mFocusHasChanged && null != mPropertiesListView && null != mPropertiesListView.getChildAt(0)) {   //没有焦点变化并且ListView不为空
                mPropertiesListView.getChildAt(0).setSelected(false);    //取消默认选中
            }
        } catch (Exception e) {
            Logger.w(TAG, e);
        }
		
		// Returning true lets the current draw go ahead.
		return true;
	}
}
