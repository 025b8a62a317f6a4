/*
 * Event object holding one public, mutable text string.
 */
package unnamed;

public class MessageEvent2 {
    public String text;
    public MessageEvent2(String text) {
        this.text = text;
    }
    public String getText() {
        return this.text;
    }

}
