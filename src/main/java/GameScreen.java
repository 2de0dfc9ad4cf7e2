import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * Implements Runnable for the frame loop and OrderListener so the purchase canvas can report back
 * through onMenuResult.
 */
public final class GameScreen extends FullCanvas implements Runnable, OrderListener {
   /**
    * True while background music should play; playMusic starts the player only when it is set, and
    * toggleMusic stops playback when it is cleared.
    */
   public boolean musicOn = false;
   /**
    * Looping MIDI player built by initMusic; if creation fails it may stay null, which does not
    * stop the game because every use sits in a catch-all try block.
    */
   public Player bgmPlayer;
   /**
    * Logical screen size in pixels; nearly all layout, clamping and off-screen tests are written
    * against these two values rather than the canvas size.
    */
   private static short screenWidth = 240;
   private static short screenHeight = 320;
   /**
    * Stage a run starts from; resetStage treats reaching this stage as a new game and zeroes
    * score, lives and shot level, while later stages of the same run keep them.
    */
   public static byte selectedStage = 1;
   /**
    * Record ids of the rankings store in the order loadRankings enumerated them; saveRecord maps a
    * position in this list back to an id when overwriting.
    */
   private Vector recordIds = new Vector();
   /**
    * Top five scores, kept in descending order by the sort in loadRankings and by the shifting
    * insert in insertScore; unused places hold zero.
    */
   private int[] highScores = new int[5];
   private int score = 0;
   private MainMidlet midlet;
   private Thread gameThread;
   private Random random = new Random();
   private BossSprite boss;
   private boolean inGame = false;
   public boolean running = true;
   /**
    * Counts painted frames and wraps just below Integer.MAX_VALUE; modulo expressions on it choose
    * animation frames, e.g. frameCounter % 4 < 2 alternates the hit sparks every two paints.
    */
   private int frameCounter = 0;
   /**
    * Countdown started at 100 when the last boss finishes dying; updateStageClear flies the ship
    * off and leaves the stage when it runs out.
    */
   private int endTimer = 0;
   /**
    * Screen selector read by updateState, drawState, keyPressed and keyReleased: 1 splash, 0 enter
    * title, 2 title animation, 3 main menu, 4 player select, 5 map and loading, 6 about, 7
    * gameplay, 8 help, 9 ending, 10 in-game options, 11 ranking, 14 pause, 74 to 76 exit handling.
    */
   private byte state = 0;
   /**
    * Phase within the current screen, reset to 0 by setState; the menu counts it up to 3 over its
    * first paints and the map screen uses it as its loading phase.
    */
   private byte subState = 0;
   /**
    * Ring of 33 direction vectors of length about 10, paired index by index with shotDy; the burst
    * in updateEnemyBullets uses every even index, 17 in all, doubled to about 2 pixels per frame,
    * and other classes read it through getShotDx.
    */
   private final byte[] shotDx = new byte[]{10, 10, 9, 8, 7, 6, 3, 2, 0, -2, -3, -6, -7, -8, -9, -10, -10, -10, -9, -8, -7, -6, -3, -2, 0, 2, 3, 6, 7, 8, 9, 10, 10};
   /**
    * Vertical components matching shotDx; negative values point up the screen.
    */
   private final byte[] shotDy = new byte[]{0, -2, -3, -6, -7, -8, -9, -10, -10, -10, -9, -8, -7, -6, -3, -2, 0, 2, 3, 6, 7, 8, 9, 10, 10, 10, 9, 8, 7, 6, 3, 2, 0};
   /**
    * Half-width and half-height of the ship's hurt box; every collision test against the ship adds
    * these to the other object's half-extents.
    */
   private byte[] hitBox = new byte[]{4, 5};
   /**
    * Title animation counters: animTick lets animFrame advance only on every fourth update, so the
    * eight opening frames take 32 updates.
    */
   private byte animTick = 0;
   private byte animFrame = 0;
   /**
    * X of the final title image; updateState adds 64 per step until it reaches 176, so from -74 it
    * passes -10, 54 and 118 and stops at 182.
    */
   private int titleX = -74;
   private static Image[] titleImages = new Image[9];
   private static Image[] menuImages = new Image[2];
   private static Image[] selectPlayerImages = new Image[4];
   /**
    * Y of the two bobbing arrows on the select screen, the left one and its mirror; updateSlide
    * moves the one on the pressed side down 5 pixels and back up.
    */
   private int selectY1 = 244;
   private int selectY2 = 244;
   /**
    * X of the two character panels: one rests on screen at 63 while the other waits off screen at
    * 243 or -117, and updateSelect moves both 10 per frame, so these values must stay 63 plus a
    * multiple of 10 for its equality tests to end a slide.
    */
   private int selectX1 = 63;
   private int selectX2 = 243;
   /**
    * Ticks of the current arrow bob, 0 to 10.
    */
   private byte slideTick = 0;
   /**
    * Highlighted character, 1 or 2; it decides the weapon pair, the ship images and which ship
    * frames the stage loader keeps.
    */
   private byte selectedPlayer = 1;
   private byte playerAnimTick = 0;
   /**
    * Demo shot pattern on the select screen: modes 1 and 2 belong to character 1, 3 and 4 to
    * character 2; shotPhase counts repeats of a mode and shotSpread fans out mode 2's side shots.
    */
   private byte shotMode = 1;
   private byte shotX = 110;
   private byte shotY = 40;
   private byte shotPhase = 0;
   private byte shotSpread = 0;
   /**
    * Set while the panels slide left (slidingOut) or right (slidingIn); new presses do not start
    * another slide until the current one ends.
    */
   private boolean slidingOut = false;
   private boolean slidingIn = false;
   /**
    * Select-screen direction flags, set by keyPressed and cleared by updateSlide after a 10-tick
    * arrow bob; while either is set the shot demo is hidden.
    */
   private boolean leftPressed = false;
   private boolean rightPressed = false;
   /**
    * Map picture shown during loading; freed on the first gameplay update to reclaim memory.
    */
   private Image mapImage = null;
   private static Image[] weaponIcons = new Image[3];
   private static Image[] chargeImages = new Image[5];
   /**
    * Number of background images per stage, all one, so drawScrollBg only ever draws image 0.
    */
   private static byte[] stageCounts = new byte[]{1, 1, 1, 1};
   /**
    * Backgrounds for the current stage, created by chunk 7 of loadEnemyImages and dropped on
    * release.
    */
   private static Image[] stageBackground;
   private static Image[] playerImages = new Image[4];
   private static Image[] shot1Images = new Image[1];
   private static Image[] shot2Images = new Image[5];
   private static Image[] subShotImages = new Image[1];
   private static Image subShotImage;
   private static Image[] shotDanImages = new Image[4];
   private static Image[] hitImages = new Image[2];
   private static Image[] fireImages = new Image[3];
   private static Image[] shadowImages = new Image[1];
   private static Image[] sa3Images = new Image[1];
   private static Image numberFont;
   private static Image switchOnImage;
   private static Image switchImage;
   private static Image menuStrImage;
   private static Image helpImage;
   /**
    * Warning banner state shared with other classes; the counter and flag are reset when a stage
    * starts and when it is cleared.
    */
   public static Image dangerImage = null;
   public static Image uiImage;
   public static byte dangerCounter = 0;
   public static boolean dangerShown = false;
   private static Image overImage = null;
   private static Image endImage = null;
   private Image chooseImage = null;
   private Image chooseBgImage = null;
   /**
    * Frames since the current bomb was fired; bombs 0 and 1 end at 70 and 89 frames, and
    * drawGameplay tints the screen on its even frames below 10.
    */
   private int bombTimer = 0;
   /**
    * One flag per weapon marking an active bomb, indexed by weaponType; flag 2 is also rebuilt
    * each paint by checkBulletHits and stays set while any bomb missile is alive, so fireBomb
    * cannot fire again until all of them are gone.
    */
   private boolean[] bombUsed = new boolean[]{false, false, false};
   /**
    * Ship centre in whole pixels, unlike player and enemy bullets, which are kept in tenths.
    */
   private int playerX;
   private int playerY;
   /**
    * Pixels moved per frame for each held direction.
    */
   private int moveSpeed = 3;
   /**
    * Bonus damage added to the next bullet hit and then zeroed; set to powerLevel * 20 when a full
    * charge is released.
    */
   private int chargePower;
   /**
    * Yellow gauge width in pixels: charging needs 40, a released full charge costs 25, and below
    * 110 it refills one point every 16 frames while not charging.
    */
   private int gaugeEnergy = 160;
   /**
    * Grows by 4 per frame while the fire key is held and stops once it reaches 110, so it reads
    * 112 after 28 frames; 100 switches the charge graphics and 110 is the release threshold.
    */
   private int chargeLevel;
   private int gaugeTimer;
   /**
    * False from the fatal hit until resetPlayer; while false, firing, bombs, pickups and damage
    * are skipped and drawPlayer plays the death sequence.
    */
   private boolean alive = true;
   /**
    * True while key 5 is held in gameplay; it holds back automatic fire in updateGauge.
    */
   private boolean charging = false;
   /**
    * Frames into the death sequence; at 40 the ship respawns if a life is left.
    */
   private int respawnTimer = 0;
   /**
    * While positive, movePlayer ignores input and lifts the ship 4 pixels per frame, carrying a
    * respawn up from below the screen.
    */
   private int invincibleTimer = 0;
   /**
    * Mercy frames after a hit or bomb: no damage is taken while it is positive, and drawPlayer
    * shows the ship only on frames where it is a multiple of 3.
    */
   private int hitCooldown = 0;
   /**
    * Lives including the current ship; the HUD shows lives - 1, and drawGameOver takes over when
    * it reaches 0.
    */
   private int lives = 3;
   private int bombs = 3;
   /**
    * Green bar width in pixels, 160 when full; contact costs 45 and an enemy bullet 30, and it
    * regains 2 points every 41 frames while between 1 and 109.
    */
   private int health = 160;
   /**
    * True during the stage entry fly-in, when direction input is ignored and player bullets are
    * not drawn.
    */
   private boolean entering = false;
   /**
    * Shown state of the sound option in the menus; flipped together with toggleMusic.
    */
   private boolean soundOn = false;
   /**
    * Frames since the fly-in started; the ship rises 2 pixels for the first 39 frames and control
    * returns at 60.
    */
   private byte enterTick = 0;
   /**
    * Charge shot state: 0 idle, 1 key held, 2 a full charge was released and firePlayer should
    * spend it on the next volley.
    */
   private byte chargeState = 0;
   /**
    * Counts frames between health regeneration steps.
    */
   private byte healTick = 0;
   /**
    * Charge animation frame, cycling 0 to 3 below a charge of 100 and 0 to 5 at or above it.
    */
   private byte chargeFrame = 0;
   /**
    * Current weapon, 0 to 2, indexing weaponIcons and bombUsed; character 1 swaps between 0 and 2,
    * character 2 between 1 and 2.
    */
   private int weaponType = 2;
   /**
    * Shot level 1 to 5; firePlayer raises it to 6 for one charged volley and restores it from
    * savedPower.
    */
   private int powerLevel = 1;
   private int savedPower;
   /**
    * Player bullet pool of 40 parallel slots; positions and velocities are in tenths of a pixel so
    * slow sideways drift survives integer maths, e.g. vx 15 moves 1.5 pixels per frame.
    */
   private boolean[] bulletActive = new boolean[40];
   private int[] bulletType = new int[40];
   private int[] bulletX = new int[40];
   private int[] bulletY = new int[40];
   private int[] bulletVx = new int[40];
   private int[] bulletVy = new int[40];
   /**
    * Frames until the next automatic volley; decremented every gameplay frame, a volley fires once
    * it is below zero.
    */
   private int shootTimer;
   /**
    * Frames between volleys; with the default 8 a volley fires every 9 frames, and each speed item
    * lowers it to no less than 3.
    */
   private int shootDelay = 8;
   /**
    * Countdown between side-gun shots at shot level 4 and above; they fire each time it reaches 0,
    * every 7 frames.
    */
   private int subShotTimer;
   /**
    * Gameplay frame count advanced by speedScale; it scrolls the background, paces the spawn
    * script and animates the ship.
    */
   private int tick;
   /**
    * Multiplier applied to tick and to several enemy fall speeds.
    */
   public int speedScale = 1;
   /**
    * Direction keys currently held; keyReleased clears them, and resetKeyFlags clears them
    * whenever gameplay is left so a key released elsewhere does not keep the ship moving.
    */
   private boolean moveUp = false;
   private boolean moveDown = false;
   private boolean moveLeft = false;
   private boolean moveRight = false;
   private static Image bombEffectImage = null;
   /**
    * Enemy images indexed by enemy type and then by animation frame; some types share another
    * type's image object.
    */
   private static Image[][] enemyImages = new Image[60][6];
   /**
    * Enemy pool of 20 parallel slots in whole pixels; enemyState holds each type's own phase,
    * enemyDrop the item kind to leave (below 4) or 99 for none, and enemyFlash the explosion
    * frame, 99 when none is pending.
    */
   private boolean[] enemyActive = new boolean[20];
   private int[] enemyType = new int[20];
   private int[] enemyX = new int[20];
   private int[] enemyY = new int[20];
   private int[] enemyState = new int[20];
   private int[] enemyVx = new int[20];
   private int[] enemyVy = new int[20];
   private int[] enemyW = new int[20];
   private int[] enemyH = new int[20];
   private int[] enemyHp = new int[20];
   private int[] enemyMaxHp = new int[20];
   private int[] enemyDrop = new int[20];
   private int[] enemyFlash = new int[20];
   /**
    * Per-enemy frame counter used by type 13 to time its shot.
    */
   private int[] enemyTimer = new int[20];
   /**
    * Per-frame flags set when an enemy is hit or fires and cleared after it is drawn.
    */
   private boolean[] enemyHit = new boolean[20];
   private boolean[] enemyFire = new boolean[20];
   /**
    * Enemy bullet images by bullet type; loading chunk 12 fills frame 0 of each.
    */
   private Image[][] enemyShotImages = new Image[4][4];
   /**
    * Enemy bullet pool of 80 slots in tenths of a pixel; enemyBulletLife counts down each frame
    * and times the type 3 burst and the type 4 attachment to the boss.
    */
   private boolean[] enemyBulletActive = new boolean[80];
   private int[] enemyBulletType = new int[80];
   private int[] enemyBulletX = new int[80];
   private int[] enemyBulletY = new int[80];
   private int[] enemyBulletVx = new int[80];
   private int[] enemyBulletVy = new int[80];
   private int[] enemyBulletLife = new int[80];
   /**
    * Scratch vector returned by computeVelocity; other classes also read and replace it through
    * getTmpPoint and setTmpPoint.
    */
   private int[] tmpPoint = new int[2];
   /**
    * Two animation frames for each of the four item kinds.
    */
   private static Image[][] itemImages = new Image[4][2];
   /**
    * Item pool of 10 slots; itemLife is the number of frames an item keeps bouncing inside the
    * screen.
    */
   private boolean[] itemActive = new boolean[10];
   private int[] itemType = new int[10];
   private int[] itemX = new int[10];
   private int[] itemY = new int[10];
   private int[] itemVx = new int[10];
   private int[] itemVy = new int[10];
   private int[] itemLife = new int[10];
   /**
    * Loading chunk index on the map screen, advanced once per paint.
    */
   private int introCounter = 0;
   /**
    * Frames spent on the main menu since the last key press.
    */
   private int menuIdleTimer = 0;
   private static Image[] logoImages = null;
   private Image endLogoImage = null;
   private Image endLogoImage2 = null;
   /**
    * Current stage, 1 to 4; it selects the spawn script, boss list, backgrounds and enemy images,
    * and is what saveLevel stores.
    */
   private byte stage = 1;
   /**
    * False until updateScript has picked this stage's script on its first call.
    */
   private boolean scriptReady = false;
   /**
    * Wave ids consumed one per script step; 0 spawns nothing.
    */
   private int[] spawnScript = null;
   /**
    * Set once the script is exhausted; enables boss updates and drawing until the last boss has
    * died.
    */
   private boolean bossActive = false;
   /**
    * Frames since lives reached 0; the game over picture blinks from 40 and the menu returns at
    * 100.
    */
   private int gameOverTimer = 0;
   /**
    * Set when the last boss is gone; drives the fly-off in updateStageClear and hides player
    * bullets.
    */
   private boolean stageCleared = false;
   /**
    * Hint lines for the map screen: the first two are shown for stage 1, then one each for stages
    * 2 to 4.
    */
   private String[] stageHints = new String[]{"\u8d2f\u901a\u7bad\u653b\u51fb\u529b\u5f88\u5f3a",
         "\u6269\u6563\u7bad\u8303\u56f4\u5e7f\u4f46\u5a01\u529b\u7a0d\u5f31",
         "\u63097\u952e\u5207\u6362\u6b66\u5668",
         "\u63095\u952e\u84c4\u529b\u540e\u80fd\u53d1\u52a8\u5f3a\u529b\u653b\u51fb",
         "\u63090\u952e\u53ef\u4f7f\u7528\u9f99\u7130\u4fdd\u547d"};
   private Image cloudImage;
   /**
    * Frame counter pacing scrollOffset, which moves one step every 52 gameplay frames and bounces
    * between 0 and 50.
    */
   private int scrollTimer = 0;
   private int scoreOffset = 0;
   /**
    * Checked by run each frame; once it is true the loop stops and the midlet is destroyed.
    */
   public boolean paused;
   /**
    * Music setting remembered across hideNotify and showNotify.
    */
   public boolean musicSaved = musicOn;
   /**
    * Position in bosses of the boss now being fought.
    */
   private byte bossIndex = 0;
   /**
    * Boss type ids per stage, one per stage here; loading chunk 2 builds one BossSprite per id,
    * fought in order.
    */
   private byte[][] bossTypes = new byte[][]{{1}, {2}, {3}, {4}};
   private BossSprite[] bosses;
   /**
    * Half-extents per boss type for body contact with the ship, indexed by boss.type - 1.
    */
   private short[][] bossContactBoxes = new short[][]{{27, 27}, {27, 27}, {27, 27}, {27, 27}};
   /**
    * Overlays on the in-game options screen: the help text, or the prompt to return to the main
    * menu.
    */
   public boolean showHelp;
   public boolean showQuit;
   /**
    * Cursor on the main menu (0 to 7) or on the in-game options (0 to 3).
    */
   private int menuCursor;
   /**
    * Eight main menu labels, one per menuCursor value; keyPressed acts on entries 0 to 7 by
    * position.
    */
   public static String[] menuItems = new String[]{"\u5f00\u59cb\u6e38\u620f", "\u7ee7\u7eed\u6e38\u620f", "\u6392\u884c\u699c",
         "\u6e38\u620f\u5e2e\u52a9", "\u5173\u4e8e\u6e38\u620f", "\u66f4\u591a\u6e38\u620f", "\u58f0\u97f3",
         "\u9000\u51fa\u6e38\u620f"};
   /**
    * Sound labels drawn beside entry 6: index 0 while soundOn, 1 otherwise.
    */
   public static String[] soundLabels = new String[]{"\u5f00", "\u5173"};
   /**
    * Frame counter cycling 0 to 4 during stage 2.
    */
   private byte logoFrame;
   /**
    * Position of the blinking stage marker on the map, set per stage by loadStageImages.
    */
   public int mapDotX;
   public int mapDotY;
   /**
    * Loading bar length in thirtieths of 162 pixels.
    */
   public int mapProgress;
   public int scrollOffset;
   /**
    * Fly-in counters advanced while drawing the entry and reset when it ends.
    */
   private int entryTimer;
   private int entryOffset;
   /**
    * Glyph width and gap of the digit strip used by drawNumberText, so each character starts 7
    * pixels after the previous.
    */
   public int fontCharWidth;
   public int fontSpacing;
   /**
    * Phase of the weapon 2 side-gun pattern.
    */
   private byte shotFrame;
   /**
    * Half-extents per boss type for player bullet hits, indexed by boss.type - 1; bomb missiles
    * widen them by 8 and 66.
    */
   private final short[][] bossHitBoxes;
   /**
    * Flipped every gameplay frame.
    */
   private boolean blinkFlag;
   private boolean scrollUp;
   private byte bonusIndex;
   /**
    * Scores that each award one extra life; bonusIndex counts how many have been passed.
    */
   private final int[] bonusThresholds;
   private int scriptIndex;
   /**
    * Starting hit points by enemy type, indexed by type - 10.
    */
   public short[] enemyHpTable;
   /**
    * Half-extents of enemy bullets by bullet type, added to the ship's hitBox.
    */
   private byte[][] enemyBulletHitBoxes;
   /**
    * Four base item velocities in pixels per frame; spawnItem negates them for four more
    * directions.
    */
   public byte[][] itemVelocities;
   private String[] aboutText;
   private String[] helpText;
   /**
    * Wrap width for help and about text, 220 pixels on the 240-pixel screen.
    */
   private static final int textAreaWidth = screenWidth - 20;
   public static Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
   /**
    * Width of one wide character, falling back to the width of two Latin letters when the font
    * reports 0.
    */
   public static final int chineseWidth = smallFont.charWidth('\u4e2d') > 0 ? smallFont.charWidth('\u4e2d') : smallFont.stringWidth("qn");
   /**
    * Pixel step between wrapped text lines, set in the static block.
    */
   public static final int lineHeight;
   /**
    * Top-left of the stage 1 cloud pair; cloudDir chooses whether the second cloud sits to the
    * right (1) or left (2).
    */
   private int[] cloudPos;
   private int cloudDir;
   private int cloudTimer;
   /**
    * Canvas size used by the exit screens' background fill.
    */
   public int canvasWidth;
   public int canvasHeight;
   /**
    * Splash canvas created on the first splash paint; the game loop waits while
    * StarSplashCanvas.active is set.
    */
   private StarSplashCanvas splashScreen;
   /**
    * Purchase and save flags shared across the app; the static block sets defaults and the
    * constructor reloads some of them from storage.
    */
   public static boolean isFullVersion;
   public static int trialCount;
   public static boolean showTrialDialog;
   public static boolean showClearDialog;
   public static boolean showNoSaveDialog;
   public static boolean hasSaveGame;

   static {
      // Uses font height plus 3 as line spacing, or the wide-character width plus 2 when the
      // device reports no height.
      lineHeight = smallFont.getHeight() <= 0 ? chineseWidth + 2 : smallFont.getHeight() + 3;
      isFullVersion = true;
      trialCount = 2;
      showTrialDialog = false;
      showClearDialog = false;
      showNoSaveDialog = false;
      hasSaveGame = false;
   }

   /**
    * Creates the MIDI player from the bundled resource and sets it to loop forever (-1); realize
    * and prefetch happen up front so a later start has less to do. Any failure is swallowed and
    * the game simply stays silent.
    */
   private void initMusic() {
      try {
         bgmPlayer = Manager.createPlayer(this.getClass().getResourceAsStream("/0.mid"), "audio/midi");
         bgmPlayer.realize();
         bgmPlayer.prefetch();
         bgmPlayer.setLoopCount(-1);
      } catch (Exception e) {
      }
   }

   /**
    * Starts the player when music is enabled; drawState calls this on most paints, so it is called
    * again and again while already playing.
    */
   private void playMusic() {
      if (musicOn) {
         try {
            bgmPlayer.start();
         } catch (Exception e) {
         }
      }
   }

   /**
    * Stops playback; any error, including a missing player, is ignored.
    */
   private void stopMusic() {
      try {
         bgmPlayer.stop();
      } catch (Exception e) {
      }
   }

   /**
    * Flips the music setting but only stops sound when switching off; switching on relies on the
    * next drawState pass calling playMusic.
    */
   private void toggleMusic() {
      musicOn = !musicOn;
      if (!musicOn) {
         stopMusic();
      }
   }

   /**
    * Reads the save and trial records first, prepares music and the splash logos, then starts the
    * game thread in state 1 and finally loads the rankings.
    */
   public GameScreen(MainMidlet midlet) {
      Runtime.getRuntime().totalMemory();
      menuCursor = 0;
      logoFrame = 0;
      short[][] slidePath = new short[][]{{-138, 0, 0, 0, 4, 0, -4, 0, -138, 0}, {52, -64, 52, 0, 0, 4, 0, -4, 52, -64}, {240, 28, 133, 28, -4, 0, 4, 0, 240, 28}, {0, 320, 0, 37, 0, -4, 0, 4, 0, 320}};
      mapDotX = 0;
      mapDotY = 0;
      mapProgress = -1;
      scrollOffset = 0;
      entryTimer = 10;
      entryOffset = 0;
      fontCharWidth = 6;
      fontSpacing = 1;
      shotFrame = 0;
      bossHitBoxes = new short[][]{{41, 20}, {50, 4}, {18, 14}, {15, 25}};
      blinkFlag = false;
      scrollUp = false;
      bonusIndex = 0;
      bonusThresholds = new int[]{200000, 800000, 1000000};
      enemyHpTable = new short[]{50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 0, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 500, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50};
      enemyBulletHitBoxes = new byte[][]{{2, 2}, {2, 2}, {3, 3}, {3, 3}, {50, 4}};
      itemVelocities = new byte[][]{{2, -1}, {1, -2}, {-1, -2}, {-2, -1}};
      cloudPos = new int[2];
      cloudDir = 1;
      canvasWidth = 240;
      canvasHeight = 320;
      // Both loaders keep the static defaults when their record store does not exist yet.
      loadSaveFlag();
      loadTrialCount();
      this.midlet = midlet;
      initMusic();
      logoImages = new Image[2];
      loadImage("/logo/star.png");

      for(int i = 0; i < logoImages.length; ++i) {
         StringBuffer sb = new StringBuffer();
         sb.append("/logo/logo").append(i).append(".png");
         logoImages[i] = loadImage(sb.toString());
      }

      // The state is set before the thread starts so the first frame already belongs to the
      // splash.
      this.setState((byte)1);
      gameThread = new Thread(this);
      gameThread.start();
      loadRankings();
   }

   /**
    * Switches screen and restarts its phase counter; callers that set subState to 3 right
    * afterwards skip the menu's warm-up paints.
    */
   private void setState(byte state) {
      this.state = state;
      subState = 0;
   }

   /**
    * Game loop: naps 100 ms at a time while the splash is active, then runs one update and a
    * blocking repaint per frame and sleeps the rest of a 40 ms budget. A 15 ms frame sleeps 25 ms;
    * a frame over 40 ms is followed by no sleep.
    */
   public final void run() {
      while(StarSplashCanvas.active) {
         try {
            Thread.sleep(100L);
         } catch (Exception e) {
         }
      }

      long targetFrame = 40L;
      long lastFrameStart = 0L;
      long frameTime = 0L;
      long sleepTime = 0L;

      while(this.running) {
         if (!paused) {
            lastFrameStart = System.currentTimeMillis();
            // Yields once per frame so input and system threads get a turn.
            Thread.yield();
            updateState();
            this.repaint();
            // serviceRepaints blocks until paint has run, so drawing and the next update never
            // overlap.
            this.serviceRepaints();
            frameTime = System.currentTimeMillis();
            sleepTime = frameTime - lastFrameStart;
            if (sleepTime < targetFrame) {
               try {
                  Thread.sleep(targetFrame - sleepTime);
               } catch (Exception e) {
                  logMessage("sleep error in run()");
               }
            }
            continue;
         }

         // A set paused flag ends the loop and destroys the midlet rather than suspending play.
         this.running = false;
         midlet.notifyDestroyed();
      }
   }

   /**
    * Clears all held directions; keyReleased only reacts in gameplay, so without this a key held
    * while leaving gameplay would keep the ship moving on return.
    */
   private void resetKeyFlags() {
      moveUp = false;
      moveDown = false;
      moveLeft = false;
      moveRight = false;
   }

   /**
    * Called when the canvas is hidden: remembers and silences music, and during a stage switches
    * to the in-game options screen so play does not run unseen.
    */
   public final void hideNotify() {
      musicSaved = this.musicOn;
      if (this.musicOn) {
         this.toggleMusic();
      }

      if (state == 7) {
         this.setState((byte)10);
         menuCursor = 0;
         this.resetKeyFlags();
      }

   }

   /**
    * Restores the remembered music setting and resumes playback if it is on.
    */
   public final void showNotify() {
      musicOn = musicSaved;
      this.playMusic();
   }

   /**
    * Bobs the arrow on the pressed side: ticks 1 to 5 move it down 1 pixel each, ticks 6 to 10
    * move it back, and tick 10 clears the press, which ends the select-screen effects of that
    * press.
    */
   private void updateSlide(boolean left, boolean right) {
      leftPressed = left;
      rightPressed = right;
      if (slideTick < 5) {
         ++slideTick;
         if (leftPressed) {
            ++selectY1;
         } else {
            ++selectY2;
         }
      } else if (slideTick >= 5 && slideTick < 10) {
         ++slideTick;
         if (leftPressed) {
            --selectY1;
         } else {
            --selectY2;
         }

         if (slideTick == 10) {
            slideTick = 0;
            if (leftPressed) {
               leftPressed = false;
            } else if (!leftPressed) {
               rightPressed = false;
            }
         }
      }

   }

   /**
    * Starts and runs the panel slide. A press first places the hidden panel on the side it must
    * enter from (243 for left, -117 for right); both panels then move 10 pixels per frame for 18
    * frames until the incoming one reaches 63, when selectedPlayer flips.
    */
   private void updateSelect() {
      if (leftPressed && selectedPlayer == 1 && !slidingOut && !slidingIn) {
         selectX2 = 243;
         slidingOut = true;
      }

      if (rightPressed && selectedPlayer == 1 && !slidingOut && !slidingIn) {
         selectX2 = -117;
         slidingIn = true;
      }

      if (leftPressed && selectedPlayer == 2 && !slidingOut && !slidingIn) {
         selectX1 = 243;
         slidingOut = true;
      }

      if (rightPressed && selectedPlayer == 2 && !slidingOut && !slidingIn) {
         selectX1 = -117;
         slidingIn = true;
      }

      if (slidingOut) {
         // Equality with -117 or 243 ends the slide, which works because every position stays 63
         // plus a multiple of 10.
         if (selectX1 > -117 && selectedPlayer == 1) {
            selectX1 -= 10;
            selectX2 -= 10;
         } else if (selectX1 == -117 && selectedPlayer == 1) {
            slidingOut = false;
            selectedPlayer = 2;
         } else if (selectX2 > -117 && selectedPlayer == 2) {
            selectX1 -= 10;
            selectX2 -= 10;
         } else if (selectX2 == -117 && selectedPlayer == 2) {
            slidingOut = false;
            selectedPlayer = 1;
         }
      }

      if (slidingIn) {
         if (selectX1 < 243 && selectedPlayer == 1) {
            selectX1 += 10;
            selectX2 += 10;
         } else if (selectX1 == 243 && selectedPlayer == 1) {
            slidingIn = false;
            selectedPlayer = 2;
         } else if (selectX2 < 243 && selectedPlayer == 2) {
            selectX1 += 10;
            selectX2 += 10;
         } else if (selectX2 == 243 && selectedPlayer == 2) {
            slidingIn = false;
            selectedPlayer = 1;
         }
      }

   }

   /**
    * Loops the shot demo for the highlighted character while no slide is pending: shots rise 5
    * pixels per frame, each mode plays twice (shotPhase 0 then 1) and hands over to the other
    * mode. Mode 1 starts at y 40 and reaches the top after 8 frames; mode 2 starts at 50 and its
    * side shots fan out 2 pixels per frame, 20 pixels by the top.
    */
   private void animateShotDemo() {
      if (!leftPressed && !rightPressed && selectedPlayer == 1) {
         if (shotMode == 1) {
            if (shotY > 0) {
               shotY -= 5;
            } else if (shotY <= 0 && shotPhase < 1) {
               ++shotPhase;
               shotX = 114;
               shotY = 40;
            } else if (shotY <= 0 && shotPhase >= 1) {
               shotMode = 2;
               shotX = 117;
               shotY = 50;
               shotSpread = 0;
               shotPhase = 0;
            }
         } else if (shotMode == 2) {
            if (shotY > 0) {
               shotY -= 5;
               shotSpread += 2;
            } else if (shotY <= 0 && shotPhase < 1) {
               ++shotPhase;
               shotX = 117;
               shotY = 50;
               shotSpread = 0;
            } else if (shotY <= 0 && shotPhase >= 1) {
               shotMode = 1;
               shotX = 114;
               shotY = 40;
               shotPhase = 0;
            }
         }
      }

      // Character 2 alternates modes 3 and 4 the same way.
      if (!leftPressed && !rightPressed && selectedPlayer == 2) {
         if (shotMode == 3) {
            if (shotY > 0) {
               shotY -= 5;
            } else if (shotY <= 0 && shotPhase < 1) {
               ++shotPhase;
               shotX = 116;
               shotY = 40;
            } else if (shotY <= 0 && shotPhase >= 1) {
               shotMode = 4;
               shotX = 114;
               shotY = 50;
               shotSpread = 0;
               shotPhase = 0;
            }
         } else if (shotMode == 4) {
            if (shotY > 0) {
               shotY -= 5;
            } else if (shotY <= 0 && shotPhase < 1) {
               ++shotPhase;
               shotX = 114;
               shotY = 50;
               shotSpread = 0;
            } else if (shotY <= 0 && shotPhase >= 1) {
               shotMode = 3;
               shotX = 116;
               shotY = 40;
               shotPhase = 0;
            }
         }
      }

   }

   /**
    * Cycles 0 to 8; drawSelectPlayer shows the first ship frame for 0 to 4 and the second for 5 to
    * 8.
    */
   private void animatePlayer() {
      playerAnimTick = (byte)(playerAnimTick < 8 ? playerAnimTick + 1 : 0);
   }

   /**
    * Per-frame logic for the screens that animate: the title in state 2, the select screen in 4
    * and gameplay in 7; other screens do their work while painting.
    */
   private void updateState() {
      switch(state) {
      case 2:
         // The title advances only every fourth update, counted by animTick.
         if (animTick < 3) {
            ++animTick;
            return;
         }

         animTick = 0;
         if (animFrame < 8) {
            ++animFrame;
            return;
         }

         // After the eight opening frames, the final title image slides right 64 pixels per step.
         if (animFrame == 8 && titleX < 176) {
            titleX += 64;
            return;
         }

         if (animFrame == 8 && titleX >= 176) {
            // Menu images are loaded before switching to state 3 so the menu's first paint has
            // them, and the title images are freed only after the switch.
            this.loadStep(0, true, 30);
            this.setState((byte)3);
            this.loadStep(5, false, 0);
            return;
         }
         break;
      case 4:
         // The arrow bob runs only while exactly one of the two direction flags is set.
         if (leftPressed && !rightPressed || !leftPressed && rightPressed) {
            this.updateSlide(leftPressed, rightPressed);
         }

         this.updateSelect();
         this.animatePlayer();
         this.animateShotDemo();
         return;
      case 7:
         // tick is 0 only on the first gameplay update, so the map picture is freed once.
         if (tick == 0 && mapImage != null) {
            mapImage = null;
            System.gc();
         }

         ++scrollTimer;
         // scrollOffset ping-pongs between 0 and 50, one step every 52 frames.
         if (scrollOffset >= 50) {
            scrollUp = true;
         } else if (scrollOffset <= 0) {
            scrollUp = false;
         }

         if (scrollUp) {
            if (scrollTimer >= 52) {
               --scrollOffset;
               scrollTimer = 0;
            }
         } else if (scrollTimer >= 52) {
            ++scrollOffset;
            scrollTimer = 0;
         }

         // Order matters: the ship and its bullets move first in updateGauge, then the boss,
         // enemies and enemy bullets, then items, and body contact is checked last against the new
         // positions.
         tick += speedScale;
         blinkFlag = !blinkFlag;
         this.updateGauge();
         this.updateBoss();
         this.updateEffects();
         if (stage == 1) {
            this.updateCloud();
         }

         this.updateItems();
         this.checkEnemyCollision();
         break;
      default:
         break;
      }

   }

   /**
    * Routes a numbered load step to its loader: true loads, false releases. guage is the chunk
    * index for steps 1 and 2, which load one chunk per call so the map screen can spread work
    * across frames; for those steps the result tells the caller whether the last chunk was
    * reached.
    */
   private boolean loadStep(int step, boolean is, int guage) {
      switch(step) {
      case 0:
         return loadMenuImages(is);
      case 1:
         return loadStageImages(is, guage);
      case 2:
         return loadEnemyImages(is, guage);
      case 3:
         return unloadMenuImages(is);
      case 4:
         return loadPlayerImages(is);
      case 5:
         return loadTitleImages(is);
      case 6:
         return loadChooseImages(is);
      default:
         logMessage("error in loadData(int step,boolean is)");
         logMessage("step = " + step);
         return false;
      }
   }

   /**
    * Loads the options-screen images only when missing, or drops all three and asks for a
    * collection.
    */
   private boolean loadChooseImages(boolean is) {
      if (is) {
         if (chooseImage == null) {
            chooseImage = loadImage("/imgChos.png");
         }

         if (chooseBgImage == null) {
            chooseBgImage = loadImage("/imgChBg.png");
         }

         if (switchImage == null) {
            switchImage = loadImage("/kaiguan1.png");
         }
      } else {
         chooseImage = null;
         chooseBgImage = null;
         switchImage = null;
         System.gc();
      }

      return true;
   }

   /**
    * Release-only helper for the menu images; a load request does nothing and still reports true.
    */
   private static boolean unloadMenuImages(boolean is) {
      if (!is) {
         for(int i = 0; i < menuImages.length; ++i) {
            menuImages[i] = null;
         }

         System.gc();
      }

      return true;
   }

   /**
    * Loads or frees the select-screen panels, all four ship frames and the two shot images the
    * demo uses.
    */
   private boolean loadPlayerImages(boolean is) {
      if (is) {
         for(int i = 0; i < 4; ++i) {
            StringBuffer sb = new StringBuffer();
            sb.append("/SelectPlayer/SelectPlayer_").append(i).append(".png");
            selectPlayerImages[i] = loadImage(sb.toString());
         }

         for(int i = 0; i < 4; ++i) {
            StringBuffer sb = new StringBuffer();
            sb.append("/player_").append(i).append(".png");
            playerImages[i] = loadImage(sb.toString());
         }

         shot1Images[0] = loadImage("/shot1.png");
         shot2Images[0] = loadImage("/shot2_0.png");
         shot2Images[1] = loadImage("/shot2_1.png");
      } else {
         for(int i = 0; i < selectPlayerImages.length; ++i) {
            selectPlayerImages[i] = null;
         }

         for(int i = 0; i < playerImages.length; ++i) {
            playerImages[i] = null;
         }

         shot1Images[0] = null;
         shot2Images[0] = null;
         shot2Images[1] = null;
         System.gc();
      }

      return true;
   }

   /**
    * Loads or frees the nine title frames.
    */
   private boolean loadTitleImages(boolean is) {
      if (is) {
         for(int i = 0; i < 9; ++i) {
            StringBuffer sb = new StringBuffer();
            sb.append("/title/").append(i).append(".png");
            titleImages[i] = loadImage(sb.toString());
         }
      } else {
         for(int i = 0; i < titleImages.length; ++i) {
            titleImages[i] = null;
         }

         System.gc();
      }

      return true;
   }

   /**
    * Drops the splash logos before loading the menu so their memory can be reclaimed first; the
    * switch image is kept once loaded.
    */
   private boolean loadMenuImages(boolean is) {
      if (is) {
         logoImages = null;
         System.gc();

         for(int i = 0; i < menuImages.length; ++i) {
            StringBuffer sb = new StringBuffer();
            sb.append("/menu_").append(i).append(".png");
            menuImages[i] = loadImage(sb.toString());
         }

         loadImage("/mainMenu.png");
         numberFont = loadImage("/num.png");
         if (switchOnImage == null) {
            switchOnImage = loadImage("/kaiguan.png");
         }
      } else {
         for(int i = 0; i < menuImages.length; ++i) {
            menuImages[i] = null;
         }

         System.gc();
      }

      return true;
   }

   /**
    * Loads one group of gameplay images per call, keyed by guage, and reports true only at chunk
    * 30 or after releasing. The map screen calls it with chunks 0, 1, 2 and so on, one per frame,
    * so 31 calls reach the end; chunk numbers without a case load nothing. Releasing drops every
    * group in one call.
    */
   private boolean loadStageImages(boolean is, int guage) {
      if (guage < 0) {
         logMessage("error in loadData_1 guage < 0");
         return false;
      } else {
         if (is) {
            switch(guage) {
            case 0:
               uiImage = loadImage("/UI.png");
               dangerImage = loadImage("/danger.png");
               // Only the chosen character's two ship frames are reloaded here.
               if (selectedPlayer == 1) {
                  playerImages[0] = loadImage("/player_0.png");
                  playerImages[1] = loadImage("/player_1.png");
               } else {
                  playerImages[2] = loadImage("/player_2.png");
                  playerImages[3] = loadImage("/player_3.png");
               }
               break;
            case 1:
               subShotImage = loadImage("/subShot_0.png");
               break;
            case 2:
               shot1Images[0] = loadImage("/shot1.png");
               break;
            case 3:
               shot2Images[0] = loadImage("/shot2_0.png");
               menuStrImage = loadImage("/menu_Str.png");
               helpImage = loadImage("/help.png");
               loadImage("/sideFire.png");
               break;
            case 4:
               shot2Images[1] = loadImage("/shot2_1.png");
               shot2Images[2] = loadImage("/shot2_2.png");
               shot2Images[3] = loadImage("/shot2_3.png");
               shot2Images[4] = loadImage("/shot2_4.png");

               for(int i = 0; i < shadowImages.length; ++i) {
                  StringBuffer sb = new StringBuffer();
                  sb.append("/imgMyShipshadow_").append(i).append(".png");
                  shadowImages[i] = loadImage(sb.toString());
               }
               break;
            case 5:
               // Reuses the image loaded by chunk 1, so chunk 1 must run first.
               subShotImages[0] = subShotImage;

               for(int i = 0; i < fireImages.length; ++i) {
                  StringBuffer sb = new StringBuffer();
                  sb.append("/fire_").append(i).append(".png");
                  fireImages[i] = loadImage(sb.toString());
               }
               break;
            case 6:
               dangerShown = false;
               overImage = loadImage("/over.png");
               bombEffectImage = loadImage("/bomb_enemy.png");
               break;
            case 7:
               for(int i = 0; i < 3; ++i) {
                  StringBuffer sb = new StringBuffer();
                  sb.append("/weapon/").append(i).append(".png");
                  weaponIcons[i] = loadImage(sb.toString());
               }
               break;
            case 8:
               for(int i = 0; i < 5; ++i) {
                  StringBuffer sb = new StringBuffer();
                  sb.append("/imgsaveen/imgsaveen").append(i).append(".png");
                  chargeImages[i] = loadImage(sb.toString());
               }
               break;
            case 9:
               for(int i = 0; i < sa3Images.length; ++i) {
                  StringBuffer sb = new StringBuffer();
                  sb.append("/sa3_").append(i).append(".png");
                  sa3Images[i] = loadImage(sb.toString());
               }
               break;
            case 10:
            case 14:
            case 16:
            default:
               break;
            case 11:
               hitImages[0] = loadImage("/hited_0.png");
               hitImages[1] = loadImage("/hited_1.png");
               break;
            case 12:
               // Loads frame 0 of each of the four enemy shot types.
               for(int i = 0; i < enemyShotImages.length; ++i) {
                  int loopNum = 0;
                  if (i <= 3) {
                     loopNum = 1;
                  }

                  for(int j = 0; j < loopNum; ++j) {
                     StringBuffer sb = new StringBuffer();
                     sb.append("/enemyshot").append(i).append("_").append(j).append(".png");
                     enemyShotImages[i][j] = loadImage(sb.toString());
                  }
               }
               break;
            case 13:
               for(int i = 0; i < itemImages.length; ++i) {
                  StringBuffer sb = new StringBuffer();
                  sb.append("/item_").append(i).append("_0.png");
                  itemImages[i][0] = loadImage(sb.toString());
                  sb = new StringBuffer();
                  sb.append("/item_").append(i).append("_1.png");
                  itemImages[i][1] = loadImage(sb.toString());
               }
               break;
            case 15:
               numberFont = loadImage("/num.png");
               break;
            case 17:
               shotDanImages[0] = loadImage("/subShotDan_0.png");
               shotDanImages[1] = loadImage("/subShotDan_3.png");
               shotDanImages[2] = loadImage("/subShotDan_2.png");
               shotDanImages[3] = loadImage("/subShotDan_3.png");
               break;
            // Chunk 30 ends loading before the stage switch below runs.
            case 30:
               return true;
            }

            // Runs after every other chunk: sets the map marker for the stage; stage 1 also places
            // and loads its cloud, and stage 2 drops it.
            switch(stage) {
            case 1:
               mapDotX = 182;
               mapDotY = 121;
               cloudPos[0] = 20;
               cloudPos[1] = -70;
               cloudImage = loadImage("/imgcloud.png");
               break;
            case 2:
               mapDotX = 140;
               mapDotY = 153;
               cloudImage = null;
               System.gc();
               break;
            case 3:
               mapDotX = 106;
               mapDotY = 156;
               break;
            case 4:
               mapDotX = 51;
               mapDotY = 93;
               break;
            default:
               break;
            }

            return false;
         } else {
            uiImage = null;
            dangerImage = null;
            if (selectedPlayer == 1) {
               playerImages[0] = null;
               playerImages[1] = null;
            } else {
               playerImages[2] = null;
               playerImages[3] = null;
            }

            subShotImage = null;
            shot1Images[0] = null;
            shot2Images[0] = null;
            menuStrImage = null;
            helpImage = null;
            shot2Images[1] = null;
            shot2Images[2] = null;
            shot2Images[3] = null;
            shot2Images[4] = null;

            for(int i = 0; i < shadowImages.length; ++i) {
               shadowImages[i] = null;
            }

            subShotImages[0] = null;

            for(int i = 0; i < fireImages.length; ++i) {
               fireImages[i] = null;
            }

            overImage = null;
            bombEffectImage = null;

            for(int i = 0; i < 3; ++i) {
               weaponIcons[i] = null;
            }

            for(int i = 0; i < 5; ++i) {
               chargeImages[i] = null;
            }

            for(int i = 0; i < sa3Images.length; ++i) {
               sa3Images[i] = null;
            }

            hitImages[0] = null;
            hitImages[1] = null;

            for(int i = 0; i < enemyShotImages.length; ++i) {
               int loopNum = 0;
               if (i <= 3) {
                  loopNum = 1;
               }

               for(int j = 0; j < loopNum; ++j) {
                  enemyShotImages[i][j] = null;
               }
            }

            for(int i = 0; i < itemImages.length; ++i) {
               itemImages[i][0] = null;
               itemImages[i][1] = null;
            }

            numberFont = null;
            shotDanImages[0] = null;
            shotDanImages[1] = null;
            shotDanImages[2] = null;
            shotDanImages[3] = null;
            return true;
         }
      }
   }

   /**
    * Second loading pass: chunk 2 builds the stage's bosses once, chunk 7 loads its backgrounds,
    * and chunks 10 to 14 load the enemy types the stage's script uses. It reports true only at
    * chunk 30; releasing drops bosses, backgrounds and every enemy image and reports false, which
    * callers ignore.
    */
   private boolean loadEnemyImages(boolean is, int guage) {
      if (guage < 0) {
         logMessage("error in loadData_2 guage < 0");
         return false;
      } else {
         if (is) {
            switch(guage) {
            case 2:
               // Guarded so a stage's bosses are built only once; they are set to null on release.
               if (bosses == null) {
                  bosses = new BossSprite[bossTypes[stage - 1].length];

                  for(int i = 0; i < bosses.length; ++i) {
                     bosses[i] = new BossSprite(this, bossTypes[stage - 1][i]);
                  }

                  // The first boss in the list is fought first; drawGameplay moves on through
                  // bossIndex.
                  boss = bosses[0];
                  bossIndex = 0;
               }
               break;
            case 7:
               scrollOffset = 0;
               // Stage numbers are 1-based, hence stage - 1.
               stageBackground = new Image[stageCounts[stage - 1]];

               for(int i = 0; i < stageBackground.length; ++i) {
                  StringBuffer sb = new StringBuffer();
                  sb.append("/stage").append(stage).append("/").append(i).append(".png");
                  stageBackground[i] = loadImage(sb.toString());
               }
               break;
            default:
               break;
            }

            switch(stage) {
            case 1:
               switch(guage) {
               case 11:
                  for(int i = 0; i < 1; ++i) {
                     StringBuffer sb = new StringBuffer();
                     sb.append("/enemy/e40_").append(i).append(".png");
                     enemyImages[40][i] = loadImage(sb.toString());
                     // Types 41 and 42 share type 40's image object.
                     enemyImages[41][i] = enemyImages[40][i];
                     enemyImages[42][i] = enemyImages[40][i];
                  }
                  break;
               case 12:
               default:
                  break;
               case 13:
                  for(int i = 0; i < 1; ++i) {
                     StringBuffer sb = new StringBuffer();
                     sb.append("/enemy/e46_").append(i).append(".png");
                     enemyImages[46][i] = loadImage(sb.toString());
                  }
                  break;
               case 14:
                  for(int i = 0; i < 1; ++i) {
                     StringBuffer sb = new StringBuffer();
                     sb.append("/enemy/e13_").append(i).append(".png");
                     enemyImages[13][i] = loadImage(sb.toString());
                  }
               }
               break;
            case 2:
               switch(guage) {
               case 10:
                  for(int i = 0; i < 1; ++i) {
                     StringBuffer sb = new StringBuffer();
                     sb.append("/enemy/e_2_11_").append(i).append(".png");
                     enemyImages[11][i] = loadImage(sb.toString());
                  }
                  break;
               case 11:
                  for(int i = 0; i < 1; ++i) {
                     StringBuffer sb = new StringBuffer();
                     sb.append("/enemy/e_2_12_").append(i).append(".png");
                     enemyImages[12][i] = loadImage(sb.toString());
                  }
                  break;
               case 12:
                  for(int i = 0; i < 1; ++i) {
                     StringBuffer sb = new StringBuffer();
                     sb.append("/enemy/e46_").append(i).append(".png");
                     enemyImages[46][i] = loadImage(sb.toString());
                  }
                  break;
               case 13:
                  for(int i = 0; i < 1; ++i) {
                     StringBuffer sb = new StringBuffer();
                     sb.append("/enemy/e13_").append(i).append(".png");
                     enemyImages[13][i] = loadImage(sb.toString());
                  }
               }
               break;
            case 3:
               switch(guage) {
               case 10:
                  for(int i = 0; i < 1; ++i) {
                     StringBuffer sb = new StringBuffer();
                     sb.append("/enemy/e_3_50_").append(i).append(".png");
                     enemyImages[50][i] = loadImage(sb.toString());
                  }
                  break;
               case 11:
                  enemyImages[51][0] = loadImage("/enemy/e_3_51_0.png");
                  break;
               case 12:
                  for(int i = 0; i < 1; ++i) {
                     StringBuffer sb = new StringBuffer();
                     sb.append("/enemy/e46_").append(i).append(".png");
                     enemyImages[46][i] = loadImage(sb.toString());
                  }
               }
               break;
            case 4:
               switch(guage) {
               case 10:
                  for(int i = 0; i < 1; ++i) {
                     StringBuffer sb = new StringBuffer();
                     sb.append("/enemy/e_4_61_").append(i).append(".png");
                     enemyImages[59][i] = loadImage(sb.toString());
                  }
               }
            }

            if (guage == 30) {
               return true;
            }
         } else {
            if (bosses != null) {
               for(int i = 0; i < bosses.length; ++i) {
                  // Each boss's image slots are cleared before the list itself is dropped, so no
                  // reference keeps them alive.
                  if (bosses[i].images != null) {
                     for(int j = 0; j < bosses[i].images.length; ++j) {
                        bosses[i].images[j] = null;
                     }

                     bosses[i].images = null;
                  }
               }

               bosses = null;
               boss = null;
            }

            if (stageBackground != null) {
               for(int i = 0; i < stageBackground.length; ++i) {
                  stageBackground[i] = null;
               }

               stageBackground = null;
            }

            for(int i = 0; i < enemyImages.length; ++i) {
               for(int j = 0; j < enemyImages[i].length; ++j) {
                  enemyImages[i][j] = null;
               }
            }

            System.gc();
         }

         return false;
      }
   }

   /**
    * Loads a resource image, or prints the failure and returns null, so a missing file shows up
    * only where the image is used.
    */
   private static Image loadImage(String imName) {
      Image image = null;

      try {
         image = Image.createImage(imName);
      } catch (Exception e) {
         System.out.println("initImage ### " + imName + " ### error  &&  " + e.toString());
      }

      return image;
   }

   /**
    * Body contact with the ship: enemies of type 13 or 40 and above, and the visible boss, cost 45
    * health when boxes overlap and no mercy frames remain. A 30-pixel-wide enemy touches once the
    * centres are within 15 + 4 = 19 pixels horizontally. A non-fatal hit grants 20 mercy frames
    * and lowers the shot level by one, to no less than 1.
    */
   private void checkEnemyCollision() {
      for(int i = 0; i < 20; ++i) {
         if ((enemyType[i] >= 40 || enemyType[i] == 13) && enemyActive[i] && alive && Math.abs(enemyX[i] - playerX) <= enemyW[i] / 2 + hitBox[0] && Math.abs(enemyY[i] - playerY) <= enemyH[i] / 2 + hitBox[1] && hitCooldown <= 0) {
            health -= 45;
            // Four contacts from full health are fatal: 160 - 4 * 45 = -20.
            if (health <= 0) {
               this.onPlayerHit();
            } else {
               hitCooldown = 20;
               if (powerLevel > 1) {
                  --powerLevel;
               }
            }
         }
      }

      // Requires boss to exist, which loading chunk 2 provides before gameplay starts.
      if (alive && boss.visible && Math.abs(boss.x - playerX) <= bossContactBoxes[boss.type - 1][0] + hitBox[0] && Math.abs(boss.y - playerY) <= bossContactBoxes[boss.type - 1][1] + hitBox[1] && hitCooldown <= 0) {
         health -= 45;
         if (health <= 0) {
            this.onPlayerHit();
            return;
         }

         hitCooldown = 20;
         if (powerLevel > 1) {
            --powerLevel;
         }
      }

   }

   /**
    * Respawn after a lost life: full health, 3 bombs and mercy frames, placed 20 pixels below the
    * bottom; 20 invincible frames at 4 pixels carry it 80 pixels up to y 260 before control
    * returns. Score, lives and shot level are untouched.
    */
   private void resetPlayer() {
      alive = true;
      respawnTimer = 0;
      health = 160;
      bombs = 3;
      hitCooldown = 60;
      invincibleTimer = 20;
      // The first volley comes half the invincible time later, after 10 frames.
      shootTimer = invincibleTimer >> 1;
      subShotTimer = 0;
      playerX = screenWidth / 2;
      playerY = screenHeight + 20;
   }

   /**
    * Per-frame ship update despite its name: charge and gauge refill, health regeneration, charge
    * animation, movement, timers, automatic fire, side guns, bullet movement and bomb timing, in
    * that order.
    */
   private void updateGauge() {
      // From 0 the charge goes 4, 8, ... 108, 112 and stops there.
      if (charging && chargeLevel < 110) {
         chargeLevel += 4;
      }

      if (!charging && gaugeEnergy < 110) {
         // The timer runs 0 to 15 before each refill, so one gauge point every 16 frames.
         if (gaugeTimer >= 15) {
            ++gaugeEnergy;
            gaugeTimer = 0;
         } else {
            ++gaugeTimer;
         }
      }

      if (health > 0 && health < 110) {
         // healTick counts 0 to 40 and the next frame adds 2 health, so regeneration happens once
         // every 41 frames.
         if (healTick < 40) {
            ++healTick;
         } else {
            healTick = 0;
            health += 2;
         }
      }

      if (charging) {
         if (chargeLevel < 100) {
            if (chargeFrame < 4) {
               ++chargeFrame;
            }

            if (chargeFrame >= 4) {
               chargeFrame = 0;
            }
         } else {
            if (chargeFrame < 6) {
               ++chargeFrame;
            }

            if (chargeFrame >= 6) {
               chargeFrame = 0;
            }
         }
      }

      this.movePlayer();
      if (invincibleTimer > 0) {
         --invincibleTimer;
      }

      if (hitCooldown > 0) {
         --hitCooldown;
      }

      // With shootDelay 8 the timer runs 8 down to -1, so a volley every 9 frames; holding the
      // fire key to charge suspends it.
      --shootTimer;
      if (shootTimer < 0 && !charging) {
         this.firePlayer();
      }

      // Side guns from shot level 4: fireSubShots resets the timer to 7, so they fire every 7
      // frames.
      if (powerLevel >= 4) {
         if (subShotTimer > 0) {
            --subShotTimer;
         }

         if (subShotTimer == 0) {
            this.fireSubShots();
         }
      }

      this.moveBullets();

      // while a bomb is active, enemy bullets are cleared every frame
      for(int i = 0; i < bombUsed.length; ++i) {
         // Only the first active bomb slot is handled, and the method returns after counting its
         // frame.
         if (bombUsed[i]) {
            for(int j = 0; j < enemyBulletActive.length; ++j) {
               enemyBulletActive[j] = false;
            }

            switch(i) {
            case 0:
               // Bomb 2 has no frame limit here; its flag follows the bomb missiles in
               // checkBulletHits.
               if (bombTimer >= 70) {
                  bombUsed[0] = false;
               }
               break;
            case 1:
               if (bombTimer >= 89) {
                  bombUsed[1] = false;
               }
               break;
            default:
               break;
            }

            ++bombTimer;
            return;
         }
      }

   }

   /**
    * Runs the spawn script every 30 ticks (ticks 1, 31, 61 and so on when speedScale is 1), then
    * moves enemies, lets them fire, moves enemy bullets and tests them against the ship, so a
    * bullet fired this frame has already moved one step when tested.
    */
   private void updateEffects() {
      if (tick % 30 == 1) {
         this.updateScript();
      }

      this.updateEnemies();
      this.triggerEnemyFire();
      this.moveEnemyBullets();
      this.updateEnemyBullets();
      if (stage == 2) {
         ++logoFrame;
         if (logoFrame > 4) {
            logoFrame = 0;
         }
      }

   }

   /**
    * While a boss fight is on and the boss is visible, hands it to BossSprite for its frame update
    * and, once it has started, its attack step.
    */
   private void updateBoss() {
      if (bossActive && boss.visible) {
         BossSprite.updateBoss(boss);
         if (boss.started) {
            BossSprite.attackBoss(boss);
         }
      }

   }

   private void updateItems() {
      this.moveItems();
      this.checkItemPickup();
   }

   /**
    * Pause screen: blacks out the view and shows the caption and a back label at the bottom right,
    * matching the -7 key that resumes.
    */
   private static void drawPause(Graphics g) {
      g.setColor(0);
      g.fillRect(0, 0, screenWidth, screenHeight);
      g.setColor(255, 255, 0);
      g.drawString("暂停游戏", 90, 150, 0);
      g.drawString("返回", screenWidth, screenHeight, Graphics.RIGHT | Graphics.BOTTOM);
   }

   /**
    * In-game options: a cursor bar at y = 106 + 17 + 22 per entry (123, 145, 167, 189), the option
    * labels and the music switch; the help text or the quit prompt is drawn over them when
    * flagged.
    */
   private void drawOptionsScreen(Graphics g) {
      g.drawImage(chooseBgImage, screenWidth >> 1, screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
      g.drawImage(chooseImage, screenWidth >> 1, screenHeight / 3 + menuCursor * 22 + 17, Graphics.HCENTER | Graphics.TOP);
      g.drawImage(menuStrImage, screenWidth >> 1, 122, Graphics.HCENTER | Graphics.TOP);
      g.drawImage(helpImage, screenWidth >> 1, 122 + menuStrImage.getHeight(), Graphics.HCENTER | Graphics.TOP);
      // A 20 by 21 clip window shows one part of the switch image; drawing it 20 pixels further
      // left when music is off brings the other part into view.
      g.setClip(131, 145, 20, 21);
      if (musicOn) {
         g.drawImage(switchImage, 131, 145, 0);
      } else {
         g.drawImage(switchImage, 111, 145, 0);
      }

      g.setClip(0, 0, screenWidth, screenHeight);
      String[] content;
      if (showHelp) {
         g.drawImage(chooseBgImage, screenWidth >> 1, screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
         g.setColor(16777215);
         drawOutlinedText(g, "帮助", screenWidth / 2, 20, 16777215, 0, Graphics.HCENTER | Graphics.TOP);
         // Help text is the second line of the file, split at '^' and wrapped to 220 pixels on
         // every paint.
         Vector v = wrapText(helpText[1], smallFont, textAreaWidth, '^');
         content = new String[v.size()];
         v.copyInto(content);
         drawTextBlock(g, content, 27, 70, screenWidth, screenHeight, 16777215, 0, 0);
         g.drawString("返回", screenWidth, screenHeight, Graphics.RIGHT | Graphics.BOTTOM);
      }

      if (showQuit) {
         g.drawImage(chooseBgImage, screenWidth >> 1, screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
         drawShadowText(g, "是否返回主菜单", screenWidth / 2, screenHeight / 2, 16777215, 0, Graphics.HCENTER | Graphics.TOP);
         drawShadowText(g, "确定", 10, screenHeight - 10, 16777215, 0, Graphics.LEFT | Graphics.BOTTOM);
         drawShadowText(g, "取消", screenWidth - 10, screenHeight - 10, 16777215, 0, Graphics.RIGHT | Graphics.BOTTOM);
      }

   }

   public final void paint(Graphics g) {
      // Wraps one short of Integer.MAX_VALUE so the modulo-based animations never see a negative
      // count.
      frameCounter = (frameCounter + 1) % 2147483646;
      drawState(g);
   }

   /**
    * Paints the screen for the current state. Several states also act here: 0 enters the title, 1
    * waits for the splash, and most states call playMusic every paint while options and pause stop
    * the music.
    */
   private void drawState(Graphics g) {
      g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
      switch(state) {
      case 0:
         this.playMusic();
         this.enterTitle();
         return;
      case 1:
         // When the splash finishes, its sound choice is applied once and the title is entered on
         // the next paint.
         if (!StarSplashCanvas.active) {
            if (StarSplashCanvas.soundEnabled) {
               this.toggleMusic();
               soundOn = !soundOn;
            }

            this.setState((byte)0);
            System.gc();
         }

         this.showSplash();
         return;
      case 2:
         this.playMusic();
         this.drawTitle(g);
         return;
      case 3:
         // Dialog flags take over the whole menu screen, checked in the same priority order
         // keyPressed uses.
         if (showClearDialog) {
            g.setColor(0);
            g.fillRect(0, 0, screenWidth, screenHeight);
            g.setColor(255, 255, 255);
            g.drawString("是否清空当前存档？", screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.TOP);
            g.drawString("是", 0, screenHeight, Graphics.LEFT | Graphics.BOTTOM);
            g.drawString("否", screenWidth, screenHeight, Graphics.RIGHT | Graphics.BOTTOM);
            return;
         }

         if (showNoSaveDialog) {
            g.setColor(0);
            g.fillRect(0, 0, screenWidth, screenHeight);
            g.setColor(255, 255, 255);
            g.drawString("当前无存档！", screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.TOP);
            g.drawString("返回", screenWidth, screenHeight, Graphics.RIGHT | Graphics.BOTTOM);
            return;
         }

         if (showTrialDialog) {
            g.setColor(0);
            g.fillRect(0, 0, screenWidth, screenHeight);
            g.setColor(255, 255, 255);
            g.drawString("尊敬的用户,", screenWidth / 2, screenHeight / 2 - 30, Graphics.HCENTER | Graphics.TOP);
            g.drawString("您当前的试玩次数", screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.TOP);
            g.drawString("还有" + trialCount + "次", screenWidth / 2, screenHeight / 2 + 30, Graphics.HCENTER | Graphics.TOP);
            g.drawString("试玩", 0, screenHeight, Graphics.LEFT | Graphics.BOTTOM);
            g.drawString("激活", screenWidth, screenHeight, Graphics.RIGHT | Graphics.BOTTOM);
            return;
         }

         this.playMusic();
         this.drawMenu(g);
         return;
      case 4:
         this.playMusic();
         this.drawSelectPlayer(g);
         return;
      case 5:
         this.playMusic();
         this.drawMapIntro(g);
         return;
      case 6:
         this.playMusic();
         this.drawAbout(g);
         return;
      case 7:
         this.playMusic();
         this.drawGameplay(g);
         return;
      case 8:
         this.playMusic();
         this.drawHelp(g);
         return;
      case 9:
         this.playMusic();
         drawEnd(g);
         return;
      case 10:
         this.stopMusic();
         this.drawOptionsScreen(g);
         break;
      case 11:
         this.playMusic();
         this.drawRanking(g);
         return;
      case 14:
         this.stopMusic();
         drawPause(g);
         return;
      case 75:
         this.drawEndLogoA(g);
         return;
      case 76:
         this.drawEndLogoB(g);
         return;
      default:
         break;
      }

   }

   /**
    * Switches to the title animation with cursor and idle time reset, loading the title frames in
    * the same paint so they exist before state 2 is first drawn.
    */
   private void enterTitle() {
      try {
         this.setState((byte)2);
         menuIdleTimer = 0;
         menuCursor = 0;
         this.loadStep(5, true, 0);
      } catch (Exception e) {
      }

   }

   /**
    * Shows opening frames 0 to 7 at a fixed spot, then the final frame at titleX as it slides.
    */
   private void drawTitle(Graphics g) {
      g.setColor(0);
      g.fillRect(0, 0, screenWidth, screenHeight);
      if (animFrame < 8) {
         g.drawImage(titleImages[animFrame], 32, 55, 0);
      } else {
         g.drawImage(titleImages[8], titleX, 132, 0);
      }

   }

   /**
    * Main menu: the background every paint; the first three paints after entering only advance
    * subState, and keyPressed ignores menu keys until it reaches 3. Then the entry under the
    * cursor is drawn, red for entry 5, and entry 6 shows the sound state beside it.
    */
   private void drawMenu(Graphics g) {
      ++menuIdleTimer;
      g.setColor(0);
      g.fillRect(0, 0, screenWidth, screenHeight);
      g.drawImage(menuImages[0], 0, 0, Graphics.LEFT | Graphics.TOP);
      switch(subState) {
      case 0:
         ++subState;
         return;
      case 1:
         ++subState;
         return;
      case 2:
         ++subState;
         return;
      case 3:
         g.setColor(16776960);
         if (menuCursor == 5) {
            g.setColor(16711680);
         }

         if (menuCursor == 6) {
            g.drawString(menuItems[menuCursor], screenWidth / 2 - 20, screenHeight - 70, Graphics.HCENTER | Graphics.TOP);
         } else {
            g.drawString(menuItems[menuCursor], screenWidth / 2, screenHeight - 70, Graphics.HCENTER | Graphics.TOP);
         }

         if (soundOn && menuCursor == 6) {
            g.drawString(soundLabels[0], screenWidth / 2 + 20, screenHeight - 70, Graphics.HCENTER | Graphics.TOP);
         } else if (!soundOn && menuCursor == 6) {
            g.drawString(soundLabels[1], screenWidth / 2 + 20, screenHeight - 70, Graphics.HCENTER | Graphics.TOP);
         }
         break;
      default:
         break;
      }

   }

   /**
    * Draws the select screen: backdrop, both panels at their slide positions, the two arrows (the
    * right one mirrored), each character's ship in its panel, and the shot demo once no slide is
    * pending.
    */
   private void drawSelectPlayer(Graphics g) {
      g.drawImage(selectPlayerImages[2], 0, 0, 0);
      g.drawImage(selectPlayerImages[0], selectX1, 185, 0);
      g.drawImage(selectPlayerImages[1], selectX2, 185, 0);
      g.drawImage(selectPlayerImages[3], 25, selectY1, 0);
      g.drawRegion(selectPlayerImages[3], 0, 0, selectPlayerImages[3].getWidth(), selectPlayerImages[3].getHeight(), Sprite.TRANS_MIRROR, 180, selectY2, 0);
      if (playerAnimTick >= 0 && playerAnimTick <= 4) {
         g.drawImage(playerImages[0], selectX1 + 57, 70, Graphics.HCENTER | Graphics.TOP);
      } else {
         g.drawImage(playerImages[1], selectX1 + 57, 70, Graphics.HCENTER | Graphics.TOP);
      }

      // The second character's ship is drawn only while its panel lies between -66 and 158.
      if (selectX2 > -66 && selectX2 < 158) {
         if (playerAnimTick >= 0 && playerAnimTick <= 4) {
            g.drawImage(playerImages[2], selectX2 + 57, 70, Graphics.HCENTER | Graphics.TOP);
         } else {
            g.drawImage(playerImages[3], selectX2 + 57, 70, Graphics.HCENTER | Graphics.TOP);
         }
      }

      if (!leftPressed && !rightPressed && selectedPlayer == 1) {
         if (shotMode == 1) {
            g.drawImage(shot2Images[0], shotX, shotY, 0);
            g.drawImage(shot2Images[0], shotX + 11, shotY, 0);
         }

         if (shotMode == 2) {
            g.drawImage(shot1Images[0], shotX - shotSpread, shotY, 0);
            g.drawImage(shot1Images[0], shotX, shotY, 0);
            g.drawImage(shot1Images[0], shotX + shotSpread, shotY, 0);
         }
      }

      if (!leftPressed && !rightPressed && selectedPlayer == 2) {
         if (shotMode == 3) {
            g.drawImage(shot2Images[1], shotX, shotY, 0);
         }

         if (shotMode == 4) {
            g.drawImage(shot2Images[0], shotX, shotY, 0);
            g.drawImage(shot2Images[0], shotX + 11, shotY, 0);
         }
      }

   }

   /**
    * Draws ground enemies (types 10 to 29) from the last slot down. A dead enemy's slot plays its
    * explosion for 15 paints through enemyFlash, after which spawnEnemy may reuse it; the clip set
    * by the explosion is reset each time.
    */
   private void drawEnemies(Graphics g) {
      for(int i = 19; i >= 0; --i) {
         if (enemyType[i] >= 10 && enemyType[i] <= 29) {
            if (enemyActive[i]) {
               switch(enemyType[i]) {
               case 10:
                  g.drawImage(enemyImages[enemyType[i]][0], enemyX[i], enemyY[i], Graphics.HCENTER | Graphics.VCENTER);
                  break;
               case 11:
                  if (stage == 2) {
                     g.drawImage(enemyImages[enemyType[i]][0], enemyX[i], enemyY[i], Graphics.HCENTER | Graphics.VCENTER);
                  }
                  break;
               case 12:
               case 13:
                  g.drawImage(enemyImages[enemyType[i]][0], enemyX[i], enemyY[i], Graphics.HCENTER | Graphics.VCENTER);
                  break;
               case 29:
                  // Type 29 switches between frames 0 and 1 every 10 paints.
                  g.drawImage(enemyImages[enemyType[i]][frameCounter % 20 / 10], enemyX[i], enemyY[i], Graphics.HCENTER | Graphics.VCENTER);
               }

               // The hit and fire flags last only until the enemy has been drawn once.
               enemyFire[i] = false;
               enemyHit[i] = false;
            } else if (enemyFlash[i] < 15) {
               drawBombFlash2(g, enemyFlash[i], enemyX[i], enemyY[i]);
               ++enemyFlash[i];
               g.setClip(0, 0, screenWidth, screenHeight);
            }
         }
      }

   }

   /**
    * Draws air enemies (type 40 and up) over the boss, with the same explosion handling as
    * drawEnemies. Types 43 to 45 and 47 reuse type 40's image, 49 reuses 13's, and 52 picks its
    * frame by state.
    */
   private void drawBossEnemies(Graphics g) {
      for(int i = 19; i >= 0; --i) {
         if (enemyType[i] >= 40) {
            if (enemyActive[i]) {
               switch(enemyType[i]) {
               case 40:
               case 41:
               case 42:
                  g.drawImage(enemyImages[enemyType[i]][0], enemyX[i], enemyY[i], Graphics.HCENTER | Graphics.VCENTER);
                  break;
               case 43:
               case 44:
               case 45:
               case 47:
                  g.drawImage(enemyImages[40][0], enemyX[i], enemyY[i], Graphics.HCENTER | Graphics.VCENTER);
                  break;
               case 46:
                  g.drawImage(enemyImages[enemyType[i]][0], enemyX[i], enemyY[i], Graphics.HCENTER | Graphics.VCENTER);
                  break;
               case 48:
               case 54:
               case 55:
               case 56:
               case 57:
               case 58:
               default:
                  break;
               case 49:
                  g.drawImage(enemyImages[13][0], enemyX[i], enemyY[i], Graphics.HCENTER | Graphics.VCENTER);
                  break;
               case 50:
                  g.drawImage(enemyImages[enemyType[i]][0], enemyX[i], enemyY[i], Graphics.HCENTER | Graphics.VCENTER);
                  break;
               case 51:
                  g.drawImage(enemyImages[enemyType[i]][0], enemyX[i], enemyY[i], Graphics.HCENTER | Graphics.VCENTER);
                  break;
               case 52:
                  switch(enemyState[i]) {
                  case 1:
                  case 2:
                  case 3:
                     g.drawImage(enemyImages[enemyType[i]][1], enemyX[i], enemyY[i], Graphics.HCENTER | Graphics.VCENTER);
                     break;
                  case 4:
                     g.drawImage(enemyImages[enemyType[i]][0], enemyX[i], enemyY[i], Graphics.HCENTER | Graphics.VCENTER);
                  }
                  break;
               case 59:
                  g.drawImage(enemyImages[enemyType[i]][0], enemyX[i], enemyY[i], Graphics.HCENTER | Graphics.VCENTER);
               }

               enemyFire[i] = false;
               enemyHit[i] = false;
            } else if (enemyFlash[i] < 15) {
               drawBombFlash2(g, enemyFlash[i], enemyX[i], enemyY[i]);
               ++enemyFlash[i];
               g.setClip(0, 0, screenWidth, screenHeight);
            }
         }
      }

   }

   /**
    * Gameplay paint in layer order: background, bomb tint, ground enemies, cloud, boss, air
    * enemies, items, player bullets, HUD, ship, enemy bullets and game over picture. Boss defeat
    * and player bullet hits are resolved here during paint, and the stage clear step runs last.
    */
   private void drawGameplay(Graphics g) {
      this.drawScrollBg(g);
      // Tints on bomb frames 2, 4, 6 and 8.
      if (bombTimer > 0 && bombTimer < 10 && bombTimer % 2 == 0) {
         this.drawBgTint(g);
      }

      this.drawEnemies(g);
      if (stage == 1) {
         this.drawCloud(g);
      }

      if (bossActive) {
         BossSprite.drawIntro(boss, g);
         // A boss whose health dropped below 0 is hidden, scores its max health and takes every
         // enemy bullet off the screen.
         if (boss.health < 0 && boss.visible) {
            boss.visible = false;
            addScore(boss.maxHealth);

            for(int i = 0; i < 80; ++i) {
               enemyBulletActive[i] = false;
            }
         }

         if (boss.visible) {
            BossSprite.paintBoss(boss, g);
         } else if (BossSprite.drawDeath(boss, g)) {
            if (bossIndex < bosses.length - 1) {
               boss = bosses[++bossIndex];
               boss.visible = true;
               boss.x = bosses[bossIndex - 1].x;
               boss.y = bosses[bossIndex - 1].y;
            } else {
               bossActive = false;
               stageCleared = true;
               endTimer = 100;
               dangerCounter = 0;
               dangerShown = false;
            }
         }
      }

      this.drawBossEnemies(g);
      this.drawItems(g);
      this.drawBullets(g);
      this.drawHud(g);
      this.drawPlayer(g);
      this.drawEnemyBullets(g);
      this.drawGameOver(g);
      this.updateStageClear();
   }

   /**
    * Map and loading screen, one step per paint. Phase 0 loads the map and option images and frees
    * the previous enemies and the select images; phase 1 loads stage chunks 0 to 30, phase 2 enemy
    * chunks 0 to 30, after which the stage resets and gameplay starts.
    */
   private void drawMapIntro(Graphics g) {
      switch(subState) {
      case 0:
         mapImage = loadImage("/map.png");
         this.loadStep(6, true, 0);
         this.loadStep(2, false, 30);
         this.loadStep(4, false, 0);
         // -1 so the increment at the end of this paint makes the first chunk 0.
         introCounter = -1;
         ++subState;
         break;
      case 1:
         // The phase 1 bar covers 0 to 15 thirtieths, half the chunk index.
         mapProgress = introCounter / 2;
         if (this.loadStep(1, true, introCounter)) {
            introCounter = -1;
            ++subState;
         }
         break;
      case 2:
         // Phase 2 adds half the chunk index every frame; the clip keeps the bar inside its
         // 162-pixel slot.
         mapProgress += introCounter / 2;
         if (this.loadStep(2, true, introCounter)) {
            this.resetStage();
            introCounter = -1;
            mapProgress = introCounter;
            this.setState((byte)7);
         }
         break;
      default:
         break;
      }

      ++introCounter;
      g.drawImage(mapImage, 0, 0, Graphics.LEFT | Graphics.TOP);
      // The map marker blinks red and white on alternate paints.
      g.setColor(introCounter % 2 == 0 ? 16711680 : 16777215);
      g.fillArc(mapDotX - 2, mapDotY - 2, 4, 4, 0, 360);
      g.setClip(32, 280, 162, 2);
      g.setColor(16711680);
      g.fillRect(42, 280, mapProgress * 162 / 30, 2);
      g.setClip(0, 0, screenWidth, screenHeight);
      g.setColor(0);
      if (stage == 1) {
         g.drawString(stageHints[0], 120, 215, Graphics.HCENTER | Graphics.TOP);
         g.drawString(stageHints[1], 120, 250, Graphics.HCENTER | Graphics.TOP);
      }

      if (stage == 2) {
         g.drawString(stageHints[2], 35, 225, 0);
      }

      if (stage == 3) {
         g.drawString(stageHints[3], 15, 225, 0);
      }

      if (stage == 4) {
         g.drawString(stageHints[4], 35, 225, 0);
      }

   }

   /**
    * Prepares a stage for play. Score, lives, bombs, weapon and shot level reset only when the
    * stage is the one the run started from; the ship, timers and every pool reset each time.
    * Character 1 starts with weapon 0, character 2 with weapon 1.
    */
   private void resetStage() {
      if (stage == selectedStage) {
         inGame = true;
         score = 0;
         lives = 3;
         bombs = 3;
         if (selectedPlayer == 1) {
            weaponType = 0;
         } else {
            weaponType = 1;
         }

         powerLevel = 1;
      }

      enterTick = 0;
      this.resetKeyFlags();
      alive = true;
      respawnTimer = 0;
      hitCooldown = 60;
      invincibleTimer = 20;
      shootTimer = 20;
      subShotTimer = 20;
      playerX = screenWidth >> 1;
      playerY = screenHeight + 20;
      health = 160;
      dangerCounter = 0;
      scriptReady = false;
      frameCounter = 0;
      entering = true;
      tick = 0;
      speedScale = 1;
      bossActive = false;
      stageCleared = false;

      int i;
      for(i = 0; i < bombUsed.length; ++i) {
         bombUsed[i] = false;
      }

      for(i = 0; i < 40; ++i) {
         bulletActive[i] = false;
      }

      for(i = 0; i < 20; ++i) {
         enemyActive[i] = false;
         // 99 marks no explosion in progress, which spawnEnemy needs (15 or more) before reusing
         // the slot.
         enemyFlash[i] = 99;
         // 99 means no item drop.
         enemyDrop[i] = 99;
      }

      for(i = 0; i < 80; ++i) {
         enemyBulletActive[i] = false;
      }

      for(i = 0; i < 10; ++i) {
         itemActive[i] = false;
      }

   }

   /**
    * Ranking screen: position numbers and the five scores drawn with the digit strip.
    */
   private void drawRanking(Graphics g) {
      g.setColor(0);
      g.fillRect(0, 0, screenWidth, screenHeight);
      g.drawImage(menuImages[1], 0, 0, Graphics.LEFT | Graphics.TOP);
      g.setColor(16777215);
      drawOutlinedText(g, "排行榜", screenWidth / 2, 20, 16777215, 0, Graphics.HCENTER | Graphics.TOP);

      for(int i = 0; i < highScores.length; ++i) {
         // Concatenating with an empty string turns the numbers into text for drawNumberText.
         this.drawNumberText(g, 1, i + 1 + "", 20, 120 + i * 20);
         this.drawNumberText(g, 1, highScores[i] + "", (screenWidth >> 1) + 10, 120 + i * 20);
      }

      g.drawString("返回", screenWidth, screenHeight, Graphics.RIGHT | Graphics.BOTTOM);
   }

   /**
    * Help screen built from the second line of /help.txt, which keyPressed loads when the entry is
    * chosen.
    */
   private void drawHelp(Graphics g) {
      g.drawImage(menuImages[1], 0, 0, Graphics.LEFT | Graphics.TOP);
      g.setColor(16777215);
      drawOutlinedText(g, "帮助", screenWidth / 2, 20, 16777215, 0, Graphics.HCENTER | Graphics.TOP);
      Vector v = wrapText(helpText[1], smallFont, textAreaWidth, '^');
      String[] content = new String[v.size()];
      v.copyInto(content);
      drawTextBlock(g, content, 27, 70, screenWidth, screenHeight, 16777215, 0, 0);
      g.drawString("返回", screenWidth, screenHeight, Graphics.RIGHT | Graphics.BOTTOM);
   }

   /**
    * Same layout as help, for /about.txt.
    */
   private void drawAbout(Graphics g) {
      g.drawImage(menuImages[1], 0, 0, Graphics.LEFT | Graphics.TOP);
      g.setColor(16777215);
      drawOutlinedText(g, "关于", screenWidth / 2, 20, 16777215, 0, Graphics.HCENTER | Graphics.TOP);
      Vector v = wrapText(aboutText[1], smallFont, textAreaWidth, '^');
      String[] content = new String[v.size()];
      v.copyInto(content);
      drawTextBlock(g, content, 27, 70, screenWidth, screenHeight, 16777215, 0, 0);
      g.drawString("返回", screenWidth, screenHeight, Graphics.RIGHT | Graphics.BOTTOM);
   }

   /**
    * Ending picture loaded by updateStageClear; any key leaves it through keyPressed.
    */
   private static void drawEnd(Graphics g) {
      g.drawImage(endImage, 0, 0, 0);
   }

   /**
    * Two copies of the background stacked 320 pixels apart scroll down one pixel per tick over a
    * 321-tick cycle; at tick 100 they sit at y 100 and -220.
    */
   private void drawScrollBg(Graphics g) {
      g.drawImage(stageBackground[0], 0, tick % (screenHeight + 1), Graphics.LEFT | Graphics.TOP);
      g.drawImage(stageBackground[0], 0, tick % (screenHeight + 1) - screenHeight, Graphics.LEFT | Graphics.TOP);
   }

   /**
    * After the last life is lost, blinks the game over picture (shown while gameOverTimer % 20 <
    * 10, from 40 on) and at 100 returns to the menu, reloads its images and records the score.
    */
   private void drawGameOver(Graphics g) {
      if (lives <= 0) {
         if (gameOverTimer >= 40 && gameOverTimer % 20 < 10) {
            // The clip limits drawing to the picture, centred horizontally; the shift applies
            // after the subtraction.
            g.setClip(screenWidth - overImage.getWidth() >> 1, screenHeight >> 1, overImage.getWidth(), overImage.getHeight());
            g.drawImage(overImage, screenWidth >> 1, screenHeight >> 1, Graphics.HCENTER | Graphics.TOP);
         }

         if (gameOverTimer >= 100) {
            gameOverTimer = 0;
            this.setState((byte)3);
            subState = 3;
            menuIdleTimer = 0;
            menuCursor = 0;
            inGame = false;
            // Gameplay enemy images are released and menu images reloaded before insertScore
            // writes the record.
            this.loadStep(2, false, 30);
            this.loadStep(0, true, 30);
            this.loadStep(4, true, 0);
            this.insertScore();
         } else {
            ++gameOverTimer;
         }
      }

   }

   /**
    * Stage clear: endTimer counts down from 100; below 70 the ship climbs (70 - endTimer) / 10
    * pixels per frame, 1 at 59 and 7 at 0. When time is up or the ship is off the top, stages 1 to
    * 3 move on and save, and stage 4 shows the ending.
    */
   private void updateStageClear() {
      if (stageCleared) {
         if (endTimer > 0) {
            --endTimer;
         }

         if (endTimer < 70 && playerY + 10 > 0) {
            playerY -= (70 - endTimer) / 10;
         }

         if (endTimer <= 0 || playerY + 10 < 0) {
            if (stage < 4) {
               ++stage;
               // The next stage number is saved along with the save flag, so continue resumes
               // there.
               this.saveLevel();
               hasSaveGame = true;
               saveSaveFlag();
               this.setState((byte)5);
               return;
            }

            endImage = loadImage("/imgend.png");
            this.loadStep(1, false, 0);
            this.loadStep(6, false, 0);
            this.setState((byte)9);
            this.insertScore();
         }
      }

   }

   /**
    * Draws the ship by phase: the fly-in frame with shadow, then the normal animation with charge
    * glow and side guns, and when dead the explosion and fall until respawn.
    */
   private void drawPlayer(Graphics g) {
      if (alive) {
         if (entering) {
            ++entryTimer;
            if (entryTimer >= 60) {
               entryOffset += 5;
            }

            if (entryTimer >= 30) {
               ++entryOffset;
            }

            if (selectedPlayer == 1) {
               g.drawImage(playerImages[0], playerX, playerY, Graphics.HCENTER | Graphics.VCENTER);
            } else {
               g.drawImage(playerImages[2], playerX, playerY, Graphics.HCENTER | Graphics.VCENTER);
            }

            g.drawRegion(shadowImages[0], 0, 0, shadowImages[0].getWidth(), shadowImages[0].getHeight(), Sprite.TRANS_NONE, playerX + 5, playerY + 20, Graphics.HCENTER | Graphics.VCENTER);
         } else {
            if (charging && chargeLevel >= 100) {
               if (chargeFrame >= 0 && chargeFrame < 2) {
                  g.drawImage(chargeImages[2], playerX, playerY, Graphics.HCENTER | Graphics.VCENTER);
               } else if (chargeFrame >= 2 && chargeFrame < 4) {
                  g.drawImage(chargeImages[3], playerX, playerY, Graphics.HCENTER | Graphics.VCENTER);
               } else if (chargeFrame >= 4 && chargeFrame < 6) {
                  g.drawImage(chargeImages[4], playerX, playerY, Graphics.HCENTER | Graphics.VCENTER);
               }
            }

            // During mercy frames the ship and shadow show only when hitCooldown is a multiple of
            // 3, so it flickers.
            if (hitCooldown > 0 && hitCooldown % 3 == 0 || hitCooldown <= 0) {
               g.drawImage(shadowImages[0], playerX + 5, playerY + 20, Graphics.HCENTER | Graphics.VCENTER);
               // tick % 8 picks the frame: 0 to 3 the first, 4 to 7 the second.
               if (tick % 8 >= 0 && tick % 8 <= 3) {
                  if (selectedPlayer == 1) {
                     g.drawImage(playerImages[0], playerX, playerY, Graphics.HCENTER | Graphics.VCENTER);
                  } else {
                     g.drawImage(playerImages[2], playerX, playerY, Graphics.HCENTER | Graphics.VCENTER);
                  }
               } else if (tick % 8 >= 4 && tick % 8 <= 7) {
                  if (selectedPlayer == 1) {
                     g.drawImage(playerImages[1], playerX, playerY, Graphics.HCENTER | Graphics.VCENTER);
                  } else {
                     g.drawImage(playerImages[3], playerX, playerY, Graphics.HCENTER | Graphics.VCENTER);
                  }
               }
            }

            if (powerLevel >= 4) {
               g.drawImage(subShotImage, playerX - 20, playerY + 4, Graphics.HCENTER | Graphics.VCENTER);
               g.drawImage(subShotImage, playerX + 20, playerY + 4, Graphics.HCENTER | Graphics.VCENTER);
            }
         }

         // The small charge glow is drawn below 100; chargeFrame 0 to 1 and 2 to 3 alternate its
         // two images.
         if (charging && chargeLevel < 100) {
            if (chargeFrame >= 0 && chargeFrame < 2) {
               g.drawImage(chargeImages[0], playerX, playerY, Graphics.HCENTER | Graphics.VCENTER);
            } else {
               g.drawImage(chargeImages[1], playerX, playerY, Graphics.HCENTER | Graphics.VCENTER);
            }
         }
      } else if (respawnTimer < 40) {
         // Death: explosion frames while respawnTimer is under 15 (drawBombFlash draws nothing for
         // 15 to 17), sinking 1 pixel a frame, then a fall that speeds up, 17 pixels at 18 and 38
         // at 39.
         if (respawnTimer < 18) {
            drawBombFlash(g, respawnTimer, playerX, playerY);
            ++playerY;
         } else {
            playerY += respawnTimer - 1;
         }

         ++respawnTimer;
      } else if (lives > 0) {
         this.resetPlayer();
      }

   }

   /**
    * Moves the ship for one frame. The fly-in lifts it 2 pixels a frame for 39 frames, 78 pixels
    * from y 340 to 262, and returns control at frame 60. After that, each held direction moves it
    * moveSpeed pixels, clamped to 7..233 horizontally and 10..310 vertically.
    */
   private void movePlayer() {
      if (entering) {
         ++enterTick;
         if (enterTick < 40) {
            playerY -= 2;
         }

         if (enterTick >= 60) {
            entering = false;
            enterTick = 0;
            entryTimer = 10;
            entryOffset = 0;
         }
      } else {
         // Invincible frames after a respawn carry the ship upward and ignore input.
         if (invincibleTimer > 0) {
            playerY -= 4;
            return;
         }

         if (alive && invincibleTimer <= 0) {
            if (moveUp) {
               playerY = playerY <= 10 ? 10 : playerY - moveSpeed;
            }

            if (moveDown) {
               playerY = playerY >= screenHeight - 10 ? screenHeight - 10 : playerY + moveSpeed;
            }

            if (moveLeft) {
               playerX = playerX <= 7 ? 7 : playerX - moveSpeed;
            }

            if (moveRight) {
               playerX = playerX >= screenWidth - 7 ? screenWidth - 7 : playerX + moveSpeed;
            }
         }
      }

   }

   /**
    * Draws a number string from the digit strip numberFont, one glyph at a time through a
    * 6-pixel-wide clip, then restores the full clip; only type 1 draws anything.
    */
   private void drawNumberText(Graphics g, int type, String num, int sx, int sy) {
      String subString = null;
      int x = 0;
      int y = 0;

      for(int i = 0; i < num.length(); ++i) {
         subString = num.substring(i, i + 1);
         x = sx + i * (fontCharWidth + fontSpacing);
         y = sy;
         // A one-character string's hashCode is its character code, so '0' (48) gives id 16 and
         // offset 0, while '5' gives 21 and shifts the strip 30 pixels left.
         int id = subString.hashCode() - 32;
         if (type == 1) {
            g.setClip(x, y, fontCharWidth, numberFont.getHeight());
            g.drawImage(numberFont, x - (id - 16) * fontCharWidth, y, Graphics.LEFT | Graphics.TOP);
         }
      }

      g.setClip(0, 0, screenWidth, screenHeight);
   }

   /**
    * HUD over the playfield: weapon icon, gauge and health bars whose widths are the raw values,
    * spare lives (lives - 1, never below 0), bombs and score.
    */
   private void drawHud(Graphics g) {
      g.setColor(16777215);
      g.drawImage(uiImage, 0, 0, 0);
      g.drawImage(weaponIcons[weaponType], 17, 6, 0);
      g.setColor(255, 255, 0);
      g.fillRect(75, 8, gaugeEnergy, 3);
      g.setColor(0, 255, 0);
      g.fillRect(75, 5, health, 3);
      if (lives - 1 < 0) {
         this.drawNumberText(g, 1, "0", 84, 20);
      } else {
         this.drawNumberText(g, 1, lives - 1 + "", 84, 20);
      }

      this.drawNumberText(g, 1, bombs + "", 103, 20);
      this.drawNumberText(g, 1, score + "", scoreOffset + 158, 20);
   }

   /**
    * Explosion effect: a 29 by 27 clip window shows one of three frames laid side by side in
    * bombEffectImage, each for 5 time units (0-4, 5-9, 10-14); later times draw nothing. The
    * caller must reset the clip.
    */
   private static void drawBombFlash(Graphics g, int time, int x, int y) {
      g.setClip(x - 14, y - 13, 29, 27);
      if (time >= 0 && time < 5) {
         g.drawImage(bombEffectImage, x - 14, y - 13, 0);
      } else if (time >= 5 && time < 10) {
         g.drawImage(bombEffectImage, x - 14 - 29, y - 13, 0);
      } else if (time >= 10 && time < 15) {
         g.drawImage(bombEffectImage, x - 14 - 58, y - 13, 0);
      }

   }

   /**
    * Same effect as drawBombFlash, used for enemy explosions.
    */
   private static void drawBombFlash2(Graphics g, int time, int x, int y) {
      g.setClip(x - 14, y - 13, 29, 27);
      if (time >= 0 && time < 5) {
         g.drawImage(bombEffectImage, x - 14, y - 13, 0);
      } else if (time >= 5 && time < 10) {
         g.drawImage(bombEffectImage, x - 14 - 29, y - 13, 0);
      } else if (time >= 10 && time < 15) {
         g.drawImage(bombEffectImage, x - 14 - 58, y - 13, 0);
      }

   }

   /**
    * Same effect again, reached from other classes through drawBombFlashAt.
    */
   private static void drawBombFlash3(Graphics g, int time, int x, int y) {
      g.setClip(x - 14, y - 13, 29, 27);
      if (time >= 0 && time < 5) {
         g.drawImage(bombEffectImage, x - 14, y - 13, 0);
      } else if (time >= 5 && time < 10) {
         g.drawImage(bombEffectImage, x - 14 - 29, y - 13, 0);
      } else if (time >= 10 && time < 15) {
         g.drawImage(bombEffectImage, x - 14 - 58, y - 13, 0);
      }

   }

   /**
    * Applies a picked-up item: 0 raises the shot level to at most 5, 1 adds a bomb and 2 a life
    * (each to at most 9), 3 shortens the volley delay to no less than 3.
    */
   private void applyPowerUp(int type) {
      switch(type) {
      case 0:
         if (powerLevel < 5) {
            ++powerLevel;
         }
         break;
      case 1:
         if (bombs < 9) {
            ++bombs;
         }
         break;
      case 2:
         if (lives < 9) {
            ++lives;
         }
         break;
      case 3:
         if (shootDelay > 3) {
            --shootDelay;
         }
         break;
      default:
         break;
      }

   }

   /**
    * Fills the view with a pale colour for the current weapon during a bomb flash, then leaves the
    * colour white.
    */
   private void drawBgTint(Graphics g) {
      switch(weaponType) {
      case 0:
         g.setColor(205, 243, 250);
         break;
      case 1:
         g.setColor(207, 255, 172);
         break;
      case 2:
         g.setColor(252, 241, 143);
      }

      g.fillRect(0, 0, screenWidth, screenHeight);
      g.setColor(16777215);
   }

   /**
    * Fires a bomb when one is held, the ship is alive and no bomb is active: 50 mercy frames, then
    * five missiles (type 5) launched from below the screen at fifths of its width. On 240 pixels
    * they start at x 48, 192, 96, 144 and 63, between 66 and 190 pixels under the bottom edge, so
    * they enter staggered.
    */
   private void fireBomb() {
      if (bombs > 0 && alive && !bombUsed[0] && !bombUsed[1] && !bombUsed[2]) {
         hitCooldown = 50;
         bombTimer = 0;
         --bombs;
         bombUsed[weaponType] = true;
         switch(weaponType) {
         case 0:
            // All three weapons launch the same missile pattern; only the flag set and the tint
            // colour differ.
            this.spawnBullet(5, 0, -10, screenWidth / 5, screenHeight + 66);
            this.spawnBullet(5, 0, -15, screenWidth / 5 * 4, screenHeight + 132);
            this.spawnBullet(5, 0, 0, screenWidth / 5 * 2, screenHeight + 150);
            this.spawnBullet(5, 0, -5, screenWidth / 5 * 3, screenHeight + 150);
            this.spawnBullet(5, 0, -10, screenWidth / 5 + 15, screenHeight + 190);
            break;
         case 1:
            this.spawnBullet(5, 0, -10, screenWidth / 5, screenHeight + 66);
            this.spawnBullet(5, 0, -15, screenWidth / 5 * 4, screenHeight + 132);
            this.spawnBullet(5, 0, 0, screenWidth / 5 * 2, screenHeight + 150);
            this.spawnBullet(5, 0, -5, screenWidth / 5 * 3, screenHeight + 150);
            this.spawnBullet(5, 0, -10, screenWidth / 5 + 15, screenHeight + 190);
            break;
         case 2:
            this.spawnBullet(5, 0, -10, screenWidth / 5, screenHeight + 66);
            this.spawnBullet(5, 0, -15, screenWidth / 5 * 4, screenHeight + 132);
            this.spawnBullet(5, 0, 0, screenWidth / 5 * 2, screenHeight + 150);
            this.spawnBullet(5, 0, -5, screenWidth / 5 * 3, screenHeight + 150);
            this.spawnBullet(5, 0, -10, screenWidth / 5 + 15, screenHeight + 190);
         }
      }

   }

   /**
    * Side guns: weapons 0 and 1 fire two parallel shots 15 pixels to each side; weapon 2 cycles
    * shotFrame through 1, 2, 3, 4, 0, which modulo 4 gives 1, 2, 3, 0, 0, a pattern of staggered
    * muzzle offsets. Shots start at 3 or 5 pixels per frame and accelerate in moveBullets.
    */
   private void fireSubShots() {
      switch(weaponType) {
      case 0:
         this.spawnBullet(10, 0, -30, playerX - 15, playerY);
         this.spawnBullet(10, 0, -30, playerX + 15, playerY);
         break;
      case 1:
         this.spawnBullet(11, 0, -30, playerX - 15, playerY);
         this.spawnBullet(11, 0, -30, playerX + 15, playerY);
         break;
      case 2:
         ++shotFrame;
         if (shotFrame > 4) {
            shotFrame = 0;
         }

         if (shotFrame % 4 == 0) {
            this.spawnBullet(12, 0, -50, playerX - 15, playerY - 6);
            this.spawnBullet(12, 0, -50, playerX + 15, playerY - 6);
         } else if (shotFrame % 4 == 1) {
            this.spawnBullet(12, 0, -50, playerX - 10, playerY - 9);
            this.spawnBullet(12, 0, -50, playerX + 10, playerY - 3);
         } else if (shotFrame % 4 == 2) {
            this.spawnBullet(12, 0, -50, playerX - 5, playerY - 12);
            this.spawnBullet(12, 0, -50, playerX + 5, playerY);
         } else {
            this.spawnBullet(12, 0, -50, playerX + 10, playerY - 9);
            this.spawnBullet(12, 0, -50, playerX - 10, playerY - 3);
         }
         break;
      default:
         // An unknown weapon returns before the timer reset.
         return;
      }

      subShotTimer = 7;
   }

   /**
    * Fatal hit, ignored during mercy frames: drops items near the ship depending on the shot
    * level, plus a speed item when 3 or more bombs remain, then spends a life, marks the ship dead
    * and resets the shot level to 1.
    */
   private void onPlayerHit() {
      if (hitCooldown <= 0) {
         switch(powerLevel) {
         case 1:
         case 2:
            this.spawnItem(0, playerX, playerY - 30);
            break;
         case 3:
            this.spawnItem(0, playerX - 20, playerY - 50);
            this.spawnItem(3, playerX + 10, playerY - 30);
            break;
         case 4:
            this.spawnItem(0, playerX - 20, playerY - 50);
            this.spawnItem(0, playerX + 10, playerY - 30);
            break;
         case 5:
            this.spawnItem(0, playerX - 20, playerY - 50);
            this.spawnItem(0, playerX, playerY - 30);
            this.spawnItem(1, playerX + 20, playerY - 70);
            break;
         default:
            break;
         }

         if (bombs >= 3) {
            this.spawnItem(3, playerX, playerY - 50);
         }

         --lives;
         alive = false;
         powerLevel = 1;
      }

   }

   /**
    * Takes the first free slot of the 40, storing the pixel position in tenths; nothing is fired
    * while the ship is dead or when every slot is busy.
    */
   private void spawnBullet(int type, int vx, int vy, int x, int y) {
      if (alive) {
         for(int i = 0; i < 40; ++i) {
            if (!bulletActive[i]) {
               bulletActive[i] = true;
               bulletType[i] = type;
               bulletVx[i] = vx;
               bulletVy[i] = vy;
               bulletX[i] = x * 10;
               bulletY[i] = y * 10;
               break;
            }
         }
      }

   }

   /**
    * Fires one volley for the current weapon and level and resets shootTimer. Weapon 0 fans
    * outward, weapon 1 fires a vertical column and weapon 2 parallel streams; higher levels add
    * bullets. Velocities are tenths per frame, so vx -10 and vy -90 drift 1 pixel left while
    * rising 9.
    */
   private void firePlayer() {
      // a released full charge fires one powered volley at level 6
      if (chargeState == 2 && (weaponType == 2 || weaponType == 0)) {
         savedPower = powerLevel;
         powerLevel = 6;
      }

      // The label lets inner cases leave the whole weapon switch at once.
      weaponSwitch:
      switch(weaponType) {
      case 0:
         switch(powerLevel) {
         case 1:
            this.spawnBullet(0, -10, -90, playerX - 5, playerY - 10);
            this.spawnBullet(0, 10, -90, playerX + 5, playerY - 10);
            shootTimer = shootDelay;
            break weaponSwitch;
         case 2:
            this.spawnBullet(0, -15, -100, playerX - 5, playerY - 10);
            this.spawnBullet(0, 0, -100, playerX - 2, playerY - 10);
            this.spawnBullet(0, 15, -100, playerX + 5, playerY - 10);
            shootTimer = shootDelay;
            break weaponSwitch;
         case 3:
            this.spawnBullet(0, -20, -100, playerX - 10, playerY - 8);
            this.spawnBullet(0, -5, -110, playerX - 5, playerY - 10);
            this.spawnBullet(0, 5, -110, playerX + 5, playerY - 10);
            this.spawnBullet(0, 20, -100, playerX + 10, playerY - 8);
            shootTimer = shootDelay;
            break weaponSwitch;
         case 4:
            this.spawnBullet(0, 0, -120, playerX - 2, playerY - 10);
            this.spawnBullet(0, -15, -120, playerX - 7, playerY - 8);
            this.spawnBullet(0, 15, -120, playerX + 7, playerY - 8);
            this.spawnBullet(0, -25, -110, playerX - 14, playerY - 6);
            this.spawnBullet(0, 25, -110, playerX + 14, playerY - 6);
            shootTimer = shootDelay;
            break weaponSwitch;
         case 5:
            this.spawnBullet(0, -5, -120, playerX - 2, playerY - 10);
            this.spawnBullet(0, 5, -120, playerX + 2, playerY - 10);
            this.spawnBullet(0, -15, -120, playerX - 7, playerY - 8);
            this.spawnBullet(0, 15, -120, playerX + 7, playerY - 8);
            this.spawnBullet(0, -25, -110, playerX - 14, playerY - 6);
            this.spawnBullet(0, 25, -110, playerX + 14, playerY - 6);
            shootTimer = shootDelay;
            break weaponSwitch;
         case 6:
            // Charged volley: seven type-15 bullets, then the charge is spent and the saved level
            // restored.
            this.spawnBullet(15, -13, -120, playerX - 5, playerY - 10);
            this.spawnBullet(15, 13, -120, playerX + 5, playerY - 10);
            this.spawnBullet(15, -21, -120, playerX - 9, playerY - 8);
            this.spawnBullet(15, 0, -120, playerX, playerY - 12);
            this.spawnBullet(15, 21, -120, playerX + 9, playerY - 8);
            this.spawnBullet(15, -25, -110, playerX - 17, playerY - 6);
            this.spawnBullet(15, 25, -110, playerX + 17, playerY - 6);
            chargeState = 0;
            shootTimer = shootDelay;
            powerLevel = savedPower;
            break;
         default:
            break;
         }
         break;
      case 1:
         switch(powerLevel) {
         case 1:
            // Weapon 1 spends a charge as one type-13 shot, which hits with a larger fixed box,
            // instead of switching to level 6.
            if (chargeState != 2) {
               this.spawnBullet(2, 0, -90, playerX, playerY - 19);
            } else {
               this.spawnBullet(13, 0, -90, playerX, playerY - 19);
               chargeState = 0;
            }
            break;
         case 2:
            if (chargeState != 2) {
               this.spawnBullet(2, 0, -100, playerX, playerY - 19);
               this.spawnBullet(2, 0, -90, playerX, playerY - 24);
            } else {
               this.spawnBullet(13, 0, -90, playerX, playerY - 19);
               chargeState = 0;
            }
            break;
         case 3:
            if (chargeState != 2) {
               this.spawnBullet(2, 0, -100, playerX, playerY - 19);
               this.spawnBullet(2, 0, -90, playerX, playerY - 29);
            } else {
               this.spawnBullet(13, 0, -90, playerX, playerY - 19);
               chargeState = 0;
            }
            break;
         case 4:
            if (chargeState != 2) {
               this.spawnBullet(2, 0, -120, playerX, playerY - 19);
               this.spawnBullet(2, 0, -90, playerX, playerY - 34);
            } else {
               this.spawnBullet(13, 0, -90, playerX, playerY - 19);
               chargeState = 0;
            }
            break;
         case 5:
            if (chargeState != 2) {
               this.spawnBullet(2, 0, -120, playerX, playerY - 19);
               this.spawnBullet(2, 0, -90, playerX, playerY - 39);
            } else {
               this.spawnBullet(13, 0, -90, playerX, playerY - 19);
               chargeState = 0;
            }
            break;
         default:
            // Any other level leaves without resetting shootTimer, so firePlayer is tried again
            // next frame.
            break weaponSwitch;
         }

         // Shared timer reset for every weapon 1 level.
         shootTimer = shootDelay;
         break;
      case 2:
         switch(powerLevel) {
         case 1:
            this.spawnBullet(1, 0, -110, playerX - 3, playerY - 19);
            this.spawnBullet(1, 0, -110, playerX + 3, playerY - 19);
            shootTimer = shootDelay;
            break;
         case 2:
            this.spawnBullet(1, 0, -110, playerX - 5, playerY - 15);
            this.spawnBullet(1, 0, -110, playerX, playerY - 19);
            this.spawnBullet(1, 0, -110, playerX + 5, playerY - 15);
            shootTimer = shootDelay;
            break;
         case 3:
            this.spawnBullet(1, 0, -120, playerX - 2, playerY - 19);
            this.spawnBullet(1, 0, -120, playerX + 2, playerY - 19);
            this.spawnBullet(1, 0, -120, playerX - 5, playerY - 17);
            this.spawnBullet(1, 0, -120, playerX + 5, playerY - 17);
            shootTimer = shootDelay;
            break;
         case 4:
            this.spawnBullet(1, 0, -120, playerX, playerY - 19);
            this.spawnBullet(1, 0, -120, playerX - 4, playerY - 16);
            this.spawnBullet(1, 0, -120, playerX + 4, playerY - 16);
            this.spawnBullet(1, 0, -120, playerX - 8, playerY - 13);
            this.spawnBullet(1, 0, -120, playerX + 8, playerY - 13);
            shootTimer = shootDelay;
            break;
         case 5:
            this.spawnBullet(1, 0, -120, playerX - 2, playerY - 19);
            this.spawnBullet(1, 0, -120, playerX + 2, playerY - 19);
            this.spawnBullet(1, 0, -120, playerX - 5, playerY - 16);
            this.spawnBullet(1, 0, -120, playerX + 5, playerY - 16);
            this.spawnBullet(1, 0, -120, playerX - 8, playerY - 13);
            this.spawnBullet(1, 0, -120, playerX + 8, playerY - 13);
            shootTimer = shootDelay;
            break;
         case 6:
            this.spawnBullet(14, 0, -120, playerX - 3, playerY - 38);
            this.spawnBullet(14, 0, -120, playerX + 3, playerY - 38);
            this.spawnBullet(14, 0, -120, playerX - 11, playerY - 32);
            this.spawnBullet(14, 0, -120, playerX + 11, playerY - 32);
            this.spawnBullet(14, 0, -120, playerX - 17, playerY - 26);
            this.spawnBullet(14, 0, -120, playerX + 17, playerY - 26);
            chargeState = 0;
            shootTimer = shootDelay;
            powerLevel = savedPower;
            break;
         default:
            break;
         }
         break;
      default:
         break;
      }

   }

   /**
    * Moves active player bullets by their velocity. Side-gun shots (types 10 to 12) gain 2 tenths
    * of upward speed per frame; bomb missiles gain i % 5 tenths, or 1 when that is 0, so slot 7
    * accelerates by 2 and slot 10 by 1, spreading the salvo. Off-screen removal happens in
    * checkBulletHits.
    */
   private void moveBullets() {
      for(int i = 39; i >= 0; --i) {
         if (bulletActive[i]) {
            if (bulletType[i] == 10 || bulletType[i] == 11 || bulletType[i] == 12) {
               bulletVy[i] -= 2;
            }

            if (bulletType[i] == 5) {
               bulletVy[i] -= i % 5 == 0 ? 1 : i % 5;
            }

            bulletX[i] += bulletVx[i];
            bulletY[i] += bulletVy[i];
         }
      }

   }

   /**
    * Resolves player bullet hits, run from drawBullets during paint so it can draw hit sparks
    * directly; it also rebuilds bombUsed[2] from the missiles still alive.
    */
   private void checkBulletHits(Graphics g) {
      bombUsed[2] = false;

      for(int i = 0; i < 40; ++i) {
         if (bulletActive[i]) {
            switch(bulletType[i]) {
            case 0:
            case 1:
            case 2:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
               // Ordinary bullets stay alive while no more than 10 pixels above the top and inside
               // the screen width; otherwise the slot is freed below.
               if (bulletY[i] / 10 >= -10 && bulletX[i] / 10 >= 0 && bulletX[i] / 10 <= screenWidth) {
                  for(int j = 0; j < 20; ++j) {
                     // A hit needs the bullet within the enemy's half width and half height; each
                     // hit does 10 plus any pending charge bonus, which is then cleared, so a full
                     // charge released at level 3 adds 60 to one hit.
                     if (bulletType[i] != 13 && enemyActive[j] && Math.abs(bulletX[i] / 10 - enemyX[j]) <= enemyW[j] >> 1 && Math.abs(bulletY[i] / 10 - enemyY[j]) <= enemyH[j] >> 1) {
                        // While weapon 1 is selected, bullets that hit stay active and can hit
                        // again; with other weapons they are spent.
                        if (weaponType != 1) {
                           bulletActive[i] = false;
                        }

                        if (enemyHp[j] > 0) {
                           enemyHit[j] = true;
                           enemyHp[j] -= 10 + chargePower;
                           if (chargePower != 0) {
                              chargePower = 0;
                           }

                           if (frameCounter % 4 < 2) {
                              g.drawImage(hitImages[0], bulletX[i] / 10, bulletY[i] / 10, Graphics.HCENTER | Graphics.VCENTER);
                           } else {
                              g.drawImage(hitImages[1], bulletX[i] / 10, bulletY[i] / 10, Graphics.HCENTER | Graphics.VCENTER);
                           }
                        }

                        // The kill happens in the same pass once health reaches 0.
                        if (enemyHp[j] <= 0) {
                           this.killEnemy(j);
                        }
                     }

                     // The type-13 charged shot uses a fixed 20 by 45 half-box instead of the
                     // enemy's size.
                     if (bulletType[i] == 13 && enemyActive[j] && Math.abs(bulletX[i] / 10 - enemyX[j]) <= 20 && Math.abs(bulletY[i] / 10 - enemyY[j]) <= 45) {
                        if (weaponType != 1) {
                           bulletActive[i] = false;
                        }

                        if (enemyHp[j] > 0) {
                           enemyHit[j] = true;
                           enemyHp[j] -= 10 + chargePower;
                           if (chargePower != 0) {
                              chargePower = 0;
                           }

                           if (frameCounter % 4 < 2) {
                              g.drawImage(hitImages[0], bulletX[i] / 10, bulletY[i] / 10, Graphics.HCENTER | Graphics.VCENTER);
                           } else {
                              g.drawImage(hitImages[1], bulletX[i] / 10, bulletY[i] / 10, Graphics.HCENTER | Graphics.VCENTER);
                           }
                        }

                        if (enemyHp[j] <= 0) {
                           this.killEnemy(j);
                        }
                     }
                  }

                  // Boss hits use the per-type box and require the boss to be visible and started.
                  if (boss.visible && boss.started && Math.abs(bulletX[i] / 10 - boss.x) <= bossHitBoxes[boss.type - 1][0] && Math.abs(bulletY[i] / 10 - boss.y) <= bossHitBoxes[boss.type - 1][1]) {
                     if (weaponType != 1) {
                        bulletActive[i] = false;
                     }

                     BossSprite.applyDamage(boss, 10 + chargePower);
                     if (chargePower != 0) {
                        chargePower = 0;
                     }

                     if (frameCounter % 4 < 2) {
                        g.drawImage(hitImages[0], bulletX[i] / 10, bulletY[i] / 10, Graphics.HCENTER | Graphics.VCENTER);
                     } else {
                        g.drawImage(hitImages[1], bulletX[i] / 10, bulletY[i] / 10, Graphics.HCENTER | Graphics.VCENTER);
                     }
                  }
                  break;
               }

               bulletActive[i] = false;
               break;
            case 5:
               // Any live missile keeps bomb 2 marked active.
               bombUsed[2] = true;
               // A missile is freed once its 66-pixel reach is entirely above the screen.
               if (bulletY[i] / 10 + 66 < 0) {
                  bulletActive[i] = false;
                  break;
               }

               for(int j = 0; j < 20; ++j) {
                  // Missiles strike a tall area, the enemy's half size plus 8 across and 66 up and
                  // down, for 100 per frame; an enemy already at 0 or less is killed on its next
                  // overlapping frame.
                  if (enemyActive[j] && Math.abs(bulletX[i] / 10 - enemyX[j]) <= (enemyW[j] >> 1) + 8 && Math.abs(bulletY[i] / 10 - enemyY[j]) <= (enemyH[j] >> 1) + 66) {
                     if (enemyHp[j] <= 0) {
                        this.killEnemy(j);
                     } else {
                        enemyHit[j] = true;
                        enemyHp[j] -= 100;
                     }
                  }
               }

               if (boss.visible && boss.started && Math.abs(bulletX[i] / 10 - boss.x) <= bossHitBoxes[boss.type - 1][0] + 8 && Math.abs(bulletY[i] / 10 - boss.y) <= bossHitBoxes[boss.type - 1][1] + 66) {
                  BossSprite.applyDamage(boss, 100);
               }
               break;
            default:
               break;
            }
         }
      }

   }

   /**
    * Resolves hits first, then draws the surviving bullets; drawing is skipped while dead, during
    * the fly-in or after a clear, though hits are still resolved.
    */
   private void drawBullets(Graphics g) {
      g.setClip(0, 0, screenWidth, screenHeight);
      this.checkBulletHits(g);
      if (alive && !entering && !stageCleared) {
         for(int i = 0; i < 40; ++i) {
            if (bulletActive[i]) {
               switch(bulletType[i]) {
               case 0:
                  g.drawImage(shot1Images[0], bulletX[i] / 10, bulletY[i] / 10, Graphics.HCENTER | Graphics.VCENTER);
                  break;
               case 1:
                  g.drawImage(shot2Images[0], bulletX[i] / 10, bulletY[i] / 10, Graphics.HCENTER | Graphics.VCENTER);
                  break;
               case 2:
                  g.drawImage(shot2Images[1], bulletX[i] / 10, bulletY[i] / 10, Graphics.HCENTER | Graphics.VCENTER);
                  break;
               case 5:
                  g.drawImage(sa3Images[0], bulletX[i] / 10, bulletY[i] / 10, Graphics.HCENTER | Graphics.VCENTER);
                  break;
               case 10:
                  g.drawImage(shotDanImages[0], bulletX[i] / 10, bulletY[i] / 10, Graphics.HCENTER | Graphics.VCENTER);
                  break;
               case 11:
                  g.drawImage(shotDanImages[1], bulletX[i] / 10, bulletY[i] / 10, Graphics.HCENTER | Graphics.VCENTER);
                  break;
               case 12:
                  g.drawImage(shotDanImages[3], bulletX[i] / 10, bulletY[i] / 10, Graphics.HCENTER | Graphics.VCENTER);
                  break;
               case 13:
                  g.drawImage(shot2Images[2], bulletX[i] / 10, bulletY[i] / 10, Graphics.HCENTER | Graphics.VCENTER);
                  break;
               case 14:
                  g.drawImage(shot2Images[3], bulletX[i] / 10, bulletY[i] / 10, Graphics.HCENTER | Graphics.VCENTER);
                  break;
               case 15:
                  g.drawImage(shot2Images[4], bulletX[i] / 10, bulletY[i] / 10, Graphics.HCENTER | Graphics.VCENTER);
                  break;
               default:
                  break;
               }
            }
         }
      }

      g.setClip(0, 0, screenWidth, screenHeight);
   }

   /**
    * Adds points and awards one extra life per threshold passed: 200000, 800000 and 1000000. Going
    * from 199990 by 500 to 200490 gives a life and moves bonusIndex to 1. A score below the first
    * threshold resets the index, as on the first kill of a new run; one call awards at most one
    * life.
    */
   private void addScore(int val) {
      score += val;
      if (score < bonusThresholds[0] && bonusIndex != 0) {
         bonusIndex = 0;
      }

      if (bonusIndex < bonusThresholds.length && score >= bonusThresholds[bonusIndex]) {
         ++bonusIndex;
         ++lives;
      }

   }

   /**
    * Draws the text nine times in the outline colour, at each offset within one pixel, then once
    * in the inner colour on top.
    */
   private static void drawOutlinedText(Graphics g, String text, int x, int y, int innerColor, int outline, int anchor) {
      g.setColor(outline);

      for(byte dx = -1; dx <= 1; ++dx) {
         for(byte dy = -1; dy <= 1; ++dy) {
            g.drawString(text, x + dx, y + dy, anchor);
         }
      }

      g.setColor(innerColor);
      g.drawString(text, x, y, anchor);
   }

   // one script entry is consumed every 30 ticks; the boss appears after the last one
   private void updateScript() {
      // The first call only picks the stage's script and spawns nothing. Each later call spawns
      // the next entry; stage 1 has 104 entries, so with speedScale 1 the boss fight starts on
      // tick 3151, and only once because scriptIndex keeps counting past the end.
      if (!scriptReady) {
         switch(stage) {
         case 1:
            spawnScript = new int[]{0, 0, 0, 45, 0, 13, 0, 13, 0, 44,
                  0, 0, 46, 0, 0, 0, 40, 0, 42, 0,
                  43, 0, 0, 43, 45, 0, 0, 0, 49, 0,
                  43, 0, 13, 0, 0, 0, 46, 0, 0, 40,
                  0, 0, 13, 0, 0, 13, 0, 0, 41, 0,
                  0, 42, 0, 44, 0, 40, 0, 41, 0, 0,
                  41, 0, 0, 0, 40, 0, 42, 0, 42, 0,
                  0, 41, 40, 0, 0, 41, 43, 0, 0, 0,
                  45, 0, 0, 0, 40, 0, 41, 0, 49, 0,
                  43, 0, 0, 0, 42, 0, 0, 41, 41, 0,
                  40, 0, 0, 0};
            break;
         case 2:
            spawnScript = new int[]{0, 0, 16, 12, 0, 20, 0, 0, 46, 16,
                  0, 11, 12, 14, 46, 0, 0, 18, 0, 19,
                  0, 20, 15, 0, 0, 18, 18, 18, 0, 46,
                  0, 19, 20, 18, 20, 13, 0, 11, 20, 0,
                  0, 16, 0, 0, 46, 12, 11, 46, 18, 20,
                  0, 0, 18, 18, 19, 19, 18, 0, 11, 0,
                  0, 12, 11, 46, 0, 20, 0, 18, 15, 0,
                  0, 18, 11, 0, 13, 0, 13, 0, 16, 0,
                  0, 15, 0, 11, 12, 11, 46, 11, 0, 0,
                  0, 18, 12, 11, 12, 11, 46, 12, 0, 19,
                  0, 20, 0, 13, 0, 14, 0, 18, 0, 0};
            break;
         case 3:
            spawnScript = new int[]{0, 50, 51, 0, 0, 50, 51, 0, 51, 0,
                  0, 50, 0, 58, 50, 0, 46, 0, 50, 0,
                  0, 51, 51, 0, 50, 0, 51, 0, 51, 50,
                  0, 50, 46, 0, 0, 50, 0, 50, 0, 51,
                  0, 51, 58, 46, 51, 0, 0, 59, 50, 58,
                  0, 59, 0, 0, 51, 0, 0, 51, 0, 0,
                  50, 0, 51, 0, 59, 0, 51, 0, 58, 0,
                  0, 58, 0, 51, 0, 59, 0, 58, 0, 46,
                  0, 51, 0, 52, 0, 51, 0, 50, 0, 0,
                  0, 59, 0, 0, 50, 52, 50, 0, 51, 0,
                  0, 53, 0, 52, 0, 51, 0, 0, 50, 0,
                  0, 51, 0, 52, 58, 0, 0, 0, 0, 0};
            break;
         case 4:
            spawnScript = new int[]{0, 0, 70, 70, 0, 70, 70, 0, 0, 70,
                  0, 70, 0, 70, 0, 0};
            break;
         default:
            break;
         }

         scriptReady = true;
         scriptIndex = 0;
      } else {
         if (scriptIndex < spawnScript.length) {
            this.spawnWave(spawnScript[scriptIndex++]);
            return;
         }

         if (scriptIndex++ == spawnScript.length) {
            bossActive = true;
            boss.visible = true;
         }
      }

   }

   /**
    * Fills the highest free slot whose explosion has finished (enemyFlash 15 or more). Size comes
    * from the type's first image and health from enemyHpTable[type - 10]; types 43 and 45 borrow
    * type 40's image and entry 30, and type 49 borrows type 13's image and entry 3, 50 points.
    * Nothing spawns when all 20 slots are busy.
    */
   private void spawnEnemy(int type, int x, int y, int state, int drop) {
      for(int i = 19; i >= 0; --i) {
         if (!enemyActive[i] && enemyFlash[i] >= 15) {
            enemyActive[i] = true;
            enemyFlash[i] = 99;
            enemyTimer[i] = 0;
            enemyHit[i] = false;
            enemyFire[i] = false;
            enemyType[i] = type;
            enemyX[i] = x;
            enemyY[i] = y;
            enemyState[i] = state;
            enemyDrop[i] = drop;
            enemyVy[i] = enemyVx[i] = 0;
            if (type == 49) {
               enemyW[i] = enemyImages[13][0].getWidth();
               enemyH[i] = enemyImages[13][0].getHeight();
               enemyHp[i] = enemyHpTable[3];
               enemyMaxHp[i] = enemyHp[i];
            } else if (type != 43 && type != 45) {
               enemyW[i] = enemyImages[type][0].getWidth();
               enemyH[i] = enemyImages[type][0].getHeight();
               enemyHp[i] = enemyHpTable[type - 10];
               enemyMaxHp[i] = enemyHp[i];
            } else {
               enemyW[i] = enemyImages[40][0].getWidth();
               enemyH[i] = enemyImages[40][0].getHeight();
               enemyHp[i] = enemyHpTable[30];
               enemyMaxHp[i] = enemyHp[i];
            }

            return;
         }
      }

   }

   /**
    * Spawn with no item drop (99).
    */
   private void spawnEnemyAt(int type, int x, int y, int state) {
      this.spawnEnemy(type, x, y, state, 99);
   }

   /**
    * Spawn with a random drop kind 0 to 14; only 0 to 3 leave an item, so about 4 in 15 carry one.
    */
   private void spawnEnemyRandomDrop(int type, int x, int y, int state) {
      this.spawnEnemy(type, x, y, state, Math.abs(random.nextInt() % 15));
   }

   /**
    * Spawns one script wave by id. Positions are in pixels, usually just above the screen; the
    * last argument is a starting state that each type's code in updateEnemies reads, for example
    * extra speed or the side to enter from. Ids without a case spawn nothing.
    */
   private void spawnWave(int wave) {
      switch(wave) {
      case 0:
         return;
      case 10:
         this.spawnEnemyAt(10, screenWidth / 5, -10, 0);
         this.spawnEnemyAt(10, screenWidth / 5 * 2, -60, 0);
         this.spawnEnemyAt(10, screenWidth / 5 * 3, -20, 0);
         this.spawnEnemyAt(10, screenWidth / 5 * 4, -70, 0);
         this.spawnEnemyAt(10, screenWidth / 5, -70, 0);
         break;
      case 11:
         this.spawnEnemyAt(11, screenWidth / 3, -22, 1);
         this.spawnEnemyAt(11, screenWidth / 3 * 2, -66, 2);
         break;
      case 12:
         this.spawnEnemyAt(12, screenWidth >> 2, -23, 1);
         this.spawnEnemyAt(12, screenWidth >> 1, -50, 2);
         this.spawnEnemyAt(12, screenWidth / 3 * 2, -50, 1);
         break;
      case 13:
         // Type 13 enters from both sides; state 1 or -1 sets its diagonal direction.
         this.spawnEnemyAt(13, -15, 0, 1);
         this.spawnEnemyAt(13, -45, 0, 1);
         this.spawnEnemyAt(13, screenWidth + 15, 0, -1);
         this.spawnEnemyAt(13, screenWidth + 45, 0, -1);
         break;
      case 14:
         this.spawnEnemyRandomDrop(13, screenWidth / 3, -22, 14);
         break;
      case 15:
         this.spawnEnemyRandomDrop(13, screenWidth >> 1, -22, 15);
         break;
      case 16:
         this.spawnEnemyRandomDrop(12, screenWidth / 3 * 2, -22, 16);
         break;
      case 17:
         this.spawnEnemyAt(11, screenWidth / 3, -22, 1);
         this.spawnEnemyAt(12, screenWidth >> 1, -80, 3);
         this.spawnEnemyAt(11, screenWidth / 3 * 2, -66, 2);
         this.spawnEnemyAt(12, screenWidth / 3, -22, 2);
         break;
      case 18: {
         // Three to five enemies spaced evenly: with 4 they stand at x 48, 96, 144 and 192. Each
         // starts up to 91 pixels above the top with state 1 to 4, its extra fall speed.
         byte num = (byte)(Math.abs(random.nextInt() % 3) + 3);

         for(int i = 1; i <= num; ++i) {
            this.spawnEnemyAt(12, screenWidth / (num + 1) * i, -Math.abs(random.nextInt() % 70 + 22), Math.abs(random.nextInt() % 4) + 1);
         }
         break;
      }
      case 19: {
         // Zero to two enemies, so this wave can be empty.
         byte num = (byte)Math.abs(random.nextInt() % 3);

         for(int i = 1; i <= num; ++i) {
            this.spawnEnemyAt(11, screenWidth / (num + 1) * i, -Math.abs(random.nextInt() % 70 + 22), Math.abs(random.nextInt() % 4) + 1);
         }
         break;
      }
      case 20: {
         // Zero to three enemies at quarters of the width, each type 11 or 12 by the sign of a
         // random int.
         byte num = (byte)Math.abs(random.nextInt() % 4);

         for(int i = 1; i <= num; ++i) {
            if (random.nextInt() < 0) {
               this.spawnEnemyAt(12, screenWidth / 4 * i, -Math.abs(random.nextInt() % 70 + 22), Math.abs(random.nextInt() % 4) + 1);
            } else {
               this.spawnEnemyAt(11, screenWidth / 4 * i, -Math.abs(random.nextInt() % 70 + 22), Math.abs(random.nextInt() % 4) + 1);
            }
         }
         break;
      }
      case 29:
         break;
      case 40:
         this.spawnEnemyAt(40, screenWidth >> 2, -20, 0);
         this.spawnEnemyAt(40, screenWidth >> 1, 0, 0);
         this.spawnEnemyAt(40, (screenWidth >> 2) * 3, -20, 0);
         break;
      case 41:
         this.spawnEnemyAt(13, -15, -30, 1);
         this.spawnEnemyAt(13, -75, 0, 1);
         this.spawnEnemyAt(13, screenWidth + 15, -30, -1);
         this.spawnEnemyAt(13, screenWidth + 45, 0, -1);
         break;
      case 42:
         this.spawnEnemyRandomDrop(41, -20, -20, 0);
         this.spawnEnemyAt(41, screenWidth + 20, -20, 0);
         break;
      case 43:
         this.spawnEnemyRandomDrop(42, -30, -30, 0);
         this.spawnEnemyRandomDrop(42, screenWidth + 30, -30, 1);
         break;
      case 44:
         // Type 43 rises from below both bottom corners.
         this.spawnEnemyRandomDrop(43, -30, screenHeight + 30, 0);
         this.spawnEnemyRandomDrop(43, screenWidth + 30, screenHeight + 30, 1);
         break;
      case 45:
         this.spawnEnemyRandomDrop(40, 5, -30, 0);
         this.spawnEnemyAt(40, (screenWidth >> 2) * 3, -20, 0);
         this.spawnEnemyRandomDrop(40, screenWidth - 5, -30, 0);
         this.spawnEnemyAt(40, screenWidth >> 2, -20, 0);
         break;
      case 46:
         this.spawnEnemyRandomDrop(46, screenWidth / 3, 0, 0);
         break;
      case 47:
         this.spawnEnemyRandomDrop(46, screenWidth / 3 * 2, 0, 0);
         break;
      case 48:
         this.spawnEnemyRandomDrop(46, screenWidth >> 1, 0, 0);
         break;
      case 49:
         this.spawnEnemyRandomDrop(49, screenWidth >> 2, 0, 0);
         this.spawnEnemyAt(49, screenWidth >> 1, -30, 0);
         this.spawnEnemyAt(49, (screenWidth >> 2) * 3, -20, 0);
         break;
      case 50:
         this.spawnEnemyRandomDrop(50, screenWidth >> 2, -36, 2);
         this.spawnEnemyAt(50, screenWidth >> 1, -18, 0);
         this.spawnEnemyAt(50, screenWidth / 4 * 3, -25, 2);
         break;
      case 51:
         this.spawnEnemyAt(51, screenWidth / 5, -10, 0);
         this.spawnEnemyAt(51, screenWidth / 5 * 3, -10, 0);
         this.spawnEnemyAt(51, screenWidth / 5 * 2, -80, 0);
         this.spawnEnemyAt(51, screenWidth / 5 * 4, -80, 0);
         break;
      case 52:
         this.spawnEnemyAt(50, 35, -22, 1);
         this.spawnEnemyRandomDrop(51, 85, -69, 1);
         this.spawnEnemyAt(50, 133, -40, 1);
         break;
      case 53: {
         byte num = (byte)(Math.abs(random.nextInt() % 3) + 3);

         for(int i = 1; i <= num; ++i) {
            this.spawnEnemyAt(50, screenWidth / (num + 1) * i, -Math.abs(random.nextInt() % 70 + 22), Math.abs(random.nextInt() % 3) + 1);
         }
         break;
      }
      case 54: {
         byte num = (byte)(Math.abs(random.nextInt() % 3) + 3);

         for(int i = 1; i <= num; ++i) {
            this.spawnEnemyAt(51, screenWidth / (num + 1) * i, -Math.abs(random.nextInt() % 70 + 22), Math.abs(random.nextInt() % 3) + 1);
         }
         break;
      }
      case 55:
         break;
      case 58:
         this.spawnEnemyRandomDrop(46, screenWidth / 3, -18, 58);
         break;
      case 59:
         this.spawnEnemyAt(51, screenWidth / 5 * 2, -80, 0);
         this.spawnEnemyAt(51, screenWidth / 5 * 4, -80, 0);
         this.spawnEnemyRandomDrop(46, screenWidth >> 1, -18, 59);
         break;
      case 60:
         this.spawnEnemyAt(50, screenWidth / 5 * 2, -80, 0);
         this.spawnEnemyAt(50, screenWidth / 5 * 4, -80, 0);
         this.spawnEnemyRandomDrop(46, screenWidth / 3 * 2, -18, 60);
         break;
      case 70:
         // Four fast type-59 enemies at random x 10 to 165 and up to 99 pixels above the top.
         this.spawnEnemyAt(59, 10 + Math.abs(random.nextInt() % 156), -Math.abs(random.nextInt() % 100), 1);
         this.spawnEnemyAt(59, 10 + Math.abs(random.nextInt() % 156), -Math.abs(random.nextInt() % 100), 1);
         this.spawnEnemyAt(59, 10 + Math.abs(random.nextInt() % 156), -Math.abs(random.nextInt() % 100), 1);
         this.spawnEnemyAt(59, 10 + Math.abs(random.nextInt() % 156), -Math.abs(random.nextInt() % 100), 1);
         break;
      default:
         break;
      }

   }

   /**
    * Moves each active enemy by its type's rules and then by its velocity in pixels per frame.
    * Many types pass through a state that lasts a single frame, which triggerEnemyFire uses to
    * fire exactly once. Enemies more than 100 pixels beyond the sides or top, or 50 below the
    * bottom, are deactivated without an explosion.
    */
   private void updateEnemies() {
      for(int i = 0; i < 20; ++i) {
         if (enemyX[i] >= -100 && enemyX[i] <= screenWidth + 100 && enemyY[i] >= -100 && enemyY[i] <= screenHeight + 50) {
            if (enemyActive[i]) {
               switch(enemyType[i]) {
               case 10:
                  // Type 10 falls at speedScale + 1 and passes through state 1, its firing frame,
                  // once it is a third of the way down.
                  enemyVy[i] = speedScale + 1;
                  switch(enemyState[i]) {
                  case 0:
                     if (enemyY[i] >= screenHeight / 3) {
                        ++enemyState[i];
                     }
                     break;
                  case 1:
                     ++enemyState[i];
                     break;
                  default:
                     break;
                  }
                  break;
               case 11:
                  // Type 11 takes a fall speed of 2 and marks state 100; 101, reached a third of
                  // the way down, is its single firing frame.
                  if (stage == 1) {
                     if (enemyState[i] < 100 && enemyState[i] >= 0) {
                        enemyVy[i] = 2;
                        enemyState[i] = 100;
                     }
                  } else if (enemyState[i] < 100 && enemyState[i] >= 0) {
                     if (enemyType[i] == 11) {
                        enemyVy[i] = 2;
                     }

                     if (enemyType[i] == 12) {
                        enemyVy[i] = 5;
                     }

                     enemyState[i] = 100;
                  }

                  switch(enemyState[i]) {
                  case 100:
                     if (enemyType[i] == 11 && enemyY[i] >= screenHeight / 3) {
                        ++enemyState[i];
                     }

                     if (enemyType[i] == 12 && enemyY[i] >= screenHeight >> 1) {
                        ++enemyState[i];
                     }
                     break;
                  case 101:
                     ++enemyState[i];
                     break;
                  default:
                     break;
                  }
                  break;
               case 12:
                  if (enemyState[i] < 100 && enemyState[i] >= 0) {
                     // Type 12 turns its spawn state into extra fall speed, e.g. state 2 gives 3
                     // pixels per frame with speedScale 1, and fires in state 101 at half height.
                     enemyVy[i] = speedScale + enemyState[i];
                     enemyState[i] = 100;
                  }

                  switch(enemyState[i]) {
                  case 100:
                     if (enemyType[i] == 11 && enemyY[i] >= screenHeight / 3) {
                        ++enemyState[i];
                     }

                     if (enemyType[i] == 12 && enemyY[i] >= screenHeight >> 1) {
                        ++enemyState[i];
                     }
                     break;
                  case 101:
                     ++enemyState[i];
                     break;
                  default:
                     break;
                  }
                  break;
               case 13:
                  switch(enemyState[i]) {
                  // Type 13 sets its diagonal once from the entry side; states 14 to 16 from
                  // random-drop waves instead fall straight at 7.
                  case -1:
                     enemyVy[i] = 4;
                     enemyVx[i] = -4;
                     enemyState[i] = 0;
                     break;
                  case 1:
                     enemyVy[i] = 4;
                     enemyVx[i] = 4;
                     enemyState[i] = 0;
                     break;
                  case 14:
                  case 15:
                  case 16:
                     enemyVy[i] = 7;
                     enemyState[i] = 99;
                     break;
                  default:
                     break;
                  }
                  break;
               case 29:
                  switch(enemyState[i]) {
                  case 0:
                     enemyVx[i] = 3;
                     enemyVy[i] = 5;
                     break;
                  case 1:
                     enemyVx[i] = -3;
                     enemyVy[i] = 5;
                     break;
                  default:
                     break;
                  }
                  break;
               case 39:
                  switch(enemyState[i]) {
                  case 0:
                     enemyVx[i] = 3;
                     enemyVy[i] = -5;
                     break;
                  case 1:
                     enemyVx[i] = -3;
                     enemyVy[i] = -5;
                     break;
                  default:
                     break;
                  }
                  break;
               case 40:
                  enemyVy[i] = 3;
                  switch(enemyState[i]) {
                  case 0:
                     if (enemyY[i] >= screenHeight >> 2) {
                        ++enemyState[i];
                     }
                     break;
                  case 1:
                     ++enemyState[i];
                     break;
                  default:
                     break;
                  }
                  break;
               case 41:
                  switch(enemyState[i]) {
                  // Type 41 slides diagonally until past a third of the width from its side, fires
                  // in state 2, then in state 3 loses one unit of fall speed whenever its y is a
                  // multiple of 4, so it slows and can turn back up.
                  case 0:
                     enemyVx[i] = 3;
                     enemyVy[i] = 5;
                     if (enemyX[i] < screenWidth / 3) {
                        break;
                     }

                     enemyState[i] = 2;
                     break;
                  case 1:
                     enemyVx[i] = -3;
                     enemyVy[i] = 5;
                     if (enemyX[i] > screenWidth / 3 * 2) {
                        break;
                     }

                     enemyState[i] = 2;
                     break;
                  case 2:
                     ++enemyState[i];
                     break;
                  case 3:
                     if (enemyY[i] % 4 == 0) {
                        --enemyVy[i];
                     }
                  }
                  break;
               case 42:
                  switch(enemyState[i]) {
                  // Type 42 stops where type 41 would turn, fires its spread in state 2, then
                  // falls at 3.
                  case 0:
                     enemyVx[i] = 3;
                     enemyVy[i] = 3;
                     if (enemyX[i] < screenWidth / 3) {
                        break;
                     }

                     enemyVx[i] = enemyVy[i] = 0;
                     enemyState[i] = 2;
                     break;
                  case 1:
                     enemyVx[i] = -3;
                     enemyVy[i] = 3;
                     if (enemyX[i] > screenWidth / 3 * 2) {
                        break;
                     }

                     enemyVx[i] = enemyVy[i] = 0;
                     enemyState[i] = 2;
                     break;
                  case 2:
                     ++enemyState[i];
                     break;
                  case 3:
                     enemyVy[i] = 3;
                  }
                  break;
               case 43:
                  switch(enemyState[i]) {
                  // Type 43 rises diagonally from below until three quarters (or a quarter) of the
                  // width, then falls at 3; triggerEnemyFire fires on that first falling frame.
                  case 0:
                     enemyVx[i] = 3;
                     enemyVy[i] = -3;
                     if (enemyX[i] < screenWidth / 4 * 3) {
                        break;
                     }

                     enemyVx[i] = 0;
                     enemyVy[i] = 3;
                     enemyState[i] = 2;
                     break;
                  case 1:
                     enemyVx[i] = -3;
                     enemyVy[i] = -3;
                     if (enemyX[i] > screenWidth / 4) {
                        break;
                     }

                     enemyVx[i] = 0;
                     enemyVy[i] = 3;
                     enemyState[i] = 2;
                     break;
                  case 2:
                     enemyState[i] = 3;
                  }
                  break;
               case 46:
                  // Type 46 falls at 2 * speedScale + 1.
                  enemyVy[i] = (speedScale << 1) + 1;
                  break;
               case 47:
                  switch(enemyState[i]) {
                  case 0:
                     enemyVx[i] = 2;
                     enemyVy[i] = 2;
                     if (enemyX[i] > screenWidth >> 1) {
                        enemyState[i] = 1;
                     }
                     break;
                  case 1:
                     enemyVx[i] = -2;
                     enemyVy[i] = 2;
                     if (enemyX[i] < 0) {
                        enemyState[i] = 0;
                     }
                     break;
                  default:
                     break;
                  }
                  break;
               case 49:
                  // Type 49 falls at 6 and, once below a quarter of the height, cycles states 1 to
                  // 5 and back to 0, which re-enters 1 at once; state 2 therefore recurs every 6
                  // frames and fires each time.
                  enemyVy[i] = 6;
                  switch(enemyState[i]) {
                  case 0:
                     if (enemyY[i] >= screenHeight >> 2) {
                        ++enemyState[i];
                     }
                     break;
                  case 1:
                     ++enemyState[i];
                     break;
                  case 2:
                     ++enemyState[i];
                     break;
                  case 3:
                     ++enemyState[i];
                     break;
                  case 4:
                     ++enemyState[i];
                     break;
                  case 5:
                     enemyState[i] = 0;
                  }
                  break;
               case 50:
                  // States 0 to 9 from the spawn call become the fall speed and then 10; 11 is the
                  // single firing frame after a third of the height.
                  if (enemyState[i] >= 0 && enemyState[i] < 10) {
                     enemyVx[i] = 0;
                     enemyVy[i] = speedScale + enemyState[i];
                     enemyState[i] = 10;
                  }

                  if (enemyState[i] == 58) {
                     enemyVx[i] = 0;
                     enemyVy[i] = speedScale + 1;
                     ++enemyState[i];
                  }

                  switch(enemyState[i]) {
                  case 10:
                     if (enemyY[i] >= screenHeight / 3) {
                        enemyState[i] = 11;
                     }
                     break;
                  case 11:
                     enemyState[i] = 12;
                     break;
                  default:
                     break;
                  }
                  break;
               case 51:
                  // Type 51 falls at 4 to a third of the height, slows to 2 and counts its state
                  // up one per frame, firing at 5 and speeding to 5 from state 10 on.
                  switch(enemyState[i]) {
                  case 0:
                     enemyVy[i] = 4;
                     if (enemyY[i] < screenHeight / 3) {
                        break;
                     }

                     enemyVy[i] = 2;
                     ++enemyState[i];
                     break;
                  case 10:
                     enemyVy[i] = 5;
                     break;
                  default:
                     ++enemyState[i];
                  }
                  break;
               case 52:
                  // Type 52 falls until within one step of a third of the height, then in state 3
                  // speeds to 4 * speedScale and fires once.
                  switch(enemyState[i]) {
                  case 1:
                     enemyVy[i] = speedScale + 1;
                     ++enemyState[i];
                     break;
                  case 2:
                     if (Math.abs(enemyY[i] - screenHeight / 3) < enemyVy[i]) {
                        ++enemyState[i];
                     }
                     break;
                  case 3:
                     enemyVy[i] = speedScale << 2;
                     enemyFire[i] = true;
                     ++enemyState[i];
                     break;
                  default:
                     break;
                  }
                  break;
               case 59:
                  enemyVy[i] = 15;
                  break;
               default:
                  break;
               }

               enemyX[i] += enemyVx[i];
               enemyY[i] += enemyVy[i];
            }
         } else {
            enemyActive[i] = false;
         }
      }

   }

   /**
    * Spawns an enemy bullet pattern from (x, y); velocities are tenths of a pixel per frame.
    * Patterns 0, 1 and 4 are fans, 3 and 5 straight drops, and 2 aims two bullets at the ship and
    * at a point 10 pixels to its right.
    */
   private void fireEnemyPattern(int pattern, int x, int y, int enemyIndex) {
      switch(pattern) {
      case 0:
         this.spawnEnemyBullet(2, x, y, -40, 20, enemyIndex);
         this.spawnEnemyBullet(2, x, y, -10, 25, enemyIndex);
         this.spawnEnemyBullet(2, x, y, 10, 25, enemyIndex);
         this.spawnEnemyBullet(2, x, y, 40, 25, enemyIndex);
         break;
      case 1:
         this.spawnEnemyBullet(0, x, y, -8, 15, enemyIndex);
         this.spawnEnemyBullet(0, x, y, 0, 18, enemyIndex);
         this.spawnEnemyBullet(0, x, y, 8, 15, enemyIndex);
         break;
      case 2:
         // computeVelocity with distance 4 gives components up to 16 tenths, 1.6 pixels per frame.
         tmpPoint = computeVelocity(x, y, playerX, playerY, 4);
         this.spawnEnemyBullet(0, x, y, tmpPoint[0], tmpPoint[1], enemyIndex);
         tmpPoint = computeVelocity(x, y, playerX + 10, playerY, 4);
         this.spawnEnemyBullet(0, x, y, tmpPoint[0], tmpPoint[1], enemyIndex);
         break;
      case 3:
         this.spawnEnemyBullet(0, x - 5, y, 0, 35, enemyIndex);
         break;
      case 4:
         this.spawnEnemyBullet(0, x, y, -40, 60, enemyIndex);
         this.spawnEnemyBullet(0, x, y, -10, 65, enemyIndex);
         this.spawnEnemyBullet(0, x, y, 10, 65, enemyIndex);
         this.spawnEnemyBullet(0, x, y, 40, 65, enemyIndex);
         break;
      case 5:
         this.spawnEnemyBullet(0, x - 5, y, 0, 80, enemyIndex);
         this.spawnEnemyBullet(0, x + 5, y, 0, 80, enemyIndex);
         break;
      default:
         break;
      }

   }

   /**
    * Fires for each active enemy when its type reaches its firing condition, mostly the one-frame
    * states set in updateEnemies; the sign of a random int picks between two patterns.
    */
   private void triggerEnemyFire() {
      for(int i = 0; i < 20; ++i) {
         if (enemyActive[i]) {
            switch(enemyType[i]) {
            case 10:
               if (enemyState[i] == 1) {
                  if (random.nextInt() < 0) {
                     this.fireEnemyPattern(1, enemyX[i], enemyY[i], i);
                  } else {
                     this.fireEnemyPattern(2, enemyX[i], enemyY[i], i);
                  }
               }
               break;
            case 11:
            case 12:
               if (enemyState[i] == 101) {
                  if (random.nextInt() < 0) {
                     this.fireEnemyPattern(1, enemyX[i], enemyY[i], i);
                  } else {
                     this.fireEnemyPattern(2, enemyX[i], enemyY[i], i);
                  }
               }
               break;
            case 13:
               ++enemyTimer[i];
               // Type 13 fires once, 30 frames after spawning, and only if it entered diagonally
               // (state 0).
               if (enemyTimer[i] == 30 && enemyState[i] == 0) {
                  this.fireEnemyPattern(1, enemyX[i], enemyY[i], i);
               }
               break;
            case 20:
               ++enemyTimer[i];
               break;
            case 40:
               if (enemyState[i] == 1) {
                  this.fireEnemyPattern(5, enemyX[i], enemyY[i], i);
               }
               break;
            case 41:
               if (enemyState[i] == 2) {
                  this.fireEnemyPattern(2, enemyX[i], enemyY[i], i);
               }
               break;
            case 42:
               if (enemyState[i] == 2) {
                  this.fireEnemyPattern(4, enemyX[i], enemyY[i], i);
               }
               break;
            case 43:
               if (enemyVy[i] == 3 && enemyState[i] == 2) {
                  this.fireEnemyPattern(4, enemyX[i], enemyY[i], i);
               }
               break;
            case 49:
               if (enemyState[i] == 2) {
                  this.fireEnemyPattern(5, enemyX[i], enemyY[i], i);
               }
               break;
            case 50:
               if (enemyState[i] == 11) {
                  if (random.nextInt() < 0) {
                     this.fireEnemyPattern(2, enemyX[i], enemyY[i], i);
                  } else {
                     this.fireEnemyPattern(1, enemyX[i], enemyY[i], i);
                  }
               }
               break;
            case 51:
               if (enemyState[i] == 5) {
                  if (random.nextInt() < 0) {
                     this.fireEnemyPattern(1, enemyX[i], enemyY[i], i);
                  } else {
                     this.fireEnemyPattern(2, enemyX[i], enemyY[i], i);
                  }
               }
               break;
            case 52:
               if (enemyFire[i]) {
                  this.fireEnemyPattern(1, enemyX[i], enemyY[i], i);
               }
               break;
            default:
               break;
            }
         }
      }

   }

   /**
    * Kills an enemy: drops its item when it carries one, scores 10 per starting hit point (500 for
    * a 50-point enemy) and starts the 15-frame explosion that blocks reuse of the slot.
    */
   private void killEnemy(int index) {
      if (enemyDrop[index] < 4) {
         this.spawnItem(enemyDrop[index], enemyX[index], enemyY[index]);
      }

      addScore(enemyMaxHp[index] * 10);
      enemyActive[index] = false;
      enemyFlash[index] = 0;
   }

   /**
    * Takes the highest free slot of the 80 for an enemy bullet, in tenths of a pixel. Type 3 gets
    * a 10-frame fuse; an enemyIndex of 999 means no owner, otherwise the owner's fire flag is set.
    * Nothing spawns when every slot is busy.
    */
   private void spawnEnemyBullet(int type, int x, int y, int vx, int vy, int enemyIndex) {
      for(int i = 79; i >= 0; --i) {
         if (!enemyBulletActive[i]) {
            enemyBulletActive[i] = true;
            enemyBulletType[i] = type;
            enemyBulletX[i] = x * 10;
            enemyBulletY[i] = y * 10;
            enemyBulletVx[i] = vx;
            enemyBulletVy[i] = vy;
            if (type == 3) {
               enemyBulletLife[i] = 10;
            } else {
               enemyBulletLife[i] = 0;
            }

            if (enemyIndex != 999) {
               enemyFire[enemyIndex] = true;
            }
            break;
         }
      }

   }

   /**
    * Draws enemy bullets; type 4 steps through frames 0 to 3, one every two paints.
    */
   private void drawEnemyBullets(Graphics g) {
      for(int i = 79; i >= 0; --i) {
         if (enemyBulletActive[i]) {
            switch(enemyBulletType[i]) {
            case 0:
            case 1:
            case 2:
            case 3:
               g.drawImage(enemyShotImages[enemyBulletType[i]][0], enemyBulletX[i] / 10, enemyBulletY[i] / 10, Graphics.HCENTER | Graphics.VCENTER);
               break;
            case 4:
               g.drawImage(enemyShotImages[enemyBulletType[i]][frameCounter % 8 / 2], enemyBulletX[i] / 10, enemyBulletY[i] / 10, Graphics.HCENTER | Graphics.VCENTER);
            }
         }
      }

   }

   /**
    * Moves enemy bullets by their velocity; a type-4 bullet instead stays attached below the boss
    * while its life is above -26, its first 26 frames.
    */
   private void moveEnemyBullets() {
      for(int i = 79; i >= 0; --i) {
         if (enemyBulletActive[i]) {
            if (enemyBulletType[i] == 4 && enemyBulletLife[i] > -26) {
               enemyBulletX[i] = boss.x * 10;
               enemyBulletY[i] = (boss.y + boss.slots[7][1] + boss.animCounters[0] + 84) * 10;
            } else {
               enemyBulletX[i] += enemyBulletVx[i];
               enemyBulletY[i] += enemyBulletVy[i];
            }
         }
      }

   }

   /**
    * Counts down bullet life, bursts fuse bullets, removes bullets outside the screen and damages
    * the ship. A type-3 bullet starts at 10 and bursts on its 11th frame into 17 bullets along
    * every second shotDx/shotDy direction at twice the length, about 2 pixels per frame.
    */
   private void updateEnemyBullets() {
      for(int i = 79; i >= 0; --i) {
         if (enemyBulletActive[i]) {
            --enemyBulletLife[i];
            if (enemyBulletType[i] == 3 && enemyBulletLife[i] < 0) {
               enemyBulletActive[i] = false;
               int x = enemyBulletX[i] / 10;
               int y = enemyBulletY[i] / 10;

               for(int j = 0; j < shotDx.length; j += 2) {
                  this.spawnEnemyBullet(0, x, y, shotDx[j] * 2, shotDy[j] * 2, 999);
               }
            }

            if (enemyBulletX[i] / 10 >= 0 && enemyBulletX[i] / 10 <= screenWidth && enemyBulletY[i] / 10 >= 0 && enemyBulletY[i] / 10 <= screenHeight) {
               // A hit costs 30 health outside mercy frames and grants 20 more; type 4 is not
               // consumed by hitting. At 0 or below onPlayerHit takes a life.
               if (alive && Math.abs(enemyBulletX[i] / 10 - playerX) <= hitBox[0] + enemyBulletHitBoxes[enemyBulletType[i]][0] && Math.abs(enemyBulletY[i] / 10 - playerY) <= hitBox[1] + enemyBulletHitBoxes[enemyBulletType[i]][1] && hitCooldown <= 0) {
                  if (enemyBulletType[i] != 4) {
                     enemyBulletActive[i] = false;
                  }

                  health -= 30;
                  if (health <= 0) {
                     this.onPlayerHit();
                  } else {
                     hitCooldown = 20;
                  }
               }
            } else {
               enemyBulletActive[i] = false;
            }
         }
      }

   }

   /**
    * Draws active items, switching between two frames every 5 paints.
    */
   private void drawItems(Graphics g) {
      for(int i = 9; i >= 0; --i) {
         if (itemActive[i] && itemType[i] <= 3) {
            g.drawImage(itemImages[itemType[i]][frameCounter % 10 / 5], itemX[i], itemY[i], Graphics.HCENTER | Graphics.VCENTER);
         }
      }

   }

   /**
    * Places an item in the highest free slot of 10 with 500 frames of life and one of 8 random
    * directions: 0 to 3 use itemVelocities directly, 4 to 7 use them negated, so direction 5 moves
    * by (-1, 2). Nothing spawns when all are busy.
    */
   private void spawnItem(int kind, int x, int y) {
      for(int i = 9; i >= 0; --i) {
         if (!itemActive[i]) {
            itemActive[i] = true;
            itemType[i] = kind;
            itemLife[i] = 500;
            itemX[i] = x;
            itemY[i] = y;
            byte dir = (byte)Math.abs(random.nextInt() % 8);
            if (dir < 4) {
               itemVx[i] = itemVelocities[dir][0];
               itemVy[i] = itemVelocities[dir][1];
            } else {
               itemVx[i] = -itemVelocities[dir - 4][0];
               itemVy[i] = -itemVelocities[dir - 4][1];
            }
            break;
         }
      }

   }

   /**
    * While life remains, items bounce inside a 10-pixel margin by clamping and reversing velocity;
    * once it runs out they drift off and are freed 10 pixels past any edge.
    */
   private void moveItems() {
      for(int i = 9; i >= 0; --i) {
         if (itemActive[i]) {
            if (--itemLife[i] > 0) {
               if (itemX[i] < 10 || itemX[i] > screenWidth - 10) {
                  if (itemX[i] < 10) {
                     itemX[i] = 10;
                  }

                  if (itemX[i] > screenWidth - 10) {
                     itemX[i] = screenWidth - 10;
                  }

                  itemVx[i] *= -1;
               }

               if (itemY[i] < 10 || itemY[i] > screenHeight - 10) {
                  if (itemY[i] < 10) {
                     itemY[i] = 10;
                  }

                  if (itemY[i] > screenHeight - 10) {
                     itemY[i] = screenHeight - 10;
                  }

                  itemVy[i] *= -1;
               }
            } else if (itemX[i] < -10 || itemX[i] > screenWidth + 10 || itemY[i] < -10 || itemY[i] > screenHeight + 10) {
               itemActive[i] = false;
            }

            itemX[i] += itemVx[i];
            itemY[i] += itemVy[i];
         }
      }

   }

   /**
    * Collects any active item within 21 pixels across and 12 pixels down of the ship's centre
    * while alive.
    */
   private void checkItemPickup() {
      for(int i = 9; i >= 0; --i) {
         if (itemActive[i] && alive && Math.abs(playerX - itemX[i]) <= 21 && Math.abs(playerY - itemY[i]) <= 12) {
            this.applyPowerUp(itemType[i]);
            itemActive[i] = false;
         }
      }

   }

   /**
    * Returns a velocity from one point toward another: the longer axis gets a step of 4, the
    * shorter a proportional integer share, both multiplied by distance. From (100, 50) to (130,
    * 150) y dominates: vy 4, vx 30 * 4 / 100 = 1, giving (4, 16) with distance 4. Equal spans,
    * including the same point, give a full diagonal, (4, 4) times distance for the same point.
    */
   public static int[] computeVelocity(int fromX, int fromY, int toX, int toY, int distance) {
      int vx = 0;
      int vy = 0;
      if (Math.abs(fromX - toX) > Math.abs(fromY - toY)) {
         vx = toX < fromX ? -4 : 4;
         vy = toY < fromY ? -(Math.abs(fromY - toY) * 4 / Math.abs(fromX - toX)) : Math.abs(fromY - toY) * 4 / Math.abs(fromX - toX);
      } else if (Math.abs(fromX - toX) < Math.abs(fromY - toY)) {
         vy = toY < fromY ? -4 : 4;
         vx = toX < fromX ? -(Math.abs(fromX - toX) * 4 / Math.abs(fromY - toY)) : Math.abs(fromX - toX) * 4 / Math.abs(fromY - toY);
      } else {
         vx = toX < fromX ? -4 : 4;
         vy = toY < fromY ? -4 : 4;
      }

      return new int[]{vx * distance, vy * distance};
   }

   /**
    * Console logging for loader errors.
    */
   private static void logMessage(String message) {
      System.out.println(message);
   }

   /**
    * Key handling per state. The negative codes -1 to -4 pair with 2, 8, 4 and 6 as up, down, left
    * and right, -5 pairs with 5 as select, and -6 and -7 act as the left and right soft keys,
    * matching the labels drawn in the bottom corners.
    */
   public final void keyPressed(int key) {
      outer:
      switch(state) {
      case 1:
         return;
      case 3:
         // Menu dialogs take all keys first: the clear dialog wipes the save flag on -6, the
         // no-save notice closes on -7, and the trial notice spends one trial on -6 or opens the
         // purchase screen on -7.
         if (showClearDialog) {
            if (key == -6) {
               hasSaveGame = false;
               saveSaveFlag();
               showClearDialog = false;
            }

            if (key == -7) {
               showClearDialog = false;
            }
         } else if (showNoSaveDialog) {
            if (key == -7) {
               showNoSaveDialog = false;
            }
         } else if (showTrialDialog) {
            if (key == -6) {
               showTrialDialog = false;
               --trialCount;
               saveTrialCount();
               this.loadStep(4, true, 0);
               this.setState((byte)4);
               return;
            }

            if (key == -7) {
               showTrialDialog = false;
               showPurchaseDialog();
            }

            return;
         }

         // Menu keys are accepted only once subState has reached 3; the cursor wraps over the
         // eight entries.
         if (subState == 3) {
            switch(key) {
            case -2:
            case KEY_NUM8:
               ++menuCursor;
               if (menuCursor >= 8) {
                  menuCursor = 0;
               }

               menuIdleTimer = 0;
               return;
            case -1:
            case KEY_NUM2:
               --menuCursor;
               if (menuCursor < 0) {
                  menuCursor = 7;
               }

               menuIdleTimer = 0;
               return;
            default:
               if (key != -6 && key != -5 && key != KEY_NUM5) {
                  break;
               }

               switch(menuCursor) {
               case 0:
                  // New game: without a purchase record and in trial mode the trial dialog or
                  // purchase screen comes first; an existing save asks to be cleared, so a second
                  // press is needed to start; otherwise play starts from stage 1.
                  if (needsPurchase() && !isFullVersion) {
                     if (trialCount > 0) {
                        showTrialDialog = true;
                     } else {
                        showPurchaseDialog();
                     }
                  } else if (hasSaveGame) {
                     showClearDialog = true;
                  } else {
                     selectedStage = 1;
                     this.loadStep(4, true, 0);
                     this.setState((byte)4);
                  }
                  break;
               case 1:
                  // Continue loads the saved stage and starts the run from it.
                  if (hasSaveGame) {
                     this.loadLevel();
                     selectedStage = stage;
                     this.loadStep(4, true, 0);
                     this.setState((byte)4);
                  } else {
                     showNoSaveDialog = true;
                  }
                  break;
               case 2:
                  this.setState((byte)11);
                  break;
               case 3:
                  this.loadHelpText("/help.txt");
                  this.setState((byte)8);
                  break;
               case 4:
                  this.loadAboutText("/about.txt");
                  this.setState((byte)6);
                  break;
               case 5:
                  MainMidlet.openStoreOnExit = true;
                  MainMidlet.exitApp();
               case 6:
                  this.toggleMusic();
                  soundOn = !soundOn;
                  break;
               case 7:
                  this.setState((byte)75);
                  break;
               default:
                  break;
               }

               menuIdleTimer = 0;
               return;
            }
         }
         break;
      case 4:
         // Player select: 5 confirms once no slide is running, frees the menu images and goes to
         // the map screen; left and right start a slide and reset the demo to the other
         // character's first mode.
         switch(key) {
         case -5:
         case KEY_NUM5:
            if (!slidingIn && !slidingOut) {
               this.loadStep(0, false, 0);
               this.loadStep(3, false, 30);
               stage = selectedStage;
               this.setState((byte)5);
            }
            break;
         case -4:
         case KEY_NUM6:
            if (!rightPressed && !leftPressed) {
               rightPressed = true;
               if (selectedPlayer == 1) {
                  shotMode = 3;
                  shotX = 114;
                  shotY = 40;
                  shotPhase = 0;
               } else if (selectedPlayer == 2) {
                  shotSpread = 0;
                  shotMode = 1;
                  shotX = 114;
                  shotY = 50;
                  shotPhase = 0;
               }
            }
            break;
         case -3:
         case KEY_NUM4:
            if (!leftPressed && !rightPressed) {
               leftPressed = true;
               if (selectedPlayer == 1) {
                  shotMode = 3;
                  shotX = 114;
                  shotY = 40;
                  shotPhase = 0;
               } else if (selectedPlayer == 2) {
                  shotSpread = 0;
                  shotMode = 1;
                  shotX = 114;
                  shotY = 50;
                  shotPhase = 0;
               }
            }
            break;
         default:
            break;
         }
         return;
      case 6:
      case 8:
      case 11:
         // Back from help, about or ranking returns to the in-game options when a stage is in
         // progress, otherwise to the menu with its warm-up skipped.
         if (key == -7) {
            if (inGame) {
               this.setState((byte)10);
               return;
            }

            this.setState((byte)3);
            menuIdleTimer = 0;
            subState = 3;
            return;
         }
         break;
      case 7:
         // Gameplay keys: 0 fires a bomb, 5 starts charging when the gauge holds at least 40, 7
         // swaps the character's two weapons, directions set held flags, -6 opens options and -7
         // pauses.
         if (key == KEY_NUM0) {
            this.fireBomb();
            return;
         }

         if ((key == -5 || key == KEY_NUM5) && gaugeEnergy >= 40) {
            charging = true;
            chargeState = 1;
         }

         if (key == KEY_NUM7) {
            if (selectedPlayer == 1) {
               if (weaponType == 2) {
                  weaponType = 0;
               } else {
                  weaponType = 2;
               }
            } else if (weaponType == 1) {
               weaponType = 2;
            } else {
               weaponType = 1;
            }
         }

         switch(key) {
         case -4:
         case KEY_NUM6:
            moveRight = true;
            return;
         case -3:
         case KEY_NUM4:
            moveLeft = true;
            return;
         case -2:
         case KEY_NUM8:
            moveDown = true;
            return;
         case -1:
         case KEY_NUM2:
            moveUp = true;
            return;
         default:
            if (key == -6) {
               this.setState((byte)10);
               menuCursor = 0;
               this.resetKeyFlags();
            }

            if (key == -7) {
               this.setState((byte)14);
               menuCursor = 0;
               this.resetKeyFlags();
               return;
            }
            break;
         }
         break;
      case 9:
         // Any key on the ending screen returns to the menu, reloading its images.
         this.loadStep(2, false, 30);
         this.loadStep(0, true, 30);
         this.loadStep(4, true, 0);
         endImage = null;
         System.gc();
         this.setState((byte)3);
         menuCursor = 0;
         menuIdleTimer = 0;
         subState = 3;
         inGame = false;
         break;
      case 10:
         // Options screen: with the quit prompt open, select or -6 returns to the menu with full
         // cleanup and score recording, -7 cancels and other keys are ignored. Otherwise the
         // cursor wraps over four entries: resume, sound, quit and help.
         if (showHelp && key == -7) {
            showHelp = false;
         }

         if (showQuit) {
            if (key != -6 && key != -5 && key != KEY_NUM5) {
               if (key != -7) {
                  return;
               }
            } else {
               this.resetKeyFlags();
               this.setState((byte)3);
               menuCursor = 0;
               menuIdleTimer = 0;
               subState = 3;
               // The volley delay earned from items resets when a run is abandoned.
               shootDelay = 8;
               inGame = false;
               this.loadStep(6, false, 0);
               this.loadStep(1, false, 0);
               this.loadStep(2, false, 30);
               this.loadStep(0, true, 30);
               this.insertScore();
            }

            showQuit = false;
            return;
         }

         switch(key) {
         case -2:
         case KEY_NUM8:
            ++menuCursor;
            if (menuCursor > 3) {
               menuCursor = 0;
            }

            return;
         case -1:
         case KEY_NUM2:
            --menuCursor;
            if (menuCursor < 0) {
               menuCursor = 3;
            }

            return;
         default:
            if (key != -5 && key != KEY_NUM5 && key != -6) {
               break;
            }

            switch(menuCursor) {
            case 0:
               this.resetKeyFlags();
               this.setState((byte)7);
               break outer;
            case 1:
               this.toggleMusic();
               soundOn = !soundOn;
               break outer;
            case 2:
               showQuit = true;
               break outer;
            case 3:
               this.loadHelpText("/help.txt");
               showHelp = true;
               break;
            default:
               break;
            }

            return;
         }
         break;
      case 14:
         if (key == -7) {
            this.resetKeyFlags();
            this.setState((byte)7);
            return;
         }
         break;
      case 74:
         // State 74 exits on any key with the store flag set.
         MainMidlet.openStoreOnExit = true;
         MainMidlet.exitApp();
         return;
      case 75:
         // First exit screen: -7 returns to the menu, select moves to the second screen.
         if (key == -7) {
            this.setState((byte)3);
            return;
         }

         if (key != -6 && key != KEY_NUM5 && key != -5) {
            break;
         }

         this.setState((byte)76);
         return;
      case 76:
         // Second exit screen: -7 exits without opening the store, select exits with it.
         if (key == -7) {
            MainMidlet.openStoreOnExit = false;
            MainMidlet.exitApp();
            return;
         }

         if (key != -6 && key != KEY_NUM5 && key != -5) {
            break;
         }

         MainMidlet.openStoreOnExit = true;
         MainMidlet.exitApp();
         return;
      default:
         break;
      }

   }

   /**
    * Only gameplay handles releases: directions clear their flags, and releasing 5 ends charging;
    * a full charge (110 or more) with at least 40 gauge costs 25 and arms a charged volley with a
    * powerLevel * 20 damage bonus. The charge level restarts at 0 on every release of 5.
    */
   public final void keyReleased(int key) {
      switch(state) {
      case 7:
         switch(key) {
         case -4:
         case KEY_NUM6:
            moveRight = false;
            break;
         case -3:
         case KEY_NUM4:
            moveLeft = false;
            break;
         case -2:
         case KEY_NUM8:
            moveDown = false;
            break;
         case -1:
         case KEY_NUM2:
            moveUp = false;
            break;
         case -5:
         case KEY_NUM5:
            charging = false;
            if (gaugeEnergy >= 40 && chargeLevel >= 110) {
               gaugeEnergy -= 25;
               chargePower = powerLevel * 20;
               chargeState = 2;
            }

            chargeLevel = 0;
         }
      }

   }

   private void loadHelpText(String name) {
      helpText = readTextFile(name);
   }

   private void loadAboutText(String name) {
      aboutText = readTextFile(name);
   }

   /**
    * Draws the text in the outline colour at the eight one-pixel neighbours, then in innerColor at
    * the centre.
    */
   private static void drawShadowText(Graphics g, String text, int x, int y, int outline, int innerColor, int anchor) {
      g.setColor(outline);
      g.drawString(text, x + 1, y, anchor);
      g.drawString(text, x - 1, y, anchor);
      g.drawString(text, x, y + 1, anchor);
      g.drawString(text, x, y - 1, anchor);
      g.drawString(text, x + 1, y + 1, anchor);
      g.drawString(text, x - 1, y - 1, anchor);
      g.drawString(text, x + 1, y - 1, anchor);
      g.drawString(text, x - 1, y + 1, anchor);
      g.setColor(innerColor);
      g.drawString(text, x, y, anchor);
   }

   /**
    * Draws lines downward from (x, y + offset) at lineHeight spacing, clipped to a width by height
    * box starting at (x, y), then restores the full clip and returns offset unchanged.
    */
   private static int drawTextBlock(Graphics g, String[] lines, int x, int y, int width, int height, int color, int shadowColor, int offset) {
      g.setClip(x, y, width, height);
      g.setColor(color);

      for(int i = 0; i < lines.length; ++i) {
         drawShadowText(g, lines[i], x, y + offset + i * lineHeight, shadowColor, color, 0);
      }

      g.setClip(0, 0, screenWidth, screenHeight);
      return offset;
   }

   /**
    * Counts characters below 255 as narrow; anything else, such as CJK text, is wide and a break
    * point for wrapText.
    */
   private static boolean isSingleByte(char c) {
      if ((short)c < 255) {
         return true;
      }

      return false;
   }

   /**
    * Splits text into lines no wider than width. The separator forces a line end and is dropped;
    * appending one makes sure the final line is flushed. When a line would grow too wide it is cut
    * just before the character that overflowed, which starts the next line. Any exception returns
    * the lines collected so far.
    */
   private static Vector wrapText(String text, Font font, int width, char separator) {
      Vector lines = new Vector();

      try {
         String s = text + separator;
         int breakPos = 0;
         int lineStart = 0;

         for(int i = 0; i < s.length(); ++i) {
            char c = s.charAt(i);
            boolean isSeparator = c == separator;
            if ((c == ' ' || c == ',') && isSingleByte(c) || isSeparator || !isSingleByte(c)) {
               breakPos = i;
            }

            boolean tooWide = font.stringWidth(s.substring(lineStart, i + 1)) > width;
            if (tooWide || isSeparator) {
               if (tooWide) {
                  breakPos = i;
               }

               lines.addElement(s.substring(lineStart, breakPos));
               lineStart = isSeparator ? breakPos + 1 : breakPos;
            }
         }
      } catch (Exception e) {
      }

      return lines;
   }

   /**
    * Reads a two-byte-per-character resource after its first two bytes. Each '\n' closes a line
    * after removing the character just before it, so lines ending in carriage return and line feed
    * lose the carriage return. The end of the stream arrives as an exception that ends the loop,
    * and a final unterminated line is kept.
    */
   private static String[] readTextFile(String name) {
      StringBuffer buffer = new StringBuffer();
      Vector lines = new Vector();
      DataInputStream stream = openResource(name);

      try {
         // skip the byte order mark
         stream.skip(2L);
         char c;
         while((c = stream.readChar()) != -1) {
            if (c == '\n') {
               System.out.println();
               buffer.deleteCharAt(buffer.length() - 1);
               lines.addElement(buffer.toString());
               buffer.delete(0, buffer.length());
               continue;
            }

            buffer.append(c);
         }
      } catch (Exception e) {
      } finally {
         closeStream(stream);
      }

      if (buffer.length() > 0) {
         lines.addElement(buffer.toString());
      }

      String[] result = new String[lines.size()];
      lines.copyInto(result);
      return result;
   }

   /**
    * Closes the stream, printing any failure, and asks for a collection.
    */
   private static void closeStream(DataInputStream stream) {
      try {
         stream.close();
      } catch (Exception e) {
         e.printStackTrace();
      }

      System.gc();
   }

   /**
    * Opens a resource by absolute path through the String class object.
    */
   private static DataInputStream openResource(String name) {
      return new DataInputStream("QQ".getClass().getResourceAsStream(name));
   }

   /**
    * Loads the top five scores from the rankings store. Each record is a decimal string; the first
    * five fill the table and any later record replaces the current lowest if larger. A bubble sort
    * then orders the table from highest to lowest, and record ids are kept in enumeration order.
    */
   private void loadRankings() {
      int count = 0;
      RecordStore store = null;

      try {
         recordIds.removeAllElements();
         store = RecordStore.openRecordStore("QX84", true);
         RecordEnumeration enumeration = store.enumerateRecords(null, null, true);

         while(enumeration.hasNextElement()) {
            int id = enumeration.nextRecordId();
            String s = new String(store.getRecord(id));
            if (count <= 4) {
               highScores[count++] = Integer.parseInt(s);
            } else {
               int value = Integer.parseInt(s);
               int low = 0;
               for(int i = 1; i <= 4; ++i) {
                  if (highScores[i] < highScores[low]) {
                     low = i;
                  }
               }

               if (value > highScores[low]) {
                  highScores[low] = value;
               }
            }

            recordIds.addElement(new Integer(id));
         }
      } catch (RecordStoreException e) {
      } finally {
         if (store != null) {
            try {
               store.closeRecordStore();
            } catch (RecordStoreException e) {
            }
         }
      }

      for(int i = 0; i < 4; ++i) {
         for(int j = 0; j < 4 - i; ++j) {
            if (highScores[j] < highScores[j + 1]) {
               int tmp = highScores[j];
               highScores[j] = highScores[j + 1];
               highScores[j + 1] = tmp;
            }
         }
      }

   }

   /**
    * Writes to the rankings store: a non-negative index overwrites the record at that position in
    * recordIds, or deletes it when data is empty; -1 appends a new record if enough space remains.
    * Returns false on store errors or lack of space.
    */
   private boolean saveRecord(int index, String data) {
      RecordStore store = null;

      try {
         store = RecordStore.openRecordStore("QX84", true);
         if (index >= 0) {
            int id = ((Integer)recordIds.elementAt(index)).intValue();
            if (data.length() > 0) {
               byte[] bytes = data.getBytes();
               store.setRecord(id, bytes, 0, bytes.length);
            } else {
               store.deleteRecord(id);
            }

            return true;
         }

         int available = store.getSizeAvailable();
         byte[] bytes = data.getBytes();
         if (available >= bytes.length) {
            int id = store.addRecord(bytes, 0, bytes.length);
            recordIds.addElement(new Integer(id));
            return true;
         }

         return false;
      } catch (RecordStoreException e) {
         return false;
      } finally {
         if (store != null) {
            try {
               store.closeRecordStore();
            } catch (RecordStoreException e) {
            }
         }
      }
   }

   /**
    * Inserts the score at the first entry it beats, shifting the rest down and dropping the fifth,
    * and appends it as a new record; a score equal to an entry goes below it. From 900, 500, 300,
    * 0, 0 a score of 400 gives 900, 500, 400, 300, 0.
    */
   private void insertScore() {
      for(int i = 0; i <= 4; ++i) {
         if (score > highScores[i]) {
            for(int j = 4; j > i; --j) {
               highScores[j] = highScores[j - 1];
            }

            highScores[i] = score;
            this.saveRecord(-1, "" + score);
            return;
         }
      }

   }

   /**
    * Draws the two stage 1 clouds until their top reaches 320: the second sits 80 pixels right
    * (direction 1) or left (direction 2) and 15 lower.
    */
   private void drawCloud(Graphics g) {
      if (cloudPos[1] < 320) {
         switch(cloudDir) {
         case 1:
            g.drawImage(cloudImage, cloudPos[0], cloudPos[1], 0);
            g.drawImage(cloudImage, cloudPos[0] + 80, cloudPos[1] + 15, 0);
            break;
         case 2:
            g.drawImage(cloudImage, cloudPos[0], cloudPos[1], 0);
            g.drawImage(cloudImage, cloudPos[0] - 80, cloudPos[1] + 15, 0);
            break;
         default:
            return;
         }
      }

   }

   /**
    * Moves the clouds down 2 pixels a frame until 330; every 501 frames, or every frame from tick
    * 2150 on, they restart at y -70 in the other layout.
    */
   private void updateCloud() {
      if (cloudTimer < 500 && tick < 2150) {
         ++cloudTimer;
      } else {
         cloudTimer = 0;
         if (cloudDir == 1) {
            cloudPos[0] = 100;
            cloudPos[1] = -70;
            cloudDir = 2;
         } else {
            cloudPos[0] = 20;
            cloudPos[1] = -70;
            cloudDir = 1;
         }
      }

      if (cloudPos[1] < 330) {
         cloudPos[1] += 2;
      }

   }

   /**
    * First exit screen; its image is reloaded on every paint.
    */
   private void drawEndLogoA(Graphics g) {
      endLogoImage2 = loadImage("/logo/last1.png");
      g.setColor(0);
      g.fillRect(0, 0, canvasWidth, canvasHeight);
      g.drawImage(endLogoImage2, 0, 0, 0);
   }

   private void drawEndLogoB(Graphics g) {
      endLogoImage = loadImage("/logo/last.png");
      g.setColor(0);
      g.fillRect(0, 0, canvasWidth, canvasHeight);
      g.drawImage(endLogoImage, 0, 0, 0);
   }

   /**
    * Creates the splash canvas once, handing it the screen size and the current displayable.
    */
   private void showSplash() {
      if (splashScreen == null) {
         splashScreen = new StarSplashCanvas(MainMidlet.instance, Display.getDisplay(MainMidlet.instance).getCurrent(), screenWidth, screenHeight, true);
      }

   }

   /**
    * Purchase result from OrderListener: on success saves the trial record and opens player
    * select, otherwise exits the app.
    */
   public final void onMenuResult(boolean bought) {
      if (bought) {
         saveTrialCount();
         this.loadStep(4, true, 0);
         this.setState((byte)4);
         return;
      }

      MainMidlet.exitApp();
   }

   /**
    * Builds an OrderCanvas with the screen size, the current displayable and the billing data.
    */
   private static void showPurchaseDialog() {
      new OrderCanvas(screenWidth, screenHeight, Display.getDisplay(MainMidlet.instance).getCurrent(), MainMidlet.instance, MainMidlet.billingData);
   }

   /**
    * A purchase is needed while no isBuy record exists.
    */
   private static boolean needsPurchase() {
      if (OrderCanvas.loadRecord("isBuy") == null) {
         return true;
      }

      return false;
   }

   /**
    * Stores the full-version flag and trial count as a boolean and an int in record 1, creating
    * the store with a placeholder record first so that record 1 exists. Errors are printed.
    */
   private static void saveTrialCount() {
      RecordStore store = null;

      try {
         store = RecordStore.openRecordStore("isBuyGame_HolyDragon", false);
      } catch (Exception e) {
      }

      if (store == null) {
         try {
            store = RecordStore.openRecordStore("isBuyGame_HolyDragon", true);
            store.addRecord(new byte[]{0}, 0, 1);
         } catch (RecordStoreFullException e) {
         } catch (RecordStoreNotFoundException e) {
         } catch (RecordStoreException e) {
         }
      }

      try {
         ByteArrayOutputStream bytes = new ByteArrayOutputStream();
         DataOutputStream out = new DataOutputStream(bytes);
         out.writeBoolean(isFullVersion);
         out.writeInt(trialCount);
         out.close();
         byte[] data = bytes.toByteArray();
         store.setRecord(1, data, 0, data.length);
         store.closeRecordStore();
         bytes.close();
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * Reads the flag and count back; with no store the static defaults stand, full version and 2
    * trials.
    */
   private static void loadTrialCount() {
      RecordStore store = null;

      try {
         store = RecordStore.openRecordStore("isBuyGame_HolyDragon", false);
      } catch (RecordStoreFullException e) {
      } catch (RecordStoreNotFoundException e) {
      } catch (RecordStoreException e) {
      }

      if (store == null) {
         return;
      }

      try {
         byte[] record = store.getRecord(1);
         DataInputStream in = new DataInputStream(new ByteArrayInputStream(record));
         isFullVersion = in.readBoolean();
         trialCount = in.readInt();
         in.close();
         store.closeRecordStore();
      } catch (Exception e) {
      }

   }

   /**
    * Saves the current stage as one byte in record 1 of its store, created with a placeholder
    * record when missing.
    */
   private void saveLevel() {
      RecordStore store = null;

      try {
         store = RecordStore.openRecordStore(".level", false);
      } catch (Exception e) {
      }

      if (store == null) {
         try {
            store = RecordStore.openRecordStore(".level", true);
            store.addRecord(new byte[]{0}, 0, 1);
         } catch (RecordStoreFullException e) {
         } catch (RecordStoreNotFoundException e) {
         } catch (RecordStoreException e) {
         }
      }

      try {
         ByteArrayOutputStream bytes = new ByteArrayOutputStream();
         DataOutputStream out = new DataOutputStream(bytes);

         try {
            out.writeByte(stage);
         } catch (IOException e) {
         }

         out.close();
         byte[] data = bytes.toByteArray();
         store.setRecord(1, data, 0, data.length);
         store.closeRecordStore();
         bytes.close();
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * Restores stage from that record; with no store, stage keeps its value.
    */
   private void loadLevel() {
      RecordStore store = null;

      try {
         store = RecordStore.openRecordStore(".level", false);
      } catch (RecordStoreFullException e) {
      } catch (RecordStoreNotFoundException e) {
      } catch (RecordStoreException e) {
      }

      if (store == null) {
         return;
      }

      try {
         byte[] record = store.getRecord(1);
         DataInputStream in = new DataInputStream(new ByteArrayInputStream(record));
         stage = in.readByte();
         in.close();
         store.closeRecordStore();
      } catch (Exception e) {
      }

   }

   /**
    * Saves whether a continuable run exists, in the same record layout.
    */
   private static void saveSaveFlag() {
      RecordStore store = null;

      try {
         store = RecordStore.openRecordStore(".isSave", false);
      } catch (Exception e) {
      }

      if (store == null) {
         try {
            store = RecordStore.openRecordStore(".isSave", true);
            store.addRecord(new byte[]{0}, 0, 1);
         } catch (RecordStoreFullException e) {
         } catch (RecordStoreNotFoundException e) {
         } catch (RecordStoreException e) {
         }
      }

      try {
         ByteArrayOutputStream bytes = new ByteArrayOutputStream();
         DataOutputStream out = new DataOutputStream(bytes);

         try {
            out.writeBoolean(hasSaveGame);
         } catch (IOException e) {
         }

         out.close();
         byte[] data = bytes.toByteArray();
         store.setRecord(1, data, 0, data.length);
         store.closeRecordStore();
         bytes.close();
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * Reads the save flag back; a missing store leaves the default false.
    */
   private static void loadSaveFlag() {
      RecordStore store = null;

      try {
         store = RecordStore.openRecordStore(".isSave", false);
      } catch (RecordStoreFullException e) {
      } catch (RecordStoreNotFoundException e) {
      } catch (RecordStoreException e) {
      }

      if (store == null) {
         return;
      }

      try {
         byte[] record = store.getRecord(1);
         DataInputStream in = new DataInputStream(new ByteArrayInputStream(record));
         hasSaveGame = in.readBoolean();
         in.close();
         store.closeRecordStore();
      } catch (Exception e) {
      }

   }

   /**
    * Static bridge so other classes can use the shared image loader.
    */
   public static Image loadImageFor(GameScreen screen, String path) {
      return loadImage(path);
   }

   public static short getScreenWidth() {
      return screenWidth;
   }

   public static int getFrameCount(GameScreen screen) {
      return screen.frameCounter;
   }

   public static boolean isBossActive(GameScreen screen) {
      return screen.bossActive;
   }

   public static short getScreenHeight() {
      return screenHeight;
   }

   /**
    * Bridges to the explosion drawers; both draw the same three-frame effect.
    */
   public static void drawBombFlashAt(GameScreen screen, Graphics g, int time, int x, int y) {
      drawBombFlash3(g, time, x, y);
   }

   /**
    * Returns the boss now being fought, which is null until loading chunk 2 has run.
    */
   public static BossSprite getBoss(GameScreen screen) {
      return screen.boss;
   }

   public static void drawBombFlashFor(GameScreen screen, Graphics g, int time, int x, int y) {
      drawBombFlash(g, time, x, y);
   }

   /**
    * Replaces the scratch vector and hands it back.
    */
   public static int[] setTmpPoint(GameScreen screen, int[] point) {
      screen.tmpPoint = point;
      return point;
   }

   public static int[] getTmpPoint(GameScreen screen) {
      return screen.tmpPoint;
   }

   /**
    * Return the live pool arrays themselves, so callers see and can change current enemy state.
    */
   public static int[] getEnemyTypes(GameScreen screen) {
      return screen.enemyType;
   }

   public static boolean[] getEnemyActive(GameScreen screen) {
      return screen.enemyActive;
   }

   /**
    * Lets other classes add enemy bullets through the same pool and ownership rules.
    */
   public static void spawnEnemyBulletFor(GameScreen screen, int type, int x, int y, int vx, int vy, int enemyIndex) {
      screen.spawnEnemyBullet(type, x, y, vx, vy, enemyIndex);
   }

   public static byte[] getShotDx(GameScreen screen) {
      return screen.shotDx;
   }

   public static byte[] getShotDy(GameScreen screen) {
      return screen.shotDy;
   }

   /**
    * Shares the game's random generator.
    */
   public static Random getRandom(GameScreen screen) {
      return screen.random;
   }

   public static int getPlayerX(GameScreen screen) {
      return screen.playerX;
   }

   public static int getPlayerY(GameScreen screen) {
      return screen.playerY;
   }

   /**
    * Lets other classes add points, including the extra-life check.
    */
   public static void addScoreFor(GameScreen screen, int val) {
      screen.addScore(val);
   }
}
