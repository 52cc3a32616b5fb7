/**
 * A marker a box has to be pushed onto. It only keeps its tile; the tile map draws it.
 */
public class Marker implements Consts {
	/** The position in tiles */
	private int x;
	private int y;

	public void init(int x, int y) {
		this.x = x;
		this.y = y;
	}

	/**
	 * true if the tile bx, by is this marker's
	 */
	public boolean checkHit(int bx, int by) {
		return ((x == bx) && (y == by));
	}
}
