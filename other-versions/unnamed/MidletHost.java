/*
 * Binds a single static MIDlet instance to its game screen. The constructor stores both and shows
 * the screen, and the lifecycle calls start, pause or stop the game.
 */
package unnamed;

import game.GameScreen;
import unity.Bundlet;

public abstract class MidletHost extends Bundlet {
   private static MidletHost instance;
   private static GameScreen mainScreen;

   public static MidletHost getInstance() {
      return instance;
   }

   public static GameScreen getMainScreen() {
      return mainScreen;
   }

   public void destroyApp(boolean unconditional) {
      mainScreen.stopThread();
   }

   public void startApp() {
      mainScreen.startGame();
   }

   public MidletHost(GameScreen screen) {
      instance = this;
      mainScreen = screen;
      Bundlet.getDisplay(this).setCurrent(screen);
   }

   public void pauseApp() {
      // Pausing while the screen is exiting destroys the app instead.
      if (!mainScreen.exiting) {
         mainScreen.pauseGame();
      } else {
         this.destroyApp(true);
      }
   }
}
