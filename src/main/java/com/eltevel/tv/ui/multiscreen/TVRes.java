/*
 * Copies this app's generated resource IDs into the static fields of the multiscreen SDK's SDKRes
 * class, so the SDK's voice-control popup is built from the app's own layout, views and dialog
 * style.
 */
package com.eltevel.tv.ui.multiscreen;

import com.eltevel.tv.R;
import com.youku.multiscreensdk.tvserver.api.SDKRes;

public class TVRes {

    public static void initRes(){
        /** 语音引导布局 */
        SDKRes.voice_control_guide_layout = R.id.voice_control_guide_layout;
        /** 语音控制信息布局 */
        SDKRes.voice_control_info_layout = R.id.voice_control_info_layout;
        /**操作描述*/
        SDKRes.voice_control_info_ope = R.id.voice_control_info_ope;
        /**语音内容描述*/
        SDKRes.voice_control_info_text = R.id.voice_control_info_text;
        /** 语音音量指示 */
        SDKRes.voice_level = R.id.voice_level; 
        /** 语音控制弹出框 */
        SDKRes.tv_voice_controller_pop_window = R.layout.multiscreen_tv_voice_controller_pop_window;
        // The dialog style and the voice-searching view ID are set the same way as the entries
        // above.
        SDKRes.dialog = R.style.dialog;
        SDKRes.id_voice_searching = R.id.voice_searching;
    }
}
