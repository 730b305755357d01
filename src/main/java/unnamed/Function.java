package unnamed;

/** Function types. */
interface Function {
    /** Maps one value to another. */
    interface Mapper {
        Object apply(Object value);
    }
}
