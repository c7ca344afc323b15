/*
 * Shows a modal dialog whose content, buttons and input fields are chosen by a numeric dialog id,
 * and carries out the chosen action when a button is pressed. setId splits the id, loads the
 * dialog text and builds native text fields, avatar pickers or a terms checkbox for dialogs 2, 5
 * and 23, then calls updateButtons and layout. updateButtons picks which of the three PlainButtons
 * show and what they say, layout positions them and the text area, and draw paints the text, input
 * frames and error lines. Button presses and returns in text fields all end in action, which
 * validates input, updates the stored user list or menu state, and closes or swaps dialogs.
 */
package de.nornelin.menu;

import de.nornelin.game.AXIOBoard;
import de.nornelin.game.BaseBoard;
import de.nornelin.gen.ActionReceiver;
import de.nornelin.gen.Dimension;
import de.nornelin.gen.GeneralMotionEvent;
import de.nornelin.gen.ImageButton;
import de.nornelin.gen.ImageView;
import de.nornelin.gen.JavaView;
import de.nornelin.gen.NativAnimation;
import de.nornelin.gen.Rectangle;
import de.nornelin.gen.TextInputListener;
import de.nornelin.menu.multiuser.Checkbox;
import de.nornelin.menu.multiuser.LocalA;
import de.nornelin.menu.multiuser.OnlineD;
import de.nornelin.menu.multiuser.OnlineWrapper;
import de.nornelin.nativ.Nativ;
import de.nornelin.server.AXIOServer;
import de.nornelin.server.Async;
import de.nornelin.server.Pkg;

import java.util.regex.Pattern;

import org.json.JSONException;

public class DialogView extends DialogBgImage implements IDialog,ActionReceiver {
	public String gameId;
	public int actionId=Integer.MIN_VALUE;//low 16 bits of the id given to setId
	int subId=Integer.MIN_VALUE;//high 16 bits of the id given to setId
	String text;
	/**
	 * One error line per input box, drawn under boxes 0 to 2 only when non-null; the text-field
	 * listeners and action fill and clear the slots.
	 */
	public String[] errText=new String[3];
	Rectangle textRect=new Rectangle();
	ImageView iView=null;
	PlainButton but_yes,but_no,but_reg;
	private JavaView backgroundView;
	/**
	 * For dialogs 2 and 5, index 0 is the name field, 1 and 2 the avatar arrows, 3 and 4 the login
	 * fields (dialog 5 only), 5 the avatar frame and 6 onward the avatar images; for dialog 23 it
	 * holds the nickname field, the email field and the terms checkbox.
	 */
	JavaView[] dialogViews;
	public JavaView getBackground(){
		return backgroundView;
	}
	@Override
	public void destroy(){
		super.destroy();
		if(backgroundView!=null){
			backgroundView.destroy();
			backgroundView=null;
		}
	}
	@Override
	public void receiveEvent(int what, Object o) {
		// Event 1 carries the parent view; a full-screen background view is created once, attached
		// to that parent and centered on the screen.
		if(what==1 && backgroundView==null && o!=null){
			backgroundView=new JavaView(new Rectangle(0,0,Nativ.getScreenWidth(),Nativ.getScreenHeight()));
			((JavaView)o).addView(backgroundView);
			backgroundView.setCenter(Nativ.getScreenWidth()/2, Nativ.getScreenHeight()/2);
		}
	}
	@Override
	public void setZ(int depth) {
		// Keeps the background one layer below the dialog.
		if(backgroundView!=null)
			backgroundView.setZ(depth-1);
		super.setZ(depth);
	}
	public DialogView(){
		Dimension dim=MenuMaster.getScreenSize();
		double ws=0.8;
		if(MenuMaster.getScreenDiagonal()<6.8)ws=0.95;
		// Fits the 1540 by 1020 design frame into 80 percent of the screen, or 95 percent when the
		// diagonal is under 6.8; on 1920 by 1080 at 0.8 the height gives 864/1020 = 0.847 and the
		// width 1536/1540 = 0.997, so 0.847 is used.
		double s=Math.min((dim.getHeight()*ws)/1020.0, (dim.getWidth()*ws)/1540.0);
		setFrame(0, 0, 1540, 1020);
		setScale(s);
		// Button actions 0, 1 and 2 are the yes, no and extra actions that action() switches on.
		but_yes=new PlainButton(0,this,false);
		// This scale makes each button a ninth of the dialog's height, and all three buttons share
		// it.
		s=getHeight()/9.0/but_yes.getHeight();
		but_yes.setScale(s);
		addView(but_yes);
		but_no=new PlainButton(1,this,false);
		but_no.setScale(s);
		addView(but_no);
		but_reg=new PlainButton(2,this,false);
		but_reg.setScale(s);
		addView(but_reg);
	}
	public DialogView(int id){
		this();
		setId(id);
	}
	/**
	 * Dialog button that uses the wide or normal button image and draws its label centered on it.
	 */
	public class PlainButton extends ImageButton {
		int textY;
		public String text="";
		int fs=-1;
		public PlainButton(int action,ActionReceiver receiver,boolean wide){
			super("menu/dialog_btn"+(wide?"_wide":"")+".png",action,receiver);
		}
		public void setText(String text){
			this.text=text;
			// Resetting fs makes the next draw fit the font to the new label.
			fs=-1;
			repaint();
		}
		@Override
		public void motionEvent(GeneralMotionEvent ev) {
			// Plays the click sound when an enabled button gets motion action 0 and sound is on in
			// the config.
			if(isEnabled() && ev.lastAction==0 && Factory.getMConfig().isSound())MenuMaster.playSoundFX("sound/button.mp3");
			super.motionEvent(ev);
		}
		@Override
		public void draw(Object g) {
			super.draw(g);
			if(text!=null && !text.isEmpty()){
				// The font size is computed once per label: it starts at 60 percent of the button
				// height and drops one step at a time until the text is at most 80 percent of the
				// width or the size reaches 1. A button 100 high and 300 wide starts at 60 and
				// shrinks until the text fits in 240.
				if(fs<0){
					fs=(int)(getHeight()*0.6);
					int maxWidth=(int)(getWidth()*0.8);
					while(Nativ.getStringWidth("LithosPro-Black", fs, text)>maxWidth && fs>1){
						fs--;
					}
					// The baseline sits above the middle by the font size times 0.7 on Android,
					// 0.5 on iOS and 0.55 elsewhere.
					textY=(int)(getHeight()/2-fs*(Nativ.getSystem().equals("Android")?0.7:Nativ.getSystem().equals("iOS")?0.5:0.55));
				}
				// On the plain multiuser image the label is drawn three times: a light copy one
				// pixel right and up, a dark copy one pixel left and down, and the main color on
				// top.
				if(img.getName().indexOf("menu/multiuser/btn_plain.png")>-1){
					Nativ.setColor(g, 0xa45f45);
					Nativ.drawString(g, "LithosPro-Black", fs, text, 1,textY-1,getWidth(),getHeight(),1);
					Nativ.setColor(g, 0x4f1600);
					Nativ.drawString(g, "LithosPro-Black", fs, text, -1,textY+1,getWidth(),getHeight(),1);
					Nativ.setColor(g, 0x893718);
					Nativ.drawString(g, "LithosPro-Black", fs, text, 0,textY,getWidth(),getHeight(),1);
				}
				else{
					// All other button images get a bordered label.
					BaseBoard.drawBorderedString(g, "LithosPro-Black", fs, text, 0,textY,getWidth(),getHeight(),1,0x555555,0xe0e0e0);
				}
			}
		}
	}
	public void updateButtons(){
		// The first switch chooses which buttons show: yes only, all three for 5, 20 and 23, or
		// yes and no otherwise. The second sets the labels, and its case 25 overrides the
		// visibility to yes only.
		switch(actionId){
		case 2:
		case 3:
		case 7:
		case 9:
		case 10:
		case 13:
		case 16:
		case 17:
			but_yes.setVisibleState(true);
			but_no.setVisibleState(false);
			but_reg.setVisibleState(false);
			break;
		case 5:
		case 20:
		case 23:
			but_yes.setVisibleState(true);
			but_no.setVisibleState(true);
			but_reg.setVisibleState(true);
			break;
		default:
			but_yes.setVisibleState(true);
			but_no.setVisibleState(true);
			but_reg.setVisibleState(false);
		}
		switch(actionId){
		case 2:
			but_no.setText(MenuMaster.getText("BtnCancel"));
			but_yes.setText(MenuMaster.getText("BtnSave"));
			break;
		case 3:
		case 4:
		case 8:
		case 21:
		case 22:
			but_no.setText(MenuMaster.getText("BtnCancel"));
			but_yes.setText(MenuMaster.getText("BtnOK"));
			break;
		case 5:
			but_no.setText(MenuMaster.getText("BtnCancel"));
			but_yes.setText(MenuMaster.getText("BtnLogin"));
			but_reg.setText(MenuMaster.getText("BtnRegister"));
			break;
		case 7:
		case 10:
		case 13:
		case 16:
			but_yes.setText(MenuMaster.getText("BtnOK"));
			break;
		case 11:
		case 12:
			but_no.setText(MenuMaster.getText("BtnOK"));
			but_yes.setText(MenuMaster.getText("BtnToGame"));
			break;
		case 20:
			but_no.setText(MenuMaster.getText("BtnCancel"));
			but_yes.setText(MenuMaster.getText("BtnRate"));
			but_reg.setText(MenuMaster.getText("BtnLater"));
			break;
		case 23:
			but_no.setText(MenuMaster.getText("BtnCancel"));
			but_yes.setText(MenuMaster.getText("BtnRegister"));
			but_reg.setText(MenuMaster.getText("AGB_read"));
			break;
		case 25:
			but_yes.setText(MenuMaster.getText("BtnOK"));
			but_yes.setVisibleState(true);
			but_no.setVisibleState(false);
			but_reg.setVisibleState(false);
			break;
		// Ids without a label case, including yes-only ones such as 9 and 17, get the Yes and No
		// labels.
		default:
			but_yes.setText(MenuMaster.getText("BtnYes"));
			but_no.setText(MenuMaster.getText("BtnNo"));
			break;
		}
	}
	/**
	 * Overrides the id-based choice and always hides the extra button; layout runs again so the
	 * buttons still shown are placed for the new count.
	 */
	public void setButtonsVisible(boolean yes,boolean no){
		but_yes.setVisibleState(yes);
		but_no.setVisibleState(no);
		but_reg.setVisibleState(false);
		layout();
	}
	@Override
	public void layout() {
		Dimension dim=MenuMaster.getScreenSize();
		// The dialog is re-centered on the screen at every layout.
		setCenter(dim.width/2, dim.height/2);
		if(iView!=null){
			// Dialog 22's image is centered at 40 percent of the height and scaled to 60 percent
			// of it.
			iView.setCenter(getWidth()/2, getHeight()*40/100);
			iView.setScale(getHeight()*60.0/100.0/iView.getHeight());
		}
		// The button row sits at 77 percent of the height, or 83 percent for dialogs 2, 5 and 22.
		// With a height of 1020 that is y 785 or 846; dialog 23 adds 122 for 907 and puts its
		// extra button 153 higher, at 754.
		double fac=0.77;
		if(actionId==2 || actionId==5 || actionId==22)fac=0.83;
		int y=(int)(getHeight()*fac);
		if(actionId==23)y+=(int)(getHeight()*0.12);
		// With three buttons, dialog 23 puts the extra button above no and yes at one and two
		// thirds; the others put extra at one fifth, no in the middle and yes at four fifths. A
		// lone yes or no button is centered.
		if(but_reg.isVisible()){
			if(actionId==23){
				but_reg.setCenter(getWidth()/2,y-(int)(getHeight()*0.15));
				but_yes.setCenter(getWidth()/3*2,y);
				but_no.setCenter(getWidth()/3*1,y);
			}
			else{
				but_reg.setCenter(getWidth()/5*1,y);
				but_yes.setCenter(getWidth()/5*4,y);
				but_no.setCenter(getWidth()/2,y);				
			}
		}
		else{
			if(but_yes.isVisible() && but_no.isVisible()){
				but_yes.setCenter(getWidth()/3*2,y);
				but_no.setCenter(getWidth()/3*1,y);
			}
			else{
				if(but_yes.isVisible()){
					but_yes.setCenter(getWidth()/2,y);
				}
				else{
					if(but_no.isVisible()){
						but_no.setCenter(getWidth()/2,y);				
					}
				}
			}
		}
		// The text area spans 15.5 to 82.2 percent of the width, with its top at 17 percent for
		// dialog 2, 11 percent for 5 and 21.6 percent otherwise.
		textRect.setBounds((int)(getWidth()*0.155), (int)(getHeight()*(actionId==2?0.17:(actionId==5?0.11:0.216))),(int)(getWidth()*0.667),(int)(getHeight()*0.571));
		super.layout();
	}
	@Override
	public void draw(Object g) {
		super.draw(g);
		// Font sizes are percentages of the dialog height: body text uses 8, 6 for dialogs 24 and
		// 9, and 7 for 25.
		int fontSizeBase=getHeight()/100;
		Nativ.setColor(g, 0xffffff);
		if(text!=null){
			int mul=8;
			if(actionId==24||actionId==9)mul=6;
			if(actionId==25)mul=7;
			Nativ.drawString(g, "LithosPro-Black", fontSizeBase*mul, text, textRect.x, textRect.y,textRect.width,textRect.height);							
		}
		// White rounded frames start at 40 percent of the width and are 40 percent wide, around
		// the native text fields that setId places from 42 to 78 percent; each frame has its error
		// line below it.
		if(actionId==2 || actionId==5){
			int d=(int)(getWidth()*0.4);
			int y=(int)(getHeight()*(actionId==2?0.4:0.2));
			int boxWidth=(int)(getWidth()*0.4);
			int w=(int)(getWidth()*0.55);
			int wh=(int)(getHeight()*0.08);
			int wh2=wh/2;
			Nativ.setColor(g, 0xffffff);
			Nativ.fillRoundRect(g, d, y, boxWidth, wh, wh2);
			Nativ.setColor(g, 0x000000);
			Nativ.drawRoundRect(g, d, y, boxWidth, wh, wh2);
			if(errText[0]!=null)BaseBoard.drawBorderedString(g, "AlegreyaSans-Regular", fontSizeBase*5, errText[0], d, y+wh, w, wh,1,0xe8bd6f,0xa00000,0);
			// Dialog 5 adds frames at 43 and 56 percent of the height and a heading 21 percent
			// above the last one, at 35 percent.
			if(actionId==5){
				y=(int)(getHeight()*0.43);
				Nativ.setColor(g, 0xffffff);
				Nativ.fillRoundRect(g, d, y, boxWidth, wh, wh2);
				Nativ.setColor(g, 0x000000);
				Nativ.drawRoundRect(g, d, y, boxWidth, wh, wh2);
				if(errText[1]!=null)BaseBoard.drawBorderedString(g, "AlegreyaSans-Regular", fontSizeBase*5, errText[1], d, y+wh, w, wh,1,0xe8bd6f,0xa00000,0);
				y=(int)(getHeight()*0.56);
				Nativ.setColor(g, 0xffffff);
				Nativ.fillRoundRect(g, d, y, boxWidth, wh, wh2);
				Nativ.setColor(g, 0x000000);
				Nativ.drawRoundRect(g, d, y, boxWidth, wh, wh2);
				if(errText[2]!=null)BaseBoard.drawBorderedString(g, "AlegreyaSans-Regular", fontSizeBase*5, errText[2], d, y+wh, w, wh,1,0xe8bd6f,0xa00000,0);
				Nativ.setColor(g, 0xffffff);
				Nativ.drawString(g, "AlegreyaSans-ExtraBold", fontSizeBase*7, MenuMaster.getText("Dialog_5_online"),d,(int)(y-getHeight()*2*0.105),w,wh,0);
			}
		}
		// Registration frames sit at 19 percent and 19 times 1.8 = 34.2 percent of the height,
		// matching the two text fields; the heading font starts at 8 and shrinks one step at a
		// time until the heading fits textRect's width.
		if(actionId==23){
			int d=(int)(getWidth()*0.3);
			int y=(int)(getHeight()*0.19);
			int boxWidth=(int)(getWidth()*0.4);
			int wh=(int)(getHeight()*0.08);
			int wh2=wh/2;
			Nativ.setColor(g, 0xffffff);
			Nativ.fillRoundRect(g, d, y, boxWidth, wh, wh2);
			Nativ.fillRoundRect(g, d, (int)(y*1.8), boxWidth, wh, wh2);
			Nativ.setColor(g, 0x000000);
			Nativ.drawRoundRect(g, d, y, boxWidth, wh, wh2);
			Nativ.drawRoundRect(g, d, (int)(y*1.8), boxWidth, wh, wh2);
			Nativ.setColor(g, 0xffffff);
			String text=MenuMaster.getText("Dialog_23");
			int m=8;
			while(Nativ.getStringWidth("LithosPro-Black", fontSizeBase*m, text)>textRect.width)m--;
			Nativ.drawString(g, "LithosPro-Black", fontSizeBase*m, text,textRect.x-50, getHeight()/12,textRect.width+100,textRect.height);							
			if(errText[0]!=null)BaseBoard.drawBorderedString(g, "AlegreyaSans-Regular", fontSizeBase*5, errText[0], 0, y+wh, getWidth(), wh,1,0xe8bd6f,0xa00000,1);
			y=(int)(getHeight()*0.34);
			if(errText[1]!=null)BaseBoard.drawBorderedString(g, "AlegreyaSans-Regular", fontSizeBase*5, errText[1], 0, y+wh, getWidth(), wh,1,0xe8bd6f,0xa00000,1);
			y=(int)(getHeight()*0.54);
			if(errText[2]!=null)BaseBoard.drawBorderedString(g, "AlegreyaSans-Regular", fontSizeBase*5, errText[2], 0, y+wh, getWidth(), wh,1,0xe8bd6f,0xa00000,1);
		}
	}
	@Override
	public void setId(int id){
		// Non-negative ids pack the dialog number in the low 16 bits and a sub value in the high
		// 16; 196613, which is 3 shifted by 16 plus 5, gives dialog 5 with sub value 3. Negative
		// ids are kept whole as the dialog number, with sub value 0.
		int aId=id;
		int sId=0;
		if(id>=0){
			aId=id & 0xffff;
			sId=(id>>16) & 0xffff;
		}
		if(iView!=null){
			iView.removeView(null);
		}
		// Id 22 adds its info image and lays out again on every call, even when the id is
		// unchanged.
		if(id==22){
			iView=new ImageView("menu/info_alhambra.png");
			addView(iView);
			updateButtons();
			layout();
		}
		// Views are rebuilt only when the dialog number or the sub value changes. Negative numbers
		// clear the text, and numbers from 1000 up leave the text and views as they are.
		if(aId!=actionId || sId!=subId){
			actionId=aId;
			subId=sId;
			if(actionId<0){
				setText(null);
			}			
			else{
				if(actionId<1000){
					setText(MenuMaster.getText("Dialog_"+actionId));
					if(actionId!=2 && actionId!=5){
						if(actionId==23){
							// Registration draws its own heading in draw, so the body text is
							// cleared.
							setText(null);
							int x=(int)(getWidth()/2-getWidth()*0.18);
							int y=(int)(getHeight()*0.19);
							int w=(int)(getWidth()*0.36);
							int h=(int)(getHeight()*0.08);
							// The fields are built once per instance and reused by later setId
							// calls.
							if(dialogViews==null){
								dialogViews=new JavaView[]{
									new JavaView("TextField",new Rectangle(x,y,w,h)),
									new JavaView("TextField",new Rectangle(x,(int)(y*1.8),w,h)),
									new Checkbox(MenuMaster.getText("AGB_btn"),99,this,true)
							};
							}
							// A bot user (bot at or above 0) counts as no user, so the fields
							// start empty.
							AXIOMUser u=OnlineWrapper.getActiveUser();
							if(u!=null && u.bot>=0)u=null;
							// Swaps the extra button for the wide image, at the same scale as the
							// yes button.
							but_reg.destroy();
							but_reg=new PlainButton(2,this,true);
							but_reg.setScale(but_yes.getScaleX());
							addView(but_reg);
							Nativ.setTextViewProp(dialogViews[0].nativUIView, MenuMaster.getText("Dialog_23_nick"), u!=null?u.onlineName:"",0);						
							// Return in the field acts like the yes button, and input is capped at
							// 20 characters. When editingDid is 0, a nickname under 3 characters
							// sets error 0; otherwise the error is cleared.
							Nativ.setTextViewListener(dialogViews[0].nativUIView, new TextInputListener() {
								@Override
								public void shouldReturn(Object objectInfo) {
									action(0);
								}
								@Override
								public int getMaxLength(Object objectInfo) {
									return 20;
								}
								@Override
								public void changeEdit(Object objectInfo,int editingDid) {
									if(dialogViews[0].nativUIView!=null){
										String s=Nativ.getText(dialogViews[0].nativUIView).trim();
										if(s.length()<3 && editingDid==0)errText[0]=Pkg.GAMES.f(MenuMaster.getText("Dialog_2_err"),3).toString();
										else errText[0]=null;
										repaint();
									}
								}
							});
							// The email field starts empty and uses error slot 1, with a minimum
							// of 2 characters.
							Nativ.setTextViewProp(dialogViews[1].nativUIView, MenuMaster.getText("Dialog_23_email"), "",0);						
							Nativ.setTextViewListener(dialogViews[1].nativUIView, new TextInputListener() {
								@Override
								public void shouldReturn(Object objectInfo) {
									action(0);
								}
								@Override
								public int getMaxLength(Object objectInfo) {
									return 20;
								}
								@Override
								public void changeEdit(Object objectInfo,int editingDid) {
									if(dialogViews[1].nativUIView!=null){
										String s=Nativ.getText(dialogViews[1].nativUIView).trim();
										if(s.length()<2 && editingDid==0)errText[1]=Pkg.GAMES.f(MenuMaster.getText("Dialog_2_err"),2).toString();
										else errText[1]=null;
										repaint();
									}
								}
							});
							for(int i=1;i<dialogViews.length;i++){
								if(dialogViews[i]!=null){
									switch(i){
									case 0:
									case 1:
									case 3:
									case 4:break;
									// Only the checkbox at index 2 is placed, centered at 57
									// percent of the height.
									case 2:dialogViews[i].setCenter(getWidth()/2,(int)(getHeight()*0.57));
									break;
									case 5:dialogViews[i].setCenter(getWidth()/5, (int)(getHeight()*0.43));dialogViews[i].setZ(2);break;
									default:dialogViews[i].setCenter(getWidth()/5, (int)(getHeight()*0.43));dialogViews[i].setScale(getWidth()/5.0/dialogViews[i].getWidth());	dialogViews[i].setZ(1);	break;
									}
								}
							}
						}
					}
					else{
						// Profile and login fields start at 42 percent of the width and are 36
						// percent wide; the first sits at 40 percent of the height for dialog 2
						// and 20 percent for dialog 5.
						int d=(int)(getWidth()*0.42);
						int y=(int)(getHeight()*(actionId==2?0.4:0.2));
						int w=(int)(getWidth()*0.36);
						int h=(int)(getHeight()*0.08);
						if(dialogViews==null){
							dialogViews=new JavaView[]{
									new JavaView("TextField",new Rectangle(d,y,w,h)),
									new ImageButton("menu/btn_links.png",10000,this),
									new ImageButton("menu/btn_rechts.png",10001,this),
									null,null,
									new ImageView("Passfoto.png"),
									new ImageView("game/u0.png"),
									new ImageView("game/u1.png"),
									new ImageView("game/u2.png"),
									new ImageView("game/u3.png"),
									new ImageView("game/u4.png"),
									new ImageView("game/u5.png"),
									new ImageView("game/u6.png"),
									new ImageView("game/u7.png")};
						}
						AXIOMUser u=OnlineWrapper.getActiveUser();
						if(u!=null && u.bot>=0)u=null;
						Nativ.setTextViewProp(dialogViews[0].nativUIView, MenuMaster.getText("Dialog_5_name"), u!=null?u.name:"",0);						
						// Name field: return acts as yes, the cap is 20, and when editingDid is 0
						// a name under 2 characters sets error 0.
						Nativ.setTextViewListener(dialogViews[0].nativUIView, new TextInputListener() {
							@Override
							public void shouldReturn(Object objectInfo) {
								action(0);
							}
							@Override
							public int getMaxLength(Object objectInfo) {
								return 20;
							}
							@Override
							public void changeEdit(Object objectInfo,int editingDid) {
								if(dialogViews[0].nativUIView!=null){
									String s=Nativ.getText(dialogViews[0].nativUIView).trim();
									if(s.length()<2 && editingDid==0)errText[0]=Pkg.GAMES.f(MenuMaster.getText("Dialog_2_err"),2).toString();
									else errText[0]=null;
									repaint();
								}
							}
						});
						// Login adds a nickname field at 43 percent and a password field at 56
						// percent of the height, each created once and needing at least 3
						// characters, with errors in slots 1 and 2.
						if(actionId==5){
							y=(int)(getHeight()*0.43);
							if(dialogViews[3]==null){
								dialogViews[3]=new JavaView("TextField",new Rectangle(d,y,w,h));
								Nativ.setTextViewProp(dialogViews[3].nativUIView, MenuMaster.getText("Dialog_5_nick"), u!=null?u.onlineName:"",0);						
								Nativ.setTextViewListener(dialogViews[3].nativUIView, new TextInputListener() {
									@Override
									public void shouldReturn(Object objectInfo) {
										action(0);
									}
									@Override
									public int getMaxLength(Object objectInfo) {
										return 20;
									}
									@Override
									public void changeEdit(Object objectInfo,int editingDid) {
										String s=Nativ.getText(dialogViews[3].nativUIView).trim();
										if(s.length()<3 && editingDid==0)errText[1]=Pkg.GAMES.f(MenuMaster.getText("Dialog_2_err"),3).toString();
										else errText[1]=null;
										repaint();
									}
								});
							}
							y=(int)(getHeight()*0.56);
							if(dialogViews[4]==null){
								dialogViews[4]=new JavaView("TextField",new Rectangle(d,y,w,h));
								Nativ.setTextViewProp(dialogViews[4].nativUIView, MenuMaster.getText("Dialog_5_pass"), u!=null?u.onlinePwd:"",1);						
								Nativ.setTextViewListener(dialogViews[4].nativUIView, new TextInputListener() {
									@Override
									public void shouldReturn(Object objectInfo) {
										action(0);
									}
									@Override
									public int getMaxLength(Object objectInfo) {
										return 20;
									}
									@Override
									public void changeEdit(Object objectInfo,int editingDid) {
										if(dialogViews[4].nativUIView!=null){
											String s=Nativ.getText(dialogViews[4].nativUIView).trim();
											if(s.length()<3 && editingDid==0)errText[2]=Pkg.GAMES.f(MenuMaster.getText("Dialog_2_err"),3).toString();
											else errText[2]=null;
											repaint();
										}
									}
								});
							}
						}
						// The frame at index 5 and the avatars all sit at one fifth of the width
						// and 43 percent of the height, the frame at z 2 above the avatars at z 1;
						// the avatars are scaled to a fifth of the dialog width.
						for(int i=1;i<dialogViews.length;i++){
							if(dialogViews[i]!=null){
								switch(i){
								case 1:
								case 2:
								case 3:
								case 4:break;
								case 5:dialogViews[i].setCenter(getWidth()/5, (int)(getHeight()*0.43));dialogViews[i].setZ(2);break;
								default:dialogViews[i].setCenter(getWidth()/5, (int)(getHeight()*0.43));dialogViews[i].setScale(getWidth()/5.0/dialogViews[i].getWidth());	dialogViews[i].setZ(1);	break;
								}
								// Indices 1, 2 and 5 get scale 0.7, and the arrows are rescaled
								// again below.
								if((i<3 || i>4) && i<6)dialogViews[i].setScale(0.7);
								// Without a user only the avatar at index subId plus 6 is shown,
								// so the sub value in the id picks the starting avatar; sub value
								// 4 shows index 10.
								if(u==null){
									if(i>5){
										dialogViews[i].setAlpha(subId==i-6?1:0);
									}
								}
								else{
									if(i>5){
										// With a user, the number between the underscore and .png
										// in the avatar name becomes subId, so "Profilbild_3.png"
										// gives 3; a missing or unparsable number gives 0. Every
										// avatar except index subId plus 6 gets alpha 0.
										String avImg=u.getAvatarImage();
										subId=0;
										if(avImg!=null){
											int idxA=avImg.indexOf("_");
											int idxB=avImg.indexOf(".png");
											if(idxA>=0 && idxB>idxA+1){
												try{
													subId=Integer.parseInt(avImg.substring(idxA+1,idxB));
												}catch(NumberFormatException e){
												}
											}
										}
										if(subId+6!=i)dialogViews[i].setAlpha(0);
									}
								}
							}
						}
						// The arrows are scaled to a tenth of the dialog height and sit at 66
						// percent of the height; shifting each by half the width difference to
						// avatar 7 lines their outer edges up with that avatar's edges.
						for(int i=1;i<=2;i++){
							double s=getHeight()/10.0/dialogViews[1].getWidth();
							dialogViews[i].setScale(s);
							int d1=(dialogViews[7].getScaledWidth()-dialogViews[i].getScaledWidth())/2;
							dialogViews[i].setCenter(getWidth()/5+(i==1?-1:1)*d1, (int)(getHeight()*0.66));
						}
					}
				}
			}
			// Every view that exists is added to the dialog after a rebuild.
			if(dialogViews!=null){
				for(int i=0;i<dialogViews.length;i++){
					if(dialogViews[i]!=null)addView(dialogViews[i]);
				}
			}
			updateButtons();
			layout();
		}
	}
	@Override
	public int getId() {
		return actionId;
	}
	public String getText() {
		return text;
	}
	public void setText(String text) {
		this.text=text;
		repaint();
	}
	@Override
	public void action(int action) {
		// Dialogs 2, 5 and 23 stay open so validation errors can show; all others are closed
		// before their action runs.
		if(actionId!=2 && actionId!=5 && actionId!=23){
			MenuMaster.delModalDialog();
		}
		switch(actionId){
		case 1:
		case 8:
			// Yes saves the local game when the server modus is 0, then goes to page 2 in modus 5
			// and to page 0 otherwise.
			if(action==0){
				if(MenuMaster.server.modus==0)
					((AXIOServer)MenuMaster.server).saveLocalGame();
				MenuMaster.delModalDialog();
				if(MenuMaster.server.modus==5)
					MenuMaster.setPage(2);
				else
					MenuMaster.setPage(0);
			}
			break;
		case 2:
		case 5:
		case 23:
			// The arrows cycle subId through dialogViews length minus 6 avatars. With 15 views
			// there are 9, so left turns 0 into (0+8)%9 = 8 and right turns 8 into 0. The old
			// avatar fades out and the new one fades in.
			if(action==10000){
				JavaView v1=dialogViews[subId+6];
				subId=(subId+dialogViews.length-7)%(dialogViews.length-6);
				JavaView v2=dialogViews[subId+6];
				switchViews(v1,v2);
			}
			else if(action==10001){
				JavaView v1=dialogViews[subId+6];
				subId=(subId+1)%(dialogViews.length-6);
				JavaView v2=dialogViews[subId+6];
				switchViews(v1,v2);
			}
			else if(action==0){
				String name=Nativ.getText(dialogViews[0].nativUIView).trim();
				if(actionId==23){
					boolean ok=true;
					String nick=Nativ.getText(dialogViews[0].nativUIView).trim();
					String email=Nativ.getText(dialogViews[1].nativUIView).trim();
					errText[0]="";
					if(nick.length()<3){
						errText[0]=Pkg.GAMES.f(MenuMaster.getText("Dialog_2_err"),3).toString();	
						ok=false;
					}
					Pattern pattern=Pattern.compile(".+\\@.+\\..+");
					if(pattern.matcher(email).find())
						errText[1]="";
					else{
						errText[1]=MenuMaster.getText("Dialog_23_email_err");	
						ok=false;
					}
					if(((Checkbox)dialogViews[2]).isSelected())
						errText[2]="";
					else{
						errText[2]=MenuMaster.getText("AGB_acc");	
						ok=false;
					}
					repaint();
					if(ok){
						MUser u=OnlineWrapper.getActiveUser();
						MenuMaster.bswWeb.register(u,nick,email);
					}
					repaint();
				}
				else{
					if(actionId==5){
						String onlineName=Nativ.getText(dialogViews[3].nativUIView).trim();
						String onlinePwd=Nativ.getText(dialogViews[4].nativUIView).trim();
						// Login clears all errors, then requires a name of at least 2 characters
						// and a nickname and password of at least 3.
						errText[0]=errText[1]=errText[2]=null;
						boolean err=false;
						if(name.length()<2){
							errText[0]=Pkg.GAMES.f(MenuMaster.getText("Dialog_2_err"),2).toString();
							err=true;
						}
						if(onlineName.length()<3){
							errText[1]=Pkg.GAMES.f(MenuMaster.getText("Dialog_2_err"),3).toString();
							err=true;
						}
						if(onlinePwd.length()<3){
							errText[2]=Pkg.GAMES.f(MenuMaster.getText("Dialog_2_err"),3).toString();
							err=true;
						}
						if(!err){
							// The credentials are checked with the server. A non-null empty result
							// counts as success, and any other result is shown under the password
							// box.
							String result=Async.isRegisteredUserOnline(onlineName, onlinePwd,0);
							if(result!=null && result.isEmpty()){
								MenuMaster.delModalDialog();
								AXIOMUser u=null;
								// If the active user is at index 0 and is not a bot, that user is
								// removed and updated; otherwise a new user is created. The user
								// then goes back to index 0, becomes active, and data and config
								// are written.
								if(OnlineWrapper.getActiveUserId()==0 && MUser.user.get(0).bot<0){//nur wenn aktuell registrierter nutzer veraendert werden soll
									u=(AXIOMUser)MUser.user.remove(0);
								}
								if(u==null){
									u=(AXIOMUser)Factory.createMuser();
									u.init();
								}
								u.setName(name);
								u.setOnlineName(onlineName);
								u.setOnlinePwd(onlinePwd);
								u.setAvatarImage("Profilbild_"+subId+".png");
								u.setAsync(null);						
								MenuMaster.bswWeb.login(u);						
								MUser.user.add(0,u);
								try {
									Factory.getMConfig().put("activeId", 0);
								} catch (JSONException e) {
									e.printStackTrace();
								}
								MenuData.writeData();
								MenuData.writeConfig();
								// If the online page is showing, it restarts so it reflects the
								// new login.
								if(MenuMaster.curPage==OnlineWrapper.getOnlinePageIndex()){
									OnlineWrapper.getOnlinePage().start(OnlineWrapper.getOnlinePageIndex());						
								}
							}
							else{
								errText[2]=result;
							}
						}
						repaint();
					}
					else{
						// The profile is saved only with a name of at least 2 characters; the
						// avatar is stored as "Profilbild_" plus subId, then the start page is
						// reactivated.
						if(actionId==2 && name.length()>=2){
							MenuMaster.delModalDialog();
							AXIOMUser u=null;
							if(OnlineWrapper.getActiveUserId()==0 && MUser.user.get(0).bot<0){//nur wenn aktuell registrierter nutzer veraendert werden soll
								u=(AXIOMUser)MUser.user.remove(0);
							}
							if(u==null){
								u=(AXIOMUser)Factory.createMuser();
								u.init();
							}
							u.setName(name);
							u.setAvatarImage("Profilbild_"+subId+".png");
							MUser.user.add(0,u);
							try {
								Factory.getMConfig().put("activeId", 0);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							MenuData.writeData();
							MenuData.writeConfig();
							((StartPage)MenuMaster.backGrounds[0]).activated();
						}
						else{
							errText[0]=Pkg.GAMES.f(MenuMaster.getText("Dialog_2_err"),2).toString();
							repaint();
						}
					}
				}
			}
			else if(action==1){
				// No in registration switches to the login dialog; elsewhere it closes the dialog
				// and goes to page 0 unless page 1 is current.
				if(actionId==23){
					MenuMaster.delModalDialog();
					MenuMaster.addModalDialog(5);
				}
				else{
					MenuMaster.delModalDialog();
					if(MenuMaster.curPage!=1)
						MenuMaster.setPage(0);
				}
			}
			else if(action==2){
				// The extra button opens the terms page in the browser from registration, and
				// opens the registration dialog from the profile and login dialogs.
				if(actionId==23){
					Nativ.openBrowser("http://intro.gameportal.example/agb.html");
				}
				else{
					MenuMaster.delModalDialog();
					MenuMaster.addModalDialog(23);
				}
			}
			else if(action==99){
				if(((Checkbox)dialogViews[2]).isSelected())
					errText[2]=null;
				else
					errText[2]=MenuMaster.getText("AGB_acc");
				repaint();
			}
			// After any action in these dialogs, the local page refreshes its user display if it
			// is the current page.
			if(MenuMaster.curPage==OnlineWrapper.getLocalPageIndex()){
				((LocalA)OnlineWrapper.getLocalPage().menus[0]).updateUser();
			}
			break;
		case 6:
			// Works on the search id shown in online menu 3: yes copies that search, and any other
			// action deletes it and clears the id.
			String suchId=((OnlineD)OnlineWrapper.getOnlinePage().menus[3]).showID;
			if(action==0){
				MenuMaster.bswWeb.copyAsyncSpielSuche(suchId);
			}
			else{
				MenuMaster.bswWeb.deleteSearch(suchId);
				((OnlineD)OnlineWrapper.getOnlinePage().menus[3]).showID=null;
			}
			break;
		case 9:
			MenuMaster.setPage(0);
			break;
		case 11:
		case 12:
			MenuMaster.delModalDialog();
			if(action==0 && gameId!=null){
				MenuMaster.bswWeb.startAsyncGame(gameId,OnlineWrapper.getActiveUser());
			}
			break;
		case 14:
			MenuMaster.delModalDialog();
			// Yes restores the saved local game, only if loading succeeds, turns tutorial mode off
			// and opens page 1.
			if(action==0 && ((AXIOServer)MenuMaster.server).loadLocalGame()){
				((AXIOBoard)MenuMaster.server.localBoard).doRestore=true;
				((AXIOBoard)MenuMaster.server.localBoard).tutorSpiel=false;
				MenuMaster.setPage(1);
				MenuMaster.server.localGame.sendComplete();				
			}
			break;			
		case 17:
			MenuMaster.delModalDialog();
			break;			
		case 20:
			MenuMaster.delModalDialog();
			if(action==0){
				Nativ.openBrowser("http://www.gameportal.example/Apps/Metro/");
			}
			if(action==1){
				// Cancel (action 1) delays the next rating prompt by 30 days, 2,592,000,000 ms,
				// which the long literals keep from overflowing int; Later (action 2) delays it by
				// 3 days, 259,200,000 ms.
				Factory.getMConfig().set("nextRate",System.currentTimeMillis()+30l*24l*60l*60l*1000l);
				MenuData.writeConfig();
			}
			if(action==2){
				Factory.getMConfig().set("nextRate",System.currentTimeMillis()+3l*24l*60l*60l*1000l);
				MenuData.writeConfig();
			}
			break;
		case 21:
			// Yes starts a new local game in modus 0 on the game page.
			if(action==0){
				MenuMaster.delModalDialog();
				GamePage page=(GamePage)MenuMaster.backGrounds[1];
				MenuMaster.server.setModus(0);
				OnlineWrapper.showGamePage();
				MenuMaster.server.start(MenuData.spiel);
				page.start(1);
			}
			break;			
		case 24:
			// Yes opens login dialog 5, and no opens dialog 25.
			if(action==0){
				MenuMaster.delModalDialog();
				MenuMaster.addModalDialog(5);
			}
			else if(action==1){
				MenuMaster.delModalDialog();
				MenuMaster.addModalDialog(25);
			}
			break;			
		default:{
			// Other dialogs close, then show the queued modalAfter dialog once and reset it to -1
			// so it does not show again.
			MenuMaster.delModalDialog();
			if(MenuMaster.modalAfter>-1){
				MenuMaster.addModalDialog(MenuMaster.modalAfter);
				MenuMaster.modalAfter=-1;
			}
		}
		}		
	}
	public void switchViews(JavaView v1,JavaView v2){
		// Two animations of duration 6 fade v1 out and v2 in at the same time.
		for(int i=0;i<2;i++){
			JavaView v=(i==0?v1:v2);
			NativAnimation na=new NativAnimation(v);
			na.setDuration(6);
			na.setAlpha(i==0?0:1);
			v.addAnimation(na);
		}
	}
}
