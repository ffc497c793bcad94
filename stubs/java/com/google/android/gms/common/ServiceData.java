package com.google.android.gms.common;

import com.google.android.gms.games.Player;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.plus.model.people.Person;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Google Play game services server: what it holds for the signed-in player, kept
 * in memory. The example or a test puts the data here; the stand-in clients answer from it.
 */
public final class ServiceData {
    /** The player who signs in. */
    public static Player player;
    /** The player's circles, as Plus lists them. */
    public static final List<Person> friends = new ArrayList<Person>();
    /** The game's achievements by id, with their state for the player. */
    public static final Map<String, Achievement> achievements = new LinkedHashMap<String, Achievement>();
    /** Each leaderboard's best score by player. */
    public static final Map<String, Map<Player, Long>> leaderboards = new HashMap<String, Map<Player, Long>>();
    /** The cloud-save slots by key. */
    public static final Map<Integer, byte[]> appState = new HashMap<Integer, byte[]>();
    /** When set, the next connect of any client fails with it. */
    public static ConnectionResult nextConnectFailure;
    /** When false, the network is down: writes are deferred and loads give stale data. */
    public static boolean online = true;

    private ServiceData() {
    }

    public static void clear() {
        player = null;
        friends.clear();
        achievements.clear();
        leaderboards.clear();
        appState.clear();
        nextConnectFailure = null;
        online = true;
    }
}
