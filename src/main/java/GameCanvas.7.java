import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Random;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas
implements Runnable
{
    private Image image;
    // bit (variant + 24) is set once the image for that variant is loaded
    private int frameCounter;
    private static ScreenHandler screenHandler;
    private static int counter;
    private static int timer;
    static int state;
    private static GameCanvas activeMenu;
    private static GameCanvas cursorLayer;
    private static GameCanvas aboutCanvas;
    private static ScreenHandler pendingHandler;
    private static long startTime;
    private static Thread loaderThread;
    private static char[] charBuffer;
    public static boolean debugMode;
    public static boolean debugMode2;
    public static String message;
    public static byte invalidData;
    private static GameCanvas[] canvases;
    private static Font font;
    private static short[] values;
    private static byte[] byteData;
    private static Random random;
    private static String[] labels;
    private static int lastLength;
    private static boolean debugNames;
    private static boolean disableCache;
    private static int loadIndex;
    private static boolean loadPaused;
    private static int currentFile;
    private static int streamPos;
    private static int[] entryIds;
    /**
     * Holds count + 1 offsets, so entry i spans entryOffsets[i] up to entryOffsets[i + 1]; the
     * last value is the end of the final entry.
     */
    private static int[] entryOffsets;
    private static DataInputStream archive;
    private static byte[] lastEntry;
    private static byte[] copyBuffer;
    private static Hashtable cache;
    private static String[] fileNames;
    private static int[] fileIds;
    private static int[] indexMap;
    private static int currentFileIndex;
    private static short[] groupSizes;
    private static byte[][] patches;
    private static short[] spriteIndex2;
    private static GameCanvas[] objectCache;
    private static byte[] spriteFlags;
    private static short[] mapIds;
    static byte[] packedData;
    private static byte[] extraFlags;
    static int[] lookupKeys;
    private static short[] originX;
    private static short[] originY2;
    private static byte[] attributes;
    private static short[] rectCounts;
    static short[][] rectX;
    static short[][] rectY;
    static short[][] rectWidth;
    static short[][] rectHeight;
    private static boolean[] loadedGroups;
    private static short[] sequenceCounts;
    static byte[][] groupTypes;
    static short[][][] frameIds;
    static int[][][] frameOffsets;
    private static short[] animationCounts;
    private static short[][] animationLengths;
    static short[][][] animationFrames;
    static int[][][] subDurations;
    private static byte[] frameCounts;
    private static boolean[][] frameLoaded;
    private static int[][][] frameData;
    static byte[][] frameFlags;
    private static String[] stringTable;
    private static long keyOffset;
    private static int checksumA2 = 2080603819;
    private static int checksumB = 285017570;

    private static void selectFile(String name)
    {
        currentFileIndex = 0;
        if("multi".equals(name))
        {
            currentFileIndex = -1;
        }
        else
        {
            for(int i = 0; i < fileNames.length; i++)
            {
                if(fileNames[i].equals(name))
                {
                    currentFileIndex = i;
                    break;
                }
            }

        }
        // Cached entries looked up through file 255 belong to the previous file, so the whole
        // cache is dropped. "multi" sets the index to -1, and an unknown name keeps index 0.
        cache.clear();
    }

    public static byte[] loadResource(int id)
    {
        if(checksumA2 != hashString(stringTable[6]) - keyOffset){
            return null;
        }
        if((id & 0x1f000000) == 0x6000000)
        {
            id = indexMap[id & 0x7fff];
        }
        byte data[] = null;
        Integer key = new Integer(id);
        Object cached = cache.get(key);
        if(cached instanceof byte[]){
            data = (byte[])cache.get(key);
        }
        DataInputStream in;
        if(data == null && (in = openStream(id)) != null)
        {
            try
            {
                // Three cases: an archive entry already read into memory, a cached array of known
                // length, or a resource of unknown length copied through copyBuffer.
                if(lastEntry != null)
                {
                    data = lastEntry;
                    in.close();
                } else
                if(lastLength >= 0)
                {
                    data = readBytes(in, lastLength);
                } else
                {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    int read;
                    while((read = in.read(copyBuffer)) != -1)
                    {
                        out.write(copyBuffer, 0, read);
                    }
                    data = out.toByteArray();
                    in.close();
                    out.close();
                }
                if(data != null)
                {
                    cache.put(key, data);
                }
            }
            catch(IOException ex)
            {
            }
        }
        // With disableCache the data is still returned, but nothing stays in the cache.
        if(disableCache)
        {
            cache.remove(key);
        }
        return data;
    }

    public static DataInputStream openStream(int id)
    {
        if((id & 0x1f000000) == 0x6000000)
        {
            id = indexMap[id & 0x7fff];
        }
        // loadResource reads lastLength and lastEntry right after this call to choose how to read
        // the stream, so both are reset on every call.
        lastLength = -1;
        lastEntry = null;
        try
        {
                Integer key = new Integer(id);
                byte cached[] = null;
                if((id & 0x1f000000) != 0x1000000)
                {
                    cached = (byte[])cache.get(key);
                }
                if(disableCache)
                {
                    cache.remove(key);
                }
                if(cached != null)
                {
                    lastLength = cached.length;
                    return new DataInputStream(new ByteArrayInputStream(cached));
                }
                // entry inside an archive file: bits 16-23 give the file, the low bits the entry
                if((id & 0x20000000) != 0)
                {
                    int file = (id >>> 16) & 0xff;
                    int entry = id & 0x7fff;
                    if(file == 255)
                    {
                        file = fileIds[currentFileIndex] & 0x7fff;
                    }
                    if(file != currentFile)
                    {
                        readArchiveHeader(file);
                    }
                    int index;
                    for(index = 0; index < entryIds.length && (entryIds[index] & 0x7fff) != entry; index++)
                    {
                    }

                    int offset = entryOffsets[index];
                    int length = entryOffsets[index + 1] - offset;
                    // The archive can only be read forward, so an entry that lies before the
                    // current position forces the file to be reopened and its header read again.
                    if(offset < streamPos)
                    {
                        readArchiveHeader(file);
                    }
                    int skip;
                    if((skip = offset - streamPos) > 0)
                    {
                        archive.skip(skip);
                    }
                    lastEntry = readBytes(archive, length);
                    DataInputStream is = new DataInputStream(new ByteArrayInputStream(lastEntry));
                    // streamPos counts bytes consumed from the archive. It must match the real
                    // stream position, or every later skip lands on the wrong entry.
                    streamPos += skip + length;
                    return is;
                } else
                {
                    // A plain resource is named by the hex of its low 15 bits, for example id 0x1a
                    // opens "/1a".
                    String path = "/" + Integer.toHexString(id & 0x7fff);
                    InputStream is1 = openResource(path.getClass(), path);
                    if(is1 == null)
                    {
                        return null;
                    }
                    return new DataInputStream(is1);
                }
        }
        catch(IOException ioexception)
        {
            return null;
        }
    }

    private static void readArchiveHeader(int file)
    {
        try
        {
            if(archive != null)
            {
                archive.close();
            }
            // The file id carries no 0x20000000 bit, so openStream reads it as a plain resource or
            // from the cache, never as an archive entry. currentFile is set before the header is
            // read, so a failed read still counts as the current file.
            archive = openStream(currentFile = file & 0x7fff);
            int flags = archive.readUnsignedShort();
            // 0x8000: entry ids are consecutive from a base id, 0x4000: offsets are ints
            boolean sequential = (flags & 0x8000) != 0;
            boolean wideOffsets = (flags & 0x4000) != 0;
            int count = archive.readUnsignedShort();
            // Fresh arrays are allocated on every header read, so an entryIds array already handed
            // out by readIntArray is never overwritten.
            entryIds = new int[count];
            entryOffsets = new int[count + 1];
            // Header size in bytes: flags, count and the final int (8), plus a 2-byte offset per
            // entry. For example, 3 entries with short offsets and listed ids take 4 + 6 + 4 + 6 =
            // 20 bytes.
            streamPos = 4 + (count << 1) + 4;
            if(wideOffsets)
            {
                streamPos += count << 1;
            }
            int baseId = 0;
            if(sequential)
            {
                baseId = archive.readUnsignedShort();
                streamPos += 2;
            }
            for(int i = 0; i < count; i++)
            {
                if(sequential)
                {
                    entryIds[i] = baseId + i;
                } else
                {
                    entryIds[i] = archive.readUnsignedShort();
                    streamPos += 2;
                }
                // Tagging each id with the file and the archive bit makes the ids returned by
                // readIntArray directly usable with openStream. For example, entry 5 of file 3
                // becomes 0x20030005.
                entryIds[i] |= (currentFile << 16) | 0x20000000;
                entryOffsets[i] = wideOffsets ? archive.readInt() : archive.readUnsignedShort();
            }

            entryOffsets[count] = archive.readInt();
            return;
        }
        catch(IOException ex)
        {
            return;
        }
    }

    private static String readString(int id){

        if(debugNames && (id & 0x20000000) != 0 && ((id >> 16) & 0xff) == 255){
            return String.valueOf(id);
        } if(id == 0 || id == 32767){
            return null;
        } try{
            Integer key = new Integer(id);
            Object obj;
            // The decoded String replaces the raw bytes under the same key, so later calls skip
            // decoding. Ids 0 and 32767 mean no string, and any failure returns null.
            if((obj = cache.get(key)) instanceof String){
                return (String)obj;
            }
            byte data[];
            if((data = (byte[])obj) == null){
                data = loadResource(id);
            }
            String text = new String(data, "UTF-8");
            if(disableCache){
                cache.remove(key);
            } else{
                cache.put(key, text);
            }
            return text;
        } catch(Exception ex){
            return null;
        }
    }

    /**
     * Three id forms: a list resource holding an unsigned short count followed by ints, a whole
     * archive returning all its entry ids, or any other id wrapped as a one-element array. If
     * reading a list resource fails, the id itself is returned as the only element.
     */
    private static int[] readIntArray(int id)
    {
        if((id & 0x1f000000) == 0x5000000)
        {
            try
            {
                DataInputStream is = openStream(id);
                int result[] = new int[is.readUnsignedShort()];
                for(int i = 0; i < result.length; i++)
                {
                    result[i] = is.readInt();
                }

                is.close();
                return result;
            }
            catch(IOException ioexception) { }
        }
        if((id & 0x1f000000) == 0x8000000)
        {
            readArchiveHeader(id);
            return entryIds;
        } else
        {
            return new int[]{id};
        }
    }

    private static byte[][] loadAll(int ids[])
    {
        byte retval[][] = new byte[ids.length][];
        loadIndex = 0;
        // loadIndex shows progress to other threads, and while loadPaused is set the loop polls
        // every 100 ms before the next resource.
        while(loadIndex < ids.length)
        {
            while(loadPaused)
            {
                long l = 100L;
                try
                {
                    Thread.sleep(l);
                }
                catch(InterruptedException ex) { }
            }

            retval[loadIndex] = loadResource(ids[loadIndex]);
            loadIndex++;
        }

        return retval;
    }

    private static void releaseAll(int ids[])
    {
        for(int i = 0; i < ids.length; i++)
        {
            // ids with bit 0x40000000 stay cached
            if((ids[i] & 0x40000000) == 0)
            {
                evict(ids[i]);
            }
        }

    }

    public static void evict(int id)
    {
        cache.remove(new Integer(id));
    }

    // state[0] holds the playback counters, state[1] the segment durations
    public static int[][] createSpriteState()
    {
        int[][] retval = new int[2][];
        retval[0] = new int[12];
        return retval;
    }

    /**
     * durations must hold at least one value, because stepSegment reads its first or last element.
     * The array is kept by reference, not copied. For example, {3, 5} gives a total of 8.
     */
    public static int[][] initSequence(int[][] sequence, int[] durations, int unused1, int unused2, boolean loop)
    {

        int[] state = sequence[0];
        sequence[1] = durations;
        state[7] = durations.length;
        state[11] = 0;
        int i = 0;

        while(i < state[7])
        {
            state[11] += durations[i++];
        }

        if(loop){
            state[1] = 1;
        } else{
            state[1] = 0;
        }
        state[0] = 1;
        state[2] = 0;
        return resetSequence(sequence, 1);
    }

    private static int[][] resetSequence(int[][] sequence, int direction)
    {
        int state[] = sequence[0];
        stepSegment(sequence, direction);
        state[4] = state[5];
        state[3] = direction;
        updateSegmentValues(sequence);
        return sequence;
    }

    public static boolean isFinished(int[][] sequence)
    {
        if(checksumB != hashString(stringTable[10]) - keyOffset){
            return false;
        }
        int state[] = sequence[0];
        if(state[1] == 0 && state[8] == (state[3] <= 0 ? 0 : (state[7] - 1)) && state[4] == state[6])
        {
            return true;
        } else
        {
            return false;
        }
    }

    /**
     * The while loop lets a single call cross several segments or wrap several times. For example,
     * with durations {3, 5} and position 0, advancing 4 moves to segment 1 (bounds 3 to 8) with an
     * in-segment offset of 1. Zero ticks or a zero speed factor changes nothing.
     */
    public static void advance(int[][] sequence, int ticks)
    {
        if(isFinished(sequence))
        {
            return;
        }

        int[] state;
        int dir = (state = sequence[0])[3];
        int delta;
        if((delta = ticks * (dir * state[0])) == 0)
        {
            return;
        } else
        {
            state[4] += delta;
            while(dir > 0 && state[4] >= state[6] || dir < 0 && state[4] <= state[6])
            {
                boolean atLastSegment = state[8] == (dir <= 0 ? 0 : state[7] - 1);
                if(!atLastSegment)
                {
                    state[8] += dir;
                    state[5] = state[6];
                    state[6] += dir * sequence[1][state[8]];
                    continue;
                }
                if(state[1] == 1)
                {
                    // Looping subtracts the total duration and restarts at the first segment
                    // (forward) or the last (backward). For example, position 10 of total 8
                    // becomes 2.
                    state[4] -= dir * state[11];
                    stepSegment(sequence, dir);
                    continue;
                }
                // Without looping, the position clamps to the end it ran into, which is exactly
                // the condition isFinished tests.
                state[4] = dir <= 0 ? 0 : state[11];
                break;
            }

            updateSegmentValues(sequence);
            return;
        }
    }

    /**
     * Any direction other than 1 is treated as backward. Backward segments run from the total
     * duration downward, so state[6] is the lower bound.
     */
    private static void stepSegment(int[][] sequence, int direction)
    {
        int[] state = sequence[0];
        if(direction == 1)
        {
            state[8] = 0;
            state[5] = 0;
            state[6] = sequence[1][0];
            return;
        }
        state[8] = state[7] - 1;
        state[5] = state[11];
        state[6] = state[11] - sequence[1][state[7] - 1];
    }

    private static void updateSegmentValues(int[][] sequence)
    {
        int[] state = sequence[0];
        state[9] = state[3] <= 0 ? state[4] - state[6] : state[4] - state[5];
        state[10] = sequence[1][state[8]];
    }

    /**
     * loadedGroups is assigned only after all fixed tables have been read, so a failure partway
     * leaves it null and the next call reads everything again.
     */
    private static void loadTables()
    {
        if(loadedGroups != null)
        {
            return;
        }

        try
        {
            DataInputStream in = openStream(588251752);
            patches = new byte[54][];
            for(int i = 0; i < 54; i++)
            {
                patches[i] = new byte[in.readShort()];
                in.read(patches[i]);
            }

            groupSizes = new short[13];
            for(int i = 0; i < 13; i++)
            {
                groupSizes[i] = in.readShort();
            }

            spriteIndex2 = new short[715];
            spriteFlags = new byte[715];
            objectCache = new GameCanvas[715];
            for(int i = 0; i < 715; i++)
            {
                spriteIndex2[i] = in.readShort();
                spriteFlags[i] = in.readByte();
            }

            mapIds = new short[1368];
            packedData = new byte[1368];
            extraFlags = new byte[1368];
            for(int i = 0; i < 1368; i++)
            {
                mapIds[i] = in.readShort();
                packedData[i] = in.readByte();
                extraFlags[i] = in.readByte();
            }

            lookupKeys = new int[14];
            originX = new short[14];
            originY2 = new short[14];
            attributes = new byte[14];
            for(int i = 0; i < 14; i++)
            {
                lookupKeys[i] = in.readInt();
                originX[i] = in.readShort();
                originY2[i] = in.readShort();
                attributes[i] = in.readByte();
            }

            rectCounts = new short[4];
            rectX = new short[4][];
            rectY = new short[4][];
            rectWidth = new short[4][];
            rectHeight = new short[4][];
            for(short set = 0; set < 4; set++)
            {
                short count = in.readShort();
                rectCounts[set] = count;
                rectX[set] = new short[count];
                rectY[set] = new short[count];
                rectWidth[set] = new short[count];
                rectHeight[set] = new short[count];
                for(int i = 0; i < count; i++)
                {
                    rectX[set][i] = in.readShort();
                    rectY[set][i] = in.readShort();
                    rectWidth[set][i] = in.readShort();
                    rectHeight[set][i] = in.readShort();
                }
            }

            // the frame groups themselves are read on demand by loadFrameGroup
            loadedGroups = new boolean[12];
            sequenceCounts = new short[12];
            groupTypes = new byte[12][];
            frameIds = new short[12][][];
            frameOffsets = new int[12][][];
            animationCounts = new short[12];
            animationLengths = new short[12][];
            animationFrames = new short[12][][];
            subDurations = new int[12][][];
            frameCounts = new byte[12];
            frameLoaded = new boolean[12][];
            frameData = new int[12][][];
            frameFlags = new byte[12][];
            in.close();
            return;
        }
        catch(Exception ex)
        {
            return;
        }
    }

    private static void loadFrameGroup(int group, int frame)
    {
        System.gc();
        try
        {
            // The flag is set before reading, so after a read failure later calls do not read this
            // group again.
            if(!loadedGroups[group])
            {
                loadedGroups[group] = true;
                DataInputStream in = new DataInputStream(openStream(group + 588251753));
                short sequenceCount = in.readShort();
                sequenceCounts[group] = sequenceCount;
                groupTypes[group] = new byte[sequenceCount];
                frameIds[group] = new short[sequenceCount][];
                frameOffsets[group] = new int[sequenceCount][];
                for(int i = 0; i < sequenceCount; i++)
                {
                    byte length = in.readByte();
                    groupTypes[group][i] = length;
                    frameIds[group][i] = new short[length];
                    frameOffsets[group][i] = new int[length];
                    // Each entry is an id followed by two signed shorts. The y half is masked so a
                    // negative y does not sign-extend over x. For example, x 2 and y -1 pack to
                    // 0x0002FFFF.
                    for(int j = 0; j < length; j++)
                    {
                        frameIds[group][i][j] = in.readShort();
                        // x offset in the high half, y offset in the low half
                        frameOffsets[group][i][j] = in.readShort() << 16 | 0xffff & in.readShort();
                    }
                }

                short animationCount = in.readShort();
                animationCounts[group] = animationCount;
                animationLengths[group] = new short[animationCount];
                animationFrames[group] = new short[animationCount][];
                subDurations[group] = new int[animationCount][];
                for(int i = 0; i < animationCount; i++)
                {
                    byte length = in.readByte();
                    animationLengths[group][i] = (short)length;
                    animationFrames[group][i] = new short[length];
                    subDurations[group][i] = new int[length];
                    for(int j = 0; j < length; j++)
                    {
                        animationFrames[group][i][j] = in.readShort();
                        // Stored durations are multiplied by 10, so a stored 5 becomes 50.
                        subDurations[group][i][j] = 10 * in.readShort();
                    }
                }

                byte frameCount = in.readByte();
                frameCounts[group] = frameCount;
                frameLoaded[group] = new boolean[frameCount];
                frameData[group] = new int[frameCount][];
                frameFlags[group] = new byte[frameCount];
                for(int i = 0; i < frameCount; i++)
                {
                    // one bit per object that the frame uses
                    int[] bits = createBitSet(1368);
                    // 43 ints give 1376 bits, enough for the 1368 objects.
                    for(int j = 0; j < 43; j++)
                    {
                        bits[j] = in.readInt();
                    }
                    frameData[group][i] = bits;
                    frameFlags[group][i] = in.readByte();
                }
                in.close();
            }
        }
        catch(Exception ex) { }
        Thread.yield();
        System.gc();
        preloadFrame(group, frame);
    }

    private static void unloadFrameGroup(int group, int frame)
    {
        if(loadedGroups[group])
        {
            boolean released;
            if(frameLoaded[group][frame])
            {
                // The frame is marked unloaded first, so the in-use scan below ignores it.
                frameLoaded[group][frame] = false;
                for(int id = 0; id < 1368; id++)
                {
                    GameCanvas lfm;
                    if((lfm = getOrCreateObject(id, false)) != null)
                    {
                        // keep the object while any other loaded frame still uses it
                        boolean inUse = false;
                        for(int g = 0; g < 12 && !inUse; g++)
                        {
                            if(loadedGroups[g])
                            {
                                for(int f = 0; f < frameCounts[g]; f++)
                                {
                                    if(frameLoaded[g][f] && testBit(frameData[g][f], id))
                                    {
                                        inUse = true;
                                        break;
                                    }
                                }

                            }
                        }

                        if(!inUse)
                        {
                            byte variant = packedData[id];
                            // Only this variant's bit is cleared. The image and the cache slot are
                            // dropped only while hasHighBits returns false.
                            lfm.frameCounter &= ~(1 << (variant + 24));
                            if(!lfm.hasHighBits())
                            {
                                lfm.image = null;
                            }
                            if(!lfm.hasHighBits())
                            {
                                setObject(id, (GameCanvas) null);
                            }
                        }
                    }
                }
                released = true;
            } else
            {
                released = false;
            }

            if(released)
            {
                boolean anyLoaded = false;
                for(int i = 0; i < frameCounts[group]; i++)
                {
                    if(frameLoaded[group][i])
                    {
                        anyLoaded = true;
                        break;
                    }
                }
                // Once no frame of the group is loaded, the group's arrays are released and
                // loadedGroups is cleared, so loadFrameGroup reads the group again on next use.
                if(!anyLoaded)
                {
                    if(loadedGroups[group])
                    {
                        loadedGroups[group] = false;
                        groupTypes[group] = null;
                        frameIds[group] = null;
                        frameOffsets[group] = null;
                        animationLengths[group] = null;
                        animationFrames[group] = null;
                        subDurations[group] = null;
                        frameLoaded[group] = null;
                        frameData[group] = null;
                        frameFlags[group] = null;
                        return;
                    }
                }
                return;
            }
        }
    }

    private static void preloadFrame(int group, int frame)
    {
        if(!frameLoaded[group][frame])
        {
            // Marked before loading, so a second call for the same frame does nothing.
            frameLoaded[group][frame] = true;
            int pending[] = createBitSet(369);
            int pendingCount = 0;
            int resourceIds[] = null;
            // first pass collects the sprite data to load, second pass builds the images
            for(int pass = 0; pass < 2; pass++)
            {
                for(int id = 0; id < 1368; id++)
                {
                    if(testBit(frameData[group][frame], id))
                    {
                        short sprite = spriteIndex2[mapIds[id]];
                        GameCanvas lfm = getOrCreateObject(id, true);
                        byte variant = packedData[id];
                        if((lfm.frameCounter & (1 << (variant + 24))) == 0)
                        {
                            if(pass == 0)
                            {
                                // Objects that already have an image are handled without reloading
                                // data. Otherwise each sprite joins the pending set only once,
                                // however many objects share it.
                                if(lfm.image == null)
                                {
                                    if(!testBit(pending, sprite))
                                    {
                                        pendingCount++;
                                        pending[sprite / 32] |= 1 << (sprite % 32);
                                    }
                                } else
                                {
                                    lfm.loadImage((byte[]) null, variant);
                                }
                            } else
                            {
                                byte data[] = loadResource(encodeId(sprite));
                                // The patch is applied in place to the array held in the cache, so
                                // it has to be undone after loadImage. A value of -1 means the
                                // sprite has no patch.
                                if(spriteFlags[mapIds[id]] != -1)
                                {
                                    swapBytes(data, patches[spriteFlags[mapIds[id]]]);
                                }
                                lfm.loadImage(data, variant);
                                // applying the patch again restores the cached data
                                if(spriteFlags[mapIds[id]] != -1)
                                {
                                    swapBytes(data, patches[spriteFlags[mapIds[id]]]);
                                }
                                Thread.yield();
                            }
                        }
                    }
                }

                if(pass == 0)
                {
                    resourceIds = new int[pendingCount];
                    int count = 0;
                    for(int i = 0; i < 369; i++)
                    {
                        if(testBit(pending, i))
                        {
                            resourceIds[count++] = encodeId(i);
                        }
                    }

                    // Fewer than 5 pending resources go through loadAll, which honours loadPaused
                    // and updates loadIndex. Larger sets are read directly, yielding every fifth
                    // resource.
                    if(pendingCount < 5)
                    {
                        loadAll(resourceIds);
                    } else
                    {
                        for(int i = 0; i < resourceIds.length; i++)
                        {
                            loadResource(resourceIds[i]);
                            if(i % 5 == 0)
                            {
                                Thread.yield();
                            }
                        }

                    }
                } else
                {
                    // The raw sprite data is evicted once the images are built, unless an id
                    // carries the keep bit.
                    releaseAll(resourceIds);
                }
            }

        }
    }

    // maps a sprite index to the archive entry id of its image data
    private static int encodeId(int index){
        int group = 0;
        for(int remaining = index; remaining >= groupSizes[group]; remaining -= groupSizes[group], group++){
        }
        return 570622581 + (group << 16) + index;
    }

    static int getPackedPosition(int index){
        int first;
        int second;
        // Indexes from 1368 up read the 14 origin entries instead, so 1368 maps to originX[0].
        // Below 1368 the object must already exist, because it is looked up without being created.
        if(index < 1368){
            GameCanvas object = getOrCreateObject(index, false);
            // bit 4 of the flags swaps the two values
            if((packedData[index] & 4) == 0){
                first = object.unpackWidth();
                second = object.unpackHeight();
            }else{
                first = object.unpackHeight();
                second = object.unpackWidth();
            }
        }else{
            int i = index - 1368;
            first = originX[i];
            second = originY2[i];
        }
        return (first << 16) | second;
    }

    /**
     * Slots are indexed by mapIds, so several object ids can share one object. The variant bits in
     * frameCounter tell their uses apart.
     */
    private static void setObject(int index, GameCanvas object)
    {
        objectCache[mapIds[index]] = object;
    }

    static GameCanvas getObject(int index){
       return getOrCreateObject(index, false);
    }

    private static GameCanvas getOrCreateObject(int index, boolean create){
        GameCanvas object = objectCache[mapIds[index]];
        if(create && object == null){
            object = new GameCanvas();
            setObject(index, object);
        }
        return object;
    }
}
