/*
 * Grid module for a film-library sub-channel. It turns pages of video results into rows of four or
 * five cells, binds each cell, and tracks which cell holds focus on a remote-driven screen.
 * setData passes pages to the base class. The synthesize override splits them into either one flat
 * run of rows or titled rows per picked list, and getView inflates a horizontal or vertical row
 * layout for each row and fills its cells. Each cell carries a position id of row times five plus
 * column; its focus listener stores that id in a static field, in its row, and in a Bundle given
 * to IFocusColleage.Util.saveFocus, so ListViewItem and restoreFocus can put focus back on the
 * same column later. Binding the last flat row asks a registered listener for the next page, and
 * clicking a cell either goes to the click listener or starts playback through the play history.
 */
package com.eltevel.tv.ui;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baseproject.utils.Logger;
import com.baseproject.volley.toolbox.NetworkImageView;
import com.eltevel.tv.R;
import com.eltevel.tv.Youku;
import com.eltevel.tv.ui.activity.FilmLibraryActivity;
import com.eltevel.tv.util.ViewUtil;
import com.eltevel.tv.widget.MarqueeTextView;
import com.eltevel.vo.MViewPagerList;
import com.youku.lib.YoukuTVBaseApplication;
import com.youku.lib.data.PlayHistory;
import com.youku.lib.service.PlayHistoryService;
import com.youku.lib.ui.TVBaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 影视库：子频道模块
 */
public class SubChannelModule extends AbsGridModules<MViewPagerList, MViewPagerList.result> implements IFocusColleage{
    private static final String TAG = "SubChannelModule";

    /**
     * Cells per vertical row. It is also the multiplier in every cell position id, whatever the
     * row's real width, and the modulus ListViewItem uses to recover the column.
     */
    private static final int COLUMN = 5;
    /**
     * Cells per horizontal row, used when the type is item.
     */
    private static final int HORIZONTAL_COLUMN = 4;
    private static final int BEST_PICKED_COLUMN = 5;
    /**
     * Marks rows built from a picked list in synthesize so getView takes its titled-layout branch;
     * rows from the flat branch never set it.
     */
    private static final int BEST_PICKED_LIST_TYPE = -1;
    /**
     * Both keys name the same view tag, so a position stored under one is read back under the
     * other.
     */
    private static final int ITEM_POSITION = R.id.item_position;
    private static final int ID_ITEM_POSITION = R.id.item_position;

    private static View mLastFocusView = null;

    private FilmLibraryActivity mActivity;
    private Context mContext;
    /**
     * Parsed API level; the focus-style methods use it to choose between selecting a title at once
     * and posting a delayed selection.
     */
    private int sdkVersion;
    /**
     * True only while the latest key event handled here is a press of DPAD down.
     */
    private boolean mScrollDown;

    /**
     * Receives clicks on flat-grid cells; while null, those clicks do nothing.
     */
    private IDataCollection.OnDataClickListener<MViewPagerList.result> mListener;

    /**
     * Latest state given to saveFocus; restoreFocus reads its position entry, which defaults to 0
     * while the Bundle is empty.
     */
    private Bundle mState = new Bundle();

    /**
     * Static, so it is shared by all instances and by every ListViewItem row; a value of 0 makes
     * ListViewItem skip restoring a column.
     */
    protected static int sLastFocusPosition = 0;// 保存最后一次焦点的位置

    public SubChannelModule(Context context, AttributeSet attrs) {
        super(context, attrs);
        Logger.i("yangmao_newcreate","new SubChannelModule");
        mContext = context;
        // Build.VERSION.SDK holds the API level as a string, so it is parsed here once.
        sdkVersion = Integer.valueOf(Build.VERSION.SDK);
        // 监听sublistview中拿到焦点的View，以修正错误响应的焦点
        getViewTreeObserver().addOnGlobalFocusChangeListener(new ViewTreeObserver.OnGlobalFocusChangeListener() {
            // Called for focus changes anywhere in this view's window, not only inside the module.
            @Override
            public void onGlobalFocusChanged(View oldFocus, View newFocus) {
                Logger.d("yangmao_fixbug","onGlobalFocusChanged --oldFocus is:"+oldFocus+"; newFocus is:"+newFocus);
                // 如果sublistview本身拿到焦点，标记焦点在本模块内
                if (newFocus == SubChannelModule.this) {
                    Logger.d("yangmao_fixbug","newFocus == SubChannelModule.this");
                    isFocusIndeed = true;
                    // 如果实际响应的焦点是sublistview的子View
                } else if (ViewUtil.isParentOf(SubChannelModule.this, newFocus)) {
                    Logger.d("yangmao_fixbug","ViewUtil.isParentOf(SubChannelModule.this, newFocus)");
                    isFocusIndeed = true;
                    // 如果获得焦点的是其他view，这时需要给最后一个获得焦点的item设置为失焦
                } else {
                    // Focus went outside the module. The vertical cell listeners act only when a
                    // cell gains focus, so this call is what clears the highlighted title when
                    // focus leaves.
                    restViewFocus();
                }
            }
        });
    }

    /**
     * Only one listener is kept; a new call replaces the previous one.
     */
    public void setOnDataClickListener(IDataCollection.OnDataClickListener<MViewPagerList.result> listener) {
        mListener = listener;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // DPAD up and down are throttled against their own last accepted press; other keys go
        // straight to the base class.
        long curTime = System.currentTimeMillis();
        if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            // A DPAD down less than 500 ms after the last accepted one is consumed here and never
            // reaches the list, and the timestamp moves only on accepted presses. With an accepted
            // press at 1000 ms, one at 1300 is dropped and one at 1600 passes. Both timestamps
            // start at 0, so the first press always passes.
            if (curTime - lastPressDownTime < minPressInterval) {
                return true;
            }else{
                lastPressDownTime = curTime;
            }
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            // DPAD up keeps its own timestamp, so an up press right after a down press is not
            // throttled.
            if (curTime - lastPressUpTime < minPressInterval) {
                return true;
            }else{
                lastPressUpTime = curTime;
            }
        }

        // Recorded before the base class handles the key.
        mScrollDown = (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DPAD_DOWN);

        return super.onKeyDown(keyCode, event);
    }

    public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event) {
        // Repeated key events update the same flag as single presses.
        mScrollDown = (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DPAD_DOWN);
        return super.onKeyMultiple(keyCode, repeatCount, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // For a key-up event the action is ACTION_UP, so this sets the flag back to false.
        mScrollDown = (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DPAD_DOWN);

        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void setSelection(int position) {
        super.setSelection(position);
    }

    /**
     * Times of the last accepted DPAD up and down presses, in milliseconds since the epoch.
     */
    private long lastPressUpTime;
    private long lastPressDownTime;
    // 上下键连续响应的最小间隔（毫秒）
    private long minPressInterval = 500L;

    @Override
    public void setData(List<MViewPagerList> data) {
        Logger.i("yangmao_fixbug","data size is:"+data.size());
        // Focus is requested only when more than one page is present. The exception is exactly two
        // pages whose first page holds fewer than 20 results. For example, two pages with 12
        // results leave focus where it is, while three pages take it.
        if (data != null && data.size() > 1) {
            if(data.size() == 2 && data.get(0) != null && data.get(0).results != null && data.get(0).results.size() < 20){
                Logger.i("yangmao_test", "do nothing");
            }else{
                Logger.i("yangmao_test", "requestFocus");
                requestFocus();
            }
        }
        super.setData(data);
    }

    @Override
    protected int getColumn() {
        // Returns five even for four-wide horizontal rows, so the position ids built from it step
        // by five per row.
        return COLUMN;
    }

    /**
     * Row count of the last multi-row flat build. getView compares positions against it to find
     * the last row, and it keeps its old value when another path of synthesize runs.
     */
    private int totalLoop = 0;
    /**
     * Width of picked-list rows, kept across calls and starting at five.
     */
    private int TEMP_COLUMN = COLUMN;
    /**
     * Turns pages into rows; an empty or null page list yields no rows. If the first result of the
     * first page has no items, every page's results are flattened and cut into rows. Otherwise
     * each result of the first page is a titled list whose items are cut into rows, and later
     * pages are not read. Requires the first page to hold at least one result.
     */
    @Override
    protected List<SynthesizeItem> synthesize(List<MViewPagerList> data, int column) {
        Logger.i("yangmao_test","subchannelmodule----synthesize--column:"+column);
        List<SynthesizeItem> items = new ArrayList<SynthesizeItem>();
        if(data == null || data.size() == 0){
            // do nothing
        }else if(data.get(0).results.get(0).items == null || data.get(0).results.get(0).items.size() == 0){
            Logger.i("yangmao_test", "synthesize---pianku");
            // Pages are joined in order, so each new page extends the same grid instead of
            // starting new rows.
            ArrayList<MViewPagerList.result> mdataAllList = new ArrayList<MViewPagerList.result>();
            if(data == null || data.size() == 0){
                // do nothing
            }else{
                for (int i = 0; i < data.size(); i++) {
                    mdataAllList.addAll(data.get(i).results);
                }
            }
            int size = mdataAllList.size();
            // Row width follows the first flattened result's own type, while each row takes the
            // page's type as its mType.
            if(mdataAllList.get(0).type != null && mdataAllList.get(0).type.equals("item")){
                column = HORIZONTAL_COLUMN;
            }
            Logger.i("yangmao_test", "column is:"+column);
            // Up to one row's worth of results becomes a single row, for example 3 results at 4
            // columns; this path leaves totalLoop unchanged.
            if(size != 0 && size <= column){
                Logger.i("yangmao_test", "the pianku is < "+column+", so add all it");
                ArrayList<MViewPagerList.result> d = mdataAllList;
                SynthesizeItem item = new SynthesizeItem();
                item.mData = d;
                item.mType = data.get(0).type;
                items.add(item);
            }else{
                Logger.i("yangmao_test", "the pianku is > "+column+", so do something");
                // Rows of column results, the last one shorter when they don't divide. For example,
                // 23 results at 4 columns give 6 rows, the last holding 3. totalLoop keeps this row
                // count so getView can tell which row is last.
                int loop = (size + column - 1) / column;
                totalLoop = loop;
                Logger.i("yangmao_test", "size is:"+size+";;loop is:"+loop+"totalLoop is:"+totalLoop);
                for (int loopCount = 0; loopCount < loop; loopCount++) {
                    ArrayList<MViewPagerList.result> videos = new ArrayList<MViewPagerList.result>();
                    for (int j = 0; j < column; j++) {
                        final int tmp = loopCount * column + j;
                        if (tmp >= size) {
                            break;
                        }
                        videos.add(mdataAllList.get(tmp));
                    }
                    ArrayList<MViewPagerList.result> d = videos;
                    SynthesizeItem item = new SynthesizeItem();
                    item.mType = data.get(0).type;
                    item.mData = d;
                    items.add(item);
                }
            }
        }else{
            // Page type album gives five-wide vertical rows and item gives four-wide horizontal
            // rows; any other type keeps the previous TEMP_COLUMN.
            String mType = data.get(0).type;
            Logger.i("yangmao_test","mType is:"+mType);
            if(mType != null && mType.equals("album")){
                TEMP_COLUMN = BEST_PICKED_COLUMN;
            }else if(mType != null && mType.equals("item")){
                TEMP_COLUMN = HORIZONTAL_COLUMN;
            }
            // Each result of the first page is one picked list, and its items list must be
            // non-null.
            for (int j = 0; j < data.get(0).results.size(); j++) {
                int bestPickedItemSize = data.get(0).results.get(j).items.size();
                Logger.i("yangmao_test","bestPickedItemSize is:"+bestPickedItemSize);
                String mListTitle = data.get(0).results.get(j).name;
                Logger.i("yangmao_test","mListTitle is:"+mListTitle);
                // A list with 1 to TEMP_COLUMN items becomes one row. An empty list yields no
                // rows. With 11 items at 5 columns, two rows of 5 and one row of 1 are
                // built.
                if(bestPickedItemSize != 0 && bestPickedItemSize <= TEMP_COLUMN){
                    Logger.i("yangmao_test", "the best picked is < "+TEMP_COLUMN+", so add all it");
                    ArrayList<MViewPagerList.result.Items> d = data.get(0).results.get(j).items;
                    SynthesizeItem item = new SynthesizeItem();
                    item.mTitle = mListTitle;
                    item.mData = d;
                    item.mType = mType;
                    item.mListType = BEST_PICKED_LIST_TYPE;
                    items.add(item);
                }else{
                    Logger.i("yangmao_test", "the best picked is > "+TEMP_COLUMN+" , so step this");
                    int LoopBestPicked = (bestPickedItemSize + TEMP_COLUMN - 1)/TEMP_COLUMN;
                    Logger.i("yangmao_test", "LoopBestPicked = "+LoopBestPicked);
                    for (int n = 0; n < LoopBestPicked; n++) {
                        ArrayList<MViewPagerList.result.Items> videos = new ArrayList<MViewPagerList.result.Items>();
                        for (int t = 0; t < TEMP_COLUMN; t++) {
                            final int tmp = n * TEMP_COLUMN + t;
                            Logger.i("yangmao_test", "t is:"+t);
                            if (tmp >= bestPickedItemSize) {
                                break;
                            }
                            videos.add(data.get(0).results.get(j).items.get(tmp));
                        }
                        ArrayList<MViewPagerList.result.Items> d = videos;
                        SynthesizeItem item = new SynthesizeItem();
                        // getView hides the title view where mTitle is null, so the list heading
                        // appears once, above the list's first row.
                        if(n == 0){
                            item.mTitle = mListTitle;
                        }
                        item.mData = d;
                        item.mType = mType;
                        item.mListType = BEST_PICKED_LIST_TYPE;
                        items.add(item);
                    }
                }
            }
        }

        Logger.i("yangmao_test","the final items size is:"+items.size());
        // Logging only. The unchecked cast reads nothing but the size, so flat rows holding
        // results pass through it as well.
        for (int b = 0; b < items.size(); b++) {
            Logger.i("yangmao_filter","every item size is:"+items.get(b).mTitle);
            ArrayList<MViewPagerList.result.Items> mTmp = (ArrayList<MViewPagerList.result.Items>) items.get(b).mData;
            Logger.i("yangmao_filter","every item size is:"+mTmp.size());
        }
        return items;
    }


    /**
     * Inflates a fresh row view on each call and ignores convertView, so no cell state carries
     * over from a recycled row. Picked-list rows use the titled layout and flat rows the plain
     * horizontal or vertical one. Any type other than album, including a missing type, gets the
     * four-cell horizontal form, and album gets five vertical cells.
     */
    @Override
    protected View getView(int position, View convertView, ViewGroup parent, ArrayAdapter<SynthesizeItem> adapter) {

        Logger.i("yangmao_test","getView--:"+position+";;--listType is: "+adapter.getItem(position).mListType+"  type is: "+adapter.getItem(position).mType);

        if(adapter.getItem(position) != null && (adapter.getItem(position).mListType == BEST_PICKED_LIST_TYPE)){
            Logger.i("yangmao_test","getview------jingxuan");
            // Picked-list rows that are not album use four horizontal cells under a title.
            if(TextUtils.isEmpty(adapter.getItem(position).mType) || !adapter.getItem(position).mType.equals("album")){
                Logger.i("yangmao_test","step------------best-picked--horizontal");
                SynthesizeItem dataBestPicked = adapter.getItem(position);
                convertView = View.inflate(getContext(), R.layout.filmlib_subchannel_module_contain_title, null);
                // 标题
                TextView mListItemTitle = (TextView) convertView.findViewById(R.id.list_item_title);
                if(dataBestPicked.mTitle != null){
                    mListItemTitle.setText(dataBestPicked.mTitle);
                }else{
                    mListItemTitle.setVisibility(View.GONE);
                }
                for (int i = 0; i < HORIZONTAL_COLUMN; i++) {
                    Logger.i(TAG, "for createview---" + i);
                    final View contentView = convertView.findViewById(R.id.content);
                    final View videoView;
                    // Reuses cells already present in the inflated content container and creates
                    // only the missing ones, so the row ends with at least four children.
                    if (((ViewGroup) contentView).getChildCount() > i) {
                        videoView = ((ViewGroup) contentView).getChildAt(i);
                    } else {
                        videoView = createHorizotalVideoView();
                        ((ViewGroup) contentView).addView(videoView);
                    }
                    int bestPickedSize = ((ArrayList<MViewPagerList.result.Items>) dataBestPicked.mData).size();
                    // Unused slots become INVISIBLE rather than GONE, so they keep their space and
                    // the filled cells stay in their columns.
                    if (i >= bestPickedSize) {
                        videoView.setVisibility(View.INVISIBLE);
                    } else {
                        videoView.setVisibility(View.VISIBLE);
                        fillHorizontalBestPickedVideoView(position, videoView, dataBestPicked, i);
                    }
                }
                convertView.setTag(R.id.tag_item, 1);
            }else{
                // Album picked-list rows use five vertical cells under a title.
                SynthesizeItem dataBestPicked = adapter.getItem(position);
                convertView  = View.inflate(getContext(), R.layout.filmlib_subchannel_module_contain_title, null);
                // 标题
                TextView mListItemTitle = (TextView) convertView.findViewById(R.id.list_item_title);
                if(dataBestPicked.mTitle != null){
                    mListItemTitle.setText(dataBestPicked.mTitle);
                }else{
                    mListItemTitle.setVisibility(View.GONE);
                }
                for (int i = 0; i < BEST_PICKED_COLUMN; i++) {
                    final View contentView = convertView.findViewById(R.id.content);
                    final View videoView;
                    if (((ViewGroup) contentView).getChildCount() > i) {
                        videoView = ((ViewGroup) contentView).getChildAt(i);

                    } else {
                        videoView = createVerticalVideoView();
                        ((ViewGroup) contentView).addView(videoView);
                    }
                    int bestPickedSize = ((ArrayList<MViewPagerList.result.Items>) dataBestPicked.mData).size();
                    if (i >= bestPickedSize) {
                        videoView.setVisibility(View.INVISIBLE);
                    } else {
                        videoView.setVisibility(View.VISIBLE);
                        fillVerticalBestPickedVideoView(position, videoView, dataBestPicked, i);
                    }
                }
                convertView.setTag(R.id.tag_item, 1);
            }
        }else{
            Logger.i("yangmao_test","step pianku");
            final Object iData = adapter.getItem(position).mData;
            ArrayList<MViewPagerList.result> data = (ArrayList<MViewPagerList.result>) iData;
            String layoutType = adapter.getItem(position).mType;
            Logger.i("yangmao_test","layoutType is :"+layoutType);
            if(TextUtils.isEmpty(layoutType) || !layoutType.equals("album")){
                Logger.i("yangmao_test","step pianku item");

                // 显示到最后一行时加载下一页
                if(((totalLoop -1) == position) ){
                    // Runs each time the last flat row is bound, including a rebind after
                    // scrolling back; with totalLoop 6 it runs when row 5 is bound. The next-page
                    // listener has to be set before that row is shown. Picked-list rows never
                    // reach this check.
                    Logger.i(TAG, "goNextPage");
                    mLastFocusView = IFocusColleage.Util.getSavedFocusViewFromColleage(this);
                    mshouldGoNextPageListener.goNextPage();
                }
                convertView = View.inflate(getContext(), R.layout.filmlib_subchannel_module_horizontal, null);
                for (int i = 0; i < HORIZONTAL_COLUMN; i++) {
                    Logger.i(TAG, "for createview---" + i);
                    final View contentView = convertView.findViewById(R.id.content);
                    final View videoView;
                    if (((ViewGroup) contentView).getChildCount() > i) {
                        videoView = ((ViewGroup) contentView).getChildAt(i);
                    } else {
                        videoView = createHorizotalVideoView();
                        ((ViewGroup) contentView).addView(videoView);
                    }
                    if(i >= data.size()){
                        videoView.setVisibility(View.INVISIBLE);
                    }else {
                        videoView.setVisibility(View.VISIBLE);
                        fillHorizontalVideoView(position, videoView, data.get(i), i);
                    }
                }
                convertView.setTag(R.id.tag_item, 1);
            }else{
                Logger.i("yangmao_test","step album");
                // Album rows use the same last-row check to ask for the next page.
                if(((totalLoop -1) == position) ){
                    Logger.i("yangmao_test", "goNextPage");
                    mLastFocusView = IFocusColleage.Util.getSavedFocusViewFromColleage(this);
                    mshouldGoNextPageListener.goNextPage();
                }
                convertView = View.inflate(getContext(), R.layout.filmlib_subchannel_module_vertical, null);
                // Vertical flat rows fill five cells the same way, hiding slots past the end of
                // the row's data.
                for (int i = 0; i < COLUMN; i++) {
                    Logger.i("yangmao_test", "---------------i----------------is:" + i);
                    final View contentView = convertView.findViewById(R.id.content);
                    final View videoView;
                    if (((ViewGroup) contentView).getChildCount() > i) {
                        videoView = ((ViewGroup) contentView).getChildAt(i);
                    } else {
                        videoView = createVerticalVideoView();
                        ((ViewGroup) contentView).addView(videoView);
                    }
                    if (i >= data.size()) {
                        videoView.setVisibility(View.INVISIBLE);
                    } else {
                        videoView.setVisibility(View.VISIBLE);
                        fillVerticalVideoView(position, videoView, data.get(i), i);
                    }
                }
                convertView.setTag(R.id.tag_item, 1);
            }
        }
        return convertView;
    }

    // 竖排视频
    private View createVerticalVideoView() {
        // Inflated without a parent; the caller adds it to the row's content container.
        return View.inflate(getContext(), R.layout.filmlib_subchannel_module_item_vertical, null);
    }
    // 横排视频
    private View createHorizotalVideoView() {
        return View.inflate(getContext(), R.layout.filmlib_subchannel_module_item_horizonal, null);
    }

    /**
     * Binds one flat result to a vertical cell. The thumb_container is the focusable part: its
     * keyed tag holds the position id and its plain tag holds the result for the click handler.
     * For row 3, column 2 the id is 5 × 3 + 2 = 17.
     */
    protected void fillVerticalVideoView(int position, final View videoView, final MViewPagerList.result video, final int columnIndex) {
        Logger.i("yangmao_test","fillVerticalVideoView----position is :"+position+"-------columnIndex :"+columnIndex);

        // title
        TextView videoName = ((TextView) videoView.findViewById(R.id.title));
        videoName.setText(video.showname);
        // 缩略图
        NetworkImageView thumb = ((NetworkImageView) videoView.findViewById(R.id.thumb));
        thumb.setFadIn(false);
        // The size passed is the view's current width and height, which stay 0 until the view has
        // been laid out.
        thumb.setImageUrl(video.show_thumburl, thumb.getWidth(), thumb.getHeight());
        // 可获得焦点的View
        final View focusableView = videoView.findViewById(R.id.thumb_container);
        focusableView.setFocusable(true);
        focusableView.setTag(ITEM_POSITION, getColumn() * position + columnIndex);
        //设置焦点处理逻辑
        focusableView.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Logger.i("yangmao_test","onFocusChange hasFocus :" + hasFocus+";;v getTag is:"+v.getTag(ID_ITEM_POSITION));
                int mTotalPosition = (Integer) v.getTag(ID_ITEM_POSITION);
                View p = ViewUtil.findParentWithId(v, R.id.listview_item);
                // hasFocus() here is the module's own View method, true when focus is anywhere
                // inside the module, not the callback's hasFocus parameter.
                if (hasFocus() && p != null && p instanceof ListViewItem) {
                    // 保存当前焦点位置
                    Logger.i("yangmao_foc","onFocusChange----save sLastFocusPosition is:"+sLastFocusPosition+";"+mTotalPosition);
                    ((ListViewItem) p).setFocusPositon(mTotalPosition);
                    ((ListViewItem) p).setTag(mTotalPosition);
                    sLastFocusPosition = mTotalPosition;
                }
                // 修改选中View的字体颜色以及隐藏的跑马灯
                if(hasFocus && (v != lastFocusColum)){
                    if(lastFocusColum != null) {
                        // 让上一个失去焦点的View执行失焦
                        doColumViewFocus(lastFocusColum, false);
                    }
                    // 让当前拿到焦点的View执行获焦
                    doColumViewFocus(v, true);
                    lastFocusColum = v;
                }
            }
        });
        focusableView.setClickable(true);
        // Plain tag, separate from the keyed position tag above; onClick reads it back to find the
        // clicked result.
        focusableView.setTag(video);
        focusableView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                final MViewPagerList.result video = (MViewPagerList.result) v.getTag();
                performVideoClick(video, columnIndex);
            }
        });
    }

    /**
     * Binds a flat result to a horizontal cell and adds duration and play count. Here
     * item_container is the focusable part, and the title sits inside it.
     */
    protected void fillHorizontalVideoView(int position, final View videoView, final MViewPagerList.result video, final int columnIndex) {
        Logger.i("yangmao_test","fillHorizontalVideoView ----position: " + position + ", columnindex is:" + columnIndex);
        // title
        TextView videoName = (TextView)videoView.findViewById(R.id.title);
        videoName.setText(video.showname);
        // 缩略图
        NetworkImageView thumb = ((NetworkImageView) videoView.findViewById(R.id.thumb));
        thumb.setFadIn(false);
        thumb.setImageUrl(video.show_thumburl, thumb.getWidth(), thumb.getHeight());
        //设置时长信息
        String video_timelength = video.stripe_bottom_right;
        TextView total_time = (TextView)videoView.findViewById(R.id.total_time);
        total_time.setText(video_timelength);
        //设置播放量
        String playTimes = video.pv.trim();
        TextView play_time = (TextView)videoView.findViewById(R.id.play_time);
        play_time.setText(playTimes);
        // 可获得焦点的View
        final View focusableView = videoView.findViewById(R.id.item_container);
        focusableView.setFocusable(true);
        focusableView.setTag(ITEM_POSITION, getColumn() * position + columnIndex);
        //设置焦点处理逻辑
        focusableView.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Logger.i("yangmao_test","onFocusChange hasFocus :" + hasFocus+";;v getTag is:"+v.getTag(ID_ITEM_POSITION));
                int mTotalPosition = (Integer) v.getTag(ID_ITEM_POSITION);
                View p = ViewUtil.findParentWithId(v, R.id.listview_item);
                if (hasFocus() && p != null && p instanceof ListViewItem) {
                    // 保存当前焦点位置
                    Logger.i("yangmao_fix","onFocusChange----save sLastFocusPosition is:"+sLastFocusPosition+";"+mTotalPosition);
                    ((ListViewItem) p).setFocusPositon(mTotalPosition);
                    ((ListViewItem) p).setTag(mTotalPosition);
                    sLastFocusPosition = mTotalPosition;
                }
                // 修改选中View的跑马灯
                if(hasFocus){
                    if(v != lastFocusColum){
                        if(lastFocusColum != null) {
                            // 让上一个失去焦点的View执行失焦
                            doHorizontalColumViewFocus(lastFocusColum, false);
                        }
                        // 让当前拿到焦点的View执行获焦
                        doHorizontalColumViewFocus(v, true);
                        lastFocusColum = v;
                    }
                }else{
                    // isFocusIndeed starts false, and the global focus listener sets it true once
                    // focus is in the module. Once it is true, a focus loss here leaves the title
                    // as it is, and clearing happens when another cell gains focus or in
                    // restViewFocus.
                    if(!isFocusIndeed){
                        doHorizontalColumViewFocus(v, false);
                    }
                }
            }
        });
        focusableView.setClickable(true);
        focusableView.setTag(video);
        focusableView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                final MViewPagerList.result video = (MViewPagerList.result) v.getTag();
                performVideoClick(video, columnIndex);
            }
        });
    }

    /**
     * Binds item columnIndex of a picked-list row to a vertical cell. The plain tag holds the
     * whole row list, and the click picks the item by the captured column index.
     */
    protected void fillVerticalBestPickedVideoView(int position, final View videoView, final SynthesizeItem video, final int columnIndex) {
        ArrayList<MViewPagerList.result.Items> mVideoList = (ArrayList<MViewPagerList.result.Items>)video.mData;
        ((TextView) videoView.findViewById(R.id.title)).setText(mVideoList.get(columnIndex).showname);
        NetworkImageView thumb = ((NetworkImageView) videoView.findViewById(R.id.thumb));
        thumb.setFadIn(false);
        thumb.setImageUrl(mVideoList.get(columnIndex).show_thumburl, thumb.getWidth(), thumb.getHeight());
        final View focusableView = videoView.findViewById(R.id.thumb_container);
        focusableView.setFocusable(true);
        focusableView.setTag(ITEM_POSITION, getColumn() * position + columnIndex);
        //设置焦点处理逻辑
        focusableView.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Logger.i("yangmao_test", "onFocusChange hasFocus :" + hasFocus + ";;v getTag is:" + v.getTag(ID_ITEM_POSITION));
                int mTotalPosition = (Integer) v.getTag(ID_ITEM_POSITION);

                View p = ViewUtil.findParentWithId(v, R.id.listview_item);
                if (hasFocus() && p != null && p instanceof ListViewItem) {
                    // 保存当前焦点位置
                    Logger.i("yangmao_test", "onFocusChange----save sLastFocusPosition is:" + sLastFocusPosition + ";" + mTotalPosition);
                    ((ListViewItem) p).setFocusPositon(mTotalPosition);
                    ((ListViewItem) p).setTag(mTotalPosition);
                    sLastFocusPosition = mTotalPosition;
                }
                // 修改选中View的字体颜色以及隐藏的跑马灯
                if (hasFocus && (v != lastFocusColum)) {
                    if (lastFocusColum != null) {
                        // 让上一个失去焦点的View执行失焦
                        doColumViewFocus(lastFocusColum, false);
                    }
                    // 让当前拿到焦点的View执行获焦
                    doColumViewFocus(v, true);
                    lastFocusColum = v;
                }
            }
        });
        focusableView.setClickable(true);
        focusableView.setTag(mVideoList);
        focusableView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                final MViewPagerList.result.Items video = ((ArrayList<MViewPagerList.result.Items>) v.getTag()).get(columnIndex);
                playtBestPickedVideos(video);
            }
        });
    }

    /**
     * Horizontal picked-list cell. Unlike fillHorizontalVideoView, losing focus never clears the
     * highlight here; only moving to another cell or restViewFocus does.
     */
    protected void fillHorizontalBestPickedVideoView(int position, final View videoView, final SynthesizeItem video, final int columnIndex) {
        Logger.i("yangmao_test","fillHorizontalBestPickedVideoView ----position: " + position + ", columnindex is:" + columnIndex);
        // title
        ArrayList<MViewPagerList.result.Items> mVideoList = (ArrayList<MViewPagerList.result.Items>) video.mData;
        MarqueeTextView videoName = (MarqueeTextView)videoView.findViewById(R.id.title);
        videoName.setText(mVideoList.get(columnIndex).showname);
        // 缩略图
        NetworkImageView thumb = ((NetworkImageView) videoView.findViewById(R.id.thumb));
        thumb.setFadIn(false);
        thumb.setImageUrl(mVideoList.get(columnIndex).show_thumburl, thumb.getWidth(), thumb.getHeight());
        //设置时长信息
        String video_timelength = mVideoList.get(columnIndex).stripe_bottom_right;
        TextView total_time = (TextView)videoView.findViewById(R.id.total_time);
        total_time.setText(video_timelength);
        //设置播放量
        String playTimes = mVideoList.get(columnIndex).pv.trim();
        TextView play_time = (TextView)videoView.findViewById(R.id.play_time);
        play_time.setText(playTimes);
        // 可获得焦点的View
        final View focusableView = videoView.findViewById(R.id.item_container);
        focusableView.setFocusable(true);
        focusableView.setTag(ITEM_POSITION, getColumn() * position + columnIndex);
        //设置焦点处理逻辑
        focusableView.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Logger.i("yangmao_test", "onFocusChange hasFocus :" + hasFocus + ";;v getTag is:" + v.getTag(ID_ITEM_POSITION));
                int mTotalPosition = (Integer) v.getTag(ID_ITEM_POSITION);

                View p = ViewUtil.findParentWithId(v, R.id.listview_item);
                if (hasFocus() && p != null && p instanceof ListViewItem) {
                    // 保存当前焦点位置
                    Logger.i("yangmao_test", "onFocusChange----save sLastFocusPosition is:" + sLastFocusPosition + ";" + mTotalPosition);
                    ((ListViewItem) p).setFocusPositon(mTotalPosition);
                    ((ListViewItem) p).setTag(mTotalPosition);
                    sLastFocusPosition = mTotalPosition;
                }
                // 修改选中View的跑马灯
                if (hasFocus) {
                    if (v != lastFocusColum) {
                        if (lastFocusColum != null) {
                            // 让上一个失去焦点的View执行失焦
                            doHorizontalColumViewFocus(lastFocusColum, false);
                        }
                        // 让当前拿到焦点的View执行获焦
                        doHorizontalColumViewFocus(v, true);
                        lastFocusColum = v;
                    }
                }
            }
        });
        focusableView.setClickable(true);
        focusableView.setTag(mVideoList);
        focusableView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                final MViewPagerList.result.Items video = ((ArrayList<MViewPagerList.result.Items>) v.getTag()).get(columnIndex);
                playtBestPickedVideos(video);
            }
        });
    }
    /**
     * Passes the clicked result with its column index, not its grid position.
     */
    protected void performVideoClick(MViewPagerList.result video, int position) {
        if (mListener != null) {
            mListener.onDataClick(video, position);
        }
    }

    // best-picked 点击事件
    private void playtBestPickedVideos(MViewPagerList.result.Items v) {
        //友盟统计
        try{
            // The page reference and the statistics event sit in a try. Any exception, such as
            // mActivity not yet set through setActivity, is logged, and playback still starts.
            TVBaseActivity.PageRef pageRef = new TVBaseActivity.PageRef();
            pageRef.tag = "ALLVIDEO_VV";
            mActivity.setCurPageRef(pageRef);

            HashMap<String, String> purchase = new HashMap<String, String>();
            purchase.put("视频播放", "精选");
            Logger.i("yangmao_umeng", "best-picked play video");
            YoukuTVBaseApplication.umengStat(mContext, "ALLVIDEO", purchase);
        }catch(Exception e){
            Logger.i("yangmao_umeng", "best-picked play video--exception:"+e);
            e.printStackTrace();
        }
        // 播放历史
        PlayHistoryService PlayHistoryServer = new PlayHistoryService(mContext);
        // A stored history entry for this tid is passed to the player as it is. Without one, a new
        // entry at point 0 is built from the item's name and thumbnail.
        PlayHistory ph = PlayHistoryServer.getHistoryByvideoid(v.tid);
        if (ph == null) {
            ph = new PlayHistory();
            ph.setVideoid(v.tid);
            ph.setTitle(v.showname);
            ph.setVideoinfo("");
            ph.setImg(v.show_thumburl);
            ph.setPoint(0);
        }
        Youku.goPlayer(mContext, ph);
    }

    /**
     * Keeps the given Bundle itself as the state; refereshRightListView passes one with position
     * 0.
     */
    @Override
    public void saveFocus(Bundle focusState) {
        mState = focusState;
    }

    /**
     * Focuses the first view under this module whose position id equals the saved position. A
     * negative saved position returns false without searching, and if no bound cell carries the
     * id, false is returned too. A saved 17 focuses row 3, column 2.
     */
    @Override
    public boolean restoreFocus() {
        int restorePositionId = mState.getInt("position", 0);
        // 无效的id，保持原焦点
        if (restorePositionId < 0) {
            return false;
        }
        for (View v : ViewUtil.findViewsWithTagId(this, ITEM_POSITION)) {
            int positionId = (Integer) v.getTag(ITEM_POSITION);
            if (restorePositionId == positionId) {
                return v.requestFocus();
            }
        }
        return false;
    }

    // 焦点是否落在本模块或其子View内，初始化为false
    private boolean isFocusIndeed;
    /**
     * Turns off the last highlighted title and forgets the cell, so the next cell to gain focus
     * does not clear it a second time. Uses the vertical style, which finds the title through the
     * cell's parent.
     */
    private void restViewFocus() {
        if(lastFocusColum != null){
            Logger.d("yangmao_fixp","restViewFocus");
            // 让上一个失去焦点的View执行失焦
            doColumViewFocus(lastFocusColum, false);
            lastFocusColum = null;
        }
    }

    /**
     * Focusable container whose title is currently shown in the focused style; all four fill
     * methods and restViewFocus share it.
     */
    private View lastFocusColum = null;
    /**
     * Created on the thread that builds the module, and the delayed title selections run on that
     * thread's looper.
     */
    private Handler mHandler = new Handler();
    /**
     * 设置竖排View的获焦/失焦显示
     * @param view 获焦或失焦的View
     * @param hasFocus 是否获得焦点
     */
    public void doColumViewFocus(View view, boolean hasFocus){
        Logger.i("yangmao_test", "doColumViewFocus----hasFocus:" + hasFocus);
        // In vertical cells the title is a sibling of the focusable thumb container, so it is
        // looked up from the parent.
        MarqueeTextView title = (MarqueeTextView) ( (ViewGroup)(view.getParent()) ).findViewById(R.id.title);
        if (hasFocus) {
            Bundle b = new Bundle();
            // The focused cell's position id goes to IFocusColleage.Util.saveFocus under the same
            // position key that restoreFocus reads.
            b.putInt("position", (Integer) view.getTag(ITEM_POSITION));
            IFocusColleage.Util.saveFocus(view, b);
            title.setTextColor(Youku.mContext.getResources().getColor(R.color.filmlib_video_name_focus));//设置title字体颜色
            title.setMarquee(true);//设置跑马灯生效
        } else {
            title.setTextColor(Youku.mContext.getResources().getColor(R.color.filmlib_video_name_unfocus));// 设置为不获得焦点原来的颜色
            title.setMarquee(false);//设置跑马灯失效
        }



        // API 17 and below select the title at once. Newer versions select it 300 ms later, and
        // each call posts its own runnable; posts run in order, so the latest state posted for a
        // title is the one left.
        if(sdkVersion <= 17){
            Logger.i("yangmao_sdk", "<17");
            title.setSelected(hasFocus);
        }else{
            Logger.i("yangmao_sdk", "handler");
            FocusRunable r = new FocusRunable(title, hasFocus);
            mHandler.removeCallbacks(r);
            mHandler.postDelayed(r, 300);
        }
    }
    /**
     * Horizontal counterpart of doColumViewFocus. The title is found inside the focusable
     * container and its text color is not changed. On API 17 and below only the marquee flag is
     * set, and the title is not selected.
     */
    public void doHorizontalColumViewFocus(View view, boolean hasFocus){
        MarqueeTextView title = (MarqueeTextView)(view.findViewById(R.id.title));
        if (hasFocus) {
            Bundle b = new Bundle();
            b.putInt("position", (Integer) view.getTag(ITEM_POSITION));
            IFocusColleage.Util.saveFocus(view, b);
            title.setMarquee(true);//设置跑马灯生效
        } else {
            title.setMarquee(false);//设置跑马灯失效
        }
        if(sdkVersion <= 17){
            title.setMarquee(hasFocus);
        }else{
            FocusRunable r = new FocusRunable(title, hasFocus);
            mHandler.removeCallbacks(r);
            mHandler.postDelayed(r, 300);
        }
    }
    /**
     * Captures one title and one state, so a delayed post applies exactly that state. setSelected
     * matters because a TextView marquee scrolls only while the view is selected or focused.
     */
    private class FocusRunable implements Runnable{
        MarqueeTextView title;
        boolean hasFocus;
        public FocusRunable(MarqueeTextView v, boolean focus){
            title = v;
            hasFocus = focus;
        }
        @Override
        public void run() {
            Logger.d("yangmao_ts","text is:+"+title.getText()+"thread is running-----hasFocus is:"+hasFocus);
            if(hasFocus)
                title.setSelected(true);
            else
                title.setSelected(false);
        }
    }

    /**
     * 列表行布局，获得焦点时恢复到最后一次焦点所在的列
     */
    public static class ListViewItem extends LinearLayout {
        /**
         * Written on each focus change inside the row; requestFocus below reads the static
         * sLastFocusPosition instead.
         */
        private int mFocusPostion;// 最后一次焦点的位置

        public ListViewItem(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public void setFocusPositon(int position) {
            mFocusPostion = position;
        }
        /**
         * Sends focus entering a row to the cell in the last focused column, index
         * sLastFocusPosition % 5 among the row's tagged cells. With 17 saved, index 2 takes the
         * third cell. With 19, index 4 lies past a row of four tagged cells, so default focus
         * search runs. A saved 0 or a refused request also falls back to default.
         */
        @Override
        public boolean requestFocus(int direction, Rect previouslyFocusedRect) {
            Logger.i("yangmao_fix", "requestFocus :sLastFocusPosition is:" + sLastFocusPosition);
            if(sLastFocusPosition != 0){
                List<View> findViewsWithTagId = ViewUtil.findViewsWithTagId(this, ID_ITEM_POSITION);
                int index = sLastFocusPosition % COLUMN;
                Logger.i("yangmao_fix","index is:"+index);
                if(findViewsWithTagId.size() > index){
                    boolean requestFocus = findViewsWithTagId.get(index).requestFocus();
                    if(requestFocus){
                        return true;
                    }
                }
            }
            return super.requestFocus(direction, previouslyFocusedRect);
        }
        @Override
        public void requestChildFocus(View child, View focused) {
            super.requestChildFocus(child, focused);
        }
    }


    /**
     * getView calls this when the last flat row is bound, asking the owner to load the next page.
     */
    public static interface shouldGoNextPageListener{
        public void goNextPage();
    }
    shouldGoNextPageListener mshouldGoNextPageListener;
    @Override
    public void setOnShoudGoNextPageListener(shouldGoNextPageListener listener) {
        mshouldGoNextPageListener = listener;
    }


    /**
     * Must be set before a picked-list cell is clicked, since that click sets the activity's page
     * reference.
     */
    @Override
    public void setActivity(FilmLibraryActivity activity) {
        mActivity = activity;
    }

    /**
     * Scrolls back to the first row and resets the saved focus to position 0, so a later
     * restoreFocus targets the first cell.
     */
    @Override
    public void refereshRightListView() {
        setSelection(0);
        Bundle b = new Bundle();
        b.putInt("position", 0);
        saveFocus(b);
    }

    @Override
    public void setRightTakeFocusListener(IDataCollection.RightTakeFocusListener listener) {
    }

    @Override
    public void setOnLeftFocusChangeListener(IDataCollection.onLeftFocusChangeListener listener) {
    }
}
