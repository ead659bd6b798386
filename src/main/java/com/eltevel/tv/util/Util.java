/*
 * Helpers for empty-collection checks and for signing API URLs.
 */
package com.eltevel.tv.util;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Collection;

public class Util {

    public static boolean isEmpty(Collection items) {
        return items == null || items.size() == 0;
    }

    public static String addTudouParams(String url, String method) {
        StringBuilder builer = new StringBuilder();
        long timeStamp = System.currentTimeMillis() / 1000;
        if (url.indexOf("http://xl.api.demo.example/xl") == -1) {
            return builer.toString();
        }
        // The start index is the position of "/xl" inside the prefix literal (26), so it only
        // lines up when url begins with that prefix. url must contain '?', or substring throws.
        // Example: prefix + "/videos%2Fx?a=1" gives "/xl/videos/x" after decoding. The signature
        // is md5 of "method:path:seconds:" plus a constant key, and the method returns
        // "&_t_=…&_e_=md5&_s_=…" to append to the URL.
        String restUrl = url.substring("http://xl.api.demo.example/xl".lastIndexOf("/xl"), url.indexOf("?"));
        try {
            restUrl = URLDecoder.decode(restUrl, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String content = method + ":" + restUrl + ":"
                + timeStamp + ":" + "YOUR_APP_SECRET";
        String s = com.baseproject.utils.Util.md5(content);
        builer.append("&_t_="+timeStamp+"&_e_=md5&_s_="+s);
        return builer.toString(); 

    }
}
