/*
 * Adapts the generic Server to this game. It mirrors AI players into the AxioHexaInformer, drives
 * their KiRunner, saves and restores a local game through Java serialization, and updates an
 * achievement when command 4406 arrives in modus 5. start adds the player of each occupied seat,
 * calls the base start, then calls initRestart, which builds a KiRunner and queues an event for
 * each AI that must answer. rundo then steps that runner in a background task. loadLocalGame
 * rebuilds the players from MenuData.spiel and calls restartKIs for the same KiRunner setup.
 */
package de.nornelin.server;

import de.nornelin.game.AXIOBoard;
import de.nornelin.game.AXIOPadInformer;
import de.nornelin.game.AxioHexaInformer;
import de.nornelin.game.ki.AxioKi;
import de.nornelin.game.ki.KiRunner;
import de.nornelin.gen.PinchView;
import de.nornelin.menu.AXIOMUser;
import de.nornelin.menu.Factory;
import de.nornelin.menu.MAchievement;
import de.nornelin.menu.MSpiel;
import de.nornelin.menu.MUser;
import de.nornelin.menu.MenuData;
import de.nornelin.menu.MenuMaster;
import de.nornelin.menu.multiuser.OnlineWrapper;
import de.nornelin.nativ.Nativ;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

public class AXIOServer extends Server{
	public static final int GAME_MODE_SINGLE_PLAYER = 0;
	public static final int GAME_MODE_MULTI_PLAYER_PASS_AND_PLAY = 1;
	public static final int GAME_MODE_MULTI_PLAYER_WLAN = 2;
	public static final int GAME_MODE_MULTI_PLAYER_INTERNET = 3;
	public static final int GAME_MODE_MULTI_PLAYER_TURNBASED = 4;
	public static PinchView scrollfix;
	private static AtomicInteger fileCounter = new AtomicInteger(0);
	
	int gameMode = GAME_MODE_SINGLE_PLAYER;
	
	public AxioHexaInformer getGame(){return (AxioHexaInformer) localGame;}
	public AXIOBoard getBoard(){return (AXIOBoard) localBoard;}
	@Override
	public boolean addPlayer(MUser user,int typ,int i) {
		boolean ret= super.addPlayer(user,typ,i); 
		if(!ret)return ret;
		if(player.get(i).isKI()){
			AxioHexaInformer aI = getGame();
			aI.isKi[i]=true;
			aI.kiPlayer[i]=(AxioKi) player.get(i);
			aI.hasKi=true;
			aI.kiPlayer[i].setKiPl(i);
		}
		return ret;
	}
	
	@Override
	public void start(MSpiel spiel) {
		localGame.player.clear();
		setModus(spiel.getModus());
		MUser[] p=spiel.getPlayer();
		
		for(int i=0;i<p.length;i++){
			if(p[i]==null)continue;
			// In modus 5, a user with an async object gets type 0 and any other user gets type 2;
			// outside it, bot -1 gives type 0, bot -2 gives type 4 and any other bot value gives
			// type 1.
			if(spiel.getModus()==5){
				addPlayer(p[i],p[i].async!=null?0:2,i);
			}
			else
				addPlayer(p[i],p[i].bot==-1?0:(p[i].bot==-2 ? 4 : 1),i);
		}
		super.start(spiel);
		initRestart(spiel);
		
		
		
	}

	@Override
	public void initRestart(MSpiel spiel) {
		super.initRestart(spiel);
		AxioHexaInformer aI = getGame();
		if(aI.isHasKI()){
			aI.kirun = new KiRunner();
			aI.kirun.setGame(aI);
			// player.get(i) must hold the player of seat i, since isKI and kiPlayer[i] are matched
			// by that index.
			for(int i=0;i<spiel.getAnzSpieler();i++){
				if(player.get(i).isKI()){
					if(aI.kiPlayer[i].needsToAnswer())getGame().kirun.pushEvent(i,1);
				}
			}
		}
	}

	@Override
	public void rundo() {
		super.rundo();
		// finished stays false while a scheduled step is pending, so at most one background AI
		// step is queued at a time.
		if(getGame().kirun!=null && getGame().kirun.done && finished){
			finished=false;
			MenuMaster.doAsync(new Runnable() {

				@Override
				public void run() {
					// kirun is read again because it may have been replaced since the task was
					// scheduled; the runner steps only when incSlowDown returns a multiple of 5,
					// after which the count is reset to 0.
					if(getGame().kirun!=null && getGame().kirun.incSlowDown()%5==0){
						getGame().kirun.setSlowDown(0);
						getGame().kirun.rundo();
					}
					finished=true;
				}
			});
		
		}
	}
	boolean finished=true;
	public void setGameMode(int modus) {
		gameMode = modus;
	}
	public int getGameMode() {
		return gameMode;
	}
	@Override
	public int getConnectionLostDialog() {
		return 5;
	}
	@Override
	public void runFast() {
		if(scrollfix!=null)scrollfix.runFast();
		super.runFast();
	}
	
	
	/**
	 * Repeats the KiRunner setup of initRestart without the base-class call; loadLocalGame uses it
	 * after rebuilding the players.
	 */
	public void restartKIs(MSpiel sp){
		AxioHexaInformer aI = getGame();
		if(aI.isHasKI()){
		aI.kirun = new KiRunner();
		aI.kirun.setGame(aI);
		for(int i=0;i<sp.getAnzSpieler();i++){
			if(player.get(i).isKI()){
				if(aI.kiPlayer[i].needsToAnswer())getGame().kirun.pushEvent(i,1);
			}
		}
		}
	}
	
	
	


	public void saveLocalGame(){
		
		ObjectOutputStream outChan=null;
		try {
			GameReceiver[] receivers = localGame.getReceiverArray();
			// Every receiver is deregistered before writing, so the live player threads are
			// detached from the game before it is serialized.
			for (GameReceiver gameReceiver : receivers) {
				localGame.deregister((ServerThread) gameReceiver);
			}
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			outChan = new ObjectOutputStream(baos);
			// The game is written before MenuData.spiel, and loadLocalGame reads the two back in
			// this same order.
			outChan.writeObject(this.localGame);
			outChan.writeObject(MenuData.spiel);

			byte[] bytes = baos.toByteArray();
			Nativ.writeBytes("localGame", bytes);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (outChan != null) {
				try {
					outChan.close();
				} catch (IOException ex) {
				}
			}
		}
	}
	public static void saveLocalGameAndContinue(final SpielInformer g){
	}
	public boolean loadLocalGame(){
		ObjectInputStream inChan = null;
		boolean loaded=false;
		try {
			byte[] bytes = Nativ.readBytes("localGame");
			// Returns false when nothing was saved; any exception while reading also leaves the
			// result false.
			if(bytes==null)return loaded;
			ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
			inChan = new ObjectInputStream(bais);
			localGame=( SpielInformer) inChan.readObject();
			MenuData.spiel=(MSpiel) inChan.readObject();
			player.clear();
			localGame.player.clear();
			int pid=0;
			for(MUser u:MenuData.spiel.getPlayer()){
				if(u!=null){
					// As in start, bot -1 gets type 0, bot -2 gets type 4 and any other value gets type 1.
					ServerThread aIPlayer = Factory.createPlayer(u.bot==-1 ? 0 :(u.bot==-2 ? 4 : 1),u);
					player.add(aIPlayer);
					localGame.register(aIPlayer);
					localGame.join(aIPlayer);
					// playing is the seat index, and pid advances for empty seats too, so a player
					// in the third slot gets 2 even when earlier slots are null.
					aIPlayer.playing=pid;
				}
				pid++;
			}
			restartKIs(MenuData.spiel);
			loaded=true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (inChan != null) {
				try {
					inChan.close();
				} catch (IOException ex) {
				}
			}
		}
		return loaded;
	}

	@Override
	public void dataToBoard(int playing, int cmd,Data d) {
		
		System.err.println("Puh");
		super.dataToBoard(playing, cmd, d);
		if(cmd==4406&& modus==5){
			int i=0;
			// The first element of d.v is an int array indexed by seat; progress counts only when
			// the entry for the acting seat is above 0.
			int[] m = (int[]) d.v.elementAt(i++);
			if(playing>-1 && playing<m.length && m[playing]>0){
				AXIOMUser u=OnlineWrapper.getActiveUser();
				// Only a non-null active user with a negative bot value has its asyncPlayed
				// progress raised by one.
				if(u!=null&& u.bot<0){
					int level=0;
					String key = "asyncPlayed";
					MAchievement a = MAchievement.getAchievement(key);
					JSONObject o = u.getProgress().optJSONObject(key);
					int[] t = a.getTargets();
					int newProgr = o.optInt("progress", 0)+1;
					// level counts the targets reached. With targets {1, 10, 50} and newProgr 10,
					// level is 2.
					for(int j=0;j<t.length;j++){
						if(t[j]<=newProgr)level++;
					}
					AXIOPadInformer.levelFullfilled(o, u, level);
					AXIOPadInformer.updateProgress(o, u, newProgr,false);
				}
				// Data and config are written whenever the seat entry is positive, even if no user
				// qualified for progress.
				MenuData.writeData();
				MenuData.writeConfig();
			}
		}
	
		
		
	}
	
	
}
