/*
 * Holds a text and an enabled flag, both given at construction; fields stay public and mutable.
 */
package mickey.mouse.photo.editor.camera.app.settings;

public class LabelSetting{

    public String text;
    public boolean enabled;

    public LabelSetting(String text, boolean enabled){
        this.text = text;
        this.enabled = enabled;
    }

}
