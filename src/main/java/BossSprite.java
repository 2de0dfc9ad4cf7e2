/*
 * Drives one of four boss enemies, chosen by a type number from 1 to 4. Each type has its own
 * images, movement waypoints, firing slots and attack script, all built as data tables in init.
 * Each tick, update walks the boss along a looping waypoint list and runAttackPattern steps
 * through the attack script, spawning bullets through GameScreen's static helpers. The two halves
 * share the slots table: performAttack sets a slot's flag, and paint draws a flash there and
 * clears it, so a flash shows only for slots fired since the last paint. paintDeath plays a
 * 39-call explosion and reports when it ends.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BossSprite{

    /**
     * Attack script. A row whose first value is negative waits that many ticks. Any other row is
     * {attackType, slot, slot, ...} and fires that attack from each listed slot.
     */
    public int[][] patterns;
    /**
     * Waypoint lists: paths[0] is walked in state 1 and paths[1] in state 2. Each point is either
     * {-999, ticks}, a pause, or {x, y, speed}, a move.
     */
    public short[][][] paths;
    /**
     * Positions are screen coordinates of the image centre. health starts at maxHealth and is
     * lowered only by takeDamage.
     */
    public int health, maxHealth, x, y, width, height;
    /**
     * Row of patterns being run. It wraps to 0 after the last row, so the script loops.
     */
    public int patternIndex;
    /**
     * Index into the current waypoint list. It wraps with modulo, so the path loops.
     */
    public byte pathIndex;
    /**
     * Ticks spent on the current pause point. It is compared for equality with the pause length,
     * so lengths must fit in a byte.
     */
    public byte delayCounter;
    /**
     * Each slot is {xOffset, yOffset, side, flag}, with offsets from (x, y). side is read by the
     * sign-based attacks (types 2 and 3). flag is 1 after a slot fires and -1 once paint has drawn
     * its flash.
     */
    public int[][] slots;
    /**
     * Gates takeDamage and paintIntro. It is not set anywhere shown here.
     */
    public boolean visible;
    /**
     * Becomes true once the boss leaves its entry phase. Only then does takeDamage apply damage.
     */
    public boolean started;
    public Image[] images;
    /**
     * Counts paintDeath calls: 1–19 show the boss exploding, 20–39 flash the screen, and 39
     * reports completion.
     */
    public int deathTimer;
    /**
     * 0 means descending onto the screen (type 4 only), 1 means walking paths[0], and 2 means
     * walking paths[1].
     */
    public byte state;
    public byte type;
    /**
     * Ticks into the current pattern row. It is held at -1 between rows so the next row sees t = 0
     * on its first tick.
     */
    public int attackTimer;
    /**
     * Animation state used only by types 1–3. Type 4 never allocates these arrays, so any code
     * reading them must not run for type 4.
     */
    public byte animCounters[];
    public byte animOffsets[];
    /**
     * Incremented on each update. moveAlongPath moves only on ticks divisible by 3.
     */
    private int tick;
    private final GameScreen owner;



    /**
     * Types 1–3 start in state 2 with started false. init then loads images and data, and moves
     * type 4 into state 0.
     */
    public BossSprite(GameScreen ownerArg, byte bossType){
	owner = ownerArg;
	patternIndex = 0;
	pathIndex = 0;
	delayCounter = 0;
	visible = false;
	started = false;
	deathTimer = 0;
	state = 2;
	attackTimer = -1;
	tick = 0;
	type = bossType;
	// Array sizes here set how many images init loads and how many animation offsets paint writes.
	// For example, type 3 gets three offsets, matching the three it cycles.
	switch(type){
	case 1:
	    maxHealth = 5000;
	    images = new Image[1];
	    animCounters = new byte[1];
	    animOffsets = new byte[1];
	    animCounters[0] = 0;
	    animOffsets[0] = 0;
	    break;
	case 2:
	    maxHealth = 5000;
	    images = new Image[1];
	    animCounters = new byte[1];
	    animOffsets = new byte[2];
	    animCounters[0] = 0;
	    animOffsets[0] = 0;
	    animOffsets[1] = 0;
	    break;
	case 3:
	    maxHealth = 5000;
	    images = new Image[1];
	    animCounters = new byte[1];
	    animOffsets = new byte[3];
	    animCounters[0] = 0;
	    animOffsets[0] = 0;
	    animOffsets[1] = 0;
	    animOffsets[2] = 0;
	    break;
	case 4:
	    maxHealth = 5000;
	    images = new Image[1];
	    break;
	default:

	}
	// Must run after the switch, because it sizes its image loop from images.length.
	init();
    }

    private void init(){
	int i;
	for (i = 0; i < images.length; i++){
	    // Image i is read from a folder named after the type. For example, type 2 with one image
	    // loads "/boss2/boss_0.png".
	    images[i] = GameScreen.loadImageFor(owner,"/boss" + type + "/boss_" + i+".png");
	    
	}
	// Size comes from image 0 alone. state 0 uses height to decide when the boss has fully
	// entered.
	width = images[0].getWidth();
	height = images[0].getHeight();
	health = maxHealth;
	// Horizontally centred, and started 130 pixels above the top edge. Type 2 overrides y below.
	x = GameScreen.getScreenWidth()>>1;
	y = -130;
	if (type == 4) state = 0;
	switch(type){
	case 1:
	    // Type 1: paths[0] is a one-point move used only if state 1 were entered. paths[1] starts
	    // with a 100-tick pause, then moves to (86, 130) at speed 10 and continues through the
	    // list, alternating moves and pauses before looping.
	    paths = new short[][][] {
		{{-999, 1},
		    {99, 110, 10}},
		{{-999, 100},
		    {86, 130, 10}, {-999, 1}, 
		    {86, 80, 2}, {-999, 4},
		    {127, 130, 2}, {-999, 4},
		    {127, 52, 2}, {-999, 5},
		    {48, 58, 3}, {-999, 30},
		    {88, 61, 2}, {-999, 50}
		}
	    };
	    // Type 1's offsets for slots 3 and 4 are rewritten by performAttack to ±24 or ±14,
	    // depending on the slot being fired.
	    slots = new int[][] {
		{1, 14, 0, -1},
		{-19, 6, -1, -1},
		{19, 6, 1, -1},
		{-14, 33, -1, -1},
		{14, 33, 1, -1},
		{16, -29, 1, -1},
		{16, -20, 1, -1},
		{17, -14, 1, -1},
	    };
	    // For example, {-20} waits 21 ticks (t = 0 through 20), {0, 0} fires the two-volley fan
	    // from slot 0, and {2, 3, 4} runs the sweeping attack from both wide side slots.
	    patterns = new int[][] {
		{-20},
		{0, 0},
		{-20},
		{-20},
		{5, 0},
		{-30}, 
		{7, 0},
		{-50},
		{2, 3, 4},
		{-20},
		{2, 1, 2},
		{-10},
		{2, 0},
		{-15},
		{1, 1, 2},
		{2, 3, 4},
		{-30},
		{8, 0},
		{-10},
		{9, 1, 2},
		{-50},
		{7, 5, 6},
		{9, 7},
		{-30},
		{13, 0},
		{-10},
		{7, 1, 2},
		{-50}
	    };
	    break;
	case 2:
	    // Type 2 starts 450 pixels down instead of above the screen. paths[1] opens with a 20-tick
	    // pause and then a move to y = 300.
	    y = 450;
	    // paths[0] is empty here. Types 2 and 3 never enter state 0, so they never reach state 1
	    // and only walk paths[1].
	    paths = new short[][][] {
		{},
		{{-999, 20},
		    {88, 300, 1},
		    {-999, 40},
		    {62, 30, 5},
		    {-999, 30},
		    {114, 75, 4},
		    {-999, 30},
		    {62, 87, 8},
		    {115, 33, 8},
		    {-999, 60},
		    {88, 66, 2},
		    {-999, 60}
		}
	    };
	    slots = new int[][] {
		{-30, -28, 0, -1},
		{30, -28, -1, -1},
		{-10, -30, -1, -1},
		{10, -28, 1, -1},
		{-10, -28, 1, -1},
		{10, -30, -1, -1}
	    };
	    patterns = new int[][] {
		{8, 0, 1},
		{-10},
		{12, 0, 1},
		{-20},
		{5, 4, 5},
		{-10},
		{1, 4, 5},
		{1, 4, 5},
		{-30},
		{8, 4, 5},
		{-50},
		{8, 0, 1},
		{-20},
		{8, 2, 3},
		{-30},
		{8, 0, 1},
		{-50}
	    };
	    break;
	case 3:
	    paths = new short[][][] {
		{},
		{{-999, 40},
		    {87, 18, 7},
		    {-999, 20},
		    {139, 26, 4},
		    {-999, 40},
		    {36, 81, 4},
		    {-999, 40},
		    {134, 66, 4},
		    {-999, 30},
		    {39, 29, 2},
		    {-999, 10},
		    {89, 73, 3},
		    {-999, 50},
		    {38, 114, 12},
		    {-999, 10},
		    {87, 61, 3},
		    {-999, 60},
		}
	    };
	    slots = new int[][] {
		{-2, -4, 0, -1},
		{2, -4, -1, -1},
		{-20, 15, 1, -1},
		{20, 15, -1, -1}
	    };
	    patterns = new int[][] {
		{-40},
		{0, 0, 1},
		{-20},
		{0, 2, 3},
		{0, 0, 1},
		{-10},
		{0, 2, 3},
		{0, 0, 1},
		{-20},
		{8, 0, 1},
		{-20},
		{14, 2, 3},
		{-30},
		{14, 2, 3},
		{-50}
	    };
	    break;
	case 4:
	    paths = new short[][][] {
		{{60, 30, 1}, {140, 30, 1}},
		{{-999, 30},
		    {88, -31, 10},
		    {88, 66, 8},
		    {-999, 30},
		    {136, 104, 5},
		    {-999, 20},
		    {33, 55, 4},
		    {-999, 20},
		    {40, 88, 2},
		    {-999, 30},
		    {122, 59, 3},
		    {-999, 10},
		    {89, 70, 2},
		    {-999, 30},
		    {130, 138, 10},
		    {44, 103, 10},
		    {136, 83, 10},
		    {40, 57, 10},
		    {87, 73, 2},
		    {-999, 50}
		}
	    };
	    slots = new int[][] {
		{0, -22, 0, -1},
		{-5, -25, -1, -1},
		{6, -25, 1, -1},
		{-32, -1, -1, -1},
		{33, -1, 1, -1},
		{0, 4, -1, -1}
	    };
	    patterns = new int[][] {
		{-30},
		{7, 3, 4},
		{-20},
		{12, 0},
		{13, 0},
		{-5},
		{14, 0},
		{-10},
		{14, 1},
		{-10},
		{14, 3},
		{-10},
		{14, 4},
		{-30},
		{9, 0},
		{-10},
		{8, 0},
		{4, 1, 2, 3, 4},
		{-20},
		{2, 3, 4},
		{-10},
		{2, 0},
		{-30},
		{1, 3, 4},
		{-30},
		{10, 3, 4},
		{7, 5},
		{-30},
		{3, 5},
		{9, 5},
		{-50},
		{11, 5},
		{-50},
		{8, 0},
		{-30}
	    };
	    break;
	}
    }
    /**
     * Draws the boss body for the current type, advances its idle animation counters, then flashes
     * every slot whose flag performAttack has set.
     */
    private void paint(Graphics g){
	int i;
	switch(type){
	case 1:
	    g.drawImage(images[0], x, y, Graphics.HCENTER | Graphics.VCENTER);
	    // Slot flags are still unconsumed at this point: >= 0 means slot 1 or 2 fired since the
	    // last paint, which resets type 1's animation state.
	    if (slots[1][3] >= 0 || slots[2][3] >= 0){
		animCounters[0] = 0;
		animOffsets[0] = 0;
	    }
	    break;
	case 2:
	    // Counter cycles 0..29, so the division below yields phases 0..5, each lasting 5 frames.
	    // Phases 1 and 3 give offsets (-2, 0) and phase 2 gives (-1, -2).
	    animCounters[0] = (byte)(++animCounters[0] % 30);
	    // Type 2's body is drawn 35 pixels above y, in paint as well as in paintDeath.
	    switch(animCounters[0] / 5){
	    case 1:
	    case 3:
		animOffsets[0] = -2;
		animOffsets[1] = 0;
		break;
	    case 2:
		animOffsets[0] = -1;
		animOffsets[1] = -2;
		break;
	    case 0:
	    case 5:
		animOffsets[0] = 0;
		animOffsets[1] = -1;
		break;
	    case 4:
		animOffsets[0] = 0;
		animOffsets[1] = -1;
		break;
	    }
	    g.drawImage(images[0], x, y-35, Graphics.HCENTER | Graphics.VCENTER);
	    break;
	case 3:
	    // Counter cycles 0..59, giving phases 0..11. Only phases 0, 2 and 4 move one offset to -1;
	    // the other phases keep whatever was last set.
	    animCounters[0] = (byte)(++animCounters[0] % 60);
	    switch(animCounters[0] / 5){
	    case 0:
		animOffsets[0] = -1;
		animOffsets[1] = 0;
		animOffsets[2] = 0;
		break;
	    case 2:
		animOffsets[0] = 0;
		animOffsets[1] = -1;
		animOffsets[2] = 0;
		break;
	    case 4:
		animOffsets[0] = 0;
		animOffsets[1] = 0;
		animOffsets[2] = -1;
		break;
	    }
	    g.drawImage(images[0], x, y, Graphics.HCENTER | Graphics.VCENTER);
	    break;
	case 4:
	    g.drawImage(images[0], x, y, Graphics.HCENTER | Graphics.VCENTER);
	    break;
	}
	// The flash is drawn only on even frame counts, but the flag is cleared on every paint. So a
	// slot that fired just before an odd frame shows no flash at all.
	for (i = 0; i < slots.length; i++){
	    if (slots[i][3] > 0){
		switch(type){
		case 1:
		    if (GameScreen.getFrameCount(owner) % 2 == 0){
			g.setColor(0xFFFFFF);
			// Type 1's slot 1 draws two 4-pixel dots, one at the slot and one 8 pixels to its
			// right. Slot 2 mirrors this to the left. Every other slot gets one 8-pixel dot
			// centred on it.
			if (i == 1){
			    g.fillArc(x + slots[i][0] - 2, y + slots[i][1] - 2, 4, 4, 0, 360);
			    g.fillArc(x + slots[i][0] - 2 + 8, y + slots[i][1] - 2, 4, 4, 0, 360);
			}else if (i == 2){
			    g.fillArc(x + slots[i][0] - 2 - 8, y + slots[i][1] - 2, 4, 4, 0, 360);
			    g.fillArc(x + slots[i][0] - 2, y + slots[i][1] - 2, 4, 4, 0, 360);
			}else{
			    g.fillArc(x + slots[i][0] - 4, y + slots[i][1] - 4, 8, 8, 0, 360);
			}
		    }
		    break;
		case 2:
		    if (GameScreen.getFrameCount(owner)  % 2 == 0 && i != 7){
			g.setColor(0xFFFFFF);
			g.fillArc(x + slots[i][0] - 4, y + slots[i][1] - 4, 8, 8, 0, 360);
		    }
		    break;
		case 3:
		    if (GameScreen.getFrameCount(owner)  % 2 == 0){
			g.setColor(0xFFFFFF);
			g.fillArc(x + slots[i][0] - 4, y + slots[i][1] - 4, 8, 8, 0, 360);
		    }
		    break;
		case 4:	
		    if (GameScreen.getFrameCount(owner)  % 2 == 0){
			g.setColor(0xFFFFFF);
			g.fillArc(x + slots[i][0] - 4, y + slots[i][1] - 4, 8, 8, 0, 360);
		    }
		    break;
		}
		// Consumes the flag so the flash lasts one paint unless performAttack sets it again.
		slots[i][3] = -1;
	    }
	}
    }
    /**
     * Shows the warning image while the boss is visible and GameScreen reports it active.
     * dangerCounter and dangerShown are static on GameScreen, so every boss instance shares them.
     */
    private void paintIntro(Graphics g){
	if (visible && GameScreen.isBossActive(owner)){
	    // From a count of 40, the image is drawn when count % 20 < 10: 10 frames on, then 10 off.
	    // That gives three visible blinks starting at 40, 60 and 80.
	    if (GameScreen.dangerCounter >= 40 && GameScreen.dangerCounter % 20 < 10){
		if (!GameScreen.dangerShown) g.drawImage(GameScreen.dangerImage, GameScreen.getScreenWidth()>>1, GameScreen.getScreenHeight()>>1, Graphics.HCENTER | Graphics.VCENTER);
	    }
	    // Counting stops at 99, and dangerShown then suppresses the image for good.
	    if (GameScreen.dangerCounter >= 99) {
		GameScreen.dangerShown = true;
	    } else {
		GameScreen.dangerCounter++;
	    }
	}
    }
    /**
     * Advances the death sequence by one frame. Returns true exactly once, on the 39th call; any
     * later call draws nothing and returns false.
     */
    private boolean paintDeath(Graphics g){
	deathTimer++;
	if (deathTimer < 20){
	    switch(type){
	    case 1:
		g.drawImage(images[0], x, y, Graphics.HCENTER | Graphics.VCENTER);
		break;
	    case 2:
		g.drawImage(images[0], x, y-35, Graphics.HCENTER | Graphics.VCENTER);
		break;
	    case 3:
		g.drawImage(images[0], x, y, Graphics.HCENTER | Graphics.VCENTER);
		break;
	    case 4:
		g.drawImage(images[0], x, y, Graphics.HCENTER | Graphics.VCENTER);
		break;
	    }
	    // The boss image stays up while three bomb flashes (left-up, right-up, centre) use
	    // deathTimer as their frame.
	    GameScreen.drawBombFlashFor(owner, g, deathTimer, x - 20, y-20);	
	    GameScreen.drawBombFlashFor(owner, g, deathTimer, x + 20, y-20);	
	    GameScreen.drawBombFlashFor(owner, g, deathTimer, x, y);	
	} else if (deathTimer < 40){
	    // Fills the whole screen in black for two frames, then white for two. The timer is read
	    // from the boss GameScreen.getBoss returns.
	    g.setColor(GameScreen.getBoss(owner).deathTimer % 4 < 2 ? 0 : 0xFFFFFF);
	    g.fillRect(0, 0, GameScreen.getScreenWidth(), GameScreen.getScreenHeight());
	    int i;
	    // i runs 0..19, and flashes are placed 2·i pixels from the centre, so they spread outward.
	    // For example, at i = 8 (i % 4 == 0) four flashes appear 16 pixels away, to the
	    // upper-left, up, upper-right and left.
	    if ((i = deathTimer - 20) % 4 == 0){
		GameScreen.drawBombFlashAt(owner, g, i, x-i*2, y - (i * 2));		
		GameScreen.drawBombFlashAt(owner, g, i, x, y - (i * 2));		
		GameScreen.drawBombFlashAt(owner, g, i, x + (i * 2), y - (i * 2));		
		GameScreen.drawBombFlashAt(owner, g, i, x - (i * 2), y);		
	    } else if (i % 4 == 1){
		GameScreen.drawBombFlashAt(owner, g, i, x + (i * 2), y);		
		GameScreen.drawBombFlashAt(owner, g, i, x - (i * 2), y + (i * 2));		
		GameScreen.drawBombFlashAt(owner, g, i, x, y + (i * 2));		
		GameScreen.drawBombFlashAt(owner, g, i, x + (i * 2), y + (i * 2));		
	    } else if (i % 4 == 2){
		GameScreen.drawBombFlashAt(owner, g, i, x + (i * 2), y - (i * 2));		
		GameScreen.drawBombFlashAt(owner, g, i, x - (i * 2), y + (i * 2));		
		GameScreen.drawBombFlashAt(owner, g, i, x - (i * 2), y);		
	    } else if (i % 4 == 3){
		GameScreen.drawBombFlashAt(owner, g, i, x - (i * 2), y);		
		GameScreen.drawBombFlashAt(owner, g, i, x + (i * 2), y - (i * 2));		
		GameScreen.drawBombFlashAt(owner, g, i, x - (i * 2), y + (i * 2));		
	    } else {
		GameScreen.drawBombFlashAt(owner, g, i, x - (i * 2), y + (i * 2));		
		GameScreen.drawBombFlashAt(owner, g, i, x + (i * 2), y - (i * 2));		
		GameScreen.drawBombFlashAt(owner, g, i, x - (i * 2), y - (i * 2));		
		GameScreen.drawBombFlashAt(owner, g, i, x, y - (i * 2));		
	    }
	    if (deathTimer == 39) return true;
	}
	return false;
    }
    // A point starting with -999 is a pause of point[1] ticks; otherwise move toward (point[0], point[1]).
    private boolean moveAlongPath(short[] point){
	if (point[0] == -999){
	    // Pre-increment means a {-999, 30} point finishes on its 30th call. The counter is reset
	    // so the next pause starts from zero.
	    if (++delayCounter == point[1]){
		delayCounter = 0;
		return true;
	    }
	} else {
	    // Moves only every third tick, by a quarter of the computed velocity, which slows travel.
	    // Integer division truncates toward zero, so components smaller than 4 produce no
	    // movement.
	    if (tick % 3 == 0){
		GameScreen.setTmpPoint(owner,GameScreen.computeVelocity(x, y, point[0], point[1], point[2]));
		x += GameScreen.getTmpPoint(owner)[0]/4;
		y += GameScreen.getTmpPoint(owner)[1]/4;
	    }
	    // Arrival allows 4 pixels of error horizontally and 10 vertically. A target that truncated
	    // steps cannot reach within that margin would hold the boss on this point.
	    if (Math.abs(x - point[0]) <= 4 && Math.abs(y - point[1]) <= 10) return true;

	}
	return false;
    }
    /**
     * Runs one movement tick, then checks whether the entry phase has ended.
     */
    private void update(){
	tick++;
	switch(state){
	case 0:
	    y++;
	    // Type 4 descends one pixel per tick until its top edge is 10 pixels down. For example,
	    // with height 60, y must reach 40.
	    if (y - (height>>1) >= 10) state = 1;
	    break;
	case 1:
	    if (moveAlongPath(paths[0][pathIndex])) pathIndex = (byte)(++pathIndex % paths[0].length);
	    break;
	case 2:
	    if (moveAlongPath(paths[1][pathIndex])) pathIndex = (byte)(++pathIndex % paths[1].length);
	    break;
	}
	// For types 1–3, state is already 2 on the first tick, so this fires immediately. It rewinds
	// pathIndex to 0 after the one step just taken and sets speedScale on the GameScreen.
	if (!started && state > 0){
	    switch(type){
	    case 1:
		started = true;
		pathIndex = 0;
		state = 2;
		owner.speedScale = 1;
		break;
	    case 2:
		started = true;
		pathIndex = 0;
		state = 2;
		owner.speedScale = 2;
		break;
	    case 3:
		started = true;
		pathIndex = 0;
		state = 2;
		owner.speedScale = 2;
		break;
	    case 4:
		int i;
		// Type 4 stays in its two-point paths[0] loop while any of the first 20 enemy entries has
		// type 39 and is active. The loop reaches 20 only when none does.
		for (i = 0; i < 20; i++) {
		    if (GameScreen.getEnemyTypes(owner)[i] == 39 && GameScreen.getEnemyActive(owner)[i]) break;
		}
		if (i == 20){
		    started = true;
		    pathIndex = 0;
		    state = 2;
		    owner.speedScale = 2;
		}
		break;
	    }
	}
    }
    /**
     * Each call is one tick of the current pattern row. When the row reports done, the timer
     * returns to -1 and the next row starts.
     */
    private void runAttackPattern(){
	attackTimer++;
	if (performAttack(patterns[patternIndex], attackTimer)){
	    attackTimer = -1;
	    if (++patternIndex >= patterns.length) patternIndex = 0;
	}
    }
    /**
     * t counts ticks from 0 within the row. Returns true on the tick the row ends. For firing
     * rows, the check is made only while handling the last listed slot, so every earlier slot has
     * already fired its bullets that tick.
     */
    private boolean performAttack(int[] pattern, int t){
	byte type_, slot_;
	int i;
	type_ = (byte)pattern[0];
	if (type_ < 0){
	    // Ends exactly when t reaches the wait length, so {-30} spans 31 ticks.
	    if (t == -type_){
		return true;
	    }
	} else {
	    for (i = 1; i < pattern.length; i++){
		slot_ = (byte)pattern[i];
		// For type 1, the offsets chosen here persist after the attack. With {2, 3, 4}, slot 2
		// first sets ±14 and then slot 3 sets ±24, so slots 3 and 4 fire from the wide positions.
		if (type == 1){
		    if (slot_ == 3 || slot_ == 4){
			slots[3][0] = -24;
			slots[4][0] = 24;
		    } else {
			slots[3][0] = -14;
			slots[4][0] = 14;
		    }
		}
		// Slot numbers at or beyond the slots table are skipped: no flag and no bullets.
		if (slot_ < slots.length){
		    slots[slot_][3] = 1;
		    switch(type_){
		    // Two volleys from the slot: at t = 0 a five-bullet fan with dx -16..16, at t = 10 a
		    // four-bullet fan with dx -12..12. Done at t = 10.
		    case 0:
			if (t == 0){
			    GameScreen.spawnEnemyBulletFor(owner,2, x + slots[slot_][0], y + slots[slot_][1] - 5, -16, 30, 999);
			    GameScreen.spawnEnemyBulletFor(owner,2, x + slots[slot_][0], y + slots[slot_][1] - 3, -8, 30, 999);
			    GameScreen.spawnEnemyBulletFor(owner,2, x + slots[slot_][0], y + slots[slot_][1] - 1, 0, 30, 999);
			    GameScreen.spawnEnemyBulletFor(owner,2, x + slots[slot_][0], y + slots[slot_][1] - 3, 8, 30, 999);
			    GameScreen.spawnEnemyBulletFor(owner,2, x + slots[slot_][0], y + slots[slot_][1] - 5, 16, 30, 999);
			} else if (t == 10){
			    GameScreen.spawnEnemyBulletFor(owner,2, x + slots[slot_][0], y + slots[slot_][1] - 4, -12, 30, 999);
			    GameScreen.spawnEnemyBulletFor(owner,2, x + slots[slot_][0], y + slots[slot_][1] - 2, -4, 30, 999);
			    GameScreen.spawnEnemyBulletFor(owner,2, x + slots[slot_][0], y + slots[slot_][1] - 2, 4, 30, 999);
			    GameScreen.spawnEnemyBulletFor(owner,2, x + slots[slot_][0], y + slots[slot_][1] - 4, 12, 30, 999);
			    if (i == pattern.length-1) return true;
			}
			break;
		    case 1:
			if (t == 0){
			    GameScreen.spawnEnemyBulletFor(owner,2, x + slots[slot_][0], y + slots[slot_][1], -8, 15, 999);
			    GameScreen.spawnEnemyBulletFor(owner,0, x + slots[slot_][0], y + slots[slot_][1], 0, 18, 999);
			    GameScreen.spawnEnemyBulletFor(owner,2, x + slots[slot_][0], y + slots[slot_][1], 8, 15, 999);
			} else if (t == 15){
			    GameScreen.spawnEnemyBulletFor(owner,0, x + slots[slot_][0], y + slots[slot_][1], -30, 20, 999);
			    GameScreen.spawnEnemyBulletFor(owner,2, x + slots[slot_][0], y + slots[slot_][1], 0, 23, 999);
			    GameScreen.spawnEnemyBulletFor(owner,0, x + slots[slot_][0], y + slots[slot_][1], 30, 20, 999);
			    if (i == pattern.length-1) return true;
			}
			break;
		    // Fires one bullet per tick for t = 0..5 while dy grows by 3 each tick. A slot with
		    // negative side sweeps dx from 40 down to 5, a positive one mirrors that, and side 0
		    // fires a widening pair (±7 at t = 0 up to ±42 at t = 5).
		    case 2:
			{
			    if (t >= 0 && t <= 5){
				if (slots[slot_][2] < 0)
				    GameScreen.spawnEnemyBulletFor(owner,2, x + slots[slot_][0], y + slots[slot_][1], 40 - t * 7, 30 + t * 3, 999);
				else if (slots[slot_][2] > 0)
				    GameScreen.spawnEnemyBulletFor(owner,2, x + slots[slot_][0], y + slots[slot_][1], -40 + t * 7, 30 + t * 3, 999);
				else {
				    GameScreen.spawnEnemyBulletFor(owner,2, x + slots[slot_][0], y + slots[slot_][1], 7 + t * 7, 30 + t * 3, 999);
				    GameScreen.spawnEnemyBulletFor(owner,2, x + slots[slot_][0], y + slots[slot_][1], -7 + t * -7, 30 + t * 3, 999);
				}
				if (t == 5 && i == pattern.length-1) return true;
			    }
			}
			break;
		    // Every 5 ticks, fires along GameScreen's shot direction table, scaled by 5. j selects
		    // an entry; slots with side >= 0 read the table from the end.
		    case 3:
			if (t%5 == 0){
			    int j = (t/5) % GameScreen.getShotDx(owner).length;
			    if (slots[slot_][2] < 0)
				GameScreen.spawnEnemyBulletFor(owner,2, x + slots[slot_][0], y + slots[slot_][1], GameScreen.getShotDx(owner)[j]*5, GameScreen.getShotDy(owner)[j]*5, 999);
			    else {
				// Side 0 is shifted 50 ticks (10 entries) ahead of the others. Its stream
				// therefore starts at a different table entry than a negative-side slot's.
				if (slots[slot_][2] <= 0) j = ((t+50)/5) % GameScreen.getShotDx(owner).length;
				GameScreen.spawnEnemyBulletFor(owner,2, x + slots[slot_][0], y + slots[slot_][1], GameScreen.getShotDx(owner)[GameScreen.getShotDx(owner).length-1-j]*5, GameScreen.getShotDy(owner)[GameScreen.getShotDy(owner).length-1-j]*5, 999);
			    }
			    // With a direction table of L entries, the row ends on the volley where t / 5
			    // first reaches L, that is at t = 5·L.
			    if (t/5 >= GameScreen.getShotDx(owner).length && i == pattern.length-1) return true;
			}
			break;
		    // Fires straight down every 10 ticks, with x jittered by nextInt() % 3, which is
		    // -2..2. Six shots, at t = 0..50.
		    case 4:
			if (t % 10 == 0){
			    GameScreen.spawnEnemyBulletFor(owner,2, x + slots[slot_][0] + GameScreen.getRandom(owner).nextInt() % 3, y + slots[slot_][1], 0, 30, 999);
			    if (t == 50 && i == pattern.length-1) return true;
			}
			break;
		    case 5:
			if (t == 0){
			    GameScreen.spawnEnemyBulletFor(owner,2, x + slots[slot_][0], y + slots[slot_][1], 0, 30, 999);
			    GameScreen.spawnEnemyBulletFor(owner,2, x + slots[slot_][0] - 10, y + slots[slot_][1], -10, 30, 999);
			    GameScreen.spawnEnemyBulletFor(owner,2, x + slots[slot_][0] + 10, y + slots[slot_][1], 10, 30, 999);
			} else if (t == 10){
			    GameScreen.spawnEnemyBulletFor(owner,2, x + slots[slot_][0] - 5, y + slots[slot_][1], -10, 30, 999);
			    GameScreen.spawnEnemyBulletFor(owner,2, x + slots[slot_][0] + 5, y + slots[slot_][1], 10, 30, 999);
			    if (i == pattern.length-1) return true;
			}
			break;
		    case 6:
			// Each tick from 0 to 16 fires a pair mirrored in x, using direction entries 16 to 32.
			// The table therefore needs at least 33 entries.
			if (t >= 0 && t <= 16){
			    GameScreen.spawnEnemyBulletFor(owner,0, x + slots[slot_][0], y + slots[slot_][1], GameScreen.getShotDx(owner)[16 + t]*2, GameScreen.getShotDy(owner)[16 + t]*2, 999);
			    GameScreen.spawnEnemyBulletFor(owner,0, x + slots[slot_][0], y + slots[slot_][1],  GameScreen.getShotDx(owner)[16 + t]*-2,  GameScreen.getShotDy(owner)[16 + t]*2, 999);
	 			if (t == 16 && i == pattern.length-1) return true;
			}
			break;
		    // Six volleys, at t = 0, 6, ... 30. Each fires six bullets along direction entries 18,
		    // 20, ... 28, scaled by 2.
		    case 7:
			if (t % 6 == 0){
			    if (t <= 30){
				int j;
				for (j = 2; j <= 12; j += 2){
				    GameScreen.spawnEnemyBulletFor(owner,0, x + slots[slot_][0], y + slots[slot_][1], GameScreen.getShotDx(owner)[16 + j]*2, GameScreen.getShotDy(owner)[16 + j]*2, 999);
				}
				if (t == 30 && i == pattern.length-1) return true;
			    }
			}
			break;
		    case 8:
			// Walks the whole direction table, one mirrored pair per tick, and finishes on its
			// last entry.
			if (t >= 0 && t < GameScreen.getShotDx(owner).length){
			    GameScreen.spawnEnemyBulletFor(owner,0, x + slots[slot_][0], y + slots[slot_][1], GameScreen.getShotDx(owner)[t]*4, GameScreen.getShotDy(owner)[t]*4, 999);
			    GameScreen.spawnEnemyBulletFor(owner,0, x + slots[slot_][0], y + slots[slot_][1], GameScreen.getShotDx(owner)[t]*-4, GameScreen.getShotDy(owner)[t]*4, 999);
			    if (t == GameScreen.getShotDx(owner).length-1 && i == pattern.length-1) return true;
			}
			break;
		    // For 40 ticks, fires three-bullet fans whose spread is picked by t % 9. Phases 0–3
		    // lean left (dx down to -60), phases 5–7 lean right (up to 60), and phases 4 and 8 are
		    // centred.
		    case 9:
			if (t >= 0 && t < 40){
			    switch(t%9){
			    case 0:
				GameScreen.spawnEnemyBulletFor(owner,0, x + slots[slot_][0], y + slots[slot_][1], -20, 45, 999);
				GameScreen.spawnEnemyBulletFor(owner,0, x + slots[slot_][0], y + slots[slot_][1],   0, 50, 999);
				GameScreen.spawnEnemyBulletFor(owner,0, x + slots[slot_][0], y + slots[slot_][1], 20, 45, 999);
				break;
			    case 1:
			    case 3:
				GameScreen.spawnEnemyBulletFor(owner,0, x + slots[slot_][0], y + slots[slot_][1], -40, 40, 999);
				GameScreen.spawnEnemyBulletFor(owner,0, x + slots[slot_][0], y + slots[slot_][1], -20, 45, 999);
				GameScreen.spawnEnemyBulletFor(owner,0, x + slots[slot_][0], y + slots[slot_][1], 0, 50, 999);
				break;
			    case 2:
				GameScreen.spawnEnemyBulletFor(owner,0, x + slots[slot_][0], y + slots[slot_][1], -60, 35, 999);
				GameScreen.spawnEnemyBulletFor(owner,0, x + slots[slot_][0], y + slots[slot_][1], -40, 40, 999);
				GameScreen.spawnEnemyBulletFor(owner,0, x + slots[slot_][0], y + slots[slot_][1], -20, 45, 999);
				break;
			    case 4:
			    case 8:
				GameScreen.spawnEnemyBulletFor(owner,0, x + slots[slot_][0], y + slots[slot_][1], -20, 45, 999);
				GameScreen.spawnEnemyBulletFor(owner,0, x + slots[slot_][0], y + slots[slot_][1], 0, 50, 999);
				GameScreen.spawnEnemyBulletFor(owner,0, x + slots[slot_][0], y + slots[slot_][1], 20, 45, 999);
				break;
			    case 5:
			    case 7:
				GameScreen.spawnEnemyBulletFor(owner,0, x + slots[slot_][0], y + slots[slot_][1], 40, 40, 999);
				GameScreen.spawnEnemyBulletFor(owner,0, x + slots[slot_][0], y + slots[slot_][1], 20, 45, 999);
				GameScreen.spawnEnemyBulletFor(owner,0, x + slots[slot_][0], y + slots[slot_][1], 0, 50, 999);
				break;
			    case 6:
				GameScreen.spawnEnemyBulletFor(owner,0, x + slots[slot_][0], y + slots[slot_][1], 60, 35, 999);
				GameScreen.spawnEnemyBulletFor(owner,0, x + slots[slot_][0], y + slots[slot_][1], 40, 40, 999);
				GameScreen.spawnEnemyBulletFor(owner,0, x + slots[slot_][0], y + slots[slot_][1], 20, 45, 999);
			    }
			    if (t == 39 && i == pattern.length-1) return true;
			}
			break;
		    // Four rings, at t = 0, 20, 40 and 60. Each holds nine bullets along entries 16, 18,
		    // ... 32, with dx negated and scaled by 3.
		    case 10:
			if (t % 20 == 0){
			    if (t <= 60){
				int j;
				for (j = 0; j < 9; j++){
				    GameScreen.spawnEnemyBulletFor(owner,2, x + slots[slot_][0], y + slots[slot_][1], -3*GameScreen.getShotDx(owner)[16 + j*2], 3*GameScreen.getShotDy(owner)[16 + j*2], 999);
				}
				if (t == 60 && i == pattern.length-1) return true;
			    }
			}
			break;
		    // Four 8-bullet bursts, in windows t = 0–5, 10–15, 20–25 and 30–35. At each step the
		    // four axis bullets slide 7 units along their sides and the four diagonal bullets
		    // shift by 5 per component. Alternate windows use the opposite sign.
		    case 11:
			if (t >= 0 && t < 6){
			    GameScreen.spawnEnemyBulletFor(owner,2, x + slots[slot_][0], y + slots[slot_][1], t*7, -40, 999);
			    GameScreen.spawnEnemyBulletFor(owner,2, x + slots[slot_][0], y + slots[slot_][1], -t*7, 40, 999);
			    GameScreen.spawnEnemyBulletFor(owner,2, x + slots[slot_][0], y + slots[slot_][1], 40, t*7, 999);
			    GameScreen.spawnEnemyBulletFor(owner,2, x + slots[slot_][0], y + slots[slot_][1], -40, -t*7, 999);
			    GameScreen.spawnEnemyBulletFor(owner,2, x + slots[slot_][0], y + slots[slot_][1], 40+t*5, -40+t*5, 999);
			    GameScreen.spawnEnemyBulletFor(owner,2, x + slots[slot_][0], y + slots[slot_][1], 40-t*5, 40+t*5, 999);
			    GameScreen.spawnEnemyBulletFor(owner,2, x + slots[slot_][0], y + slots[slot_][1], -40+t*5, -40-t*5, 999);
			    GameScreen.spawnEnemyBulletFor(owner,2, x + slots[slot_][0], y + slots[slot_][1], -40-t*5, 40-t*5, 999);
			} else if (t >= 10 && t < 16){
			    int t_ = t - 10;
			    GameScreen.spawnEnemyBulletFor(owner,2, x + slots[slot_][0], y + slots[slot_][1], -t_*7, -40, 999);
			    GameScreen.spawnEnemyBulletFor(owner,2, x + slots[slot_][0], y + slots[slot_][1], t_*7, 40, 999);
			    GameScreen.spawnEnemyBulletFor(owner,2, x + slots[slot_][0], y + slots[slot_][1], -40, t_*7, 999);
			    GameScreen.spawnEnemyBulletFor(owner,2, x + slots[slot_][0], y + slots[slot_][1], 40, -t_*7, 999);
			    GameScreen.spawnEnemyBulletFor(owner,2, x + slots[slot_][0], y + slots[slot_][1], -40-t_*5, -40+t_*5, 999);
			    GameScreen.spawnEnemyBulletFor(owner,2, x + slots[slot_][0], y + slots[slot_][1], -40+t_*5, 40+t_*5, 999);
			    GameScreen.spawnEnemyBulletFor(owner,2, x + slots[slot_][0], y + slots[slot_][1], 40-t_*5, -40-t_*5, 999);
			    GameScreen.spawnEnemyBulletFor(owner,2, x + slots[slot_][0], y + slots[slot_][1], 40+t_*5, 40-t_*5, 999);
			} else if (t >= 20 && t < 26){
			    int t_ = t - 20;
			    GameScreen.spawnEnemyBulletFor(owner,2, x + slots[slot_][0], y + slots[slot_][1], t_*7, -40, 999);
			    GameScreen.spawnEnemyBulletFor(owner,2, x + slots[slot_][0], y + slots[slot_][1], -t_*7, 40, 999);
			    GameScreen.spawnEnemyBulletFor(owner,2, x + slots[slot_][0], y + slots[slot_][1], 40, t_*7, 999);
			    GameScreen.spawnEnemyBulletFor(owner,2, x + slots[slot_][0], y + slots[slot_][1], -40, -t_*7, 999);
			    GameScreen.spawnEnemyBulletFor(owner,2, x + slots[slot_][0], y + slots[slot_][1], 40+t_*5, -40+t_*5, 999);
			    GameScreen.spawnEnemyBulletFor(owner,2, x + slots[slot_][0], y + slots[slot_][1], 40-t_*5, 40+t_*5, 999);
			    GameScreen.spawnEnemyBulletFor(owner,2, x + slots[slot_][0], y + slots[slot_][1], -40+t_*5, -40-t_*5, 999);
			    GameScreen.spawnEnemyBulletFor(owner,2, x + slots[slot_][0], y + slots[slot_][1], -40-t_*5, 40-t_*5, 999);
			} else if (t >= 30 && GameScreen.getBoss(owner).attackTimer < 36){
			    int t_ = t - 30;
			    GameScreen.spawnEnemyBulletFor(owner,2, x + slots[slot_][0], y + slots[slot_][1], -t_*7, -40, 999);
			    GameScreen.spawnEnemyBulletFor(owner,2, x + slots[slot_][0], y + slots[slot_][1], t_*7, 40, 999);
			    GameScreen.spawnEnemyBulletFor(owner,2, x + slots[slot_][0], y + slots[slot_][1], -40, t_*7, 999);
			    GameScreen.spawnEnemyBulletFor(owner,2, x + slots[slot_][0], y + slots[slot_][1], 40, -t_*7, 999);
			    GameScreen.spawnEnemyBulletFor(owner,2, x + slots[slot_][0], y + slots[slot_][1], -40-t_*5, -40+t_*5, 999);
			    GameScreen.spawnEnemyBulletFor(owner,2, x + slots[slot_][0], y + slots[slot_][1], -40+t_*5, 40+t_*5, 999);
			    GameScreen.spawnEnemyBulletFor(owner,2, x + slots[slot_][0], y + slots[slot_][1], 40-t_*5, -40-t_*5, 999);
			    GameScreen.spawnEnemyBulletFor(owner,2, x + slots[slot_][0], y + slots[slot_][1], 40+t_*5, 40-t_*5, 999);
			    if (t == 35 && i == pattern.length-1) return true;
			}
			break;
		    // A fan traced one bullet per tick: t = 0..7 uses entries 16, 18, ... 30 with dx
		    // negated, and t = 10..17 repeats them unmirrored. Done at 17.
		    case 12:
			if (t >= 0 && t <= 7){
			    GameScreen.spawnEnemyBulletFor(owner,2, x + slots[slot_][0], y + slots[slot_][1], -3*GameScreen.getShotDx(owner)[16 + t*2], 3*GameScreen.getShotDy(owner)[16 + t*2], 999);
			} else if (t >= 10 && t <= 17){
			    GameScreen.spawnEnemyBulletFor(owner,2, x + slots[slot_][0], y + slots[slot_][1], 3*GameScreen.getShotDx(owner)[16 + (t-10)*2], 3*GameScreen.getShotDy(owner)[16 + (t-10)*2], 999);
			    if (t == 17 && i == pattern.length-1) return true;
			}
			break;
		    case 13:
			if (t >= 0 && t < 30){
			    if (t%2 == 0){
				// Math.abs of nextInt() % 16 is 0..15, so k picks a random entry from 16 to 31.
				// Three such bullets fire on each even tick up to 28.
				byte k = (byte)(Math.abs(GameScreen.getRandom(owner).nextInt() % 16)+16);
				GameScreen.spawnEnemyBulletFor(owner,0, x + slots[slot_][0], y + slots[slot_][1], 3*GameScreen.getShotDx(owner)[k], 3*GameScreen.getShotDy(owner)[k], 999);
				k = (byte)(Math.abs(GameScreen.getRandom(owner).nextInt() % 16)+16);
				GameScreen.spawnEnemyBulletFor(owner,0, x + slots[slot_][0], y + slots[slot_][1], 3*GameScreen.getShotDx(owner)[k], 3*GameScreen.getShotDy(owner)[k], 999);
				k = (byte)(Math.abs(GameScreen.getRandom(owner).nextInt() % 16)+16);
				GameScreen.spawnEnemyBulletFor(owner,0, x + slots[slot_][0], y + slots[slot_][1], 3*GameScreen.getShotDx(owner)[k], 3*GameScreen.getShotDy(owner)[k], 999);
			    }
			    if (t == 29 && i == pattern.length-1) return true;
			}
			break;
		    case 14:
			if (t == 0){
			    // The first shot aims at the player: computeVelocity with speed 10 goes from the
			    // boss centre, not the slot, toward the player. Four fixed diagonal shots follow
			    // every 10 ticks, finishing at 40.
			    GameScreen.setTmpPoint(owner,GameScreen.computeVelocity(x, y, GameScreen.getPlayerX(owner), GameScreen.getPlayerY(owner), 10));
			    GameScreen.spawnEnemyBulletFor(owner,3, x + slots[slot_][0], y + slots[slot_][1], GameScreen.getTmpPoint(owner)[0], GameScreen.getTmpPoint(owner)[1], 999);
			} else if (t == 10){
			    GameScreen.spawnEnemyBulletFor(owner,3, x + slots[slot_][0], y + slots[slot_][1], -8, 30, 999);
			} else if (t == 20){
			    GameScreen.spawnEnemyBulletFor(owner,3, x + slots[slot_][0], y + slots[slot_][1], 8, -30, 999);
			} else if (t == 30){
			    GameScreen.spawnEnemyBulletFor(owner,3, x + slots[slot_][0], y + slots[slot_][1], 8, 30, 999);
			} else if (t == 40){
			    GameScreen.spawnEnemyBulletFor(owner,3, x + slots[slot_][0], y + slots[slot_][1], -8, -30, 999);
			    if (i == pattern.length-1) return true;
			}
			break;
		    // Same timing and x jitter as attack 4, but with bullet kind 0 and twice the downward
		    // speed.
		    case 15:
			if (t % 10 == 0){
			    GameScreen.spawnEnemyBulletFor(owner,0, x + slots[slot_][0] + GameScreen.getRandom(owner).nextInt() % 3, y + slots[slot_][1], 0, 60, 999);
			    if (t == 50 && i == pattern.length-1) return true;
			}
			break;
		    // Acts only for type 2 firing slot 7. In every other case it finishes at once.
		    case 99:
			if (type == 2 && slot_ == 7){
			    if (t == 0){
				GameScreen.spawnEnemyBulletFor(owner,4, x, y + slots[slot_][1] + 84 + animCounters[0], 0, 30, 999);
			    }
			    // From t = 16, animCounters[0] grows by 3 each tick. animOffsets[0] rises by 3 for
			    // 10 ticks and falls by 3 for the next 10, returning to 0. Both are reset when the
			    // row ends at t = 35.
			    if (t >= 16){
				animCounters[0] += 3;
				if (t < 16 + 10)
				    animOffsets[0] += 3;
				else if (t < 16 + 20)
				    animOffsets[0] -= 3;
			    }
			    if (t == 35 && i == pattern.length-1){
				animOffsets[0] = 0;
				animCounters[0] = 0;
				return true;
			    }
			} else {
			    return true;
			}
			break;
		    }

		}
	    }
	}
	// Reached on any tick where the row is still in progress.
	return false;
    }

    /**
     * Ignored until the boss is visible and past its entry phase. Each damage point scores 50; for
     * example, d = 4 adds 200. health is not clamped here and can go below zero.
     */
    private void takeDamage(int d){
	if (visible && started){
	    health -= d;
	    GameScreen.addScoreFor(owner, d * 50);
	}

    }

    // Static entry points to the private methods above.
    public static void updateBoss(BossSprite boss){
	boss.update();
    }

    /**
     * Each wrapper forwards to the private method of the same role, so callers elsewhere drive the
     * boss only through these statics.
     */
    public static void attackBoss(BossSprite boss){
	boss.runAttackPattern();
    }

    public static void drawIntro(BossSprite boss, Graphics g){
	boss.paintIntro(g);
    }

    public static void paintBoss(BossSprite boss, Graphics g){
	boss.paint(g);
    }

    public static boolean drawDeath(BossSprite boss, Graphics g){
	return boss.paintDeath(g);
    }

    public static void applyDamage(BossSprite boss, int d){
	boss.takeDamage(d);
    }
}
