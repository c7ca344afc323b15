/*
 * A menu panel that shows one slider per in-app extension and keeps each slider in step with that
 * extension's purchase state. Static billing callbacks (prices, restored purchases, new purchases)
 * write shared static state and OnlineWrapper module selections, then call updateExtensions. It
 * walks every registered Extensions panel and switches each slider between buy mode (cart and help
 * buttons plus a price label) and a draggable switch. All sliders share one static array of snap
 * positions, which the first Slider built computes. Dragging a knob to the first position of an
 * unbought extension opens the buy dialog instead.
 */
package de.nornelin.menu.multiuser;

import de.nornelin.game.BaseBoard;
import de.nornelin.gen.ActionReceiver;
import de.nornelin.gen.GeneralMotionEvent;
import de.nornelin.gen.Image;
import de.nornelin.gen.ImageButton;
import de.nornelin.gen.ImageView;
import de.nornelin.gen.JvPoint;
import de.nornelin.gen.NativAnimation;
import de.nornelin.menu.MenuData;
import de.nornelin.menu.MenuMaster;
import de.nornelin.menu.sub.Submenu;
import de.nornelin.nativ.Nativ;

import java.util.Vector;

public class Extensions extends ImageView implements ActionReceiver
{

	public static final int EXT_BAND_OF_GOBLINS=0;
	public static final int EXT_GOBLINS_LOOT=1;
	public static final int MODE_BUY=0;
	public static final int MODE_2=1;
	public static final int MODE_3=2;			
	public static final int VALUE_ON=0;
	public static final int VALUE_MIDDLE=1;
	public static final int VALUE_OFF=2;
	/**
	 * Indexed like OnlineWrapper.extNames; an entry stays null when the billing reply has no row
	 * for that name.
	 */
	public static String[] prices=null;
	public int activeMode;
	public Slider[] slider;
	public PlainButton restoreButton;
	/**
	 * The three knob x positions (first, middle, last), shared by every slider of every panel.
	 */
	static int[] pos=null;
	/**
	 * The shown code adds each new panel here and removes none; updateExtensions refreshes all of
	 * them.
	 */
	private static Vector<Extensions> instances=new Vector<Extensions>();

	
	/**
	 * Column 0 of a detail row is matched against each extension name and column 3 is kept as the
	 * display price; if several rows match, the last one wins. For example, if extNames[1] equals
	 * productDetails[4][0], prices[1] becomes productDetails[4][3].
	 */
	public static void onRequestInAppBillingDetaills(String[][] productDetails)
	{
		// A fresh array replaces the old one, so names missing from this reply lose any earlier
		// price.
		Extensions.prices=new String[OnlineWrapper.extNames.length];
		for(int i=0; i<OnlineWrapper.extNames.length; i++)
		{
			for(int j=0; j<productDetails.length; j++)
			{
				if(OnlineWrapper.extNames[i].equals(productDetails[j][0])) 
				{
					Extensions.prices[i]=productDetails[j][3];
				}
			}
		}
		updateExtensions();
	} // public static void onRequestInAppBillingDetaills(String[][] productDetails)
	
	
	public static void onRestoreState(String[] productIds)
	{
		for(int i=0; i<OnlineWrapper.extNames.length; i++)
		{
			// Selection 0 marks an unbought extension, so it counts as consistent without a
			// matching id and is never reset.
			boolean found = OnlineWrapper.getModuleSelections(i)==0;
			for(int j=0; j<productIds.length; j++)
			{
				if(OnlineWrapper.extNames[i].equals(productIds[j])) 
				{
					found = true;
					// A restored id for an unbought extension is booked as a purchase, which also
					// writes the config.
					if(OnlineWrapper.getModuleSelections(i)==0)
					{
						onProductBought(OnlineWrapper.extNames[i]);
					}
				} // if(OnlineWrapper.extNames[i].equals(productIds[j]))
			} // for(int j=0; j<productIds.length; j++)
			// Any extension with a nonzero selection and no restored id is set back to 0 and the
			// config is saved.
			if(found == false)
			{ // nicht mehr gekauft -> Erweiterung wieder aus
				OnlineWrapper.setModuleSelections(i, 0);
				MenuData.writeConfig();
			} // if(found == false)
		} // for(int i=0; i<OnlineWrapper.extNames.length; i++)
		updateExtensions();
	} // public static void onRestoreState(String[] productIds)
	
	
	public static void onProductBought(String productId) 
	{
		for(int i=0; i<OnlineWrapper.extNames.length; i++)
		{
			// Only a 0 selection becomes 1, so other values stay. The config is written and the
			// panels refreshed even when no name matches.
			if(OnlineWrapper.extNames[i].equals(productId) && OnlineWrapper.getModuleSelections(i)==0) 
			{
				OnlineWrapper.setModuleSelections(i, 1);
			} // if(OnlineWrapper.extNames[i].equals(productId))
		} // for(int i=0; i<OnlineWrapper.extNames.length; i++)
		MenuData.writeConfig();
		updateExtensions();
	} // public static void onProductBought(String productId)
	
	
	public static void updateExtensions()
	{
		for(int i=0; i<instances.size(); i++)
		{
			Extensions ex = instances.get(i);
			// True only if a restore button exists. Any unbought extension clears it below, so the
			// button goes once every extension is bought.
			boolean removeRestore = ex.restoreButton != null;
			for(int j=0; j<OnlineWrapper.extNames.length; j++)
			{
				// setValue returns early in buy mode, so this only resets sliders that already
				// show a switch.
				ex.slider[j].setValue(VALUE_ON);
				if(OnlineWrapper.getModuleSelections(j)==0)
				{ //product available
					if(ex.activeMode == Extensions.MODE_2)
					{ // only buy/help
						if(ex.slider[j].mode != MODE_BUY)
						{
							ex.slider[j].setMode(MODE_BUY);
							ex.slider[j].setValue(ex.activeMode == Extensions.MODE_2 ? VALUE_OFF : VALUE_MIDDLE);
						} 
					} 
					else
					{ // not only buy/help
						if(ex.slider[j].mode == MODE_BUY)
						{
							ex.slider[j].setMode(ex.activeMode);
						} 
					} // if(ex.activeMode == Extensions.MODE_2)
					if(ex.restoreButton == null)
					{ // restore button does not exist
						// The restore-purchases button is only created on iOS; its action code 10
						// is handled in action().
						if(Nativ.getSystem().equals("iOS"))
						{
							ex.restoreButton = new PlainButton("menu/multiuser/btn_plain.png",10,ex, Submenu.resizeScale);
							ex.restoreButton.setText(MenuMaster.getText("restoreBilling"));
							ex.addView(ex.restoreButton);
							ex.layout();
						} // if(Nativ.getSystem().equals("iOS"))
					} // if(ex.restoreButton == null)
					removeRestore = false;
				}
				else if(OnlineWrapper.getModuleSelections(j)==1)
				{ // product bought
					if(ex.slider[j].mode == MODE_BUY)
					{ // but still buttons
						ex.slider[j].setMode(ex.activeMode);
					}
				} // if(OnlineWrapper.getModuleSelections(j)==0)
			} // for(int j=0; j<OnlineWrapper.extNames.length; j++)
			if(removeRestore == true)
			{ // no product available
				PlainButton b = ex.restoreButton;
				ex.restoreButton = null;
				if(b!=null)
				{
					b.removeView(null);
					b.destroy();
				}
			} // if(removeRestore == true)
			ex.repaint();
		} // for(int i=0; i<instances.size(); i++)
	} // public static void updateExtensions()
	
	
	/**
	 * Every slider starts in MODE_3. Its real mode comes only when updateExtensions runs after the
	 * panel is registered.
	 */
	public Extensions(int activeMode)
	{
		super("menu/multiuser/bg_extensions.png", Submenu.resizeScale);
		this.activeMode=activeMode;
		slider=new Slider[OnlineWrapper.extNames.length];
		for(int i=0;i<slider.length;i++)
		{
			slider[i]=new Slider();
			addView(slider[i]);
			slider[i].setMode(MODE_3);
		}
		instances.add(this);
	}

	public void languageChanged()
	{
		if(restoreButton != null)
		{
			restoreButton.setText(MenuMaster.getText("restoreBilling"));
		}
	}
	
	@Override
	public void action(int action)
	{
		// Code 10 comes from the restore button created in updateExtensions.
		if(action==10)
		{ // tell OS to reset billing state and therefore start with requesting the state
			Nativ.restoreInAppBillingState();
		}
		repaint();

	}

	@Override
	public void layout()
	{
		super.layout();
		int x=(int) (getWidth()*0.17);
		// Sliders sit at odd eighths of the height: with height 800, dy is 100 and slider 0 is
		// centred near y 300, slider 1 near 500.
		int dy=getHeight()/8;
		for(int i=0;i<slider.length;i++)
		{
			slider[i].setCenter(x+slider[i].getWidth()/2, (i*2+3)*dy+ slider[i].getHeight()/10);
		}
		if(restoreButton != null)
		{
			// Scales the button to 70% of the panel's scaled width.
			double s = getWidth() * 0.7 * getScaleX() / restoreButton.getWidth();
			restoreButton.setScale(s);
			// Uses slider[1] for x, so at least two extensions must exist.
			restoreButton.setCenter(slider[1].getCenter().x, (int)(getHeight() - 1 * restoreButton.getHeight() * s));
		}
	} // public void layout()

	
	@Override
	public void draw(Object g)
	{
		super.draw(g);
		int x= (int) (this.getWidth()*0.2);
		int dy= this.getHeight()/8;
		int w= (int) (this.getWidth()*0.8);
		BaseBoard.drawBorderedString(g, "LithosPro-Black", (int)( dy*0.5), MenuMaster.getText("ExtensionsHeader"), x, dy, w, dy, 1, 0, 0xffffff, 0);
		int i;
		for(i=0;i<OnlineWrapper.extNames.length;i++)
		{
			// Names go on even rows: with dy 100 at y 200 and 400, just above the sliders at 300
			// and 500.
			BaseBoard.drawBorderedString(g, "LithosPro-Black", (int)( dy*0.5), MenuMaster.getText("ExtensionsName"+i), x,(i+1)*2* dy, w, dy, 1, 0, 0x9000, 0);
		}
		// Prices are drawn only once the price array covers every slider.
		if(prices==null || prices.length<slider.length) return;
		{
			w=-1;
			int h=-1;
			int fs,w2;
			for(i=0;i<slider.length;i++)
			{
				if(slider[i].mode == MODE_BUY && prices[i] != null)
				{
					// The text box is measured once, between the cart and help buttons of the
					// first priced buy-mode slider, and reused for the others.
					if(w<0)
					{
						x=slider[i].getCenter().x-slider[i].getWidth()/2+slider[i].cart.getWidth();
						w=slider[i].getWidth()-slider[i].cart.getWidth()-slider[i].info.getWidth();
						h=slider[i].getHeight();
					} // if(w<0)
					fs=h;
					w2=w-w/8;
					// The font shrinks from the slider height one step at a time until the price
					// fits seven eighths of the box width or reaches 5. With a width of 160, the
					// limit is 140.
					while(fs>5 && Nativ.getStringWidth("LithosPro-Black", fs, prices[i])>w2){fs--;}
					int y = slider[i].getCenter().y;
					// The text is raised by 0.6 of the font size on the simulator and 0.8
					// elsewhere.
					if(Nativ.getSystem().equals("Simulator"))
					{
						y = (int)(y - fs * 0.6) ;
					}
					else
					{
						y = (int)(y - fs * 0.8) ;
					}
					BaseBoard.drawBorderedString(g, "LithosPro-Black", fs , prices[i], x, (int)(y), w, h, 1, 0, 0xffffff);
				}
			}
		} // if(prices==null || prices.length<slider.length)
	} //public void draw(Object g)


		
		/**
		 * The draggable knob of a switch-mode slider; on release it snaps to one of the shared
		 * positions.
		 */
		class SliderButton extends ImageView
		{
			int dragX;
			Slider btnSlider;
			
			public SliderButton(Slider slider) 
			{
				super("menu/multiuser/slider_btn.png", Submenu.resizeScale);
				this.btnSlider=slider;
			}
			@Override
			public void motionEvent(GeneralMotionEvent event)
			{
				super.motionEvent(event);
				JvPoint c=this.getCenter();
				switch (event.lastAction)
				{
					case 0: // down
						// Moves add the pointer's change since this x to the knob centre.
						dragX=event.lastX;
						break;
					case 1:case 3: // up, cancel
						int p=0;
						int curX=getCenter().x;
						// Picks whichever end is nearer, and always the last position past it.
						// With positions 30, 50, 72 and the knob at 45, 15 is not more than 27, so
						// p is 0.
						if(curX>pos[2] || Math.abs(pos[0]-curX)>Math.abs(pos[2]-curX))
						{
							p=2;
						}
						// In MODE_3 the middle wins if it is nearer than the chosen end: for 45, 5
						// is less than 15, so p becomes 1.
						if(btnSlider.mode == MODE_3 && (( p==0) && Math.abs(pos[0]-curX)>Math.abs(pos[1]-curX) || (p==2) && Math.abs(pos[2]-curX)>Math.abs(pos[1]-curX)) )
						{//Mitte, da der Knopf näher an Mitte ist
							p=1;
						}
						if(btnSlider.mode == MODE_3 && p==0)
						{
							// The first slider maps to extension 0 and any other slider to
							// extension 1.
							int sl = 1;
							if(btnSlider == slider[0])
							{
								sl = 0;
							}
							if(OnlineWrapper.getModuleSelections(sl)==0)
							{ // not installed
								// The knob goes to the middle, and a buy dialog opens with the
								// price, or "???" when none is known.
								p = 1;
								OnlineWrapper.showExtensionBuy(sl, MenuMaster.getText("ExtensionsName"+sl), Extensions.prices!=null && Extensions.prices.length>sl ? Extensions.prices[sl]: "???");
							}
						} // if(btnSlider.mode == MODE_3 && p==0)
						// Moves over 5 pixels are animated; smaller ones jump.
						if( Math.abs(c.x-pos[p])>5)
						{
							NativAnimation anim=new NativAnimation(this);
							anim.setCenter(pos[p], c.y);
							anim.setDuration(6L);
							anim.setCurve(2);
							addAnimation(anim);
						}
						else
						{
							setCenter(pos[p], c.y);
						}
						// The value is stored at once, before any animation ends.
						btnSlider.value=p;
						btnSlider.repaint();
						break;
					case 2: // move
						int newX=event.lastX;
						int cx=c.x+newX-dragX;
						// The knob is kept between the first and last positions.
						if(cx<pos[0])
						{
							cx=pos[0];
						}
						else if(cx>pos[2])
						{
							cx=pos[2];
						}
						setCenter(cx, c.y);
						dragX=newX;
						break;
				}
			}
		}
		
		public class Slider extends ImageView implements ActionReceiver
		{
			SliderButton btn;
			ImageButton cart,info;
			Image[] onOff;
			/**
			 * -1 matches no mode, so the first setMode always builds the children.
			 */
			int mode=-1;
			/**
			 * Starts at VALUE_OFF.
			 */
			int value=2;
			
			
			public Slider()
			{
				super("menu/multiuser/slider_extensions.png", Submenu.resizeScale);
				if(pos==null)
				{
					// 30%, 50% and 72% of the first slider's width, reused for every later slider.
					pos=new int[]{(int)(getWidth()*0.3),(int)(getWidth()*0.5),(int)(getWidth()*0.72)};
				}
			}
			
			@Override
			public void layout()
			{
				super.layout();
				if(btn!=null)
				{
					btn.setCenter(pos[value],(int) (getHeight()*0.45));
				
				} // if(btn!=null)
				if(cart!=null)
				{
					cart.setCenter(cart.getWidth()/2, getHeight()/2);
					info.setCenter(getWidth()-info.getWidth()/2, getHeight()/2);
				} //if(cart!=null)
			} // public void layout()
			
			public void setValue(int value)
			{
				// Buy mode has no knob, and MODE_2 has no middle, so these values are ignored.
				if(mode==MODE_BUY || mode==MODE_2 && value==VALUE_MIDDLE)
				{
					return;
				} // if(mode==MODE_BUY || mode==MODE_2 && value==VALUE_MIDDLE)
				else
				{
					this.value=value;
					layout();
					repaint();
				} // if(mode==MODE_BUY || mode==MODE_2 && value==VALUE_MIDDLE){}else
			} // public void setValue(int value)
			
	
			
			public void setMode(int mode)
			{
				// Setting the same mode again does nothing, so no child is added twice.
				if(this.mode==mode)
				{
					return;
				} // if(this.mode==mode)
				else
				{
					this.mode=mode;
					if(mode==MODE_BUY)
					{
						// The buttons are built once and kept, so switching modes back and forth
						// reuses them.
						if(cart==null)
						{
							cart=new ImageButton("menu/multiuser/btn_kaufen.png", 0, this, Submenu.resizeScale);
							info=new ImageButton("menu/multiuser/btn_hilfe.png", 1, this, Submenu.resizeScale);
						} // if(cart==null)
						addView(cart);
						addView(info);
						// Detaches the knob only if it is attached; the knob itself is kept.
						if(btn != null && btn.parentView != null)
						{ // Slider Button is not needed
							btn.removeView(null);
						}
					} 
					else
					{
						if(btn==null)
						{
							btn=new SliderButton(this);
						} // if(btn==null)
						addView(btn);
						if(onOff==null)
						{
							// Built once; the last image marks the right end and is drawn for
							// every value.
							onOff=new Image[]{MenuMaster.getImageLocal("menu/multiuser/one.png",Submenu.resizeScale),
									MenuMaster.getImageLocal("menu/multiuser/two.png",Submenu.resizeScale),
									MenuMaster.getImageLocal("menu/multiuser/three.png",Submenu.resizeScale),
									MenuMaster.getImageLocal("menu/multiuser/amount.png",Submenu.resizeScale)};
							
						}
						// Buttons are not needed
						if(cart != null && cart.parentView != null)
						{
							cart.removeView(null);
						}
						if(info != null && info.parentView != null)
						{
							info.removeView(null);
						}
					} 

					layout();
					repaint();
				} // if(this.mode==mode){}else
			} // public void setMode(int mode)
			
			@Override
			public void draw(Object g)
			{
				// A buy-mode slider skips its own image and labels.
				if(mode==MODE_BUY)
				{
					return;
				}
				super.draw(g);
				// Scales the labels to 43% of the slider's scaled height.
				double s=getHeight()*0.43*this.getScaleY()/onOff[0].getImgHeight();
				switch(value)
				{
					case VALUE_ON:
						Nativ.drawImage(g, onOff[0], (int)(this.getWidth()*0.07), (int)(this.getHeight()*0.23), (int)(onOff[0].getImgWidth()*s), (int)(onOff[0].getImgHeight()*s));
						Nativ.drawImage(g, onOff[3], (int)(this.getWidth()*0.825), (int)(this.getHeight()*0.24), (int)(onOff[3].getImgWidth()*s), (int)(onOff[3].getImgHeight()*s));
						break;
					case VALUE_MIDDLE:
						Nativ.drawImage(g, onOff[1], (int)(this.getWidth()*0.07), (int)(this.getHeight()*0.23), (int)(onOff[0].getImgWidth()*s), (int)(onOff[0].getImgHeight()*s));
						Nativ.drawImage(g, onOff[3], (int)(this.getWidth()*0.825), (int)(this.getHeight()*0.24), (int)(onOff[2].getImgWidth()*s), (int)(onOff[2].getImgHeight()*s));
						break;
					case VALUE_OFF:
						Nativ.drawImage(g, onOff[2], (int)(this.getWidth()*0.07), (int)(this.getHeight()*0.23), (int)(onOff[1].getImgWidth()*s), (int)(onOff[1].getImgHeight()*s));
						Nativ.drawImage(g, onOff[3], (int)(this.getWidth()*0.825), (int)(this.getHeight()*0.24), (int)(onOff[2].getImgWidth()*s), (int)(onOff[2].getImgHeight()*s));
						break;
				}
			}

			@Override
			public void action(int action)
			{
				// Only buy mode reacts. The slider's index comes from its position in the panel's
				// array; action 0 buys and any other code shows help.
				if(mode==MODE_BUY)
				{
					for(int i=0;i<slider.length;i++)
					{
						if(this==slider[i])
						{
							if(action==0)
							{
								Nativ.buyInAppBillingProduct(OnlineWrapper.extNames[i]);
							} 
							else
							{ // Help
								OnlineWrapper.showExtensionHelp(i);
							} // if(action==0){}else
						} // if(this==slider[i])
					} //for(int i=0;i<slider.length;i++)
				} // if(mode==MODE_BUY)
			} //public void action(int action)
			
		} //public class Slider extends ImageView implements ActionReceiver
	


} // public class Extensions extends ImageView implements ActionReceiver
