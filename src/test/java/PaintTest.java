/*
 * Reads pixels from painted frames and compares colours on RGB only, since both helpers mask off
 * alpha with 0xffffff. The test paints the main menu and then a match brought to its rally,
 * checking colours at computed points and counting pixels of given colours.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;
import org.junit.Test;

public class PaintTest {
   /**
    * A one-pixel region read into a one-element array; scan length 1 suffices.
    */
   static int pixel(Image image, int x, int y) {
      int[] rgb = new int[1];
      image.getRGB(rgb, 0, 1, x, y, 1, 1);
      return rgb[0] & 0xffffff;
   }

   /**
    * Scans the whole image once, with the scan length equal to its width.
    */
   static int count(Image image, int colour) {
      int[] rgb = new int[image.getWidth() * image.getHeight()];
      image.getRGB(rgb, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
      int n = 0;
      for (int value : rgb) {
         n += (value & 0xffffff) == colour ? 1 : 0;
      }
      return n;
   }

   @Test
   public void paintsTheMainMenuAndAMatch() throws Exception {
      GamePhone phone = new GamePhone(null);
      phone.toMainMenu();
      Image menu = phone.paint();
      int h = menu.getHeight();
      assertEquals("the menu's panel", 0xffce45, pixel(menu, 12, phone.number("boxTop") + 12));
      // The shift binds looser than the minus, so the bar row is boxTop + contentTop + half of the
      // slack left below the items, + 2: with contentHeight 100 and 4 items of height 20 it is
      // boxTop + contentTop + 10 + 2.
      assertEquals("the selected item's bar", 0xffffff, pixel(menu, 30, phone.number("boxTop") + phone.number("contentTop")
            + (phone.number("contentHeight") - phone.items().size() * phone.number("itemHeight") >> 1) + 2));
      assertEquals("the soft-key bar", 0xe0e0e0, pixel(menu, 1, h - 1));

      phone.startMatch();
      phone.toRally();
      Image match = phone.paint();
      assertEquals("the sky", 0x243549, pixel(match, 2, 2));
      // 225280 is the colour 0x037000 written in decimal.
      assertTrue("the table", count(match, 225280) > 1000);
      assertTrue("the player", count(match, 0x2050d0) > 500);
   }
}
