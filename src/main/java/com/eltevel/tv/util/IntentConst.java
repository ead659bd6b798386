/*
 * Key names for Intent extras, defined once here so the code that sends an extra and the code that
 * reads it use the same string.
 */
package com.eltevel.tv.util;

public class IntentConst {

    /**
     * Keys for tags, show IDs, history position, login mode and filter choices.
     */
    public static final String KEY_SQLID = "my_sqlid";
    public static final String KEY_TAGTYPE = "tag_type";
    public static final String KEY_TAGID = "tag_id";
    public static final String KEY_TAGNAME = "tag_name";
    public static final String KEY_VIP_ENDTIME = "vip_endtime";
    public static final String KEY_SHOWID = "showid";
	public static final String KEY_HISTORY_POSITION_AT = "history_position";
	public static final String KEY_LOGIN_MODE = "loginMode";
	public static final String KEY_FILTER_TAGS = "filter_tags";
    public static final String KEY_FILTER_SORT = "filter_sort";
    
    /**
     * Keys for the multiscreen voice-search payload and the first-use flag.
     */
    public static final String KEY_MULTISCREEN_VOICE_SEARCH = "voice";
    public static final String KEY_MULTISCREEN_VOICE_SEARCH_KEYWORD = "keyword";
    public static final String KEY_MULTISCREEN_VOICE_FROM = "from";
    public static final String KEY_MULTISCREEN_IS_FIRST_USE = "is_first_use_multiscreen";
    
    
}
