package unnamed;

/**
 * Holds the name of the {@code freemarker.log._Log4jOverSLF4JTester} class, which is looked up
 * by reflection.
 */
public class LoggerNameHolder {

  private static final String loggerName;

  static {
    // Read through the class name because the field is declared below this block. A bare-name read
    // here would not compile.
    Class cachedClass_ = LoggerNameHolder.cachedClass;
    if (cachedClass_ == null) {
      cachedClass_ = cachedClass = loadClass("freemarker.log._Log4jOverSLF4JTester");
    }
    loggerName = cachedClass_.getName();
  }

  /**
   * Cached reference to the {@code _Log4jOverSLF4JTester} class
   */
  static Class cachedClass;

  static Class loadClass(final String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            // A missing class fails class initialisation with the lookup error as cause, rather
            // than leaving loggerName unset.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
  }
}
