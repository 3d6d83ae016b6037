/*
 * Pairs a text with an enabled flag, both set by the constructor and publicly writable afterwards.
 */
package mickey.mouse.photo.editor.camera.app.settings;

public class LabelPair {

    public String text;
    public boolean enabled;

    public LabelPair (String text, boolean enabled){
        this.text = text;
        this.enabled = enabled;
    }

}
