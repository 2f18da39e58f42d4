/*
 * Holds counts of games and sneezies and the highest level reached in each mode.
 */
package com.calreza.Sneezies;

public class MetricsStruct {
	int gamesPlayed;
	int sneezies;
	int levelReachedClassic;
	int levelReachedScoreEX;
	int levelReachedChallenge;
}
