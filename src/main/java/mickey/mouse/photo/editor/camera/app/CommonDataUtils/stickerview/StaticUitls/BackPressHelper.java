/*
 * Keeps one deadline that is shared by every caller, since both the field and the methods are
 * static.
 */
package mickey.mouse.photo.editor.camera.app.CommonDataUtils.stickerview.StaticUitls;

/**
 * Remembers a back press for a while, so a screen can tell a second press from a first one.
 */
public class BackPressHelper {

    /**
     * 0 means no press recorded; the current time is always later, so the first check is false.
     */
    private static long backPressDeadline = 0;

    public static boolean isBackPressedRecently() {
        // Strictly less, so a press stops counting exactly at the deadline.
        return System.currentTimeMillis() < backPressDeadline;
    }

    /**
     * A press counts as recent for the next timeoutMillis milliseconds.
     */
    public static void recordBackPress(long timeoutMillis) {
        backPressDeadline = System.currentTimeMillis() + timeoutMillis;
    }
}
