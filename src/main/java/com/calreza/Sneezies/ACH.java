/*
 * Defines integer ids for every achievement, grouped into CLASSIC, CHALLENGE and SCOREEX runs and
 * numbered 0 to 37 without gaps. An id indexes gameData.achievements. It also fixes where the icon
 * sits in the on-screen grid of AchievementsView and in the achievement texture sheet, so
 * renumbering moves both.
 */
package com.calreza.Sneezies;

public class ACH
{
	//achievement enum
	static final int ACH_CLASSIC_1= 0;
	static final int ACH_CLASSIC_10= 1;
	static final int  ACH_CLASSIC_20= 2;
	static final int  ACH_CLASSIC_27= 3;
	static final int  ACH_CLASSIC_30= 4;
	static final int  ACH_CLASSIC_35= 5;
	static final int  ACH_CLASSIC_40= 6;
	static final int  ACH_CLASSIC_DONE=7;
	static final int  ACH_CLASSIC_NOEASY= 8;
	static final int  ACH_CLASSIC_MISS=9;
	static final int  ACH_CLASSIC_EXACT_25=10;
	static final int  ACH_CLASSIC_EXACT_70=11;
	static final int  ACH_CLASSIC_EXACT_GOLD=12;
	static final int  ACH_CLASSIC_ALL_30=13;
	static final int  ACH_CLASSIC_ALL_70= 14;
	static final int  ACH_CLASSIC_ALL_GOLD=15;
	static final int  ACH_CLASSIC_BYONE_50PLUS=16;
	static final int  ACH_CHALLENGE_1=17;
	static final int  ACH_CHALLENGE_5= 18;
	static final int  ACH_CHALLENGE_10=19;
	static final int  ACH_CHALLENGE_DONE=20;
	static final int  ACH_CHALLENGE_EXACT=21;
	static final int  ACH_CHALLENGE_OVER_200=22;
	static final int  ACH_CHALLENGE_OVER_400=23;
	static final int  ACH_CHALLENGE_OVER_600=24;
	static final int  ACH_CHALLENGE_SCORE_200=25;
	static final int  ACH_CHALLENGE_SCORE_500=26;
	static final int  ACH_CHALLENGE_SCORE_1000=27;
	static final int  ACH_CHALLENGE_SCORE_1500=28;
	static final int  ACH_SCOREEX_5=29;
	static final int  ACH_SCOREEX_DONE=30;
	static final int  ACH_SCOREEX_200K=31;
	static final int  ACH_SCOREEX_350K=32;
	static final int  ACH_SCOREEX_500K = 33;
	static final int  ACH_SCOREEX_ALL_35= 34;
	static final int  ACH_SCOREEX_ALL_75=35;
	static final int  ACH_SCOREEX_ALL_GOLD=36;
	static final int  ACH_SCOREEX_MISS=37;
	/**
	 * One past the highest id, so valid ids are 0 to 37. AchievementsView draws only grid cells
	 * whose index is below it, which leaves the last 2 of its 40 cells empty.
	 */
	static final int  ACH_COUNT=38;
}
