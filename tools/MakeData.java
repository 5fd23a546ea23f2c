/*
 * Builds the data resources the game loads and writes each as a file in the directory given as the
 * first argument, named by the hex of the id's low 15 bits. main runs the writers in an order that
 * matters: strings() only collects texts, name() keeps adding entries while levels() builds its
 * matches, and levels() writes the string archive 0x12 after every name exists. Numbers are
 * big-endian, as DataOutputStream writes them. The script section packs instruction words with
 * small encoder helpers, nests them in Ops and State trees, and serializes those with script().
 */
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Writes the game's data files in their plainest working form: the index and lists, the English
 * strings, the tables and frame groups, the levels, the font metrics, the players' scripts, and
 * blank placeholder images and sounds. The layouts are those GameCanvas's loaders read.
 * Run by hand from the project's root, and commit what it writes:
 * java tools/MakeData.java src/main/resources
 */
public class MakeData {
   /**
    * Set by main before any writer runs; every file is created inside it.
    */
   static File dir;

   public static void main(String[] args) throws IOException {
      dir = new File(args[0]);
      // Creates missing parent directories so a fresh path works.
      dir.mkdirs();
      index();
      strings();
      images();
      sounds();
      tables();
      levels();
      font();
      scripts();
   }

   /**
    * A body that writes a layout to a stream, so bytes() can turn any layout into an array.
    */
   interface Out {
      void to(DataOutputStream out) throws IOException;
   }

   /**
    * Runs the body on a stream over a memory buffer and returns what it wrote.
    */
   static byte[] bytes(Out body) throws IOException {
      ByteArrayOutputStream raw = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(raw);
      body.to(out);
      out.flush();
      return raw.toByteArray();
   }

   static void write(int id, byte[] data) throws IOException {
      // The name is the lowercase hex of the low 15 bits: 0x3000217 becomes 217 and 0xB000256
      // becomes 256. Ids with equal low bits share one file, and the later write wins.
      try (FileOutputStream out = new FileOutputStream(new File(dir, Integer.toHexString(id & 0x7fff)))) {
         out.write(data);
      }
   }

   /** An archive: its entries with listed ids and int offsets from the start of the file. */
   static byte[] archive(List<Integer> ids, List<byte[]> entries) throws IOException {
      return bytes(out -> {
         int count = ids.size();
         int offset = 8 + 6 * count;
         out.writeShort(0x4000);
         out.writeShort(count);
         for (int i = 0; i < count; i++) {
            out.writeShort(ids.get(i));
            out.writeInt(offset);
            offset += entries.get(i).length;
         }
         out.writeInt(offset);
         for (byte[] entry : entries) {
            out.write(entry);
         }
      });
   }

   /**
    * A short count, then each id as an int.
    */
   static byte[] list(int... ids) throws IOException {
      return bytes(out -> {
         out.writeShort(ids.length);
         for (int id : ids) {
            out.writeInt(id);
         }
      });
   }

   // ---- "/11": the index and the lists the boot reads ----

   static final int[] SOUNDS = {0xB000256, 0xB000254, 0xB00021B, 0xB000223, 0xB00022C};

   static void index() throws IOException {
      // An int 0, one language record (count byte 1, then code and display name as writeUTF
      // strings), and an int 0x12, the number the string archive is written under.
      byte[] index = bytes(out -> {
         out.writeInt(0);
         out.writeByte(1);
         out.writeUTF("en");
         out.writeUTF("English");
         out.writeInt(0x12);
      });
      // Ids and payloads pair by position: the sound list, the index, then three id lists.
      write(0x11, archive(List.of(0x208, 0x209, 0x20a, 0x20b, 0x20d), List.of(
            list(SOUNDS), index, list(0x2000244, 0x2000124), list(0x200025c, 0x200022b), list(0x2000245))));
   }

   // ---- "/12": the English strings, and the names from entry 0x12f on ----

   static final List<Integer> stringIds = new ArrayList<>();
   /**
    * Parallel lists filled by text(): archive entry i gets id stringIds[i] and body
    * stringTexts[i].
    */
   static final List<byte[]> stringTexts = new ArrayList<>();

   /**
    * Stores raw UTF-8 with no length prefix, as the archive's offsets give each entry's length; an
    * entry id added twice is written twice.
    */
   static void text(int entry, String text) {
      stringIds.add(entry);
      stringTexts.add(text.getBytes(java.nio.charset.StandardCharsets.UTF_8));
   }

   /** Adds a name and returns its offset from entry 0x12f, as the levels and Actor count them. */
   static int name(String text) {
      int offset = NAMES.indexOf(text);
      if (offset < 0) {
         offset = NAMES.size();
         NAMES.add(text);
         text(0x12f + offset, text);
      }
      return offset;
   }

   /**
    * The order of first use fixes each name's offset and so its entry id 0x12f + offset.
    */
   static final List<String> NAMES = new ArrayList<>();

   /**
    * The three names go first to hold offsets 0 to 2; the rest are fixed entries, and nothing is
    * written until levels() writes the archive.
    */
   static void strings() throws IOException {
      name("Tutorial");
      name("You");
      name("Player");
      text(0x10f, "Player");
      text(0x110, "Do you want sound?");
      text(0x11c, "Yes");
      text(0x11d, "No");
      text(0x11e, "OK");
      text(0x11f, "Change");
      text(0x120, "Back");
      text(0x121, "Exit");
      text(0x1db, "Tutorial");
      text(0x1dc, "Practice");
      text(0x1dd, "The next match is a training match. OK plays it, Back skips it.");
      text(0x1de, "Training");
      text(0x1df, "Your saved game stopped in the tutorial.");
      text(0x1e0, "Tutorial complete!");
      text(0x1e1, "Tutorial");
      text(0x1e2, "Good serve! Press 4 or 6 to aim left or right. When the ball comes back, press 2, 5 or 8 as the guide shows HIT!");
      text(0x1e3, "Well played! Points you win fill your power bar. It is full now: press * while the ball comes to you for a special shot.");
      text(0x1e4, "A special shot! You have finished the tutorial.");
      text(0x1e5, "Missed! Wait for the guide to show HIT!, then press 2, 5 or 8.");
      text(0x20e, "Reset progress");
      text(0x20f, "New to table tennis? The tutorial shows you how to serve, return and play a special shot.");
      text(0x211, "Results");
      text(0x212, "Help");
      text(0x214, "Tip");
      text(0x215, "Quit this match?");
      text(0x216, "You win!");
      text(0x218, "Game over");
      text(0x219, "More games");
      text(0x21a, "Continue");
      text(0x21c, "You have won every cup!");
      text(0x21d, "Best of %0s games");
      text(0x21e, "Serve with 5. Press 4 or 6 to aim left or right. As the ball reaches you, press 2 for a lob, "
            + "5 for a drive or 8 for a smash: a hit too early or too late may go into the net or out. "
            + "Points you win fill the power bar; when it is full, press * as the ball comes for a special shot. "
            + "A game goes to the first to reach its points with two ahead.");
      text(0x220, "First to %0s points");
      text(0x222, "Press 5 to go on");
      text(0x224, "Sound: off");
      text(0x225, "New game");
      text(0x226, "Point: %0s");
      text(0x228, "Sounds: placeholders");
      text(0x22a, "%0sFinal match");
      text(0x22d, "Settings");
      text(0x230, "Quick match");
      text(0x231, "Delete all progress?");
      text(0x232, "%0s won game %1s!");
      text(0x233, "Paused");
      text(0x235, "Game %0s");
      text(0x236, "You can now replay every match you reached from Quick match.");
      text(0x237, "Main menu");
      text(0x238, "Play");
      text(0x239, "Games");
      text(0x23a, "Start a new game? Your saved game will be lost.");
      text(0x23b, "You won the match.");
      text(0x23c, "OK plays again, Back quits.");
      text(0x23d, "Restart");
      text(0x23f, "Table Tennis");
      text(0x240, "The next cup is open.");
      text(0x241, "Games: %0s - %1s");
      text(0x242, "Get ready for your next opponent.");
      text(0x243, "About");
      text(0x246, "Quit the game?");
      text(0x247, "High scores");
      text(0x248, "Cup won");
      text(0x24a, "You have won the %0s!");
      text(0x24b, "Training");
      text(0x24f, "Loading...");
      text(0x250, "Code: Sample Studio");
      text(0x253, "You lost the match.");
      text(0x258, "Game");
      text(0x259, "Sound: vibrate");
      text(0x25a, "Art: placeholders");
      text(0x25d, "Visit the web site for more games?");
      text(0x260, "Sound: on");
      text(0x261, "Resume");
      text(0x265, "Play the tutorial?");
      text(0x266, "More games at %0s");
   }

   // ---- images: blank placeholders, one colour each ----

   /** An indexed PNG of one colour; its palette is the second chunk, as palette patches need. */
   static byte[] png(int width, int height, int colour) throws IOException {
      byte[] header = bytes(out -> {
         out.writeInt(width);
         out.writeInt(height);
         out.writeByte(8);
         out.writeByte(3);
         out.writeByte(0);
         out.writeByte(0);
         out.writeByte(0);
      });
      // Each row is a filter byte plus one index byte per pixel, all zero: no filter and palette
      // entry 0. A 10 by 12 image takes 11 × 12 = 132 bytes.
      byte[] pixels = new byte[(width + 1) * height];
      Deflater deflater = new Deflater();
      deflater.setInput(pixels);
      deflater.finish();
      // Deflater writes the zlib stream IDAT needs; the buffer is the input's size plus 64, and
      // copyOf keeps only the count deflate returned.
      byte[] buffer = new byte[pixels.length + 64];
      byte[] packed = java.util.Arrays.copyOf(buffer, deflater.deflate(buffer));
      return bytes(out -> {
         out.write(new byte[]{(byte)0x89, 'P', 'N', 'G', 13, 10, 26, 10});
         chunk(out, "IHDR", header);
         chunk(out, "PLTE", palette(colour));
         chunk(out, "IDAT", packed);
         chunk(out, "IEND", new byte[0]);
      });
   }

   /**
    * Red, green and blue bytes from 0xRRGGBB: 0xd02020 gives d0, 20, 20.
    */
   static byte[] palette(int colour) {
      return new byte[]{(byte)(colour >> 16), (byte)(colour >> 8), (byte)colour};
   }

   /**
    * Length, ASCII type, data, then a CRC over type and data but not the length, as PNG defines.
    */
   static void chunk(DataOutputStream out, String type, byte[] data) throws IOException {
      CRC32 crc = new CRC32();
      crc.update(type.getBytes());
      crc.update(data);
      out.writeInt(data.length);
      out.writeBytes(type);
      out.write(data);
      out.writeInt((int)crc.getValue());
   }

   /** A palette patch: the new palette and its chunk's CRC, written over a PNG from byte 41. */
   static byte[] patch(int colour) throws IOException {
      CRC32 crc = new CRC32();
      crc.update("PLTE".getBytes());
      crc.update(palette(colour));
      return bytes(out -> {
         out.write(palette(colour));
         out.writeInt((int)crc.getValue());
      });
   }

   /**
    * Every file here is one colour; the patch() files are seven bytes, not images.
    */
   static void images() throws IOException {
      write(0x111, png(10, 12, 0xd02020));
      // Eight files, 0x112 to 0x119.
      for (int i = 0; i < 8; i++) {
         write(0x112 + i, png(6, 6, 0x603010));
      }
      write(0x11a, png(8, 8, 0x20a020));
      write(0x11b, png(9, 5, 0x603010));
      write(0x122, png(64, 18, 0xe0e0e0));
      write(0x124, png(8, 10, 0xffffff));
      // Ten files, 0x125 to 0x12e.
      for (int d = 0; d < 10; d++) {
         write(0x125 + d, png(10, 14, 0xffffff));
      }
      write(0x213, png(36, 12, 0x909090));
      write(0x252, patch(0xe0c020));
      write(0x263, patch(0xe08020));
      write(0x21f, patch(0xe02020));
      write(0x221, png(4, 14, 0xe0e0e0));
      write(0x25e, png(95, 4, 0xe0e0e0));
      write(0x22b, png(5, 5, 0x804020));
      write(0x25c, png(5, 5, 0x804020));
      write(0x227, patch(0xc06030));
      write(0x22e, png(176, 30, 0x203060));
      write(0x22f, png(60, 15, 0x404040));
      write(0x255, png(50, 5, 0x202020));
      write(0x244, png(100, 40, 0xf0f0f0));
      write(0x245, png(120, 60, 0x3050a0));
      write(0x24d, png(8, 8, 0xffffff));
      write(0x24c, png(8, 8, 0xf0f0a0));
      write(0x210, patch(0xff9000));
      write(0x25f, patch(0xff40ff));
      write(0x24e, png(8, 3, 0x303030));
   }

   // ---- sounds: blank MIDI files, one empty track each ----

   static void sounds() throws IOException {
      byte[] midi = bytes(out -> {
         out.writeBytes("MThd");
         out.writeInt(6);
         out.writeShort(0);
         out.writeShort(1);
         out.writeShort(96);
         out.writeBytes("MTrk");
         out.writeInt(4);
         out.write(new byte[]{0, (byte)0xff, 0x2f, 0});
      });
      // Each SOUNDS id and the two after the loop get the same bytes.
      for (int id : SOUNDS) {
         write(id, midi);
      }
      write(0xB0001D4, midi);
      write(0xB0001D5, midi);
   }

   // ---- "/10": the tables and the frame groups; "/3": the sprites' images ----

   /** Object id: {width, height, colour}. An object's image is sprite and slot number id. */
   static final int[][] OBJECTS = {
         {130, 40, 0x705040}, {10, 3, 0xffffff}, {6, 6, 0xfff080}, {14, 3, 0xe0e0e0},
         {8, 8, 0xffe000}, {30, 30, 0xffd000}, {190, 10, 0xf0f0f0}, {70, 26, 0x202040},
         {6, 2, 0xffffff}, {40, 40, 0xff60ff}, {24, 24, 0xa040ff}, {24, 40, 0x2050d0},
         {10, 10, 0xd02020}, {16, 26, 0xc03030}, {7, 7, 0x202020}, {16, 26, 0x30a040},
         {7, 7, 0xd02020}, {16, 26, 0xe0a000}, {7, 7, 0x202020}};
   /**
    * The last of the 715 slots tables() writes (0 to 714); every id past OBJECTS maps to it.
    */
   static final int EMPTY_SLOT = 714;

   /**
    * An object id and its x, y offset from the anchor.
    */
   static int[] part(int id, int dx, int dy) {
      return new int[]{id, dx, dy};
   }

   /**
    * A composition index and a time in ms; group() stores ms / 10, so 125 becomes 12 and anything
    * under 10 becomes 0.
    */
   static int[] step(int composition, int ms) {
      return new int[]{composition, ms};
   }

   /** A frame group with one object set holding every object its compositions use. */
   static byte[] group(int[][][] compositions, int[][][] animations) throws IOException {
      int[] bits = new int[43];
      for (int[][] composition : compositions) {
         for (int[] part : composition) {
            if (part[0] < 1368) {
               bits[part[0] / 32] |= 1 << part[0] % 32;
            }
         }
      }
      return bytes(out -> {
         out.writeShort(compositions.length);
         for (int[][] composition : compositions) {
            out.writeByte(composition.length);
            for (int[] part : composition) {
               out.writeShort(part[0]);
               out.writeShort(part[1]);
               out.writeShort(part[2]);
            }
         }
         out.writeShort(animations.length);
         for (int[][] animation : animations) {
            out.writeByte(animation.length);
            for (int[] step : animation) {
               out.writeShort(step[0]);
               out.writeShort(step[1] / 10);
            }
         }
         out.writeByte(1);
         for (int word : bits) {
            out.writeInt(word);
         }
         out.writeByte(0);
      });
   }

   /** The compositions and animations of a player: idle, ready, swing, serve, cheer, sad, special. */
   static byte[] player(int body, int bat, int w, int h, int reach) throws IOException {
      int x = -(w >> 1);
      int[][][] compositions = {
            {part(body, x, -h), part(bat, reach, -h * 2 / 3)},
            {part(body, x, -h), part(bat, reach, -h * 4 / 5)},
            {part(body, x, -h), part(bat, -reach, -h * 4 / 5)},
            {part(body, x, -h), part(bat, -reach - 6, -h * 2 / 3)},
            {part(body, x, -h), part(bat, reach, -h - 4)},
            {part(body, x, -h - 4), part(bat, 2, -h - 16)},
            {part(body, x, -h + 2), part(bat, reach, -h / 3)}};
      int[][][] animations = {
            {step(0, 500)}, {step(1, 500)}, {step(2, 120), step(3, 240), step(1, 240)},
            {step(4, 300), step(2, 150), step(3, 250), step(0, 300)}, {step(5, 250), step(0, 250)},
            {step(6, 500)}, {step(3, 100), step(5, 100)}};
      return group(compositions, animations);
   }

   /**
    * Writes archive 0x10, holding the table blob as entry 0x268 and the frame groups from 0x269
    * on, and archive 3, holding one PNG per OBJECTS row from 0x275 on.
    */
   static void tables() throws IOException {
      // In order: 54 zero shorts, the short 369 and 12 zero shorts; 715 slot records of a short
      // and byte -1; 1368 id records of a short slot and two zero bytes; 14 records of an int, two
      // shorts and a byte; then 4 zero shorts.
      byte[] tables = bytes(out -> {
         for (int i = 0; i < 54; i++) {
            out.writeShort(0);
         }
         out.writeShort(369);
         for (int i = 1; i < 13; i++) {
            out.writeShort(0);
         }
         for (int slot = 0; slot < 715; slot++) {
            // Slots below 19, the OBJECTS count, hold their own number; the others hold 0.
            out.writeShort(slot < OBJECTS.length ? slot : 0);
            out.writeByte(-1);
         }
         for (int id = 0; id < 1368; id++) {
            // Ids below 19 map to their own slot, every higher id to EMPTY_SLOT.
            out.writeShort(id < OBJECTS.length ? id : EMPTY_SLOT);
            out.writeByte(0);
            out.writeByte(0);
         }
         for (int i = 0; i < 14; i++) {
            out.writeInt(0);
            out.writeShort(0);
            out.writeShort(0);
            // Only the first record's last byte is 1 and the second's 2; the other twelve are 0.
            out.writeByte(i == 0 ? 1 : i == 1 ? 2 : 0);
         }
         for (int i = 0; i < 4; i++) {
            out.writeShort(0);
         }
      });
      int[][] none = {};
      int[][] mark = {part(1, -5, -1)};
      // 26 animations for the fifth group: 0 to 22 show the empty composition for 100 ms, 23 to 25
      // run the two others.
      int[][][] special = new int[26][][];
      for (int a = 0; a < 23; a++) {
         special[a] = new int[][]{step(0, 100)};
      }
      special[23] = new int[][]{step(1, 100), step(2, 100)};
      special[24] = new int[][]{step(2, 150), step(0, 50)};
      special[25] = new int[][]{step(1, 150), step(2, 150), step(0, 100)};
      // Nine groups, stored under 0x269 plus their position: a one-part group, a group of small
      // marks, a three-pose group, a two-composition group, the special group, and four players
      // from player() as 0x26e to 0x271.
      List<byte[]> groups = List.of(
            group(new int[][][]{{part(0, 0, 40)}}, new int[][][]{{step(0, 1000)}}),
            group(new int[][][]{none, mark, {part(2, -3, -3)}, {part(3, -7, -1)}, {part(4, -8, 0)}, {part(5, -15, -15)}},
                  new int[][][]{{step(1, 300)}, {step(1, 300)}, {step(0, 100)}, {step(0, 100)},
                        {step(2, 150), step(0, 50)}, {step(2, 150), step(0, 50)}, {step(3, 300)},
                        {step(1, 300)}, {step(1, 300)}, {step(4, 200), step(0, 200)},
                        {step(5, 200), step(0, 100), step(5, 200)}}),
            group(new int[][][]{{part(6, -95, -10)}, {part(6, -95, -12)}, {part(6, -95, -8)}},
                  new int[][][]{{step(0, 1000)}, {step(1, 80), step(2, 80), step(1, 80), step(0, 80)},
                        {step(2, 80), step(1, 80), step(2, 80), step(0, 80)}}),
            group(new int[][][]{none, {part(7, -35, -13), part(1368, -14, -7), part(8, -3, -1), part(1369, 4, -7)}},
                  new int[][][]{{step(0, 100)}, {step(1, 2000)}}),
            group(new int[][][]{none, {part(9, -20, -60)}, {part(10, -12, -52)}}, special),
            player(11, 12, 24, 40, 10),
            player(13, 14, 16, 26, 7),
            player(15, 16, 16, 26, 7),
            player(17, 18, 16, 26, 7));
      List<Integer> ids = new ArrayList<>(List.of(0x268));
      List<byte[]> entries = new ArrayList<>(List.of(tables));
      for (int g = 0; g < groups.size(); g++) {
         ids.add(0x269 + g);
         entries.add(groups.get(g));
      }
      write(0x10, archive(ids, entries));
      // The same lists are reused for the sprite archive once 0x10 is written.
      ids.clear();
      entries.clear();
      for (int i = 0; i < OBJECTS.length; i++) {
         ids.add(0x275 + i);
         // Image i takes width, height and colour from OBJECTS row i.
         entries.add(png(OBJECTS[i][0], OBJECTS[i][1], OBJECTS[i][2]));
      }
      write(3, archive(ids, entries));
   }

   // ---- "/217": the levels ----

   /**
    * A match of a level: the music (-1 none), the opponent's pair in Actor.pairTable, the games
    * and the points of a game, the opponent's three labels, and the two lines of the intro.
    */
   static int[] match(int music, int pair, int games, int points, String opponent, String club, String rank,
         String opponentLine, String playerLine) {
      return new int[]{1, 1, 0, 0, music, 0, pair, 0, games, points, name(opponent), name(club), name(rank),
            name(opponentLine), name(playerLine)};
   }

   static void levels() throws IOException {
      // Each level is a header row of name offset, music and a third byte, followed by its
      // matches.
      int[][][] levels = {
            {{name("Tutorial"), -1, 1},
                  match(-1, 2, 1, 3, "Coach Kim", "Coach", "Trainer", "Let me show you how it is done.", "I am ready to learn!")},
            {{name("Amateur Cup"), -1, 0},
                  match(-1, 1, 1, 3, "Sam Lo", "Town club", "Amateur", "You will not get a single point!", "We will see about that."),
                  match(0, 3, 3, 5, "Mia Ray", "City club", "Amateur", "Nice serve... for a beginner.", "Let the ball do the talking.")},
            {{name("Pro Cup"), 1, 0},
                  match(1, 1, 3, 7, "Ken Ito", "National team", "Pro", "I have never lost at home.", "There is a first time for everything."),
                  match(0, 3, 3, 11, "Ava Sun", "World tour", "Champion", "Show me what you have got.", "Watch closely.")}};
      // Offsets follow first use: Tutorial, You and Player from strings() hold 0 to 2 and the
      // tutorial match's five labels 3 to 7, so Amateur Cup gets 8. A name added before it stops
      // the run here, before the levels, strings, font and scripts are written.
      if (name("Amateur Cup") != 8) {
         throw new IllegalStateException("the demo's level must be name 8, not " + name("Amateur Cup"));
      }
      // Level count, then per level its match count (rows minus the header), the header's three
      // bytes and every match value as a byte.
      write(0x3000217, bytes(out -> {
         out.writeByte(levels.length);
         for (int[][] level : levels) {
            out.writeByte(level.length - 1);
            out.writeByte(level[0][0]);
            out.writeByte(level[0][1]);
            out.writeByte(level[0][2]);
            for (int r = 1; r < level.length; r++) {
               for (int value : level[r]) {
                  out.writeByte(value);
               }
            }
         }
      }));
      // Written here, after the levels added their names; written in strings() it would lack every
      // name the levels add.
      write(0x12, archive(stringIds, stringTexts));
   }

   // ---- "/123": the bitmap font's metrics, one glyph and one space ----

   static void font() throws IOException {
      // Five zero bytes, the bytes 10, 1 and 0, two shorts of 1, then each glyph as a writeUTF
      // string followed by its fixed bytes: ten for A, two for the space.
      write(0x3000123, bytes(out -> {
         out.write(new byte[5]);
         out.writeByte(10);
         out.writeByte(1);
         out.writeByte(0);
         out.writeShort(1);
         out.writeShort(1);
         out.writeUTF("A");
         out.write(new byte[]{0, 0, 0, 0, 6, 8, 0, 0, 7, 0});
         out.writeUTF(" ");
         out.write(new byte[]{0, 4});
      }));
   }

   // ---- the actors' scripts (resource 0x3000100 + n), in GameCanvas's instruction words ----

   /** Script registers: 0 to 15 the scratch window, L(n) the script's own locals. */
   static int L(int n) {
      // Locals start at register 16, right after the scratch registers: L(1) is 17.
      return 16 + n;
   }

   /**
    * Comparison codes go in a word's top four bits; SCRATCH, 15, is the register cmpi and message
    * write into.
    */
   static final int EQ = 5, NE = 8, LT = 10, LE = 11, GT = 6, GE = 7, ALWAYS = 0, SCRATCH = 15;
   static final int MY_TURN = 2, SHOT = 5, TO_LANE = 0x302, PERCENT = 0x305, BALL_VARIANT = 0x30f, SHOT_KIND = 0x310;
   static final int TUTORIAL_STEP = 12;
   static final int SWITCH = 0, ACTION = 4, DATA = 7, ANIMATION = 8, SERVE = 0xb, GUIDE = 0xc, SPEED_SCALE = 0xd;
   static final int SET_TARGET = 9, SET_SPEED = 8, SET_TUTORIAL_STEP = 0xc;

   static int set(int dest, int value) {
      // Field layout of the encoders: opcode in the top bits, destination at bit 21, first source
      // at 16, second at 11, a 16-bit immediate at the bottom. Register fields are five bits, so
      // registers run 0 to 31; set(14, 3) is 0x11C00003, and a negative value keeps its low 16
      // bits, -80 becoming 0xffb0.
      return 0x10000000 | dest << 21 | value & 0xffff;
   }

   static int addi(int dest, int a, int value) {
      // With value 0 it copies a register, as addi(7, L(1), 0) does for the lane.
      return 0x18000000 | dest << 21 | a << 16 | value & 0xffff;
   }

   static int random(int dest, int below) {
      // The bound is ORed in without a mask, so it must fit below bit 16.
      return 0x30000000 | dest << 21 | below;
   }

   static int cmpi(int test, int a, int value) {
      // cmpi(GE, 1, 90) is 0x70000000 | 0x08000000 | 15 << 21 | 1 << 16 | 90 = 0x79E1005A; when()
      // takes such words as conditions, and ALWAYS, 0, stands alone.
      return test << 28 | 0x08000000 | SCRATCH << 21 | a << 16 | value & 0xffff;
   }

   static int cmp(int test, int dest, int a, int b) {
      // Bits 26 and 27 set, and a second register at bit 11 in place of an immediate.
      return test << 28 | 0x0c000000 | dest << 21 | a << 16 | b << 11;
   }

   static int get(int dest, int what) {
      // Opcode bits zero; the low bits pick what is read, such as 0x305 for PERCENT.
      return dest << 21 | what;
   }

   static int field(int dest, int k) {
      // Like get() but with 0x200 set, so field(0, TUTORIAL_STEP) reads field 12.
      return dest << 21 | 0x200 | k;
   }

   static int table(int dest, int t, int i) {
      // Both operands are registers: hit first loads the table number into register 3 and keeps
      // the index in register 2.
      return 0x0c000011 | dest << 21 | t << 16 | i << 11;
   }

   static int property(int dest, int n) {
      return 0x08000006 | dest << 21 | n << 16;
   }

   static int message(int text, int title) {
      // Text and title are registers, loaded first as in set(2, 1) and set(9, 0) before message(2,
      // 9).
      return 0x0c00000f | SCRATCH << 21 | text << 16 | title << 11;
   }

   static int act(int what, int a) {
      // Bit 26 marks an action; act(ANIMATION, 14) after set(14, n) plays animation n.
      return 0x04000000 | what | a << 16;
   }

   static int setField(int k, int a) {
      // Writes register a into field k; 0x200 marks fields, as in field().
      return 0x04000200 | k | a << 16;
   }

   /** launchBall(lane, kind, variant, ballVariant) from registers a (kind) to a + 3 (lane). */
   static int strike(int a) {
      return 0x04000410 | a << 16;
   }

   static int configure(int a) {
      // Hands over registers from a on: idle's entry loads 60, 80, 92 and 117 into 4 to 7 before
      // configure(4).
      return 0x04000403 | a << 16;
   }

   /**
    * A block of words plus guarded sub-blocks, written as a word-count byte, the words, a
    * branch-count byte, then each branch's condition word and its block, recursively.
    */
   static final class Ops {
      final List<Integer> words = new ArrayList<>();
      final List<Object[]> branches = new ArrayList<>();

      Ops(int... words) {
         for (int word : words) {
            this.words.add(word);
         }
      }

      Ops when(int condition, Ops body) {
         // Branches keep the order of the when() calls; wherever an ALWAYS branch appears in these
         // scripts it is the last.
         branches.add(new Object[]{condition, body});
         return this;
      }

      void to(DataOutputStream out) throws IOException {
         out.writeByte(words.size());
         for (int word : words) {
            out.writeInt(word);
         }
         out.writeByte(branches.size());
         for (Object[] branch : branches) {
            out.writeInt((Integer)branch[0]);
            ((Ops)branch[1]).to(out);
         }
      }
   }

   static int[] join(int[] a, int... b) {
      // A new array of a's values then b's; neither input changes.
      int[] all = java.util.Arrays.copyOf(a, a.length + b.length);
      System.arraycopy(b, 0, all, a.length, b.length);
      return all;
   }

   /**
    * One script state: parent, animation, optional entry and update blocks, and rules in insertion
    * order. The idle states use parent 255, the others IDLE; the away states use animation 255.
    */
   static final class State {
      final int parent;
      final int animation;
      Ops entry;
      Ops update;
      final List<Object[]> rules = new ArrayList<>();

      State(int parent, int animation) {
         this.parent = parent;
         this.animation = animation;
      }

      State on(int key, Ops ops) {
         // A rule: a short code and the block it runs; codes are not merged.
         rules.add(new Object[]{key, ops});
         return this;
      }
   }

   static Ops go(int state, int... before) {
      // Runs the before words, then puts the target in register 14 and switches, so register 14 is
      // overwritten just as animate() does.
      return new Ops(join(before, set(14, state), act(SWITCH, 14)));
   }

   static Ops animate(int animation) {
      return new Ops(set(14, animation), act(ANIMATION, 14));
   }

   static byte[] script(int[] locals, byte[][] tables, State... states) throws IOException {
      // Local count and their shorts, table count and each table as a length byte and bytes, then
      // the states. Each state writes parent, animation and a flag byte, 1 for entry, 2 for update
      // and 8 for rules, then those parts in that order: entry and rules give 9. Tables over 255
      // bytes would wrap the length byte.
      return bytes(out -> {
         out.writeByte(locals.length);
         for (int local : locals) {
            out.writeShort(local);
         }
         out.writeByte(tables.length);
         for (byte[] t : tables) {
            out.writeByte(t.length);
            out.write(t);
         }
         out.writeByte(states.length);
         for (State s : states) {
            out.writeByte(s.parent);
            out.writeByte(s.animation);
            out.writeByte((s.entry != null ? 1 : 0) | (s.update != null ? 2 : 0) | (s.rules.isEmpty() ? 0 : 8));
            if (s.entry != null) {
               s.entry.to(out);
            }
            if (s.update != null) {
               s.update.to(out);
            }
            if (!s.rules.isEmpty()) {
               out.writeByte(s.rules.size());
               for (Object[] rule : s.rules) {
                  out.writeShort((Integer)rule[0]);
                  ((Ops)rule[1]).to(out);
               }
            }
         }
      });
   }

   /**
    * State indices, matching the order each script passes its states to script().
    */
   static final int IDLE = 0, INCOMING = 1, AWAY = 2;

   /** Strikes with registers 4 (kind) to 7 (lane) set, swings and waits for the ball to return. */
   static Ops struck(int... before) {
      // Animation 2 is the swing in player()'s list.
      return go(AWAY, join(before, strike(4), set(13, 2), act(ANIMATION, 13)));
   }

   static void scripts() throws IOException {
      // Files 100 to 103; the two opponents differ only in reach table and fault number.
      write(0x3000100, playerScript());
      write(0x3000101, opponentScript(new byte[]{60, 60, 90, 90, 95, 92, 0, 0, 0}, 12));
      write(0x3000102, coachScript());
      write(0x3000103, opponentScript(new byte[]{75, 75, 96, 96, 99, 97, 0, 0, 0}, 6));
   }

   /**
    * The player: serves with 5, aims with 4 and 6 (local 1, the lane), and returns the ball with
    * 2, 5 or 8 (a lob, a drive or a smash) from 80 percent of its run on. The timing gives the
    * quality: weak hits go into the net or out half the time, perfect ones are fast. A special
    * shot (*) arms local 2 and returns the ball unreachably at 90 percent.
    */
   static byte[] playerScript() throws IOException {
      // One byte per percent 80 to 125: 95 to 105 give 2, the rest of 88 to 115 give 1, the others
      // 0, so percent 90 sits at index 10 with quality 1.
      byte[] quality = new byte[46];
      for (int p = 80; p < 126; p++) {
         quality[p - 80] = (byte)(p >= 95 && p <= 105 ? 2 : p >= 88 && p <= 115 ? 1 : 0);
      }
      // hit reads tables 0 and 1 at the shot, table 2 at percent minus 80, tables 3 and 4 at the
      // quality.
      byte[][] tables = {{4, 3, 0}, {1, 1, 0}, quality, {0, 0, 1}, {1, 3, 4}};
      // Kind 0, then 2 and 1, lane from local 1, action 4 and speed scale 1024; clearing local 2
      // lets it fire once.
      Ops special = struck(set(4, 0), set(5, 2), set(6, 1), addi(7, L(1), 0), set(10, 4), act(ACTION, 10),
            set(11, 1024), act(SPEED_SCALE, 11), set(L(2), 0));
      // At percent 97 the quality is table 2's index 17, value 2, which picks 1 from table 3 and 4
      // from table 4; quality 0 draws below 100, and under 50 turns the shot into kind 6.
      Ops hit = new Ops(get(2, SHOT), set(3, 0), table(4, 3, 2), set(3, 1), table(5, 3, 2), addi(9, 1, -80),
            set(3, 2), table(8, 3, 9), set(3, 3), table(6, 3, 8), addi(7, L(1), 0), set(3, 4), table(10, 3, 8),
            act(ACTION, 10))
            .when(cmpi(EQ, L(2), 1), special)
            .when(cmpi(EQ, 8, 0), new Ops(random(11, 100))
                  .when(cmpi(LT, 11, 50), struck(set(4, 6)))
                  .when(ALWAYS, struck()))
            .when(ALWAYS, struck());
      State idle = new State(255, 0);
      // Registers 4 to 7 are loaded before configure(4) reads them.
      idle.entry = new Ops(set(4, 60), set(5, 80), set(6, 92), set(7, 117), configure(4));
      // The serve passes the lane local to SERVE and plays animation 3, the serve in player()'s
      // list; rules 257 and 258 set the lane to 1 and 3.
      idle.on(261, go(AWAY, addi(0, L(1), 0), act(SERVE, 0), set(1, 3), act(ANIMATION, 1)))
            .on(0, go(INCOMING))
            .on(4, go(IDLE))
            .on(257, new Ops(set(L(1), 1)))
            .on(258, new Ops(set(L(1), 3)))
            .on(6, animate(4))
            .on(7, animate(5))
            .on(8, animate(4))
            .on(9, animate(4));
      State incoming = new State(IDLE, 1);
      // Speed 200 against the opponents' 160.
      incoming.entry = new Ops(get(0, TO_LANE), setField(SET_TARGET, 0), set(1, 200), setField(SET_SPEED, 1));
      // Once local 2 is armed, the special fires by itself at 90 percent with no further key.
      incoming.update = new Ops().when(cmpi(EQ, L(2), 1), new Ops(get(1, PERCENT)).when(cmpi(GE, 1, 90), special));
      // Presses below 80 percent do nothing; rule 262 runs actions 9 and 8 and arms local 2.
      incoming.on(259, new Ops(get(1, PERCENT)).when(cmpi(GE, 1, 80), hit))
            .on(262, new Ops(set(0, 9), act(ACTION, 0), set(0, 8), act(ACTION, 0), set(L(2), 1)));
      State away = new State(IDLE, 255);
      // The lane goes back to 2 for each ball.
      away.entry = new Ops(set(L(1), 2));
      away.on(2, animate(0));
      // Locals start -1, 2, 0, 0: the lane at 2 and local 2 unarmed.
      return script(new int[]{-1, 2, 0, 0}, tables, idle, incoming, away);
   }

   /**
    * An opponent: when the ball comes, it decides from the kind of the shot (table 0, in
    * percent) whether it will reach it, never a special shot, and strikes at 90 to 109 percent of
    * the run with a shot kind from table 1, missing into the net or out as often as its data's
    * first byte says.
    */
   static byte[] opponentScript(byte[] reach, int faults) throws IOException {
      // Table 0 is reach per shot kind, table 1 the shot kinds, table 2 the fault number.
      byte[][] tables = {reach, {3, 3, 2, 4, 1}, {(byte)faults}};
      // random(2, 5) indexes table 1, so kind 3 comes two times in five; the lane is a draw below
      // 3 plus 1, giving 1 to 3. A draw below 100 under register 10 turns the shot into kind 6.
      Ops strike = new Ops(random(2, 5), set(3, 1), table(4, 3, 2), set(5, 1), random(6, 2), random(7, 3),
            addi(7, 7, 1), random(8, 100), set(3, 1), property(10, 3))
            .when(cmp(LT, SCRATCH, 8, 10), struck(set(4, 6)))
            .when(ALWAYS, struck());
      State idle = new State(255, 0);
      idle.entry = new Ops(set(0, 2), act(DATA, 0));
      // The serve lane is a draw below 3 plus 1.
      idle.on(261, go(AWAY, random(0, 3), addi(0, 0, 1), act(SERVE, 0), set(1, 3), act(ANIMATION, 1)))
            .on(1, go(INCOMING))
            .on(4, go(IDLE))
            .on(6, animate(5))
            .on(7, animate(4));
      State incoming = new State(IDLE, 1);
      // Local 1 is set when a draw below 100 is under reach[kind]: kind 4 against 95 succeeds 95
      // times in 100, kinds 6 to 8 never. Local 2, the strike point, is 90 plus a draw below 20.
      // Ball variant 2 clears local 1.
      incoming.entry = new Ops(get(0, TO_LANE), setField(SET_TARGET, 0), set(1, 160), setField(SET_SPEED, 1),
            get(1, SHOT_KIND), set(2, 0), table(3, 2, 1), get(4, BALL_VARIANT), random(5, 100), cmp(LT, L(1), 5, 3),
            random(6, 20), addi(L(2), 6, 90))
            .when(cmpi(EQ, 4, 2), new Ops(set(L(1), 0)));
      // Reached: strike once percent reaches local 2. Missed: at 100 percent local 1 becomes 2 and
      // animation 2 plays, so this runs once.
      incoming.update = new Ops(get(1, PERCENT))
            .when(cmpi(EQ, L(1), 1), new Ops().when(cmp(GE, SCRATCH, 1, L(2)), strike))
            .when(cmpi(EQ, L(1), 0), new Ops().when(cmpi(GE, 1, 100), new Ops(set(L(1), 2), set(13, 2),
                  act(ANIMATION, 13))));
      State away = new State(IDLE, 255);
      away.on(3, animate(0));
      // Locals start -1, 0, 0.
      return script(new int[]{-1, 0, 0}, tables, idle, incoming, away);
   }

   /**
    * The tutorial's coach returns every fair ball gently down the middle, turns the timing guide
    * on for the player, and leads the tutorial in GameCanvas.tutorialStep: 0 until the first serve,
    * 1 to 4 counting the player's returns, 5 with the meter filled for a special shot, and 6 once
    * it came, which ends the tutorial when its message is closed.
    */
   static byte[] coachScript() throws IOException {
      Ops incoming = go(INCOMING);
      State idle = new State(255, 0);
      // With the step in register 0: step 0 shows text 1 and sets 1, up to 3 sets step + 1, step 4
      // shows text 2, sets 5 and runs action 10. At step 5 a ball of variant 2 shows text 3 and
      // sets 6 without switching to INCOMING; other balls switch as usual.
      idle.on(1, new Ops(field(0, TUTORIAL_STEP), get(1, BALL_VARIANT), set(9, 0))
                  .when(cmpi(EQ, 0, 0), go(INCOMING, set(2, 1), message(2, 9), set(3, 1), setField(SET_TUTORIAL_STEP, 3)))
                  .when(cmpi(LE, 0, 3), go(INCOMING, addi(3, 0, 1), setField(SET_TUTORIAL_STEP, 3)))
                  .when(cmpi(EQ, 0, 4), go(INCOMING, set(2, 2), message(2, 9), set(3, 5), setField(SET_TUTORIAL_STEP, 3),
                        set(4, 10), act(ACTION, 4)))
                  .when(cmpi(EQ, 0, 5), new Ops()
                        .when(cmpi(EQ, 1, 2), new Ops(set(2, 3), message(2, 9), set(3, 6), setField(SET_TUTORIAL_STEP, 3)))
                        .when(ALWAYS, incoming))
                  .when(ALWAYS, incoming))
            .on(4, go(IDLE))
            .on(6, animate(5))
            .on(7, new Ops(field(0, TUTORIAL_STEP), set(9, 0), set(14, 4), act(ANIMATION, 14))
                  .when(cmpi(GE, 0, 1), new Ops().when(cmpi(LE, 0, 4), new Ops(set(2, 4), message(2, 9)))));
      State in = new State(IDLE, 1);
      // Local 1 starts at 1 and is cleared for shot kinds 6 and up or ball variant 2, so those are
      // not returned.
      in.entry = new Ops(get(0, TO_LANE), setField(SET_TARGET, 0), set(1, 160), setField(SET_SPEED, 1), get(1, SHOT_KIND),
            get(4, BALL_VARIANT), set(L(1), 1))
            .when(cmpi(GE, 1, 6), new Ops(set(L(1), 0)))
            .when(cmpi(EQ, 4, 2), new Ops(set(L(1), 0)));
      // At 100 percent it strikes kind 3, then 1 and 0, lane 2, and turns on the guide with
      // register 12 set to 1.
      in.update = new Ops(get(1, PERCENT)).when(cmpi(EQ, L(1), 1), new Ops().when(cmpi(GE, 1, 100),
            struck(set(4, 3), set(5, 1), set(6, 0), set(7, 2), set(12, 1), act(GUIDE, 12))));
      State away = new State(IDLE, 255);
      away.on(3, animate(0));
      // No tables; locals start -1 and 0.
      return script(new int[]{-1, 0}, new byte[0][], idle, in, away);
   }
}
