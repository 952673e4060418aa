// Host platform stand-in: logger interface.
package kd.bos.logging;

public interface Log {
    void info(String format, Object... args);

    void warn(String format, Object... args);

    void error(Throwable t);

    void error(String format, Object... args);
}
