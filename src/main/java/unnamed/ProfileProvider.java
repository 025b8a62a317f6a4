/*
 * Adds to the Header contract a getProfile method returning a CharArrayBuffer.
 */
package unnamed;

public interface ProfileProvider extends Header {
	CharArrayBuffer getProfile();
}
