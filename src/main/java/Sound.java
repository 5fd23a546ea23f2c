import java.io.ByteArrayInputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

/**
 * Sounds and vibration. Sounds are resources of kind 0xB, played through
 * javax.microedition.media; soundOn and vibrationOn are the player's settings.
 */
final class Sound {
   static boolean soundOn = true;
   static boolean vibrationOn = true;
   private static final Hashtable players = new Hashtable();
   /** The player started last, or null. */
   static Player current;

   private Sound() {
   }

   /**
    * Prepares the sound with the given id. A MIDI file starts with "MThd"; anything else is
    * taken as a WAV file. A sound the device cannot play stays unloaded.
    */
   static void load(int id) {
      Integer key = new Integer(id);
      if (players.get(key) != null) {
         return;
      }

      byte[] data = GameCanvas.loadResource(id);
      if (data == null) {
         return;
      }

      String type = data.length > 3 && data[0] == 'M' && data[1] == 'T' ? "audio/midi" : "audio/x-wav";
      try {
         Player player = Manager.createPlayer(new ByteArrayInputStream(data), type);
         player.realize();
         player.prefetch();
         players.put(key, player);
      } catch (Exception e) {
      } catch (Error e) {
      }

      GameCanvas.evict(id);
   }

   static void unload(int id) {
      Player player = (Player)players.remove(new Integer(id));
      if (player != null) {
         if (player == current) {
            current = null;
         }

         player.close();
      }
   }

   /**
    * Plays the sound from its start, stopping the one before, while sound is on.
    */
   static void play(int id) {
      if (!soundOn) {
         return;
      }

      load(id);
      Player player = (Player)players.get(new Integer(id));
      stop();
      if (player != null) {
         current = player;
         try {
            player.setMediaTime(0L);
            player.start();
         } catch (Exception e) {
         }
      }
   }

   static void stop() {
      if (current != null) {
         try {
            current.stop();
         } catch (Exception e) {
         }

         current = null;
      }
   }

   static void stopAll() {
      stop();
      for (Enumeration e = players.elements(); e.hasMoreElements(); ) {
         try {
            ((Player)e.nextElement()).stop();
         } catch (Exception ex) {
         }
      }
   }

   static void vibrate(int ms) {
      if (vibrationOn && GameCanvas.display != null) {
         GameCanvas.display.vibrate(ms);
      }
   }

   /**
    * Opens the url on the phone and ends the game.
    */
   static void launch(MIDlet midlet, String url) {
      try {
         midlet.platformRequest(url);
      } catch (Exception e) {
      }

      midlet.notifyDestroyed();
   }
}
