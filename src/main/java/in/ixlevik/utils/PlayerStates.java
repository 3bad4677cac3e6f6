/*
 * Integer codes used by the media service and its notification: 1 to 6 are requests, 7 to 17 are
 * events the player reports, and NONE is 0. Each value is different, so a single int field or
 * extra can carry either kind.
 */
package in.ixlevik.utils;

public class PlayerStates {
    public static final int NONE = 0;
    /* request events*/
    public static final int REQ_PLAY = 1;
    public static final int REQ_STOP = 2;


    public static final int REQ_KILL = 3;
    public static final int REQ_KILL_ALL = 4;
    public static final int REQ_IMAGE_UPDATE = 5;
    public static final int REQ_RESUME = 6;
    /* player return events*/
    public static final int PLAY_INITIATED = 7;
    public static final int PLAY_SUCCESSFUL = 8;
    public static final int PLAY_FAILED = 9;
    public static final int PLAY_BUFFERING = 10;
    public static final int STOP_SUCCESSFUL = 11;//Stop successful
    public static final int PAUSE_SUCCESSFUL = 12;

    public static final int METADATA_UPDATE = 13;
    public static final int RETRY_EVENT_NO_DATA = 14;
    public static final int RETRY_EVENT_EOS = 15;
    public static final int KILL_ENTIRE_APPLICATION = 16;
    public static final int FEATURE_NOT_SUPPORTED = 17;
}
