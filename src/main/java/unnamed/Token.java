package unnamed;

/**
 * A non-empty text value handed out by NonEmptyText.
 */
public final class Token {
    private final String value;

    public Token(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
