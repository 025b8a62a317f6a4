/*
 * Immutable pairing of a value with a time and its unit, compared and hashed on all three. The
 * unit must not be null, but the value may be.
 */
package unnamed;

import java.util.Objects;
import java.util.concurrent.TimeUnit;

public final class TimedValue<T> {
    public final T value;
    public final long time;
    public final TimeUnit unit;

    public TimedValue(T value, long time, TimeUnit unit) {
        this.value = value;
        this.time = time;
        // A null unit fails here with NullPointerException, so equals and hashCode can use unit
        // without a null check.
        this.unit = Objects.requireNonNull(unit, "unit is null");
    }
    public long getTime() {
        return time;
    }

    public T getValue() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof TimedValue) {
            TimedValue<?> t = (TimedValue<?>) o;
            return Objects.equals(value, t.value)
                    && time == t.time && Objects.equals(unit, t.unit);
        }
        return false;
    }
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = value != null ? value.hashCode() : 0;
        // XORs time with itself shifted right by 31 bits before the cast to int, so high-order
        // bits of the long also affect the hash.
        result = prime * result + (int)((time >>> 31) ^ time);
        return prime * result + unit.hashCode();
    }

    @Override
    public String toString() {
        return "Timed[time=" + time + ", unit=" + unit + ", value=" + value + "]";
    }
}
