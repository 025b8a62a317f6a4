/*
 * Declares two getters: an int count and a String label.
 */
package unnamed;

public interface ValueLabel {
	public int getCount();
	
	public String getLabel();
}
