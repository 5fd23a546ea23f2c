/*
 * Checks the game's data against its code in MicroEmulator: int constants parsed from GameCanvas's
 * class file must load as strings or resources, each level's opponents must load down to their
 * sprite parts, and one archive read is redone through a buffered stream.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;

public class DataTest {
   /** The int constants of a class file. */
   static List<Integer> constants(String file) throws Exception {
      DataInputStream in = new DataInputStream(new ByteArrayInputStream(Files.readAllBytes(Paths.get(file))));
      // Skips the magic number and the two version shorts; the short after them is the constant
      // pool count, one more than its entries.
      in.skipBytes(8);
      int count = in.readUnsignedShort();
      List<Integer> ints = new ArrayList<Integer>();
      for (int i = 1; i < count; i++) {
         int tag = in.readUnsignedByte();
         if (tag == 1) {
            in.skipBytes(in.readUnsignedShort());
         } else if (tag == 3) {
            ints.add(in.readInt());
         } else if (tag == 5 || tag == 6) {
            in.skipBytes(8);
            i++;
         } else {
            // Method handles take 3 bytes; class, string, method type, module and package entries
            // take 2; every other tag takes 4.
            in.skipBytes(tag == 15 ? 3 : tag == 7 || tag == 8 || tag == 16 || tag == 19 || tag == 20 ? 2 : 4);
         }
      }
      return ints;
   }

   /**
    * After the boot (the index, the lists, the font, the strings, the levels and the tables),
    * every string and resource id the code names loads, and so do the frame groups and scripts
    * of every player the levels name.
    */
   @Test
   public void everyIdTheCodeNamesLoads() throws Exception {
      GamePhone phone = new GamePhone(null);
      phone.toMainMenu();
      Class<?>[] id = {int.class};
      for (int value : constants("target/classes/GameCanvas.class")) {
         // Bits 24 to 28 give the kind: the first script's id 0x3000100 has kind 0x3000000 and
         // passes the mask below, since 0x100 is under 0x8000.
         int kind = value & 0x1f000000;
         // Constants whose high 16 bits are 0x21ff are read as strings.
         if (value >>> 16 == 0x21ff) {
            assertNotNull("string " + value, phone.text(value));
         } else if ((value & 0xe0ff8000) == 0 && (kind == 0x2000000 || kind == 0x3000000 || kind == 0xb000000)
               || (value & 0xff000000) == 0x23000000) {
            assertNotNull("resource " + Integer.toHexString(value), phone.call("loadResource", id, value));
         } else if ((value & 0xff000000) == 0x25000000) {
            for (int listed : (int[])phone.call("readIntArray", id, value)) {
               assertNotNull("listed " + Integer.toHexString(listed), phone.call("loadResource", id, listed));
            }
         }
      }

      int[][][] levels = (int[][][])phone.get("levels");
      assertEquals(3, levels.length);
      // Row 0 of a level holds a string offset from 570360111 and, in column 2, the tutorial flag;
      // each later row is an opponent.
      assertEquals("the first level is the tutorial", 1, levels[0][0][2]);
      Class<?> actor = phone.game().getClassLoader().loadClass("Actor");
      byte[] pairs = (byte[])GamePhone.field(actor, "pairTable").get(null);
      // Frame groups 0 to 4 are always checked, plus pairs[1], the frame group of pair 0.
      List<Integer> groups = new ArrayList<Integer>(java.util.Arrays.asList(0, 1, 2, 3, 4, (int)pairs[1]));
      for (int[][] level : levels) {
         assertNotNull(phone.text(570360111 + level[0][0]));
         for (int r = 1; r < level.length; r++) {
            // Column 6 picks the opponent's pair in pairTable: its even byte is added to the
            // script base 50331904, its odd byte is the frame group.
            groups.add((int)pairs[level[r][6] * 2 + 1]);
            Object[] script = new Object[5];
            phone.call("readScript", new Class<?>[]{Object[].class, DataInput.class}, script, new DataInputStream(
                  new ByteArrayInputStream((byte[])phone.call("loadResource", id, 50331904 + pairs[level[r][6] * 2]))));
            assertTrue("the opponent's script has states", ((Object[])script[4]).length > 0);
            // Columns 10 onward are further string offsets from 570360111.
            for (int n = 10; n < level[r].length; n++) {
               assertNotNull("name " + level[r][n], phone.text(570360111 + level[r][n]));
            }
         }
      }

      for (int group : groups) {
         phone.call("loadFrameGroup", new Class<?>[]{int.class, int.class}, group, 0);
         short[][] parts = ((short[][][])phone.get("frameIds"))[group];
         assertNotNull("frame group " + group, parts);
         for (short[] composition : parts) {
            for (short part : composition) {
               // Layer.paint fetches only ids below 1368 through getObject, so only those must
               // resolve.
               assertTrue("object " + part, part >= 1368 || phone.call("getObject", id, (int)part) != null);
            }
         }
      }
   }

   /**
    * A buffered stream skips no further than its buffer, fewer bytes than asked. The entry read
    * after such a skip in archive 0x10 is still its own bytes.
    */
   @Test
   public void anArchiveEntryAfterAShortSkipReadsItsOwnBytes() throws Exception {
      GamePhone phone = new GamePhone(null);
      phone.toMainMenu();
      Class<?>[] id = {int.class};
      ((java.util.Hashtable<?, ?>)phone.get("cache")).clear();
      phone.set("currentFile", -1);
      phone.call("loadResource", id, 0x20100268);
      // A new buffered stream over archive 0x10 is moved to streamPos, where the game's own stream
      // stood after the first load, and then takes its place.
      DataInputStream archive = new DataInputStream(new BufferedInputStream(new FileInputStream("target/classes/10")));
      archive.readFully(new byte[phone.number("streamPos")]);
      phone.set("archive", archive);
      byte[] entry = (byte[])phone.call("loadResource", id, 0x20100271);
      byte[] file = Files.readAllBytes(Paths.get("target/classes/10"));
      // The test expects entry 0x20100271 to be the archive's last, so it must equal the file's
      // tail.
      assertArrayEquals(java.util.Arrays.copyOfRange(file, file.length - entry.length, file.length), entry);
   }
}
