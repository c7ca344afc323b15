/*
 * Shows a preview image button that brings up a separate zoomable view handed in by the caller,
 * and a back button that returns to the previous page; both report their codes to action().
 */
package de.nornelin.menu.sub;

import de.nornelin.gen.ActionReceiver;
import de.nornelin.gen.ImageButton;
import de.nornelin.gen.PinchView;
import de.nornelin.menu.MenuMaster;
import de.nornelin.menu.ThreePatchButton;

/**
 * The manual panel: a preview that opens the full-screen manual view, and a back button.
 */
public class Manual extends Submenu implements ActionReceiver
{
	PinchView fullView;
	ImageButton preview;
	ThreePatchButton zurueck;

	public Manual(int id,PinchView fullView)
	{
		super(id);
		this.fullView=fullView;
		preview=new ImageButton("game/fullscreen.png",1,this);
		addView(preview);
		zurueck=new ThreePatchButton("menu/button",MenuMaster.getText("BtnZurueck"),-1,0,this);
		addView(zurueck);
		layout();
	}
	public void action(int action)
	{
		// The back button was built with action code 0 and the preview with code 1, so any other
		// code opens the full view.
		if (action==0)
		{
			MenuMaster.back();
		}
		else
		{
			// The full view is not added to any parent here; the caller places it, and z 1000
			// lifts it above the page.
			fullView.setVisibleState(true);
			fullView.setZ(1000);
		}
	}
	@Override
	public void languageChanged()
	{
		zurueck.setText(MenuMaster.getText("BtnZurueck"));
		super.languageChanged();
	}
	@Override
	public void layout()
	{
		super.layout();
		// For a 1000 by 800 panel the preview is scaled to 800 wide and centred at (500, 320), and
		// the back button at (500, 720).
		preview.scaleToWidth(getWidth()*8/10);
		preview.setCenter(getWidth()/2,getHeight()*4/10);
		zurueck.setCenter(getWidth()/2,getHeight()*9/10);
	}
}
