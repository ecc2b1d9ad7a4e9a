package com.elbefen.android.TTASTP;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class string {
        public static int communicationVar_ACTION_VIEW_UPLOAD_SESSIONS_SETTINGS=0x7f020000;
        public static int communicationVar_GET_SESSION=0x7f020001;
        public static int communicationVar_GET_SESSION_RESPONSE=0x7f020002;
        public static int communicationVar_GET_SESSION_LIST=0x7f020003;
        public static int communicationVar_GET_SESSION_LIST_RESPONSE=0x7f020004;
        public static int app_name=0x7f020005;
    }
    public static final class attr {
    }
}
