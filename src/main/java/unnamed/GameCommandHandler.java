package unnamed;

import java.util.Vector;

/**
 * Answers of the community server, a method for each kind. Every method takes the request's id
 * first; the other arguments carry that answer's content.
 */
public abstract interface GameCommandHandler
{
	public abstract void onChampionsEndSms(int requestId, String name, String message);

	public abstract void onMessage(int requestId, String message, int status);

	/**
	 * items is a raw Vector, so element types are not checked.
	 */
	public abstract void onListReceived(int requestId, Vector items);

	public abstract void onChampionsData(int requestId, String name);

	public abstract void onScoreAvailable(int requestId, GameSprite leaderboard, String text, int value);

	public abstract void onChampions(int requestId, int status, String message);

	public abstract void onShowScores(int requestId, int status, String message);

	public abstract void onShowMoreGames(int requestId);

	public abstract void onShowMainMenuBackground(int requestId);

	public abstract void onShowCommunity(int requestId);

	public abstract void onShowPublishers(int requestId);

	public abstract void onShowMenu(int requestId, int status);

	public abstract void onHideMenu(int requestId, int status);
}
