/*
 * Adds app-specific handling on top of a base web client. Each `...Done` callback first lets the
 * superclass run, then reads a JSON envelope (`responsecode`, `isjson` or `isimage`, `content`,
 * `payload`) and passes the result to the online page, dialogs or config. The periodic `rundo`
 * tick reconnects while offline, retries login, uploads queued played games one entry at a time,
 * fires delayed search reloads and starts a pending async game. Fields such as `sendGetSearches`,
 * `checkPlayedGames` and `lastCheckPlayedGames` connect that tick with the callbacks. Config is
 * synced both ways by comparing `lastOnlineUpdate` stamps, and websocket data is copied into the
 * current page's message queue.
 */
package de.nornelin.server;

import de.nornelin.gen.Image;
import de.nornelin.gen.ImageView;
import de.nornelin.menu.AXIOBasePage;
import de.nornelin.menu.AXIOMConfig;
import de.nornelin.menu.AXIOMUser;
import de.nornelin.menu.DialogView;
import de.nornelin.menu.Factory;
import de.nornelin.menu.FactoryImpl;
import de.nornelin.menu.GamePage;
import de.nornelin.menu.MConfig;
import de.nornelin.menu.MUser;
import de.nornelin.menu.MenuData;
import de.nornelin.menu.MenuMaster;
import de.nornelin.menu.ToastView;
import de.nornelin.menu.multiuser.OnlineD;
import de.nornelin.menu.multiuser.OnlinePage;
import de.nornelin.menu.multiuser.OnlineWrapper;
import de.nornelin.menu.sub.Highscores;
import de.nornelin.nativ.Nativ;
import de.nornelin.server.elements.RunningGameElement;

import java.net.URLEncoder;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AXIOBSWWeb extends BSWWeb {
	/**
	 * Search id kept while logged out. `loginDone` replays `copyAsyncSpielSuche` with it after a
	 * successful login and then clears it, so it is sent at most once.
	 */
	public String copySearchAfterLogin;
	/**
	 * Like `copySearchAfterLogin`, but replayed through `deleteSearch`.
	 */
	public String deleteSearchAfterLogin;
	
	/**
	 * Pending game to start. `rundo` takes it only while `hasWeb()` is true and
	 * `MenuMaster.blockSetPage` is 0, and nulls it before starting.
	 */
	public RunningGameElement doStartGame;
	
	public AXIOBSWWeb(ImageView _loadingImage) {
		super(_loadingImage);
	}
	
	private long lastOnlineUpdate=0;
	
	/**
	 * Time of the last played-games upload attempt. Resetting it to 0 makes the next tick eligible
	 * at once, because `t-0` exceeds 60000.
	 */
	private long lastCheckPlayedGames=0;
	/**
	 * Throttles reconnect attempts to one every 120000 ms.
	 */
	private long lastCheckOnline=0;
	/**
	 * True while the played-games queue may still hold entries. `checkPlayedGames()` clears it,
	 * and `addPlayedGame` or the response handler sets it again.
	 */
	private boolean checkPlayedGames=true;
	
	@Override
	public void rundo() {
		// Base processing runs first; the app-specific checks below see its result.
		super.rundo();
		long t=System.currentTimeMillis();
		// Reconnect only when the current page is not index 2, there is no connection, and at
		// least two minutes have passed. Example: last check at 10000 means the next attempt comes
		// no earlier than a tick after 130000.
		if (MenuMaster.curPage!=2 && !hasWeb() && t-lastCheckOnline>120000) {
			lastCheckOnline=System.currentTimeMillis();
			checkConnect("");
		}
		if (hasWeb()) {
			// At most one upload attempt per 60 s. When not logged in, the flag stays set, so the
			// login-then-upload cycle repeats on a later tick.
			if (checkPlayedGames && t-lastCheckPlayedGames>60*1000) {
				lastCheckPlayedGames=System.currentTimeMillis();
				if (isLoggedIn()) {
					checkPlayedGames();
				} else {
					// mal einloggen ;-)
					int activeId=Factory.getMConfig().optInt("activeId",-1);
					if (activeId > -1 ) {
						MUser u = MUser.user.get(activeId);
						MenuMaster.bswWeb.login(u);
					}
				}
			}
			// `sendGetSearches` is a deadline in milliseconds, with 0 meaning none pending. Once
			// it has passed, the own-searches list is fetched anyway and the deadline is cleared.
			if (sendGetSearches > 0 && sendGetSearches < t) {
				// Requests the first 12 own searches, using the filter `g:<game>u:my`.
				getSearches(0, 12, "g:"+Factory.getAsyncGameName() + "u:my");
				sendGetSearches = 0;
			}
			if (doStartGame!=null && MenuMaster.blockSetPage==0) {
				RunningGameElement rge=doStartGame;
				// Cleared before use, so this pending game is started by a single tick only.
				doStartGame=null;
				MUser user=OnlineWrapper.getActiveUser();
				MenuMaster.server.setModus(5);
				int iAmId=0;
				// Finds the local player's seat by matching `onlineName`. With spieler
				// {"a","b","c"} and name "c", iAmId becomes 2; if no name matches, it stays 0.
				for (int j=0;j< rge.spieler.length ; j++) {
					if (rge.spieler[j].equals(user.onlineName)) {
						iAmId=j;
						break;
					}
				}
	    		// The page changes before the game starts, and the return skips the rest of this
	    		// tick.
	    		MenuMaster.setPage(2);
				MenuMaster.server.startAsyncGame(new AsyncGame(rge.spielId,rge.spieler,iAmId,0,"","",""),user);
				return;
			}
		}
	}
	/**
	 * Tracks the socket state; set by `websocketOpened` and `websocketClosed`.
	 */
	public boolean websocketConnected=false;
	
	/**
	 * Selects which status switch `sendEmailCodeDone` uses. On status 904, `registerUser` receives
	 * the server's nickname and password.
	 */
	boolean register=false;
	MUser registerUser;

	@Override
	public void loginDone(JSONObject jo) {
		JSONObject content=null;
		// `isLoggedIn()` below is read after the superclass has processed this response.
		super.loginDone(jo);
		if (!isLoggedIn()) {
			try {
				if (jo.getInt("responsecode")==200) {
					if (jo.getBoolean("isjson")) {
						content=jo.getJSONObject("content");
					}
					// The login dialog is shown only for a 200 JSON reply whose `login` field is
					// present and not `"done"`. Other replies leave the UI as it is.
					if (content != null 
							&& content.has("login") 
							&& ! content.getString("login").equals("done") ) {
						// If another modal is open, the login dialog is queued in `modalAfter`
						// instead of replacing it.
						if (MenuMaster.modalDialog==null) {
							OnlineWrapper.addModalDialog(OnlineWrapper.DIALOG_LOGIN_ONLINE);
						} else {
							// ToDo make Versand nach dem aktuellen Dialog 
							MenuMaster.modalAfter=OnlineWrapper.DIALOG_LOGIN_ONLINE;
						}
					}
				}
			} catch (JSONException e) {
				Nativ.e("Login Fehler",e);
				// A reply missing an expected key counts as a connection error.
				OnlineWrapper.addModalDialog(OnlineWrapper.DIALOG_CONNECTION_ERROR);
			}
		} else {
			// After a successful login, the page is told first and then the queued copy or delete
			// actions are replayed.
			OnlineWrapper.getOnlinePage().loginDone();
			if (copySearchAfterLogin != null) {
				copyAsyncSpielSuche(copySearchAfterLogin);
				copySearchAfterLogin=null;
			}
			if (deleteSearchAfterLogin != null) {
				deleteSearch(deleteSearchAfterLogin);
				deleteSearchAfterLogin=null;
			}
		}
	}
	@Override
	public void loadPlayerInfoDone(JSONObject jo) {
		super.loadPlayerInfoDone(jo);
		try {
			if (jo.getInt("responsecode")==200) {
				if (jo.getBoolean("isjson")) {
					// The payload string identifies the player the info belongs to.
					OnlineWrapper.getOnlinePage().newPlayerInfo(jo.getString("payload"), jo.getJSONObject("content"));
				}
			}
		} catch (JSONException e) {
			Nativ.e("Could not handle loadPlayerInfo response: "+e.getMessage());
		}
	}
	@Override
	public void loadUserPicDone(JSONObject jo) {
		super.loadUserPicDone(jo);
		try {
			if (jo.getInt("responsecode")==200) {
				if (jo.getBoolean("isimage")) {
					// The image is handed to both the online page and the wrapper under the same
					// payload key.
					OnlineWrapper.getOnlinePage().newPlayerImage(jo.getString("payload"), (Image) jo.get("content"));
					OnlineWrapper.newPlayerImage(jo.getString("payload"), (Image) jo.get("content"));
				}
			}
		} catch (JSONException e) {
			Nativ.e("Could not handle loadUserPicDone response: "+e.getMessage());
		}
	}
	/**
	 * Deadline for a delayed own-searches reload, set to now+3000 when a websocket exists. A push
	 * handled in `newAsyncSearchInfo` resets it to 0, so the fallback fetch in `rundo` happens
	 * only if no push arrives within 3 s.
	 */
	long sendGetSearches=0;
	@Override
	public void createAsyncSpielSucheDone(JSONObject jo) {
		super.createAsyncSpielSucheDone(jo);
		try {
			if (jo.getInt("responsecode")==200) {
				if (jo.getBoolean("isjson")) {
					JSONObject content= jo.getJSONObject("content");
					// Success needs `status` `"OK"` and a payload.
					if ("OK".equals(content.getString("status")) && jo.has("payload")) {
						String payload=jo.getString("payload");
						if (payload != null) {
							// Playing nach dem suchen - Dialog bringen
							int idx=payload.indexOf("mitspieler.");
							if (idx>-1) {
								OnlineWrapper.addModalDialog(10);
								DialogView dia=(DialogView)MenuMaster.modalDialog;
								// `addModalDialog` may not leave a dialog open, so the text is set
								// only when one exists.
								if (dia != null) {
									dia.setText(
											Pkg.GAMES.f(dia.getText(),payload.substring(idx+11)).toString()
											);
								}
							}
						}
						// The new search id comes from `content.data.id`.
						OnlineWrapper.getOnlinePage().newAsyncGameSearch(jo.getString("payload"),content.getJSONObject("data").getString("id"));
						// With a socket, the reload waits for a push for up to 3 s. Without one,
						// the list is fetched at once.
						if (websocket != null) {
							// Warte auf Benachrichtigung vom Socket
							sendGetSearches=System.currentTimeMillis()+3000;
						} else {
							getSearches(0, 12, "g:"+Factory.getAsyncGameName() + "u:my");
						}
					}
				}
			}
		} catch (JSONException e) {
			Nativ.e("Could not handle createAsyncSpielSucheDone response: "+e.getMessage());
		}
	}
	@Override
	public void copyAsyncSpielSucheDone(JSONObject jo) {
		super.copyAsyncSpielSucheDone(jo);
		try {
			if (jo.getInt("responsecode")==200) {
				if (jo.getBoolean("isjson")) {
					JSONObject content= jo.getJSONObject("content");
					if ("OK".equals(content.getString("status"))) {
						OnlineWrapper.getOnlinePage().newAsyncGameSearch(jo.getString("payload"),content.getJSONObject("data").getString("id"));
						if (websocket != null) {
							// Warte auf Benachrichtigung vom Socket
							sendGetSearches=System.currentTimeMillis()+3000;
						} else {
							getSearches(0, 12, "g:"+Factory.getAsyncGameName() + "u:my");
						}
						// After a copy, the online page switches to submenu 3.
						OnlineWrapper.getOnlinePage().setSubmenu(3);
					}
				}
			}
		} catch (JSONException e) {
			Nativ.e("Could not handle createAsyncSpielSucheDone response: "+e.getMessage());
		}
	}
	@Override
	public void getSearchesDone(JSONObject jo) {
		super.getSearchesDone(jo);
		try {
			if (jo.getInt("responsecode")==200) {
				if (jo.getBoolean("isjson")) {
					// The payload carries the request's `{from, count}` pair.
					int[] fromCount= (int[])jo.get("payload");
					JSONArray data= jo.getJSONObject("content").getJSONArray("data");
					OnlineWrapper.getOnlinePage().newSearches(fromCount[0], fromCount[1], data);
					// A full page suggests more rows, so the next page is requested. Example: from
					// 0, count 12 and 12 rows returned gives a request from 12 with count 12.
					// Fewer rows stops the chain.
					if (data != null && data.length() >= fromCount[1]) {
						String url=jo.getString("url");
						String filter="";
						if (url.indexOf("filter=") > -1 ) {
							// Takes the rest of the URL after `"filter="` (7 characters) as the
							// filter.
							filter=url.substring(url.indexOf("filter=")+7);
						}
						getSearches(fromCount[0] + fromCount[1], fromCount[1] , filter ); // re-use the Filter
					}
				}
			}
		} catch (JSONException e) {
			Nativ.e("Could not handle getSearchesDone response: "+e.getMessage());
		}
	}

	@Override
	public void getActiveGamesDone(JSONObject jo) {
		super.getActiveGamesDone(jo);
		try {
			if (jo.getInt("responsecode")==200) {
				if (jo.getBoolean("isjson")) {
					int[] fromCount= (int[])jo.get("payload");
					JSONArray data= jo.getJSONObject("content").getJSONArray("data");
					// No paging follow-up is made here, unlike `getSearchesDone`.
					OnlineWrapper.getOnlinePage().newActiveGames(fromCount[0], fromCount[1], data);
				}
			}
		} catch (JSONException e) {
			Nativ.e("Could not handle getActiveGamessDone response: "+e.getMessage());
		}
	}
	@Override
	public void deleteSearchDone(JSONObject jo) {
		super.deleteSearchDone(jo);
		try {
			if (jo.getInt("responsecode")==200) {
				if (jo.getBoolean("isjson")) {
					// The payload is the id of the deleted search.
					String id= (String)jo.get("payload");
					OnlineWrapper.getOnlinePage().searchDeleted(id);
				}
			}
		} catch (JSONException e) {
			Nativ.e("Could not handle deleteSearchDone response: "+e.getMessage());
		}
	}
	
	@Override
	public void modifySpielerAsyncSpielSucheDone(JSONObject jo) {
		super.modifySpielerAsyncSpielSucheDone(jo);
		try {
			if (jo.getInt("responsecode")==200) {
				if (jo.getBoolean("isjson")) {
					// Any 200 JSON reply reloads the first page of own searches, whatever its
					// content.
					getSearches(0, 12, "g:"+Factory.getAsyncGameName() + "u:my");
				}
			}
		} catch (JSONException e) {
			Nativ.e("Could not handle modifySpielerAsyncSpielSucheDone response: "+e.getMessage());
		}
	}
	
	@Override
	public void onStartAsyncGame(RunningGameElement rge) {
		super.onStartAsyncGame(rge);
		((GamePage)MenuMaster.backGrounds[1]).board.initBoard();
		// Navigation history is replaced by pages 0, 1 and 4 in that order.
		MenuMaster.pageStack.removeAllElements();
		MenuMaster.pageStack.addElement(0);
		MenuMaster.pageStack.addElement(1);
		MenuMaster.pageStack.addElement(4);
	}
	
	@Override
	public void newAsyncSearchInfo(String id, int typ, Vect params) {
		super.newAsyncSearchInfo(id, typ, params);
		int pg=MenuMaster.curPage;
		// Handles pushed search events by type. Type 0 has no break, so it also runs the refresh
		// and deadline reset of types 1 and 2.
		switch (typ) {
		case 0: 
			if (OnlineWrapper.getOnlinePageIndex()==pg) {
				OnlineWrapper.getOnlinePage().setSubmenu(3);
			} 
		case 1: 
		case 2:
			if (OnlineWrapper.getOnlinePageIndex()==pg) {
				getSearches(0, 12, "g:"+Factory.getAsyncGameName() + "u:my");
			} 
			// The push arrived, so the delayed fallback reload in `rundo` is cancelled.
			sendGetSearches=0;
			break;
		case 3: 
			OnlineWrapper.getOnlinePage().searchDeleted(id);
			sendGetSearches=0;
			break;
		case 4:
			OnlinePage op=OnlineWrapper.getOnlinePage();
			// The first parameter is stored as the game to start, and the search it came from is
			// removed.
			op.startGame=(String)params.elementAt(0);
			op.searchDeleted(id);
			// If a submenu is open, the page returns to submenu 0; otherwise the active games are
			// reloaded.
			if (op.subPage > 0) {
				// Async -> we have to return to FirstMenu
				op.setSubmenu(0);
			} else {
				MenuMaster.bswWeb.getActiveGames(0, 12);
			}
			sendGetSearches=0;
			// Switches to the online page if another page is showing.
			if (pg!=OnlineWrapper.getOnlinePageIndex()) {
				MenuMaster.setPage(OnlineWrapper.getOnlinePageIndex());
			}
			break;
		case 5:
			// The invitation is dropped, not queued, if a modal is already open.
			if (MenuMaster.modalDialog==null) {
				OnlineD od=(OnlineD)OnlineWrapper.getOnlinePage().menus[3]; //ToDo Bugfriegelwerk - Der Index darf sich nicht verändern!
				// The dialog appears only when `add` reports the id as newly added. `showID`
				// remembers which search it concerns.
				if (od.meSearchedInformed.add(id)) {
					od.showID=id;
					OnlineWrapper.addModalDialog(OnlineWrapper.DIALOG_INVITED);
					DialogView dia=(DialogView)MenuMaster.modalDialog;
					if (dia != null) {
						dia.setText(Pkg.GAMES.f(dia.getText(),(String)params.elementAt(0)).toString());
					}
				}
			}
			break;
		case 6: 
			if (MenuMaster.modalDialog==null) {
				String message= (String)params.elementAt(0);
				OnlineWrapper.addModalDialog(OnlineWrapper.DIALOG_MESSAGE);
				DialogView dia=(DialogView)MenuMaster.modalDialog;
				// The message is appended to the dialog text after a `"|"` separator.
				dia.setText(dia.getText()+"|"+message);
			}
			break;
	   default:
			break;
		
		}
	}
	/**
	 * Creates the `Async` helper lazily when name and password are non-empty. Without it, only a
	 * diagnostic is logged, showing the password's length but never the password.
	 */
	public void sendEmailCode(String email,String code) {
		if (user!=null) {
			if (user.async==null && user.onlineName != null && (!user.onlineName.isEmpty()) && user.onlinePwd != null && (!user.onlinePwd.isEmpty())) {
				user.async=new Async(Factory.getAsyncGameName(), user.onlineName, user.onlinePwd);
			}
			if (user.async==null) {
				String name;
				if (user.onlineName == null) {
					name="=null";
				} else if (user.onlineName.isEmpty()) {
					name=" is empty";
				} else {
					name="="+ user.onlineName; 
				}
				String pwd;
				if (user.onlinePwd == null) {
					pwd="=null";
				} else if (user.onlinePwd.isEmpty()) {
					pwd=" is empty";
				} else {
					pwd=".length="+ user.onlinePwd.length(); 
				}
				// No request is sent, so the login-in-progress flag is reset.
				loggingIn = false;
				Nativ.w("Could not login: name"+name+", password"+pwd);
			} else {
				try {
					// Marks a login in progress when not logged in and the name matches the stored
					// `loginEmail`.
					if ( ! loggedIn && user.onlineName.equals(AXIOMConfig.get().optString("loginEmail")) ) {
						loggingIn = true;
					}
					// the password and the login code go in the POST body, not in the URL
					if (code != null) {
						// With a code, the code is validated; name, password and `loginCode` are
						// added only when already logged in. Without a code, a code is requested
						// and name and password are always sent.
						String req = "get=emailcode&email="+URLEncoder.encode(email, "UTF-8")+"&validateCode="+URLEncoder.encode(code, "UTF-8")+"&app="+Factory.getAsyncGameName()+"&lang="+MenuMaster.language;
						JSONObject post = null;
						if (loggedIn) {
							req = req + "&name="+user.getOnlineName();
							post = new JSONObject().put("pass", user.getOnlinePwd()).put("loginCode", AXIOMConfig.get().optString("loginCode"));
						}
						request(this, "sendEmailCodeDone", ajax[FactoryImpl.ASYNC_CONNECT_TYPE] + req, null, post, false);
					} else {
						request(this, "sendEmailCodeDone", ajax[FactoryImpl.ASYNC_CONNECT_TYPE] + "get=emailcode&email="+URLEncoder.encode(email, "UTF-8")+"&name="+user.getOnlineName()+"&" +
								"app="+Factory.getAsyncGameName()+"&lang="+MenuMaster.language, null,
								new JSONObject().put("pass", user.getOnlinePwd()).put("loginCode", AXIOMConfig.get().optString("loginCode")), false);
					}
				} catch (Exception e) {
					Nativ.w("Could not login: "+e.getMessage());
					loggingIn = false;
				}
			}
		}
	}

	/**
	 * Dispatches on `content.status`, using -1 when it is missing, which falls into `default`.
	 */
	public void sendEmailCodeDone(JSONObject jo) {
		try {
			if (jo.getInt("responsecode")==200) {
				JSONObject content=null;
				if (jo.getBoolean("isjson")) {
					content=jo.getJSONObject("content");
				}
				if (content!=null) {
					int status=-1;
					if (content.has("status")) {
						status=content.getInt("status");
					}
					// In login mode every case returns, so only non-200 replies, missing content
					// or register-mode defaults reach the reset and log at the end.
					if (!register) {
						switch (status) {
						// The code was sent: the confirm dialog shows the returned name, and
						// `loginEmail` and `loginValid` are stored and persisted.
						case 202:
							MenuMaster.delModalDialog();
							MenuMaster.addModalDialog(10);
							String t=MenuMaster.getText("Dialog_10_confirm");
							t= Pkg.GAMES.f(t,content.getString("name")).toString();
							((DialogView)MenuMaster.modalDialog).setText(t);
							AXIOMConfig fc=AXIOMConfig.get();
							fc.set("loginEmail",content.getString("email"));
							fc.set("loginValid",content.getLong("valid"));
							MenuData.writeConfig();
							return;
		                case 905: // sonst doppelt mit normalem Login
							return;
						// Clears the pending email login and shows dialog 11.
						case 902: //nicht gefundener EmailCode
							fc=AXIOMConfig.get();
							fc.set("loginEmail","");
							fc.set("loginValid",0);
							MenuMaster.addModalDialog(11);
	                        return;
	                    // Confirmed: the pending email login is cleared, `email` is set to
	                    // `"-reset-"` and then to the returned address, the config is persisted
	                    // and closed, and the local config is pushed.
	                    case 200: 
							fc=AXIOMConfig.get();
	                		fc.set("loginEmail","");
	                		fc.set("loginValid",0);
							fc.set("email", "-reset-");
	                		fc.set("email",content.getString("email"));
							MenuData.writeConfig();
							MenuMaster.delModalDialog();
							doConfigUpdate(true); // da wurde im WebAPI was getan
	                		return;
						default:
							return;
						}
					} else {
						switch (status) {
						
						case 904:
							// Registration done: the server's nickname, password and code are
							// stored, then the same response is passed through `loginDone`.
							registerUser.onlineName=content.getString("nickname");
							registerUser.onlinePwd=content.getString("pass");
							AXIOMConfig fc=AXIOMConfig.get();
		            		fc.set("loginCode",content.getString("code"));
		            		fc.set("email",content.getString("email"));
		            		fc.set("loginEmail","");
		            		fc.set("loginValid",0);
		            		loginDone(jo);
							return;
						default: // nur bei Anmeldung
							// `optLong` returns 0 when `loginValid` is unset, so dialog 2 is then
							// always shown.
							if (AXIOMConfig.get().optLong("loginValid")<System.currentTimeMillis()) {
								MenuMaster.addModalDialog(2);
							}
						}
								
					}
				}
			}
		} catch (JSONException e) {
			Nativ.e("Could not handle login response: "+e.getMessage());
		}
        // Clears any request waiting for login, for the paths that reach this point.
        requestAfterLogin=null;
		Nativ.d("Login done: "+jo.optInt("responsecode"));
	}
	public void doConfigGet(boolean forceIfLocalConfigIsNotChanged) {
		// Requires a user and a login. The request is sent only when forced or when the local
		// config is flagged modified.
		if (user != null && loggedIn) {
			lastOnlineUpdate=System.currentTimeMillis();
			boolean modified=Factory.getMConfig().optBoolean("modifiedSinceLastOnlineCompare",false);
			if (forceIfLocalConfigIsNotChanged || modified
			) {
				try {
					request(this, "doConfigGetDone", ajax[FactoryImpl.ASYNC_CONNECT_TYPE]+"get=configget&app="+Factory.getAsyncGameName()+"&lang="+MenuMaster.language, null,true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	public void doConfigGetDone(JSONObject jo) {
		if (jo.optInt("responsecode") == 200) {
			JSONObject content=new JSONObject();
			if (jo.optBoolean("isjson",false)) {
				content=jo.optJSONObject("content");
			}
			if (content.optInt("status") == 200) {
				JSONObject server=content.optJSONObject("config");
				MConfig client = Factory.getMConfig();
				boolean prefServer=false;
				// Different defaults (-2 and -1) mean missing stamps on both sides never count as
				// equal. In that case the server side is older, so local config is pushed.
				long sTime=server.optLong("lastOnlineUpdate",-2);
				long cTime=client.optLong("lastOnlineUpdate",-1);
				// Equal stamps and no local change mean no write and no update.
				if (sTime==cTime && ! Factory.getMConfig().optBoolean("modifiedSinceLastOnlineCompare",false)) {
					// nothing to do
					return;
				}
				// Newer server stamp wins. Example: server 1000 and client 900 pull from the
				// server; server 900 and client 1000 push to it.
				if (sTime>cTime ) {
					prefServer=true;
				}
				boolean updateServer=false;
				boolean updateClient=false;
				
				// Only the listed keys the server has are copied; all other local keys stay.
				if (prefServer) {
					updateClient=true;
					client.set("lastOnlineUpdate",sTime);
					if (server.has("sound") ) {
						client.set("sound",server.optBoolean("sound"));
					}
					if (server.has("backgroundMusic") ) {
						client.set("backgroundMusic",server.optBoolean("backgroundMusic"));
					}
					if (server.has("backgroundMusicName") ) {
						client.set("backgroundMusicName",server.optString("backgroundMusicName"));
					}
					// for compatibility:
					if (server.has("music") ) { 
						client.set("music",server.optBoolean("music"));
					}
					if (server.has("rightHanded") ) {
						client.set("rightHanded",server.optBoolean("rightHanded"));
					}
					if (server.has("showHelp") ) {
						client.set("showHelp",server.optBoolean("showHelp"));
					}
					if (server.has("email") ) {
						client.set("email",server.optString("email"));
					}
					if (server.has("animations") ) {
						client.set("animations",server.optBoolean("animations"));
					}
					if (server.has("language") ) {
						client.set("language",server.optString("language"));
					}
					if (server.has("loginEmail") ) {
						client.set("loginEmail",server.optString("loginEmail"));
					}
					if (server.has("loginValid") ) {
						client.set("loginValid",server.optLong("loginValid"));
					}
					if (server.has("loginCode") ) {
						client.set("loginCode",server.optString("loginCode"));
					}
				} else {
					updateServer=true;
				}
				
				if (updateClient) {
					MenuData.writeConfig();
				}
				if (updateServer) {
					// Uploads the whole local config.
					doConfigUpdate(true);
				}
			} else {
				Nativ.w("configUpdate statusCode is "+content.optInt("status"));
			}
			// Persists after every 200 reply whose status is checked, even when nothing changed.
			MenuData.writeConfig();
		}
	}
	public void doConfigUpdate(boolean forceIfLocalConfigIsNotChanged) {
		// force = wird nach mConfig-Änderung gerufen
		if (user != null && loggedIn) {
			try {
				JSONObject update=new JSONObject();
				boolean modified=Factory.getMConfig().optBoolean("modifiedSinceLastOnlineCompare",false);
				// The full local config is placed under `"config"` before the force check.
				update.put( "config", Factory.getMConfig());
				if (forceIfLocalConfigIsNotChanged 
						|| modified
				) {
					try {
						request(this, "doConfigUpdateDone", ajax[FactoryImpl.ASYNC_CONNECT_TYPE]+"get=configupdate&app="+Factory.getAsyncGameName()+"&lang="+MenuMaster.language, null, update,true);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} 
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
	}
	public void doConfigUpdateDone(JSONObject jo) {
		if (jo.optInt("responsecode") == 200) {
			JSONObject content=new JSONObject();
			if (jo.optBoolean("isjson",false)) {
				content=jo.optJSONObject("content");
			}
			if (content.optInt("status") == 200) {
				// The server's returned config is merged locally, then persisted below.
				Factory.getMConfig().updateAll(content.optJSONObject("config"));
			} else {
				Nativ.w("configUpdate statusCode is "+content.optInt("status"));
			}
			MenuData.writeConfig();
		}
	}
	@Override
	public void registerResult(int code, String message) {
		DialogView d=(DialogView)MenuMaster.modalDialog;
		if (d != null) {
			// Only the register dialog with actionId 23 shows these errors. Codes 3 and 4 go to
			// slot 1, codes 8 to 11 to slot 0, and any other code to slot 2.
			if (d.actionId==23) { // register-Dialog
				switch (code) {
				case 3: 
				case 4: 
					d.errText[1]=message;
					break;
				case 8: 
				case 9:
				case 10:
				case 11:
					d.errText[0]=message;
					break;
				default:
					d.errText[2]=message;
				}
				d.repaint();
			}
		}
	}
	/**
	 * Queues a finished game only for users with a name and password. Each line is `<millis>
	 * <solo> <score0> <score1>...`, e.g. `"5000 true 12 7"`.
	 */
	public void addPlayedGame(boolean solo,int[] score) {
		AXIOMUser u=OnlineWrapper.getActiveUser();
        if (
        		(u.onlineName !=null	&& ! u.onlineName.isEmpty()
        		 &&
        		 u.onlinePwd!=null	&& ! u.onlinePwd.isEmpty())
        		) {
        		String newGame=System.currentTimeMillis()+" "+solo;
        		for (int i=0;i<score.length;i++) {
        			newGame+=" "+score[i];
        		} 
        		Vector<String> pg= Nativ.readFile("playedGames");
        		pg.add(newGame);
        		Nativ.writeText("playedGames",pg);
        		// Makes the next tick eligible for upload at once.
        		lastCheckPlayedGames=0;
        		checkPlayedGames=true;
        }
     }
	public void checkPlayedGames() {
		// Cleared up front; the response handler or the skip branch decide whether more uploads
		// follow.
		checkPlayedGames=false;
		lastCheckPlayedGames=System.currentTimeMillis();
		AXIOMUser u=OnlineWrapper.getActiveUser();
		if ((u.onlineName !=null	&& ! u.onlineName.isEmpty()
       		 &&
       		 u.onlinePwd!=null	&& ! u.onlinePwd.isEmpty())) {
       		// wenn angemeldet dann senden
			Vector<String> pg= Nativ.readFile("playedGames");
			if (!pg.isEmpty()) {
				// Only the oldest entry is sent. The raw line is the request payload, so
				// `checkPlayedGamesDone` can find and remove it.
				String game=pg.elementAt(0);
				String[] parts = game.split(" ");
				if (parts.length >= 3) {
					JSONObject jo =new JSONObject();
					try {
						String[] keys=new String[parts.length];
						keys[0]="time";
						keys[1]="solo";
						// Example: `"5000 true 12 7"` becomes {time:5000, solo:true, score0:12,
						// score1:7}.
						for (int i=0;i<parts.length;i++) {
							if (i==0) {
								jo.put(keys[i], Long.valueOf(parts[i]));
							} else if (i==1) {
								jo.put(keys[i], Boolean.valueOf(parts[i]));
							} else {
								jo.put("score"+(i-2), Integer.valueOf(parts[i]));
							}
						}
						try {
							request(this, "checkPlayedGamesDone", ajax[Factory.getAsyncConnectType()]+"get=appgameplayed&app="+Factory.getAsyncGameName()+"&lang="+MenuMaster.language, game, jo,true);
						} catch (Exception e) {
							e.printStackTrace();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
							
				} else {
					// Lines with fewer than three parts are dropped. The flag stays set so a later
					// tick looks at the next entry.
					pg.remove(0);
					Nativ.writeText("playedGames",pg);
					// und gleich noch ein überspringen
					checkPlayedGames=true;
				}
			}
       	}
	}
	/**
	 * The file is reread here, and its size before any removal is kept for the timer decision at
	 * the end.
	 */
	public void checkPlayedGamesDone(JSONObject jo) {
		Vector<String> pg= Nativ.readFile("playedGames");
		int size=pg.size();
		if (jo.optInt("responsecode") == 200) {
			JSONObject content=null;
			if (jo.optBoolean("isjson",false)) {
				content=jo.optJSONObject("content");
			}
			if (content != null && content.optString("status").equals("OK")) {
				String payload=jo.optString("payload");
				for (int i=0; i< size; i++) {
					// Removes the first line equal to the echoed payload and rewrites the file.
					if (pg.get(i).equals(payload)) {
						pg.remove(i);
						Nativ.writeText("playedGames",pg);
						break;
					}
				}
				if (content.optBoolean("newPersonalHighscore",false)) {
					ToastView.toast(MenuMaster.getText("gameAddedHeader"),MenuMaster.getText("gameAddedHighscore"));
					doConfigGet(true); //Achievements
				}
				else if (content.optBoolean("newHighscore",false)) {
					ToastView.toast(MenuMaster.getText("gameAddedHeader"),
							Pkg.GAMES.f(MenuMaster.getText("gameAddedMessagePlace"),content.optInt("place",0)).toString());
					doConfigGet(true); //Achievements
				} else {
					ToastView.toast(MenuMaster.getText("gameAddedHeader"),MenuMaster.getText("gameAddedMessage"));
				}
			} else {
				// A lost session triggers a re-login and an immediate retry cycle; the entry stays
				// queued.
				if (content != null && content.optString("status").equals("ERROR") && content.optString("message").equals("Not logged in")) {
					int activeId=Factory.getMConfig().optInt("activeId",-1);
					if (activeId > -1 ) {
						MUser u = MUser.user.get(activeId);
						MenuMaster.bswWeb.login(u);
						checkPlayedGames=true;
						lastCheckPlayedGames=0;
						return;
					}
				}
			}
		}
		// More work remains only if the queue is non-empty. The timer is reset only when an entry
		// was removed; otherwise the full interval passes first.
		checkPlayedGames=!pg.isEmpty();
		if (checkPlayedGames) {
			if (size != pg.size()) {
				lastCheckPlayedGames=0;
			}
		}
	}
	@Override
	public void onError(JSONObject jo) {
		super.onError(jo);
		if (jo != null && jo.has("responsecode") && jo.has("payload") 
		   ) {
			try {
				// Failures of connection probes stay silent.
				if (jo.getString("payload").equals("checkConnect")) {
					return;
				}
			} catch (Exception e) {
			}
		}
		// The error dialog is shown unless page 1 is current with server modus 0. The response
		// message is appended after `"|"`.
		if (MenuMaster.curPage!=1 || MenuMaster.server.modus!=0) {
			OnlineWrapper.addModalDialog(OnlineWrapper.DIALOG_CONNECTION_ERROR);
			DialogView dia=(DialogView)MenuMaster.modalDialog;
			if (dia != null) {
				String txt=dia.getText();
				try {
					txt+="|"+jo.getString("responsemessage");
					dia.setText(txt);
				} catch (JSONException e) {}
			}
		}
	}
	
	public void getHighscoreLists(Highscores page,boolean archiv,boolean silent) {
		String name=null;
		if (user!=null) {
			name=user.onlineName;
		}
		// A name is sent only if both name and password are non-empty.
		if (name != null && (name.isEmpty() || user.onlinePwd==null || user.onlinePwd.isEmpty())) {
			name=null;
		}
		try {
			// The page object travels as the payload, so `getHighscoreListsDone` can call it back.
			MenuMaster.doAsync(new BSWRequest(this,this, this.getClass().getMethod("getHighscoreListsDone" , JSONObject.class), webUrl[Factory.getAsyncConnectType()]
					+ ajax[Factory.getAsyncConnectType()] 
							+ "get=apphighscorelists&app="+Factory.getAsyncGameName()
							+ ((name != null)?"&name="+name:"") 
							+ (archiv?"&archiv=true":""), page,null,silent));
		} catch (Exception e) {
			try {
				// On failure, the page still receives a result with status `ERROR`.
				page.setHighscores(new JSONObject("{'status':'ERROR'}"));
			} catch (JSONException e1) {
			}
			e.printStackTrace();
		}
	}
	
	public void getHighscoreListsDone(JSONObject jo) {
		// The page is given a result whether the call succeeds or fails.
		if (jo.optInt("responsecode") == 200) {
			JSONObject object=null;
			if (jo.optBoolean("isjson",false)) {
				object=jo.optJSONObject("content");
			}
			if (object != null && object.optString("status").equals("OK")) {
				((Highscores)jo.opt("payload")).setHighscores(object);
				return;

			}
		}
		try {
			OnlineWrapper.addModalDialog(OnlineWrapper.DIALOG_CONNECTION_ERROR);
			((Highscores)jo.opt("payload")).setHighscores(new JSONObject("{'status':'ERROR'}"));
		} catch (JSONException e) {}
	}
	
	@Override
	public void websocketOpened() {
		websocketConnected=true;
		super.websocketOpened();
	}
	@Override
	public void websocketClosed() {
		websocketConnected=false;
		super.websocketClosed();
	}
	
	@Override
	public void receiveData(Data dat) {
		// Only pages of type `AXIOBasePage` get pushed data; it goes to the base class in every
		// case.
		if (MenuMaster.backGrounds[MenuMaster.curPage] instanceof AXIOBasePage) {
			AXIOBasePage bp=(AXIOBasePage)MenuMaster.backGrounds[MenuMaster.curPage];
			// Copies the type and the vector's entries, so the queued message does not share
			// `dat`'s vector; the elements themselves are shared.
			Data d= new Data();
			d.typ=dat.typ;
			for(int i=0;i<dat.v.size();i++) {
				d.v.addElement(dat.v.elementAt(i));
			}
			AXIOBasePage.wsMsg.add(bp.new WsMessage(d)); // Problem: Vector macht alle voids synchron :-(
			// Repaints to process the queued message promptly.
			bp.repaint(); // wir wollen möglichst schnell reagieren ;-)
		}
		super.receiveData(dat);
	}

}
