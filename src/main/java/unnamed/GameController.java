package unnamed;

/**
 * Type of GameScreen's controller field; nothing in the game reads or sets that field.
 */
public class GameController {
}
