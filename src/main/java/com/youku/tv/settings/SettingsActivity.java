/*
 * Runs a two-pane TV settings screen: a left ListView of headers built from a JSON config file,
 * and a right container where the chosen header's fragment is shown. On a fresh start the headers
 * are parsed, trimmed when the app is not the home app, and the header at the intent's index is
 * shown. After recreation, the saved header list and current-header index are restored instead.
 * List selection and clicks go through onHeaderClick to switchToHeader, which swaps the right pane
 * and checks the row. Deeper pages are pushed onto the "properties" back stack, which every header
 * switch pops first.
 */
package com.youku.tv.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Checkable;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.youku.lib.focuslayer.FocusUtil;
import com.youku.lib.ui.TVBaseActivity;
import com.youku.tv.settings.model.Header;
import com.youku.tv.settings.util.Utils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as both the item-selected and item-click listener of the header list, so moving the D-pad
 * onto a row switches the right pane without waiting for a click.
 */
public class SettingsActivity extends TVBaseActivity implements AdapterView.OnItemSelectedListener,
        AdapterView.OnItemClickListener {

    private static final String TAG = SettingsActivity.class.getSimpleName();

    public static String sCancelConnectSSID;

    /**
     * JSON file read through Utils.getJsonFromFile; its top-level "children" array lists the
     * headers in display order.
     */
    private static final String SETTINGS_HEADER_CONFIG_FILE_NAME = "settings_header_config.json";

    public static final String STR_CHILDREN = "children";

    /**
     * Name shared by every pushed property page; popping it with POP_BACK_STACK_INCLUSIVE removes
     * all of them and leaves the header's base fragment.
     */
    private static final String BACK_STACK_PROPERTIES = "properties";

    /**
     * Saved-state key for the whole parcelled header list; TAG_CUR_HEADER holds the index of
     * mCurHeader within it.
     */
    private static final String TAG_HEADERS = "headers";

    private static final String TAG_CUR_HEADER = "cur_header";

    /**
     * Intent extra naming a fragment; when absent on a new intent, the header
     * at {@link #EXTRA_SHOW_FRAGMENT_ID} is shown.
     */
    public static final String EXTRA_SHOW_FRAGMENT = "show_fragment";

    /**
     * Intent extra with the index of the header to show initially.
     */
    public static final String EXTRA_SHOW_FRAGMENT_ID = "show_fragment_id";

    /**
     * Intent extra with a Bundle of arguments for the initially shown
     * header's fragment.
     */
    public static final String EXTRA_SHOW_FRAGMENT_ARGUMENTS = "show_fragment_args";

    public static final String EXTRA_SHOW_FRAGMENT_TITLE = "show_fragment_title";

    public static final String EXTRA_SHOW_FRAGMENT_SHORT_TITLE =
            "show_fragment_short_title";

    /**
     * Argument key under which a {@link Header} is passed to its fragment.
     */
    public static final String EXTRA_HEADER = "header";

    private ListView mHeaderListView;

    /**
     * Header whose fragment is shown, or null. switchToHeader compares it by reference to detect
     * that the same header was selected again.
     */
    private Header mCurHeader;

    /**
     * Handed to HeaderAdapter as the same instance, so removals made here and clears made by the
     * adapter affect both.
     */
    private ArrayList<Header> mHeadersList = new ArrayList<Header>();

    /**
     * Maps a header id to its position in the JSON array; it is filled before updateHeaderList
     * removes items, so the positions refer to the config, not to the trimmed list.
     */
    protected SparseIntArray mHeaderIndexMap = new SparseIntArray();

    /**
     * Index in mHeadersList of the checked header, seeded from EXTRA_SHOW_FRAGMENT_ID.
     */
    private int mCurSelectedPosition;

    /**
     * Row that the next item click unchecks before the switch.
     */
    private int mLastSelectedPosition;

    private int mPropertiesLayoutId;

    private HeaderAdapter mHeaderAdapter;

    /**
     * Starts true and is set true again on selection, click and state save; other code reads it
     * through isHeaderHasFocus.
     */
    private boolean mIsHeaderHasFocus = true;

    private boolean mIsFinishedLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_settings);

        mHeaderListView = (ListView) findViewById(R.id.lv_setting_header);
        mHeaderListView.setOnItemSelectedListener(this);
        mHeaderListView.setItemsCanFocus(true);
        mHeaderListView.setOnKeyListener(mOnKeyListener);
        mHeaderListView.setOnItemClickListener(this);
        // Tags the list for FocusUtil, which onKeyDown uses for keys the base activity leaves
        // unhandled.
        mHeaderListView.setTag(FocusUtil.VIEW_ID_MARK_FOCUS_COLLEAGE, 1);
        mHeaderListView.setNextFocusDownId(FocusUtil.VIEW_ID_MY_SELF);
        mHeaderListView.setNextFocusUpId(FocusUtil.VIEW_ID_MY_SELF);
        // Every header fragment and pushed property page is placed in this one container.
        mPropertiesLayoutId = R.id.fl_property;

        TextView tvTopTitle = (TextView)findViewById(R.id.left_title);
        tvTopTitle.setText(getString(R.string.setting_title));

        // Defaults to 0 when the extra is absent; it indexes the list after filtering.
        int initialFragmentId = getIntent().getIntExtra(EXTRA_SHOW_FRAGMENT_ID, 0);
        mCurSelectedPosition = initialFragmentId;
        getIntent().getStringExtra(EXTRA_SHOW_FRAGMENT);
        Bundle initialArguments = getIntent().getBundleExtra(EXTRA_SHOW_FRAGMENT_ARGUMENTS);
        Log.d(TAG, "onCreate, initialFragmentId = " + initialFragmentId);

        // A missing Bundle is replaced so that EXTRA_HEADER can always be put into it later.
        if (initialArguments == null) {
            initialArguments = new Bundle();
        }
        // After recreation, the parcelled headers replace a rebuild from JSON. The saved index is
        // range-checked, so when TAG_CUR_HEADER is absent (-1) the list is restored but no header
        // is switched to.
        if (savedInstanceState != null) {
            final ArrayList<Header> headerList = savedInstanceState.getParcelableArrayList(TAG_HEADERS);
            if (headerList != null) {
                mHeadersList.clear();
                mHeadersList.addAll(headerList);
                final int mCurHeaderIndex = savedInstanceState.getInt(TAG_CUR_HEADER, -1);
                if (mCurHeaderIndex >= 0 && mCurHeaderIndex < mHeadersList.size()) {
                    final Header header = mHeadersList.get(mCurHeaderIndex);
                    // The intent's arguments replace the saved ones, and the header puts itself in
                    // them, as switchToHeader would.
                    header.fragmentArguments = initialArguments;
                    header.fragmentArguments.putParcelable(EXTRA_HEADER, header);
                    Log.d(TAG, "setSelectedHeader, savedInstanceState");
                    setSelectedHeader(header);
                    // Shows the restored fragment directly, bypassing switchToHeader's same-header
                    // check.
                    switchToHeaderInner(header.fragment, header.fragmentArguments, 0);
                }
            }
        } else {
            // Headers are filtered before the initial one is picked. For example, with config A,
            // wifi, B and a non-home app, index 1 selects B.
            onBuildHeaders(mHeadersList);
            if (mHeadersList.size() > 0 && mCurSelectedPosition >= 0) {
                final Header header = onGetInitialHeader(mCurSelectedPosition);
                header.fragmentArguments = initialArguments;
                Log.d(TAG, "onCreate, switchToHeader, mCurSelectedPosition = " + mCurSelectedPosition);
                // mCurHeader is still null here, so switchToHeader takes its switching branch
                // rather than just popping.
                switchToHeader(header);
            }

        }

        // The adapter is created only when headers exist, so the listener methods check it for
        // null.
        if (mHeadersList.size() > 0) {
            mHeaderAdapter = new HeaderAdapter(getApplicationContext(), mHeaderListView, mHeadersList);
            mHeaderListView.setAdapter(mHeaderAdapter);
            mHeaderListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

            Log.d(TAG, "onCreate, requestFocusByHeaders");
            // Both positions start equal, so the first click unchecks the initially shown row.
            mLastSelectedPosition = mCurSelectedPosition;
            requestFocusByHeaders();
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // FocusUtil gets the key and window only as a fallback, when the base activity did not
        // consume the key.
        boolean result = super.onKeyDown(keyCode, event);
        if (!result) {
            result = FocusUtil.handleFocusKeyEvent(event,getWindow());
        }
        return result;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        Log.d(TAG, "onNewIntent");

        // Headers are not rebuilt here, so the index must be valid for the list as it already
        // stands.
        int initialFragmentId = intent.getIntExtra(EXTRA_SHOW_FRAGMENT_ID, 0);
        mCurSelectedPosition = initialFragmentId;
        String initialFragment = intent.getStringExtra(EXTRA_SHOW_FRAGMENT);
        Bundle initialArguments = intent.getBundleExtra(EXTRA_SHOW_FRAGMENT_ARGUMENTS);

        if (initialArguments == null) {
            initialArguments = new Bundle();
        }

        // Clearing mCurHeader first makes switchToHeader replace the fragment even when the same
        // header is already shown, instead of only popping pushed pages.
        if (initialFragment == null) {
            mCurHeader = null;
            final Header header = mHeadersList.get(mCurSelectedPosition);
            header.fragmentArguments = initialArguments;

            Log.d(TAG, "onNewIntent, switchToHeader, header");
            switchToHeader(header);
        }

        // Runs whether or not a fragment name was given.
        Log.d(TAG, "onNewIntent, requestFocusByHeaders");
        mLastSelectedPosition = mCurSelectedPosition;
        requestFocusByHeaders();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        setHeaderHasFocus(true);

        if (mHeadersList.size() > 0) {
            outState.putParcelableArrayList(TAG_HEADERS,
                    mHeadersList);
            // The index is written only when mCurHeader is found in the list; otherwise onCreate
            // reads -1 and restores no fragment.
            if (mCurHeader != null) {
                final int index = mHeadersList.indexOf(mCurHeader);
                if (index >= 0) {
                    outState.putInt(TAG_CUR_HEADER, index);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // release clears the adapter's list, which is this activity's mHeadersList, so the headers
        // are emptied too.
        if (mHeaderAdapter != null) {
            mHeaderAdapter.release();
            mHeaderAdapter = null;
        }

        mHeaderIndexMap.clear();
        mHeaderIndexMap = null;

        mHeaderListView = null;
    }

    private void onBuildHeaders(List<Header> headers) {
        loadHeadersFromConfigJson(SETTINGS_HEADER_CONFIG_FILE_NAME, headers);

        updateHeaderList();
    }

    /**
     * Each "children" element becomes a Header, gets its resources from updateHeader, and is
     * appended. An empty or missing file adds nothing. A JSONException ends the loop, and headers
     * parsed before the bad element are kept.
     */
    private void loadHeadersFromConfigJson(String fileName, List<Header> headers) {
        String jsonStr = Utils.getJsonFromFile(this, fileName);
        if (!TextUtils.isEmpty(jsonStr)) {
            JSONObject configObject;
            try {
                configObject = new JSONObject(jsonStr);
                if (configObject != null) {
                    JSONArray headerArray = configObject.optJSONArray(STR_CHILDREN);
                    if (headerArray != null && headerArray.length() > 0) {
                        final int count = headerArray.length();
                        for (int i = 0; i != count; ++i) {
                            JSONObject header = (JSONObject) headerArray.get(i);
                            Header pref = new Header();
                            pref.parseJson(header);
                            updateHeader(pref);
                            headers.add(pref);
                            mHeaderIndexMap.put((int) pref.id, i);
                        }
                    }
                }
            } catch (JSONException e) {
            }
        }
    }

    /**
     * Maps the literal title strings from the JSON to string and selector resources. Titles that
     * match none of the four keep whatever parseJson set. Only the multi-screen header gets a
     * switchTitleRes.
     */
    private void updateHeader(Header header) {
        if (header.title.equals("R.string.header_player")) {
            header.titleRes = R.string.header_player;
            header.iconRes = R.drawable.selector_header_player_icon;
        } else if (header.title.equals("R.string.header_multi_screen")) {
            header.titleRes = R.string.header_multi_screen;
            header.iconRes = R.drawable.selector_header_multi_screen_icon;
            header.switchTitleRes = R.string.multi_screen_switch;
        } else if (header.title.equals("R.string.header_upgrade_version")) {
            header.titleRes = R.string.header_upgrade_version;
            header.iconRes = R.drawable.selector_header_upgrade_version_icon;
        } else if (header.title.equals("R.string.header_feedback")) {
            header.titleRes = R.string.header_feedback;
            header.iconRes = R.drawable.selector_header_feedback_icon;
        }
    }
    //不是home环境时，删除wifi和天气选项。
    private void updateHeaderList() {
        // Headers are compared by resolved text rather than resource id, and removal goes through
        // the iterator so the loop does not hit a ConcurrentModificationException.
        if (mHeadersList.size() > 0) {
            if (!Utils.isCurrentAppHome(getApplicationContext())) {
                Iterator<Header> it = mHeadersList.iterator();
                while (it.hasNext()) {
                    Header item = it.next();
                    if (getResources().getString(item.titleRes).equals(getResources().getString(R.string.header_wifi))
                            || getResources().getString(item.titleRes).equals(getResources().getString(R.string.header_weather))) {
                        it.remove();
                    }
                }
            }

        }
    }

    /**
     * pos must be a valid index into mHeadersList, or get throws IndexOutOfBoundsException.
     */
    public Header onGetInitialHeader(int pos) {
        return mHeadersList.get(pos);
    }

    /**
     * Re-selecting the shown header (same reference) only pops the pushed pages. Otherwise the
     * header stores itself in its arguments under EXTRA_HEADER, its fragment class replaces the
     * pane, and its row is checked.
     */
    public void switchToHeader(Header header) {
        Log.d(TAG, "switchToHeader, header");
        if (mCurHeader == header) {
            getSupportFragmentManager().popBackStack(BACK_STACK_PROPERTIES, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        } else {
            // Signed distance between rows: moving from row 1 to row 3 gives 2. With mCurHeader
            // null, indexOf returns -1, so going from no header to row 0 gives 1.
            int anim = mHeadersList.indexOf(header) - mHeadersList.indexOf(mCurHeader);
            if (header.fragmentArguments == null) {
                header.fragmentArguments = new Bundle();
            }
            header.fragmentArguments.putParcelable(EXTRA_HEADER, header);

            Log.d(TAG, "switchToHeader, setSelectedHeader");
            switchToHeaderInner(header.fragment, header.fragmentArguments, anim);

            setSelectedHeader(header);
        }
    }

    /**
     * Shows any fragment class with no header: the check is cleared and mCurHeader becomes null,
     * so the next switchToHeader of any header replaces it.
     */
    public void switchToHeader(String fragmentName, Bundle args) {
        Log.d(TAG, "switchToHeader, fragmentName, header null");

        setSelectedHeader(null);
        switchToHeaderInner(fragmentName, args, 0);
    }

    /**
     * Keeps mCurHeader, mCurSelectedPosition and the checked row in step. A null header, or one
     * not in the list, leaves mCurSelectedPosition unchanged but clears the check.
     */
    public void setSelectedHeader(Header header) {
        mCurHeader = header;
        int index = mHeadersList.indexOf(header);

        Log.d(TAG, "setSelectedHeader, index = " + index);
        if (index >= 0) {
            mCurSelectedPosition = index;
            mHeaderListView.setItemChecked(mCurSelectedPosition, true);
            mHeaderListView.smoothScrollToPosition(index);
        } else {
            mHeaderListView.clearChoices();
        }
    }

    /**
     * Pops all pushed pages, then replaces the container without adding to the back stack.
     * commitAllowingStateLoss lets this run after state was saved, though such a change is not
     * kept in the saved state.
     */
    private void switchToHeaderInner(String fragmentName, Bundle args, int direction) {
        getSupportFragmentManager().popBackStack(BACK_STACK_PROPERTIES,
                FragmentManager.POP_BACK_STACK_INCLUSIVE);

        Fragment f = Fragment.instantiate(this, fragmentName, args);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        transaction.replace(mPropertiesLayoutId, f);
        transaction.commitAllowingStateLoss();
    }

    /**
     * With push, the page joins the "properties" back stack, so Back or the next header switch
     * removes it. Without push, it replaces the current page and leaves no back entry.
     */
    public void startOptionsFragment(Fragment frag, boolean push) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(mPropertiesLayoutId, frag);
        if (push) {
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            transaction.addToBackStack(BACK_STACK_PROPERTIES);
        } else {
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        }
        transaction.commitAllowingStateLoss();
    }

    /**
     * Always pushes. A non-null resultTo becomes the new fragment's target with the request code,
     * letting the pushed page report back to the one that opened it.
     */
    public void startPropertiesFragment(String className, Bundle args, int titleRes,
            CharSequence titleText, Fragment resultTo, int resultRequestCode) {
        Fragment f = Fragment.instantiate(this, className, args);
        if (resultTo != null) {
            f.setTargetFragment(resultTo, resultRequestCode);
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(mPropertiesLayoutId, f);
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.addToBackStack(BACK_STACK_PROPERTIES);
        transaction.commitAllowingStateLoss();
    }

    public boolean isHeaderHasFocus() {
        return mIsHeaderHasFocus;
    }

    public void setHeaderHasFocus(boolean isHasFocus) {
        mIsHeaderHasFocus = isHasFocus;
    }

    private View.OnKeyListener mOnKeyListener = new View.OnKeyListener() {

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            Log.d(TAG, "onKey");
            boolean result = false;
            // Consumes only the right-key press after re-checking the current row, so neither the
            // list nor the activity's onKeyDown sees it; all other keys pass through.
            if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && event.getAction() == KeyEvent.ACTION_DOWN) {
                mHeaderListView.setItemChecked(mCurSelectedPosition, true);
                result = true;
            }
            return result;
        }

    };

    /**
     * Focuses the list, then checks and selects mCurSelectedPosition, so the highlighted row
     * matches the shown fragment.
     */
    public void requestFocusByHeaders() {
        mHeaderListView.requestFocus();
        Log.d(TAG, "requestFocusByHeaders, mCurSelectedPosition = " + mCurSelectedPosition);
        mHeaderListView.setItemChecked(mCurSelectedPosition, true);
        mHeaderListView.setSelection(mCurSelectedPosition);
    }

    /**
     * D-pad movement alone switches headers. The adapter check covers the case where no headers
     * were loaded.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        Log.d(TAG, "onItemSelected, position = " + position);
        setHeaderHasFocus(true);
        if (mHeaderAdapter != null) {
            final Object object = mHeaderAdapter.getItem(position);
            if (object instanceof Header) {
                onHeaderClick((Header) object, position);
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    /**
     * A header with a fragment class fills the right pane; otherwise its intent, if any, starts an
     * activity; with neither, nothing happens. position is not read, so the row click listener
     * passes INVALID_POSITION.
     */
    public void onHeaderClick(Header header, int position) {
        Log.d(TAG, "onHeaderClick, switchToHeader");
        if (header.fragment != null) {
            switchToHeader(header);
        } else if (header.intent != null) {
            startActivity(header.intent);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Log.d(TAG, "onItemClick, position = " + position);
        setHeaderHasFocus(true);

        // Unchecks the row remembered from the previous click, then remembers mCurSelectedPosition
        // as it stands before onHeaderClick runs.
        mHeaderListView.setItemChecked(mLastSelectedPosition, false);
        mLastSelectedPosition = mCurSelectedPosition;

        if (mHeaderAdapter != null) {
            final Object object = mHeaderAdapter.getItem(position);
            if (object instanceof Header) {
                onHeaderClick((Header) object, position);
            }
        }

    }

    /**
     * Renders the shared header list as checkable rows. Each row carries its Header as a view tag,
     * so the row's own click listener can switch headers without a position.
     */
    private class HeaderAdapter extends BaseAdapter {

        private final int TAG_DATA = R.id.tag_data;

        private ArrayList<Header> mHeadersList = new ArrayList<Header>();

        private LayoutInflater mInflater;

        private int mCurSelectedPosition;

        private int INVALID_POSITION = -1;

        private ListView mListView;

        public HeaderAdapter(Context context, ListView lv, List<Header> data) {
            mInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The cast requires an ArrayList; the activity passes mHeadersList, so both sides
            // share one list.
            mHeadersList = (ArrayList<Header>) data;
            mListView = lv;
        }

        public void setCurPosition(int curSelectedPosition) {
            mCurSelectedPosition = curSelectedPosition;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused; their text, icon, tag and listeners are all reset below.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.setting_header_item,
                        parent, false);
            }
            Header header = (Header) getItem(position);
            CheckedTextView title = (CheckedTextView) convertView.findViewById(R.id.tv_header_title);
            title.setText(header.titleRes);
            CheckedTextView img = (CheckedTextView) convertView.findViewById(R.id.icon);
            img.setBackgroundResource(header.iconRes);
            convertView.setTag(TAG_DATA, header);
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    final Header mode = (Header) v.getTag(TAG_DATA);
                    onHeaderClick(mode, INVALID_POSITION);
                }
            });

            // When a row loses focus, the list's checked row is checked again on its visible
            // child. Subtracting the first visible position turns the adapter index into a child
            // index: checked 5 with first visible 3 gives child 2.
            convertView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (!hasFocus) {
                        final int checkPosition = mHeaderListView.getCheckedItemPosition();
                        final int position = checkPosition - mHeaderListView.getFirstVisiblePosition();
                        if (checkPosition >= 0 && position < mHeaderListView.getCount() && mHeaderListView.getChildAt(position) != null) {
                            ((Checkable) mHeaderListView.getChildAt(position)).setChecked(true);
                        }
                    }
                }
            });

            return convertView;
        }

        @Override
        public int getCount() {
            return mHeadersList.size();
        }

        @Override
        public Object getItem(int position) {
            return mHeadersList.get(position);
        }

        /**
         * Ids are positions, so they change when the list is filtered.
         */
        @Override
        public long getItemId(int position) {
            return position;
        }


        /**
         * Invalidates the list, then clears and drops the shared header list and the inflater, so
         * the adapter must not be used afterwards.
         */
        public void release() {
            notifyDataSetInvalidated();
            mHeadersList.clear();
            mHeadersList = null;
            mInflater = null;
        }

    }

}
