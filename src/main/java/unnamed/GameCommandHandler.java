package unnamed;

import java.util.Vector;

/**
 * Commands addressed to numbered screens. Every method takes the target screen id first; the other
 * arguments carry that command's content.
 */
public abstract interface GameCommandHandler
{
	public abstract void showPrompt(int screenId, String title, String message);

	public abstract void setNumericField(int screenId, String label, int maxValue);

	/**
	 * items is a raw Vector, so element types are not checked.
	 */
	public abstract void setItems(int screenId, Vector items);

	public abstract void setTitle(int screenId, String title);

	public abstract void playSprite(int screenId, GameSprite sprite, String effect, int duration);

	public abstract void setTextAt(int screenId, int index, String text);

	public abstract void appendText(int screenId, int index, String text);

	public abstract void hideScreen(int screenId);

	public abstract void showScreen(int screenId);

	public abstract void stopMusic(int screenId);

	public abstract void playMusic(int screenId);

	public abstract void setSoundLevel(int screenId, int level);

	public abstract void setLevel(int screenId, int level);
}
