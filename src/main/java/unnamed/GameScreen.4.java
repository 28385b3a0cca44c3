package unnamed;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

public final class GameScreen extends GameCanvas implements Tickable, Runnable
{
  private Object  lock;

  private static int globalState;

  private static int globalStep;

  public static GameScreen instance;

  public static boolean soundEnabled;
  public static boolean exiting;
  public static boolean paused;
  public static boolean hintsEnabled;
  public static boolean fullscreen;
  public static boolean canContinue;
  public static boolean debugMode;
  public static boolean exiting2;

  public static Object cacheA2;
  public static Object cacheB2;

  private long startTime;
  private int gameMode;
  private int[] counters;
  private int cursorRow;
  private boolean dirty;
  private Player music;
  private int cursor;
  private boolean needsRedraw;
  private int inputLimit;
  private String itemList;
  private GameSprite menu;
  private int messageCount;
  private Tickable listener;
  private int count;
  private Image logoImage;
  private Image titleImage;
  private Image backdropImage;
  private Object cmdAccept;
  private Object ballModel;
  private Object cmdSelect;
  private Object backCommand;
  private Object cancelCommand;
  private Object cmdSave;
  private char[] labelChars;
  private int bonusPoints;
  private String playerName;
  private int trophyTier;
  private boolean inputMode;
  private int angleCount;
  private int[] healthValues;
  private int optionIndex;
  private char[][] labelTexts;
  private GameSprite currentNode;
  private boolean closing;

  public Object configObject;

  public byte[][] soundData;
  public boolean active;
  public Image image;
  public GameSprite ballSprite;
  public GameSprite footerSprite;
  public GameSprite[] ballList;
  public char[][] text;
  public GameSprite screen;
  public int currentView;
  public boolean finished;
  public GameSprite spriteBank;
  public BowlingScreen animator;
  public char[] label;
  public char[] bannerText;

  Object extraData;
  int pendingKey;

  /**
   * Handles a confirm on the current menu: the selected item's entry in screen.attributes[3] is
   * either a direct target state or -1, which dispatches on the top of the stack and on
   * currentView.
   */
  private void updateState()
  {
    // -1: handled below, -4: no action, otherwise the state to switch to
    int stateValue = ((int[]) this.screen.attributes[3])[this.screen.getSelectedIndex()];
    // Only -1 takes the large branch; -4 falls through both branches and leaves the state
    // unchanged.
    if(stateValue == -1)
    {
      GameSprite screen = this.screen;
      int state = currentView;
      // The outer switch picks a handler set by the stack top; 5 and 6 share one handler set and 7
      // has its own.
      switch(peekStack())
      {
        case 5:
        case 6:
        {
          // The chosen item is read by id rather than index, so the tests below keep working
          // however the menu is ordered.
          int value = screen.getSelectedId();
          switch(state)
          {
            case 0:
              if(hasMultipleScreens())
              {
                selectTextIndex(value);
                saveGame(-1);
                replaceStack(15);
              }
              break;

            case 1:
              handleAction(screen, state, backCommand);
              break;

            case 3:
              if(!GameScreen.instance.closing)
              {
                playTrack(0, 0);
                setState(5);
              }
              else
              {
                startMatch(false);
              }
              break;

            case 5:
            case 6:
              // Item ids: 0 sets two players, 2 sets playerCount from paused, 3 resets state
              // first, 12 and 4 jump to other stacks, and any other id does nothing.
              if(value != 0)
              {
                if(value != 3)
                {
                  if(value != 2)
                  {
                    if(value != 12)
                    {
                      if(value != 4)
                        break;
                      GameSprite.resetFlag = true;
                      replaceStack(11);
                    }
                    else
                    {
                      replaceStack(13);
                    }
                  }
                  else if(!GameScreen.instance.closing)
                  {
                    // Gives 1 player, or 2 when paused is set.
                    BowlingScreen.playerCount = 1 + (paused ? 1 : 0);
                    // With hintsEnabled the flow goes through stack 11 before play, otherwise
                    // straight to 9.
                    replaceStack(hintsEnabled ? 11 : 9);
                    BowlingScreen.twoPlayer = false;
                  }
                  else
                  {
                    // While closing, each of the play choices goes to returnToMain(2) and sets
                    // twoPlayer, whichever id was picked.
                    returnToMain(2);
                    BowlingScreen.twoPlayer = true;
                  }
                }
                else if(!GameScreen.instance.closing)
                {
                  ((GameScreen)this).resetState();
                  if(isCommunityMode() && !needsRedraw)
                  {
                    labelChars = getInputBuffer();
                    replaceStack(hintsEnabled ? 11 : 9);
                  }
                  else
                  {
                    replaceStack(hintsEnabled ? 11 : 9);
                  }
                }
                else
                {
                  returnToMain(2);
                  BowlingScreen.twoPlayer = true;
                }
              }
              else if(!GameScreen.instance.closing)
              {
                BowlingScreen.playerCount = 2;
                replaceStack(hintsEnabled ? 11 : 9);
                BowlingScreen.twoPlayer = true;
              }
              else
              {
                returnToMain(2);
                BowlingScreen.twoPlayer = true;
              }
              break;

            case 7:
              if(hasMultipleScreens() && value == 0)
              {
                setState(19);
              }
              else if(value == 1)
              {
                // Toggling the flag rebuilds state 7 so its labels refresh; the selected index is
                // saved first and restored after, so the cursor stays on the same row.
                setActive(!active);
                ((GameScreen)this).saveGame(-1);
                // Music restarts only when the flag has just been turned on.
                if(active)
                {
                  playTrack(0, 0);
                }
                int selection = this.screen.getSelectedIndex();
                setState(7);
                this.screen.setSelectedIndex(selection);
              }
              else if(value == 2)
              {
                canContinue = !canContinue;
                ((GameScreen)this).saveGame(-1);
                int selection = this.screen.getSelectedIndex();
                setState(7);
                this.screen.setSelectedIndex(selection);
              }
              break;

            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 25:
              // Animated screens step on each confirm until isStateDone reports the end; after
              // that a confirm does nothing here.
              if(!isStateDone())
                stepAnimation();
              break;

            case 19:
              if(hasMultipleScreens())
              {
                String ourName = (playerName).trim();
                String name2 = new String(lookupText(!isCommunityMode() ? 310 : 309, text, 1)).trim();
                // first is 1 only when the trimmed player name equals the trimmed text picked by
                // mode (309 in community mode, 310 otherwise).
                int first = ourName.equals(name2) ? 1 : 0;
                selectTextIndex(value);
                if(first != 0)
                {
                  showNotFound();
                }

                replaceStack(14);
                saveGame(-1);
              }
              break;

            case 24:
              if(isCommunityMode())
              {
                // An empty or null input buffer sends a request and waits through setCursor(32,
                // 37) instead of going on to state 32.
                if(getInputBuffer() != null && getInputBuffer().length != 0)
                {
                  setState(32);
                }
                else
                {
                  setCursor(32, 37);
                  menu.sendRequest(listener);
                }
              }
              else
              {
                setState(4);
              }
              break;

            case 26:
              ((GameScreen)this).resetState();
              switch(screen.getSelectedId())
              {
                case 28:
                  ((GameScreen)this).trophyTier = 0;
                  setState(28);
                  break;

                case 29:
                  ((GameScreen)this).trophyTier = 1;
                  setState(29);
                  break;

                case 30:
                  ((GameScreen) this).trophyTier = 2;
                  setState(30);
                  break;
              }
              break;

            case 27:
              // Tier 0 (id 28) is always open; id 29 needs tier 0 unlocked and id 30 needs tier 1;
              // any other id or a locked tier ignores the confirm.
              if(!(value == 29 && instance.isTierUnlocked(0) || value == 30 && instance.isTierUnlocked(1) || value == 28))
              {
                break;
              }

              // In inputMode the tier screen goes back to 26 instead of opening the chosen tier.
              if(!((GameScreen)this).inputMode)
              {
                switch (value)
                {
                  case 28:
                    instance.trophyTier = 0;
                    break;
                  case 29:
                    instance.trophyTier = 1;
                    break;
                  case 30:
                    instance.trophyTier = 2;
                    break;
                }
                setState(value);
              }
              else
              {
                setState(26);
              }
              break;

            case 28:
              instance.trophyTier = 0;
              startMatch(instance.inputMode);
              break;

            case 29:
              instance.trophyTier = 1;
              startMatch(instance.inputMode);
              break;

            case 30:
              instance.trophyTier = 2;
              startMatch(instance.inputMode);
              break;

            default:
              if(isCommunityMode())
              {
                switch (state)
                {
                  case 32:
                    if(value == 0)
                    {
                      needsRedraw = false;
                      ((GameScreen)this).setShortTitle(new String(getInputBuffer()));
                      setState(4);
                    }
                    break;

                  case 33:
                    if(value != 0)
                    {
                      setState(4);
                      needsRedraw = true;
                      if(getInputBuffer().length == 0)
                      {
                        ((GameScreen)this).showNotFound();
                      }
                    }
                    else
                    {
                      setState(34);
                    }
                    break;

                  case 34:
                    if(label.length > 0)
                    {
                      // Operators CNG, SPR and NXT need a second field (state 35) before sending;
                      // other operators send the first field alone with a null second value.
                      if(getOperatorCommunity().equals("CNG") || getOperatorCommunity().equals("SPR") || getOperatorCommunity().equals("NXT"))
                      {
                        setState(35);
                      }
                      else
                      {
                        menu.sendCredentials(new String(label), null, listener);
                        setCursor(34, 36);
                      }
                    }
                    break;

                  case 35:
                    if(bannerText.length > 0)
                    {
                      menu.sendCredentials(new String(label), new String(bannerText), listener);
                      setCursor(35, 36);
                    }
                    break;

                  case 36:
                  case 37:
                  case 38:
                    setState(4);
                    break;

                  case 39:
                    beginRequest();
                    // messageCount keeps the raw selection while the query is sent as 10 - value;
                    // a value of 3 sends 7.
                    messageCount = value;
                    menu.sendQuery(10 - value, null, listener);
                    setCursor(39, 41);
                    break;

                  case 40:
                  case 41:
                  case 42:
                  case 45:
                  case 46:
                  case 47:
                    setState(44);
                    break;

                  case 43:
                    if(isStateDone())
                    {
                      setState(screen.getTargetState(ballModel));
                    }
                    else
                    {
                      stepAnimation();
                    }
                    break;

                  case 44:
                    if(value != 1)
                    {
                      if(value != 0)
                      {
                        // Id 3 starts a lobby request only for SPR, CNG and NXT; id 2 opens the
                        // lobby link only for SPR and NXT; any other id or operator does nothing.
                        if(!(getOperatorCommunity().equals("SPR") || getOperatorCommunity().equals("CNG") || getOperatorCommunity().equals("NXT"))
                            || value != 3)
                        {
                          if(!(getOperatorCommunity().equals("SPR") || getOperatorCommunity().equals("NXT")) || value != 2)
                          {
                            break;
                          }

                          StringBuffer s = new StringBuffer();
                          // The link is the lobby URI property followed by the main property,
                          // joined with no separator.
                          String url = ((MIDlet) AppHolder.midlet).getAppProperty("PCS-Game-Lobby-URI");
                          String main = ((MIDlet) AppHolder.midlet).getAppProperty("PCS-Game-Main");
                          s.append(url).append(main);
                          openUrl(s.toString());
                          break;
                        }

                        beginRequest();
                        menu.sendLobbyRequest(listener);
                        setCursor(3, 47);
                        break;
                      }

                      beginRequest();
                      menu.sendEntry("", 0, listener);
                      setCursor(43, 42);
                      break;
                    }
                    setState(39);
                    break;

                  case 61:
                  case 62:
                    if(!isStateDone())
                    {
                      stepAnimation();
                    }
                    else
                    {
                      GameScreen gs = (GameScreen)this;
                      // finished decides where the flow goes (9 when set, 5 otherwise) and is then
                      // cleared so the next pass starts fresh.
                      replaceStack(gs.finished ? 9 : 5);
                      gs.finished = false;
                    }
                    break;
                }
              }
              break;

          }

          break;
        }

        case 7:
        {
          int value = screen.getSelectedId();
          switch(state)
          {
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
              if(!isStateDone())
              {
                stepAnimation();
              }
              break;

            case 48:
              if(value != 0)
              {
                if(value == 2)
                {
                  setActive(!active);
                  saveGame(-1);
                  // Same rebuild as in state 7: the row index is kept across setState(48), and
                  // music plays only if the flag is now on.
                  int selection = this.screen.getSelectedIndex();
                  setState(48);
                  this.screen.setSelectedIndex(selection);
                  if(active)
                  {
                    playTrack(4, 0);
                  }
                }
                else if(value == 3)
                {
                  canContinue = !canContinue;
                  saveGame(-1);
                  int selection = this.screen.getSelectedIndex();
                  setState(48);
                  this.screen.setSelectedIndex(selection);
                }
              }
              else
              {
                popStack();
              }
              break;

            case 52:
            {
              popStack();
              GameScreen gs = (GameScreen) this;
              gs.inputMode = true;
              // Only player 1 is scheduled, with a 5000 delay; the false flag is passed on
              // unchanged.
              gs.animator.players[1].schedule(5000, false);
              break;
            }

            case 53:
            {
              // replayQueue holds pairs, so entry replayIndex is at 2*replayIndex and needs
              // 2*replayIndex+1 elements; with index 2 the size must be over 5.
              if(BowlingScreen.replayQueue.size() > (BowlingScreen.replayIndex << 1) + 1)
              {
                byte[] data = BowlingScreen.insertChunk(((GameScreen)this).getBytes(26),
                    readResource(GameSprite.resourcePath(((Integer)BowlingScreen.replayQueue.elementAt(BowlingScreen.replayIndex << 1)).intValue())));
                image = Image.createImage(data, 0, data.length);
                // Setting state 53 again shows the next replay image; when the queue runs out the
                // index is reset to 0 and the flow moves to 56.
                setState(53);
                break;
              }

              BowlingScreen.replayIndex = 0;
              image = null;
              setState(56);
              break;
            }

            case 54:
            {
              // Sprite references are dropped and the bank released before the player is detached,
              // so no old sprite stays attached.
              ballSprite = null;
              footerSprite = null;
              ballList = null;
              instance.spriteBank.release();
              GameScreen gs = (GameScreen)this;
              gs.animator.players[0].attach((GameSprite) null);

              // The flow goes on only after a player switch and while winStreak is not 5;
              // otherwise the screen stays cleared and nothing more happens.
              if(!gs.animator.playerSwitched || BowlingScreen.winStreak == 5)
              {
                break;
              }

              gs.animator.suspended = true;
              gs.animator.nextPhase = 13;
              gs.finished = true;
              if(isCommunityMode())
              {
                // fixed-point result: stat 2 divided by the square root of stat 1
                int result = fixedDiv(gs.getStat(2) << 12, fixedSqrt(gs.getStat(1) << 12)) >> 12;
                gs.animator.players[0].name.toCharArray();
                gs.submitResult(result);
              }
              resetScreen();
              decrementStateIndex();
              popStack();
              // The flow goes to stack 4 only in community mode without needsRedraw; otherwise it
              // goes to 9.
              replaceStack(needsRedraw || !isCommunityMode() ? 9 : 4);
              break;
            }

            case 55:
            {
              GameScreen gs = (GameScreen)this;
              ballSprite = null;
              footerSprite = null;
              ballList = null;
              instance.spriteBank.release();
              gs.animator.players[0].attach((GameSprite) null);
              resetScreen();
              decrementStateIndex();
              popStack();
              gs.resetState();
              // The result is sent only in community mode when needsRedraw is false; in every
              // other case debugMode is set, which makes the next state-5 pass go to 27.
              if(isCommunityMode() && !needsRedraw)
              {
                int result = fixedDiv(gs.getStat(2) << 12, fixedSqrt(gs.getStat(1) << 12)) >> 12;
                gs.animator.players[0].name.toCharArray();
                gs.submitResult(result);
              }
              if(!needsRedraw && isCommunityMode())
              {
                replaceStack(4);
              }
              else
              {
                debugMode = true;
                replaceStack(3);
              }
              // inputMode is cleared last so nothing earlier in this step sees the change.
              gs.inputMode = false;
              break;
            }

            case 59:
            {
              instance.animator.releaseResources();
              resetScreen();
              decrementStateIndex();
              popStack();
              replaceStack(9);
              break;
            }
          }
          break;
        }

        case 16:
          popStack();
          break;

      }
    }
    else if(stateValue != -4)
    {
      setState(stateValue);
    }

  }

  /**
   * Runs when the flow moves from stack state previous to state; it queues ring entries and sets
   * up the next screen.
   */
  private void handleCommand2(int previous, int state)
  {
    switch(state)
    {
      case 1:
        // In community mode entry 8 is pushed first, ahead of the fixed order below.
        if(isCommunityMode())
        {
          pushRing(8);
        }
        pushRing(12);
        pushRing(1);
        pushRing(2);
        pushRing(10);
        pushRing(0);
        pushRing(11);
        pushRing(3);
        pushRing(14);
        pushRing(4);
        setMenuState(null);
        configObject = null;
        break;

      case 2:
        setMenuState(null);
        configObject = null;
        break;

      case 3:
      case 4:
        // Coming back from a match (7, 8 or 9) drops the animator and removes these keys from the
        // sprite bank; currentView is saved first because resetScreen may change it.
        if(previous == 7 || previous == 8 || previous == 9)
        {
          int view = this.currentView;
          instance.animator.releaseResources();
          instance.animator = null;

          GameSprite spriteBank = instance.spriteBank;
          spriteBank.resources.remove(new Integer(121));
          spriteBank.resources.remove(new Integer(123));
          spriteBank.resources.remove(new Integer(124));
          spriteBank.resources.remove(new Integer(125));
          spriteBank.resources.remove(new Integer(126));
          spriteBank.resources.remove(new Integer(127));
          spriteBank.resources.remove(new Integer(100));
          spriteBank.resources.remove(new Integer(101));
          spriteBank.resources.remove(new Integer(102));
          spriteBank.resources.remove(new Integer(103));
          spriteBank.resources.remove(new Integer(104));
          spriteBank.resources.remove(new Integer(105));
          spriteBank.resources.remove(new Integer(106));
          spriteBank.resources.remove(new Integer(107));
          spriteBank.resources.remove(new Integer(2));
          spriteBank.resources.remove(new Integer(3));
          spriteBank.resources.remove(new Integer(4));
          spriteBank.resources.remove(new Integer(5));
          spriteBank.resources.remove(new Integer(6));
          spriteBank.resources.remove(new Integer(7));
          spriteBank.resources.remove(new Integer(8));
          spriteBank.resources.remove(new Integer(131));
          spriteBank.resources.remove(new Integer(130));
          spriteBank.resources.remove(new Integer(18));
          spriteBank.resources.remove(new Integer(20));
          spriteBank.resources.remove(new Integer(22));
          spriteBank.resources.remove(new Integer(19));
          spriteBank.resources.remove(new Integer(21));
          spriteBank.resources.remove(new Integer(108));
          spriteBank.resources.remove(new Integer(109));
          spriteBank.resources.remove(new Integer(110));
          spriteBank.resources.remove(new Integer(111));
          spriteBank.resources.remove(new Integer(112));
          spriteBank.resources.remove(new Integer(31));
          spriteBank.resources.remove(new Integer(113));
          spriteBank.resources.remove(new Integer(114));
          spriteBank.resources.remove(new Integer(115));

          resetScreen();
          // View 52 is remapped to 6 once the match resources are gone.
          if(view == 52)
          {
            currentView = 6;
          }
        }
        setMenuState(null);
        configObject = null;
        pushRing(4);
        pushRing(14);
        break;

      case 5:
        if(previous == 2)
        {
          logoImage = null;
          setState(3);
        }
        else if(previous != 6)
        {
          if(previous == 3)
          {
            if(currentView != 6)
            {
              // debugMode is read and then cleared, so it sends the flow to 27 only once.
              int state2 = !debugMode ? 5 : 27;
              debugMode = false;
              setState(state2);
            }
            else
            {
              setState(6);
            }
          }
          else if(previous == 1)
          {
            // The text index is reset when there is only one screen, or when there are several, no
            // game mode is set (-1) and IPC mode is off.
            if(hasMultipleScreens() && gameMode == -1 && !isIpcMode() || !hasMultipleScreens())
            {
              selectTextIndex(0);
            }
            if(hasMultipleScreens() && gameMode == -1)
            {
              setState(0);
              // Returns at once so setState(1) below is skipped.
              return;
            }
            setState(1);
          }
          else if(previous != 14)
          {
            if(previous == 15)
            {
              setState(1);
            }
            else if(previous == 16)
            {
              setState(bonusPoints);
            }
          }
          else
          {
            setState(7);
          }
        }
        else
        {
          // From 6 the flow goes to state 6 for one player and to 27 for more than one.
          setState(BowlingScreen.playerCount <= 1 ? 6 : 27);
        }
        break;

      case 6:
        if(!isCommunityMode() || needsRedraw)
        {
          // A winStreak of 0 goes to 27; a streak equal to getDifficultyScale does nothing; any
          // other streak starts the next match.
          if(BowlingScreen.winStreak == 0)
          {
            setState(27);
          }
          else if(BowlingScreen.winStreak != getDifficultyScale())
          {
            startMatch(true);
          }
        }
        else
        {
          if(getOperatorCommunity().equals("SPR") || getOperatorCommunity().equals("NXT") || getOperatorCommunity().equals("CNG"))
          {
            setCursor(60, 61);
            this.selectIndex(pendingKey);
          }
          else
          {
            setState(60);
          }
        }
        break;

      case 7:
        if(previous == 8 || previous == 9)
        {
          if(previous == 8)
          {
            initGame();
          }

          if(titleImage == null)
          {
            titleImage = loadImage("/title.png");
          }

          // Menu 48 opens only when the animator is not in phase 1 and stack 9 is not on top.
          if(instance.animator.phase == 1 || peekStack() == 9)
          {
            break;
          }
          setState(48);
        }
        break;

      case 8:
        // Leaving 9 with anything other than two players, or leaving 7 with a non-zero view, shows
        // the menu and returns early.
        if(previous == 9 && BowlingScreen.playerCount != 2)
        {
          showMenu();
          return;
        }
        if(previous == 7)
        {
          stopTrack(0);
          if(this.currentView != 0)
          {
            showMenu();
            return;
          }
        }
        break;

      case 9:
        // Arriving from 7 skips the screen reset and ring pushes; the track is stopped and the
        // menu cleared in every case.
        if(previous != 7)
        {
          resetScreen();
          decrementStateIndex();
          if(previous == 5)
          {
            text = null;
          }

          pushRing(14);
          pushRing(5);
          pushRing(14);
        }
        stopTrack(0);
        setMenuState(null);
        configObject = null;
        break;

      case 11:
        pushRing(6);
        setMenuState(null);
        configObject = null;
        break;

      case 13:
        pushRing(7);
        setMenuState(null);
        configObject = null;
        break;

      case 14:
      case 15:
        pushRing(0);
        pushRing(4);
        pushRing(14);
        pushRing(11);
        setMenuState(null);
        configObject = null;
        break;

      case 16:
        setState(2);
        break;

      case 17:
        pushRing(14);
        pushRing(13);
        setMenuState(null);
        configObject = null;
        break;
    }
  }
}
