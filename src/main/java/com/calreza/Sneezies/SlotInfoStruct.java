/*
 * Plain holder for continue scores and levels per game mode plus easy-mode flags.
 */
package com.calreza.Sneezies;

public class SlotInfoStruct {
	int classicContinueScore;
	int classicContinueLevel;
	int scoreEXContinueScore;
	int scoreEXContinueLevel;
	int challengeContinueScore;
	int challengeContinueLevel;
	boolean easyModeEnabled;
	boolean usedEasyMode;
}
