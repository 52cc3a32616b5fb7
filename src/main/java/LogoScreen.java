import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class LogoScreen extends FullCanvas
{
	Image logo;
	/**
	 * The screen size is read once, when the object is created.
	 */
	int	scrWidth=getWidth();
	int scrHeight=getHeight();
	int logoWidth;
	int logoHeight;
	Boxit midlet;
	
	public LogoScreen(Boxit midlet){
		this.midlet=midlet;
		try{
			logo=Image.createImage("/images/128x128/logo5.png");
		}
		catch(Exception e){
			System.out.println("######### IOException caught: " + e.toString());
			e.printStackTrace();
		}
		logoWidth=logo.getWidth();
		logoHeight=logo.getHeight();
	}
	
	public void showNotify(){
		// hideNotify released the logo; it is loaded again when the screen shows once more.
		if(logo==null){
			try{
				logo=Image.createImage("/images/128x128/logo5.png");
			}
			catch(Exception e){}
		}
		repaint();
		serviceRepaints();
	}


	/**
	 * The image is released as soon as the screen is hidden, and showNotify loads it again.
	 * Boxit.hideLogo drops the screen as well.
	 */
	public void hideNotify(){
		logo=null; System.gc();
	}

	public void keyPressed (int keyCode)
	{
		// Any key leaves the logo screen.
		midlet.hideLogo();	// get out of here
	}

	public void paint (Graphics g)
	{
		String	strPres="presents";
		Font    font=Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);	
		g.setColor(0);
		g.fillRect(0, 0, scrWidth, scrHeight);
		// The logo is centred, and the caption sits 10 px below its bottom edge.
		int logoX=(scrWidth-logoWidth)/2;
		int logoY=(scrHeight-logoHeight)/2;
		g.drawImage(logo, logoX, logoY, Graphics.TOP | Graphics.LEFT);
		// The caption is drawn in white on the black background.
		g.setColor(16777215);										// change to white
		g.setFont(font);
		int stringWidth=font.stringWidth(strPres);
		g.drawString(strPres, (scrWidth-stringWidth)/2, logoY+logoHeight+10, Graphics.TOP | Graphics.LEFT);
	}
}
