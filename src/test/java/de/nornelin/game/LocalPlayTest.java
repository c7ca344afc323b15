package de.nornelin.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import de.nornelin.gen.GeneralMotionEvent;
import de.nornelin.gen.JavaView;
import de.nornelin.menu.AXIOMConfig;
import de.nornelin.menu.AchievementsPage;
import de.nornelin.menu.DialogView;
import de.nornelin.menu.Factory;
import de.nornelin.menu.FactoryImpl;
import de.nornelin.menu.MenuMaster;
import de.nornelin.menu.StartPage;
import de.nornelin.menu.multiuser.Checkbox;
import de.nornelin.menu.multiuser.LocalA;
import de.nornelin.menu.multiuser.LocalPage;
import de.nornelin.menu.sub.Achievements;
import de.nornelin.menu.sub.Lists;
import de.nornelin.nativ.Nativ;
import de.nornelin.nativ.Simulator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Local play from the start page, run headless as the platform runs it: the Local page seats a
 * bot, seat 0's moves go through the board, the bot's through AXIOServer and its KiRunner.
 */
public class LocalPlayTest {
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();
	MenuMaster mm;
	int moves;

	@Before
	public void setUp() {
		System.setProperty("axio.dataDir", dir.getRoot().getPath());
		Nativ.screenDimensionWidth = 1280;
		Nativ.screenDimensionHeight = 800;
		AXIOPadInformer.reached.clear();
		start();
		// The first start asks for the player.
		DialogView d = (DialogView) MenuMaster.modalDialog;
		for (JavaView v : d.childs)
			if (v.nativUIView != null) {
				Nativ.setTextViewProp(v.nativUIView, "", "Alice", 0);
				break;
			}
		d.action(0);
		AXIOMConfig.get().set("animations", false);
		AXIOMConfig.get().set("showHelp", false);
	}

	void start() {
		Factory.setFactory(new FactoryImpl());
		mm = new MenuMaster();
		mm.init();
		ticks(30);
	}

	void ticks(int n) {
		for (int i = 0; i < n; i++)
			Simulator.tick(mm);
	}

	AXIOBoard board() {
		return (AXIOBoard) MenuMaster.server.localBoard;
	}

	AxioHexaInformer game() {
		return (AxioHexaInformer) MenuMaster.server.localGame;
	}

	/** Opens the Local page and seats the first bot in slot 1 through the bot row. */
	LocalA localWithBot() {
		((StartPage) MenuMaster.backGrounds[0]).action(0);
		ticks(30);
		LocalA la = (LocalA) ((LocalPage) MenuMaster.backGrounds[3]).menus[0];
		la.action(11 | 1 << 10);
		ticks(10);
		la.subSelecter[0].action(10);
		ticks(10);
		return la;
	}

	/** A legal move of seat 0: a tile of its hand on two free fields, in its first turn beside a start field. */
	static int move(AxioHexaInformer g, boolean first) {
		int slot = 0;
		while (g.getHand()[0][slot] == 0)
			slot++;
		int[][] n = g.getNachbarn();
		for (int z = 0; z < 15; z++)
			for (int s = 0; s < 15; s++)
				for (int r = 0; r < 6; r++) {
					int[][] t = {{z, s}, {z + n[r][0], s + n[r][1]}};
					if (g.feldLeer(z, s) && g.feldLeer(t[1][0], t[1][1]) && (!first || g.startFeld(t) > -1))
						return z | s << 6 | r << 12 | slot << 18;
				}
		throw new AssertionError("no move");
	}

	/** Runs the program; on seat 0's turn, as the board shows it, plays through the board: a tile, or a draw when a swap is offered. */
	void playUntil(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 90000;
		for (Simulator.tick(mm); !done.getAsBoolean(); Simulator.tick(mm)) {
			assertTrue(System.currentTimeMillis() < end);
			AXIOBoard b = board();
			if (b.iAmPlaying && b.dataBuffer.isEmpty() && b.animation == 0 && game().currentPlayer() == 0 && game().laufendesSpiel) {
				if (b.phase == 1)
					b.sendAction(1, 0);
				else {
					b.sendAction(0, move(game(), b.firstMove));
					moves++;
				}
			}
		}
	}

	static int[] sorted(int[] a) {
		int[] c = a.clone();
		Arrays.sort(c);
		return c;
	}

	@Test(timeout = 120000)
	public void aGameAgainstTheBotEndsWithTheRankingOnTheBoard() {
		localWithBot().action(1);
		ticks(30);
		assertEquals(1, MenuMaster.curPage);
		playUntil(() -> !game().laufendesSpiel && board().dataBuffer.isEmpty());
		ticks(2);

		AXIOBoard.AxioEnd end = null;
		for (JavaView v : board().childs)
			if (v instanceof AXIOBoard.AxioEnd)
				end = (AXIOBoard.AxioEnd) v;
		// Ranked by the lowest colour, then the next: the better seat stands on place 1 (x 149).
		int[][] p = game().getPoints();
		int cmp = Arrays.compare(sorted(p[0]), sorted(p[1]));
		assertEquals(cmp >= 0 ? 149 : 427, end.playerViews[0].getCenter().x);
		assertEquals(cmp < 0 ? 149 : 427, end.playerViews[1].getCenter().x);
		end.back.getReceiver().action(0);
		ticks(30);
		assertEquals(0, MenuMaster.curPage);
	}

	@Test(timeout = 120000)
	public void aLeftGameIsResumedAfterARestart() {
		localWithBot().action(1);
		ticks(30);
		playUntil(() -> moves == 2 && board().iAmPlaying && board().dataBuffer.isEmpty());
		byte[][] feld = game().getFeld().clone();
		int[][] points = game().getPoints().clone();
		for (int i = 0; i < feld.length; i++)
			feld[i] = feld[i].clone();
		for (int i = 0; i < points.length; i++)
			points[i] = points[i].clone();
		byte[] hand = game().getHand()[0].clone();
		MenuMaster.addModalDialog(8);
		ticks(2);
		((DialogView) MenuMaster.modalDialog).action(0);
		ticks(30);
		assertEquals(0, MenuMaster.curPage);

		start();
		((StartPage) MenuMaster.backGrounds[0]).action(0);
		ticks(30);
		DialogView restore = (DialogView) MenuMaster.modalDialog;
		assertEquals(14, restore.getId());
		restore.action(0);
		ticks(30);

		assertEquals(1, MenuMaster.curPage);
		assertArrayEquals(feld, game().getFeld());
		assertArrayEquals(points, game().getPoints());
		assertArrayEquals(hand, board().hand);
		// The bot answers the next move again.
		playUntil(() -> moves == 4 && board().iAmPlaying && board().dataBuffer.isEmpty());
		assertEquals(0, game().currentPlayer());
	}

	@Test(timeout = 120000)
	public void achievementsReachedAtTheEndAreToastedOneByOneAndListed() {
		localWithBot().action(1);
		ticks(30);
		// Alice's next placement ends the game: every colour of hers is at the goal.
		Arrays.fill(game().getPoints()[0], 18);
		playUntil(() -> !game().laufendesSpiel);

		// played, wins and ki (bot 0 beaten) reach level 1, minColor (the bot kept a zero) level 3;
		// their toasts show one at a time.
		assertEquals(4, AXIOPadInformer.reached.size());
		assertEquals(MenuMaster.baseJavaView, AXIOPadInformer.reached.get(0).parentView);
		assertNull(AXIOPadInformer.reached.get(1).parentView);
		ticks(250);
		assertTrue(AXIOPadInformer.reached.isEmpty());

		MenuMaster.setPage(4);
		ticks(30);
		((Lists) ((AchievementsPage) MenuMaster.backGrounds[4]).menus[0]).action(1);
		ticks(30);
		List<String> levels = new ArrayList<String>();
		for (String[] row : ((Achievements) ((AchievementsPage) MenuMaster.backGrounds[4]).menus[1]).achievements)
			if (!row[0].equals("0"))
				levels.add(row[1] + "=" + row[0]);
		assertEquals(Arrays.asList("played=1", "wins=1", "ki=1", "minColor=3"), levels);
	}

	@Test(timeout = 120000)
	public void aLanguageChangeInAGameKeepsTheScoresAndTheTileStrip() {
		localWithBot().action(1);
		ticks(30);
		MenuMaster.setLanguage("en");
		playUntil(() -> moves == 2 && board().iAmPlaying && board().dataBuffer.isEmpty() && board().animation == 0);

		assertEquals(2, board().spieler.length);
		assertTrue(board().childs.contains(board().spieler[1]));
		// A finger in the strip's last sixth, below the tile picture, picks the sixth tile.
		GeneralMotionEvent e = new GeneralMotionEvent();
		e.event(0, 1270, 795, 1270, 795, 0, System.currentTimeMillis());
		mm.motionEvent(e);
		assertEquals(board().tiles[5], board().getPickedTile());
	}

	@Test
	public void theTutorialShowsItsFigureAndAnActionStepLeavesTheBoardFree() {
		((StartPage) MenuMaster.backGrounds[0]).action(3);
		ticks(30);
		AxioHelp help = board().help;
		// Step 10 waits for the forward button and blocks the board; step 5 waits for a turn of the tile.
		help.setHelp(10);
		assertTrue(help.knilch.isVisible());
		assertEquals(board(), help.knilch.parentView);
		help.setHelp(5);
		assertNull(help.blocker.parentView);
	}

	@Test
	public void aTableNeedsTwoPlayersAndATeamFour() {
		LocalA la = localWithBot();
		List<Checkbox> modes = new ArrayList<Checkbox>();
		for (JavaView v : la.childs)
			if (v instanceof Checkbox)
				modes.add((Checkbox) v);
		modes.get(1).setSelected(true);
		la.action(1);
		assertEquals(17, MenuMaster.modalDialog.getId());
		MenuMaster.delModalDialog();
		modes.get(0).setSelected(true);
		la.selecter[1].setState(0);
		la.action(1);
		assertEquals(16, MenuMaster.modalDialog.getId());
		assertEquals(3, MenuMaster.curPage);
	}

	@Test
	public void theBotRowOpensAgainForTheNextSlot() {
		LocalA la = localWithBot();
		la.action(12 | 2 << 10);
		assertTrue(la.subSelecter[0].isVisible());
	}
}
