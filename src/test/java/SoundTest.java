/*
 * Replaces the emulator's device with a dynamic proxy that records every vibrate argument and
 * forwards each call to the real device, so vibrations can be seen without changing behaviour.
 * FIRE then cycles the first settings item, and each answer is checked through its text, Sound's
 * static soundOn and vibrationOn flags, Sound's current player and the recorded vibrations.
 * Finally the settings are left, soundOn is forced true by hand and the saved settings reloaded.
 * The real device is put back in finally, as DeviceFactory's device is static and seen by every
 * later test.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import javax.microedition.media.Player;
import org.junit.Test;
import org.microemu.device.Device;
import org.microemu.device.DeviceFactory;

public class SoundTest {
   private GamePhone phone;
   private Class<?> sound;

   /**
    * Sound's members are static, so fields are read and methods invoked with a null receiver.
    */
   private boolean on(String name) throws Exception {
      return GamePhone.field(sound, name).getBoolean(null);
   }

   private Player playing() throws Exception {
      return (Player)GamePhone.field(sound, "current").get(null);
   }

   /**
    * Invokes a one-int static method of Sound by name, private ones included.
    */
   private void call(String name, int value) throws Exception {
      java.lang.reflect.Method method = sound.getDeclaredMethod(name, int.class);
      method.setAccessible(true);
      method.invoke(null, value);
   }

   @Test
   public void theSettingCyclesSoundVibrationAndOffAndPlayAndVibrateFollowIt() throws Exception {
      phone = new GamePhone(null);
      sound = phone.game().getClassLoader().loadClass("Sound");
      final Device phoneDevice = DeviceFactory.getDevice();
      final List<Object> vibrations = new ArrayList<Object>();
      DeviceFactory.setDevice((Device)Proxy.newProxyInstance(Device.class.getClassLoader(), new Class<?>[]{Device.class},
            (proxy, method, args) -> {
               if (method.getName().equals("vibrate")) {
                  vibrations.add(args[0]);
               }
               // Forwarding keeps the emulator working; the proxy only observes.
               return method.invoke(phoneDevice, args);
            }));
      try {
         phone.toMainMenu();
         phone.choose(phone.text(570360365));
         phone.await("the settings show", 5, () -> phone.state() == 27);
         assertEquals("the first answer, no sound, leaves vibration", phone.text(570360409), phone.items().get(0));

         phone.key(GamePhone.FIRE);
         assertEquals(phone.text(570360356), phone.items().get(0));
         assertFalse(on("soundOn") || on("vibrationOn"));
         // A direct vibrate call with both flags off must not reach the device.
         call("vibrate", 100);
         assertTrue("off does not vibrate", vibrations.isEmpty());

         phone.key(GamePhone.FIRE);
         assertEquals(phone.text(570360416), phone.items().get(0));
         assertTrue(on("soundOn") && !on("vibrationOn"));
         assertNotNull("sound on plays the setting's sound", playing());
         assertEquals(Player.STARTED, playing().getState());

         phone.key(GamePhone.FIRE);
         assertEquals(phone.text(570360409), phone.items().get(0));
         assertTrue(!on("soundOn") && on("vibrationOn"));
         // The first recorded vibration is the one switching to this answer caused, with argument
         // 800.
         assertEquals("vibration on vibrates", 800, vibrations.get(0));
         // A direct play with sound off must leave current null.
         call("play", 184549974);
         assertNull("sound off plays nothing", playing());

         phone.key(GamePhone.RIGHT_SOFT);
         phone.await("leaving the settings saves them", 5, () -> phone.state() == 22);
         // Forced true after saving, so only loadSettings overwriting it lets the assertion pass.
         GamePhone.field(sound, "soundOn").setBoolean(null, true);
         phone.call("loadSettings", new Class<?>[0]);
         assertFalse("the saved choice comes back", on("soundOn"));
      } finally {
         DeviceFactory.setDevice(phoneDevice);
      }
   }
}
