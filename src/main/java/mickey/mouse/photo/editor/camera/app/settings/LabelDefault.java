/*
 * Mutable holder pairing a text with a flag; text starts null and the flag false.
 */
package mickey.mouse.photo.editor.camera.app.settings;

public class LabelDefault {

    public String text;
    public boolean enabled = false;
}
