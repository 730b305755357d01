package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.net.ProtocolException;
import java.util.List;
import java.util.Map;

/**
 * Allows performing HTTP requests and getting their response from the server.
 * <p>
 * To open a request, an instance of {@link HttpRequest.Factory} should be used.
 */
public interface HttpRequest {

  /**
   * A factory to open {@link HttpRequest}s.
   */
  interface Factory {

    /**
     * Opens a new request for the given {@code url}.
     *
     * @param url The url to open a connection to.
     * @return a HttpRequest for the given url.
     * @throws IOException
     */
    HttpRequest open(String url) throws IOException;
  }

  /**
   * Sets the HTTP method to be used for the request's execution.
   *
   * @param httpMethod to be used for the request.
   * @return whether the method has been set.
   * @throws ProtocolException if unable to set the new method.
   */
  boolean setMethod(String httpMethod) throws ProtocolException;

  /**
   * Adds the header to this request.
   *
   * @param name The field name of the request property.
   * @param value The actual value of the property.
   */
  void addHeader(String name, String value);

  /**
   * Returns the request headers.
   *
   * @return A map of request headers.
   */
  Map<String, List<String>> getRequestHeaders();

  /**
   * Executes the request.
   *
   * @return An {@link HttpResponse} representing the server response.
   * @throws IOException
   */
  HttpResponse execute() throws IOException;

  /**
   * Releases any resources associated with this request.
   */
  void release();

  /**
   * Represents a server response to a HTTP request.
   */
  interface HttpResponse {

    /**
     * Returns the status code of this response.
     *
     * @return The status code.
     * @throws IOException
     */
    int getStatusCode() throws IOException;

    /**
     * Returns the value of the requested header field.
     *
     * @param name The name of the header field.
     * @return The value of the header.
     */
    String getHeader(String name);

    /**
     * Returns a map of the response header fields.
     *
     * @return The response headers.
     */
    Map<String, List<String>> getHeaders();

    /**
     * Returns an InputStream containing the body of the response.
     *
     * @return The InputStream containing the response body.
     * @throws IOException
     */
    InputStream getBody() throws IOException;
  }
}
