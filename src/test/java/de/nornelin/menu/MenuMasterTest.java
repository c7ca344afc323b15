package de.nornelin.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import de.nornelin.game.AXIOPadInformer;
import de.nornelin.gen.GeneralMotionEvent;
import de.nornelin.gen.JavaView;
import de.nornelin.gen.JvPoint;
import de.nornelin.menu.elements.LayButton;
import de.nornelin.menu.elements.Option;
import de.nornelin.menu.multiuser.LocalA;
import de.nornelin.menu.multiuser.OnlineB;
import de.nornelin.menu.multiuser.OnlineD;
import de.nornelin.menu.multiuser.OnlineWrapper;
import de.nornelin.menu.sub.Lists;
import de.nornelin.nativ.Nativ;
import de.nornelin.nativ.Simulator;
import de.nornelin.server.elements.BSWElement;
import de.nornelin.server.elements.RunningGameElement;
import de.nornelin.server.elements.SearchRequestElement;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The menu run headless as the platform runs it: init, then ticks. Every test starts with an
 * empty data folder, so the first start asks for a player.
 */
public class MenuMasterTest
{
	@Rule
	public TemporaryFolder dir=new TemporaryFolder();
	MenuMaster mm;

	@Before
	public void setUp()
	{
		System.setProperty("axio.dataDir",dir.getRoot().getPath());
		Nativ.screenDimensionWidth=1280;
		Nativ.screenDimensionHeight=800;
	}

	/** A start (or restart) as the platform does it, until page 0 has settled. */
	void start()
	{
		Factory.setFactory(new FactoryImpl());
		mm=new MenuMaster();
		mm.init();
		ticks(30);
	}
	void ticks(int n)
	{
		for (int i=0;i<n;i++)
			Simulator.tick(mm);
	}
	/** First start: the player dialog is answered with "Alice". */
	StartPage startWithPlayer()
	{
		start();
		DialogView d=(DialogView)MenuMaster.modalDialog;
		assertEquals(2,d.getId());
		Nativ.setTextViewProp(d.dialogViews[0].nativUIView,"","Alice",0);
		d.action(0);
		ticks(2);
		assertNull(MenuMaster.modalDialog);
		return (StartPage)MenuMaster.backGrounds[0];
	}
	/** Runs the action, lets the page change end and checks that only page n is shown. */
	void go(Runnable action,int n)
	{
		action.run();
		ticks(30);
		assertEquals(n,MenuMaster.curPage);
		for (BackgroundView p:MenuMaster.backGrounds)
			assertEquals(p.name,p==MenuMaster.backGrounds[n],p.isVisible());
	}
	/** A finger down and up on the screen centre of v, through the platform's input path. */
	void tap(JavaView v)
	{
		JvPoint p=v.getScreenCenter();
		for (int a=0;a<2;a++)
		{
			GeneralMotionEvent e=new GeneralMotionEvent();
			e.event(0,p.x,p.y,p.x,p.y,a,System.currentTimeMillis());
			mm.motionEvent(e);
		}
		ticks(1);
	}
	/** The first view of class c under v; for an Option, the one that edits option. */
	static <T> T find(JavaView v,Class<T> c,String option)
	{
		if (c.isInstance(v)&&(option==null||option.equals(((Option)v).info.optString("option"))))
			return c.cast(v);
		for (JavaView ch:v.childs)
		{
			T t=find(ch,c,option);
			if (t!=null)
				return t;
		}
		return null;
	}

	@Test
	public void everyPageOpensFromStartAndLeadsBack()
	{
		StartPage sp=startWithPlayer();
		BackgroundView[] pg=MenuMaster.backGrounds;
		go(() -> sp.action(0),3);
		go(() -> ((LocalA)((AXIOBasePage)pg[3]).menus[0]).action(0),0);
		go(() -> sp.action(4),4);
		go(() -> ((Lists)((AchievementsPage)pg[4]).menus[0]).action(0),0);
		int[][] jsonPages={{5,5},{2,6},{31,7}};
		for (int[] a:jsonPages)
		{
			go(() -> sp.action(a[0]),a[1]);
			go(() -> find(pg[a[1]],LayButton.class,null).action(0),0);
		}
		MenuMaster.bswWeb.hasWeb=true;
		go(() -> sp.action(1),2);
		DialogView login=(DialogView)MenuMaster.modalDialog;
		assertEquals(5,login.getId());
		go(() -> login.action(1),0);
		go(() -> sp.action(3),1);
		go(() -> ((GamePage)pg[1]).cancelBtn.getReceiver().action(0),0);
	}

	@Test
	public void dialogOpensOnThePageBlocksItAndClosesByTap()
	{
		StartPage sp=startWithPlayer();
		MenuMaster.bswWeb.hasWeb=false;
		String lang=MenuMaster.language;
		sp.action(1);
		DialogView d=(DialogView)MenuMaster.modalDialog;
		assertEquals(9,d.getId());
		assertEquals(sp,d.parentView);
		JavaView blocker=d.getBackground();
		assertEquals(sp,blocker.parentView);
		tap(sp.languageButton);
		assertEquals(lang,MenuMaster.language);
		assertEquals(d,MenuMaster.modalDialog);
		tap(d.but_yes);
		ticks(30);
		assertNull(MenuMaster.modalDialog);
		assertTrue(d.isDestroyed());
		assertTrue(blocker.isDestroyed());
		assertEquals(0,MenuMaster.curPage);
	}

	@Test
	public void languageSwitchChangesEveryText()
	{
		StartPage sp=startWithPlayer();
		if (!MenuMaster.language.equals("de"))
			sp.action(30);
		ThreePatchButton cancel=((GamePage)MenuMaster.backGrounds[1]).cancelBtn;
		String[] before={sp.buts[0].text,cancel.text};
		MenuMaster.addModalDialog(9);
		String dialogBefore=((DialogView)MenuMaster.modalDialog).getText();
		sp.action(30);
		assertEquals("en",MenuMaster.language);
		assertEquals("en",Factory.getMConfig().optString("language"));
		String[] after={sp.buts[0].text,cancel.text};
		assertEquals(Arrays.asList(MenuMaster.getText("Spielen"),MenuMaster.getText("BtnCancel")),Arrays.asList(after));
		assertNotEquals(before[0],after[0]);
		assertNotEquals(before[1],after[1]);
		assertNotEquals(dialogBefore,((DialogView)MenuMaster.modalDialog).getText());
	}

	@Test
	public void optionsAreKeptAfterRestart()
	{
		StartPage sp=startWithPlayer();
		go(() -> sp.action(5),5);
		String[] keys={"sound","music","rightHanded"};
		boolean[] was=new boolean[keys.length];
		for (int i=0;i<keys.length;i++)
		{
			was[i]=Factory.getMConfig().optBoolean(keys[i],false);
			find(MenuMaster.backGrounds[5],Option.class,keys[i]).action(was[i]?1:0);
		}
		start();
		for (int i=0;i<keys.length;i++)
		{
			assertEquals(keys[i],!was[i],Factory.getMConfig().optBoolean(keys[i],false));
			Option o=find(MenuMaster.backGrounds[5],Option.class,keys[i]);
			assertEquals(keys[i],!was[i],o.childs.get(1).isVisible());
		}
	}

	@Test
	public void playersAchievementsAndRecordsAreKeptInTheirFiles()
	{
		startWithPlayer();
		int users=MUser.user.size();
		AXIOMUser alice=(AXIOMUser)MUser.getUser("Alice");
		AXIOPadInformer.updateProgress(alice.getFAP("played"),alice,5,false);
		MenuData.writeConfig();
		MRecord r=Factory.createMRecord();
		r.id="best";
		r.value="42";
		MRecord.records.add(r);
		MenuData.writeData();
		start();
		assertNull(MenuMaster.modalDialog);
		assertEquals(users,MUser.user.size());
		assertEquals("Alice",OnlineWrapper.getActiveUser().name);
		assertEquals(5,((AXIOMUser)MUser.getUser("Alice")).getFAP("played").optInt("progress"));
		MRecord kept=null;
		for (MRecord k:MRecord.records)
			if (k.getId().equals("best"))
				kept=k;
		assertEquals("42",kept.value);
	}

	@Test
	public void backWalksThePageStackAndPageZeroEmptiesIt()
	{
		startWithPlayer();
		Lists lists=(Lists)((AchievementsPage)MenuMaster.backGrounds[4]).menus[0];
		go(() -> MenuMaster.setPage(4),4);
		go(() -> lists.action(4),7);
		assertEquals(Arrays.asList(0,4),MenuMaster.pageStack);
		go(MenuMaster::back,4);
		go(MenuMaster::back,0);
		go(MenuMaster::back,0);
		go(() -> MenuMaster.setPage(4),4);
		go(() -> lists.action(4),7);
		go(() -> find(MenuMaster.backGrounds[7],LayButton.class,null).action(0),0);
		assertTrue(MenuMaster.pageStack.isEmpty());
	}

	@Test
	public void queuedDialogWaitsForOpenDialogAndPageChange()
	{
		startWithPlayer();
		MenuMaster.addModalDialog(7);
		MenuMaster.modalAfter=101;
		ticks(30);
		assertEquals(7,MenuMaster.modalDialog.getId());
		MenuMaster.delModalDialog();
		MenuMaster.setPage(5);
		ticks(1);
		assertNull(MenuMaster.modalDialog);
		ticks(30);
		assertEquals(101,MenuMaster.modalDialog.getId());
		assertEquals(-1,MenuMaster.modalAfter);
	}

	@Test
	public void missingTextFallsBackToEnglishThenGermanThenTheKey()
	{
		MenuMaster.getTexts("en").put("nurEn","only en");
		MenuMaster.getTexts("de").put("nurDe","nur de");
		MenuMaster.language="de";
		assertEquals("only en",MenuMaster.getText("nurEn"));
		MenuMaster.language="en";
		assertEquals("nur de",MenuMaster.getText("nurDe"));
		assertEquals("keinText",MenuMaster.getText("keinText"));
	}

	@Test
	public void damagedUsersFileAsksForANewPlayer()
	{
		startWithPlayer();
		Vector<String> junk=new Vector<String>(Arrays.asList("V:0","\u0001\u0002 kaputt"));
		assertTrue(Nativ.writeText("users",junk));
		start();
		assertTrue(MUser.user.isEmpty());
		assertEquals(2,MenuMaster.modalDialog.getId());
		assertFalse(((StartPage)MenuMaster.backGrounds[0]).buts[0].isVisible());
	}

	@Test
	public void loginAndRegisterDialogsCheckTheirFields()
	{
		startWithPlayer();
		// the login dialog as opened with an avatar number in the high bits
		MenuMaster.addModalDialog(5|3<<16);
		DialogView login=(DialogView)MenuMaster.modalDialog;
		login.action(0);
		assertNotNull(login.errText[1]);
		assertEquals(login,MenuMaster.modalDialog);
		// terms not accepted: nothing is sent
		MenuMaster.addModalDialog(23);
		DialogView reg=(DialogView)MenuMaster.modalDialog;
		Nativ.setTextViewProp(reg.dialogViews[0].nativUIView,"","alice7",0);
		Nativ.setTextViewProp(reg.dialogViews[1].nativUIView,"","alice@example.org",0);
		reg.action(0);
		assertNotNull(reg.errText[2]);
		assertNull(OnlineWrapper.getActiveUser().async);
	}

	@Test
	public void gamePageTakesANewBoardAndResetsItForAnOnlineGame()
	{
		startWithPlayer();
		GamePage page=(GamePage)MenuMaster.backGrounds[1];
		JavaView old=page.board;
		page.addView(Factory.createBoard(0));
		assertTrue(old.isDestroyed());
		assertFalse(page.childs.contains(old));
		new OnlineWrapper().onStartAsyncGame(null);
		assertEquals(Arrays.asList(0),MenuMaster.pageStack);
	}

	@Test
	public void buttonsKeepTheirOwnImages()
	{
		startWithPlayer();
		ThreePatchButton a=new ThreePatchButton("menu/button","OK",-1,0,null);
		int w=a.size.width;
		new ThreePatchButton("menu/none","OK",-1,0,null);
		a.setText("OK");
		assertEquals(w,a.size.width);
	}

	@Test
	public void activeGamesListShowsEveryGameOfThisApp() throws Exception
	{
		startWithPlayer();
		OnlineB ob=(OnlineB)OnlineWrapper.getOnlinePage().menus[1];
		List<BSWElement> l=new ArrayList<BSWElement>();
		// a game without a name is passed on, but gets no item
		for (String name:new String[]{null,Factory.getAsyncGameName(),Factory.getAsyncGameName()})
			l.add(new RunningGameElement(new JSONObject().put("spielId","g"+l.size()).putOpt("name",name).put("spieler",new JSONArray().put("Alice"))));
		ob.setElementList(l,0,12);
		JavaView list=(JavaView)find(ob,Class.forName("de.nornelin.menu.multiuser.OnlineB$ListView"),null);
		assertEquals(2,list.childs.size());
		for (JavaView item:list.childs)
			assertTrue(item.getCenter().y+item.getHeight()/2<=list.getHeight());
	}

	@Test
	public void declinedInvitationIsNotShownAgain() throws Exception
	{
		startWithPlayer();
		OnlineD od=(OnlineD)OnlineWrapper.getOnlinePage().menus[3];
		List<BSWElement> l=new ArrayList<BSWElement>();
		for (String id:new String[]{"s1","s2"})
			l.add(new SearchRequestElement(new JSONObject().put("searchId",id).put("filter",new JSONObject().put("typ",new JSONArray().put("1")).put("owner",new JSONArray().put("Bob")))));
		od.setElementList(l,0,12);
		assertEquals("s1",od.getShowElement().searchId);
		od.action(2);
		assertEquals("s2",od.getShowElement().searchId);
	}
}
