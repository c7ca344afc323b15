/*
 * Shows a step-by-step tutorial over the board: a rounded panel with a heading, an image and body
 * text, a character image beside it, pulsing pointers on marked views, and a forward or close
 * button. setHelp(id) switches steps by reading the texts Tut_<id>_Place, _Mark and _Action
 * through MenuMaster.getText, while layout() fills the panel from _Image, _Head and _Text; id -1
 * hides everything. Both buttons call click(), and userAction(act) is fed game actions; both take
 * the next step number from the digits after "follow-" in the step's _Action text and call setHelp
 * again. A full-screen view at Z 900, below the panel (901) and the buttons and character (902),
 * is added for follow steps that don't wait for a game action.
 */
package de.nornelin.game;

import de.nornelin.gen.ActionReceiver;
import de.nornelin.gen.GeneralMotionEvent;
import de.nornelin.gen.Image;
import de.nornelin.gen.ImageButton;
import de.nornelin.gen.ImageView;
import de.nornelin.gen.JavaView;
import de.nornelin.gen.NativAnimation;
import de.nornelin.gen.Rectangle;
import de.nornelin.gen.TextView;
import de.nornelin.menu.MenuMaster;
import de.nornelin.nativ.Nativ;

import java.util.Vector;

public class AxioHelp extends JavaView
{
	/**
	 * Created once on first need, then added to or removed from the board as steps change.
	 */
	JavaView blocker;
	private int border;
	/**
	 * Text between the first and second '-' of the _Action text; it is set only for actions
	 * starting with "action-" that contain "-follow-", and is null otherwise.
	 */
	private String followOnAction;
	Rectangle head,left,right;
	/**
	 * Panel height and top edge, as percentages of screen height, parsed from the step's _Place
	 * text.
	 */
	int highPercent;
	int topPercent;
	/**
	 * Id of the shown step; -1 means nothing is shown and makes layout() do nothing.
	 */
	int active = -1;
	/**
	 * Pointers of the current step; setHelp detaches and clears them before building new ones.
	 */
	Vector<Pointer> points  = new Vector<Pointer>();
	Image pointer;
	ImageView knilch;
	TextView tv,hv;
	ImageView iv;
	ImageButton fwd,close;


	public AxioHelp()
	{
		// The 10x10 frame is replaced by setFrame in setHelp; the font sizes given below are
		// overwritten by setFontSize in layout().
		super(new Rectangle(0,0,10,10));
		AXIOBoard board = AXIOBoard.self;
		pointer = MenuMaster.getImageLocal("tutor/help.png");
		knilch = new ImageView("game/tutor.png");
		tv = new TextView(".", "LithosPro-Black", this.getHeight()/20, Nativ.getScreenWidth()/2);
		hv = new TextView(".", "LithosPro-Black", this.getHeight()/20, this.getWidth());
		iv = new ImageView("menu/multiuser/bg_extensions.png");
		setZ(901);
		knilch.setZ(902);
		// The panel, buttons and character are added to the board itself, so their centres are set
		// in screen coordinates.
		board.addView( this);
		fwd = new  ImageButton("tutor/forward.png", 0, new ActionReceiver(){

			@Override
			public void action(int actionId) {
				click();
				
			}});
		close = new  ImageButton("tutor/close.png", 0, new ActionReceiver(){

			@Override
			public void action(int actionId) {
				click();
				}});
		close.scaleToHeight(Nativ.getScreenHeight()/10);
		fwd.scaleToHeight(Nativ.getScreenHeight()/10);
		close.setZ(902);
		fwd.setZ(902);
		board.addView(	close);
		board.addView(	fwd);
		board.addView(	knilch);
		addView(tv);
		addView(iv);
		addView(hv);
		
		fwd.setVisibleState(false);
		close.setVisibleState(false);
		knilch.setVisibleState(false);
	}
	
	public void setPlaces(){
		for(Pointer p : points){
			p.layout();
		}
	}
	
	/**
	 * Replaces the shown step with step id, or hides the tutorial when id is -1.
	 */
	public void setHelp(int id){

		// Reports the previous step to the board only when a shown step is replaced by a different
		// one; starting from -1 or re-showing the same id reports nothing.
		if ( active>-1){
			if (active != id){
				int oact = active;
				active = id;
				AXIOBoard.self.helpDone(oact, MenuMaster.getText("Tut_"+oact+"_Action"));
			}
		}
		active = id;
		followOnAction  = null;
		for( Pointer pointer : points){
			pointer.removeView(null);
		}
		points.clear();
		if ( id == -1 ){
			knilch.setVisibleState(false);
			fwd.setVisibleState(false);
			close.setVisibleState(false);
			this.setVisibleState(false);
			if ( blocker != null){
				blocker.removeView(null);
			}
		}
		else{
			// _Place is "height,top"; for example "30,10" gives a panel 30% of the screen tall
			// whose top is 10% down.
			String[] pos = MenuMaster.getText("Tut_"+active+"_Place").split(",");
			highPercent = Integer.parseInt(pos[0]);
			topPercent = Integer.parseInt(pos[1]);
			String[] marker = MenuMaster.getText("Tut_"+active+"_Mark").split(",");
			// Markers are skipped when the _Mark text starts with its own key name; otherwise each
			// comma-separated entry is a view id.
			if ( marker[0].startsWith("Tut_"+active+"_Mark") == false){
				for( int i = 0;i<marker.length;i++){
					Pointer p;
					// An entry such as "F12" makes a type-1 pointer covering view 12's frame; a
					// plain "12" makes an image pointer centred on view 12.
					if ( marker[i].charAt(0)=='F'){
						p =new Pointer(Integer.parseInt(marker[i].substring(1)),1);
					}else
						p =new Pointer( Integer.parseInt(marker[i]));
					points.add(p);
					AXIOBoard.self.addView(p);
					p.layout();
					p.setZ(400);
					p.animate();
				}
			}
			int kniW = knilch.getScaledWidth();
			int kniH = knilch.getScaledHeight();
			// With a 1000x600 screen, a 200-wide character and Place "30,10": x=120, y=60,
			// width=850, height=180.
			Rectangle rs = new Rectangle(kniW*60/100,Nativ.getScreenHeight()* topPercent/100, Nativ.getScreenWidth()-kniW*3/4,Nativ.getScreenHeight()* highPercent/100);
			
			this.setFrame(rs.x,rs.y,rs.width,rs.height);
			repaint();
			// The character is centred half its width from the left edge, a quarter of its height
			// above the panel's bottom edge.
			knilch.setCenter(kniW/2,Nativ.getScreenHeight()* topPercent/100+Nativ.getScreenHeight()*highPercent/100-kniH/4);
		layout();
		// Steps whose action contains "follow-" show the forward button at the panel's
		// bottom-right corner; all others show the close button there.
		if ( MenuMaster.getText("Tut_"+active+"_Action").indexOf("follow-") > -1){
			fwd.setCenter(Nativ.getScreenWidth()-fwd.getScaledWidth()/2-fwd.getScaledWidth()/10, Nativ.getScreenHeight()* topPercent/100+Nativ.getScreenHeight()*highPercent/100-fwd.getScaledHeight()/2-fwd.getScaledWidth()/10);
			fwd.setVisibleState(true);
			close.setVisibleState(false);
			// A follow step not starting with "action-" can only advance through the forward
			// button, and it gets the full-screen blocker; an "action-" step removes it and waits
			// for userAction.
			if ( MenuMaster.getText("Tut_"+active+"_Action").startsWith("action-") == false){
				if ( blocker==null)
					blocker = new JavaView(new Rectangle(0,0,Nativ.getScreenWidth(), Nativ.getScreenHeight()));
				blocker.setZ(900);
				AXIOBoard.self.addView(blocker );
				blocker.setCenter(Nativ.getScreenWidth()/2, Nativ.getScreenHeight()/2);
			}
			else{
				if ( blocker != null){
					blocker.removeView(null);
				}
				String action = MenuMaster.getText("Tut_"+active+"_Action");
				if ( action.indexOf("-follow-")>-1){
					// For "action-move-follow-5" this gives "move", and userAction("move") then
					// opens step 5.
					followOnAction = action.substring(action.indexOf('-')+1,action.indexOf('-', action.indexOf('-')+1));
				}
			}
		}
		else{
			if ( blocker != null){
				blocker.removeView(null);
			}
			close.setCenter(Nativ.getScreenWidth()-fwd.getScaledWidth()/2-fwd.getScaledWidth()/10, Nativ.getScreenHeight()* topPercent/100+Nativ.getScreenHeight()*highPercent/100-fwd.getScaledHeight()/2-fwd.getScaledWidth()/10);
			fwd.setVisibleState(false);
			close.setVisibleState(true);
		}
		knilch.setVisibleState(true);
			
			
			this.setVisibleState(true);
		}
	}


	@Override
	public void motionEvent(GeneralMotionEvent event) {
		if ( event.lastAction == 1){
			}
	}


	/**
	 * Advances to the follow step when act occurs anywhere inside followOnAction, since it is a
	 * substring test.
	 */
	public void userAction(String act)
	{
		String theAction = MenuMaster.getText("Tut_"+active+"_Action");

		if ( followOnAction != null){
			if ( followOnAction.indexOf(act )> -1){
				// A missing or non-numeric step number after "follow-" is ignored, and the current
				// step stays shown.
				try{
					int newHelp = Integer.parseInt( theAction.substring(theAction.indexOf("follow-")+7));
					// Step 4 is swapped for step 14 while the board's firstMove flag is set.
					if ( newHelp == 4 && AXIOBoard.self.firstMove){
						newHelp = 14;
					}
					setHelp(newHelp);	
				}catch (Exception e){
					
				}
			}
		}
	}
	
	/**
	 * Shared by the forward and close buttons: it goes to the number after "follow-", or closes
	 * the tutorial when the action has none.
	 */
	private void click(){
		String theAction = MenuMaster.getText("Tut_"+active+"_Action");

		if ( theAction.indexOf("follow-")> -1)
			setHelp( Integer.parseInt( theAction.substring(theAction.indexOf("follow-")+7)));
		else
			setHelp(-1);
	}

	@Override
	public void layout() {
		if ( active != -1){
			// With an 850x180 panel on a 600-high screen: border=21, top=40, bottomH=180-63-40=77.
			border = this.getWidth()/40;
			int top = Nativ.getScreenHeight()/15;
			Image img = MenuMaster.getImageLocal(MenuMaster.getText("Tut_"+active+"_Image"));
			int bottomH = this.getHeight()-3*border-top;

			iv.setImage(img);
			iv.scaleToHeight(bottomH);
			int imgW = iv.getScaledWidth();
			// The heading strip spans the panel inside its borders; the left column is sized to
			// the scaled image plus one border.
			head = new Rectangle( border, border, this.getWidth()-2*border,top);
			left = new Rectangle( border, 2*border+top, border+imgW,bottomH);

			// The text column starts at x = left.width and takes the rest of the width, less two
			// borders.
			right = new Rectangle( left.width, 2*border+top, this.getWidth()-2*border - left.width,bottomH);

			iv.setCenter(left.x+left.width/2, left.y+left.height/2);
			hv.setFullWidth(head.width, .7);
			hv.setFontSize(top);
			hv.setText(MenuMaster.getText("Tut_"+active+"_Head"));
			hv.setCenter(head.x+head.width/2, head.y+head.height/2);
			tv.setFullWidth(right.width,.9);
			tv.setMaxHeight(right.height);
			tv.setFontSize(68);
			tv.setText(MenuMaster.getText("Tut_"+active+"_Text"));
			tv.setCenter(right.x+right.width/2, right.y+right.height/2);			
		}
	}
	@Override
	public void draw(Object gr) {
		// Fills the panel as a rounded rectangle, then outlines it with a line border/4 wide,
		// inset by border/4 on each side.
		Nativ.setColor(gr,0xffffff,200);
		Nativ.fillRoundRect(gr,0,0,this.getWidth(),this.getHeight(),this.getWidth()/20);
		Nativ.setColor(gr,0,160);
		Nativ.setLineStyle(gr,0,border/4.0);
		Nativ.drawRoundRect(gr,border/4+0,border/4+0,this.getWidth()-border/2,this.getHeight()-border/2, this.getWidth()/20);
	}

	/**
	 * Marker for one board view found by id: type 0 draws the shared pointer image centred on the
	 * view, and type 1 fills a rectangle matching the view's screen frame.
	 */
	class Pointer extends JavaView{
		int typ = 0;
		int animStep = -1;
		int ofId;
		
		public Pointer(int forId){
			super(new Rectangle(0,0,pointer.getImgWidth(), pointer.getImgHeight() ));
			this.setIgnoreEvent(true);
			ofId = forId;
		}

		public Pointer(int forId, int typ){
			super(new Rectangle(0,0,pointer.getImgWidth(), pointer.getImgHeight() ));
			this.setIgnoreEvent(true);
			ofId = forId;
			this.typ =typ;
			// A type-1 pointer takes its target's screen frame at once, so it is sized before its
			// first layout().
			JavaView v = AXIOBoard.self.findById(ofId);
			Rectangle fr = v.getScreenFrame();
			this.setFrame(fr.x,fr.y,fr.width,fr.height);
		}
		
		/**
		 * Looks up its target again on every call, so setPlaces() can follow views that moved; if
		 * the id is not found, the pointer stays where it is.
		 */
		public void layout()
		{
			JavaView v = AXIOBoard.self.findById(ofId);
			if ( typ == 1 && v != null){
				Rectangle fr = v.getScreenFrame();
				this.setFrame(fr.x,fr.y,fr.width,fr.height);
			}
			if ( v != null){
				setCenter(v.getScreenCenter());
			}
			
		}
		
		/**
		 * Picks a diagonal from which screen quadrant the pointer's position is in: top-left 45,
		 * bottom-left -45, top-right 135, bottom-right 225.
		 */
		public int getRotation(){
			int rot ;

			if ( getX() > Nativ.getScreenWidth()/2)
				rot = 180;
			else
				rot= 0;
			if ( rot == 0){
				rot-=(getY()<= Nativ.getScreenHeight()/2)?-45:45;
			}
			else{
				rot+=(getY()<= Nativ.getScreenHeight()/2)?-45:45;;
			}
			return rot;
		}
		
		/**
		 * Chains pulses: each finished animation queues a 6-step rotate-scale to 0.8 on even steps
		 * or 1.2 on odd steps, at the quadrant angle. The chain ends once the pointer has no
		 * parent, because animStep is then reset to -1.
		 */
		public void animationFinished(NativAnimation n)
		{
			if (parentView==null)
				animStep=-1;
			if (animStep>-1)
			{
				if (n!=null)
				{
					int rot = getRotation();
					NativAnimation pulse=new NativAnimation(this);
					pulse.setRotateScale((animStep%2==1)?1.2:0.8,(animStep%2!=1)?0.8:1.2,rot);
					pulse.setDuration(6);
					addAnimation(pulse);
				}
				else
				{
					int rot = getRotation();
					NativAnimation pulse=new NativAnimation(this);
					pulse.setRotateScale((animStep%2==1)?1.2:0.8,(animStep%2!=1)?0.8:1.2,rot);
					pulse.setDuration( 6);
					
					addAnimation(pulse);
				}
				animStep++;
			}
			super.animationFinished(n);
		}
		
		/**
		 * Starts the pulse chain by calling the finish handler directly with no animation.
		 */
		public void animate()
		{
			animStep=0;
			animationFinished(null);
		}

		@Override
		public void draw(Object g) {
			if ( typ == 0)
				Nativ.drawImage(g, pointer,0,0);
			if ( typ == 1){
				Nativ.setColor(g, 0xff00, 64);
				Nativ.fillRect(g,0,0,this.getWidth(), this.getHeight());
			}
		}
		
	}
}
