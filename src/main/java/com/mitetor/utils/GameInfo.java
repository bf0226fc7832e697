/*
 * Static settings for the ULU server, null until set. HttpUtils reads serverUrl and AppUtils reads
 * appKey.
 */
package com.mitetor.utils;

/**
 * The game's settings for the ULU server, set by ULUManager.init.
 */
public class GameInfo {
    public static String gameId;
    public static String appKey;
    public static String serverUrl;

    public static String getGameId() {
        return gameId;
    }
}
