/*
 * Scores achievements for each human player at game end and queues a popup for each newly reached
 * level. checkAchievements walks the seats and skips unknown users and bots. For each achievement
 * it reads the user's stored JSON record, computes a progress value and counts how many target
 * thresholds that value meets. It then passes the resulting level to levelFullfilled and the value
 * to updateProgress; each writes the record only on improvement and fires a config change event.
 * spielStart flags two-player games against bot 6 so the series-win count can be continued or
 * reset. The static reached vector queues popups so that only its head is on screen.
 */
package de.nornelin.game;

import de.nornelin.menu.AXIOMUser;
import de.nornelin.menu.Factory;
import de.nornelin.menu.MAchievement;
import de.nornelin.menu.MUser;
import de.nornelin.menu.MenuData;

import org.json.JSONException;
import org.json.JSONObject;

public class AXIOPadInformer extends AxioHexaInformer {

	public AXIOPadInformer() {
	}

	private static final long serialVersionUID = 5612916795965125271L;
	/**
	 * Shared by all instances; element 0 is the popup currently shown and later entries wait
	 * behind it.
	 */
	static java.util.Vector<AchievementDisplayView> reached = new java.util.Vector<AchievementDisplayView>();
	boolean startedWithMaxime = false;

	/**
	 * Shows the popup at once only when it is the sole queued entry; otherwise it waits until the
	 * previous popup's achievementDisplayDone reaches it.
	 */
	public static void showAchievement(String id, int level) {
		MAchievement ach = MAchievement.getAchievement(id);
		AchievementDisplayView v = new AchievementDisplayView(ach, level);
		if (reached == null)
			reached = new java.util.Vector<AchievementDisplayView>();
		reached.add(v);
		if (reached.size() == 1)
			achievementDisplayDone(null);
	}

	/**
	 * Called with null to start the queue without removing anything; a finished view is removed
	 * first so the next head can be displayed.
	 */
	public static void achievementDisplayDone(AchievementDisplayView v) {
		if (v != null)
			reached.remove(v);
		if (reached.size() > 0)
			reached.elementAt(0).display();
	}

	@Override
	public void checkAchievements(int punkte[], int platz[], int endPoints[][], int soloScore) {
		boolean changed = false;
		try {
			for (int pos = 0; pos < spieler.length; pos++) {
				if (spieler[pos] != null) {
					AXIOMUser user = (AXIOMUser) MUser.getUser(spieler[pos].name);
					// Names with no user record, and bots (bot >= 0), earn nothing.
					if (user == null || user.bot >= 0)
						continue;
					if (!this.team && this.anzMitSpieler > 1) {
						int level = 0;
						String achievementId = "played";
						MAchievement ach = MAchievement.getAchievement(achievementId);
						JSONObject fap = user.getFAP(achievementId);
						int targets[] = ach.getTargets();
						// Each game adds one to the stored count; level is the number of targets
						// at or below it, e.g. targets {1,10,50} with progress 12 give level 2.
						int progress = fap.optInt("progress", 0) + 1;
						for (int i = 0; i < targets.length; i++)
							if (targets[i] <= progress) {
								level++;
							}
						changed |= levelFullfilled(fap, user, level);
						changed |= updateProgress(fap, user, progress, false);

						// played
						level = 0;
						achievementId = "wins";
						ach = MAchievement.getAchievement(achievementId);
						fap = user.getFAP(achievementId);
						targets = ach.getTargets();
						// Only a first place adds to the stored win count.
						progress = fap.optInt("progress", 0) + (platz[pos] == 1 ? 1 : 0);
						for (int i = 0; i < targets.length; i++)
							if (targets[i] <= progress) {
								level++;
							}
						changed |= levelFullfilled(fap, user, level);
						changed |= updateProgress(fap, user, progress, false);
						// wins
						if (platz[pos] == 1) {
							// KI
							level = 0;
							achievementId = "ki";
							ach = MAchievement.getAchievement(achievementId);
							fap = user.getFAP(achievementId);
							targets = ach.getTargets();
							// kis is a bitmask of bot ids beaten, kept in the record across games;
							// beating bot 3 sets bit 3.
							int kis = fap.optInt("kis", 0);
							for (int i = 0; i < spieler.length; i++) {
								if (i == pos || spieler[i] == null)
									continue;
								MUser opp = MUser.getUser(spieler[i].name);
								if (opp == null || opp.bot < 0)
									continue;
								kis |= 1 << opp.bot;

							}
							fap.put("kis", kis);
							progress = 0;
							// Counts set bits for bot ids 0 to 6 only, so higher bits never add
							// progress.
							for (int i = 0; i < 7; i++) {
								if ((1 << i & kis) > 0)
									progress++;

							}
							for (int i = 0; i < targets.length; i++)
								if (targets[i] <= progress) {
									level++;
								}
							changed |= levelFullfilled(fap, user, level);
							changed |= updateProgress(fap, user, progress, false);

						}
						// KI

						level = 0;
						achievementId = "extra";
						ach = MAchievement.getAchievement(achievementId);
						fap = user.getFAP(achievementId);
						targets = ach.getTargets();
						progress = fap.optInt("progress", 0) + moreTurnsSum[pos];
						for (int i = 0; i < targets.length; i++)
							if (targets[i] <= progress) {
								level++;
							}
						changed |= levelFullfilled(fap, user, level);
						changed |= updateProgress(fap, user, progress, false);
						// extra
						level = 0;
						achievementId = "anzExtra";
						ach = MAchievement.getAchievement(achievementId);
						fap = user.getFAP(achievementId);
						targets = ach.getTargets();
						// Taken from this game alone, not added to the stored value;
						// updateProgress keeps only the highest value seen.
						progress = this.moreTurnsMax[pos];
						for (int i = 0; i < targets.length; i++)
							if (targets[i] <= progress) {
								level++;
							}
						changed |= levelFullfilled(fap, user, level);
						changed |= updateProgress(fap, user, progress, false);
						// anzExtra
						level = 0;
						achievementId = "anzExtraFinish";
						ach = MAchievement.getAchievement(achievementId);
						fap = user.getFAP(achievementId);
						targets = ach.getTargets();
						progress = this.moreTurnsCurrent[pos];
						for (int i = 0; i < targets.length; i++)
							if (targets[i] <= progress) {
								level++;
							}
						changed |= levelFullfilled(fap, user, level);
						changed |= updateProgress(fap, user, progress, false);
						// anzExtraFinish
						level = 0;
						achievementId = "maxColor";
						ach = MAchievement.getAchievement(achievementId);
						fap = user.getFAP(achievementId);
						targets = ach.getTargets();
						progress = 0;
						// Counts how many of the six colors this player finished at exactly 13.
						for (int i = 0; i < 6; i++)
							if (this.points[pos][i] == 13)
								progress++;
						for (int i = 0; i < targets.length; i++)
							if (targets[i] <= progress) {
								level++;
							}
						changed |= levelFullfilled(fap, user, level);
						changed |= updateProgress(fap, user, progress, false);
						// maxColor
						level = 0;
						achievementId = "minColor";
						ach = MAchievement.getAchievement(achievementId);
						fap = user.getFAP(achievementId);
						targets = ach.getTargets();
						// Lower is better here: progress stays Integer.MAX_VALUE unless some other
						// player has a zero in a color, in which case it becomes the player count.
						// Level counts targets at or above it, and updateProgress runs in minimum
						// mode. With 3 players and targets {2,3,4}, progress 3 gives level 2.
						progress = Integer.MAX_VALUE;
						for (int i = 0; i < this.anzMitSpieler; i++) {
							if (i == pos)
								continue;
							for (int j = 0; j < 6; j++) {
								if (this.points[i][j] == 0) {
									progress = this.anzMitSpieler;
									break;
								}

							}

						}
						for (int i = 0; i < targets.length; i++)
							if (targets[i] >= progress) {
								level++;
							}
						changed |= levelFullfilled(fap, user, level);
						changed |= updateProgress(fap, user, progress, true);
						// minColor
						if (this.startedWithMaxime) {
							level = 0;
							achievementId = "seriensieg";
							ach = MAchievement.getAchievement(achievementId);
							fap = user.getFAP(achievementId);
							targets = ach.getTargets();
							// The streak grows by one per win against bot 6 and drops to 0 on any
							// worse place; clearing seriensiegStarted lets spielStart tell that
							// this game was finished.
							progress = fap.optInt("seriensiegAnz", 0) + 1;
							if (platz[pos] > 1)
								progress = 0;
							fap.put("seriensiegAnz", progress);
							fap.put("seriensiegStarted", false);
							for (int i = 0; i < targets.length; i++)
								if (targets[i] <= progress) {
									level++;
								}
							changed |= levelFullfilled(fap, user, level);
							changed |= updateProgress(fap, user, progress, false);
							// Seriensieg
							if (this.anzMitSpieler == 2) {
								level = 0;
								achievementId = "maxSieg";
								ach = MAchievement.getAchievement(achievementId);
								fap = user.getFAP(achievementId);
								targets = ach.getTargets();
								// Uses the margin in the first color where the two end scores
								// differ. For {5,7} against {5,4}, player 0 gets 3. If every color
								// ties, the value stays 0. pos ^ 1 assumes the
								// players sit at positions 0 and 1.
								progress = 0;
								for (int i = 0; i < 6; i++) {
									if (endPoints[0][i] != endPoints[1][i]) {
										progress = endPoints[pos][i] - endPoints[pos ^ 1][i];
										break;
									}

								}
								for (int i = 0; i < targets.length; i++)
									if (targets[i] <= progress) {
										level++;
									}
								changed |= levelFullfilled(fap, user, level);
								changed |= updateProgress(fap, user, progress, false);
							}
							// maxSieg

						}
					} else if (this.anzMitSpieler == 1) {
						// Solo games use the final score directly as progress, with no stored
						// accumulation.
						int level = 0;
						String achievementId = "solo";
						MAchievement ach = MAchievement.getAchievement(achievementId);
						int targets[] = ach.getTargets();
						JSONObject fap = user.getFAP(achievementId);
						for (int i = 0; i < targets.length; i++)
							if (targets[i] <= soloScore) {
								level++;
							}
						changed |= levelFullfilled(fap, user, level);
						changed |= updateProgress(fap, user, soloScore, false);
					}
				}
			}

			// Both writes run after all seats are processed; a JSONException from any put skips
			// them.
			MenuData.writeData();
			MenuData.writeConfig();
		} catch (JSONException ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void spielStart() {
		super.spielStart();
		this.startedWithMaxime = false;
		if (this.anzMitSpieler == 2) {
			boolean maxime = false;
			AXIOMUser user = null;
			for (int i = 0; i < spieler.length; i++) {
				if (spieler[i] == null)
					continue;
				MUser u = MUser.getUser(spieler[i].name);
				if (u.bot < 0)
					user = (AXIOMUser) u;
				else {
					if (u.bot == 6)
						maxime = true;
				}
			}
			if (maxime && user != null) {
				JSONObject fap = user.getFAP("seriensieg");
				boolean startet = fap.optBoolean("seriensiegStarted", false);
				try {
					if (startet)
						fap.put("seriensiegAnz", 0);
					else
						fap.put("seriensiegStarted", true);
				} catch (JSONException ex) {
					ex.printStackTrace();
				}
				this.startedWithMaxime = true;
				MenuData.writeConfig();
			}
		}
	}

	/**
	 * A level of 0 does nothing, and the stored level only ever rises. On a rise it fires an event
	 * with the old and new level, queues a popup and returns true. Any exception is printed and
	 * yields false.
	 */
	public static boolean levelFullfilled(JSONObject fap, AXIOMUser user, int level) {
		boolean result = false;
		if (level != 0) {
			// neues Level erreicht
			try {
				int stored = fap.optInt("levelFullfilled", 0);
				if (stored < level) {
					fap.put("levelFullfilled", level);
					Factory.getMConfig().fireConfigChangedEvent("progress." + user.onlineName + "." + fap.optString("achievementId") + ".levelFullfilled", stored, level);
					showAchievement(fap.optString("achievementId"), level);
					result = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * minVar true keeps the lowest value and false keeps the highest. A missing stored value
	 * defaults to the opposite extreme, so the first real value wins. For example, stored 5 with
	 * progress 3 and minVar false changes nothing. Returns true only when it writes.
	 */
	public static boolean updateProgress(JSONObject fap, AXIOMUser user, int progress, boolean minVar) {
		try {
			int stored = fap.optInt("progress", minVar ? Integer.MAX_VALUE : Integer.MIN_VALUE);
			if (minVar && stored > progress || !minVar && stored < progress) {
				fap.put("progress", progress);
				Factory.getMConfig().fireConfigChangedEvent("progress." + user.onlineName + "." + fap.optString("achievementId") + ".progres", stored, progress);
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

}
