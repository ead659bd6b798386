/*
 * Turns the device's multi-screen receiving on or off from a settings value and reports progress
 * through toasts and a callback. switchMultiscreen saves the value, records whether to stop or
 * start, and binds MultisreenService; the shared connection then reads that flag, starts or stops
 * the receivers through the remote service, and unbinds. The caller's callback gets
 * onSwitchOccured at once. A message posted to SettingHandler fires six seconds later to show the
 * success toast and call onFreezeTimEnded. The context and callback from the latest call are kept
 * for those later steps.
 */
package com.eltevel.tv.stubs.impl;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.baseproject.utils.Logger;
import com.eltevel.tv.R;
import com.eltevel.tv.Youku;
import com.youku.lib.data.Settings;
import com.youku.lib.widget.YoukuHandler;
import com.youku.multiscreen.aidl.IMultiScreenService;
import com.youku.multiscreensdk.tvserver.aidl.IRemoteMultiScreenService;
import com.youku.player.MultisreenService;
import com.youku.tv.settings.stubs.ISwitchMultiScreenCallback;
import com.youku.tv.settings.stubs.ISwitchMultiScreenStub;

public class SwitchMultiScreenStubImpl implements ISwitchMultiScreenStub {

	private static final String TAG = SwitchMultiScreenStubImpl.class
			.getSimpleName();
	private ISwitchMultiScreenCallback callback;
	private SettingHandler handler;
	private Context context;
	/**
	 * Direction for the next connection: true stops the receivers, false starts them.
	 * onServiceConnected reads it, so it must be set before binding.
	 */
	private boolean stopMultiScreenService = false;
	/**
	 * Result of the last bindService call; the connection unbinds only when it is true.
	 */
	private boolean bindDmrService = false;

	/**多屏互动后台内核服务*/
	private IRemoteMultiScreenService localRemoteMultiScreenService;

	/**
	 * Milliseconds between the switch request and the success toast plus onFreezeTimEnded.
	 */
	private final int DELAY_TIME_ENABLE_MULTISCREEN = 6000;

	/**
	 * 绑定本地多屏互动核心控制的服务
	 */
	private final MultiScreenCoreServiceConnection serviceConnection = new MultiScreenCoreServiceConnection();
	
	public SwitchMultiScreenStubImpl() {
		if (handler == null) {
			handler = new SettingHandler(this);
		}
	}

	@Override
	public void switchMultiscreen(Context ctx, ISwitchMultiScreenCallback callback, String value) {
		this.callback = callback;
		this.context = ctx;
		Logger.d(TAG,"mClickListener parent_multi_screen");
		// The value is stored under "setting_multi_screen" before any check, so even null is
		// written.
		Youku.putPreferenceString("setting_multi_screen", value);
		boolean isSwitchOn=false;
		// Only the exact MULTI_SCREEN_OFF title stops the service; any other non-null string
		// starts it. A null value binds nothing, still reports false to the callback and still
		// posts the delayed message, whose success toast then shows nothing.
		if (value != null) {
			if (value.equals(Settings.SettingOption.MULTI_SCREEN_OFF.getTitle())) {
				isSwitchOn=false;
				try {
					switchMultiScreenService(true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				isSwitchOn=true;
				try {
					switchMultiScreenService(false);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		toastForSwitchMultiScreen(value);
		if(callback!=null){
			callback.onSwitchOccured(isSwitchOn);
		}
		if(handler!=null){
			Message msg = Message.obtain();
			msg.what = 0;
			// obj carries the value so the handler can word the success toast; what 0 is the only
			// case SettingHandler acts on.
			msg.obj = value;
			handler.sendMessageDelayed(msg, DELAY_TIME_ENABLE_MULTISCREEN);
		}
	}
	
	private void switchMultiScreenService(boolean stop) {
		try {
			// The flag is written before bindService because onServiceConnected reads it later, on
			// the connection callback; BIND_AUTO_CREATE creates the service if it is not running.
			this.stopMultiScreenService = stop;
			// 绑定本地服务
			bindDmrService = context.bindService(new Intent(context,
					MultisreenService.class), serviceConnection,
					Context.BIND_AUTO_CREATE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void toastForSwitchMultiScreen(String value) {
		if (value != null) {
			StringBuffer sb = new StringBuffer(
					Youku.getStr(R.string.home_setting_multi_screen))
					.append("正在");
			// A value other than the OFF and ON titles gets no action word, leaving only the
			// prefix and the wait suffix.
			if (value.equals(Settings.SettingOption.MULTI_SCREEN_OFF.getTitle())) {
				sb.append("关闭");
			} else if (value.equals(Settings.SettingOption.MULTI_SCREEN_ON.getTitle())) {
				sb.append("开启");
			}
			sb.append("，请稍后……");
			showToast(sb.toString(), Toast.LENGTH_SHORT);
		}
	}

	private void toastForSwitchMultiScreenOnSuccess(String value) {
		if (value != null) {
			StringBuffer sb = new StringBuffer(
					Youku.getStr(R.string.home_setting_multi_screen))
					.append("已成功");
			if (value.equals(Settings.SettingOption.MULTI_SCREEN_OFF.getTitle())) {
				sb.append("关闭");
			} else if (value.equals(Settings.SettingOption.MULTI_SCREEN_ON.getTitle())) {
				sb.append("开启");
			}
			showToast(sb.toString(), Toast.LENGTH_SHORT);
		}
	}
	
	 /**
     * show toast and auto dismiss
     *
     * @param text
     * @param duration duration is LENGTH_SHORT or LENGTH_LONG
     */
    public void showToast(String text, int duration) {   
        // context is set by switchMultiscreen, so that call must come first. The toast is centered
        // and moved 220 pixels down by the y offset.
        LayoutInflater inflater = LayoutInflater.from(context);
        View layout = inflater.inflate(R.layout.youku_toast,null);
        
        TextView textView = (TextView) layout.findViewById(R.id.toastText);

        textView.setText(text);

        final Toast toast = new Toast(context);
        toast.setDuration(duration);
        toast.setView(layout);
        toast.setGravity(Gravity.CENTER | Gravity.CENTER_HORIZONTAL, 0, 220);
        toast.show();
    }

	
	/**
	 * 统一处理定时任务
	 */
	public static class SettingHandler extends YoukuHandler<SwitchMultiScreenStubImpl>{

		public SettingHandler(SwitchMultiScreenStubImpl owner) {
			super(owner);
		}

		@Override
		public void handleYKMessage(SwitchMultiScreenStubImpl object, Message msg) {
			switch (msg.what) {
			case 0:
				// A null obj stays null, so toastForSwitchMultiScreenOnSuccess shows nothing, but
				// onFreezeTimEnded is still called.
				String value = msg.obj == null ? null : msg.obj.toString();
				object.toastForSwitchMultiScreenOnSuccess(value);
				if(object.callback!=null){
					object.callback.onFreezeTimEnded();
				}
				break;

			default:
				break;
			}
		}
		
	}
	
	/**
	 * Service核心连接,通过Service与后台的核心服务交互
	 */
	class MultiScreenCoreServiceConnection implements ServiceConnection {

		@Override
		public void onServiceConnected(final ComponentName name,
				final IBinder service) {
			Log.e(TAG, "### -----"+ TAG+ " onServiceConnected----- " + name.toString());
			try {
				// Wraps the binder in the remote interface and asks it for the player service,
				// which exposes the start and stop calls.
				localRemoteMultiScreenService = IRemoteMultiScreenService.Stub.asInterface(service);
				IMultiScreenService multiScreenService = localRemoteMultiScreenService.getPlayerService();
				if (stopMultiScreenService) {
					multiScreenService.stopDlnaAndAirplay();
				} else {
					multiScreenService.startDlnaAndAirplay();
				}
				// Unbinding right after acting makes each switch a bind, act, unbind cycle; the
				// next switch binds again.
				if (bindDmrService) {
					context.unbindService(serviceConnection);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			Log.e(TAG, "### -----" + TAG+ " onServiceDisconnected-----");
			// Clears the stored remote interface when the service connection is lost.
			localRemoteMultiScreenService = null;
		}
	}
}
