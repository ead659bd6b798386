/*
 * Binds the home screen's recommendation slots to the shared recommendation list and handles
 * clicks and focus on them. The constructor stores the activity and root view and opens a play
 * history service, then initUI fills up to seventeen slots. Each filled slot gets a SelectVideo
 * tag, a thumbnail, a caption, the shared click listener and a focus listener. A click reads that
 * tag back, reports a stat event, and then opens either the detail screen or the player.
 */
package com.eltevel.tv.manager;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.baseproject.utils.Logger;
import com.eltevel.tv.R;
import com.eltevel.tv.Youku;
import com.eltevel.tv.ui.activity.DetailActivity;
import com.eltevel.tv.widget.MarqueeTextView;
import com.eltevel.vo.SelectVideo;
import com.eltevel.vo.tudou.HomeRecommend;
import com.youku.lib.data.PlayHistory;
import com.youku.lib.service.PlayHistoryService;

import java.util.HashMap;

public class HomeVideoItemManager {
    private static String TAG = "HomeVideoItemManager";
    /**
     * Host activity, used for stats, starting screens and image loading.
     */
    FragmentActivity activity;
    private View contentView;
    /**
     * Created once in the constructor and used on click to find saved play progress for a video.
     */
    PlayHistoryService playHistoryService;

    /**
     * One instance is shared by every slot and tells slots apart only through the SelectVideo
     * stored under R.id.recommend_fragment_2 when the slot was bound.
     */
    class ItemClickListener  implements View.OnClickListener, android.view.View.OnFocusChangeListener{

        @Override
        public void onClick(View v) {
            // The tag is set in setDataPageMovie, so a slot that was never filled carries no tag
            // and never gets this listener.
            SelectVideo sv = (SelectVideo) v
                    .getTag(R.id.recommend_fragment_2);
            
         // umeng stat
            try {
                // The stat map holds the slot index and the category and title, each falling back
                // to a fixed unknown label, plus a fixed type label for the home recommendation
                // area. Any failure while sending is printed and swallowed so navigation still
                // happens.
                HashMap<String, String> purchase = new HashMap<String, String>();
                purchase.put("位置", ""+sv.index);
                purchase.put("频道", (TextUtils.isEmpty(sv.cats) ? "未知" : sv.cats));
                purchase.put("标题", (TextUtils.isEmpty(sv.title) ? "未知" : sv.title));
                purchase.put("类型", "首页推荐");
                Youku.umengStat(activity, "INDEX_CLICK", purchase);
            } catch(Exception e){ e.printStackTrace(); }
            
            Intent intent = new Intent(activity, DetailActivity.class);
            // A non-empty show id opens the detail screen for that show. Otherwise the item is
            // played directly by video id.
            if (!TextUtils.isEmpty(sv.showid)) {
                intent.putExtra("showid", sv.showid);
                Youku.startActivity(activity,intent);                
            } else {
                if (sv != null) {
                    try {
                        // Reuses the saved history so playback can resume at its recorded point.
                        PlayHistory ph = playHistoryService
                                .getHistoryByvideoid(sv.videoid);
                        // With no history, a fresh record is built from the tag: video id, title
                        // and thumbnail, empty video info and point 0, so playback starts at the
                        // beginning.
                        if (ph == null) {
                            ph = new PlayHistory();
                            ph.setVideoid(sv.videoid);
                            ph.setTitle(sv.title);
                            ph.setVideoinfo("");
                            ph.setImg(sv.show_thumburl);
                            ph.setPoint(0);
                        }
                        Youku.goPlayer(activity,ph);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            
            // Assumes the focused view is a slot layout that holds both marquee text views.
            ViewGroup video = (ViewGroup) v;

            MarqueeTextView title = (MarqueeTextView) video.findViewById(R.id.recommend_text);
            MarqueeTextView update = (MarqueeTextView) video.findViewById(R.id.update_to_text);
            // Both captions switch between the focused and normal text colours together.
            if (hasFocus) {
                title.setTextColor(v.getResources().getColor(R.color.login_text_focus));
                update.setTextColor(v.getResources().getColor(R.color.login_text_focus));
            } else {
                title.setTextColor(v.getResources().getColor(R.color.login_text_normal));
                update.setTextColor(v.getResources().getColor(R.color.login_text_normal));
            }

            // Marquee scrolling runs only while the slot has focus.
            title.setMarquee(hasFocus);
            update.setMarquee(hasFocus);
        }
        
    };
    
    /**
     * The service is created here so it exists before any click can reach onClick.
     */
    public HomeVideoItemManager(FragmentActivity activity, View contentView) {
        this.activity = activity;
        this.contentView = contentView;
        playHistoryService = new PlayHistoryService(activity);
    }
    
    /**
     * Must be called after Youku.mRecommend has been loaded. The binding reads it directly and
     * does not reload it.
     */
    public void initUI() {
        setDataPageMovie();
    }
    
    /**
     * Slot view ids in display order. The position in this array is the index into the
     * recommendation list and the key used by getThumbUrl.
     */
    private static final int[] video_indexes = {
        R.id.recommend1,
        R.id.recommend2,
        R.id.recommend3,
        R.id.recommend4,
        R.id.recommend5,
        R.id.recommend6,
        R.id.recommend7,
        R.id.recommend8,
        R.id.recommend9,
        R.id.recommend10,
        R.id.recommend11,
        R.id.recommend12,
        R.id.recommend13,
        R.id.recommend14,
        R.id.recommend15,
        R.id.recommend16,
        R.id.recommend17,
    };

    private void setDataPageMovie() {
        try {
            ItemClickListener movieClickListener = new ItemClickListener();

            // Fills only slots that have a matching video. With 10 videos, slots 0 to 9 are bound
            // and slots 10 to 16 keep their layout defaults.
            for (int i = 0; i < video_indexes.length; i++) {
                if (i >= 0 && i < Youku.mRecommend.videos.size()) {
                    SelectVideo sv = new SelectVideo();
                    sv.index = i;
                    try {
                        // A null show id stays null, which later sends a click down the
                        // play-by-video-id path.
                        if (Youku.mRecommend.videos.get(i).show_id != null) {
                            sv.showid = Youku.mRecommend.videos.get(i).show_id;
                        } else {
                            sv.showid = null;
                        }
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                    sv.title = Youku.mRecommend.videos.get(i).title;
                    // The image size is chosen by slot position, because slots differ in shape.
                    sv.show_thumburl = getThumbUrl(i, Youku.mRecommend.videos.get(i));
                    sv.current_update = Youku.mRecommend.videos.get(i).current_update;
                    sv.videoid = Youku.mRecommend.videos.get(i).video_id;
                    sv.cats = Youku.mRecommend.videos.get(i).module_name;
                    ViewGroup parent = (ViewGroup)contentView.findViewById(video_indexes[i]);
                    parent.setTag(R.id.recommend_fragment_2, sv);
                    // The thumbnail goes into the slot's first child, so each slot layout must put
                    // its ImageView first.
                    Youku.getImageWorker(activity)
                            .loadImage(sv.show_thumburl,
                                    (ImageView)parent.getChildAt(0));
                    MarqueeTextView title = (MarqueeTextView) parent.findViewById(R.id.recommend_text);
                    // The caption is the trimmed title, four spaces, then the update text.
                    title.setText((sv.title == null ? "" : sv.title.trim())
                            +"    "+ sv.current_update);

                    parent.setOnClickListener(movieClickListener);
                    // Adds the focus listener that toggles caption visibility and the slot
                    // background.
                    registerFocusHistoryListener(parent);
                }
            }
            
            //default focus
            View firstFocusView = contentView.findViewById(video_indexes[0]);
            // The first slot is given the focused background and a running marquee at startup,
            // whether or not it was bound.
            firstFocusView.findViewById(R.id.video_bg_gradient).setBackgroundResource(R.drawable.sl_home_item_float_focus);
            MarqueeTextView title = (MarqueeTextView)firstFocusView.findViewById(R.id.recommend_text);
            title.setMarquee(true);

        } catch (Exception e) {
            // Any failure, such as a missing recommendation list, stops the binding at that point
            // without crashing the screen.
            e.printStackTrace();
        }
    }
    
    /**
     * Replaces the item's focus listener with one that first calls whatever listener was already
     * set, then updates the slot's look.
     */
    private void registerFocusHistoryListener(View item) {
        // Captured before replacement so the earlier behaviour still runs.
        final View.OnFocusChangeListener originalListener = item.getOnFocusChangeListener();
        item.setOnFocusChangeListener(new View.OnFocusChangeListener(){

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Logger.d(TAG, "onFocusChange. v: " + v + " hasFocus: " + hasFocus );
                if (originalListener != null) {
                    originalListener.onFocusChange(v, hasFocus);
                }

                ((ViewGroup) v).dispatchSetSelected(hasFocus);

                MarqueeTextView title = (MarqueeTextView)v.findViewById(R.id.recommend_text);

                // The caption is shown only on the focused slot and is hidden entirely (GONE)
                // otherwise.
                title.setVisibility(hasFocus ? View.VISIBLE : View.GONE);

                if (hasFocus) {
                    ((ImageView)v.findViewById(R.id.video_bg_gradient)).setBackgroundResource(R.drawable.sl_home_item_float_focus);
                } else {
                    ((ImageView)v.findViewById(R.id.video_bg_gradient)).setBackgroundResource(R.drawable.sl_home_item_float_normal);
                }
            }

        });
    }

    /**
     * Chooses which image size to use for a slot. For example, slot 0 gets the large vertical
     * image, slot 3 the large horizontal one, and slot 1 the middle vertical one.
     */
    private String getThumbUrl(final int i, final HomeRecommend.Video video) {
        String ret = null;

        // An index outside the slot array returns null.
        if (i >= 0 && i < video_indexes.length) {
            switch (i) {
            case 0:
            case 16:
                ret = video.large_vertical_image;
                break;

            case 3:
            case 4:
            case 5:
            case 6:
            case 9:
            case 10:
            case 13:
            case 14:
            case 15:
                ret = video.large_horizontal_image;
                break;

            default:
                ret = video.middle_vertical_image;
                break;
            }
        }

        return ret;
    }
}
