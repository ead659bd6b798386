/*
 * Shows a focusable list of second-level film-library categories and drives category loading from
 * remote-control focus. Rows are built in getView. Focusing a row schedules a delayed performClick
 * with that row's item, and clicking a focused row calls performRightTakeFocus. setData preselects
 * the row whose mysql_id matches the value given to setWhichOneShouldFocus, so that setter must
 * run before setData. The row listeners, the global focus listener and mHandler share the flags
 * TAG_CLICK and TAG_ONLY_FOR_FILTER_ONCE, plus lastPosition and mLastFocusView. On the "Philips
 * Tudou PAD" model a different row layout is used, and clicks load a category at once.
 */
package com.eltevel.tv.ui;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.baseproject.utils.Logger;
import com.nineoldandroids.animation.ValueAnimator;
import com.eltevel.tv.R;
import com.eltevel.tv.ui.activity.FilmLibraryActivity;
import com.eltevel.tv.util.ViewUtil;
import com.eltevel.vo.FilmLibSecondList;

import java.util.List;

public class SimpleSubChannel extends BasePseudoListData<FilmLibSecondList.Data> implements IFocusColleage {
    private static final String TAG = "SimpleSubChannel";

    /**
     * Compared with each item's mysql_id in setData; it is 0 until setWhichOneShouldFocus is
     * called.
     */
    private int mSqlId;

    private Bundle mFocusState;
    private Context mContext;
    /**
     * The row title last passed to updateSelectedState, which keeps at most one row selected and
     * drawn with large text.
     */
    private View mLastSelected;
    /**
     * The row index preselected by setData; it keeps its previous value when no mysql_id matches.
     */
    private int initPosition = 0;

    /**
     * Stays false until the first focus change, so the first focused row jumps straight to the
     * large size and later rows animate.
     */
    private boolean doAnimationTag = false;
    protected int mNormalTextSize;
    protected int mLargeTextSize;

    public static final int ITEM_POSITION = R.id.item_position;
    /**
     * The current size animator, kept so that losing focus can cancel a grow animation that is
     * still running.
     */
    private ValueAnimator value = null;

    private final int DELAY_FOCUS = 1;
    private View mLastFocusView;

    /**
     * Position of the row whose delayed load ran last; -1 means no load has run yet.
     */
    private int lastPosition = -1;
    private int currentPosition;

    /**
     * Cleared when a row gains focus and set again when its delayed load runs, or when focus comes
     * back from the right side. While it is false, clicks on non-PAD devices do not call
     * performRightTakeFocus.
     */
    private boolean TAG_CLICK = true;
    /**
     * True until the first delayed load runs. While true, focus landing on left_btn_filter loads
     * the data of the last focused row.
     */
    private boolean TAG_ONLY_FOR_FILTER_ONCE = true;

    /**
     * Created with no Looper, so it runs on the thread that constructs the view. It only handles
     * DELAY_FOCUS messages posted by the row focus listener.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DELAY_FOCUS:
                    TAG_ONLY_FOR_FILTER_ONCE = false;
                    TAG_CLICK = true;

                    View v = (View) msg.obj;
                    int fPosition = msg.arg1;
                    lastPosition = fPosition;
                    Logger.i("yangmao_test", "afger--------lastPosition is:" + lastPosition);

                    // v is the title view itself, and findViewById returns the view when its own
                    // id matches, so target is v carrying the item tag set in getView.
                    View target = v.findViewById(R.id.title);
                    FilmLibSecondList.Data item = (FilmLibSecondList.Data) target.getTag();
                    performClick(item);
                    updateSelectedState(v);
                    break;

                default:
                    break;
            }
        }
    };

    public SimpleSubChannel(Context context) {
        super(context);
        init(context);
    }

    public SimpleSubChannel(Context context, AttributeSet attrs) {
        super(context, attrs);
        Logger.i(TAG, "SimpleSubChannel 2");
        init(context);
    }

    public SimpleSubChannel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    void init(Context context) {
        mContext = context;
        mNormalTextSize = getResources().getDimensionPixelSize(R.dimen.px32);
        mLargeTextSize = getResources().getDimensionPixelSize(R.dimen.px38);

        // Listens to focus across the whole window, not only this view's rows.
        getViewTreeObserver().addOnGlobalFocusChangeListener(new ViewTreeObserver.OnGlobalFocusChangeListener() {

            @Override
            public void onGlobalFocusChanged(View oldFocus, View newFocus) {
                Logger.d("yangmao_test_test", "onGlobalFocusChanged --oldFocus is:" + oldFocus + "; newFocus is:" + newFocus + ";;;mLastFocusView is:");

                // Remembers the last focused right-side item so the row focus listener can tell a
                // return from the right side apart from a move between rows.
                if (newFocus != null && (newFocus.getId() == R.id.thumb_container || newFocus.getId() == R.id.item_container)) {
                    mLastFocusView = newFocus;
                }

                if (newFocus != null && newFocus.getId() == R.id.left_btn_filter && TAG_ONLY_FOR_FILTER_ONCE) {
                    performClick(onLyForFilterdata);
                }
            }
        });

        Logger.i("yangmao_size", "mNormalTextSize is:" + mNormalTextSize);
        Logger.i("yangmao_size", "mLargeTextSize is:" + mLargeTextSize);
    }

    @Override
    public void setData(List<FilmLibSecondList.Data> cats) {
        super.setData(cats);
        Logger.i("yangmao_test", "left setData");

        // super.setData runs first so the rows exist before simulateClickInitData searches them.
        int leftListSize = cats.size();
        if (leftListSize != 0) {
            for (int i = 0; i < leftListSize; i++) {
                Logger.i("yangmao_test", "all sql_id is:" + cats.get(i).mysql_id);
                // The first match wins. For example, with mSqlId 12 and ids [5, 12, 12],
                // initPosition becomes 1.
                if (mSqlId == cats.get(i).mysql_id) {
                    initPosition = i;
                    Logger.i("yangmao_test", "initPosition is:" + initPosition);
                    break;
                }
            }
        }

        simulateClickInitData();
    }

    private void simulateClickInitData() {

        Logger.i("yangmao_test", "simulateClickInitData");
        // Only finds rows that are currently child views, so a row not laid out here gets no
        // preselection.
        List<View> items = ViewUtil.findViewsWithTagId(this, ITEM_POSITION);

        for (View v : items) {
            if (initPosition == (Integer) v.getTag(ITEM_POSITION)) {
                Logger.i("yangmao_test", "v.set performClick " + "----position---" + (Integer) v.getTag(ITEM_POSITION));
                if (Build.MODEL.equals("Philips Tudou PAD")) {
                    v.performClick();
                } else {
                    // Focusing the row also triggers its focus listener, which schedules the
                    // delayed load for this row.
                    v.setSelected(true);
                    v.requestFocus();
                    updateSelectedState(v);
                }
                break;
            }
        }
    }

    @Override
    protected View getView(final int position, View convertView, final ViewGroup parent, final BaseAdapter adapter) {
        if (convertView == null) {
            if (!Build.MODEL.equals("Philips Tudou PAD")) {
                convertView = View.inflate(getContext(), R.layout.item_filmlibrary_left_secondlist, null);
            } else {
                convertView = View.inflate(getContext(), R.layout.tudou_pad_item_filmlibrary_left_secondlist, null);
            }
        }
        Logger.i("yangmao_test", "getView---position" + position);

        final int fPosition = position;
        // The listeners are attached again on every bind, so a recycled view always refers to its
        // current position.
        final View target = convertView.findViewById(R.id.title);
        target.setBackgroundResource(R.drawable.filmlib_left_channel_item_background);
        // The item is stored as the plain tag and the position under ITEM_POSITION. The handler,
        // restoreFocus and simulateClickInitData read them back.
        target.setTag(adapter.getItem(fPosition));
        target.setTag(ITEM_POSITION, position);
        target.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Logger.i("yangmao_test", "target onclick");
                if (Build.MODEL.equals("Philips Tudou PAD")) {
                    View target = v.findViewById(R.id.title);
                    FilmLibSecondList.Data item = (FilmLibSecondList.Data) target.getTag();
                    performClick(item);
                    updateSelectedState(v);
                } else {
                    if (TAG_CLICK) {
                        performRightTakeFocus();// 将焦点转移到右边ListView去
                    }
                }
            }
        });

        target.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Logger.i("yangmao_test_test", "onFocusChange--" + hasFocus);
                updateTextSize(v, hasFocus);

                if (hasFocus) {
                    TAG_CLICK = false;
                    currentPosition = (Integer) target.getTag(R.id.item_position);
                    Logger.i("yangmao_test_test", "before--------lastPosition is:" + lastPosition);
                    Logger.i("yangmao_test_test", "currentPosition is:" + currentPosition);

                    View titleView = v.findViewById(R.id.title);
                    // Keeps the focused row's item for the global listener to load if focus then
                    // moves to the filter button.
                    onLyForFilterdata = (FilmLibSecondList.Data) titleView.getTag();
                }

                if (hasFocus) {
                    // A return from the right side to the row already loaded skips the reload. For
                    // example, row 3 loads (lastPosition 3), the user moves right and then back
                    // left, and currentPosition 3 equals lastPosition.
                    if (currentPosition == lastPosition && mLastFocusView != null
                            && (mLastFocusView.getId() == R.id.thumb_container || mLastFocusView.getId() == R.id.item_container)) {

                        mLastFocusView = null;
                        TAG_CLICK = true;
                    } else if (currentPosition == 0 && lastPosition == -1 && mLastFocusView != null
                            && (mLastFocusView.getId() == R.id.thumb_container || mLastFocusView.getId() == R.id.item_container)) {

                        // The same return check for the first row when no load has run yet, which
                        // is the state right after initial preselection.
                        mLastFocusView = null;
                        TAG_CLICK = true;
                    } else {
                        performLeftonFocusChange(v);

                        // Debounces loading. Any pending message is dropped first, so moving down
                        // rows 1, 2 and 3 within 900 ms loads only row 3.
                        mHandler.removeMessages(DELAY_FOCUS);
                        Message mMessage = new Message();
                        mMessage.what = DELAY_FOCUS;
                        mMessage.obj = v;
                        mMessage.arg1 = fPosition;
                        mHandler.sendMessageDelayed(mMessage, 900);

                        // save state
                        Bundle bundle = new Bundle();
                        bundle.putInt("position", fPosition);
                        // Records the focused position so restoreFocus can bring focus back to
                        // this row.
                        IFocusColleage.Util.saveFocus(v, bundle);
                    }
                } else {
                    // Leaving a row before 900 ms have passed cancels its pending load.
                    mHandler.removeMessages(DELAY_FOCUS);
                }
            }
        });

        TextView title = (TextView) convertView.findViewById(R.id.title);
        Logger.i("SimpleSubChannel", "name is:" + ((FilmLibSecondList.Data) adapter.getItem(position)).name);
        title.setText(((FilmLibSecondList.Data) adapter.getItem(position)).name);
        // Resets the size on every bind because a recycled view may still carry the large focused
        // size.
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, mNormalTextSize);
        return convertView;
    }

    /**
     * The item of the most recently focused row. It stays null until a row gains focus.
     */
    FilmLibSecondList.Data onLyForFilterdata;

    private void updateTextSize(View v, boolean hasFocus) {
        Logger.i("yangmao_fixbug", "doAnimationTag is :" + doAnimationTag);
        if (doAnimationTag) {
            TextView title = (TextView) v.findViewById(R.id.title);
            if (hasFocus) {
                doParentAnimation(mContext, title, 200, true);
            } else {
                if (value != null) {
                    // Stops a grow animation that is still running so it cannot overwrite the
                    // normal size set next.
                    value.cancel();
                }

                title.setTextSize(TypedValue.COMPLEX_UNIT_PX, mNormalTextSize);
            }
        } else {
            TextView title = (TextView) v.findViewById(R.id.title);
            if (hasFocus) {
                title.setTextSize(TypedValue.COMPLEX_UNIT_PX, mLargeTextSize);
            } else {
                title.setTextSize(TypedValue.COMPLEX_UNIT_PX, mNormalTextSize);
            }

            doAnimationTag = true;
        }

    }

    public View getSelecetedView() {
        return mLastSelected;
    }

    /**
     * v must be a TextView (the row title), because it is cast for logging and for sizing. The
     * previous row is deselected and shrunk before v takes selection, focus and the large size.
     */
    private void updateSelectedState(View v) {
        Logger.i("SimpleSubChannel", "updateSelectedState----v is:" + ((TextView) v).getText());
        if (mLastSelected != null && mLastSelected != v) {
            mLastSelected.setSelected(false);
            mLastSelected.clearFocus();
            ((TextView) mLastSelected).setTextSize(TypedValue.COMPLEX_UNIT_PX, mNormalTextSize);
        }
        mLastSelected = v;

        v.requestFocus();
        v.setSelected(true);
        ((TextView) v).setTextSize(TypedValue.COMPLEX_UNIT_PX, mLargeTextSize);
    }

    @Override
    public void saveFocus(Bundle focusState) {
        mFocusState = focusState;
    }

    @Override
    public boolean restoreFocus() {
        // mFocusState is null until saveFocus is called, and then this method returns false.
        if (mFocusState != null) {

            int position = mFocusState.getInt("position");
            List<View> items = ViewUtil.findViewsWithTagId(this, ITEM_POSITION);
            for (View v : items) {
                if (position == (Integer) v.getTag(ITEM_POSITION)) {
                    // The first row whose tag matches the saved position gets focus. If no row
                    // matches, the method falls through to false.
                    v.requestFocus();

                    return true;
                }
            }
        }
        return false;
    }

    public void setWhichOneShouldFocus(int mSqlId) {
        Logger.i("yangmao_test", "mSqlId is:" + mSqlId);
        this.mSqlId = mSqlId;
    }

    public void setInitPosition(int initPosition) {
        // setData overwrites this value when an item's mysql_id matches mSqlId.
        this.initPosition = initPosition;
    }

    /**
     * This callback and the interface callbacks below it have empty bodies in this class.
     */
    @Override
    public void setActivity(FilmLibraryActivity mActivity) {
    }

    @Override
    public void setOnShoudGoNextPageListener(SubChannelModule.shouldGoNextPageListener listener) {
    }

    @Override
    public void appendData(List<FilmLibSecondList.Data> cats) {
    }

    /**
     * The empty override also means clearFocus called on this view does nothing.
     */
    @Override
    public void clearFocus() {
    }

    @Override
    public void refereshRightListView() {
    }

    /**
     * Each call creates a new animator in the value field. It animates whole-pixel sizes between
     * the normal and large dimensions, for example from px32 to px38 when focused is true.
     */
    private void doParentAnimation(Context ctx, final TextView title, int duration, boolean focused) {
        if (focused) {
            value = ValueAnimator.ofInt(mNormalTextSize, mLargeTextSize);
        } else {
            value = ValueAnimator.ofInt(mLargeTextSize, mNormalTextSize);
        }

        value.cancel();
        value.setInterpolator(new AccelerateDecelerateInterpolator());

        value.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Sizes are applied in pixels to match the units of mNormalTextSize and
                // mLargeTextSize.
                Integer textSize = (Integer) animation.getAnimatedValue();
                title.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            }
        });

        value.setDuration(duration);
        value.start();
    }

}
