package ObriLia;

/**
 * Pairs a value with a timestamp in milliseconds. isOlderThan compares the elapsed time with a
 * count of seconds, and copy and clone both copy value as an Object[] array, so value must hold an
 * array when copied.
 */
class TimedValue {
    public long timestamp;
    public Object value;

    public boolean isOlderThan(int secs) {
        return ((System.currentTimeMillis() - timestamp) >= (secs * 1000));
    }

    public TimedValue copy() {
        TimedValue clone = new TimedValue();
        clone.timestamp = timestamp;
        clone.value = ((Object[]) value).clone();
        return clone;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return copy();
    }
}
