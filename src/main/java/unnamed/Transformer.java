package unnamed;

public interface Transformer<T, Y> {

  /**
   * Builds one result typed by T and Y from the given input.
   */
  TransformResult<T, Y> transform(TransformInput input);

  void release();
}
