// Host platform stand-in: loggers that print to stderr, `{}` placeholders filled.
package kd.bos.logging;

public class LogFactory {
    public static Log getLog(Class<?> clazz) {
        return new StderrLog(clazz.getSimpleName());
    }

    private record StderrLog(String name) implements Log {
        private void print(String level, String format, Object[] args) {
            Throwable t = null;
            int n = args == null ? 0 : args.length;
            if (n > 0 && args[n - 1] instanceof Throwable) {
                t = (Throwable) args[--n];
            }
            StringBuilder sb = new StringBuilder(level).append(' ').append(name).append(" - ");
            String f = String.valueOf(format);
            int from = 0;
            for (int i = 0; i < n; i++) {
                int at = f.indexOf("{}", from);
                if (at < 0) {
                    break;
                }
                sb.append(f, from, at).append(args[i]);
                from = at + 2;
            }
            sb.append(f.substring(from));
            synchronized (System.err) {
                System.err.println(sb);
                if (t != null) {
                    t.printStackTrace();
                }
            }
        }

        public void info(String format, Object... args) {
            print("INFO", format, args);
        }

        public void warn(String format, Object... args) {
            print("WARN", format, args);
        }

        public void error(Throwable t) {
            print("ERROR", String.valueOf(t), new Object[]{t});
        }

        public void error(String format, Object... args) {
            print("ERROR", format, args);
        }
    }
}
