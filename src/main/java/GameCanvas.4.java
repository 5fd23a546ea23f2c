import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

   public final class GameCanvas extends Canvas implements Runnable {

     private Image image;
     private int frameCounter;

     private static int[][] valueTable;

     static int counter2;
     
     private static GameCanvas firstMenu;
     
     private static boolean initialized;
     
     private static int[][][] animTable;
     
     private static byte animOffset;

     private static byte bestProgress;
     
     private static byte screenType;
     private static byte levelIndex;
     private static byte currentStep;
     private static String label;
     
     private static byte completedMask;

     private static byte hintType;

     private static int elapsed;

     private static byte selectedIndex2;
     private static byte cursor;
     
     private static Display2 displayHandle;

     public static Game_SuperPP_1P game;

     public static Thread[] threads;

     public static Display display;

     private static int screenHeight;

     private static int screenWidth;
     
     private static boolean doubleBuffer;

     private static Image backBufferImage;

     private static long startTime;

     private static Thread gameThread;

     private static int defaultLevel;

     private static int playsRemaining;
     
     public static boolean debugMode;

     private static String defaultData;

      public static boolean debugMode2;

      public static String carrierDeviceId;
      public static String lastInput;
      public static byte carrierIdValue;
      public static int gameId;

     
      private static int variance;
      
      private static byte[] buffer;
      
      private static byte ballSpeed;
      
      private static byte heightBytes;
      
      private static int phase;


      private static String[] messageArgs;

      private static byte cursor2;
      
      private static int dialogY;
      
      private static boolean finished;
      
      private static int pauseTicks;
      
      private static String[] stringTable;

      private static long keyOffset;
      private static long integrityCheck = -598366446;
  
      private static void handleState(byte state)
      {

          // tamper check: the hash of a string table entry must match the expected value
          if (integrityCheck != (hashString(stringTable[3]) - keyOffset))
                      return;

          elapsed = 0;
          
          screenType = state;
          switch (state)
          {
               case 2:
               {
                    int mType = 3;
                    hintType = 0;
                    String TextBoxString;
                    String TextBoxTitle;

                    if (phase == 8)
                    {
                         TextBoxTitle = readString(570360342);
                         TextBoxString = readString(570360379);
                         mType = 3;
                         if (cursor2 == 0)
                         {
                              updateScreen(1);

                              // overall progress: steps of all earlier levels plus the finished step
                              int step = currentStep + 1;
                              int progress = 0;
                              // Levels start at index 1, and each level's row 0 is a header, so a
                              // level has length - 1 steps. Lengths 3 and 4 give 2 + 3 = 5;
                              // finishing step 1 of level 3 then gives 5 + 2 = 7.
                              for (int n = 1; n < levelIndex; n++)
                              {
                                   progress += animTable[n].length - 1;
                              }
                              byte total;
                              // Only a new best is stored, so replaying earlier steps never lowers
                              // it. A total of 1 marks the first step ever finished.
                              if ((total = (byte)(progress + step)) > bestProgress)
                              {
                                   bestProgress = total;
                                   if (total == 1)
                                   {
                                        hintType = 1;
                                   }
                                   saveSettings();
                              }

                              // Steps run from 0 to length - 2. With length 4, finishing step 1
                              // leaves step 2 to load.
                              if (animTable[levelIndex].length - 1 > currentStep + 1)
                              {
                                   TextBoxString = (TextBoxString + ("\n\n" + readString(570360386)));
                                   loadLevel(levelIndex, (byte)(currentStep + 1));
                                   setCounts((byte)0, (byte)0);
                                   resetScores();
                                   saveGame(false);
                              }
                              else
                              {
                                   TextBoxTitle = readString(570360392);
                                   messageArgs[0] = label;
                                   TextBoxString = formatMessage(readString(570360394), messageArgs);
                                   messageArgs[0] = null;

                                   // completedMask is a byte and |= narrows the int, so only level
                                   // indices 0 to 7 keep a bit. Settings are written only when the
                                   // bit is new.
                                   if ((completedMask & (1 << levelIndex)) == 0)
                                   {
                                        completedMask |= (1 << levelIndex);

                                        saveSettings();
                                   }

                                   if (animTable.length > levelIndex + 1)
                                   {
                                        elapsed = 0;
                                        loadLevel((byte)(levelIndex + 1), (byte)0);
                                        setCounts((byte)0, (byte)0);
                                        resetScores();
                                        saveGame(false);
                                        TextBoxString = (TextBoxString + ("\n\n" + readString(570360384)));

                                        // Slot 2 of a level's header row is a flag. When it is 1
                                        // and the level is already marked, play moves on one more
                                        // level; otherwise hint 2 is shown.
                                        if (animTable[levelIndex][0][2] == 1)
                                        {
                                             if ((completedMask & (1 << levelIndex)) != 0)
                                             {
                                                  cursor2 = 0;
                                                  loadLevel((byte)(levelIndex + 1), (byte)0);
                                                  saveGame(false);
                                             }
                                             else
                                             {
                                                  hintType = 2;
                                             }
                                        }
                                   }
                                   else
                                   {
                                        mType = 1;
                                        saveGame(true);
                                        // The index ends up past the last level here. The closing
                                        // text is added only when it lands exactly on
                                        // animTable.length.
                                        levelIndex++;
                                        if (animTable.length == levelIndex)
                                        {
                                             TextBoxString = (TextBoxString + ("\n\n" + readString(570360348)));
                                        }
                                   }
                              }
                         }
                         else if (cursor2 == 1)
                         {
                              TextBoxString = (TextBoxString + ("\n\n" + readString(570360380)));
                         }
                         else if (cursor2 == 3)
                         {
                              updateScreen(1);

                              // This path marks the level complete and moves to the next level's
                              // first step without finishing the remaining steps.
                              if ((completedMask & (1 << levelIndex)) == 0)
                              {
                                   completedMask |= (1 << levelIndex);

                                   saveSettings();
                              }
                              elapsed = 0;
                              cursor2 = 0;
                              loadLevel((byte)(levelIndex + 1), (byte)0);
                              setCounts((byte)0, (byte)0);
                              resetScores();
                              saveGame(false);
                              String te2 = readString(570360288);
                              TextBoxString = (te2 + ("\n\n" + readString(570360384)));
                         }

                         pauseTicks = 0;
                    }
                    else
                    {
                         // Outside phase 8, progress is saved only when cursor2 is 0.
                         ballSpeed = 0;
                         heightBytes = 0;
                         if (cursor2 == 0)
                         {
                              saveGame(false);
                         }
                         TextBoxTitle = readString(570360344);
                         TextBoxString = (readString(570360403) + ("\n\n" + readString(570360380)));
                    }

                    setMessage(TextBoxString, TextBoxTitle, mType);
                    dialogY = 104;
                    // finished is set only for a normal step completion in phase 8.
                    if (phase == 8 && cursor2 == 0)
                    {
                         finished = true;
                         return;
                    }
                    break;
               }
              case 5:
                        if ((completedMask & (1 << levelIndex)) == 0)
                        {
                             completedMask |= (1 << levelIndex);
                          
                             saveSettings();
                             // The early return happens only when the bit is new.
                             return;
                        }
                    break;
               case 7:
                    hintType = 0;
                    setMessage(readString(570360374), readString(570360340), 3);
                    dialogY = 104;
                    break;
              case 8:
                         hintType = 0;
                         setMessage(readString(570360285), readString(570360286), 3);
                         dialogY = 104;
                  
                    return;
               default:
                    break;
          }
    }

      
      private static void locateStage(int mID, boolean lock)
      {
           selectedIndex2 = 0;

           byte wolf = 0;
           cursor = (byte)(mID % animOffset);
           // Maps a flat id to a level and a step by subtracting each level's step count from
           // cursor. With cursor 3 and levels 1 and 2 holding 2 and 3 steps, this lands on level
           // 2, step 1. A negative id leaves selectedIndex2 at 0, and an animOffset of 0 throws
           // ArithmeticException.
           while (cursor >= wolf && selectedIndex2 < animTable.length - 1)
           {
                cursor -= wolf;

                wolf = (byte)(animTable[++selectedIndex2].length - 1);
                
                // With lock set, a flagged level that cursor passes counts as zero steps.
                // Otherwise cursor resets and selection moves on to the following level.
                if (lock && animTable[selectedIndex2][0][2] == 1)
                {
                     if (cursor >= wolf)
                     {
                          wolf = 0;
                     }
                     else
                     {
                          cursor = 0;
                          selectedIndex2++;
                     }
                }
           }
      }

       public static Display2 initScreen() {

        displayHandle = new Display2();
        display = Display.getDisplay(game);
        // variance and doubleBuffer are read before setSize, which uses both. Parsing throws
        // NumberFormatException on a non-numeric value, including a missing game id when that flag
        // is on.
        variance = Integer.parseInt(game.getProperty("Glu-Canvas-Variance", "0"));
        debugMode = parseBoolean(game.getProperty("Glu-Demo-Enabled", null));
        if (debugMode2 = parseBoolean(game.getProperty("Glu-Mrc-Enabled", null)))
        {
            carrierDeviceId = game.getProperty("CarrierDeviceId", null);
           carrierIdValue = Byte.parseByte(game.getProperty("CarrierId", "0"));
          lastInput = game.getProperty("MRC-Server", null);
            gameId = Integer.parseInt(game.getProperty("Glu-Mrc-Game-Id",null));   
        }
        doubleBuffer = parseBoolean(game.getProperty("Glu-Use-Double-Buffer", null));
        setSize(((Displayable)displayHandle).getWidth(), ((Displayable)displayHandle).getHeight());
          return displayHandle;
      }
      
      
      private static void loadSettings() {
           boolean loaded = false;

                if (hasStore(0))
                {
                      DataInputStream stream;
                      byte[] data ;

                        try {
                          data = readStore(0, 1);
                              
                         // The field order must match saveSettings: sound flag, completedMask,
                         // bestProgress, then scores.
                         Sound.enabled = (stream = new DataInputStream(new ByteArrayInputStream(data))).readBoolean();

                         completedMask = (byte) stream.readByte();
                         bestProgress = (byte) stream.readByte();

                         readScores(stream);
                        
                         loaded = true;
                     }
                     catch(IOException e) {
                          // A record that fails to parse is deleted before the error is raised.
                          deleteStore(0);
                           throw new RuntimeException("Control:  Could not load settings");
                     }
                }
      
                if (!loaded)
                {
                     completedMask = 0;
                     bestProgress = 0;
                     
                     initScores(defaultData);
                }
          
                if (debugMode)
                {
                     if (hasStore(2))
                     {
                          byte[] data = readStore(2, 1);
                          
                          // The first byte is signed, so stored values above 127 come back
                          // negative.
                          playsRemaining = (int)data[0];
                          return;
                     }
                     // Without store 2 the count falls back to defaultLevel.
                     playsRemaining = defaultLevel;
                }
            }
      
            private static void saveSettings()
            {
                 try
                 {
                     DataOutputStream stream;
        
                    final ByteArrayOutputStream raw = new ByteArrayOutputStream(512);

                    // DataOutputStream writes straight through to raw, so raw.size() below counts
                    // every byte written.
                    stream = new DataOutputStream(raw);

                    stream.writeBoolean(Sound.enabled);

                    stream.writeByte(completedMask);
        
                     stream.writeByte(bestProgress);

                     if (!debugMode)
                    {
                       writeScores(stream);
                   }

                 // pad the record to a fixed size of 512 bytes
                 int c = (512 - raw.size());
                    
                    // When the content already exceeds 512 bytes, c is negative and nothing is
                    // padded.
                    while(c-- > 0)
                    {
                         raw.write(0);
                     }

                     raw.close();
        
                     writeStore(0, 1, raw.toByteArray());
                }
                catch (IOException rse) {
                 }
            }

       
      public static void setSize(int width, int height)
      {
           // The stored height always includes variance.
           height += variance;
 
           if (doubleBuffer)
           {
                // The back buffer is only ever replaced by a larger one; shrinking keeps the
                // existing image. Both sizes start at 0, so the first call with a positive size
                // allocates.
                if (height > screenHeight
                          || width > screenWidth)
                {
                     // The old image is released before the new one is allocated, so both need not
                     // fit in memory at once.
                     backBufferImage = null;
                     backBufferImage = Image.createImage(width, height);
                }
           }
           
           screenWidth = width;
           screenHeight = height;
         
      }


    
}
