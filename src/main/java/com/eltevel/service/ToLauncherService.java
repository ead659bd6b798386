/*
 * For each queued intent, refreshes the login with Youku.COOKIE and reports the result to the
 * launcher as a com.eltevel.broadcast.Update_User_Data broadcast. On success the broadcast carries
 * the avatar URL, user name and VIP flag from Youku's static fields; on failure it carries empty
 * icon and name. IntentService runs onHandleIntent on its worker thread, so the refresh starts off
 * the main thread.
 */
package com.eltevel.service;

import android.app.IntentService;
import android.content.Intent;

import com.baseproject.utils.Logger;
import com.eltevel.service.login.ILogin;
import com.eltevel.service.login.LoginException;
import com.eltevel.service.login.LoginManager;
import com.eltevel.tv.Youku;

public class ToLauncherService extends IntentService
{

    public ToLauncherService()
    {
        // The name is used for the worker thread.
        super("ToLauncherService");
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        LoginManager.getInstance().refreshCookie(Youku.COOKIE, new ILogin.ICallBack()
        {
            @Override
            public void onSuccess()
            {
                Logger.d("ToLauncherService","tudou app send broadcast what contains account info to launcher");
                Intent in_toLauncherBR = new Intent();
                in_toLauncherBR.setAction("com.eltevel.broadcast.Update_User_Data");
                in_toLauncherBR.putExtra("iconUrl", Youku.AVATAR_URL);
                in_toLauncherBR.putExtra("userName", Youku.userName);
                in_toLauncherBR.putExtra("isVIP", Youku.IS_VIP);
                sendBroadcast(in_toLauncherBR);
                
            }

            @Override
            public void onFailed(LoginException e)
            {
                Logger.d("ToLauncherService", e.toString());
                Logger.d("ToLauncherService","tudou app is not login state");
                Intent in_toLauncherBR = new Intent();
                in_toLauncherBR.setAction("com.eltevel.broadcast.Update_User_Data");
                // Empty strings mark the logged-out state, and isVIP is not set on this path.
                in_toLauncherBR.putExtra("iconUrl", "");
                in_toLauncherBR.putExtra("userName", "");
                sendBroadcast(in_toLauncherBR);
            }
        }, true);
    }

}
