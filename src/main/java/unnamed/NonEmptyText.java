/*
 * Wraps a string checked by Preconditions.checkNotEmpty, which throws for null or empty input.
 * Each getToken call builds a new Token from it.
 */
package unnamed;

import com.google.android.gms.common.internal.Preconditions;

public final class NonEmptyText {
    private String value;

    public NonEmptyText(String value) {
        super();
        this.value = Preconditions.checkNotEmpty(value);
    }

    public final Token getToken() {
        return new Token(this.value);
    }
}
