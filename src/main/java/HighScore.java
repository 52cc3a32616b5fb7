import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

/**
 * The high score table holds num names and scores. They are stored as a single record in the
 * "Boxit HighScore" record store. This screen also owns the text box for entering a name.
 */
public class HighScore extends FullCanvas implements CommandListener {

	// default names for a fresh high score table
	private static final String[] PEOPLE = { "Robin", "Morgan", "Casey", "Jordan",
			"Taylor", "Quinn", "Avery", "Riley" };

	public final String strHeader = "Box it! HighScore";
	/**
	 * The stored record is exactly num pairs of writeInt then writeUTF. Reading and writing both
	 * loop to num.
	 */
	public final int num = 7;
	
	public Image imgTitle;
	public String [] names;
	public int [] scores;
	public Boxit midlet;
	public Displayable curDisplay;
	private Command okCommand;
	private int newScore;
	public int row;
	public TextBox txtField;

	public HighScore(Boxit app, Displayable d) {
		int a;
		curDisplay = d;
		okCommand = new Command("Ok", Command.OK, 1);
		imgTitle = null;
		midlet=app;
		names = new String[num];
		scores = new int[num];
		newScore = 0;
		
		int points;

		// first try to create record
		// it would be better to check this is first record store is
		// created, that way, we could delete not needed records
		RecordStore rs;

		try {
			rs = RecordStore.openRecordStore("Boxit HighScore", true);
			//	try to check, if we already have saved records
			//	if yes, stop, and do not save your own to preserver data from rms
			//  else create first record
			if ((rs.getNumRecords() != 1)) {
				// first close the record store
				rs.closeRecordStore();
				// then delete the record store
				RecordStore.deleteRecordStore("Boxit HighScore");
				rs = RecordStore.openRecordStore("Boxit HighScore", true);

				ByteArrayOutputStream byteArrayOutStream;
				DataOutputStream myDataOutStream;
				byteArrayOutStream = new ByteArrayOutputStream();
				myDataOutStream = new DataOutputStream(byteArrayOutStream);

				points = 15000;

				for (a=0; a<num; a++) {
					// The defaults are 15000, 13000, ..., down to 3000 for row 6. Only the first
					// num names of PEOPLE are used.
					scores[a] = points - a * 2000;
					names[a] = PEOPLE[a];
					myDataOutStream.writeInt(scores[a]);
					myDataOutStream.writeUTF(names[a]);
				}

				byte[] record = byteArrayOutStream.toByteArray();
				rs.addRecord(record, 0, record.length);
				rs.closeRecordStore();
			} else {
				// well, record exist
				// so get it from rms
				ByteArrayInputStream byteArrayIn = new ByteArrayInputStream(
						rs.getRecord(1));
				// Fields are read back in the same order as they were written: the int, then the
				// UTF string.
				DataInputStream myDataStream = new DataInputStream(byteArrayIn);
				for (a=0; a<num; a++) {
					scores[a] = myDataStream.readInt();
					names[a] = myDataStream.readUTF();
				}

				rs.closeRecordStore();

			}

		} catch (Exception e) {
			System.out.println(e.toString());
			e.printStackTrace();
		}

		// A name is at most 10 characters.
		txtField = new TextBox("Enter name", "", 10, TextField.ANY);
		txtField.addCommand(okCommand);
		txtField.setCommandListener(this);

	}

	/**
	 * The title image is loaded only while the table is shown, and released in hideNotify. A
	 * failed load is ignored.
	 */
	public void showNotify() {
		try {
			imgTitle = Image.createImage("/images/128x128/highscores.png");
		} catch (Exception e) {	;	}
	}

	public void hideNotify() {imgTitle = null; System.gc();}

	public void commandAction(Command c, Displayable displayable) {
		if (c == okCommand) {
			try {
				// checkScore found the row. An empty name is stored as a single space.
				if(txtField.getString().length() > 0) {
					names[row] = txtField.getString();
				} else { names[row]=" ";}
				// newScore holds the score that checkScore accepted.
				scores[row] = newScore;
				byte a=0;
				RecordStore rs = RecordStore.openRecordStore("Boxit HighScore", true);
				ByteArrayOutputStream byteArrayOutStream;
				DataOutputStream myDataOutStream;
				byteArrayOutStream = new ByteArrayOutputStream();
				myDataOutStream = new DataOutputStream(byteArrayOutStream);

				for (a=0; a<num; a++) {
					myDataOutStream.writeInt(scores[a]);
					myDataOutStream.writeUTF(names[a]);
				}
				byte[] record = byteArrayOutStream.toByteArray();
				// record IDs start at 1, not 0
				rs.setRecord(1, record, 0, record.length);
				rs.closeRecordStore();
			} catch (Exception e) {	
				System.out.println(e.toString());
				e.printStackTrace();
			}
			Display.getDisplay(midlet).setCurrent(this);
		}
	}

	public void paint(Graphics g) {
		int m=5;
		int y=5;
		g.setColor(16777215);									// white background
		g.fillRect(0, 0, getWidth(), getHeight());
		// The phone may paint once before showNotify has loaded the title; the next paint draws it.
		if (imgTitle != null) g.drawImage(imgTitle, (getWidth()-imgTitle.getWidth())/2, 0, Graphics.TOP | Graphics.LEFT);
		y+=20;
		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
		g.setColor(0);
		// Rows are 15 px apart, starting at y=25. The 7th row starts at 25+6*15=115.
		for (byte i=0; i<num; i++) {
			g.drawString(String.valueOf(i+1)+". "+names[i], m, y, Graphics.TOP | Graphics.LEFT);
			g.drawString(""+scores[i], getWidth()-m, y, Graphics.TOP | Graphics.RIGHT);
			y+=15;
		}
	}

	public void onEvent(int type, Displayable d) {
		;
	}

	/**
	 * This finds the first row with a strictly lower score. row is left there and newScore keeps
	 * the points. A tie does not qualify. On false, row ends equal to num and newScore is 0.
	 */
	public boolean checkScore(int points) {
		for(row = 0; row < num; row++) {
			if (points > scores[row]) {
				newScore = points;
				return true;
			}
		}
		newScore = 0;
		return false;
	}
	
	/**
	 * Rows from row to num-2 shift down one place and the last row is dropped. For example, with row=2 the
	 * copies are 5→6, 4→5, 3→4, 2→3. Call this after checkScore returned true and before
	 * commandAction writes that row.
	 */
	public void moveScores() {
		int e=(num-2);
		while(e>=row){
			names[e+1]=names[e];
			scores[e+1]=scores[e];
			e--;
		}
	}
	
	public void showHighScores(Displayable d) {
		Display.getDisplay(midlet).setCurrent(this);
	}

	/**
	 * Any key returns to the screen given to the constructor.
	 */
	public void keyPressed(int keyCode) {
		Display.getDisplay(midlet).setCurrent(curDisplay);
	}
}
