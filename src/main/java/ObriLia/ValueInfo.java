/*
 * Describes one value or column: a label, type, size and flag fields, an optional stream with a
 * read position, and several timestamps. toTicks and fromTicks convert between millisecond times
 * and 100-nanosecond ticks, using an offset that is computed on first use and then cached in a
 * static field. clone copies every field into a fresh instance of the runtime class.
 */
package ObriLia;

import java.io.InputStream;
import java.util.Date;

public class ValueInfo
{
    private static long epochOffset;
    public String label;
    public boolean nullable;
    public int precision;
    public boolean isEmpty;
    public long length;
    public int scale;
    public boolean unsigned;
    public boolean autoIncrement;
    public InputStream stream;
    public long position;
    public int type;
    public long startTime;
    public long endTime;
    public long createdTime;
    public long updatedTime;
    
    public ValueInfo() {
        this.label = "";
        this.nullable = false;
        this.precision = 0;
        this.isEmpty = false;
        this.length = 0L;
        this.scale = 0;
        this.unsigned = false;
        this.autoIncrement = false;
        this.stream = null;
        this.position = 0L;
        this.type = 0;
    }
    
    public boolean hasValue() {
        // An empty marker wins over the length, and a zero length also counts as no value.
        return !this.isEmpty && this.length > 0L;
    }
    
    public static long toTicks(final long time) {
        // Time 0 gives the offset times 10000, and each millisecond adds 10000 ticks.
        return (time + getEpochOffset()) * 10000L;
    }
    
    public static long fromTicks(final long ticks) {
        final long epochOffset = getEpochOffset();
        // Integer division drops any sub-millisecond ticks, so fromTicks(toTicks(t)) equals t, but
        // the reverse round trip can lose precision.
        return ticks / 10000L - epochOffset;
    }
    
    @Override
    public Object clone() {
        try {
            // This uses the runtime class's no-argument constructor; if that fails, the exception
            // is wrapped in WrappedException.
            final ValueInfo info = (ValueInfo)this.getClass().newInstance();
            info.isEmpty = this.isEmpty;
            info.label = this.label;
            info.type = this.type;
            info.precision = this.precision;
            info.nullable = this.nullable;
            info.scale = this.scale;
            info.unsigned = this.unsigned;
            info.length = this.length;
            // The stream reference is shared rather than duplicated, so the original and the clone
            // read the same stream.
            info.stream = this.stream;
            info.updatedTime = this.updatedTime;
            info.startTime = this.startTime;
            info.endTime = this.endTime;
            info.createdTime = this.createdTime;
            info.autoIncrement = this.autoIncrement;
            info.position = this.position;
            return info;
        }
        catch (Exception ex) {
            throw new WrappedException(ex);
        }
    }
    
    // Millisecond offset between the 1601 and 1970 epochs, computed once and cached.
    private static long getEpochOffset() {
        // Zero marks the offset as not yet computed, and the static block sets that starting
        // value.
        if (ValueInfo.epochOffset == 0L) {
            final Date unixEpoch = new Date(1970, 0, 1);
            final Date winEpoch = new Date(1601, 0, 1);
            ValueInfo.epochOffset = unixEpoch.getTime() - winEpoch.getTime();
            // One day, 86400000 ms, is taken off the difference between the two Date values, which
            // are built in local time.
            ValueInfo.epochOffset -= 86400000L;
        }
        return ValueInfo.epochOffset;
    }
    
    static {
        ValueInfo.epochOffset = 0L;
    }
}
