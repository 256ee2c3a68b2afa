package au.com.solrotix.nowapps;

import android.os.Handler;
import android.os.Message;

import au.com.solrotix.nowapps.models.Fixture;
import au.com.solrotix.nowapps.models.FixtureRound;
import au.com.solrotix.nowapps.models.Ladder;
import au.com.solrotix.nowapps.models.Match;
import au.com.solrotix.nowapps.models.MatchStats;
import au.com.solrotix.nowapps.models.NewsFeed;
import au.com.solrotix.nowapps.models.TabularData;
import au.com.solrotix.nowapps.models.Teams;
import au.com.solrotix.nowapps.models.TwitterFeed;
import au.com.solrotix.nowapps.models.VideoFeed;

import java.io.Serializable;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Manages syncing of entities and broadcasting them afterwards
 */
public class SyncManager
{
	// Broadcast names
	public static final String			FIXTURE_UPDATED_BROADCAST 					= "FixtureUpdatedBroadcast";
	public static final String			TEAMS_UPDATED_BROADCAST 					= "TeamsUpdatedBroadcast";
	public static final String			NEWS_FEED_UPDATED_BROADCAST 				= "NewsFeedUpdatedBroadcast";
	public static final String			TWITTER_FEED_UPDATED_BROADCAST 			= "TwitterFeedUpdatedBroadcast";
	public static final String			VIDEO_UPDATED_BROADCAST						= "VideoUpdatedBroadcast";
	public static final String			LADDER_UPDATED_BROADCAST  					= "LadderUpdatedBroadcast";
	public static final String			ROUND_PLAYERS_UPDATED_BROADCAST 			= "RoundPlayersUpdatedBroadcast";
	public static final String			MATCH_STATS_UPDATED_BROADCAST 				= "MatchStatsUpdatedBroadcast";
	public static final String			ROUND_MATCH_STATS_UPDATED_BROADCAST 		= "RoundMatchStatsUpdatedBroadcast";
	public static final String			ROUND_PLAYER_STATS_UPDATED_BROADCAST 		= "RoundPlayerStatsUpdatedBroadcast";
	public static final String			ROUND_PLAYER_INJURIES_UPDATED_BROADCAST 	= "RoundPlayerInjuriesUpdatedBroadcast";
	public static final String			ROUND_TEAM_STATS_UPDATED_BROADCAST 		= "RoundTeamStatsUpdatedBroadcast";

	private static final int			MATCH_STATS_TIMER_INTERVAL 				= 45; // seconds
	private static final int			USER_ONLINE_TIMER_INTERVAL 				= 60; // seconds

	private Timer						_matchStatsTimer;
	/**
	 * The no-argument Handler binds to the Looper of the thread that builds this singleton, so the
	 * first getInstance() call must come from a thread with a Looper, normally the main thread.
	 * Otherwise construction throws.
	 */
	private Handler						_matchStatsTimerHandler 					= new Handler() {
		public void handleMessage( Message msg )
		{
			matchStatsTimerFired();
		}
	};

	private Timer 						_userOnlineTimer;
	private Handler 					_userOnlineTimerHandler;
	private JsonArray<JsonObject>		_currentUsersOnline						= new JsonArray<JsonObject>();
	private int							_currentlyViewedMatchID;

	/**
	 * The holder class is only loaded on the first getInstance() call, so the instance and its
	 * timers start lazily, and JVM class initialisation makes that thread-safe.
	 */
	private static class SingletonHolder
	{
		public static final SyncManager INSTANCE = new SyncManager();
	}

	/**
	 * Get the singleton instance
	 * 
	 * @return The SyncManager instance
	 */
	public static SyncManager getInstance()
	{
		return SingletonHolder.INSTANCE;
	}

	private SyncManager()
	{
		//
		// setup match stats timer
		//
		_matchStatsTimer = new Timer();

		// Both delay and period are 45 * 1000 = 45000 ms, so the first stats check happens 45
		// seconds after construction, not immediately.
		_matchStatsTimer.schedule
		(
			new TimerTask()
			{
				@Override
				public void run()
				{
					// TimerTask.run executes on the Timer's own background thread. Posting to the
					// handler moves the actual refresh onto the handler's thread.
					_matchStatsTimerHandler.obtainMessage().sendToTarget();
				}
			},

			MATCH_STATS_TIMER_INTERVAL * 1000,
			MATCH_STATS_TIMER_INTERVAL * 1000
		);

		// setup user online timer
		_userOnlineTimerHandler = new Handler()
		{
			@Override
			public void handleMessage( Message msg )
			{
				userOnlineTimerFired();
			}
		};

		//
		// setup user online timer
		//
		_userOnlineTimer = new Timer();

		// Fires every 60 * 1000 = 60000 ms, with the first run after one minute. syncFromLaunch
		// and syncFromResume cover the time before that.
		_userOnlineTimer.schedule
		(
			new TimerTask()
			{
				@Override
				public void run()
				{
					_userOnlineTimerHandler.obtainMessage().sendToTarget();
				}
			},

			USER_ONLINE_TIMER_INTERVAL * 1000,
			USER_ONLINE_TIMER_INTERVAL * 1000
		);
	}

	/**
	 * All broadcasts go through BroadcastCenter. Team, fixture, ladder and feed broadcasts carry
	 * null, and receivers read the refreshed singletons instead.
	 */
	private void postBroadcast( String name, Serializable object )
	{
		BroadcastCenter.getInstance().postBroadcast( name, object );
	}

	private void matchStatsTimerFired()
	{
		updateCachedStats();
	}

	private void userOnlineTimerFired()
	{
		// Both calls are asynchronous, so this user's online ping is not reflected in the count
		// fetched here.
		syncCurrentUsersOnline();

		setUserOnline();
	}

	/**
	 * Sync all caches and post broadcasts (usually called after app launch)
	 */
	public void syncFromLaunch()
	{
		//
		// sync everything
		//
		syncTeams();
		// Each sync starts its own request and broadcasts on its own completion, so broadcasts can
		// arrive in any order.
		syncFixture();
		syncLadder();
		syncVideoFeed();
		syncNewsFeed();
		syncTwitterFeed();
		syncCurrentUsersOnline();

		// mark currently online
		setUserOnline();
	}

	/**
	 * Called when an application resumes to refresh dynamic data (such as number of users online)
	 */
	public void syncFromResume()
	{
		syncCurrentUsersOnline();

		// mark currently online
		setUserOnline();
	}

	/**
	 * Refresh all teams and post a broadcast
	 */
	public void syncTeams()
	{
		Teams.getInstance().refresh
		(
			new CompletionHandler()
			{
				public void onComplete( Object object )
				{
					postBroadcast(TEAMS_UPDATED_BROADCAST, null );
				}
			}
		);
	}

	/**
	 * Refresh the fixture and post a broadcast
	 */
	public void syncFixture()
	{
		Fixture.getInstance().refresh
		(
			new CompletionHandler()
			{
				public void onComplete( Object object )
				{
					postBroadcast(FIXTURE_UPDATED_BROADCAST, null );
				}
			}
		);
	}

	/**
	 * Refresh the ladder and post a broadcast
	 */
	public void syncLadder()
	{
		Ladder.getInstance().refresh
		(
			new CompletionHandler()
			{
				public void onComplete( Object object )
				{
					postBroadcast(LADDER_UPDATED_BROADCAST, null );
				}
			}
		);
	}

	/**
	 * Refresh the video feed and post a broadcast
	 */
	public void syncVideoFeed()
	{
		VideoFeed.getInstance().refresh
		(
			new CompletionHandler()
			{
				public void onComplete( Object object )
				{
					postBroadcast( VIDEO_UPDATED_BROADCAST, null );
				}
			}
		);
	}

	/**
	 * Refresh the news feed and post a broadcast
	 */
	public void syncNewsFeed()
	{
		NewsFeed.getInstance().refresh
		(
			new CompletionHandler()
			{
				public void onComplete( Object object )
				{
					postBroadcast( NEWS_FEED_UPDATED_BROADCAST, null );
				}
			}
		);
	}

	/**
	 * Refresh the twitter feed and post a broadcast
	 */
	public void syncTwitterFeed()
	{
		TwitterFeed.getInstance().refresh
		(
			new CompletionHandler()
			{
				public void onComplete( Object object )
				{
					postBroadcast( TWITTER_FEED_UPDATED_BROADCAST, null );
				}
			}
		);
	}

	/**
	 * Sync the players for a fixture round and post a broadcast
	 * @param round The round for which to sync players
	 */
	public void syncPlayers( FixtureRound round )
	{
		round.refreshPlayers
		(
			new CompletionHandler<JsonArray<JsonObject>>()
			{
				public void onComplete( JsonArray<JsonObject> players )
				{
					postBroadcast( ROUND_PLAYERS_UPDATED_BROADCAST, players );
				}
			}
		);
	}

	/**
	 * Sync player injuries for a fixture round and post a broadcast
	 * @param round The round for which to sync player injuries
	 */
	public void syncPlayerInjuries( FixtureRound round )
	{
		HTTPClient.getInstance().getPlayerInjuriesForRound
		(
			round.getNumber(),

			new HTTPClient.ResultHandler<JsonObject>()
			{
				// Called when the request completes
				public void onResult( HTTPClient.Request request, HTTPClient.Response response, JsonObject result, Exception exception )
				{
					// This posts on every completion, including failures, where result may be null
					// and the exception is not inspected.
					postBroadcast( ROUND_PLAYER_INJURIES_UPDATED_BROADCAST, result );
				}
			}
		);
	}

	/**
	 * Sync match stats for a round and post a broadcast (also posts individual match stats broadcasts)
	 * @param round The round for which to sync match stats
	 */
	public void syncMatchStats( FixtureRound round )
	{
		App.log( "SyncManager.syncMatchStats - start" );

		round.refreshMatchStats
		(
			new CompletionHandler<JsonArray<JsonObject>>()
			{
				public void onComplete( JsonArray<JsonObject> matchStats )
				{
					App.log( "SyncManager.syncMatchStats - refresh callback" );
					// A null result posts no broadcasts at all, neither per match nor for the
					// round.
					if( matchStats != null )
					{
						// create a new list that will be the value posted in the round broadcast
						EntityTaggableList<MatchStats> roundStats = new EntityTaggableList<MatchStats>();

						for( JsonObject stats : matchStats )
						{
							// set the entity tag on each individual match stats json
							stats.setEntityTag( matchStats.getEntityTag() );

							int matchID = stats.getInt( "id" );

							// first check entity tags
							MatchStats cachedStats 	= Match.getCachedStats( matchID );
							MatchStats newStats 	= new MatchStats( stats );
							// An equal tag means the cache already holds this data. The cached
							// object is reused and nothing is written.
							if( cachedStats != null && cachedStats.getEntityTag().equals(newStats.getEntityTag()) )
							{
								App.log( "SyncManager.syncMatchStats - entity tag matches for stats for match : " + matchID );
							}
							else
							{
								App.log( "SyncManager.syncMatchStats - caching new stats for match : " + matchID );
								// If caching fails, cachedStats keeps its previous value. For a
								// match with nothing cached, that value is null, and null is then
								// broadcast and added to the round list.
								if ( Match.cacheStats(newStats, matchID) )
								{
									cachedStats = newStats;
								}
							}

							// post an individual match stats broadcast using the new cached stats
							postBroadcast( MATCH_STATS_UPDATED_BROADCAST, cachedStats );

							// add to fresh object
							roundStats.add( cachedStats );
						}

						// The round list carries the response's tag so receivers can compare it
						// with the per-match tags set above.
						roundStats.setEntityTag( matchStats.getEntityTag() );

						postBroadcast( ROUND_MATCH_STATS_UPDATED_BROADCAST, roundStats );
					}
				}
			}
		);
	}

	/**
	 * Sync player stats for a round and post a broadcast
	 * @param round The round for which to sync player stats
	 */
	public void syncPlayerStats( FixtureRound round )
	{
		round.refreshPlayerStats
		(
			new CompletionHandler<TabularData>()
			{
				public void onComplete( TabularData playerStats )
				{
					postBroadcast( ROUND_PLAYER_STATS_UPDATED_BROADCAST, playerStats );
				}
			}
		);
	}

	/**
	 * Sync team stats for a round and post a broadcast
	 * @param round The round for which to sync team stats
	 */
	public void syncTeamStats( FixtureRound round )
	{
		round.refreshTeamStats
		(
			new CompletionHandler<TabularData>()
			{
				public void onComplete( TabularData teamStats )
				{
					postBroadcast( ROUND_TEAM_STATS_UPDATED_BROADCAST, teamStats );
				}
			}
		);
	}

	/*
	 * Iterate all the cached match stats objects and ping the server for each one if (a) the relevant match is pre-game and starts within an hour or (b) the match is currently in progress. Where new data is returned (ie. the entity tags are different) it will automatically get cached and a broadcast sent
	 */
	private void updateCachedStats()
	{
		App.log( "SyncManager.updateCachedStats" );

		// Only matches already in the stats cache are polled. A match is added here by
		// syncMatchStats.
		for( final MatchStats matchStats : Match.getAllCachedMatchStats() )
		{
			boolean refresh = false;

			// if the game starts within an hour, or the match is in progress, refresh the cache
			long oneHour = 60 * 60 * 1000;

			// This also matches PRE games whose start time has already passed. For example, a
			// match at 14:30 checked at 13:45 gives 14:30 < 14:45, so it refreshes.
			if( matchStats.getStatus() == Match.Status.PRE && matchStats.getDateTime().getTime() < new Date().getTime() + oneHour )
			{
				refresh = true;
			}
			else if( matchStats.getStatus() == Match.Status.LIVE )
			{
				refresh = true;
			}

			if( refresh )
			{
				App.log( "SyncManager.updateCachedStats - about to refresh for " + matchStats.getMatchID() );

				Match.refreshMatchStats
				(
					matchStats.getMatchID(),

					new CompletionHandler<MatchStats>()
					{
						public void onComplete( MatchStats stats )
						{
							App.log( "SyncManager.updateCachedStats - refresh callback for " + matchStats.getMatchID() );

							boolean freshStats = false;

							// A null result or an unchanged tag leaves the cache untouched.
							if( stats != null && !stats.getEntityTag().equals( matchStats.getEntityTag() ) )
							{
								App.log( "SyncManager.updateCachedStats - caching new stats for match " + matchStats.getMatchID() );

								freshStats = Match.cacheStats( stats, matchStats.getMatchID() );
							}
							else
							{
								App.log( "SyncManager.updateCachedStats - entity tag matches " + matchStats.getMatchID() );
							}

							// A broadcast is sent on every refresh callback, even when nothing
							// changed. In that case it carries the previously cached stats.
							postBroadcast( MATCH_STATS_UPDATED_BROADCAST, freshStats ? stats : matchStats );
						}
					}
				);
			}
		}
	}
	public void setUserOnline()
	{
		// A match ID of 0 means no match is being viewed, so the app-wide online ping is sent
		// instead.
		if( _currentlyViewedMatchID != 0 )
		{
			HTTPClient.getInstance().postUserOnline( _currentlyViewedMatchID, null );
		}
		else
		{
			HTTPClient.getInstance().postUserOnline( null );
		}
	}

	// updates the list of how many users are online for each match
	private void syncCurrentUsersOnline()
	{
		HTTPClient.getInstance().getUsersOnline
		(
			new HTTPClient.ResultHandler< JsonArray<JsonObject> >()
			{
				@Override
				public void onResult( HTTPClient.Request request, HTTPClient.Response response, JsonArray<JsonObject> result, Exception exception )
				{
					// A failed or empty response keeps the previous list instead of clearing it.
					if( result != null )
					{
						// The reference is swapped whole, so readers in getCurrentUsersOnline
						// iterate either the old list or the new one.
						_currentUsersOnline = result;
					}
				}
			}
		);
	}

	// Returns the cached number of users online for the given match ID
	// If matchID is 0, returns how many users are online in the app as a whole
	public int getCurrentUsersOnline()
	{
		// Match ID 0 selects the app-wide count.
		return getCurrentUsersOnline( 0 );
	}

	public int getCurrentUsersOnline( int matchID )
	{
		int result = 0;

		for( JsonObject obj : _currentUsersOnline )
		{
			// The first entry with this matchId wins. Entry matchId 0 holds the app-wide total.
			if( obj.getInt( "matchId" ) == matchID )
			{
				result = obj.getInt( "onlineUsers" );
				break;
			}
		}

		// Returns 0 when the match is absent or no list has been fetched yet.
		return result;
	}

	public int getCurrentlyViewedMatchID()
	{
		return _currentlyViewedMatchID;
	}

	public void setCurrentlyViewedMatchID( int matchID )
	{
		// Takes effect at the next setUserOnline call, from resume, launch or the 60-second timer.
		_currentlyViewedMatchID = matchID;
	}
}
