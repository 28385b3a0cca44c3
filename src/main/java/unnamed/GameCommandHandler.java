package unnamed;

import java.util.Vector;

/**
 * Commands addressed to numbered screens. Every method takes the target screen id first; the other
 * arguments carry that command's content.
 */
public abstract interface GameCommandHandler
{
	public abstract void onChampionsEndSms(int screenId, String title, String message);

	public abstract void onMessage(int screenId, String label, int maxValue);

	/**
	 * items is a raw Vector, so element types are not checked.
	 */
	public abstract void onListReceived(int screenId, Vector items);

	public abstract void onChampionsData(int screenId, String title);

	public abstract void onScoreAvailable(int screenId, GameSprite sprite, String effect, int duration);

	public abstract void onChampions(int screenId, int index, String text);

	public abstract void onShowScores(int screenId, int index, String text);

	public abstract void onShowMoreGames(int screenId);

	public abstract void onShowMainMenuBackground(int screenId);

	public abstract void onShowCommunity(int screenId);

	public abstract void onShowPublishers(int screenId);

	public abstract void onShowMenu(int screenId, int level);

	public abstract void onHideMenu(int screenId, int level);
}
