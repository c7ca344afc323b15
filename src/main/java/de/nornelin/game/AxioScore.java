/*
 * Panel for one player's scores: draws a background image, with a team tint in team games, and
 * holds the avatar, a name view, six AxioPunkte badges and six AxioLeiste bars, one pair per score
 * index 0 to 5. setPunkte updates the badge and bar whose nr matches each changed index, then
 * sort() orders both arrays by descending score and animates each into the slot for its new rank.
 * Positions go through scaled(), which maps coordinates laid out for a 527-wide image onto the
 * real image width.
 */
package de.nornelin.game;

import de.nornelin.gen.CircularImageView;
import de.nornelin.gen.GeneralMotionEvent;
import de.nornelin.gen.Image;
import de.nornelin.gen.ImageView;
import de.nornelin.gen.JavaView;
import de.nornelin.gen.JvPoint;
import de.nornelin.gen.NativAnimation;
import de.nornelin.gen.Rectangle;
import de.nornelin.menu.AXIOMConfig;
import de.nornelin.menu.AXIOMUser;
import de.nornelin.menu.MenuMaster;
import de.nornelin.menu.multiuser.NameView;
import de.nornelin.menu.multiuser.OnlineWrapper;
import de.nornelin.nativ.Nativ;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AxioScore extends JavaView
{
	/**
	 * Indexed by nr: colorsBright edges the badge numbers, and colors fills the score bars.
	 */
	static int[] colorsBright = {16761238,9961386,9293567,16629245,16775067,16766860,16766610,14738404 };
	static int[] colors =   {15677733,1946187,25232,7676799,16772108,15427620,10053417,8422020};
	int imageId;
	/**
	 * Last values applied per index, compared so that unchanged entries cause no repaint or
	 * re-sort.
	 */
	int[] score = new int[8];
	/**
	 * Kept in rank order after sort(); getBadge and getLeiste find an entry by its nr.
	 */
	AxioPunkte[] scoreBadge = new AxioPunkte[6];
	AxioLeiste[] scoreRow = new AxioLeiste[6];
	Image img=null;
	String name;
	int nr;
	private int wWid;
	ImageView user;
	private NameView nameView;
	
	
	public AxioScore(int nr, String playerName,AXIOMUser axioMUser, Image img)
	{
		super(new Rectangle(0,0,img.getImgWidth(),img.getImgHeight()));
		name= playerName;
		this.nr = nr;
		this.img = img;
		wWid=img.getImgWidth();
		ImageView user=null;
		String circ = axioMUser.getAvatarImage();
		// In server mode 5 the avatar is taken from the online page's cached playerImages under
		// onlineName, or name when that is empty; if it is not cached, loadPlayerInfo is requested
		// and the avatar-number text falls back to nr+".png".
		if (MenuMaster.server.modus==5)
		{
			String name;
			if (axioMUser.onlineName.isEmpty()) name=axioMUser.name;
			else name =axioMUser.onlineName;
			if (OnlineWrapper.getOnlinePage().playerImages.containsKey(name))
			{
				user = new CircularImageView(OnlineWrapper.getOnlinePage().playerImages.get(name));
			}
			else
			{
				MenuMaster.bswWeb.loadPlayerInfo(name);
				if (circ==null|| circ.isEmpty()) circ=nr+".png";
			}
		}
		if (user==null)
	    {
	    	Matcher m;
	    	// Takes the single digit just before ".png", so "avatar3.png" loads "game/u3.png".
	    	Pattern p = Pattern.compile(".*?([0-9])\\.png");
	    	m= p.matcher(circ);
	    	if (m.matches())
	    		user = new ImageView(MenuMaster.getImageLocal("game/u"+m.group(1)+".png"));
	    	else
	    		user=new ImageView(MenuMaster.getImageLocal("game/u"+id+".png"));
	    }
		this.user=user;
		user.scaleToWidth(scaled(180));
		user.setZ(1);
		addView( user);
		nameView=new NameView(this,false);
		nameView.setName(name);
		nameView.scaleToWidth(scaled(180));
		nameView.setZ(2);
		addView(nameView);
		for (int i=0;i<6;i++)
		{
			addView(scoreBadge[i]= new AxioPunkte(i));
			addView(scoreRow[i]= new AxioLeiste(i));
			scoreBadge[i].setCenter(getPlace(i));
			// Bars sit at x 360 in reference units, one row every 26 units starting at 30.
			scoreRow[i].setCenter(scaled(360),scaled(30+i*26));
			}

	}
	/**
	 * Swaps in a circular avatar once the cache has nick; it does nothing outside mode 5 or while
	 * the image is missing.
	 */
	public void newPlayerImage(String nick)
	{
		if (MenuMaster.server.modus!=5) return;
		if (OnlineWrapper.getOnlinePage().playerImages.containsKey(nick))
		{
			ImageView user = new CircularImageView(OnlineWrapper.getOnlinePage().playerImages.get(nick));
			this.user.destroy();
		    this.user=user;
			user.scaleToWidth(scaled(180));
			user.setZ(1);
			addView( user);
			layout();
		}
	}

	public void sort()
	{
		int i, j;
		// For each slot i, any later entry with a higher score is swapped in; badges and bars are
		// ordered independently, each by its own score.
		for (i = 0; i < 5; i++)
			for (j = i + 1; j < 6; j++)
			{
				if (scoreBadge[i].score < scoreBadge[j].score)
				{
					AxioPunkte tmp = scoreBadge[i];
					scoreBadge[i] = scoreBadge[j];
					scoreBadge[j] = tmp;
				}
				if (scoreRow[i].score < scoreRow[j].score)
				{
					AxioLeiste tmp = scoreRow[i];
					scoreRow[i] = scoreRow[j];
					scoreRow[j] = tmp;
				}
			}
		for (i = 0; i < 6; i++)
		{
			NativAnimation an = new NativAnimation(scoreBadge[i]);
			an.setCenter(getPlace(i));
			an.setDuration(16);
			an.setType(1);
			// The second argument is true when animations are turned off in AXIOMConfig.
			scoreBadge[i].addAnimation(an, !AXIOMConfig.get().isAnimation());
			NativAnimation an1 = new NativAnimation(scoreRow[i]);
			an1.setCenter(scaled(360),scaled(30+i*26));
			an1.setDuration(16);
			an1.setType(1);
			scoreRow[i].addAnimation(an1, !AXIOMConfig.get().isAnimation());
		}
	}
	public JvPoint getPlace(int i)
	{
		int w=131;
		// Three badges per row, 131 units apart; i=4 gives (262, 423) in reference units before
		// scaling.
		return new JvPoint(scaled(i%3*w+w),scaled(300+i/3*123));
	}

	private int scaled(int w)
	{
		// Scales a coordinate from a 527-wide layout; with a 1054-wide image every value doubles.
		return wWid*w/527;
	}
	@Override
	public void layout() {
		user.setCenter(scaled(115),scaled(115));
		nameView.setCenter(scaled(115),scaled(145));
		for (int i=0;i<6;i++)
		{
			scoreBadge[i].scaleToWidth(scaled(118));
			scoreRow[i].scaleToWidth(scaled(285));
		}
		super.layout();
	}
	@Override
	public void motionEvent(GeneralMotionEvent event) {
		super.motionEvent(event);
	}

	/**
	 * Finds by nr rather than by array position because sort() reorders the array; returns null
	 * when no entry matches.
	 */
	public AxioPunkte getBadge(int nr)
	{
		int i = 0;
		for (i = 0; i < 6; i++)
			if (scoreBadge[i].nr == nr)
				return scoreBadge[i];
		return null;
	}

	public AxioLeiste getLeiste(int nr)
	{
		int i = 0;
		for (i = 0; i < 6; i++)
			if (scoreRow[i].nr == nr)
				return scoreRow[i];
		return null;
	}

	public void setPunkte(int[] values)
	{
		boolean needSort = false;
		int i;
		for (i = 0; i < values.length; i++)
			if (values[i] != score[i])
			{
				score[i] = values[i];
				getBadge(i).setValue(score[i]);
				getLeiste(i).setValue(score[i]);
				needSort = true;
			}
		// Re-sorts only if at least one value changed.
		if (needSort)
		{
			sort();
		}
	}
	
	@Override
	public void draw(Object  gr) {
	Nativ.drawImage(gr,img,0,0);
	// In team games, even player numbers get one tint colour and odd numbers the other.
	if ( AXIOBoard.self.team){
		if ( nr%2 == 0){
			Nativ.setColor(gr, 0xff0000,80);
		}
		else
			Nativ.setColor( gr, 0x0000ff,80);
		Nativ.fillRoundRect(gr,0,0,this.getWidth(),this.getHeight(),this.getWidth()/30);
	}
		}
	class AxioLeiste extends JavaView
	{
		int score = 0;
		int nr;

		public AxioLeiste(int nr)
		{
			// Drawn at a fixed 625x55 size; layout() scales it with scaleToWidth.
			super(new Rectangle(0,0,625,55));
			this.nr = nr;
		}

		@Override
		public void draw(Object gr)
		{
			int wt=29;
			Nativ.drawImage(gr, AXIOBoard.imgs[nr+2], 0, 0,55,55);
			Nativ.setColor(gr, 0xF8F8F8);
			// Normal games draw 18 light cells at a 29-pixel pitch from x=60 plus a grey cell at
			// 582 (60+18*29). Team or single-player games draw 38 half-width cells with cells 18
			// and 37 grey.
			if (!AXIOBoard.self.team &&  AXIOBoard.self.anzMitSpieler != 1){
			for (int i = 0; i <18; i++)
			{
				Nativ.fillRect(gr,i * wt +60,5,27,45);
			}
			Nativ.setColor(gr, 0xC0C0C0);
			Nativ.fillRect(gr,582,5,27,45);
			}
			else{
				for ( int i = 0; i < 38; i++){
					Nativ.setColor(gr,i!=18&&i!=37?0xF8F8F8:0xC0C0C0);
					Nativ.fillRect(gr,i * wt /2 +60,5,14,45);
				}
				
			}
			Nativ.setColor(gr, colors[nr]);
			// The filled length is score*29, halved in the 38-cell mode; a score of 5 in a normal
			// game fills 145 pixels, which is five cells.
			Nativ.fillRect( gr,60,5,score * wt /( AXIOBoard.self.team ||  AXIOBoard.self.anzMitSpieler == 1 ? 2 : 1),45);
		}

		public void setValue(int s)
		{
			score = s;
			this.repaint();
		}
	}

}
