/*
 * Dialog border built as a nine-part view from tiles cut once out of a square border image and
 * cached statically for every instance.
 */
package de.nornelin.menu;

import de.nornelin.gen.Image;
import de.nornelin.gen.NinePartView;
import de.nornelin.nativ.Nativ;

public class DialogBgImage extends NinePartView
{
	public static Image[] genImages;
	public DialogBgImage()
	{	
		super(getBgImages());
	}
	public static Image[] getBgImages()
	{
		if(genImages==null)
		{
			genImages=new Image[9];
			Image bg=MenuMaster.getImageLocal("menu/border9p.png");
			int iw=bg.getImgWidth();
			int w=iw/3;
			// Tiles are w×w, with w a third of the width; the width is used on both axes. Each
			// tile is drawn at a negative offset so the wanted part lands at the origin. With iw
			// 96, tile 2 is drawn at -64. The order runs clockwise from top-left and ends with the
			// centre, and i is incremented in the switch, so the names and slots use i-1.
			for (int i=0;i<9;)
			{
				Object gr=Nativ.createOffScreen(w,w);
				switch (i++) {
				case 0: Nativ.drawImage(gr, bg, 0, 0); break;
				case 1: Nativ.drawImage(gr, bg, -(w), 0); break;
				case 2: Nativ.drawImage(gr, bg, -(iw-w), 0); break;

				case 3: Nativ.drawImage(gr, bg, -(iw-w), -(w)); break;
				case 4: Nativ.drawImage(gr, bg, -(iw-w), -(iw-w)); break;
				case 5: Nativ.drawImage(gr, bg, -(w), -(iw-w)); break;

				case 6: Nativ.drawImage(gr, bg, 0, -(iw-w)); break;
				case 7: Nativ.drawImage(gr, bg, 0, -(w)); break;
				case 8: Nativ.drawImage(gr, bg, -(w), -(w)); break;
				default:
					break;
				}
				String n="border9p.png"+(i-1);
				Nativ.storeOffScreen(n);
				genImages[i-1]=new Image(n);
				genImages[i-1].loadedSuccessfull=true;
			}
		}
		return genImages;
	}
}
