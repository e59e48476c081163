/*
 * Shared string keys for the intent extras and bundle entries that carry a video's details, its
 * season data, a list position and a subtitle path between the app's screens, plus one fixed
 * subtitle constant.
 */
package com.jalraria.masterplayer;

public class Constants {

    public static final String CONTENT_DESC = "cover";
    public static final String CONTENT_NAME = "title";
    public static final String CONTENT_URL = "link";
    public static final String IS_SEASON  ="isSeason";
    public static final String SEASON_NAME  ="SeasonName";
    public static final String EPISODE_NUMBER  ="EpisodeNo";
    public static final String SEASON_NUMBER  ="SeasonNo";
    public static final String SUBTITLE_LINK  ="SubtitleLink";

    /**
     * These keys are for the local-video handoff: the tapped row's index, the whole list and the
     * single Video.
     */
    public static final String POSITION  ="POSITION";
    public static final String VIDEO_LIST  ="VIDEO_LIST";
    public static final String VIDEO_OBJ  ="VIDEO_OBJ";


    public static final String SUBTITLE="https://www.opensubtitles.org/en/subpreview?idsubtitlefile=1956373815";


}
