/*
 * Creates the game's Layer through the game's own class loader and drives it only by reflection.
 * It loads a frame group in the game, gives the layer that group, a position and animation 1
 * without looping, then paints it on a black 176 by 220 image before and after 1000 ms of updates.
 * The sequence array is then read from the layer and handed to the game's isFinished.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import org.junit.Test;

public class LayerTest {
   private Object layer;

   /**
    * Looks the method up among Layer's own declared methods, opens it even when private and
    * invokes it on the current layer, so layer must be created first.
    */
   private Object run(String name, Class<?>[] types, Object... args) throws Exception {
      Method method = layer.getClass().getDeclaredMethod(name, types);
      method.setAccessible(true);
      return method.invoke(layer, args);
   }

   private Image paint() throws Exception {
      // The black fill makes every pixel the layer leaves untouched read 0.
      Image image = Image.createImage(176, 220);
      image.getGraphics().setColor(0);
      image.getGraphics().fillRect(0, 0, 176, 220);
      run("paint", new Class<?>[]{Graphics.class}, image.getGraphics());
      return image;
   }

   /** The net's shake, a one-shot: it starts two pixels high and ends where the net rests. */
   @Test
   public void aOneShotAnimationRunsToItsEndAndDrawsItsLastComposition() throws Exception {
      GamePhone phone = new GamePhone(null);
      phone.toMainMenu();
      phone.call("loadFrameGroup", new Class<?>[]{int.class, int.class}, 2, 0);
      Constructor<?> create = phone.game().getClassLoader().loadClass("Layer").getDeclaredConstructor();
      create.setAccessible(true);
      layer = create.newInstance();
      run("setFrameGroup", new Class<?>[]{int.class, int.class}, 2, 0);
      run("setPosition", new Class<?>[]{int.class, int.class}, 88, 100);
      run("setAnimation", new Class<?>[]{int.class, boolean.class}, 1, false);
      Image start = paint();
      assertEquals(0xf0f0f0, PaintTest.pixel(start, 88, 88));
      assertEquals(0, PaintTest.pixel(start, 88, 99));

      // Twenty updates of 50 ms give 1000 ms in all.
      for (int ms = 0; ms < 1000; ms += 50) {
         run("update", new Class<?>[]{int.class}, 50);
      }
      int[][] sequence = (int[][])GamePhone.field(layer.getClass(), "sequence").get(layer);
      assertTrue((Boolean)phone.call("isFinished", new Class<?>[]{int[][].class}, (Object)sequence));
      assertEquals("a finished one-shot keeps its animation", 1, GamePhone.field(layer.getClass(), "animation").get(layer));
      Image end = paint();
      // Rows 88 and 99 swap between the two paints: the first composition covers row 88 but not
      // 99, the last one the other way round.
      assertEquals(0, PaintTest.pixel(end, 88, 88));
      assertEquals(0xf0f0f0, PaintTest.pixel(end, 88, 99));
   }
}
