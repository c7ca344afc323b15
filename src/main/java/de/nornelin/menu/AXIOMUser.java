/*
 * User profile holding an AI level, an avatar, game, win and point counters, and a Glicko-2
 * rating. These are written as one space-separated string of eight fields and read back by
 * position.
 */
package de.nornelin.menu;

import de.nornelin.game.Glicko2;
import de.nornelin.nativ.Nativ;

import org.json.JSONObject;

public class AXIOMUser extends MUser {

	private static final long serialVersionUID = 4792350093515388275L;

	public String avatarImage="";
	public int kiLevel;

	
	int anzSpiele=0;
	int anzSiege=0;
	int anzPunkte=0;
	
	/**
	 * 1500, 350 and 0.06 are the standard Glicko-2 starting rating, deviation and volatility.
	 */
	public double ratingGlicko=1500.0;
	public double ratingGlickoDev=350.0;
	public double ratingVolatility=0.06;

	private static final String[] names={"M\u00c3\u00a4dchen","Reisende","Lady","Schaffner","Kontroleur","Baron","Lokf\u00c3\u00bchrer"};

	public AXIOMUser() {
	}

	public void init()
	{
	}
	@Override
	protected String getAdditionalData()
	{
		// The field order here must match the positions 0 to 7 used in fromAdditionalData; a null
		// avatar is written as an empty field.
		String ret=kiLevel+" "+(avatarImage!=null?avatarImage:"")+" "+anzSpiele+" "+anzSiege+" "+anzPunkte
				+" "+ratingGlicko+" "+ratingGlickoDev+" "+ratingVolatility;
		return ret;
	}

	@Override
	protected void fromAdditionalData(int version, String[] data)
	{
		// Fields are read by position, so a shorter array leaves the later fields at their current
		// values. Counters and ratings fall back to 0 on a parse error, while kiLevel uses
		// Integer.parseInt with no catch, so a bad value throws.
		for(int i=0;i<data.length&&i<9;i++)
		{
			String s=data[i];
			switch (i)
			{
			case 0:
				kiLevel=Integer.parseInt(data[0]);
				break;
			case 1:
				
				avatarImage=s;
				break;
			case 2:
				try{anzSpiele=Nativ.toInt(s);}catch(NumberFormatException x){anzSpiele=0;}
				break;
			case 3:
				try{anzSiege=Nativ.toInt(s);}catch(NumberFormatException x){anzSiege=0;}
				break;
			case 4:
				try{anzPunkte=Nativ.toInt(s);}catch(NumberFormatException x){anzPunkte=0;}
				break;
			case 5:
				try{ratingGlicko=Nativ.toDouble(s);}catch(NumberFormatException x){ratingGlicko=0;}
				break;
			case 6:
				try{ratingGlickoDev=Nativ.toDouble(s);}catch(NumberFormatException x){ratingGlickoDev=0;}
				break;
			case 7:
				try{ratingVolatility=Nativ.toDouble(s);}catch(NumberFormatException x){ratingVolatility=0;}
				break;
			}
		}
	}
	@Override
	protected Object clone() throws CloneNotSupportedException
	{
		return super.clone();
	}

	public void incAnzSpiele() {
		anzSpiele++;
		
	}

	public void incAnzSiege() {
		anzSiege++;
	}

	public void incAnzPunkte(int punkte) {
		anzPunkte+=punkte;
	}

	/**
	 * Copies the converted rating, deviation and volatility out of the Glicko2 object.
	 */
	public void updateGlicko(int j, Glicko2 glicko2) {
		ratingGlicko=glicko2.getTradRating();
		ratingGlickoDev=glicko2.getTradDeviation();
		ratingVolatility=glicko2.getVolatility();
	}

	public String getAvatarImage() {
		return avatarImage;
	}

	public void setAvatarImage(String avatarImage) {
		this.avatarImage = avatarImage;
	}

	public int getAnzSpiele() {
		return anzSpiele;
	}

	public void setAnzSpiele(int anzSpiele) {
		this.anzSpiele = anzSpiele;
	}

	public int getAnzSiege() {
		return anzSiege;
	}

	public void setAnzSiege(int anzSiege) {
		this.anzSiege = anzSiege;
	}

	public int getAnzPunkte() {
		return anzPunkte;
	}

	public void setAnzPunkte(int anzPunkte) {
		this.anzPunkte = anzPunkte;
	}

	/**
	 * Conservative rank of rating minus two deviations, rounded: a new player gives 1500-700+0.5,
	 * which is 800.
	 */
	public int getRankingValue() {	
		return (int)(ratingGlicko-2*ratingGlickoDev+0.5);
	}

	public double getRatingGlicko() {
		return ratingGlicko;
	}

	public void setRatingGlicko(double ratingGlicko) {
		this.ratingGlicko = ratingGlicko;
	}

	public double getRatingGlickoDev() {
		return ratingGlickoDev;
	}

	public void setRatingGlickoDev(double ratingGlickoDev) {
		this.ratingGlickoDev = ratingGlickoDev;
	}

	public double getRatingVolatility() {
		return ratingVolatility;
	}

	public void setRatingVolatility(double ratingVolatility) {
		this.ratingVolatility = ratingVolatility;
	}
	@Override
	public String toString()
	{
		return name+" ("+bot+")";
	}
	
	@Override
	public String getScreenName()
	{
		return name;
	}
	public int getKiLevel()
	{
		// Derived from bot rather than the kiLevel field: bot -1 gives 0, bot 0 gives 1.
		return bot>-1?bot+1:0;
	}
	public JSONObject getFAP(String achievementId){
		return getProgress().optJSONObject(achievementId);
	}
}
