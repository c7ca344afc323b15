/*
 * Badge showing one score: AXIOBoard.imgs[nr+12] as background with the score in a bordered font
 * over it, and all sizes taken from co(). setValue stores the score and repaints.
 */
package de.nornelin.game;

import de.nornelin.gen.JavaView;
import de.nornelin.gen.Rectangle;
import de.nornelin.nativ.Nativ;

class AxioPunkte extends JavaView
{

	int score = 0;
	int nr;

	public AxioPunkte(int nr)
	{
		super(new Rectangle(0,0,AXIOBoard.imgs[13].getImgWidth(), AXIOBoard.imgs[13].getImgHeight()));
		this.nr = nr;
	}

	public void repaint()
	{
		super.repaint();
	}

	public void draw(Object gr)
	{
		Nativ.drawImage(gr, AXIOBoard.imgs[nr+12],0,0);
		Nativ.setColor(gr,0);
		BaseBoard.drawBorderedString(gr,"AlegreyaSans-ExtraBold", co(78),""+score  ,0,co(-8),getWidth(),co(64), co(3),0,AxioScore.colorsBright[nr]);
	}

	/**
	 * Percent of the width of imgs[13]; on a 200-pixel image, co(78) is 156.
	 */
	public int co(int c){
		return AXIOBoard.imgs[13].getImgWidth() * c / 100;
	}

	public void setValue(int s)
	{
		score = s;
		this.repaint();
	}
}
