import java.util.TimerTask;

/**
 * Run by Boxit's timer every 100 ms while the logo shows. Once the logo has been up for about
 * 3 seconds it leaves for the splash, unless a key already did.
 */
public class Schedule extends TimerTask {
	// runs of 100 ms before the logo goes
	private static final int LOGO_RUNS = 30;
	Boxit 		midlet;

	int runs;

	public Schedule(Boxit midlet) {
		this.midlet=midlet;
	}

	/**
	 * hideLogo cancels this task, so it is called once.
	 */
	public void run() {
		runs++;
		if (runs == LOGO_RUNS) {
			midlet.hideLogo();
		}
	}
}
