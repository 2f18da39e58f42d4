/*
 * Holds the game-wide state that every screen shares: persisted settings, three continue slots,
 * achievements, high scores and play metrics, plus sound effects, music, fonts, background
 * textures and the achievement pop-up. The constructor reads all persisted values from
 * SharedPreferences and loads sounds and fonts. loadTextures must then run with the GL context
 * before any background or pop-up drawing, because it stores the GL10 handle that checkBgTexture
 * and loadBackground use. Each frame, update advances the help transition, the achievement
 * animation and any music cross-fade, and render draws those overlays. setupLevel and gameEnded
 * write continue data as soon as it changes, while saveState writes the other stores.
 */
package com.calreza.Sneezies;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import javax.microedition.khronos.opengles.GL10;

public class GameShared {

	/**
	 * getAchievementInfoForID returns each value with infoType 0 for the ACH_ id of the same
	 * suffix; for example, CA_CLASSIC_1 for ACH_CLASSIC_1, which is ID 0.
	 */
	static final String CA_CHALLENGE_1 = "87362269";
	static final String CA_CHALLENGE_10 = "87369181";
	static final String CA_CHALLENGE_5 = "87344470";
	static final String CA_CHALLENGE_DONE = "87351392";
	static final String CA_CHALLENGE_EXACT = "87352294";
	static final String CA_CHALLENGE_OVER_200 = "87346422";
	static final String CA_CHALLENGE_OVER_400 = "87330623";
	static final String CA_CHALLENGE_OVER_600 = "87311911";
	static final String CA_CHALLENGE_SCORE_1000 = "87373062";
	static final String CA_CHALLENGE_SCORE_1500 = "87306945";
	static final String CA_CHALLENGE_SCORE_200 = "87306980";
	static final String CA_CHALLENGE_SCORE_500 = "87349290";
	static final String CA_CLASSIC_1 = "87361607";
	static final String CA_CLASSIC_10 = "87348781";
	static final String CA_CLASSIC_20 = "87313593";
	static final String CA_CLASSIC_27 = "87406005";
	static final String CA_CLASSIC_30 = "87372473";
	static final String CA_CLASSIC_35 = "87381396";
	static final String CA_CLASSIC_40 = "87370513";
	static final String CA_CLASSIC_ALL_30 = "87351513";
	static final String CA_CLASSIC_ALL_70 = "87352400";
	static final String CA_CLASSIC_ALL_GOLD = "87337632";
	static final String CA_CLASSIC_BYONE_50PLUS = "87358263";
	static final String CA_CLASSIC_DONE = "87359607";
	static final String CA_CLASSIC_EXACT_25 = "87332848";
	static final String CA_CLASSIC_EXACT_70 = "87356600";
	static final String CA_CLASSIC_EXACT_GOLD = "87312982";
	static final String CA_CLASSIC_MISS = "87346775";
	static final String CA_CLASSIC_NOEASY = "87340891";
	static final String CA_SCOREEX_200K = "87370042";
	static final String CA_SCOREEX_350K = "87310827";
	static final String CA_SCOREEX_5 = "87340437";
	static final String CA_SCOREEX_500K = "87370022";
	static final String CA_SCOREEX_ALL_35 = "87329538";
	static final String CA_SCOREEX_ALL_75 = "87350218";
	static final String CA_SCOREEX_ALL_GOLD = "87305884";
	static final String CA_SCOREEX_DONE = "87361125";
	static final String CA_SCOREEX_MISS = "87336374";

	public static final int MUSIC_1 = 0;
	public static final int SETTINGS_BUTTON_NONE = 0;
	public static final int SETTINGS_BUTTON_EXIT = 1;
	public static final int SETTINGS_BUTTON_RETRY = 2;

	/**
	 * Indexes into soundRefs and stopRefs, with SOUND_COUNT sizing both arrays. update picks a
	 * random pop as SOUND_POP1 plus 0 to 4 and a random sneeze as SOUND_SNEEZE plus 0 or 1, so the
	 * five pops and the two sneezes must keep consecutive values.
	 */
	public static final int SOUND_SNEEZE=0;
	public static final int SOUND_SNEEZE2=1;
	public static final int SOUND_CHUTE=2;
	public static final int SOUND_POP1=3;
	public static final int SOUND_POP2=4;
	public static final int SOUND_POP3=5;
	public static final int SOUND_POP4=6;
	public static final int SOUND_POP5=7;
	public static final int SOUND_SMALLBONUS=8;
	public static final int SOUND_BIGBONUS=9;
	public static final int SOUND_LEVELDONE=10;
	public static final int SOUND_INCREASING=11;
	public static final int SOUND_WIND=12;
	public static final int SOUND_DUST=13;
	public static final int SOUND_MENU=14;
	public static final int SOUND_COUNT = 15;

	/**
	 * Track numbers for currentMusic and nextMusic, mapped to raw resources in loadMusic.
	 * kMusicCount is not a track: once update has adopted a pending track, it stores kMusicCount
	 * in nextMusic to mark that no switch is pending.
	 */
	public static final int kMusicDefault = 0;
	public static final int kMusicOther=1;
	public static final int kMusicAiry=2;
	public static final int kMusicOtherGuitar=3;
	public static final int kMusicPiano=4;
	public static final int kMusicCount = 5;
		
	public Texture2D mainTexture = null;
	public Texture2D menuTexture = null;
	public Texture2D menuTexture2 = null;
	public Texture2D menuTexture3 = null;
	public Texture2D sneezeTexture = null;
	Texture2D achievementTexture = null;
	
	// Screen size values used by the drawing code.
	public float screenFactor = 1.0f;
	/**
	 * render centres the loading strip and the achievement banner on screenMaxX * 0.5, which is
	 * 240 with this default width.
	 */
	public float screenMaxX = 480;
	public float screenMaxY = 320;
	
	/**
	 * Allows up to 30 streams to play at once on the music audio stream. The last argument is the
	 * sample-rate converter quality, 0 here.
	 */
	SoundPool soundPool = new SoundPool(30, AudioManager.STREAM_MUSIC, 0);
	
	/**
	 * soundRefs holds the sample ID returned by SoundPool.load for each SOUND_ index, and it stays
	 * 0 for any sound whose load was never reached. stopRefs holds the stream ID of the latest
	 * play of that sound, with 0 meaning none. loopSound and stopSound depend on that 0.
	 */
	public int soundRefs[] = new int[SOUND_COUNT];
	public int stopRefs[] = new int[SOUND_COUNT];
	
	/**
	 * Seconds into a music switch. From 0 to 0.4 the old track fades out, and from 0.4 to 0.8 the
	 * new one fades in.
	 */
	float musicFadeTime;	
	
	public int randomBackground=0;
	
	/**
	 * Background numbers run from 0 to 9, with -1 meaning none. background is the one requested,
	 * loadedBackground the one held in backgroundTexture, and reserveBackground the one kept in
	 * backgroundTextureBuffer.
	 */
	public int background=-1;
	public int loadedBackground=-1;
	public int reserveBackground=-1;
	public int score=0;
	/**
	 * gameMode 0, 1 and 3 each keep continue data, a high-score slot and a level metric. Mode 2
	 * shares mode 0's level tables but has none of that saved data.
	 */
	public int gameMode=0;
	public int numberOfBalls=0;
	public int turnsLeft=0;
	public int levelTarget=0;
	public int levelNumber=0;
	public int levelAttempts=0;
	public int levelScore=0;
	public int scoreToLog=0;
	/**
	 * Holds one of the GAME_STATE_ values. The constructor starts it at GAME_STATE_MENU.
	 */
	public int state=0;
	public int gameSlot=0;
	public boolean easyMode=false;
	
	/**
	 * achievementID is the achievement shown in the pop-up. achievementTextureID is the ID whose
	 * text achievementText currently renders, and -1 forces render to rebuild it. achievementTimer
	 * drives the pop-up's fades and is held at 2.7 until the sneezies finish or skipToEnd is set.
	 */
	int achievementID;
	Texture2D achievementText;
	int achievementTextureID;
	float achievementTimer;
	boolean skipToEnd;
	private GL10 openGL;
	boolean scoreSoundStarted;
	
	float shakeDuration;
	float shakeRate;
	float shakeTime;
	boolean shaking;
	
	public boolean continueGame = false;
	public boolean showHelp = false;
	public boolean showLoading = false;
	
	public boolean shuffleButtonOn = false;
	
	
	private float helpTransitionTime = 0;
	private double timer = 0;
	/**
	 * Stored and restored under PREFS_SETTINGS_POINTS, with -1 when nothing was saved.
	 */
	public int stringPoints = -1;
	public String coins = null;
	/**
	 * A format taking two integers that prints the second on a new line after a slash. For
	 * example, 12 and 40 give 12, a line break, then /40.
	 */
	public String inGameScoreFormat = "%d\n/%d";
	
	public boolean isIdleTimerDisabled = false;
	/**
	 * Three save slots, indexed 0 to 2, each holding a level and a score per mode. A level of 0
	 * means the slot has nothing to continue for that mode.
	 */
	ContinueInfoStruct continueInfo = new ContinueInfoStruct();
	MetricsStruct metrics = new MetricsStruct();
	
	public boolean unlockingAchievement = false;
	/**
	 * Five animated figures for the achievement pop-up. unlockAchievement restarts each one with i
	 * * 0.2, that is 0 to 0.8. update and render drive them only while unlockingAchievement is
	 * set.
	 */
	OneSneezie sneezie[] = new OneSneezie[5];
	/**
	 * Unlock flags indexed by ACH achievement ID. They are loaded and saved as one boolean per
	 * index under the keys "0", "1", and so on.
	 */
	boolean achievements[] = new boolean[50];
	/**
	 * Best score for gameMode 0 at index 0, mode 1 at index 1 and mode 3 at index 2. logSuccess
	 * raises them and saveState persists them.
	 */
	int highscores[] = new int[3];
	
	boolean soundOn = true;
	boolean musicOn = true;
	float soundVolume;
	float musicVolume;
	/**
	 * Multiplier combined with musicVolume only when loadMusic creates a player. The constructor
	 * sets it to 1.
	 */
	float volumeLevel;
	boolean soundLoaded;
	
	/**
	 * musicLoaded means audioPlayer holds a created track. musicStarted means it was started and
	 * not since paused by stopMusic. musicShouldPlay records that the game wants music even while
	 * musicOn is false, so turning music on later can start it. musicTransition means update is
	 * running a track switch.
	 */
	boolean musicStarted;	
	boolean musicLoaded;
	boolean musicShouldPlay;
	boolean musicTransition;
	
	int nextMusic;
	int currentMusic;
	
	int sneezeIndex;
	int lastScoreIndex;
	
	boolean cantStartMusic;

	DrawBuffer drawBuffer;
	
	MediaPlayer audioPlayer;
	public Context context;
	
	public Texture2D backgroundTexture = null;
	public Texture2D backgroundTextureBuffer = null;
	public SimpleNumericBitmapFont font = null;
	public SimpleNumericBitmapFont smallFont = null;
	public SimpleNumericBitmapFont menuFont = null;

	
	public static final int GAME_STATE_TO_CREDITS=0;
	public static final int GAME_STATE_GAMEOVER=1;
	public static final int GAME_STATE_TO_HIGH_SCORES=2;
	public static final int GAME_STATE_SETTINGS_DONE=3;
	public static final int GAME_STATE_TOGGLE_PAUSE=4;
	public static final int GAME_STATE_MENU=5;
	public static final int GAME_STATE_PLAYING=6;
	public static final int GAME_STATE_START_NEW=7;
	public static final int GAME_STATE_TO_SETTINGS=8;
	public static final int GAME_STATE_SETTINGS=9;
	public static final int GAME_STATE_HIGH_SCORES_DONE=10;
	public static final int GAME_STATE_CREDITS=11;
	public static final int GAME_STATE_TO_ACHIEVEMENTS=12;
	public static final int GAME_STATE_ACHIEVEMENTS=13;
	public static final int GAME_STATE_ACHIEVEMENTS_DONE=14;
	public static final int GAME_STATE_BACK=15;
	public static final int GAME_STATE_HIGH_SCORES=16;
    public static final int GAME_STATE_TO_TAPJOY=17;
	public static final int GAME_STATE_TAPJOY=18;

	public GameShared(Context context) {
		
		state=GAME_STATE_MENU;
		
		soundVolume = 0.6f;
		musicVolume = 0.6f;
		volumeLevel = 1.0f;
		
		shuffleButtonOn = false;
		easyMode=false;
		
		soundLoaded=false;		
		
		// Settings keys are the decimal text of a PrefsConstants number. The defaults here (0.6
		// for both volumes, both switches on, shuffle off, -1 points) apply when nothing has been
		// saved.
		SharedPreferences prefs =
	            context.getSharedPreferences(PrefsConstants.SETTINGS_PREFS, Context.MODE_PRIVATE);
		soundVolume = prefs.getFloat(String.format("%d", PrefsConstants.PREFS_SETTINGS_SOUNDVOL), 0.6f);
		musicVolume = prefs.getFloat(String.format("%d", PrefsConstants.PREFS_SETTINGS_MUSICVOL), 0.6f);
		soundOn = prefs.getBoolean(String.format("%d", PrefsConstants.PREFS_SETTINGS_SOUND), true);
		musicOn = prefs.getBoolean(String.format("%d", PrefsConstants.PREFS_SETTINGS_MUSIC), true);
		shuffleButtonOn = prefs.getBoolean(String.format("%d", PrefsConstants.PREFS_SETTINGS_SHUFFLE), false);
		stringPoints = prefs.getInt(String.format("%d", PrefsConstants.PREFS_SETTINGS_POINTS), -1);
		
		prefs = context.getSharedPreferences(PrefsConstants.CONTINUE_PREFS, Context.MODE_PRIVATE);
		
		// Continue keys join the slot index and the field constant with a dash, so slot 2 with a
		// field constant of 5 reads the key "2-5". storeContinueInfo writes the same keys.
		for (int i=0;i<3;i++) {
			continueInfo.slots[i].classicContinueLevel=prefs.getInt(String.format("%d-%d",i,PrefsConstants.CONTINUE_classicContinueLevel), 0);
			continueInfo.slots[i].classicContinueScore=prefs.getInt(String.format("%d-%d",i,PrefsConstants.CONTINUE_classicContinueScore), 0);
			continueInfo.slots[i].challengeContinueLevel=prefs.getInt(String.format("%d-%d",i,PrefsConstants.CONTINUE_challengeContinueLevel), 0);
			continueInfo.slots[i].challengeContinueScore=prefs.getInt(String.format("%d-%d",i,PrefsConstants.CONTINUE_challengeContinueScore), 0);
			continueInfo.slots[i].scoreEXContinueLevel=prefs.getInt(String.format("%d-%d",i,PrefsConstants.CONTINUE_scoreEXContinueLevel), 0);
			continueInfo.slots[i].scoreEXContinueScore=prefs.getInt(String.format("%d-%d",i,PrefsConstants.CONTINUE_scoreEXContinueScore), 0);
			continueInfo.slots[i].easyModeEnabled=prefs.getBoolean(String.format("%d-%d",i,PrefsConstants.CONTINUE_easyModeEnabled), false);
			continueInfo.slots[i].usedEasyMode=prefs.getBoolean(String.format("%d-%d",i,PrefsConstants.CONTINUE_usedEasyMode), false);
		}
		
		prefs = context.getSharedPreferences(PrefsConstants.ACHIEVEMENT_PREFS, Context.MODE_PRIVATE);
		
		for (int i=0;i<ACH.ACH_COUNT;i++)
			achievements[i]=prefs.getBoolean(String.format("%d",i), false);

		prefs = context.getSharedPreferences(PrefsConstants.SCORES_PREFS, Context.MODE_PRIVATE);
		
		// Scores live under "0" to "2" in their own preferences file, matching the highscores
		// indexes.
		for (int i=0;i<3;i++)
			highscores[i]=prefs.getInt(String.format("%d",i), 0);
		
		prefs = context.getSharedPreferences(PrefsConstants.METRICS_PREFS, Context.MODE_PRIVATE);
		
		metrics.gamesPlayed = prefs.getInt(String.format("%d", PrefsConstants.PREFS_METRICS_gamesPlayed), 0);
		metrics.sneezies = prefs.getInt(String.format("%d", PrefsConstants.PREFS_METRICS_sneezies), 0);
		metrics.levelReachedClassic = prefs.getInt(String.format("%d", PrefsConstants.PREFS_METRICS_levelReachedClassic), 0);
		metrics.levelReachedChallenge = prefs.getInt(String.format("%d", PrefsConstants.PREFS_METRICS_levelReachedChallenge), 0);
		metrics.levelReachedScoreEX = prefs.getInt(String.format("%d", PrefsConstants.PREFS_METRICS_levelReachedScoreEX), 0);
		
		musicStarted=false;		
		musicLoaded=false;
		musicShouldPlay=false;
		musicTransition=false;
		
		nextMusic = kMusicDefault;
		currentMusic = kMusicDefault;
		
		sneezeIndex = 0;
		lastScoreIndex = -1;
		
		cantStartMusic=false;
		
		background=-1;
		loadedBackground=-1;
		reserveBackground=-1;
		
		drawBuffer = new DrawBuffer();
		
		sneezie[0] = new OneSneezie();
		sneezie[1] = new OneSneezie();
		sneezie[2] = new OneSneezie();
		sneezie[3] = new OneSneezie();
		sneezie[4] = new OneSneezie();
		
		// context must be assigned before the font loads below, because loadFontConfig reads
		// assets through this.context. Sounds are skipped entirely when sound is off, and
		// setSoundOn loads them later if sound is switched on.
		this.context = context;
		if (soundOn)
			loadSounds(context);
		
		// Each font is built from an asset text file whose lines are joined into one string. If
		// the file cannot be read, the config passed is null. smallFont is then drawn at half
		// scale, with 0.8 spacing, centred.
		font = new SimpleNumericBitmapFont(20, CGPoint.make(1024,1024), 107, 80, loadFontConfig("font1.txt"));
		smallFont = new SimpleNumericBitmapFont(20, CGPoint.make(1024,1024), 2, 37, loadFontConfig("font2.txt"));
		smallFont.characterSpacing = 0.8f;
		smallFont.fontScale = 0.5f;
		smallFont.alignment = SimpleNumericBitmapFont.kSNBFAlignCenter;
		menuFont = new SimpleNumericBitmapFont(20, CGPoint.make(1024,1024), 368, 34, loadFontConfig("font3.txt"));
	}
	
	/**
	 * Loads each asset into the pool with priority 1. SoundPool decodes asynchronously, so a
	 * sample may not be playable the moment its ID is stored. The first asset that fails to open
	 * throws, which leaves the later soundRefs unchanged and soundLoaded false.
	 */
	private void loadSounds(Context context) {
		try {
			AssetFileDescriptor afd = context.getAssets().openFd("audio/Sneeze.ogg");
			soundRefs[GameShared.SOUND_SNEEZE] = soundPool.load(afd, 1);
			
			afd = context.getAssets().openFd("audio/Sneeze2.ogg");
			soundRefs[GameShared.SOUND_SNEEZE2] = soundPool.load(afd,1);
			
			afd = context.getAssets().openFd("audio/ParachuteOpen.ogg");
			soundRefs[GameShared.SOUND_CHUTE] = soundPool.load(afd,1);
			
			afd = context.getAssets().openFd("audio/Pop1.ogg");
			soundRefs[GameShared.SOUND_POP1] = soundPool.load(afd,1);

			afd = context.getAssets().openFd("audio/Pop2.ogg");
			soundRefs[GameShared.SOUND_POP2] = soundPool.load(afd,1);
			
			afd = context.getAssets().openFd("audio/Pop3.ogg");
			soundRefs[GameShared.SOUND_POP3] = soundPool.load(afd,1);
			
			afd = context.getAssets().openFd("audio/Pop4.ogg");
			soundRefs[GameShared.SOUND_POP4] = soundPool.load(afd,1);
			
			afd = context.getAssets().openFd("audio/Pop5.ogg");
			soundRefs[GameShared.SOUND_POP5] = soundPool.load(afd,1);
			
			afd = context.getAssets().openFd("audio/SmallBonus.ogg");
			soundRefs[GameShared.SOUND_SMALLBONUS] = soundPool.load(afd,1);
			
			afd = context.getAssets().openFd("audio/BigBonus.ogg");
			soundRefs[GameShared.SOUND_BIGBONUS] = soundPool.load(afd,1);
			
			afd = context.getAssets().openFd("audio/LevelDone.ogg");
			soundRefs[GameShared.SOUND_LEVELDONE] = soundPool.load(afd,1);
			
			afd = context.getAssets().openFd("audio/score.ogg");
			soundRefs[GameShared.SOUND_INCREASING] = soundPool.load(afd,1);
			
			afd = context.getAssets().openFd("audio/WindEffect.ogg");
			soundRefs[GameShared.SOUND_WIND] = soundPool.load(afd,1);
			
			afd = context.getAssets().openFd("audio/DustDrop.ogg");
			soundRefs[GameShared.SOUND_DUST] = soundPool.load(afd,1);
			
			afd = context.getAssets().openFd("audio/pop.ogg");
			soundRefs[GameShared.SOUND_MENU] = soundPool.load(afd,1);

			soundLoaded=true;
		}
		catch(IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Takes effect on the next playSound call only. Streams already playing keep their volume, and
	 * loopSound always plays at 1.
	 */
	void setSoundVolume(float volume) {
		soundVolume = volume;
	}
	/**
	 * Applies musicVolume directly to a loaded player, without volumeLevel. When no player is
	 * loaded, loadMusic picks up the new value later.
	 */
	void setMusicVolume(float volume) {
		musicVolume = volume;
		
		if (musicLoaded)
			audioPlayer.setVolume(musicVolume, musicVolume);
	}
	
	boolean musicOn() {
		return musicOn;
	}
	
	boolean soundOn() {
		return soundOn;
	}
	
	boolean shouldEnableMusicSwitch() {
		return true;
	}
	
	boolean shouldEnableSoundSwitch() {
		return true;
	}
	
	/**
	 * Switching from off to on reloads every sample into the pool and overwrites soundRefs.
	 * Switching off only blocks new plays, since playSound and loopSound check soundOn().
	 */
	void setSoundOn(boolean value) {
		if (value && !soundOn)
			loadSounds(context);
		soundOn = value;
	}
	
	/**
	 * Loads the current track on first use, then starts it if a player exists. musicShouldPlay is
	 * set even when music is off or creation failed, so a later setMusicOn(true) can start
	 * playback.
	 */
	void startMusic() {
		if (musicOn()) {
			if (!musicLoaded) {
				loadMusic();
			}
			if (audioPlayer != null) {
				audioPlayer.start();
				musicStarted = true;	
			}
		}
		musicShouldPlay=true;
	}
	
	/**
	 * Pauses rather than stops, so resume and startMusic continue from the same position. When
	 * music is off nothing is playing, and only the intent flag is cleared.
	 */
	void stopMusic() {
		
		if (musicStarted && musicOn()) {
			audioPlayer.pause();
		   	musicStarted = false;
		}
		musicShouldPlay=false;
	}
	
	/**
	 * Turning music off pauses a loaded track through stopMusic, which clears musicShouldPlay, so
	 * the flag is saved and restored to keep the wish to play. The following startMusic call then
	 * only sets that flag, because musicOn is already false. Turning music on while
	 * musicShouldPlay is set loads and starts the track.
	 */
	void setMusicOn(boolean val) {
		if (musicOn() != val) {
			if (musicOn && !val && musicLoaded) {
				boolean rememberShouldPlay = musicShouldPlay;
				stopMusic();
				musicShouldPlay = rememberShouldPlay;
			}
			musicOn = val;	
			if (musicShouldPlay)
				startMusic();			
		}
	}
	
	/**
	 * Only arms a switch; update performs it over later frames. Asking for the track that is
	 * already current does nothing. A second call during a fade replaces nextMusic and restarts
	 * musicFadeTime at 0.
	 */
	void switchMusic(int musicToPlay) {
		if (musicToPlay != currentMusic) {
			nextMusic = musicToPlay;
			musicTransition=true;
			musicFadeTime = 0;
		}
	}
	
	/**
	 * Always releases the previous player first, so callers must set currentMusic before calling.
	 * MediaPlayer.create returns null when it cannot prepare the track, which leaves musicLoaded
	 * false. An unknown currentMusic falls back to the default track.
	 */
	void loadMusic() {
		if (audioPlayer != null) {
			audioPlayer.stop();
			audioPlayer.release();
			audioPlayer = null;
			musicLoaded = false;
			musicStarted = false;
		}
		
		switch (currentMusic) {
			case kMusicDefault: {
				audioPlayer = MediaPlayer.create(context, R.raw.sneezies_4);
				break;
			}
			case kMusicOther: {
				audioPlayer = MediaPlayer.create(context, R.raw.sneezies_5);
				break;
			}
			case kMusicAiry: {
				audioPlayer = MediaPlayer.create(context, R.raw.sneezies_6);
				break;
			}
			case kMusicOtherGuitar: {
				audioPlayer = MediaPlayer.create(context, R.raw.sneezies_8);
				break;
			}
			case kMusicPiano: {
				audioPlayer = MediaPlayer.create(context, R.raw.sneezies_9);
				break;
			}
			default: {
				audioPlayer = MediaPlayer.create(context, R.raw.sneezies_4);
				break;
			}
		}
		
		if (audioPlayer != null) {
			audioPlayer.setLooping(true);
			// With the constructor's volumeLevel of 1 and a musicVolume of 0.6, a new track starts
			// at 0.6. During a cross-fade, update overrides this with 0.
			audioPlayer.setVolume(volumeLevel * musicVolume, volumeLevel * musicVolume);	
			musicLoaded=true;
		}
	}
	
	/**
	 * Appends a space after every line, so the lines "a" and "b" become "a b ". Any read failure
	 * is printed, and null is returned.
	 */
	private String loadFontConfig(String configFile) {
		String config = null;
		try {
			// Create a InputStreamReader to read from the assets
			InputStreamReader isr = new InputStreamReader(context.getAssets().open(configFile));
	
			// Create a temporary container for the data
			StringBuffer buf = new StringBuffer();
	
			// Read every line, joining them with spaces
			BufferedReader br = new BufferedReader(isr);
			String string = br.readLine();
			while (string != null) {
				buf.append(string + " ");
				string = br.readLine();
			}
			// Set the font config string
			config = buf.toString();
			br.close();
			isr.close();
			return config;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return config;
	}
	
	/**
	 * Requires context to be an Activity. The window flag change is posted to the UI thread with
	 * runOnUiThread, while isIdleTimerDisabled is set at once, so the field can read true a moment
	 * before the flag is applied.
	 */
	public void idleTimerDisabled(boolean val) {
		if (val) {
			((Activity)context).runOnUiThread(new Runnable() { public void run() {
				((Activity)context).getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			}});
			isIdleTimerDisabled = true;			
		}
		else {
			((Activity)context).runOnUiThread(new Runnable() { public void run() {
				((Activity)context).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			}});
			isIdleTimerDisabled = false;			
		}
	}

	/**
	 * Counts one game and adds its sneezie count. Nothing is written to storage until saveState.
	 */
	public void logGameMetrics(GameMetricsStruct gameMetrics) {
		metrics.gamesPlayed++;
		metrics.sneezies += gameMetrics.sneezies;		
	}
	
	/**
	 * For modes 0, 1 and 3, raises the stored level reached and the mode's high score when the
	 * current values exceed them. Mode 2 records nothing. Changes stay in memory until saveState.
	 */
	public void logSuccess() {
	   
		switch (gameMode) {
			case 0: {
				if (levelNumber > metrics.levelReachedClassic) { 	
					metrics.levelReachedClassic = levelNumber;
				}
				if (score > highscores[0]) {
					highscores[0] = score;
				}
				break;
			}
			case 1: {
				if (levelNumber > metrics.levelReachedChallenge) {   
					metrics.levelReachedChallenge = levelNumber;
				}
				if (score > highscores[1]) {
					highscores[1] = score;
				}
				break;
			}
			case 3: {
				if (levelNumber > metrics.levelReachedScoreEX) {
					metrics.levelReachedScoreEX = levelNumber;
				}
				if (score > highscores[2]) {
					highscores[2] = score;
				}
				break;
			}
		}
	}
	
	/**
	 * Clears only the current mode's fields in the given slot, then writes all slots at once. A
	 * level of 0 makes canContinue false for that slot. The easy-mode flags are reset only for
	 * mode 0, the only mode in which setupLevel sets them.
	 */
	public void gameEnded(int slotNumber) {
		switch (gameMode) {
			case 0: {
				continueInfo.slots[slotNumber].classicContinueLevel = 0;
				continueInfo.slots[slotNumber].classicContinueScore = 0;
				continueInfo.slots[slotNumber].easyModeEnabled = false;
				continueInfo.slots[slotNumber].usedEasyMode = false;	
				break;
			}
			case 1: {
				continueInfo.slots[slotNumber].challengeContinueLevel = 0;
				continueInfo.slots[slotNumber].challengeContinueScore = 0;
				break;
			}
			case 3: {
				continueInfo.slots[slotNumber].scoreEXContinueLevel= 0;
				continueInfo.slots[slotNumber].scoreEXContinueScore = 0;	
				break;
			}
		}
		storeContinueInfo();
	}
		
	/**
	 * Jumps the pop-up timer to 2.7, the start of its 0.3-second fade-out, and sets skipToEnd so
	 * update lets the timer run past 2.7 even while sneezies are still moving. A second call is
	 * ignored, so repeated taps do not restart the fade.
	 */
	public void skipAchievement() {
		if (!skipToEnd) {
			skipToEnd = true;
			achievementTimer = 2.7f;
		}
	}
	
	/**
	 * Highest level in each mode: 45 for modes 0 and 2, 15 for mode 1, 10 for mode 3, and 0 for
	 * any other mode. These match the highest level numbers that setupLevel handles.
	 */
	public int maxLevelForCurrentMode() {
		switch (gameMode) {
		case 0: {
			return 45;
		}
		case 1: {
			return 15;
		}
		case 2: {
			return 45;
		}
		case 3: {
			return 10;
		}
		}
		return 0;
	}
	
	/**
	 * Returns the same background number that setupLevel assigns for the same mode and level,
	 * checked entry by entry, but without changing any state. Any level or mode not listed gives
	 * -1. For example, mode 1 level 6 gives 9, as does mode 0 level 16.
	 */
	public int backgroundForLevel(int levelNo) {
		switch (gameMode) {
		case 0: {
			switch (levelNo) {
				case 1: {
					return 0;
				}
				case 2: {
					return 0;
				}
				case 3: {
					return 0;
				}
				case 4: {
					return 1;
				}
				case 5: {
					return 1;
				}
				case 6: {
					return 1;
				}
				case 7: {
					return 2;
				}
				case 8: {
					return 2;
				}
				case 9: {
					return 2;
				}
				case 10: {
					return 3;
				}
				case 11: {
					return 3;
				}
				case 12: {
					return 3;
				}
				case 13: {
					return 4;
				}
				case 14: {
					return 4;
				}
				case 15: {
					return 4;
				}
				case 16: {
					return 9;
				}
				case 17: {
					return 9;
				}
				case 18: {
					return 9;
				}
				case 19: {
					return 5;
				}
				case 20: {
					return 5;
				}
				case 32: {
					return 8;
				}
				case 22: {
					return 8;
				}
				case 24: {
					return 8;
				}
				case 26: {
					return 6;
				}
				case 27: {
					return 6;
				}
				case 28: {
					return 1;
				}
				case 29: {
					return 1;
				}
				case 30: {
					return 0;
				}
				case 31: {
					return 0;
				}
				case 21: {
					return 5;
				}
				case 33: {
					return 9;
				}
				case 23: {
					return 8;
				}
				case 25: {
					return 6;
				}
				case 34: {
					return 3;
				}
				case 35: {
					return 3;
				}
				case 36: {
					return 2;
				}
				case 37: {
					return 2;
				}
				case 38: {
					return 4;
				}
				case 39: {
					return 4;
				}
				case 40: {
					return 5;
				}
				case 41: {
					return 5;
				}
				case 42: {
					return 6;
				}
				case 43: {
					return 7;
				}
				case 44: {
					return 7;
				}
				case 45: {
					return 7;
				}
			}
			break;
		}
		// Mode 2 uses exactly the mapping of mode 0.
		case 2: {
			switch (levelNo) {
				case 1: {
					return 0;
				}
				case 2: {
					return 0;
				}
				case 3: {
					return 0;
				}
				case 4: {
					return 1;
				}
				case 5: {
					return 1;
				}
				case 6: {
					return 1;
				}
				case 7: {
					return 2;
				}
				case 8: {
					return 2;
				}
				case 9: {
					return 2;
				}
				case 10: {
					return 3;
				}
				case 11: {
					return 3;
				}
				case 12: {
					return 3;
				}
				case 13: {
					return 4;
				}
				case 14: {
					return 4;
				}
				case 15: {
					return 4;
				}
				case 16: {
					return 9;
				}
				case 17: {
					return 9;
				}
				case 18: {
					return 9;
				}
				case 19: {
					return 5;
				}
				case 20: {
					return 5;
				}
				case 32: {
					return 8;
				}
				case 22: {
					return 8;
				}
				case 24: {
					return 8;
				}
				case 26: {
					return 6;
				}
				case 27: {
					return 6;
				}
				case 28: {
					return 1;
				}
				case 29: {
					return 1;
				}
				case 30: {
					return 0;
				}
				case 31: {
					return 0;
				}
				case 21: {
					return 5;
				}
				case 33: {
					return 9;
				}
				case 23: {
					return 8;
				}
				case 25: {
					return 6;
				}
				case 34: {
					return 3;
				}
				case 35: {
					return 3;
				}
				case 36: {
					return 2;
				}
				case 37: {
					return 2;
				}
				case 38: {
					return 4;
				}
				case 39: {
					return 4;
				}
				case 40: {
					return 5;
				}
				case 41: {
					return 5;
				}
				case 42: {
					return 6;
				}
				case 43: {
					return 7;
				}
				case 44: {
					return 7;
				}
				case 45: {
					return 7;
				}
			}
			break;
		}
		// Mode 1 usually changes background from one level to the next, and 15 levels are listed.
		case 1: {
			switch (levelNo) {
				case 1: {
					return 0;
				}
				case 2: {
					return 1;
				}
				case 3: {
					return 2;
				}
				case 4: {
					return 3;
				}
				case 5: {
					return 4;
				}
				case 6: {
					return 9;
				}
				case 7: {
					return 5;
				}
				case 8: {
					return 8;
				}
				case 9: {
					return 6;
				}
				case 10: {
					return 1;
				}
				case 11: {
					return 0;
				}
				case 12: {
					return 2;
				}
				case 13: {
					return 4;
				}
				case 14: {
					return 5;
				}
				case 15: {
					return 7;
				}
			}
			break;
		}
		// This case has no break, but after the inner switch control falls through to the return
		// below, so unlisted levels still give -1.
		case 3:
			switch (levelNo) {
				case 1: {
					return 0;
				}
				case 2: {
					return 1;
				}
				case 3: {
					return 2;
				}
				case 4: {
					return 3;
				}
				case 5: {
					return 4;
				}
				case 6: {
					return 9;
				}
				case 7: {
					return 5;
				}
				case 8: {
					return 8;
				}
				case 9: {
					return 6;
				}
				case 10: {
					return 7;
				}
			}
			
		}
		return -1;
	}

	/**
	 * Keeps up to two background textures: the one shown and a reserve. Requesting the reserve
	 * swaps the pair without loading anything; for example, with 3 loaded and 5 in reserve, asking
	 * for 5 leaves 5 loaded and 3 in reserve. Asking for the loaded number does nothing. Needs
	 * openGL, which loadTextures sets.
	 */
	public void checkBgTexture(int backgroundNumber) {
		background = backgroundNumber;
		if (background != loadedBackground) {
			if (background == reserveBackground) {
				Texture2D swap = backgroundTextureBuffer;
				backgroundTextureBuffer = backgroundTexture;
				backgroundTexture = swap;
				reserveBackground=loadedBackground;
				loadedBackground=background;
			}
			else {
				// Otherwise both held textures are unloaded, leaving no reserve, before the
				// requested one is loaded into backgroundTexture.
				if (backgroundTextureBuffer != null) {
					backgroundTextureBuffer.unload(openGL);
					backgroundTextureBuffer=null;
				}
				backgroundTextureBuffer = backgroundTexture;
				if (backgroundTextureBuffer != null) {
					backgroundTextureBuffer.unload(openGL);
					backgroundTextureBuffer = null;
				}
				// backgroundTexture is cleared before loadBackground, so that method takes its
				// plain path of assigning the new texture.
				backgroundTexture=null;
				reserveBackground=-1;
				
				loadedBackground=background;
				loadBackground();
			}
		}
	}

	/**
	 * Builds the texture for loadedBackground when it is 0 to 9. Any other number, such as the
	 * starting -1, builds nothing and leaves backgroundTexture as it was.
	 */
	public void loadBackground() {
		Texture2D newBackgroundTexture=null;
		switch (loadedBackground) {
		case 0:{
			newBackgroundTexture = new Texture2D(R.drawable.background0, openGL, context, false, true, false);
			break;
		}
		case 1:{
			newBackgroundTexture = new Texture2D(R.drawable.background1, openGL, context, false, true, false);
			break;
		}
		case 2:{
			newBackgroundTexture = new Texture2D(R.drawable.background2, openGL, context, false, true, false);
			break;
		}
		case 3:{
			newBackgroundTexture = new Texture2D(R.drawable.background3, openGL, context, false, true, false);
			break;
		}
		case 4:{
			newBackgroundTexture = new Texture2D(R.drawable.background4, openGL, context, false, true, false);
			break;
		}
		case 5:{
			newBackgroundTexture = new Texture2D(R.drawable.background5, openGL, context, false, true, false);
			break;
		}
		case 6:{
			newBackgroundTexture = new Texture2D(R.drawable.background6, openGL, context, false, true, false);
			break;
		}
		case 7:{
			newBackgroundTexture = new Texture2D(R.drawable.background7, openGL, context, false, true, false);
			break;
		}
		case 8:{
			newBackgroundTexture = new Texture2D(R.drawable.background8, openGL, context, false, true, false);
			break;
		}
		case 9:{
			newBackgroundTexture = new Texture2D(R.drawable.background9, openGL, context, false, true, false);
			break;
		}
		}
		if (newBackgroundTexture != null) {
			// When a texture object already exists, as when loadTextures runs while a background
			// is held, the new texture is loaded explicitly and its name copied into the old
			// object before the field is replaced.
			if (backgroundTexture != null) {
				newBackgroundTexture.Load();
				backgroundTexture.name = newBackgroundTexture.name;
			}
			backgroundTexture = newBackgroundTexture;
		}
	}

	/**
	 * Easy mode counts only in mode 0, so a flag left set from a classic game has no effect in the
	 * other modes.
	 */
	public boolean easyMode() {
		return (easyMode && gameMode==0);
	}
	
	/**
	 * Sets the level, stores the slot's continue point for the current mode and writes it to
	 * storage, then fills background, numberOfBalls and levelTarget from the mode's table. Only
	 * the background number is set here; loading the texture is left to checkBgTexture. A level
	 * missing from the table keeps the previous three values.
	 */
	public void setupLevel(int number) {
		levelNumber = number;

		
		switch (gameMode) {
			case 0: {
				turnsLeft=1;
				// usedEasyMode is set only when entering a level other than the saved one, so
				// restoreGame, which replays the saved level, does not mark it. Once true, it
				// stays true until gameEnded clears it for the slot.
				if (number != continueInfo.slots[gameSlot].classicContinueLevel) {
					if (easyMode)
						continueInfo.slots[gameSlot].usedEasyMode = true;
				}
				continueInfo.slots[gameSlot].classicContinueLevel = number;
				continueInfo.slots[gameSlot].classicContinueScore = score;
				continueInfo.slots[gameSlot].easyModeEnabled = easyMode;
				break;	
			}
			case 1: {
				// Mode 1 gives 5 turns per level, and modes 0 and 3 give one. Mode 2 leaves
				// turnsLeft and the slots unchanged.
				turnsLeft=5;
				continueInfo.slots[gameSlot].challengeContinueLevel = number;
				continueInfo.slots[gameSlot].challengeContinueScore = score;
				break;	
			}
			case 3: {
				turnsLeft=1;
				continueInfo.slots[gameSlot].scoreEXContinueLevel = number;
				continueInfo.slots[gameSlot].scoreEXContinueScore = score;
				break;	
			}
		}
		storeContinueInfo();
		// Reset after the save so that each level starts with no points and no attempts of its
		// own.
		levelScore=0;
		levelAttempts=0;
		switch (gameMode) {
			// Modes 0 and 2 share this 45-level table. Level 1, for instance, gives background 0,
			// 5 balls and target 1, while level 14 drops back to 45 balls and target 35.
			case 0:
			case 2: {
				switch (number) {
					case 1: {
						background=0;
						numberOfBalls=5;
						levelTarget=1;
						break;
					}
					case 2: {
						background=0;
						numberOfBalls=9;
						levelTarget=4;
						break;
					}
					case 3: {
						background=0;
						numberOfBalls=15;
						levelTarget=8;
						break;
					}
					case 4: {
						background=1;
						numberOfBalls=20;
						levelTarget=12;
						break;
					}
					case 5: {
						background=1;
						numberOfBalls=30;
						levelTarget=18;
						break;
					}
					case 6: {
						background=1;
						numberOfBalls=40;
						levelTarget=23;
						break;
					}
					case 7: {
						background=2;
						numberOfBalls=45;
						levelTarget=30;
						break;
					}
					case 8: {
						background=2;
						numberOfBalls=50;
						levelTarget=35;
						break;
					}
					case 9: {
						background=2;
						numberOfBalls=60;
						levelTarget=43;
						break;
					}
					case 10: {
						background=3;
						numberOfBalls=70;
						levelTarget=50;
						break;
					}
					case 11: {
						background=3;
						numberOfBalls=80;
						levelTarget=55;
						break;
					}
					case 12: {
						background=3;
						numberOfBalls=90;
						levelTarget=60;
						break;
					}
					case 13: {
						background=4;
						numberOfBalls=100;
						levelTarget=65;
						break;
					}
					case 14: {
						background=4;
						numberOfBalls=45;
						levelTarget=35;
						break;
					}
					case 15: {
						background=4;
						numberOfBalls=50;
						levelTarget=42;
						break;
					}
					case 16: {
						background=9;
						numberOfBalls=60;
						levelTarget=50;
						break;
					}
					case 17: {
						background=9;
						numberOfBalls=70;
						levelTarget=58;
						break;
					}
					case 18: {
						background=9;
						numberOfBalls=80;
						levelTarget=63;
						break;
					}
					case 19: {
						background=5;
						numberOfBalls=90;
						levelTarget=65;
						break;
					}
					case 20: {
						background=5;
						numberOfBalls=90;
						levelTarget=69;
						break;
					}
					case 21: {
						background=5;
						numberOfBalls=100;
						levelTarget=75;
						break;
					}
					case 22: {
						background=8;
						numberOfBalls=100;
						levelTarget=85;
						break;
					}
					case 23: {
						background=8;
						numberOfBalls=65;
						levelTarget=59;
						break;
					}
					case 24: {
						background=8;
						numberOfBalls=75;
						levelTarget=68;
						break;
					}
					case 25: {
						background=6;
						numberOfBalls=80;
						levelTarget=71;
						break;
					}
					case 26: {
						background=6;
						numberOfBalls=85;
						levelTarget=75;
						break;
					}
					case 27: {
						background=6;
						numberOfBalls=90;
						levelTarget=76;
						break;
					}
					case 28: {
						background=1;
						numberOfBalls=95;
						levelTarget=85;
						break;
					}
					case 29: {
						background=1;
						numberOfBalls=100;
						levelTarget=89;
						break;
					}
					case 30: {
						background=0;
						numberOfBalls=100;
						levelTarget=92;
						break;
					}
					case 31: {
						background=0;
						numberOfBalls=45;
						levelTarget=42;
						break;
					}
					case 32: {
						background=8;
						numberOfBalls=50;
						levelTarget=46;
						break;
					}
					case 33: {
						background=9;
						numberOfBalls=55;
						levelTarget=52;	
						break;
					}
					case 34: {
						background=3;
						numberOfBalls=60;
						levelTarget=56;
						break;
					}
					case 35: {
						background=3;
						numberOfBalls=65;
						levelTarget=61;
						break;
					}
					case 36: {
						background=2;
						numberOfBalls=70;
						levelTarget=66;
						break;
					}
					case 37: {
						background=2;
						numberOfBalls=75;
						levelTarget=71;
						break;
					}
					case 38: {
						background=4;
						numberOfBalls=80;
						levelTarget=76;
						break;
					}
					case 39: {
						background=4;
						numberOfBalls=85;
						levelTarget=79;
						break;
					}
					case 40: {
						background=5;
						numberOfBalls=90;
						levelTarget=82;
						break;
					}
					case 41: {
						background=5;
						numberOfBalls=92;
						levelTarget=85;
						break;
					}
					case 42: {
						background=6;
						numberOfBalls=94;
						levelTarget=88;
						break;
					}
					case 43: {
						background=7;
						numberOfBalls=96;
						levelTarget=90;
						break;
					}
					case 44: {
						background=7;
						numberOfBalls=98;
						levelTarget=93;
						break;
					}
					case 45: {
						background=7;
						numberOfBalls=100;
						levelTarget=95;
						break;
					}
				}
				break;
			}
			// Mode 1 targets run from 100 to 750 over 15 levels, far above its ball counts of 5 to
			// 60. In the other two tables the target never exceeds numberOfBalls.
			case 1: {
				switch (number) {
					case 1: {
						background=0;
						numberOfBalls=5;
						levelTarget=100;
						break;
					}
					case 2: {
						background=1;
						numberOfBalls=10;
						levelTarget=200;
						break;
					}
					case 3: {
						background=2;
						numberOfBalls=15;
						levelTarget=250;
						break;
					}
					case 4: {
						background=3;
						numberOfBalls=20;
						levelTarget=300;
						break;
					}
					case 5: {
						background=4;
						numberOfBalls=25;
						levelTarget=350;
						break;
					}
					case 6: {
						background=9;
						numberOfBalls=30;
						levelTarget=400;
						break;
					}
					case 7: {
						background=5;
						numberOfBalls=35;
						levelTarget=450;
						break;
					}
					case 8: {
						background=8;
						numberOfBalls=40;
						levelTarget=500;
						break;
					}
					case 9: {
						background=6;
						numberOfBalls=45;
						levelTarget=550;
						break;
					}
					case 10: {
						background=1;
						numberOfBalls=50;
						levelTarget=600;
						break;
					}
					case 11: {
						background=0;
						numberOfBalls=52;
						levelTarget=650;
						break;
					}
					case 12: {
						background=2;
						numberOfBalls=54;
						levelTarget=675;
						break;
					}
					case 13: {
						background=4;
						numberOfBalls=56;
						levelTarget=700;
						break;
					}
					case 14: {
						background=5;
						numberOfBalls=58;
						levelTarget=725;
						break;
					}
					case 15: {
						background=7;
						numberOfBalls=60;
						levelTarget=750;
						break;
					}
				}
				break;
			}
			// Mode 3 adds 10 balls per level, from 10 up to 100.
			case 3: {
				switch (number) {
					case 1: {
						background=0;
						numberOfBalls=10;
						levelTarget=6;
						break;
					}
					case 2: {
						background=1;
						numberOfBalls=20;
						levelTarget=12;
						break;
					}
					case 3: {
						background=2;
						numberOfBalls=30;
						levelTarget=18;
						break;
					}
					case 4: {
						background=3;
						numberOfBalls=40;
						levelTarget=25;
						break;
					}
					case 5: {
						background=4;
						numberOfBalls=50;
						levelTarget=35;
						break;
					}
					case 6: {
						background=9;
						numberOfBalls=60;
						levelTarget=45;
						break;
					}
					case 7: {
						background=5;
						numberOfBalls=70;
						levelTarget=55;
						break;
					}
					case 8: {
						background=8;
						numberOfBalls=80;
						levelTarget=60;
						break;
					}
					case 9: {
						background=6;
						numberOfBalls=90;
						levelTarget=70;
						break;
					}
					case 10: {
						background=7;
						numberOfBalls=100;
						levelTarget=80;
						break;
					}
				}
				break;
			}
		}
	}
	
	/**
	 * Writes every field of all three slots, not just the current one, using commit, which
	 * finishes writing before it returns. setupLevel therefore reaches storage once per level
	 * start.
	 */
	public void storeContinueInfo() {
		SharedPreferences prefs =
	            context.getSharedPreferences(PrefsConstants.CONTINUE_PREFS, Context.MODE_PRIVATE);
		SharedPreferences.Editor mPrefsEditor = prefs.edit();
		
		for (int i=0;i<3;i++) {
			mPrefsEditor.putInt(String.format("%d-%d",i,PrefsConstants.CONTINUE_classicContinueLevel), continueInfo.slots[i].classicContinueLevel);
			mPrefsEditor.putInt(String.format("%d-%d",i,PrefsConstants.CONTINUE_classicContinueScore), continueInfo.slots[i].classicContinueScore);
			mPrefsEditor.putInt(String.format("%d-%d",i,PrefsConstants.CONTINUE_challengeContinueLevel), continueInfo.slots[i].challengeContinueLevel);
			mPrefsEditor.putInt(String.format("%d-%d",i,PrefsConstants.CONTINUE_challengeContinueScore), continueInfo.slots[i].challengeContinueScore);
			mPrefsEditor.putInt(String.format("%d-%d",i,PrefsConstants.CONTINUE_scoreEXContinueLevel), continueInfo.slots[i].scoreEXContinueLevel);
			mPrefsEditor.putInt(String.format("%d-%d",i,PrefsConstants.CONTINUE_scoreEXContinueScore), continueInfo.slots[i].scoreEXContinueScore);
			mPrefsEditor.putBoolean(String.format("%d-%d",i,PrefsConstants.CONTINUE_easyModeEnabled), continueInfo.slots[i].easyModeEnabled);
			mPrefsEditor.putBoolean(String.format("%d-%d",i,PrefsConstants.CONTINUE_usedEasyMode), continueInfo.slots[i].usedEasyMode);
		}
		
		mPrefsEditor.commit();
	}
	
	/**
	 * Writes settings, achievements, high scores and metrics to their four preferences files, with
	 * one commit each. Continue data is not written here, because setupLevel and gameEnded store
	 * it as it changes.
	 */
	public void saveState() {
		
		SharedPreferences prefs =
	            context.getSharedPreferences(PrefsConstants.SETTINGS_PREFS, Context.MODE_PRIVATE);
		SharedPreferences.Editor mPrefsEditor = prefs.edit();
				
		mPrefsEditor.putFloat(String.format("%d", PrefsConstants.PREFS_SETTINGS_MUSICVOL), musicVolume);
		mPrefsEditor.putFloat(String.format("%d", PrefsConstants.PREFS_SETTINGS_SOUNDVOL), soundVolume);
		mPrefsEditor.putBoolean(String.format("%d", PrefsConstants.PREFS_SETTINGS_MUSIC), musicOn);
		mPrefsEditor.putBoolean(String.format("%d", PrefsConstants.PREFS_SETTINGS_SOUND), soundOn);
		mPrefsEditor.putBoolean(String.format("%d", PrefsConstants.PREFS_SETTINGS_SHUFFLE), shuffleButtonOn);
		mPrefsEditor.putInt(String.format("%d", PrefsConstants.PREFS_SETTINGS_POINTS), stringPoints);
		
		mPrefsEditor.commit();
		
		
		mPrefsEditor = context.getSharedPreferences(PrefsConstants.ACHIEVEMENT_PREFS, Context.MODE_PRIVATE).edit();
		
		for (int i=0;i<ACH.ACH_COUNT;i++)
			mPrefsEditor.putBoolean(String.format("%d",i), achievements[i]);

		mPrefsEditor.commit();
		
		mPrefsEditor = context.getSharedPreferences(PrefsConstants.SCORES_PREFS, Context.MODE_PRIVATE).edit();
		
		for (int i=0;i<3;i++)
			mPrefsEditor.putInt(String.format("%d",i), highscores[i]);

		mPrefsEditor.commit();
		
		mPrefsEditor = context.getSharedPreferences(PrefsConstants.METRICS_PREFS, Context.MODE_PRIVATE).edit();
		
		mPrefsEditor.putInt(String.format("%d", PrefsConstants.PREFS_METRICS_gamesPlayed), metrics.gamesPlayed);
		mPrefsEditor.putInt(String.format("%d", PrefsConstants.PREFS_METRICS_sneezies), metrics.sneezies);
		mPrefsEditor.putInt(String.format("%d", PrefsConstants.PREFS_METRICS_levelReachedClassic), metrics.levelReachedClassic);
		mPrefsEditor.putInt(String.format("%d", PrefsConstants.PREFS_METRICS_levelReachedChallenge), metrics.levelReachedChallenge);
		mPrefsEditor.putInt(String.format("%d", PrefsConstants.PREFS_METRICS_levelReachedScoreEX), metrics.levelReachedScoreEX);

		mPrefsEditor.commit();
		
	}
	
	/**
	 * Copies the saved level and score for the current mode into the live fields, then calls
	 * setupLevel, which sets up that level and writes the same values back. In mode 2 nothing is
	 * copied, and the current levelNumber is set up again. A slot at level 0 sets up level 0,
	 * which no table lists.
	 */
	public void restoreGame(int slotNumber) {
		switch (gameMode) {
			case 0: {
				levelNumber = continueInfo.slots[slotNumber].classicContinueLevel;
				score = continueInfo.slots[slotNumber].classicContinueScore;
				easyMode = continueInfo.slots[slotNumber].easyModeEnabled;
				break;
			}
			case 1: {
				levelNumber = continueInfo.slots[slotNumber].challengeContinueLevel;
				score = continueInfo.slots[slotNumber].challengeContinueScore;
				break;
			}
			case 3: {
				levelNumber = continueInfo.slots[slotNumber].scoreEXContinueLevel;
				score = continueInfo.slots[slotNumber].scoreEXContinueScore;
				break;
			}
		}
		gameSlot = slotNumber;
		setupLevel(levelNumber);
			
	}
	
	/**
	 * Reads the slot in gameSlot, which restoreGame sets or callers assign directly.
	 */
	boolean hasUsedEasyMode() {
		return continueInfo.slots[gameSlot].usedEasyMode;
	}
	
	/**
	 * True when the slot holds a level above 0 for the current mode. Mode 2 and unknown modes
	 * always return false.
	 */
	public boolean canContinue(int slotNumber) {
		switch (gameMode) {
			case 0: {
				return (continueInfo.slots[slotNumber].classicContinueLevel > 0);
			}
			case 1: {
				return (continueInfo.slots[slotNumber].challengeContinueLevel > 0);
			}
			case 3: {
				return (continueInfo.slots[slotNumber].scoreEXContinueLevel > 0);
			}
			default: {
				return false;
			}
		}		
	}
	
	/**
	 * Returns -1 for modes without continue data, where canContinue returns false.
	 */
	public int continueLevel(int slotNumber) {
		switch (gameMode) {
			case 0: {
				return continueInfo.slots[slotNumber].classicContinueLevel;
			}
			case 1: {
				return continueInfo.slots[slotNumber].challengeContinueLevel;
			}
			case 3: {
				return continueInfo.slots[slotNumber].scoreEXContinueLevel;
			}
			default: {
				return -1;
			}
		}		
	}
	
	/**
	 * Like continueLevel, returns -1 for mode 2 and unknown modes.
	 */
	public int continueScore(int slotNumber) {
		switch (gameMode) {
			case 0: {
				return continueInfo.slots[slotNumber].classicContinueScore;
			}
			case 1: {
				return continueInfo.slots[slotNumber].challengeContinueScore;
			}
			case 3: {
				return continueInfo.slots[slotNumber].scoreEXContinueScore;
			}
			default: {
				return -1;
			}
		}		
	}

	public void endAgon() {
				
	}

	public void startAgon() {
	}

	/**
	 * Pauses the player without touching musicStarted, so resume can tell whether music was
	 * playing before.
	 */
	public void pause() {
		if (audioPlayer != null)
			audioPlayer.pause();
	}

	/**
	 * Restarts only if music had been started, so music stopped by stopMusic stays silent.
	 */
	public void resume() {
		if (audioPlayer != null && musicStarted)
			audioPlayer.start();
	}
	
	/**
	 * Starts an endless loop (loop count -1) at full volume 1, not soundVolume, and records its
	 * stream ID. Nothing happens while stopRefs holds a nonzero ID, which playSound also leaves
	 * behind, so a loop starts only before any play of that sound or after stopSound. When sound
	 * is off, the slot stays 0.
	 */
	public void loopSound(int sound) {
		if (stopRefs[sound]==0) {
			
	    	try {
				if (soundOn())
					stopRefs[sound] = soundPool.play(soundRefs[sound], 1, 1, 1, -1, 1.0f);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Stops the recorded stream and clears it to 0 so loopSound can start it again. Calls with
	 * nothing recorded are ignored.
	 */
	public void stopSound(int sound) {
		if (stopRefs[sound]!=0) { 
	    	try {
				soundPool.stop(stopRefs[sound]);
				stopRefs[sound] = 0;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Plays once at soundVolume, with a pitch step taken from rate modulo 5. Rate 7 gives 7 % 5 =
	 * 2, so playback runs at 1.2. A negative rate leaves a negative remainder, so -1 gives 0.9.
	 */
	public void playSound(int sound, int rate) {
		
		if (soundOn())
			stopRefs[sound] = soundPool.play(soundRefs[sound], soundVolume, soundVolume, 1, 0, 1.0f+(0.1f * (rate % 5)));
	}
	
	/**
	 * Passes rate straight to SoundPool as the playback rate, which the platform clamps to the
	 * range 0.5 to 2.0.
	 */
	public void playSound(int sound, float rate) {
		
		if (soundOn())
			stopRefs[sound] = soundPool.play(soundRefs[sound], soundVolume, soundVolume, 1, 0, rate);
	}
	
	/**
	 * Plays once at normal rate. The stream ID overwrites stopRefs for that sound.
	 */
	public void playSound(int sound) {	
		if (soundOn())
			stopRefs[sound] = soundPool.play(soundRefs[sound], soundVolume, soundVolume, 1, 0, 1.0f);		
	}

	/**
	 * Must run before render, checkBgTexture or loadBackground, since it stores gl in openGL. It
	 * rebuilds every fixed texture, resets the achievement text so render rebuilds it, and drops
	 * the reserve background without unloading it. It then reloads loadedBackground.
	 */
	public void loadTextures(GL10 gl) {
		openGL = gl;
		menuTexture = new Texture2D(R.drawable.menu_texture,gl, context, false, false, true);
		menuTexture2 = new Texture2D(R.drawable.menu_texture2,gl, context, false, false, true);
		menuTexture3 = new Texture2D(R.drawable.menu_texture3,gl, context, false, false, true);
		
		mainTexture = new Texture2D(R.drawable.main_texture,gl, context, false, false, true);
		sneezeTexture = new Texture2D(R.drawable.sneeze_texture, gl, context, true, false, false);
		achievementTexture = new Texture2D(R.drawable.achievements,gl, context, false, false, true);		
		achievementTextureID=-1;
		achievementText=null;
		
		GameController.getInstance().achievementsView.textured=-1;
		
		backgroundTextureBuffer = null;
		reserveBackground = -1;
		
		loadBackground();

	}
	
	public boolean needsLoadForTutorial() {
		return false;
	}


	/**
	 * Restarts the help panel's zoom-in only when help turns on. Setting the same value again
	 * keeps the current transition.
	 */
	public void setShowHelp(boolean val) {
		if (showHelp != val) {
			showHelp = val;
			if (showHelp)
				helpTransitionTime = 0;
		}		
	}
	
	/**
	 * Marks the achievement unlocked once; an ID that is already unlocked does nothing. The pop-up
	 * starts only when none is showing, so an unlock during another pop-up is saved but not shown.
	 * Starting resets the timer and the skip flag, forces render to rebuild the text, plays a pop
	 * and restarts the five sneezies.
	 */
	void unlockAchievement(int achievement) {
		if (!achievements[achievement]) {
			achievements[achievement] = true;
		
			if (!unlockingAchievement) {
				achievementTextureID=-1;

				achievementID = achievement;
				achievementTimer = 0;
				unlockingAchievement = true;
				skipToEnd = false;
				if (soundOn())
					playSound(SOUND_POP1);
				
				for (int i=0;i<5;i++) {
					sneezie[i].init(i*0.2f);
				}
			}
		}
	}
	
	/**
	 * Clearing the flag drops the text texture reference, so the next pop-up builds a new
	 * Texture2D rather than replacing the old string.
	 */
	void setUnlockingAchievement(boolean newVal) {
		if (unlockingAchievement && !newVal)
			achievementText=null;
		unlockingAchievement = newVal;
	}
	
	/**
	 * Advances the help transition, the achievement pop-up and any music switch by interval
	 * seconds. Each part runs only while its own flag is set.
	 */
	public void update(float interval) {
		
		timer += interval;

		if (showHelp) {
			if (needsLoadForTutorial()) {
				if (showLoading) {
					showLoading = false;
				}
				else
					showLoading = true;
			}
			else {
				helpTransitionTime += interval;
			}
		}		
		if (unlockingAchievement) {
			
			boolean sneeziesDone = true;
			for (int i=0;i<5;i++) {
				if (!sneezie[i].done) {
					sneeziesDone = false;
					break;
				}
			}
			// The timer runs freely while below 2.7, or once the sneezies finish or skipToEnd is
			// set. Otherwise it is held at 2.7, keeping the banner fully visible until the
			// animation ends. For example, a 0.1 step from 2.65 with sneezies still moving lands
			// on 2.75 and is clamped back to 2.7.
			if ((achievementTimer < 2.7f) || skipToEnd || sneeziesDone) {
				achievementTimer += interval;
				
				if (!skipToEnd && !sneeziesDone && achievementTimer > 2.7f)
					achievementTimer = 2.7f;
			}
			else if (achievementTimer > 2.7f)
				achievementTimer = 2.7f;
			
			// Keeps animating until the sneezies are done or skipped and the timer has reached 3,
			// the end of the fade from 2.7 to 3.0. After that the pop-up closes.
			if ((!sneeziesDone && !skipToEnd) || achievementTimer < 3) {
				boolean sneezeSound = false;
				boolean popSound = false;
				boolean chuteSound = false;
				
				// Each flag is cleared after it is read, so every event sounds once. At most one
				// chute, one pop and one sneeze play per frame, however many sneezies raise them
				// together.
				for (int i=0;i<5;i++) {
					if (!sneezie[i].done) {
						sneezie[i].update(interval);
						if (sneezie[i].chute) {
							if (!chuteSound) {
								playSound(SOUND_CHUTE);
								chuteSound = true;
							}
							sneezie[i].chute = false;
						}
						if (sneezie[i].pop) {
							if (!popSound) {
								playSound(SOUND_POP1 + (int)(Math.random() * 5));
								popSound = true;
							}
							sneezie[i].pop=false;
						}
						if (sneezie[i].sneeze) {
							if (!sneezeSound) {
								playSound(SOUND_SNEEZE + (int)(Math.random() * 2));
								sneezeSound = true;
							}
							sneezie[i].sneeze = false;
						}
					}
				}
			}
			else
				setUnlockingAchievement(false);
		}
		
		// Without a loaded track, the switch only changes currentMusic, which startMusic loads
		// later. A loaded but stopped track is replaced at once.
		if (musicTransition) {
			if (!musicLoaded) {
				musicTransition = false;
				if (nextMusic !=  kMusicCount) {
					currentMusic = nextMusic;
					nextMusic = kMusicCount;
				}
			}
			else {
				if (!musicStarted) { // Music not started? Just switcheroo ...
					musicTransition=false;
					if (nextMusic !=  kMusicCount) {
						currentMusic = nextMusic;
						nextMusic = kMusicCount;
					}
					loadMusic();
				}
				else {
					// Playing music cross-fades. Volume falls from musicVolume over 0.4 seconds,
					// the new track starts at volume 0, and then it rises over the next 0.4. The
					// factor 2.5 maps 0.4 seconds onto 0 to 1: at 0.1 seconds the fade-out gives
					// 2.5 * 0.3 = 0.75 of musicVolume, and at 0.6 the fade-in gives 2.5 * 0.2 =
					// 0.5.
					if (musicFadeTime < 0.4f) {
						musicFadeTime += interval;
						if (musicFadeTime >= 0.4f) {
							currentMusic = nextMusic;
							nextMusic = kMusicCount;
							loadMusic();
							if (audioPlayer != null) {
								audioPlayer.setVolume(0,0);
								
								// Clamped so the fade-in starts from exactly 0.4 even when this
								// frame's step overshot.
								musicFadeTime = 0.4f;
								
								audioPlayer.start();
								musicStarted = true;
							}
						}
						else {
							float fadeFactor = 2.5f*(0.4f - musicFadeTime );
							if (audioPlayer != null) {
								audioPlayer.setVolume(musicVolume*fadeFactor, musicVolume*fadeFactor);
							}
						}
					}
					else if (musicFadeTime < 0.8f) {
						musicFadeTime += interval;
						if (musicFadeTime >= 0.8f) {
							// At 0.8 the new track is set to the full musicVolume and the
							// transition ends.
							musicTransition = false;
							if (audioPlayer != null) {
								audioPlayer.setVolume(musicVolume, musicVolume);
							}
						}
						else {
							float fadeFactor = 2.5f*(musicFadeTime- 0.4f);
							if (audioPlayer != null) {
								audioPlayer.setVolume(musicVolume*fadeFactor, musicVolume*fadeFactor);
							}
						}
					}
				}
			}			
		}
	}
	
	/**
	 * Draws only overlays: the loading strip, the help panel and the achievement pop-up, each
	 * gated by its own flag. The GL colour is left at opaque white after the help panel and after
	 * the pop-up.
	 */
	public void render(GL10 gl) {
				
		if (showLoading) {
			menuTexture.Bind(gl);
			menuTexture.drawPartAtPoint(gl, CGPoint.make(screenMaxX*0.5f,25), 330, 970, 220, 53, 0.46875f);
		}
		if (showHelp && !needsLoadForTutorial()) {

			
			this.menuTexture2.Bind(gl);
			
			float helpScale = 0.46875f;
			
			// For the first 0.25 seconds the panel grows out of the corner, with scale 4 * t *
			// 0.46875 and colour 3.6 * t, while its centre moves toward the final point. At t =
			// 0.25 the scale reaches 0.46875 and the colour 0.9, and the centre x is 5 + 181.71875
			// = 186.71875, against a final 20 + 161.71875 = 181.71875.
			if (helpTransitionTime < 0.25f) {
				
				float expFactor = 4.0f;
				
				gl.glColor4f(3.6f*helpTransitionTime, 3.6f*helpTransitionTime, 3.6f*helpTransitionTime, 3.6f*helpTransitionTime);
				
				menuTexture2.drawPartAtPoint(gl, CGPoint.make(5+expFactor*helpTransitionTime*(20+(690*helpScale*0.5f)) , 5+expFactor*helpTransitionTime*(20+(512*helpScale*0.5f))), 0, 512, 690, 512, expFactor*helpTransitionTime*helpScale);
			}
			else {
				this.menuTexture2.drawPartAtPoint(gl, CGPoint.make(20+(690*helpScale*0.5f),20+(512*helpScale*0.5f)), 0, 512, 690, 512, helpScale);
				gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
			}
			gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
		}
		
		if (unlockingAchievement) {
			
			// Builds the text texture only when the shown ID has changed, using the description
			// (type 2) and the title (type 1). An existing texture is reused through
			// replaceString.
			if (achievementTextureID != achievementID) {
				
				if (achievementText == null) {
					achievementText = new Texture2D(gl, getAchievementInfoForID(achievementID,2), getAchievementInfoForID(achievementID,1), false, 260, 512, 128);
				}
				else
					achievementText.replaceString(gl, getAchievementInfoForID(achievementID,2), getAchievementInfoForID(achievementID,1), false, 260);
				
				achievementTextureID=achievementID;
			}
			
			float color = 1.0f;
			
			// Fades in over 0.5 seconds, so a timer of 0.25 gives 0.5, and fades out from 2.7 to
			// 3.0, so 2.85 gives 0.5. All four colour components are scaled together.
			if (achievementTimer < 0.5f) {
			   
			    color = (achievementTimer*2.0f);
			    gl.glColor4f(color, color, color, color);
			}
			else if (achievementTimer > 2.7f) {
			    
				color = ((achievementTimer - 2.7f) / 0.3f);
				color = 1.0f - color;
				gl.glColor4f(color, color, color, color);
			}
			else
				gl.glColor4f(color, color, color, color);

			
			// At or below 0 the banner is skipped, but the sneezies below still draw.
			if (color > 0) {
				achievementTexture.Bind(gl);
				
				achievementTexture.drawPartAtPoint(gl, CGPoint.make(screenMaxX*0.5f,200), 0, 834, 459, 190, 0.46875f);
				// Icons sit in a grid five wide with 100-pixel cells, so ID 7 reads the cell at x
				// 200, y 100.
				achievementTexture.drawPartAtPoint(gl, CGPoint.make(screenMaxX*0.5f-65.625f,196.71875f), (achievementID % 5) * 100, (achievementID / 5) * 100, 100, 100, 0.49218747f);

				achievementText.Bind(gl);
				
				achievementText.drawAtPoint(gl, CGPoint.make(screenMaxX*0.5f+86.71875f,204.6875f), 0.46875f);
			}
			
			// Dust is batched into drawBuffer and flushed while sneezeTexture is bound, using
			// SRC_ALPHA blending. The blend is then set back to ONE, ONE_MINUS_SRC_ALPHA before
			// the figures are batched and flushed under mainTexture.
			sneezeTexture.Bind(gl);
			gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
			for (int i=0;i<5;i++) {
				sneezie[i].renderDust(drawBuffer);
			}
			drawBuffer.flushDrawBuffer(gl);
			gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);

			mainTexture.Bind(gl);
			for (int i=0;i<5;i++) {
				sneezie[i].render(drawBuffer);
			}
			drawBuffer.flushDrawBuffer(gl);
			gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
		}
	}
	
	/**
	 * infoType 1 gives the title and 2 the description. Any other infoType, or an ID with no case,
	 * returns null. The lookup reads no state.
	 */
	public String getAchievementInfoForID(int ID, int infoType) {
		
		String val = null;
		
		switch (ID) {
		// Classic texts belong to gameMode 0, the mode with the classic continue fields and 45
		// levels.
		case ACH.ACH_CLASSIC_1:{
			switch (infoType) {
			case 0: {
				val = CA_CLASSIC_1;
				break;
			}
			case 1: {
				val = "On your way!";
				break;
			}
			case 2: {
				val = "Congratulations, you've rescued a Sneezie and passed the first level (Classic)";
				break;
			}			
			}
			break;
		}
		case ACH.ACH_CLASSIC_10:{
			switch (infoType) {
			case 0: {
				val = CA_CLASSIC_10;
				break;
			}
			case 1: {
				val = "10 Down, 35 to go!";
				break;
			}
			case 2: {
				val = "Awesome, you've finished 10 levels of Classic mode.";
				break;
			}			
			}
			break;
		}
		case ACH.ACH_CLASSIC_20:{
			switch (infoType) {
			case 0: {
				val = CA_CLASSIC_20;
				break;
			}
			case 1: {
				val = "Almost half way?";
				break;
			}
			case 2: {
				val = "You've passed the first 20 levels of Classic mode, it'll get harder from here.";
				break;
			}			
			}
			break;
		}
		case ACH.ACH_CLASSIC_27:{
			switch (infoType) {
			case 0: {
				val = CA_CLASSIC_27;
				break;
			}
			case 1: {
				val = "Impossible? Bah!";
				break;
			}
			case 2: {
				val = "You've passed the infamous level 27, you're a Sneezing superhero (Classic).";
				break;
			}			
			}
			break;
		}
		case ACH.ACH_CLASSIC_30:{
			switch (infoType) {
			case 0: {
				val = CA_CLASSIC_30;
				break;
			}
			case 1: {
				val = "Still going!";
				break;
			}
			case 2: {
				val = "Level 30 done! Wow, you rock at this game (Classic).";
				break;
			}			
			}
			break;
		}
		case ACH.ACH_CLASSIC_35:{
			switch (infoType) {
			case 0: {
				val = CA_CLASSIC_35;
				break;
			}
			case 1: {
				val = "Persistence is key!";
				break;
			}
			case 2: {
				val = "You're up to level 35? I wish our testers were as good as you (Classic).";
				break;
			}			
			}
			break;
		}
		case ACH.ACH_CLASSIC_40:{
			switch (infoType) {
			case 0: {
				val = CA_CLASSIC_40;
				break;
			}
			case 1: {
				val = "Almost there!";
				break;
			}
			case 2: {
				val = "Level 40? Your Sneezie liberation efforts are the stuff of legend (Classic).";
				break;
			}			
			}
			break;
		}
		case ACH.ACH_CLASSIC_DONE:{
			switch (infoType) {
			case 0: {
				val = CA_CLASSIC_DONE;
				break;
			}
			case 1: {
				val = "Sneezing Hero";
				break;
			}
			case 2: {
				val = "You made it to the end?! Sneezies will sing songs of your skills (Classic).";
				break;
			}			
			}
			break;
		}
		case ACH.ACH_CLASSIC_NOEASY:{
			switch (infoType) {
			case 0: {
				val = CA_CLASSIC_NOEASY;
				break;
			}
			case 1: {
				val = "Legendary Purist";
				break;
			}
			case 2: {
				val = "You finished Classic mode without using the easy option, kudos.";
				break;
			}			
			}
			break;
		}
		case ACH.ACH_CLASSIC_MISS:{
			switch (infoType) {
			case 0: {
				val = CA_CLASSIC_MISS;
				break;
			}
			case 1: {
				val = "Oops";
				break;
			}
			case 2: {
				val = "Try to get at least one next time (Classic).";
				break;
			}			
			}
			break;
		}
		// The bronze, silver and gold variants share a title that carries the tier in parentheses;
		// only the description states the target range.
		case ACH.ACH_CLASSIC_EXACT_25:{
			switch (infoType) {
			case 0: {
				val = CA_CLASSIC_EXACT_25;
				break;
			}
			case 1: {
				val = "Right on the nose! (Bronze)";
				break;
			}
			case 2: {
				val = "You hit the target exactly, well done (Classic, Target <25).";
				break;
			}			
			}
			break;
		}
		case ACH.ACH_CLASSIC_EXACT_70:{
			switch (infoType) {
			case 0: {
				val = CA_CLASSIC_EXACT_70;
				break;
			}
			case 1: {
				val = "Right on the nose! (Silver)";
				break;
			}
			case 2: {
				val = "Perfect, nicely done (Classic, Target <70).";
				break;
			}			
			}
			break;
		}
		case ACH.ACH_CLASSIC_EXACT_GOLD:{
			switch (infoType) {
			case 0: {
				val = CA_CLASSIC_EXACT_GOLD;
				break;
			}
			case 1: {
				val = "Right on the nose! (Gold)";
				break;
			}
			case 2: {
				val = "I bet you're glad you got that last one (Classic, Target 70+).";
				break;
			}			
			}
			break;
		}
		case ACH.ACH_CLASSIC_ALL_30:{
			switch (infoType) {
			case 0: {
				val = CA_CLASSIC_ALL_30;
				break;
			}
			case 1: {
				val = "Clean Sweep! (Bronze)";
				break;
			}
			case 2: {
				val = "You rescued them all? Nice one (Classic, <30 Sneezies).";
				break;
			}			
			}
			break;
		}
		case ACH.ACH_CLASSIC_ALL_70:{
			switch (infoType) {
			case 0: {
				val = CA_CLASSIC_ALL_70;
				break;
			}
			case 1: {
				val = "Clean Sweep! (Silver)";
				break;
			}
			case 2: {
				val = "Every last one. Great work (Classic, <70 Sneezies).";
				break;
			}			
			}
			break;
		}
		case ACH.ACH_CLASSIC_ALL_GOLD:{
			switch (infoType) {
			case 0: {
				val = CA_CLASSIC_ALL_GOLD;
				break;
			}
			case 1: {
				val = "Clean Sweep! (Gold)";
				break;
			}
			case 2: {
				val = "No Sneezie left behind (Classic, 70+ Sneezies).";
				break;
			}			
			}
			break;
		}
		case ACH.ACH_CLASSIC_BYONE_50PLUS:{
			switch (infoType) {
			case 0: {
				val = CA_CLASSIC_BYONE_50PLUS;
				break;
			}
			case 1: {
				val = "Off By One";
				break;
			}
			case 2: {
				val = "Oh, you missed by one. You'll get there (Classic, Target >50).";
				break;
			}			
			}
			break;
		}
		// Challenge texts belong to gameMode 1, whose last level is 15, which fits the "only 10
		// more to go" after level 5.
		case ACH.ACH_CHALLENGE_1:{
			switch (infoType) {
			case 0: {
				val = CA_CHALLENGE_1;
				break;
			}
			case 1: {
				val = "My first level";
				break;
			}
			case 2: {
				val = "You've got past level 1 of Challenge mode, sweet!";
				break;
			}			
			}
			break;
		}
		case ACH.ACH_CHALLENGE_5:{
			switch (infoType) {
			case 0: {
				val = CA_CHALLENGE_5;
				break;
			}
			case 1: {
				val = "Getting the hang of it!";
				break;
			}
			case 2: {
				val = "Challenge Mode level 5 conquered, only 10 more to go.";
				break;
			}			
			}
			break;
		}
		case ACH.ACH_CHALLENGE_10:{
			switch (infoType) {
			case 0: {
				val = CA_CHALLENGE_10;
				break;
			}
			case 1: {
				val = "The final 5!";
				break;
			}
			case 2: {
				val = "You've got past the first 10 levels of Challenge mode.";
				break;
			}			
			}
			break;
		}
		case ACH.ACH_CHALLENGE_DONE:{
			switch (infoType) {
			case 0: {
				val = CA_CHALLENGE_DONE;
				break;
			}
			case 1: {
				val = "Challenge Shmallenge";
				break;
			}
			case 2: {
				val = "Challenge mode is beaten, you're unstoppable.";
				break;
			}			
			}
			break;
		}
		case ACH.ACH_CHALLENGE_EXACT:{
			switch (infoType) {
			case 0: {
				val = CA_CHALLENGE_EXACT;
				break;
			}
			case 1: {
				val = "Dead on!";
				break;
			}
			case 2: {
				val = "Wow, exactly what you needed, what are the odds?! (Challenge)";
				break;
			}			
			}
			break;
		}
		case ACH.ACH_CHALLENGE_OVER_200:{
			switch (infoType) {
			case 0: {
				val = CA_CHALLENGE_OVER_200;
				break;
			}
			case 1: {
				val = "Overachiever (Bronze)";
				break;
			}
			case 2: {
				val = "Cleared a level with 200 points to spare (Challenge)";
				break;
			}			
			}
			break;
		}
		case ACH.ACH_CHALLENGE_OVER_400:{
			switch (infoType) {
			case 0: {
				val = CA_CHALLENGE_OVER_400;
				break;
			}
			case 1: {
				val = "Overachiever (Silver)";
				break;
			}
			case 2: {
				val = "Cleared a level with 400 points to spare (Challenge)";
				break;
			}			
			}
			break;
		}
		case ACH.ACH_CHALLENGE_OVER_600:{
			switch (infoType) {
			case 0: {
				val = CA_CHALLENGE_OVER_600;
				break;
			}
			case 1: {
				val = "Overachiever (Gold)";
				break;
			}
			case 2: {
				val = "Cleared a level with 600 points to spare (Challenge)";
				break;
			}			
			}
			break;
		}
		case ACH.ACH_CHALLENGE_SCORE_200:{
			switch (infoType) {
			case 0: {
				val = CA_CHALLENGE_SCORE_200;
				break;
			}
			case 1: {
				val = "Nice Score!";
				break;
			}
			case 2: {
				val = "Score over 200 points in a level (Challenge)";
				break;
			}			
			}
			break;
		}
		case ACH.ACH_CHALLENGE_SCORE_500:{
			switch (infoType) {
			case 0: {
				val = CA_CHALLENGE_SCORE_500;
				break;
			}
			case 1: {
				val = "Great Score!";
				break;
			}
			case 2: {
				val = "Score over 500 points in a level (Challenge)";
				break;
			}			
			}
			break;
		}
		case ACH.ACH_CHALLENGE_SCORE_1000:{
			switch (infoType) {
			case 0: {
				val = CA_CHALLENGE_SCORE_1000;
				break;
			}
			case 1: {
				val = "Epic Score!";
				break;
			}
			case 2: {
				val = "Score over 1000 points in a level (Challenge)";
				break;
			}			
			}
			break;
		}
		case ACH.ACH_CHALLENGE_SCORE_1500:{
			switch (infoType) {
			case 0: {
				val = CA_CHALLENGE_SCORE_1500;
				break;
			}
			case 1: {
				val = "Unbelievable Score!";
				break;
			}
			case 2: {
				val = "Score over 1500 points in a level (Challenge)";
				break;
			}			
			}
			break;
		}
		// Score EX texts belong to gameMode 3, the mode whose progress logSuccess stores in
		// levelReachedScoreEX.
		case ACH.ACH_SCOREEX_5:{
			switch (infoType) {
			case 0: {
				val = CA_SCOREEX_5;
				break;
			}
			case 1: {
				val = "Half way there!";
				break;
			}
			case 2: {
				val = "Passed the first 5 levels of Score EX mode!";
				break;
			}			
			}
			break;
		}
		case ACH.ACH_SCOREEX_DONE:{
			switch (infoType) {
			case 0: {
				val = CA_SCOREEX_DONE;
				break;
			}
			case 1: {
				val = "Score EX complete!";
				break;
			}
			case 2: {
				val = "You finished Score EX mode, did you get a high score?";
				break;
			}			
			}
			break;
		}
		case ACH.ACH_SCOREEX_200K:{
			switch (infoType) {
			case 0: {
				val = CA_SCOREEX_200K;
				break;
			}
			case 1: {
				val = "200K Points!!";
				break;
			}
			case 2: {
				val = "You got 200,000 points in a Score EX mode game.";
				break;
			}			
			}
			break;
		}
		case ACH.ACH_SCOREEX_350K:{
			switch (infoType) {
			case 0: {
				val = CA_SCOREEX_350K;
				break;
			}
			case 1: {
				val = "350K Points!!";
				break;
			}
			case 2: {
				val = "You got 350,000 points in a Score EX mode game. Wow!";
				break;
			}			
			}
			break;
		}
		case ACH.ACH_SCOREEX_500K:{
			switch (infoType) {
			case 0: {
				val = CA_SCOREEX_500K;
				break;
			}
			case 1: {
				val = "500K Points!!";
				break;
			}
			case 2: {
				val = "You got 500,000 points in a Score EX mode game. How?!";
				break;
			}			
			}
			break;
		}
		case ACH.ACH_SCOREEX_ALL_35:{
			switch (infoType) {
			case 0: {
				val = CA_SCOREEX_ALL_35;
				break;
			}
			case 1: {
				val = "All Gone (Bronze)";
				break;
			}
			case 2: {
				val = "Every Sneezie Rescued (Score EX, <35 Sneezies)";
				break;
			}			
			}
			break;
		}
		case ACH.ACH_SCOREEX_ALL_75:{
			switch (infoType) {
			case 0: {
				val = CA_SCOREEX_ALL_75;
				break;
			}
			case 1: {
				val = "All Gone (Silver)";
				break;
			}
			case 2: {
				val = "Every Sneezie Rescued (Score EX, <75 Sneezies)";
				break;
			}			
			}
			break;
		}
		case ACH.ACH_SCOREEX_ALL_GOLD:{
			switch (infoType) {
			case 0: {
				val = CA_SCOREEX_ALL_GOLD;
				break;
			}
			case 1: {
				val = "All Gone (Gold)";
				break;
			}
			case 2: {
				val = "Every Sneezie Rescued (Score EX, 75+ Sneezies)";
				break;
			}			
			}
			break;
		}
		case ACH.ACH_SCOREEX_MISS:{
			switch (infoType) {
			case 0: {
				val = CA_SCOREEX_MISS;
				break;
			}
			case 1: {
				val = "What Happened?";
				break;
			}
			case 2: {
				val = "You missed them all! (Score EX)";
				break;
			}			
			}
			break;
		}}
		
		// val stays null when no case matched.
		return val;
	}

}
