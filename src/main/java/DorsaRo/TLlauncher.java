package DorsaRo;

import java.applet.Applet;

/** Applet wrapper for launching the main frame. */

public class TLlauncher extends Applet
{
	private TL50 mainFrame;
	private TLlauncher hiddenApplet;

/** Overrides method in java.applet.Applet. Sets up an empty applet, reads the
user.language parameter to choose the language resource file, then creates
and starts the main frame. */

public void init()
{
	String language;

	setLayout(null);
	setSize(200,50);

	// A second, empty launcher is created and shown; it is stopped and destroyed if the main frame
	// fails to start.
	hiddenApplet=new TLlauncher(); // empty applet
	hiddenApplet.setVisible(true);
	language=getParameter("user.language");
	// Language resources are chosen by file name, e.g. "en" loads "en_language.txt".
	Resources.languageFileName=language+"_language.txt";
	Resources.loadRemoteStrings(this);
	if (mainFrame==null) mainFrame=new TL50(this);
	// A frame that did not reach the ready state is discarded and built again.
	if (!mainFrame.ready)
	{
		mainFrame.dispose();
		mainFrame=new TL50(this);
	};
	mainFrame.language=language;

	if (!mainFrame.start(true))
	{	
		hiddenApplet.stop();
		hiddenApplet.destroy();
		return;
	};
	
	mainFrame.setVisible(true);
}

} // end of class TLlauncher
