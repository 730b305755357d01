package unnamed;

/** Configuration handed to each component of the ComponentRegistry. */
public interface ConfigHolder {
}
