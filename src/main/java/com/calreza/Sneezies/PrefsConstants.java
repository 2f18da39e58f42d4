/*
 * Holds fixed names for preference stores, together with integer indices that pick out entries
 * within the settings, metrics and continue stores.
 */
package com.calreza.Sneezies;

public class PrefsConstants {
	/**
	 * Settings entries are read by index 0 to 6 under this name, so the indices must stay unique.
	 */
	public static final String SETTINGS_PREFS = "com.calreza.sneezies.settings";
	public static final int PREFS_SETTINGS_SOUND = 0;
	public static final int PREFS_SETTINGS_MUSIC = 1;
	public static final int PREFS_SETTINGS_SOUNDVOL = 2;
	public static final int PREFS_SETTINGS_MUSICVOL = 3;
	public static final int PREFS_SETTINGS_CRYSTAL = 4;
	public static final int PREFS_SETTINGS_SHUFFLE = 5;
	public static final int PREFS_SETTINGS_POINTS = 6;
	
	/**
	 * Metrics track games, sneezies and the level reached in each of three modes.
	 */
	public static final String METRICS_PREFS = "com.calreza.sneezies.metrics";
	public static final int PREFS_METRICS_gamesPlayed = 0;
	public static final int PREFS_METRICS_sneezies = 1;
	public static final int PREFS_METRICS_levelReachedClassic = 2;
	public static final int PREFS_METRICS_levelReachedChallenge = 3;
	public static final int PREFS_METRICS_levelReachedScoreEX = 4;
	
	public static final String ACHIEVEMENT_PREFS = "com.calreza.sneezies.achievements";
    
	public static final String SCORES_PREFS = "com.calreza.sneezies.highscores";
	
	public static final String CONTINUE_PREFS = "com.calreza.sneezies.continue";
	
	/**
	 * For each of the three modes the continue store holds a level and score pair, followed by two
	 * easy-mode flags.
	 */
	public static final int CONTINUE_classicContinueLevel = 0;
	public static final int CONTINUE_classicContinueScore = 1;
	public static final int CONTINUE_challengeContinueLevel = 2;
	public static final int CONTINUE_challengeContinueScore = 3;
	public static final int CONTINUE_scoreEXContinueLevel = 4;
	public static final int CONTINUE_scoreEXContinueScore = 5;
	public static final int CONTINUE_easyModeEnabled = 6;
	public static final int CONTINUE_usedEasyMode = 7;
	
	/**
	 * It equals the eight continue indices 0 to 7; a new index must raise it.
	 */
	public static final int CONTINUE_SAVE_SLOT_SIZE = 8;
	
}
