/*
 * Builds a button image from three pieces: a left cap, a middle piece tiled across the width, and
 * a right cap, with the label drawn on top. A press plays a shrink-and-restore bounce, and the
 * receiver's action fires only once the restoring animation reports that it has finished.
 * createButtons measures every label first, so a group of buttons shares one width.
 */
package de.nornelin.menu;

import de.nornelin.gen.ActionReceiver;
import de.nornelin.gen.Dimension;
import de.nornelin.gen.GeneralMotionEvent;
import de.nornelin.gen.Image;
import de.nornelin.gen.JavaView;
import de.nornelin.gen.NativAnimation;
import de.nornelin.gen.Rectangle;
import de.nornelin.nativ.Nativ;

/**
 * Button drawn from a left cap, a tiled middle and a right cap, named imageName plus -01, -02 and
 * -03.png. Each instance keeps and draws its own images.
 */
public class ThreePatchButton extends JavaView {
	Image img[] = new Image[3];
	int textSize=10;
	String text=" ";
	protected boolean enabled=true;
	public Dimension size=new Dimension();
	/**
	 * -1 means no bounce is in progress; otherwise it holds the scale to restore. It also blocks
	 * new bounces until animationFinished resets it.
	 */
	double saveScale=-1;
	NativAnimation up=null;
	int actionup=-1;
	public int action;
    protected ActionReceiver receiver;
	/**
	 * A width of -1 requests automatic sizing from the text width plus four widths of the middle
	 * piece.
	 */
	public ThreePatchButton(String imageName,String text,int width,int action,ActionReceiver receiver) {
		super(new Rectangle(0,0,50,50));
		img[0]=MenuMaster.getImageLocal(imageName+"-01.png");
		img[1]=MenuMaster.getImageLocal(imageName+"-02.png");
		img[2]=MenuMaster.getImageLocal(imageName+"-03.png");
		// The label size is half of the middle piece's height.
		textSize=img[1].getImgHeight()*3/6;
		this.text=text;
		int wi=width;
		if (wi==-1) {
			wi=Nativ.getStringWidth("LithosPro-Black",textSize,text)+img[1].getImgWidth()*4;
		}
		// Only when the right cap loaded does the frame take the computed size; otherwise the size
		// is recorded as 50x50 and the initial 50x50 frame stays.
		if (img[2].loadedSuccessfull) {
			size.setSize(wi,img[0].getImgHeight());		
			setFrame(0,0,size.width,size.height);
		} else {
			size.setSize(50,50);
        }
        this.action=action;
        this.receiver=receiver;
    }
    public static ThreePatchButton[] createButtons(String[]texte,int baseAction,ActionReceiver receiver) {
        ThreePatchButton[] ret=new ThreePatchButton[texte.length];
        Image mid=MenuMaster.getImageLocal("menu/button-02.png");
        int textS=mid.getImgHeight()*3/6;
        // If the labels measure 120 and 200 and the middle piece is 10 wide, every button gets a
        // width of 200+40 = 240.
        int maxWi=0;
        for (int i=0;i<texte.length;i++) {
            int wi=Nativ.getStringWidth("LithosPro-Black",textS,texte[i])+mid.getImgWidth()*4;
            if (wi>maxWi) maxWi=wi;

        }
        for (int i=0;i<texte.length;i++) {
            ret[i]=new ThreePatchButton("menu/button",texte[i],maxWi,baseAction+i,receiver);
        }
        return ret;
    }
    public void setText(String text) {
        textSize=img[1].getImgHeight()*3/6;
        this.text=text;
        int wi=Nativ.getStringWidth("LithosPro-Black",textSize,text)+img[1].getImgWidth()*4;
		if (img[2].loadedSuccessfull) {
			size.setSize(wi,img[0].getImgHeight());		
            // The scale is reset to 1 around setFrame so the frame is set in unscaled units, and
            // the previous scale is restored afterwards.
            double btmp=getScaleX();
            setScale(1);
            setFrame(0,0,size.width,size.height);
            setScale(btmp);
		} else {
			size.setSize(50,50);
        }
        repaint();
    }
	public void draw(Object g) {
		if (img[2].loadedSuccessfull) {			
			// Tiles start 3 pixels under the left cap and step by width-1, so neighbours overlap
			// by a pixel. With caps 20, middle 10 and width 100, tiles land at 17, 26, and so on
			// up to 80, and the caps are drawn over the ends.
			for (int x=img[0].getImgWidth()-3;x<getWidth()-img[2].getImgWidth()+1;x+=(img[1].getImgWidth()-1)) {
				Nativ.drawImage(g,img[1],x,0);
			}
			Nativ.drawImage(g,img[0],0,0);
			Nativ.drawImage(g,img[2],getWidth()-img[2].getImgWidth(),0);
			Nativ.setColor(g,16777215);
			
			// Text is shifted down by a sixth of the middle piece's height.
			Nativ.drawString( g,"LithosPro-Black", textSize,text,0,img[1].getImgHeight()/6,getWidth(),getHeight());
		}
		super.draw(g);
	}

	@Override
	public void motionEvent(GeneralMotionEvent event) {
		// Action 0 is handled only when the button is enabled and has a receiver. The sound plays
		// on every such press, even during a running bounce.
		if(enabled&&event.lastAction==0&&receiver!=null) {
			if (saveScale==-1) {
				saveScale=getScaleX();
				NativAnimation an=new NativAnimation(this);
				an.setRotateScale(getScaleX()*0.75,getScaleY()*0.75,0);
				an.setDuration(2);
				NativAnimation an2=new NativAnimation(this);
				an2.setRotateScale(saveScale,saveScale,0);
				an2.setDuration(2);
				an.setFollowOnAnimation(an2);
				addAnimation(an);
				addAnimation(an2);
				// Remembering the restore animation lets animationFinished recognise the end of
				// the bounce.
				up=an2;
				actionup = action;
			}
			if (Factory.getMConfig().isSound()) {
				MenuMaster.playSoundFX("sound/button.mp3");
			}
		}
		if(enabled&&event.lastAction==1&&receiver!=null) {
		}
	}
	/**
	 * The receiver is called only after the restoring animation ends, so the click visibly
	 * completes before the action runs.
	 */
	public void animationFinished(NativAnimation nu) {
		super.animationFinished(nu);
		if (nu==up) {
			saveScale=-1;
			receiver.action(action);
			up=null;
		}
	}
    /**
     * Nothing happens if the state is unchanged. Disabled buttons use alpha 0.5, faded over 5 when
     * visible and set directly when hidden.
     */
    public void setEnabled(boolean enabled) {
        if (this.enabled!=enabled) {
            this.enabled=enabled;
	        if (isVisible()) {
	            NativAnimation anim=new NativAnimation(this);
	            anim.setType(1);
	            anim.setDuration(5);
	            anim.setAlpha(enabled?1:0.5f);
				addAnimation(anim);
			} else {
				setAlpha(enabled?1:.5f);
        }
    }
    }

    public boolean isEnabled() {
        return enabled;
    }

    public ActionReceiver getReceiver() {
        return receiver;
    }

    public void setReceiver(ActionReceiver receiver) {
        this.receiver = receiver;
    }

}
