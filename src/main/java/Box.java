import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A box on the tile grid. Its position is kept in tiles, plus a pixel offset that slides back to
 * zero while a push is animated.
 */
public class Box implements Consts {
	// delay between each move
	private static final int DELAY_MS = 100;
	// pixels per step
	private static final int STEP = 3;
	// range
	private static final int RANGE = 25;

	/** The current position in tiles */
	private int x;
	private int y;
	// offset in pixels
	private int offsetX = 0;
	private int offsetY = 0;
	// time of the last move
	private long lastTime;
	private int cellWidth = 0;
	private int cellHeight = 0;
	private int screenWidth = 0;
	private int screenHeight = 0;
	private int spare3;
	private int spare4;
	/**
	 * the current box state (off/on=0/1)
	 */
	private int state;
	/** the current movement direction */
	private int action;
	// movement state
	private boolean moving;
	private boolean repeating;

	public Box() {
		this.x = 0;
		this.y = 0;
		state = BOX_STATE_OFF;
		spare3 = 0;
		spare4 = 0;
		action = BOX_ACTION_STOP;
		moving = false;
		repeating = false;
	}

    public void init(int x, int y, int cellWidth, int cellHeight, int screenWidth, int screenHeight) {
    	this.x = x;
    	this.y = y;
    	offsetX = 0;
    	offsetY = 0;
    	this.cellWidth = cellWidth;
    	this.cellHeight = cellHeight;
    	this.screenWidth = screenWidth;
    	this.screenHeight = screenHeight;
        this.state = BOX_STATE_OFF;
        moving = false;
        repeating = false;
        action = BOX_ACTION_STOP;
    }
    
    /**
     * get X in tiles
     * return X
     */
    public int getX() {
        return x;
    }
    
    /**
     * get Y in tiles
     * return Y
     */
    public int getY() {
        return y;
    }
    
    /**
     * get box's state
     * @return
     *      the box's state
     *      0 if is off 1 if is on
     */
    public int getState() {
        return state;
    }
    
    /**
     * set box's state
     * @param
     *      newState the new state, 0 for off, 1 for on
     */
    public void setState(int newState) {
        // The state changes only when the box sits exactly on a tile. While it slides, the request
        // is dropped and is not queued.
        if (offsetX == 0 &&  offsetY == 0) { // update this box's state only if it's not already in motion
            this.state=newState;
        }
    }
    
    /**
     * @param
     * 		direction the direction to push the box in (up, down, left, right)
     */
    public void setAction(int direction, boolean repeat) {
        // A new push is ignored until move() has brought the offset back to zero.
        if (moving) { 			// ignore further commands while busy
		    return;
		}
        repeating=repeat;
		moving = true;
		action = direction;
		// The tile position jumps to the destination at once. The offset starts one tile back, so
		// the box is first drawn on its old tile. For example, a push right from x=2 gives x=3 and
		// offsetX=-14.
		switch(action) {
			case PLAYER_DIR_PUSHUP:
				y--;
				offsetY = TILE_HEIGHT;
				break;
			case PLAYER_DIR_PUSHDOWN:
				y++;
				offsetY = -TILE_HEIGHT;
				break;
			case PLAYER_DIR_PUSHLEFT:
				x--;
				offsetX = TILE_WIDTH;
				break;
			case PLAYER_DIR_PUSHRIGHT:
				x++;
				offsetX = -TILE_WIDTH;
				break;
		}
    }

    /**
     * move the box in the current direction
     */
    public void move(long time) {
        if (!moving) return; // we're already in a defined position
        // lastTime is only updated while the box is moving.
        lastTime = time;
        /* play with the offset */
        switch(action) {
			case PLAYER_DIR_PUSHDOWN:
				offsetY+=STEP;
				// The offset goes -14, -11, -8, -5, -2, 1 in steps of 3. The overshoot is clamped
				// to 0, so a push takes 5 calls.
				if (offsetY >= 0) { // force to fixed position
					offsetY = 0;
					repeating=false;
					moving = false;
					action = BOX_ACTION_STOP;
				}
				break;
			case PLAYER_DIR_PUSHUP:
				offsetY-=STEP;
				if (offsetY <= 0) { // force to fixed position
					offsetY = 0;
					repeating=false;
					moving = false;
					action = BOX_ACTION_STOP;
				}
				break;
			case PLAYER_DIR_PUSHRIGHT:
				offsetX+=STEP;
				if (offsetX >= 0) {	// force to fixed position
					offsetX = 0;
					repeating=false;
					moving = false;
					action = BOX_ACTION_STOP;
				}
				break;
			case PLAYER_DIR_PUSHLEFT:
				offsetX-=STEP;
				if (offsetX <= 0) { // force to fixed position
					offsetX = 0;
					repeating=false;
					moving = false;
					action = BOX_ACTION_STOP;
				}
				break;
		}
    }
  
    /**
     * During a slide the box already counts as being on its destination tile.
     */
    public boolean checkHit(int bx, int by) {
    	return ((x == bx) && (y == by));
    }
    /**
     * draw the box
     */
    public void draw(Graphics g, Image[] photo, int mx, int my) { 
        synchronized(this) {
                // The tile position is scaled by the cell size, then shifted by the offset and the
                // origin (mx, my). For example, x=3, cellWidth=14, offsetX=-14, mx=0 gives 28.
                int drawX = offsetX+x*cellWidth+mx;
                int drawY = offsetY+y*cellHeight+my;
                // photo is indexed by state, so it needs an image for every state value passed to
                // setState.
                g.drawImage(photo[state], drawX, drawY, Graphics.TOP|Graphics.LEFT);
		}
    }
}
