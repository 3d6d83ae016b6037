/*
 * Holds a text and a flag; the constructor sets both, and both remain publicly writable.
 */
package mickey.mouse.photo.editor.camera.app.settings;

public class LabelFlag {

    public String text;
    public boolean enabled;

    public LabelFlag(String text, boolean enabled) {
        this.text = text;
        this.enabled = enabled;
    }
}
