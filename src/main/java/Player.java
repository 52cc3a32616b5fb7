import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Barkley on the tile grid. As for a box, his tile jumps to the destination when a move starts and
 * a pixel offset slides back to zero in move(), at the same pace, so he and a pushed box arrive
 * together. The 8 latest moves are kept so that they can be stepped back.
 */
public class Player implements Consts {
	// pixels per step, as for a box
	private static final int STEP = 3;
	// number of moves that can be stepped back
	private static final int MAX_STEPBACK = 8;

	/** The current position in tiles */
	private int x;
	private int y;
	// offset in pixels
	private int offsetX = 0;
	private int offsetY = 0;
	private int cellWidth = 0;
	private int cellHeight = 0;
	private int screenWidth = 0;
	private int screenHeight = 0;
	// image position (PLAYER_DIR_*) and animation frame
	private int dir;
	private int frame;
	// movement state
	private boolean moving;
	// steps of this level
	private int steps;
	// the latest moves, moves[lastMove-1] is the newest
	private int moves[];
	private int lastMove;
	private int stepBackCount;
	// the direction of the move just taken back
	private int stepBack;
	// one cell per image position across, one per animation frame down
	private Image sprite;

	public Player() {
		moves = new int[MAX_STEPBACK];
		try {
			sprite = Image.createImage("/images/128x128/barkley.png");
		} catch (Exception e) {
			System.out.println("######### Exception caught: " + e.toString());
			e.printStackTrace();
		}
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
		dir = PLAYER_DIR_FRONT;
		frame = 0;
		moving = false;
		steps = 0;
		lastMove = 0;
		stepBackCount = 0;
	}

	/**
	 * get X in tiles
	 */
	public int getPosX() {
		return x;
	}

	/**
	 * get Y in tiles
	 */
	public int getPosY() {
		return y;
	}

	/**
	 * true while a move is still sliding
	 */
	public boolean getAction() {
		return moving;
	}

	public int getSteps() {
		return steps;
	}

	public int getStepBackCount() {
		return stepBackCount;
	}

	public int getStepBack() {
		return stepBack;
	}

	/**
	 * @param
	 * 		direction one of PLAYER_DIR_PUSH*, PLAYER_DIR_WALK* or PLAYER_DIR_STEPBACK
	 */
	public void setAction(int direction, boolean repeat) {
		if (moving) { 			// ignore further commands while busy
			return;
		}
		if (direction == PLAYER_DIR_STEPBACK) {
			if (stepBackCount == 0) {
				return;
			}
			// The latest move is taken back: one tile the opposite way, still facing as before.
			lastMove = (lastMove + MAX_STEPBACK - 1) % MAX_STEPBACK;
			stepBack = moves[lastMove];
			stepBackCount--;
			steps--;
			dir = stepBack;
			slide(stepBack, -1);
		} else {
			moves[lastMove] = direction;
			lastMove = (lastMove + 1) % MAX_STEPBACK;
			if (stepBackCount < MAX_STEPBACK) {
				stepBackCount++;
			}
			steps++;
			dir = direction;
			slide(direction, 1);
		}
		moving = true;
	}

	/**
	 * Jumps one tile in direction (sign -1 the opposite way) and sets the offset one tile back.
	 */
	private void slide(int direction, int sign) {
		int dx = 0;
		int dy = 0;
		switch(direction) {
			case PLAYER_DIR_PUSHUP:
			case PLAYER_DIR_WALKUP:
				dy = -sign;
				break;
			case PLAYER_DIR_PUSHDOWN:
			case PLAYER_DIR_WALKDOWN:
				dy = sign;
				break;
			case PLAYER_DIR_PUSHLEFT:
			case PLAYER_DIR_WALKLEFT:
				dx = -sign;
				break;
			case PLAYER_DIR_PUSHRIGHT:
			case PLAYER_DIR_WALKRIGHT:
				dx = sign;
				break;
		}
		x += dx;
		y += dy;
		offsetX = -dx * TILE_WIDTH;
		offsetY = -dy * TILE_HEIGHT;
	}

	/**
	 * slide the offset towards zero and show the next animation frame
	 */
	public void move(long time) {
		if (!moving) return; // we're already in a defined position
		if (offsetX > 0) offsetX = Math.max(0, offsetX - STEP);
		if (offsetX < 0) offsetX = Math.min(0, offsetX + STEP);
		if (offsetY > 0) offsetY = Math.max(0, offsetY - STEP);
		if (offsetY < 0) offsetY = Math.min(0, offsetY + STEP);
		frame = (frame + 1) % PLAYER_NUMFRAMES;
		if (offsetX == 0 && offsetY == 0) {
			moving = false;
			frame = 0;
		}
	}

	/**
	 * draw Barkley: the cell of his image position and frame is cut from the sprite by the clip
	 */
	public void draw(Graphics g, int mx, int my) {
		synchronized(this) {
			int drawX = offsetX+x*cellWidth+mx;
			int drawY = offsetY+y*cellHeight+my;
			g.setClip(drawX, drawY, cellWidth, cellHeight);
			g.drawImage(sprite, drawX-dir*cellWidth, drawY-frame*cellHeight, Graphics.TOP|Graphics.LEFT);
			g.setClip(0, 0, screenWidth, screenHeight);
		}
	}
}
