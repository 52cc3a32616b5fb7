/**
 * Shared constants. Classes implement this interface to use the names unqualified.
 */
interface Consts {

	// Game state
	static final byte GA_SHOWMENU = 0;
	static final byte GA_STARTGAME = 1;
	static final byte GA_MENUSELECT = 2;
	static final byte GA_STARTLEVEL = 3;
	static final byte GA_RUNLEVEL = 4;
	static final byte GA_ENDLEVEL = 5;
	static final byte GA_GAMEOVER = 6;
	static final byte GA_GAMEDONE = 7;
	static final byte GA_SHOWPRICE = 8;
	
	// dimensions
	static final byte TILE_WIDTH = 14;
	/**
	 * Box uses these as the slide distance in pixels for one push.
	 */
	static final byte TILE_HEIGHT = 14;
	// directions of image positions of player
	static final byte PLAYER_DIR_PUSHUP = 0;
	static final byte PLAYER_DIR_PUSHDOWN = 1;
	static final byte PLAYER_DIR_PUSHLEFT = 2;
	static final byte PLAYER_DIR_PUSHRIGHT = 3;
	static final byte PLAYER_DIR_WALKUP = 4;
	static final byte PLAYER_DIR_WALKDOWN = 5;
	static final byte PLAYER_DIR_WALKLEFT = 7;
	static final byte PLAYER_DIR_WALKRIGHT = 6;
	static final byte PLAYER_DIR_FRONT = 8;
	static final byte PLAYER_DIR_STEPBACK = 32;
	// number of animation frames
	static final byte PLAYER_NUMFRAMES = 2;
	
	// box parameters
	// box state
	static final byte BOX_STATE_OFF = 0;
	static final byte BOX_STATE_ON = 1;
	// box action
	static final byte BOX_ACTION_STOP = 0;
	static final byte BOX_ACTION_MOVE = 1;

	// tile type
	static final byte TILE_FLOOR = 0;
	static final byte TILE_MARKER = 4;
	// check if it is a floor
	static final byte TILE_FLOORS = 4;
	static final byte TILE_WALL = 5;
	static final byte TILE_EMPTY = 127;

	// key detection
	static final byte KEY_LEFT = 1;
	static final byte KEY_RIGHT = 2;
	static final byte KEY_DOWN = 4;
	static final byte KEY_UP = 8;
}
